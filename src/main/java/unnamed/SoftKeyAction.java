/*
 * Key 131072 removes the dialog and then has the owner run closeAfterExit; key 262144 only removes
 * the dialog; other keys do nothing.
 */
package unnamed;

final class SoftKeyAction implements Action {
	private final MessageDialog target;
	private final ShortcutSettings owner;

	SoftKeyAction(ShortcutSettings owner, MessageDialog target) {
		this.owner = owner;
		this.target = target;
	}

	public final void execute() {
		if (com.zalvetor.engine.GameCanvas.isKeyPressed(131072)) {
			UiResources.getInstance().removeWidget(target);
			ShortcutSettings.closeAfterExit(owner);
		} else if (com.zalvetor.engine.GameCanvas.isKeyPressed(262144)) {
			UiResources.getInstance().removeWidget(target);
		}
	}
}
