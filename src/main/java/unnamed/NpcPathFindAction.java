package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Listener of the world map's "path-find to this NPC?" prompt. Confirm sends the path-find
 * request (3006) with the NPC's key and closes the prompt and the map, so the walk shows; 262144
 * closes only the prompt.
 */
final class NpcPathFindAction implements Action {
	private final WorldMapScreen map;
	private final ItemInfo npc;
	private final MessageDialog prompt;

	NpcPathFindAction(WorldMapScreen map, ItemInfo npc, MessageDialog prompt) {
		this.map = map;
		this.npc = npc;
		this.prompt = prompt;
	}

	public final void execute() {
		if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
			GameManager.getInstance().connection.sendPathFind(this.npc.seller);
			UiResources.getInstance().removeWidget(this.prompt);
			UiResources.getInstance().removeWidget(this.map);
		} else if (GameCanvas.isKeyPressed(262144)) {
			UiResources.getInstance().removeWidget(this.prompt);
		}
	}
}
