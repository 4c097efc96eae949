/*
 * Builds and shows a read-only popup for one auction listing. readAuctionItem parses a listing
 * from the stream into a PlayerRecord and its item, turns the remaining seconds into a
 * day/hour/minute string kept in the record's name, then registers the panel with UiResources.
 * paintContent stacks the item slot, name, stars, remaining time, seller and buyout price down the
 * panel, and handleInput closes it on one key.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;

// 拍卖商品弹窗 - 显示商品详细信息
public final class AuctionItemPanel extends BaseScreen {

	/**
	 * Used as the vertical step between text rows, not as a horizontal offset.
	 */
	private final int left = UiPainter.smallPad;
	/**
	 * Passed as the height of the ring frame behind the item row.
	 */
	private final int lineHeight = UiPainter.listHeight - 3;
	private final int textColor = UiResources.getColor(5);
	private PlayerRecord detail;  // 详细记录信息

	public AuctionItemPanel(int tabType) {
		super(tabType);
		setBounds(12, 12, 216, 285);
	}

	// 读取拍品详细信息并创建面板
	public static final void readAuctionItem(DataInputStream stream) throws IOException {
		// 检查是否有拍品信息
		if ((short) stream.readByte() == 0)
			return;

		// A leading zero byte ends the read with no panel created; the factory result is cast, so
		// id 312 must yield an AuctionItemPanel.
		AuctionItemPanel panel = (AuctionItemPanel) ItemFactory.create(312);
		panel.detail = new PlayerRecord();
		panel.detail.startTime = stream.readLong();
		panel.detail.title = stream.readUTF();

		// 读取剩余时间
		panel.detail.endTime = stream.readLong();
		PlayerRecord playerrecord = panel.detail;
		long time = panel.detail.endTime;
		String timeStr;
		// Negative seconds show as expired; otherwise the value is split, e.g. 90061 gives 1 day,
		// 1 hour, 1 minute, and leftover seconds are dropped.
		if (time < 0L) {
			timeStr = "已到期";
		} else {
			long detailTime = 86400L;
			long days = time / detailTime;
			time -= days * detailTime;
			long hours = time / 3600L;
			time -= hours * 3600L;
			long minutes = time / 60L;
			StringBuffer timeBuffer = new StringBuffer();
			// Days and hours appear only when non-zero but minutes always do, so 59 seconds gives
			// 0分.
			if (days > 0L)
				timeBuffer.append(days).append("天");
			if (hours > 0L)
				timeBuffer.append(hours).append("时");
			timeBuffer.append(minutes).append("分");
			timeStr = timeBuffer.toString();
		}
		playerrecord.name = timeStr;
		// Read and discarded so the following fields stay aligned.
		stream.readLong(); // 跳过
		panel.detail.count = stream.readLong();
		Item2 item = null;
		byte itemType = stream.readByte();
		switch (itemType) {
			case 1:
				item = new EquipmentItem();
				break;
			default:
				item = new Item2();
				break;
		}
		item.type = itemType;
		item.serial = stream.readLong();
		item.name = stream.readUTF();
		item.count = stream.readInt();
		item.level = stream.readInt();
		item.quality = stream.readInt();
		// Only type 1 records carry stars: a signed count byte, then a level byte and a filled
		// flag per star; a count of zero or less leaves both arrays unset.
		if (itemType == 1) {
			EquipmentItem molditem = (EquipmentItem) item;
			short starCount = stream.readByte();
			if (starCount > 0) {
				molditem.starLevels = new byte[starCount];
				molditem.starFilled = new boolean[starCount];
				for (int i = 0; i < starCount; i++) {
					molditem.starLevels[i] = stream.readByte();
					molditem.starFilled[i] = stream.readBoolean();
				}

			}
		}
		panel.detail.item = item;
		// The panel is shown only after the whole record is parsed; an IOException midway leaves
		// it unregistered.
		UiResources.getInstance().addWidget(panel);
	}

	protected final void handleInput() {
		if (GameCanvas.isKeyPressed(262144))
			close();
	}

	protected final void paintContent(Graphics g) {
		UiPainter.drawTitledPanel(g, x, y, width, height, "拍品信息");
		int ex = x + 8;
		int ey = y + UiPainter.headerHeight;
		UiPainter.drawRingFrame(g, ex, ey, 200, lineHeight);
		ex += 13;
		ey += 13;
		// Without a record only the title and frame are drawn.
		if (this.detail == null) {
			return;
		}
		UiPainter.drawItemSlotSimple(g, ex, ey, this.detail.item);
		this.detail.item.drawName(g, ex + 25, ey);
		if (this.detail.item instanceof EquipmentItem)
			EquipmentItem.drawStars(g, ex, ey + (UiPainter.frameHeight + 3), (EquipmentItem) this.detail.item);
		ey += 50;
		// Right edge for values drawn with anchor 24, which is Graphics.TOP | RIGHT.
		int cx = (x + 200) - 10;
		ey += this.left;
		if (this.detail.name != null) {
			g.setColor(this.textColor);
			g.drawString("剩余时间: ", ex, ey, 0);
			g.drawString(this.detail.name, cx, ey, 24);
		}
		ey += this.left;
		if (this.detail.title != null) {
			g.setColor(this.textColor);
			g.drawString("出售者: ", ex, ey, 0);
			g.drawString(this.detail.title, cx, ey, 24);
		}
		ey += this.left + this.left;
		String money = "一口价：";
		g.setColor(this.textColor);
		g.drawString(money, ex, ey, 0);
		// The price counter starts one pixel past the label and one font line below it.
		ex += GameCanvas.font.stringWidth(money) + 1;
		ey += GameCanvas.fontHeight;
		UiPainter.drawTripleCounterRight(g, ex, ey, this.detail.count, false);
	}
}
