package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The auction house (MarketMenuScreen, AuctionListScreen 311, AuctionPanel 313): listings, buying at the buyout price, selling. */
public class AuctionTest extends ItemWorldTest {

	/** One listing (470): id 77 by 测试侠, five 金疮药 at a buyout of 300. */
	private void listing() throws IOException {
		reply(470, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeByte(1);
				out.writeByte(0);
				out.writeInt(1);
				out.writeLong(77);
				out.writeUTF("测试侠");
				out.writeLong(3600);
				out.writeLong(0);
				out.writeLong(300);
				out.writeByte(3);
				out.writeLong(9001);
				out.writeUTF("金疮药");
				out.writeInt(5);
				out.writeInt(1);
				out.writeInt(1);
			}
		});
	}

	@Test
	public void aSearchedListingIsBoughtAtItsBuyoutAndTheListIsAskedForAgain() throws Exception {
		MarketMenuScreen.show();
		press(-5);
		press(-6);
		assertEquals(0, sent(5, 470).readByte());
		listing();
		assertTrue(UiResources.getInstance().findWidgetById(311) instanceof AuctionListScreen);
		// 拍品信息, 详细信息, 一口价
		press(-5);
		press(-2);
		press(-2);
		press(-5);
		assertEquals(77, sent(5, 468).readLong());
		reply(340, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
			}
		});
		assertEquals(2, sent(5, 470).readByte());
	}

	@Test
	public void myListingsAreSearchedByNameAndOneIsWithdrawn() throws Exception {
		gm.world.roleName = "测试侠";
		MarketMenuScreen.show();
		press(-2);
		press(-2);
		press(-5);
		DataInputStream req = sent(5, 470);
		assertEquals(0, req.readByte());
		req.skipBytes(16);
		assertEquals("测试侠", req.readUTF());
		listing();
		// 撤销, 拍品信息, ...
		press(-5);
		press(-5);
		assertEquals(77, sent(5, 469).readLong());
	}

	@Test
	public void sellingTheChosenItemAtTheTypedBuyoutPriceSendsItsSlotCountAndPrices() throws Exception {
		MarketMenuScreen.show();
		press(-2);
		press(-5);
		sent(4, 5603);
		reply(5603, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeInt(50);
			}
		});
		AuctionPanel panel = (AuctionPanel) UiResources.getInstance().findWidgetById(313);
		// the cursor starts on the first bag item: FIRE takes it, FIRE again on the buyout row opens its form
		press(-5);
		press(-5);
		Form form = (Form) current();
		((TextField) form.get(0)).setString("3");
		command(form, commandAt(form, 0));
		press(-6);
		press(-5);
		DataInputStream req = sent(4, 5602);
		assertEquals(0, req.readInt());
		assertEquals(5, req.readInt());
		assertEquals(0, req.readLong());
		assertEquals(AuctionPanel.getBuyoutPrice(panel), req.readLong());
		assertTrue(AuctionPanel.getBuyoutPrice(panel) > 0);
		reply(5602, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
			}
		});
		assertNull(UiResources.getInstance().findWidgetById(313));
	}
}
