/*
 * Lets the player edit combo macros. Each macro bar gets a row of seven slots, and a scrollable
 * eight-column panel below lists the active skills. Selection is one flat index: 1 to 28 address
 * the slot grid (area 1) and 29 onward the skill panel (area 2). Moving the panel cursor writes
 * the skill under it straight into the slot picked before. Edits stay in slots until a 12003 reply
 * with a nonzero result, handled by handleData, copies them into the player's macros. While a
 * request is pending, the modified flag blocks input.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public final class ComboSettingsScreen extends BaseScreen {
	private int visibleRows;
	/**
	 * One row per macro bar with seven entries each, built in the constructor from the bar's
	 * stored kind/id pairs; a null entry is an empty slot.
	 */
	private Object[][] slots;
	/**
	 * Active skills from the player's first skill list, in list order; an empty array when that
	 * list is null or has no active skill.
	 */
	private Object[]   items;
	/**
	 * One-based flat index (1..28) of the slot being edited; it is kept while the panel is active,
	 * so the panel knows which slot to fill and resetPage can return to it.
	 */
	private int selected;
	/**
	 * Index in items of the first visible panel cell; it moves only in steps of 8, one panel row.
	 */
	private int scrollOffset;
	/**
	 * Top-left of the highlighted cell relative to the screen origin, where paintContent draws the
	 * detail of the selected entry.
	 */
	private int cursorX;
	private int cursorY;
	private final int iconWidth        = UiPainter.frameWidth;
	private final int iconHeight       = UiPainter.frameHeight;
	private final int highlightWidth   = UiPainter.frameWidth;
	private final int highlightHeight  = UiPainter.frameHeight;
	private final int pickWidth        = UiPainter.frameWidth;
	private final int pickHeight       = UiPainter.frameHeight;
	private       int listRowStep      = iconHeight + 3;
	private       int slotColStep      = highlightWidth + 4;
	private       int slotRowStep      = highlightHeight + 3;
	private       int itemColStep      = pickWidth + 3;
	private       int itemRowStep      = pickHeight + 3;
	private int listMarginX;
	private int listMarginY;
	private int listWidth;
	private int listHeight;
	private int listInnerX;
	private int listInnerY;
	private int gridX;
	private int gridY;
	private int labelX;
	private int labelY;
	private int labelWidth;
	private int panelHeight;
	private int panelX;
	private int panelY;
	private int panelInnerWidth;
	private int panelInnerHeight;
	// set while a save request is pending; input is ignored until the server answers
	private boolean modified;

	public ComboSettingsScreen(int screenId) {
		super(screenId);
		setBounds(12, 12, 216, 285);
		PlayerRole role = GameManager.getInstance().world;
		SlotBar[] macros = role.macros;
		slots = new Object[role.macros.length][7];
		for (int i = 0; i < slots.length; i++) {
			SlotBar macro = macros[i];
			for (int j = 0; j < slots[i].length; j++) {
				// Each stored pair is a kind and an id; the kind is narrowed to int and the id is
				// passed as stored.
				slots[i][j] = BattleUnit.createSkillObject((int) macro.slots[j][0], macro.slots[j][1]);
			}
		}
		Skill[] skills = role.skillLists[0];
		if (skills == null) {
			items = new Object[0];
		} else {
			// Two passes: count the active skills first so the array is sized exactly, then copy
			// them in order.
			int count = 0;
			for (int i = 0; i < skills.length; i++) {
				if (Skill.isActive(skills[i])) {
					count++;
				}
			}
			if (count == 0) {
				items = new Object[0];
			} else {
				int index = 0;
				items = new Object[count];
				for (int i = 0; i < skills.length; i++) {
					if (Skill.isActive(skills[i])) {
						items[index] = skills[i];
						index++;
					}
				}
			}
		}
		selected = 1;
		PlayerRole p = GameManager.getInstance().world;
		listMarginX = 8;
		listMarginY = UiPainter.headerHeight;
		listWidth = 200;
		// Rows are one step apart with no gap after the last, plus 3 pixels of padding top and
		// bottom; for four bars this is 4*(frameHeight+3)-3+6 = 4*frameHeight+15.
		listHeight = p.macros.length * listRowStep - 3 + 3 * 2;
		listInnerX = listMarginX + 3;
		listInnerY = listMarginY + 3;
		// The slot grid sits to the right of the per-bar icon column, 6 pixels past it.
		gridX = listInnerX + iconWidth + 6;
		gridY = listInnerY;
		labelX = listMarginX;
		labelY = listMarginY + listHeight + 3;
		labelWidth = 200;
		// The label block holds one text line and the 22-pixel title box drawn under it, plus
		// padding.
		panelHeight = 22 + GameCanvas.fontHeight + 3 * 2;
		panelX = listMarginX;
		panelY = labelY + panelHeight + 3;
		panelInnerWidth = UiPainter.panelLeftX;
		// Fills the height left under the list and label block; adding back 3 covers the last row
		// having no trailing gap, and integer division drops a partial row.
		visibleRows = (UiPainter.listHeight - listHeight - panelHeight - 3 * 2 - 3 * 2 + 3) / itemRowStep;
		panelInnerHeight = visibleRows * itemRowStep - 3 + 3 * 2;
		setSelection(1);
	}

	public static void handleData(int eventCode, DataInputStream dis) throws IOException {
		// Replies are applied only while a screen with widget id 309 is open.
		ComboSettingsScreen mc = (ComboSettingsScreen) UiResources.getInstance().findWidgetById(309);
		if (mc == null) {
			return;
		}
		switch (eventCode) {
			case 12003: {
				// The pending flag is cleared before the result is checked, so input resumes on
				// success and on failure.
				mc.modified = false;
				short result = dis.readShort();
				String message = dis.readUTF();
				// A nonzero result copies the edited slots into the player's macros, sends them
				// (12006) and closes the screen. On a zero result only a non-empty message is shown,
				// and the edits stay open.
				if (result != 0) {
					Object[][] slots = mc.slots;
					PlayerRole p = GameManager.getInstance().world;
					for (int i = 0; i < slots.length; i++) {
						for (int j = 0; j < slots[i].length; j++) {
							// Each slot is written back as a kind/id pair: 0 for empty, 1 with a
							// skill id, 2 with an item serial, 3 with a menu entry id.
							if (slots[i][j] == null) {
								p.macros[i].slots[j][0] = 0;
								p.macros[i].slots[j][1] = 0;
							} else {
								if (slots[i][j] instanceof Item2) {
									Item2 item = (Item2) slots[i][j];
									p.macros[i].slots[j][0] = 2;
									p.macros[i].slots[j][1] = item.serial;
								} else if (slots[i][j] instanceof Skill) {
									Skill skill = (Skill) slots[i][j];
									p.macros[i].slots[j][0] = 1;
									p.macros[i].slots[j][1] = skill.skillId;
								} else if (slots[i][j] instanceof MenuEntry) {
									MenuEntry es = (MenuEntry) slots[i][j];
									p.macros[i].slots[j][0] = 3;
									p.macros[i].slots[j][1] = es.getId();
								}
							}
						}
					}
					PacketSender.sendCmd12006();
					UiResources.getInstance().removeWidget(mc);
					GameManager.getInstance().showDialog(1, "连招设置成功");
				} else if (!message.equals("")) {
					GameManager.getInstance().showDialog(1, message);
				}
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Runs after the selection moves. In the grid it records the slot and places the cursor by
	 * column (selectedY % 7) and row (selectedY / 7). In the panel it writes the skill under the
	 * cursor into the recorded slot, or clears that slot past the last skill, so browsing changes
	 * the slot at once. For example, selected 9 with panel cell 2 at offset 8 puts items[10] into
	 * slots[1][1].
	 */
	protected final void onSelectionChanged() {
		switch (selectedX) {
			case 1: {
				selected = selectedIndex;
				cursorX = gridX + (selectedY % 7) * slotColStep;
				cursorY = gridY + (selectedY / 7) * slotRowStep;
			}
			break;
			case 2: {
				int selectedIndex = selected - 1;
				int index = scrollOffset + selectedY;
				if (index >= items.length) {
					slots[selectedIndex / 7][selectedIndex % 7] = null;
				} else {
					slots[selectedIndex / 7][selectedIndex % 7] = items[index];
				}
				// Panel cells run eight per row, offset by the 3-pixel frame padding.
				cursorX = panelX + 3 + (selectedY % 8) * itemColStep;
				cursorY = panelY + 3 + (selectedY / 8) * itemRowStep;
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Flat indexes 1..28 belong to the slot grid; 29 and above belong to the skill panel.
	 */
	protected final int computeX(int index) {
		return (index < 29) ? 1 : 2;
	}

	/**
	 * Turns a flat index into a zero-based position in its area: index 9 becomes grid position 8
	 * (row 1, column 1), and index 31 becomes panel cell 2.
	 */
	protected final int computeY(int x, int y) {
		switch (x) {
			case 1: {
				return y - 1;
			}
			default: {
				return y - 29;
			}
		}
	}

	protected final void handleInput() {
		if (modified) {
			return;
		}
		switch (selectedX) {
			case 1: {
				if (GameCanvas.isKeyPressed(1)) {
					// Up from the top row wraps to the fourth row (+21), and down from the fourth
					// row wraps back; left and right wrap within the row of seven.
					if (selectedY < 7) {
						setSelection(selectedIndex + 21);
					} else {
						setSelection(selectedIndex - 7);
					}
				} else if (GameCanvas.isKeyPressed(4)) {
					if (selectedY >= 21) {
						setSelection(selectedIndex - 21);
					} else {
						setSelection(selectedIndex + 7);
					}
				} else if (GameCanvas.isKeyPressed(8)) {
					if (selectedY % 7 == 0) {
						setSelection(selectedIndex + 6);
					} else {
						setSelection(selectedIndex - 1);
					}
				} else if (GameCanvas.isKeyPressed(2)) {
					if (selectedY % 7 == 6) {
						setSelection(selectedIndex - 6);
					} else {
						setSelection(selectedIndex + 1);
					}
				} else if (GameCanvas.isKeyPressed(8192)) {
					// Key 8192 switches to the panel, 131072 asks to save, 262144 asks to exit and
					// 32768 uses the entry under the cursor.
					resetPage();
				} else if (GameCanvas.isKeyPressed(131072)) {
					confirmSave();
				} else if (GameCanvas.isKeyPressed(262144)) {
					confirmExit();
				} else if (GameCanvas.isKeyPressed(32768)) {
					useSelected();
				}
			}
			break;
			case 2: {
				if (GameCanvas.isKeyPressed(1)) {
					// On the top visible row, up scrolls the panel one row instead of moving. The
					// cursor cell stays put, so onSelectionChanged is called directly to refill
					// the slot from the newly visible skill.
					if (selectedY < 8) {
						if (scrollOffset != 0) {
							scrollOffset -= 8;
							onSelectionChanged();
						}
					} else {
						setSelection(selectedIndex - 8);
					}
				} else if (GameCanvas.isKeyPressed(4)) {
					if (selectedY >= 8 * (visibleRows - 1)) {
						// The limit is the offset that shows the last row at the bottom. With rows
						// = ceil(items/8), it is 0 when all rows fit, else (rows - visibleRows) *
						// 8. For example, 30 items give 4 rows; with 3 visible rows, scrolling
						// stops at offset 8.
						if (scrollOffset != (((items.length + 7) / 8 <= visibleRows) ? 0 : ((items.length + 7) / 8 - visibleRows) << 3)) {
							scrollOffset += 8;
							onSelectionChanged();
						}
					} else {
						setSelection(selectedIndex + 8);
					}
				} else if (GameCanvas.isKeyPressed(8)) {
					// Left and right wrap within the row of eight.
					if (selectedY % 8 == 0) {
						setSelection(selectedIndex + 7);
					} else {
						setSelection(selectedIndex - 1);
					}
				} else if (GameCanvas.isKeyPressed(2)) {
					if (selectedY % 8 == 7) {
						setSelection(selectedIndex - 7);
					} else {
						setSelection(selectedIndex + 1);
					}
				} else if (GameCanvas.isKeyPressed(8192)) {
					resetPage();
				} else if (GameCanvas.isKeyPressed(131072)) {
					confirmSave();
				} else if (GameCanvas.isKeyPressed(262144)) {
					confirmExit();
				} else if (GameCanvas.isKeyPressed(32768)) {
					useSelected();
				}
			}
			break;
			default:
				break;
		}
	}

	/**
	 * In the grid, asks for confirmation and hands the answer to a ReconnectAction given the
	 * modified state; the prompt's wording says whether the slots differ from the stored macros.
	 * In the panel, the same key only returns to the grid.
	 */
	private void confirmSave() {
		switch (selectedX) {
			case 1: {
				MessageDialog dialog = (MessageDialog) ItemFactory.create(102);
				boolean modified = isModified();
				String content = buildConfirmMessage(true, modified);
				dialog.show("提示", content);
				dialog.addListener(new ReconnectAction(this, modified, dialog));
				UiResources.getInstance().addWidget(dialog);
			}
			break;
			case 2: {
				resetPage();
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Same shape as confirmSave, but with exit wording and a ScreenResetAction listener; in the
	 * panel it only returns to the grid.
	 */
	private void confirmExit() {
		switch (selectedX) {
			case 1: {
				MessageDialog dialog = (MessageDialog) ItemFactory.create(102);
				boolean modified = isModified();
				String content = buildConfirmMessage(false, modified);
				dialog.show("提示", content);
				dialog.addListener(new ScreenResetAction(this, dialog));
				UiResources.getInstance().addWidget(dialog);
			}
			break;
			case 2: {
				resetPage();
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Picks one of four fixed prompts: save or exit, each for changed or unchanged settings.
	 */
	private static String buildConfirmMessage(boolean isSave, boolean modified) {
		if (isSave) {
			if (modified) {
				return "设置发生修改，确定提交?";
			}
			return "设置未发生修改，确定提交?";
		}
		if (modified) {
			return "设置发生修改，确定退出?";
		}
		return "设置未发生修改，确定退出?";
	}

	/**
	 * Compares the edited slots with the player's stored kind/id pairs and stops at the first
	 * difference. Only empty slots and skill slots are checked; a slot holding any other kind of
	 * object is never counted as a change.
	 */
	private boolean isModified() {
		PlayerRole p = GameManager.getInstance().world;
		SlotBar[] macros = p.macros;
		for (int i = 0; i < slots.length; i++) {
			long[][] ps = macros[i].slots;
			for (int j = 0; j < slots[i].length; j++) {
				long key = ps[j][0];
				long id = ps[j][1];
				if (slots[i][j] == null) {
					if (key != 0L) {
						return true;
					}
				} else if (slots[i][j] instanceof Skill) {
					Skill skill = (Skill) slots[i][j];
					if (key != 1L || id != skill.skillId) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Switches areas. From the grid it goes to the first panel cell with the panel scrolled to the
	 * top; from the panel it returns to the slot recorded in selected.
	 */
	private void resetPage() {
		switch (selectedX) {
			case 1: {
				scrollOffset = 0;
				setSelection(29);
			}
			break;
			case 2: {
				setSelection(selected);
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Acts on the slot under the grid cursor or the skill under the panel cursor. Only a skill
	 * leads to a request (5214 with its id); empty or past-the-end cells do nothing.
	 */
	private void useSelected() {
		Object object = null;
		switch (selectedX) {
			case 1: {
				int selectedIndex = selected - 1;
				object = slots[selectedIndex / 7][selectedIndex % 7];
			}
			break;
			case 2: {
				int index = selectedItemIndex();
				if (index == -1) {
					return;
				}
				object = items[index];
			}
			break;
			default:
				break;
		}
		if (object == null) {
			return;
		}
		if (object instanceof Skill) {
			Skill skill = (Skill) object;
			GameManager.getInstance().connection.sendCmd5214(skill.skillId);
		}
	}

	/**
	 * Maps the panel cursor to an index in items, or -1 when it points at an empty cell past the
	 * last skill.
	 */
	private int selectedItemIndex() {
		if (items == null) {
			return -1;
		}
		int index = scrollOffset + selectedY;
		if (index >= items.length) {
			return -1;
		}
		return index;
	}

	/**
	 * Draws in this order: the frame, one icon per macro bar numbered from 1, the 4 by 7 slot
	 * grid, the label block, the clipped skill panel with its scroll bar, and last the selected
	 * entry's detail at the cursor, so it lies on top.
	 */
	protected final void paintContent(Graphics g) {
		UiPainter.drawDialog(g, x, y, width, height, "自定义连招", "0键查看", true, true);
		UiPainter.drawRingFrame(g, x + listMarginX, y + listMarginY, listWidth, listHeight);
		int iconX = x + listInnerX;
		int iconY = y + listInnerY;
		SlotBar[] macros = GameManager.getInstance().world.macros;
		for (int macroIndex = 0; macroIndex < macros.length; macroIndex++) {
			SlotBar macro = macros[macroIndex];
			int number = macroIndex + 1;
			g.drawImage(UiResources.itemSlotImage, iconX, iconY, 0);
			if (macro != null) {
				int w = BattleScene.iconSize[0];
				int h = BattleScene.iconSize[1];
				// Centres the icon in the slot frame; >> binds looser than -, so this is half the
				// size difference.
				int dx = iconX + (UiPainter.frameWidth - w >> 1);
				int dy = iconY + (UiPainter.frameHeight - h >> 1);
				int columns = BattleScene.iconSize[2];
				// cell 81 of the icon sheet
				GameCanvas.drawClippedRegion(g, BattleScene.iconSheet, 81 % columns * w, 81 / columns * h, w, h, 0, dx, dy, 20);
				if (number != -1) {
					GameUtils.drawIntImageNumber(g, BattleScene.numberImage, dx + w, dy + h, 5, 7, number, 0, 40, false);
				}
			}
			iconY += listRowStep;
		}
		int itemX = x + gridX;
		int row = y + gridY;
		int index = 0;
		for (int j = 0; j < 4; j++) {
			int col = itemX;
			for (int e = 0; e < 7; e++) {
				drawSlot(g, col, row, slots[j][e]);
				// While the panel is active, the slot being edited keeps a different frame, so it
				// stays visible.
				if (selected - 1 == index) {
					if (selectedX == 1) {
						UiPainter.drawSelectionFrame(g, col, row, highlightWidth, highlightHeight);
					} else {
						UiPainter.drawLayeredFrame(g, col, row, highlightWidth, highlightHeight);
					}
				}
				col += slotColStep;
				index++;
			}
			row += slotRowStep;
		}
		int labelPosX = x + labelX;
		int labelPosY = y + labelY;
		g.setColor(UiResources.getColor(5));
		g.drawString("中键修改连招", 120, labelPosY, 17);
		UiPainter.drawCenteredText(g, labelPosX, labelPosY + GameCanvas.fontHeight, labelWidth, 22, "当前技能", true);
		int listY = y + panelY;
		int listX = x + panelX;
		UiPainter.drawRingFrame(g, listX, listY, panelInnerWidth, panelInnerHeight);
		int ocx = g.getClipX();
		int ocy = g.getClipY();
		int ocw = g.getClipWidth();
		int och = g.getClipHeight();
		int colX = listX + 3;
		row = listY + 3;
		// Clips to the panel interior so cells cannot spill over the frame; the clip saved above
		// is restored after the loop.
		g.setClip(colX, row, panelInnerWidth - 3 * 2, panelInnerHeight - 3 * 2);
		iconX = colX;
		int iconIndex = scrollOffset;
		for (int r = 0; r < visibleRows; iconX = colX, row += itemRowStep, r++) {
			for (int c = 0; c < 8; iconX += itemColStep, iconIndex++, c++) {
				// Cells past the last skill are drawn as empty slots, so the panel always shows
				// full rows.
				if (iconIndex >= items.length) {
					drawSlot(g, iconX, row, null);
				} else {
					drawSlot(g, iconX, row, items[iconIndex]);
				}
				if (selectedX == 2 && selectedY == iconIndex - scrollOffset) {
					UiPainter.drawSelectionFrame(g, iconX, row, pickWidth, pickHeight);
				}
			}
		}
		g.setClip(ocx, ocy, ocw, och);
		UiPainter.drawScrollBar(g, x + UiPainter.panelRightX, y + panelY, panelInnerHeight, 0);
		int ex = x + cursorX;
		int ey = y + cursorY;
		switch (selectedX) {
			case 1: {
				UiPainter.drawListItem(g, ex, ey, width, slots[selectedY / 7][selectedY % 7]);
			}
			break;
			case 2: {
				int selectedItem = selectedItemIndex();
				if (selectedItem != -1) {
					UiPainter.drawListItem(g, ex, ey, width, items[selectedItem]);
				}
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Draws the empty slot image, then centres a skill or menu entry icon on it; null or any other
	 * object leaves the slot empty.
	 */
	private static void drawSlot(Graphics graphics, int x, int y, Object object) {
		graphics.drawImage(UiResources.itemSlotImage, x, y, 0);
		int iconX = x + (UiPainter.frameWidth - BattleScene.iconSize[0] >> 1);
		int iconY = y + (UiPainter.frameHeight - BattleScene.iconSize[1] >> 1);
		if (object instanceof Skill) {
			Skill skill = (Skill) object;
			skill.draw(graphics, iconX, iconY, 0);
		} else if (object instanceof MenuEntry) {
			MenuEntry menuEntry = (MenuEntry) object;
			menuEntry.drawIcon(graphics, iconX, iconY);
		}
	}

	/**
	 * Gives code outside this class access to the edited slots.
	 */
	static Object[][] getSlots(ComboSettingsScreen screen) {
		return screen.slots;
	}

	/**
	 * Marks a save request as pending, which blocks handleInput until handleData clears it;
	 * returns true.
	 */
	static boolean setModified(ComboSettingsScreen screen, boolean modified) {
		screen.modified = true;
		return true;
	}

	/**
	 * Both refresh helpers close the screen.
	 */
	static void refreshView(ComboSettingsScreen screen) {
		screen.close();
	}

	static void refreshItems(ComboSettingsScreen screen) {
		screen.close();
	}
}
