package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The mall (GiftShop, ItemPurchasePanel) and the prepaid-card recharge (RechargeScreen), from the replies that open them. */
public class MallTest extends FormTest {

	private BaseScreen top() {
		java.util.Vector w = UiResources.getInstance().widgets;
		return (BaseScreen) w.lastElement();
	}

	/** The mall with one item at 10 silver notes or 20 yuanbao, described as given, then 购买 on it. */
	private void openPurchase(long yuanbao, final String description) throws IOException {
		gm.world.ingots = yuanbao;
		reply(20000, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeUTF("");
				out.writeInt(1);
				out.writeUTF("热卖");
				out.writeInt(1);
				out.writeShort(1);
				out.writeUTF("回城符");
				out.writeByte(3);
				out.writeByte(0);
				out.writeUTF("hcf");
				out.writeLong(10);
				out.writeLong(20);
				out.writeUTF(description);
			}
		});
		press(-5);
		press(-5);
		assertTrue(top() instanceof ItemPurchasePanel);
	}

	@Test
	public void theMallOpensOnAnItemWhoseDescriptionIsMarkedUp() throws Exception {
		openPurchase(500, "<mark c=ff0000>瞬间</mark>回到城中");
	}

	@Test
	public void buyingAnItemSendsItsKeyPayTypePriceAndCountAndTheResultClosesThePanel() throws Exception {
		openPurchase(500, "瞬间回到城中");
		press(-4);
		press(-4);
		press(-5);
		press(-5);
		DataInputStream req = sent(4, 20001);
		assertEquals("hcf", req.readUTF());
		assertEquals(2, req.readByte());
		assertEquals(20, req.readLong());
		assertEquals(3, req.readInt());
		reply(20001, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeUTF("");
			}
		});
		assertNull(UiResources.getInstance().findWidgetById(511));
	}

	@Test
	public void shortOfYuanbaoTheConfirmationAsksForARechargeInsteadOfBuying() throws Exception {
		openPurchase(19, "瞬间回到城中");
		press(-5);
		press(-5);
		sent(4, 21000);
		assertTrue(UiResources.getInstance().findWidgetById(511) != null);
	}

	@Test
	public void viewingAnItemAsksForItsDetails() throws Exception {
		openPurchase(500, "瞬间回到城中");
		press(-7);
		press(-5);
		press(-2);
		press(-5);
		assertEquals("hcf", sent(4, 6016).readUTF());
	}

	/** 赠送 in the item's menu opens the gift mode; FIRE types the friend's name, left soft opens the gift dialog, whose confirmation sends 20002. */
	@Test
	public void givingAnItemSendsItsKeyCountAndTheFriendsName() throws Exception {
		openPurchase(500, "瞬间回到城中");
		press(-7);
		press(-5);
		for (int i = 0; i < 4; i++) {
			press(-2);
		}
		press(-5);
		press(-5);
		Form form = (Form) current();
		((TextField) form.get(0)).setString("阿明");
		command(form, commandAt(form, 0));
		press(-6);
		assertTrue(top() instanceof ItemPurchasePanel);
		press(-5);
		press(-5);
		DataInputStream req = sent(4, 20002);
		assertEquals("hcf", req.readUTF());
		req.readByte();
		req.readLong();
		assertEquals(1, req.readInt());
		req.readLong();
		assertEquals("阿明", req.readUTF());
	}

	/** Types into the text fields of the form on show, then runs its OK command. */
	private void fillForm(String first, String second) throws Exception {
		Form form = (Form) current();
		((TextField) form.get(0)).setString(first);
		((TextField) form.get(1)).setString(second);
		command(form, commandAt(form, 0));
	}

	/** The recharge page (21000) with its notice. */
	private void rechargePage() throws IOException {
		reply(21000, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeUTF("");
				out.writeUTF("notice");
			}
		});
	}

	@Test
	public void aPrepaidCardGoesOutWithCarrierAmountNumberAndPasswordAndComesBackUnpaid() throws Exception {
		rechargePage();
		press(-5);
		press(-5);
		press(-2);
		press(-5);
		press(-2);
		press(-5);
		fillForm("1234567890", "999");
		press(-6);
		DataInputStream req = sent(4, 21002);
		assertEquals("移动", req.readUTF());
		assertEquals("20元", req.readUTF());
		assertEquals("1234567890", req.readUTF());
		assertEquals("999", req.readUTF());
		reply(21002, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(0);
				out.writeUTF("充值未到账。");
			}
		});
		assertTrue(UiResources.getInstance().findWidgetById(510) != null);
	}

	@Test
	public void aCardWithoutAmountIsNotSent() throws Exception {
		rechargePage();
		press(-5);
		press(-6);
		try {
			sent(4, 21002);
		} catch (AssertionError e) {
			return;
		}
		fail("a card without amount was sent");
	}

	@Test
	public void theRechargeRecordAsksForTheSpendingRecordOnItsSecondTab() throws Exception {
		reply(21003, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeUTF("");
				out.writeLong(500);
				out.writeInt(0);
			}
		});
		press(35);
		sent(4, 21004);
		reply(21004, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeUTF("");
				out.writeLong(60);
				out.writeInt(1);
				out.writeInt(2);
				out.writeUTF("回城符");
				out.writeUTF("60");
			}
		});
		java.lang.reflect.Field tab = RechargeScreen.class.getDeclaredField("tab");
		tab.setAccessible(true);
		assertEquals(1, tab.getByte(UiResources.getInstance().findWidgetById(510)));
	}
}
