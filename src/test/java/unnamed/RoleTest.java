package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** After login: the saved account, the role list, creating, deleting and restoring a role, and entering the world. */
public class RoleTest extends LoginScreenTest {

	/** Logs in from the first-run menu (302 state 2) and answers the role list with the given roles. */
	private void login(final int roles) throws Exception {
		toMenu();
		LoginState.savedAccount = "abc123";
		LoginState.savedPassword = "pass12";
		reply(302, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(2);
				out.writeUTF("local");
				out.writeLong(1001);
				out.writeByte(0);
				out.writeInt(1);
			}
		});
		sent(3, 104);
		reply(304, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(roles);
				for (int i = 0; i < roles; i++) {
					out.writeLong(1003 + i);
					out.writeUTF("hero" + i);
					out.writeInt(1);
					out.writeByte(1);
					out.writeByte(3);
					out.writeShort(1);
					out.writeByte(1);
					out.writeUTF("1");
					out.writeUTF("");
					out.writeUTF("m1");
					out.writeByte(0);
				}
			}
		});
		press(0);
	}

	private PlayerRole role(int slot) throws Exception {
		return ((PlayerRole[]) field(gm.login, "characters"))[slot];
	}

	private void status(int type, final int status, final int more) throws IOException {
		reply(type, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(status);
				if (more >= 0) {
					out.writeInt(more);
				}
			}
		});
	}

	@Test
	public void loginSavesTheAccountAndShowsTheRoleList() throws Exception {
		login(1);
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("User_v1.0", false).getRecord(1)));
		saved.readBoolean();
		assertEquals("abc123", saved.readUTF());
		assertEquals("pass12", saved.readUTF());
		assertEquals(9, gm.login.state);
		assertEquals("hero0", role(0).roleName);
	}

	@Test
	public void createChecksTheNameThenSendsItAndListsTheNewRole() throws Exception {
		login(0);
		assertEquals(11, gm.login.state);
		press(-5);
		submit(new String[] { "a" });
		assertEquals("\u6635\u79F0\u4E0D\u5F97\u5C11\u4E8E\u4E24\u4F4D!", message());
		submit(new String[] { "hero" });
		press(-2);
		press(-5);
		assertEquals("hero", sent(3, 105).readUTF());
		reply(305, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeLong(1005);
				out.writeUTF("1");
			}
		});
		press(0);
		assertEquals(9, gm.login.state);
		assertEquals("hero", role(0).roleName);
		assertEquals(1005, role(0).lastTime);
	}

	@Test
	public void deleteThenRestoreTheRole() throws Exception {
		login(1);
		press(-5);
		press(-2);
		press(-5);
		assertEquals(1003, sent(3, 119).readLong());
		status(317, 1, 7);
		assertTrue(role(0).autoRoute);
		press(-5);
		press(-5);
		assertEquals(1003, sent(3, 121).readLong());
		status(318, 1, -1);
		assertFalse(role(0).autoRoute);
	}

	@Test
	public void enterTheWorldWithTheRole() throws Exception {
		login(1);
		press(-5);
		press(-5);
		assertEquals(1003, sent(3, 111).readLong());
		reply(307, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeLong(1003);
			}
		});
		sent(3, 131);
		reply(379, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeLong(1003);
			}
		});
		assertEquals(4, gm.gameStatus);
		assertEquals(1003, gm.world.lastTime);
	}

	@Test
	public void hashKeyAsksForTheServerListAndShowsIt() throws Exception {
		login(1);
		press(35);
		sent(3, 107);
		reply(306, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeLong(1);
				out.writeByte(1);
				out.writeUTF("local");
				out.writeUTF("127.0.0.1");
				out.writeShort(7878);
				out.writeByte(1);
				out.writeByte(0);
			}
		});
		press(0);
		assertEquals(10, gm.login.state);
		assertEquals(1, ((ObjectList) field(gm.login, "serverList")).size());
	}
}
