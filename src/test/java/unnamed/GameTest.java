package unnamed;

import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameMIDlet;

/**
 * Test helper, run by MidletRunner inside MicroEmulator: creates the game as GameMIDlet does, and gives the game a socket that is never opened, so the frames the client sends
 * can be read back and the server's replies handed to GameManager.onPacket as the socket's dispatcher does.
 */
@RunWith(MidletRunner.class)
public abstract class GameTest {
	protected GameManager gm;
	protected SocketConnection socket;

	/** Writes a reply body, as the server lays it out. */
	public interface Body {
		void write(DataOutputStream out) throws IOException;
	}

	@Before
	public void createGame() throws Exception {
		((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
		new GameMIDlet();
		gm = GameManager.getInstance();
		GameManager.disconnected = false;
		socket = new SocketConnection("127.0.0.1", 1, gm);
		Field f = GameManager.class.getDeclaredField("socket");
		f.setAccessible(true);
		f.set(gm, socket);
	}

	/** Hands a reply of this type to the client, as the socket's dispatcher does. */
	protected void reply(int type, Body body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		body.write(new DataOutputStream(bytes));
		NetworkThread.protocolType = type;
		gm.onPacket(0, bytes.toByteArray());
	}

	/** The payload of the next frame the client sent with this category and type; frames before it are skipped. */
	protected DataInputStream sent(int category, int type) throws Exception {
		Field f = NetworkThread.class.getDeclaredField("inbox");
		f.setAccessible(true);
		java.util.Vector inbox = (java.util.Vector) f.get(socket);
		while (!inbox.isEmpty()) {
			byte[] frame = (byte[]) inbox.elementAt(0);
			inbox.removeElementAt(0);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
			int version = in.readByte();
			int cat = in.readByte();
			int t = in.readInt();
			int len = in.readInt();
			if (version == 1 && cat == category && t == type && len == frame.length - 10) {
				return in;
			}
		}
		fail("no request " + category + "/" + type + " was sent");
		return null;
	}

	/** Waits until the event thread has shown the screen the game last asked for, as its showNotify clears the keys. */
	private static void shown() {
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		javax.microedition.lcdui.Display.getDisplay(com.zalvetor.engine.GameMIDlet.instance).callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		try {
			if (!done.await(60, java.util.concurrent.TimeUnit.SECONDS)) {
				fail("the event thread did not show the screen in 60 s");
			}
		} catch (InterruptedException e) {
			fail("interrupted while waiting for the event thread");
		}
	}

	/** Graphics that draw on a 240x320 image and add each text drawn to drawn, in order. */
	protected static javax.microedition.lcdui.Graphics textRecorder(final java.util.Vector drawn) {
		J2SEMutableImage image = new J2SEMutableImage(240, 320);
		Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
		awt.setClip(0, 0, 240, 320);
		return new J2SEDisplayGraphics(awt, image) {
			public void drawString(String str, int x, int y, int anchor) {
				drawn.addElement(str);
			}
		};
	}

	/** Once the asked screen is shown: one game frame with a key (a GameCanvas mask code, e.g. -5 for FIRE) pressed, 0 for none. */
	protected void press(int keyCode) {
		shown();
		if (keyCode != 0) {
			gm.getCanvas().keyPressed(keyCode);
		}
		GameCanvas.updateKeyPressed();
		frame();
		if (keyCode != 0) {
			gm.getCanvas().keyReleased(keyCode);
		}
		GameCanvas.clearKeyReleased();
		GameCanvas.updateKeyPressed();
	}

	/** What the game does in one frame of its current state (without the 100 ms wait). */
	protected abstract void frame();
}
