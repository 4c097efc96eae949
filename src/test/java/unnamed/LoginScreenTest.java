package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import com.zalvetor.engine.GameMIDlet;

/** The login screen as GameManager runs it (LoginState.update each frame), from the start to its first-run menu. */
public abstract class LoginScreenTest extends GameTest {

	protected void frame() {
		gm.login.update();
	}

	/** Runs frames until the login state reaches the given state (at most 400 frames). */
	protected void until(int state) {
		for (int i = 0; i < 400 && gm.login.state != state; i++) {
			press(0);
		}
		assertEquals(state, gm.login.state);
	}

	/** From the start to the first-run menu, sound off, once the phone-number look-up has ended. */
	protected void toMenu() throws Exception {
		GameMIDlet.ipConfigured = true;
		until(14);
		press(-7);
		until(2);
		long end = System.currentTimeMillis() + 60000;
		while (((Boolean) field(gm.login, "networkActive")).booleanValue() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			press(0);
		}
	}

	protected static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Fills the open form's first text fields in order and presses its OK command. */
	protected void submit(String[] values) throws Exception {
		Form form = (Form) field(gm.login, "form");
		for (int i = 0; i < values.length; i++) {
			((TextField) form.get(i)).setString(values[i]);
		}
		gm.login.commandAction((Command) field(gm.login, "okCommand"), form);
	}

	/** The warning the open form shows. */
	protected String message() throws Exception {
		return ((StringItem) field(gm.login, "messageItem")).getText();
	}
}
