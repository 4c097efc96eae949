package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

import com.zalvetor.engine.GameMIDlet;

/** Start-up to the login menu, and the quick start, through LoginState as GameManager runs it. */
public class LoginTest extends GameTest {

	protected void frame() {
		gm.login.update();
	}

	/** Runs frames until the login state reaches the given state (at most 400 frames). */
	private void until(int state) {
		for (int i = 0; i < 400 && gm.login.state != state; i++) {
			press(0);
		}
		assertEquals(state, gm.login.state);
	}

	@Test
	public void startShowsLogosThenSoundPromptThenFirstRunMenu() {
		GameMIDlet.ipConfigured = true;
		until(14);
		press(-6);
		until(2);
	}

	@Test
	public void quickStartRegistersAndOffersToEnterTheGame() throws Exception {
		GameMIDlet.ipConfigured = true;
		until(14);
		press(-7);
		until(2);
		// The phone-number look-up finds no gateway on this machine and ends on its no-number path.
		for (int i = 0; i < 500 && LoginState.loginType == 0; i++) {
			Thread.sleep(20);
			press(0);
		}
		press(0);
		press(-5);
		DataInputStream req = sent(3, 127);
		req.readLong();
		assertEquals(2109, req.readInt());
	}
}
