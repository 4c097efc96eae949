package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

import com.zalvetor.engine.GameMIDlet;
import com.zalvetor.engine.GameManager;

/** Start-up to the login menu, its keys, and the quick start, through LoginState as GameManager runs it. */
public class LoginTest extends LoginScreenTest {

	@Test
	public void startShowsLogosThenSoundPromptThenFirstRunMenu() {
		GameMIDlet.ipConfigured = true;
		until(14);
		press(-6);
		until(2);
	}

	@Test
	public void quickStartRegistersAndItsDialogLogsIn() throws Exception {
		toMenu();
		press(-5);
		DataInputStream req = sent(3, 127);
		req.readLong();
		assertEquals(2109, req.readInt());
		reply(367, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeUTF("guest1001");
				out.writeUTF("123456");
				out.writeLong(1002);
			}
		});
		press(-6);
		req = sent(3, 101);
		assertEquals("guest1001", req.readUTF());
		assertEquals("123456", req.readUTF());
	}

	@Test
	public void menuKeysWrapAndTheRightSoftKeyAsksToExitThenEndsTheLoop() throws Exception {
		toMenu();
		press(-1);
		assertEquals(2, ((Integer) field(gm.login, "menuIndex")).intValue());
		press(-2);
		assertEquals(0, ((Integer) field(gm.login, "menuIndex")).intValue());
		gm.drawing = true;
		press(-7);
		press(-5);
		assertFalse(GameManager.looping);
		assertFalse(gm.drawing);
		GameManager.looping = true;
	}
}
