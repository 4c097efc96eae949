package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The register form of the first-run menu: its own checks, the 125 request, and the 366 dialog that logs in. */
public class RegisterTest extends LoginScreenTest {

	@Test
	public void formChecksItsFieldsThenRegistersAndTheDialogLogsIn() throws Exception {
		toMenu();
		press(-2);
		press(-5);
		submit(new String[] { "", "pass12", "pass12" });
		assertTrue(message().length() > 0);
		submit(new String[] { "abc123", "pass12", "pass13" });
		assertEquals("\u4E8C\u6B21\u5BC6\u7801\u4E0E\u5BC6\u7801\u4E0D\u7B26!", message());
		boolean sentEarly = true;
		try {
			sent(3, 125);
		} catch (AssertionError e) {
			sentEarly = false;
		}
		assertFalse(sentEarly);
		submit(new String[] { "abc123", "pass12", "pass12" });
		DataInputStream req = sent(3, 125);
		req.readLong();
		assertEquals("abc123", req.readUTF());
		assertEquals("pass12", req.readUTF());
		reply(366, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeLong(77);
			}
		});
		press(-5);
		req = sent(3, 101);
		assertEquals("abc123", req.readUTF());
		assertEquals("pass12", req.readUTF());
	}
}
