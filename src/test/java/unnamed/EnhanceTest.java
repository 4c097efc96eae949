package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

/** Enhancing equipment (EnhanceScreen 315, opened from the bag's enhance button): the preview, then the enhance request. */
public class EnhanceTest extends ItemWorldTest {

	@Test
	public void thePreviewOfTheChosenBonusLeadsToTheEnhanceRequestWithTheCharmItem() throws Exception {
		// the bag's enhance button
		EnhanceScreen.open2();
		assertTrue(UiResources.getInstance().findWidgetById(315) instanceof EnhanceScreen);
		press(-5);
		press(-5);
		DataInputStream req = sent(4, 6220);
		assertEquals(1, req.readByte());
		assertEquals(5002, req.readLong());
		preview();
		press(-5);
		press(-5);
		req = sent(4, 6218);
		assertEquals(1, req.readByte());
		assertEquals(5002, req.readLong());
		assertEquals(0, req.readByte());
		assertEquals("bhf", req.readUTF());
	}

	/** The preview (6220): 100 gold, one 强化石 of 1, the charm. */
	private void preview() throws IOException {
		reply(6220, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeLong(100);
				out.writeInt(10);
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt(1);
				out.writeInt(1);
				out.writeUTF("qhs");
				out.writeUTF("强化石");
				out.writeShort(1);
				out.writeShort(1);
				out.writeInt(1);
				out.writeUTF("bhf");
				out.writeUTF("保护符");
				out.writeShort(1);
				out.writeShort(1);
				out.writeInt(1);
			}
		});
	}

	/** The texts the dialog paints. */
	private static Vector texts(EnhanceScreen screen) {
		Vector drawn = new Vector();
		screen.paintContent(textRecorder(drawn));
		return drawn;
	}

	/** A success (the sword again at +1 in a 6000 push, which every open item screen takes, then 6218 code 1) asks the preview again, and the
	 * open dialog shows +1 and the material row. */
	@Test
	public void aSuccessShowsTheNewLevelAndTheMaterialRow() throws Exception {
		EnhanceScreen.open2();
		press(-5);
		press(-5);
		sent(4, 6220);
		preview();
		reply(6000, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeInt(1);
				out.writeByte(0);
				out.writeInt(2);
				out.writeUTF("sw2");
				out.writeLong(5002);
				out.writeByte(1);
				out.writeByte(1);
				out.writeShort(1);
				out.writeUTF("sw2");
				out.writeUTF("");
				out.writeShort(1);
				out.writeShort(1);
				out.writeLong(10);
				out.writeUTF("");
				out.writeByte(0);
				out.writeInt(6);
				out.writeByte(0);
				out.writeByte(0);
				// one bonus: the physical enhance level 1; no gem holes
				out.writeByte(1);
				out.writeByte(1);
				out.writeByte(1);
				out.writeByte(0);
				out.writeShort(80);
				out.writeShort(100);
			}
		});
		reply(6218, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
			}
		});
		DataInputStream req = sent(4, 6220);
		req.readByte();
		assertEquals(5002, req.readLong());
		preview();
		Vector drawn = texts((EnhanceScreen) UiResources.getInstance().findWidgetById(315));
		assertTrue(drawn.contains("强化石"));
		assertTrue(drawn.toString(), drawn.contains("+1sw2"));
	}

	/** The material row counts the stones held, not the stacks: one stack of 10 强化石 reads 1/10. */
	@Test
	public void theMaterialRowCountsTheStonesHeld() throws Exception {
		reply(6000, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeInt(1);
				item(out, 3, "qhs", 3, 0, 10, null);
			}
		});
		EnhanceScreen.open2();
		press(-5);
		press(-5);
		sent(4, 6220);
		preview();
		Vector drawn = texts((EnhanceScreen) UiResources.getInstance().findWidgetById(315));
		assertTrue(drawn.toString(), drawn.contains("1/10"));
	}
}
