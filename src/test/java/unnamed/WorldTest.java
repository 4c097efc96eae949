package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;

import com.zalvetor.engine.GameMIDlet;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameScene;

/**
 * A role standing in the world scene: the start-up loads the UI, the 379 reply of "enter the world" sets game status 4,
 * and the loading (GameManager.runLoadingProgress, on its own thread as on the game's) gets the replies the server sends,
 * laid out as the stand-in lays them out, with blank resources for each 8/901 request, until the scene is open
 * (game status 2). frame() runs one frame of the world as GameScene.runLoop does.
 */
public abstract class WorldTest extends GameTest {
	protected static final long ROLE_ID = 1003;
	private Thread loadingThread;
	private GameManager loadingGame;

	@Before
	public void enterWorld() throws Exception {
		GameMIDlet.ipConfigured = true;
		for (int i = 0; i < 400 && gm.login.state != 14; i++) {
			gm.login.update();
		}
		reply(379, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeLong(ROLE_ID);
			}
		});
		assertEquals(4, gm.gameStatus);
		final Method loading = gm.getClass().getDeclaredMethod("runLoadingProgress", new Class[0]);
		loading.setAccessible(true);
		final GameManager game = gm;
		loadingGame = game;
		loadingThread = new Thread() {
			public void run() {
				try {
					loading.invoke(game, new Object[0]);
				} catch (Exception e) {
					if (game.gameState != null) {
						e.printStackTrace();
					}
				}
			}
		};
		loadingThread.start();
		// served until the loading ends, however slow the machine; the limit is a last stop only
		long end = System.currentTimeMillis() + 120000;
		while (loadingThread.isAlive() && System.currentTimeMillis() < end) {
			if (!serve()) {
				loadingThread.join(5);
			}
		}
		while (serve()) {
		}
		assertFalse("the loading did not end within 120 s", loadingThread.isAlive());
		assertEquals(2, gm.gameStatus);
		assertTrue(gm.scene instanceof BattleScene);
	}

	/**
	 * Ends a loading thread that is still running (the set-up failed), so it reaches into no later test. Its loop has no stop
	 * of its own: without its login flow, its next frame ends it.
	 */
	@After
	public void stopLoading() throws InterruptedException {
		if (loadingThread != null && loadingThread.isAlive()) {
			loadingGame.gameState = null;
			loadingThread.join(60000);
		}
	}

	/**
	 * Answers the oldest request the client sent, as the stand-in does; false if there is none, or if it is a request of the
	 * login flow whose step the loading thread has not yet counted on to odd after sending it (an earlier reply would be
	 * counted for that step, and the flow would wait for it forever).
	 */
	private boolean serve() throws Exception {
		Field f = NetworkThread.class.getDeclaredField("inbox");
		f.setAccessible(true);
		Vector inbox = (Vector) f.get(socket);
		if (inbox.isEmpty()) {
			return false;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) inbox.elementAt(0)));
		in.readByte();
		in.readByte();
		final int type = in.readInt();
		in.readInt();
		int step = gm.gameState.step;
		if (type != 901 && loadingThread.isAlive() && step % 2 == 0 && step < 18) {
			return false;
		}
		inbox.removeElementAt(0);
		final DataInputStream req = in;
		Body body = new Body() {
			public void write(DataOutputStream out) throws IOException {
				switch (type) {
				case 504:
					out.writeByte(1);
					out.writeUTF("hero");
					out.writeByte(1);
					out.writeShort(1);
					out.writeByte(1);
					out.writeByte(3);
					out.writeByte(1);
					out.writeInt(10);
					out.writeByte(0);
					int[] stats = { 0, 100, 100, 50, 50, 0, 1000, 5 };
					for (int i = 0; i < stats.length; i++) {
						out.writeInt(stats[i]);
					}
					out.writeLong(5000);
					out.writeLong(200);
					out.writeLong(0);
					out.writeLong(500);
					out.writeByte(0);
					out.writeLong(0);
					out.writeInt(0);
					out.writeInt(0);
					break;
				case 6015:
					out.writeShort(1);
					out.writeUTF("");
					out.writeInt(1);
					out.writeByte(0);
					out.writeInt(100);
					break;
				case 6000:
					out.writeShort(1);
					out.writeUTF("");
					out.writeInt(0);
					break;
				case 5200:
					out.writeShort(1);
					out.writeShort(0);
					out.writeByte(0);
					break;
				case 12000:
					out.writeInt(16);
					for (int i = 0; i < 16; i++) {
						out.writeInt(0);
					}
					break;
				case 12002:
					out.writeByte(2);
					for (int i = 0; i < 2 * 8; i++) {
						out.writeByte(i % 8 == 0 ? 7 : 0);
					}
					break;
				case 505:
					out.writeUTF("m1");
					out.writeUTF("m1");
					out.writeShort(160);
					out.writeShort(192);
					out.writeByte(0);
					out.writeShort(3);
					out.writeByte(8);
					out.writeUTF("m1");
					out.writeInt(1);
					out.writeByte(3);
					out.writeUTF("m1");
					out.writeInt(1);
					out.writeByte(1);
					out.writeUTF("tile");
					out.writeInt(1);
					break;
				case 901:
					int n = req.readShort();
					out.writeShort(n);
					for (int i = 0; i < n; i++) {
						int t = req.readByte();
						String path = req.readUTF();
						byte[] data = resource(path);
						out.writeByte(t);
						out.writeUTF(path);
						out.writeInt(data.length);
						out.write(data);
					}
					break;
				}
			}
		};
		int[] replies = { 504, 702, 6015, 6015, 6000, 6000, 5200, 5200, 12000, 12000, 12002, 12002, 505, 703, 901, 315 };
		for (int i = 0; i < replies.length; i += 2) {
			if (replies[i] == type) {
				reply(replies[i + 1], body);
			}
		}
		return true;
	}

	/** A resource in its plainest form: a blank image or animation of the jar, a blank 20x24 map, a scene of that map alone. */
	private static byte[] resource(String path) throws IOException {
		if (path.endsWith(".png") || path.endsWith(".anim")) {
			InputStream in = WorldTest.class.getResourceAsStream(path.endsWith(".png") ? "/img/80tubiao.png" : "/anim/heim_dk_r_1.anim");
			byte[] b = new byte[in.available()];
			new DataInputStream(in).readFully(b);
			return b;
		}
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(1);
		if (path.endsWith(".bg")) {
			out.writeByte(1);
			out.writeUTF("tile");
			out.writeInt(1);
			out.writeInt(0xff304030);
			out.write(new byte[] { 16, 16, 20, 24, 2, 0, 0, 2 });
			out.write(new byte[20 * 24 * 2]);
			out.write(new byte[] { 0, 0, 3 });
			for (int i = 0; i < 20 * 24; i++) {
				out.writeByte(1);
			}
		} else {
			out.writeByte(3);
			out.writeUTF("m1");
			out.writeInt(1);
			out.writeShort(0);
			out.writeUTF("m1");
			out.write(new byte[] { 0, 1, 1, 0, 0, 0, 0, 0, 0, 0 });
		}
		return bytes.toByteArray();
	}

	/** One frame of the world, as GameScene.runLoop runs it (without the 100 ms wait). */
	protected void frame() {
		GameScene s = gm.scene;
		if (!s.transitions.finished && s.transitions.activeScript != -1) {
			s.transitions.run(true, s.transitions.activeScript);
		}
		s.tickActors();
		s.updateCamera();
		s.sortActors();
		s.drawScene(gm.getCanvas().getBufferGraphics());
		s.playTransition(s.inTransition, s.transitionType);
		gm.drawToasts();
		gm.updateChat();
	}
}
