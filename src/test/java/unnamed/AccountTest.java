package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameMIDlet;

/** The account screen of a returning player: account management and game repair. */
public class AccountTest extends LoginScreenTest {

	/** A saved account (User_v1.0) makes the start end on the account screen, "login" preselected. */
	private void toAccountScreen() {
		LoginState.savedAccount = "abc123";
		LoginState.savedPassword = "pass12";
		GameManager.ensureSaveRecord();
		GameManager.manageSaveRecord(0, 1);
		GameMIDlet.ipConfigured = true;
		until(14);
		press(-7);
		until(4);
	}

	private static boolean stored(String name) {
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void changePasswordChecksTheFormThenSavesTheNewPassword() throws Exception {
		toAccountScreen();
		press(-2);
		press(-4);
		press(-5);
		press(-5);
		submit(new String[] { "abc123", "pass12", "pass12", "pass12" });
		assertEquals("\u65E7\u5BC6\u7801\u4E0E\u65B0\u5BC6\u7801\u76F8\u540C!", message());
		submit(new String[] { "abc123", "pass12", "newpw1", "newpw1" });
		DataInputStream req = sent(3, 137);
		assertEquals("abc123", req.readUTF());
		req.readLong();
		assertEquals("pass12", req.readUTF());
		assertEquals("newpw1", req.readUTF());
		reply(381, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeUTF("newpw1");
			}
		});
		LoginState.savedPassword = "";
		GameManager.manageSaveRecord(0, 0);
		assertEquals("newpw1", LoginState.savedPassword);
	}

	@Test
	public void repairDeletesTheResourceCache() throws Exception {
		toAccountScreen();
		reply(315, new Body() {
			public void write(DataOutputStream out) throws IOException {
				InputStream in = getClass().getResourceAsStream("/anim/heim_dk_r_1.anim");
				byte[] anim = new byte[in.available()];
				new DataInputStream(in).readFully(anim);
				out.writeShort(1);
				out.writeByte(2);
				out.writeUTF("/anim/m_r_1.anim");
				out.writeInt(anim.length);
				out.write(anim);
			}
		});
		assertTrue(stored("Game1_v1.0_resource"));
		press(-2);
		press(-2);
		press(-4);
		press(-5);
		press(-2);
		press(-5);
		press(-5);
		assertFalse(stored("Game1_v1.0_resource"));
		assertFalse(stored("Game1_v1.0_catalog"));
	}
}
