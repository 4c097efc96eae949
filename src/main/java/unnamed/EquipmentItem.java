package unnamed;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;

/**
 * 装备 (item type 1): the bonus levels, the gem slots (宝石槽) and the durability that
 * Item2.read fills for the type-1 block.
 */
public final class EquipmentItem extends Item2 {
	/**
	 * 强化等级: primary, secondary and special bonus.
	 */
	public byte primaryBonus;
	public byte secondaryBonus;
	public byte specialBonus;
	/**
	 * 宝石槽: the gem kind of each slot (1 红, 2 蓝, 3 绿, 4 黄) and whether a gem sits in it.
	 * Both stay null when the item has no slot.
	 */
	public byte[] starLevels;
	public boolean[] starFilled;
	/**
	 * 耐久度
	 */
	public short durability;
	public short maxDurability;

	/**
	 * Draws the gem slots in one row from (x, y): an inlaid gem from the gem sheet (one cell per
	 * kind, side by side), otherwise the empty slot frame.
	 */
	public static void drawStars(Graphics g, int x, int y, EquipmentItem item) {
		if (item.starLevels == null || UiResources.emptySlotImage == null) {
			return;
		}
		int w = UiResources.emptySlotImage.getWidth();
		int h = UiResources.emptySlotImage.getHeight();
		for (int i = 0; i < item.starLevels.length; i++) {
			int kind = item.starLevels[i];
			if (item.starFilled[i] && kind > 0 && UiResources.gemImage != null
					&& kind * w <= UiResources.gemImage.getWidth()) {
				GameCanvas.drawClippedRegion(g, UiResources.gemImage, (kind - 1) * w, 0, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(UiResources.emptySlotImage, x, y, Graphics.TOP | Graphics.LEFT);
			}
			x += w + 1;
		}
	}
}
