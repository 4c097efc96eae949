package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The NPC shop (ItemShop 302): goods from the NPC's shop function, buying with the code's money check, selling, repair. */
public class ShopTest extends ItemWorldTest {

	/** The goods (13101, ItemShop.readShopData): one potion at 10 gold, in a shop of the given type. */
	private void openShop(final int type) throws IOException {
		reply(13101, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeUTF("杂货铺");
				out.writeUTF("");
				out.writeByte(type);
				out.writeInt(1);
				out.writeUTF("hp1");
				out.writeInt(99);
				out.writeShort(1);
				out.writeShort(1);
				out.writeUTF("金疮药");
				out.writeUTF("");
				out.writeByte(0);
				out.writeLong(10);
				out.writeShort(0);
				out.writeLong(0);
				out.writeByte(3);
				out.writeByte(0);
				out.writeShort(1);
				out.writeByte(0);
				out.writeShort(0);
				out.writeByte(0);
			}
		});
		assertTrue(UiResources.getInstance().findWidgetById(302) instanceof ItemShop);
	}

	@Test
	public void buyingSendsTheShopTypeKeyAndCount() throws Exception {
		gm.world.money = 100;
		openShop(1);
		press(-5);
		press(-5);
		press(-4);
		press(-5);
		DataInputStream req = sent(4, 13001);
		assertEquals(1, req.readByte());
		assertEquals("hp1", req.readUTF());
		assertEquals(2, req.readInt());
	}

	@Test
	public void aMeritShopSellsForMeritToAPlayerWithoutGold() throws Exception {
		gm.world.money = 0;
		gm.world.merit = 100;
		openShop(3);
		press(-5);
		press(-5);
		press(-5);
		sent(4, 13001);
	}

	@Test
	public void aBuyOverTheGoldHeldSendsNothing() throws Exception {
		gm.world.money = 5;
		openShop(1);
		press(-5);
		press(-5);
		press(-5);
		assertTrue(notSent(13001));
	}

	@Test
	public void theMoneyPushSetsGoldSilverNotesAndYuanbao() throws Exception {
		// the money after a change (704): 5 gold, 7 silver notes, 3 yuanbao
		reply(704, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeLong(5);
				out.writeLong(7);
				out.writeLong(3);
			}
		});
		assertEquals(5, gm.world.money);
		assertEquals(7, gm.world.lastTime2);
		assertEquals(3, gm.world.ingots);
	}

	@Test
	public void repairPricesOpenTheRepairViewWhoseRowsSendTheRepairKind() throws Exception {
		reply(13103, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeLong(20);
				out.writeLong(60);
			}
		});
		// no row is selected at first: down selects the first (the worn equipment), down again the second (all)
		press(-2);
		press(-2);
		press(-5);
		assertEquals(1, sent(4, 13003).readByte());
	}

	/** The stack of 5: the count entry starts at 5, left three times sets 2; the reply takes the slot out of the bag. */
	@Test
	public void sellingSendsTheCountChosenAndTheReplyRemovesTheBagSlot() throws Exception {
		reply(13102, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
			}
		});
		press(-5);
		press(-3);
		press(-3);
		press(-3);
		press(-5);
		press(-5);
		DataInputStream req = sent(4, 13002);
		assertEquals(0, req.readByte());
		assertEquals(0, req.readInt());
		assertEquals(2, req.readInt());
		reply(13002, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeInt(0);
			}
		});
		assertNull(gm.world.bagItems[0]);
	}
}
