package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** Trading with another player (TradeScreen 301): the request dialog, the offer, the confirmation and the finished trade. */
public class TradeTest extends ItemWorldTest {

	@Test
	public void acceptingARequestOffersAnItemAndTheFinishedTradeTakesItFromTheBag() throws Exception {
		reply(6201, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeUTF("路人甲");
			}
		});
		press(-5);
		assertEquals(1, sent(4, 6203).readByte());
		reply(6203, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeByte(1);
				out.writeUTF("路人甲");
				out.writeInt(7);
			}
		});
		TradeScreen trade = (TradeScreen) UiResources.getInstance().findWidgetById(301);
		assertTrue(trade != null);
		press(0);
		press(-5);
		assertEquals(0, sent(4, 6205).readInt());
		Item2 potion = gm.world.bagItems[0];
		reply(6205, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeInt(0);
				out.writeInt(0);
			}
		});
		assertSame(potion, gm.world.bagItems[0]);
		press(-6);
		press(-5);
		sent(4, 6211);
		reply(6211, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeByte(1);
				out.writeInt(0);
			}
		});
		assertNull(gm.world.bagItems[0]);
		assertNull(UiResources.getInstance().findWidgetById(301));
	}

	@Test
	public void theOtherPlayersAnswerToThisPlayersRequestOpensTheTradeOrReportsTheRefusal() throws Exception {
		PacketSender.sendCmd6201(99);
		assertEquals(99, sent(4, 6201).readLong());
		reply(6204, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeUTF("路人甲");
				out.writeInt(7);
			}
		});
		assertTrue(UiResources.getInstance().findWidgetById(301) instanceof TradeScreen);
	}
}
