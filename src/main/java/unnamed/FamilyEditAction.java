/*
 * Handles keys for a two-item family edit menu: on key 8192 or 131072, selection 0 or 1 sets the
 * owner's input mode to that number, removes the menu and opens the matching text prompt with 200;
 * key 262144 just closes the menu.
 */
package unnamed;

final class FamilyEditAction implements Action {
	private final SelectMenu post;
	private final FamilyScreen owner;

	FamilyEditAction(FamilyScreen owner, SelectMenu post) {
		this.owner = owner;
		this.post = post;
	}

	public final void execute() {
		if ((com.zalvetor.engine.GameCanvas.isKeyPressed(8192)) || (com.zalvetor.engine.GameCanvas.isKeyPressed(131072))) {
			// Any other selection leaves the menu open and does nothing.
			if (post.getSelected() == 0) {
				FamilyScreen.setInputMode(owner, (byte) 0);
				UiResources.getInstance().removeWidget(post);
				FamilyScreen.showInputPrompt(owner, "请输入新的家族宣言", 200);
			} else if (post.getSelected() == 1) {
				FamilyScreen.setInputMode(owner, (byte) 1);
				UiResources.getInstance().removeWidget(post);
				FamilyScreen.showInputPrompt(owner, "请输入新的家族公告", 200);
			}
		} else if (com.zalvetor.engine.GameCanvas.isKeyPressed(262144)) {
			UiResources.getInstance().removeWidget(post);
		}
	}
}
