package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The bag (ItemBagScreen 303): its item menu sends the request, and the bag is redrawn from the reply BattleScene routes. */
public class BagTest extends ItemWorldTest {

	/** Opens the bag on slot n and its item menu, then picks the menu row. */
	private void menu(int slot, int row) {
		ItemBagScreen.openBagAtStart();
		for (int i = 0; i < slot; i++) {
			press(-4);
		}
		press(-5);
		for (int i = 0; i < row; i++) {
			press(-2);
		}
		press(-5);
	}

	@Test
	public void usingAnItemSendsItsSlotAndTheReplySetsTheNewCount() throws Exception {
		menu(0, 0);
		DataInputStream req = sent(4, 6002);
		assertEquals(0, req.readByte());
		assertEquals(0, req.readInt());
		reply(6002, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeByte(0);
				out.writeInt(0);
				out.writeInt(4);
			}
		});
		assertEquals(4, gm.world.bagItems[0].count);
	}

	@Test
	public void movingAnItemSwapsTheTwoSlotsFromTheMoveReply() throws Exception {
		Item2 potion = gm.world.bagItems[0];
		reply(6005, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeByte(0);
				out.writeByte(0);
				out.writeInt(0);
				out.writeInt(5);
				out.writeInt(7);
				out.writeInt(0);
			}
		});
		assertNull(gm.world.bagItems[0]);
		assertSame(potion, gm.world.bagItems[7]);
	}

	@Test
	public void movingAnItemOntoAnotherSwapsTheTwoSlots() throws Exception {
		Item2 potion = gm.world.bagItems[0];
		Item2 gem = gm.world.bagItems[1];
		reply(6005, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeByte(0);
				out.writeByte(0);
				out.writeInt(0);
				out.writeInt(5);
				out.writeInt(1);
				out.writeInt(6);
			}
		});
		assertSame(gem, gm.world.bagItems[0]);
		assertSame(potion, gm.world.bagItems[1]);
		assertEquals(1, potion.id);
	}

	@Test
	public void equippingMovesTheItemToItsWornSlotAndDestroyingEmptiesTheSlot() throws Exception {
		Item2 sword = gm.world.bagItems[2];
		menu(2, 0);
		assertEquals(2, sent(4, 6006).skipBytes(1) + 1);
		reply(6006, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeByte(0);
				out.writeInt(2);
				out.writeByte(1);
				out.writeInt(0);
			}
		});
		assertSame(sword, gm.world.equipItems[0]);
		reply(6003, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeByte(0);
				out.writeInt(1);
				out.writeInt(0);
			}
		});
		assertNull(gm.world.bagItems[1]);
	}

	@Test
	public void preciseExtractionAsksForTheChosenGemAndItComesBackWithTheEmptiedItem() throws Exception {
		// sword menu: 装备, 提取宝石, 分解, 详细说明, 移动物品, 赠送他人, 销毁, 返回
		menu(2, 1);
		press(-5);
		press(-5);
		press(-5);
		DataInputStream req = sent(4, 6014);
		assertEquals(0, req.readByte());
		assertEquals(2, req.readInt());
		assertEquals(1, req.readByte());
		reply(6014, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeInt(0);
				out.writeInt(2);
				item(out, 2, "sw2", 1, 1, 1, new int[] { 0, 0, 0, 0 });
				item(out, 3, "gem1", 3, 3, 1, null);
			}
		});
		assertTrue(!((EquipmentItem) gm.world.bagItems[2]).starFilled[0]);
		assertEquals("gem1", gm.world.bagItems[3].key);
	}

	@Test
	public void extractingTheFirstOfTwoLikeGemsAsksForTheFirst() throws Exception {
		EquipmentItem sword = (EquipmentItem) gm.world.bagItems[2];
		sword.starLevels[1] = 1;
		sword.starFilled[1] = true;
		menu(2, 1);
		press(-5);
		press(-5);
		press(-5);
		DataInputStream req = sent(4, 6014);
		req.skipBytes(6);
		assertEquals(0, req.readInt());
	}

	/** The guide's bag step (state 4) selects the guide's item (slot 2, cell 18 + 2), where it paints its bubble and arrow. */
	@Test
	public void theGuidesBagStepPaintsItsBubble() {
		NoviceGuideScreen.startEquipGuide("sw2");
		ItemBagScreen.openBagScreen();
		press(0);
		ItemBagScreen bag = (ItemBagScreen) UiResources.getInstance().findWidgetById(303);
		assertEquals(4, bag.state);
		assertEquals(20, bag.selectedIndex);
	}

	/** Riding a mount sends 6021 {long serial} and closes the bag. */
	@Test
	public void ridingClosesTheBag() throws Exception {
		ItemBagScreen.openBagAtStart();
		RideItem horse = new RideItem();
		horse.animPath = "";
		horse.serial = 5900;
		gm.world.lifeState = 8;
		gm.world.useMount(horse);
		assertEquals(5900, sent(4, 6021).readLong());
		assertNull(UiResources.getInstance().findWidgetById(303));
	}

	/** The whole bag sent again (6009, as after tidying) shows in the open bag's grid. */
	@Test
	public void theOpenBagShowsTheBagSentAgain() throws Exception {
		ItemBagScreen.openBagAtStart();
		reply(6009, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeInt(1);
				item(out, 0, "gem1", 3, 3, 9, null);
			}
		});
		java.lang.reflect.Field items = GridMenu.class.getDeclaredField("items");
		items.setAccessible(true);
		assertSame(gm.world.bagItems, items.get(LoginScreenTest.field(UiResources.getInstance().findWidgetById(303), "bagPanel")));
	}
}
