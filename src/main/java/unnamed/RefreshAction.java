/*
 * Closes the given screen when key 262144 is pressed; other keys are ignored.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class RefreshAction
implements Action
{
	RefreshAction(BaseScreen listScreen)
	{
		this.listScreen = listScreen;
	}
	private final BaseScreen listScreen;
	public final void execute()
	{
		if (GameCanvas.isKeyPressed(262144)) {
			this.listScreen.close();
		}
	}
}
