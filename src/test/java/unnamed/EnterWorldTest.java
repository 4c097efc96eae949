package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;

import org.junit.Test;

import com.zalvetor.engine.GameManager;

/** Entering the world, and leaving it: switch role, exit. */
public class EnterWorldTest extends WorldTest {

	@Test
	public void loadingOpensTheWorldSceneWithTheRoleStandingOnTheMap() {
		BattleScene scene = (BattleScene) gm.scene;
		press(0);
		assertSame(gm.world, scene.controlledActor);
		assertTrue(scene.extraSprites.contains(gm.world));
		assertEquals("hero", gm.world.roleName);
		assertEquals(160, gm.world.posX);
		assertEquals(192, gm.world.posY);
		assertTrue(scene.tileMap.loaded);
		assertTrue(scene.hud != null);
	}

	@Test
	public void switchRoleAsksThenLeavesTheWorldForTheRoleList() throws Exception {
		press(-6);
		press(48);
		press(-6);
		sent(3, 124);
		reply(124, new Body() {
			public void write(DataOutputStream out) {
			}
		});
		assertFalse(gm.scene.running);
		assertEquals(5, gm.gameStatus);
	}

	@Test
	public void exitAsksThenEndsTheGameLoop() {
		press(-7);
		press(48);
		press(-6);
		assertFalse(gm.scene.running);
		assertFalse(GameManager.looping);
		GameManager.looping = true;
	}
}
