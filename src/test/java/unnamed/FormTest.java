package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

import com.zalvetor.engine.GameMIDlet;
import com.zalvetor.engine.GameManager;

/** A role in the world whose LCDUI forms (chat input, name input) go to the MIDlet's Display, where a test runs their commands. */
public abstract class FormTest extends WorldTest {

	@Before
	public void showForms() throws Exception {
		// a GameMIDlet in a MIDlet context, with the test's game kept
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		new GameMIDlet();
		Field f = GameManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, gm);
		GameMIDlet.gameCanvas = gm.getCanvas();
	}

	/** The screen the game last asked the Display to show (setCurrent is handed to the event thread). */
	protected Displayable current() throws InterruptedException {
		Display display = Display.getDisplay(GameMIDlet.instance);
		long end = System.currentTimeMillis() + 60000;
		while ((display.getCurrent() == null || display.getCurrent() == GameMIDlet.gameCanvas) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		return display.getCurrent();
	}

	/** The screen's command in the order it was added. */
	protected Command commandAt(Displayable screen, int index) throws Exception {
		java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
		m.setAccessible(true);
		return (Command) ((java.util.Vector) m.invoke(screen, new Object[0])).elementAt(index);
	}

	/** Runs a command of the screen, as the phone's soft key does. */
	protected void command(Displayable screen, Command c) throws Exception {
		Field f = Displayable.class.getDeclaredField("listener");
		f.setAccessible(true);
		((CommandListener) f.get(screen)).commandAction(c, screen);
	}
}
