package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** FIRE at another player opens the player menu (PlayerActionTask); each row sends its request. */
public class PlayerMenuTest extends FormTest {

	/** Opens the menu on the target and confirms the row reached with Down. */
	private void pick(int row) {
		press(-5);
		for (int i = 0; i < row; i++) {
			press(-2);
		}
		press(-5);
	}

	@Test
	public void eachRowSendsItsRequestForTheTarget() throws Exception {
		PlayerRole other = (PlayerRole) gm.world.copy(gm.world);
		other.lastTime = 8;
		other.roleName = "other";
		other.professions = gm.world.professions;
		other.campId = gm.world.campId;
		gm.world.target = other;
		// row: category and type of the request, bytes before the target id (420 starts with the list type)
		int[][] rows = { { 1, 4, 6201, 0 }, { 2, 3, 145, 0 }, { 3, 5, 420, 1 }, { 4, 5, 442, 0 }, { 5, 4, 520, 0 } };
		for (int i = 0; i < rows.length; i++) {
			pick(rows[i][0]);
			java.io.DataInputStream req = sent(rows[i][1], rows[i][2]);
			req.skipBytes(rows[i][3]);
			assertEquals(8, req.readLong());
			gm.connection.release();
		}
		pick(6);
		java.lang.reflect.Field follow = PlayerRole.class.getDeclaredField("followTargetId");
		follow.setAccessible(true);
		assertEquals(8L, follow.get(gm.world));
		pick(0);
		ChatScreen.getInputField().setString("hi");
		command(current(), ChatScreen.getSendCommand());
		assertEquals(8, sent(5, 430).readLong());
	}
}
