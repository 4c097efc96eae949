/*
 * Action that removes the WorldMapScreen's dialogPanel when key 262144 is pressed; other keys are
 * ignored.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class CloseWindowAction
implements Action
{
	CloseWindowAction(WorldMapScreen panel)
	{
		this.parent = panel;
	}
	private final WorldMapScreen parent;
	public final void execute()
	{
		if (GameCanvas.isKeyPressed(262144)) {
			UiResources.getInstance().removeWidget(this.parent.dialogPanel);
		}
	}
}
