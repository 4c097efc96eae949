package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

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
		press(-5);
		press(-5);
		req = sent(4, 6218);
		assertEquals(1, req.readByte());
		assertEquals(5002, req.readLong());
		assertEquals(0, req.readByte());
		assertEquals("bhf", req.readUTF());
	}
}
