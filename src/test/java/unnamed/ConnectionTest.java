package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/** The connection in the world: the keep-alive and its clock sync, the server's message dialog, a lost connection. */
public class ConnectionTest extends WorldTest {

	@Test
	public void keepAliveSendsTheClockAndTheReplySetsTheServerOffset() throws Exception {
		for (int i = 0; i < 301; i++) {
			gm.tickKeepAlive();
		}
		final long sentTime = sent(3, 103).readLong();
		reply(303, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeLong(sentTime);
				out.writeLong(sentTime + 60000);
			}
		});
		assertTrue(Math.abs(GameManager.timeOffset - 60000) < 1000);
	}

	@Test
	public void serverMessageShowsADialogThatFireCloses() throws Exception {
		reply(8001, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeUTF("hello");
			}
		});
		MessageDialog dialog = (MessageDialog) UiResources.getInstance().findWidgetById(102);
		assertEquals("hello", LoginScreenTest.field(dialog, "text"));
		press(-5);
		assertFalse(UiResources.getInstance().widgets.contains(dialog));
	}

	@Test
	public void lostConnectionShowsItsDialogWhichReturnsToLogin() {
		gm.onPacket(4081, null);
		assertTrue(GameManager.disconnected);
		// the dialog's key handling, without the rest of a frame that would run on the dropped socket
		gm.getCanvas().keyPressed(-6);
		GameCanvas.updateKeyPressed();
		UiResources.getInstance().update();
		gm.getCanvas().keyReleased(-6);
		GameCanvas.updateKeyPressed();
		assertFalse(gm.scene.running);
		assertEquals(1, gm.gameStatus);
		assertFalse(GameManager.disconnected);
	}
}
