/*
 * Runs the screen for editing the shortcut bar. It copies the world's slot table into a private
 * snapshot, shows one bar page of eight slots above a scrolling six-column grid of assignable
 * skills, bag items and menu entries, and writes each assignment into the snapshot as a type code
 * and an id. The snapshot replaces the world's table only when packet 12001 comes back with a
 * non-zero result. State 1 is free editing. State 2 is a guided walk-through driven by `mode` and
 * the guide's chosen skill and slot. `selectedX` 1 means the cursor is on the bar and 2 means it
 * is on the grid.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public final class ShortcutSettings extends BaseScreen {

	/**
	 * Objects shown on each bar page, indexed [page][slot], kept alongside `skillSlots` by
	 * `setSlot`.
	 */
	private Object[][] cells;
	/**
	 * Grid contents in three sections: skills, then bag items, then menu entries. Each section is
	 * padded to a whole number of six-cell rows, so a section always starts on a new row; padding
	 * cells are null.
	 */
	private Object[] itemsList;
	/**
	 * Private copy of the world's slot table, [page][slot][0] holding a type code and [1] an id.
	 * Edits go here until the server accepts them.
	 */
	private long[][][] skillSlots;
	/**
	 * Set while a save request is outstanding; state-1 input is ignored until `onPacket` clears
	 * it.
	 */
	private boolean busy;
	private int slotIndex;
	private int skillSlot;
	/**
	 * Index into `itemsList` of the first visible grid cell; always a multiple of 6.
	 */
	private int scrollItems;
	private int scrollPercent;
	private int scrollY;
	private int skillCells;
	private int menuCells;
	private int bagCells;
	private final int borderSize = UiResources.getFrameColors().length;
	private final int barHeight = UiPainter.frameHeight + 6;
	private final int barCellWidth = UiPainter.frameWidth + 2;
	private final int rowHeight = UiPainter.frameHeight + 5;
	private final int listCellWidth = UiPainter.frameWidth + 3;
	private final int listRowHeight = UiPainter.frameHeight + 5;
	private final int listHeight = listRowHeight * 6 - 5 + (borderSize << 1);
	private final int listWidth = UiPainter.contentWidth;
	private int skillSectionHeight;
	private int bagSectionHeight = 0;
	private final int titleHeight = UiPainter.headerHeight;
	/**
	 * Shift binds looser than subtraction, so this is (216 - width of nine cells) / 2, centring
	 * the nine bar cells in the 216-wide panel.
	 */
	private final int barX = 216 - (barCellWidth * 9 - 2) >> 1;
	private final int barY = titleHeight + 3;
	private final int listFrameY = titleHeight + barHeight + 3;
	private final int tagX = 4 + borderSize;
	private final int tagY = listFrameY + borderSize;
	/**
	 * Centres six columns in the list width left after the 34-pixel section tag column and both
	 * borders.
	 */
	private final int gridX = tagX + 34 + (listWidth - 34 - (borderSize << 1) - (6 * listCellWidth - 3) >> 1);
	private final int gridY = tagY;
	private final int gridBottom = gridY + listHeight;
	private int barCursorX;
	private int gridCursorX;
	private int gridCursorY;
	private int mode;
	private int selectedSkillIndex;

	public ShortcutSettings(int widgetId) {
		super(widgetId);
		setBounds(12, 12, 216, 285);
	}

	public static final void openShortcutSettings() {
		showSettingsMenu(2);
	}

	/**
	 * A zero result shows the server's message (if any) and keeps the screen open with its edits.
	 * Any other result commits the snapshot to the world and closes. Both paths clear `busy`.
	 */
	public final void onPacket(int packetId, DataInputStream in) throws IOException {
		switch (packetId) {
		case 12001:
			short ret = in.readShort();
			String msg = in.readUTF();

			if (ret == 0) {
				if (!msg.equals("")) {
					GameManager.getInstance().showDialog(1, msg);
				}
			} else {
				GameManager.getInstance().world.skillSlots = this.skillSlots;
				this.close();
			}

			this.busy = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the editable state: deep-copies both words of every slot, resolves each slot to its
	 * display object, then lays out `itemsList`. Assumes every page has the same slot count as
	 * page 0. Example: 7 skills, 0 quick-slot items and 8 menu entries give 12 skill cells, 0 bag
	 * cells and 12 menu cells. That is 24 entries, with menu entries starting at index 12.
	 */
	private void loadSnapshot() {
		long[][][] slots = GameManager.getInstance().world.skillSlots;
		long[][][] snapshot = new long[slots.length][slots[0].length][slots[0][0].length];
		for (int i = 0; i < slots.length; i++) {
			for (int j = 0; j < slots[i].length; j++) {
				snapshot[i][j][0] = slots[i][j][0];
				snapshot[i][j][1] = slots[i][j][1];
			}
		}

		this.skillSlots = snapshot;
		BattleUnit world = GameManager.getInstance().world;
		this.cells = new Object[this.skillSlots.length][this.skillSlots[0].length];
		for (int i = 0; i < this.skillSlots.length; i++) {
			for (int j = 0; j < this.skillSlots[i].length; j++) {
				this.cells[i][j] = world.getSkillSlot(i, j);
			}
		}

		Skill[] skills = GameManager.getInstance().world.skillLists[0];
		Item2[] temp = GameManager.getInstance().world.bagItems;
		Item2[] bagItems;
		if (temp == null) {
			bagItems = null;
		} else {
			ObjectList items = new ObjectList(10, 10);

			// Only bag items that report themselves as quick-slot items are offered; an empty
			// result is treated like having no bag.
			for (int j = 0; j < temp.length; ++j) {
				if (temp[j] != null && temp[j].isQuickSlotItem()) {
					items.add(temp[j]);
				}
			}

			int count;
			if ((count = items.size()) == 0) {
				bagItems = null;
			} else {
				Item2[] bagArray = new Item2[count];

				for (int k = 0; k < bagArray.length; ++k) {
					bagArray[k] = (Item2) items.get(k);
				}

				bagItems = bagArray;
			}
		}

		Item2[] quickItems = bagItems;
		MenuEntry[] entries = MenuEntry.createAll();
		int skillSections = (skills.length + 6 - 1) / 6;
		int bagSections = quickItems == null ? 0 : (quickItems.length + 6 - 1) / 6;
		int menuSections = (entries.length + 6 - 1) / 6;
		this.skillCells = skillSections * 6;
		this.menuCells = menuSections * 6;
		this.bagCells = bagSections * 6;
		this.itemsList = new Object[this.skillCells + this.bagCells + this.menuCells];
		int index = 0;
		if (skills != null) {
			int len = skills.length;

			// Inactive skills are skipped and active ones packed from the start, so unused cells
			// fall at the end of the skill section.
			for (int i = 0; i < this.skillCells && i < len; ++i) {
				if (Skill.isActive(skills[i])) {
					this.itemsList[index++] = skills[i];
				}
			}
		}

		int n = this.skillCells;
		if (quickItems != null) {
			for (int i = 0; i < quickItems.length; ++i) {
				this.itemsList[n++] = quickItems[i];
			}
		}

		int menuStart = this.skillCells + this.bagCells;

		for (int i = 0; i < entries.length; ++i) {
			this.itemsList[menuStart + i] = entries[i];
		}

		this.skillSectionHeight = skillSections * this.listRowHeight;
		this.bagSectionHeight = bagSections * this.listRowHeight;
	}

	/**
	 * Compares both words of every slot against the world's table; the first difference returns
	 * true.
	 */
	private boolean hasUnsavedChanges() {
		long[][][] slots = GameManager.getInstance().world.skillSlots;

		for (int i = 0; i < slots.length; ++i) {
			for (int j = 0; j < slots[i].length; ++j) {
				if (this.skillSlots[i][j][0] != slots[i][j][0]) {
					return true;
				}

				if (this.skillSlots[i][j][1] != slots[i][j][1]) {
					return true;
				}
			}
		}

		return false;
	}

	public static void openSkillSettings() {
		showSettingsMenu(1);
	}

	/**
	 * Page 2 opens the menu with its second entry already selected; the listener receives the page
	 * number.
	 */
	private static void showSettingsMenu(int page) {
		SelectMenu settingsPrompt = (SelectMenu) UiResources.getInstance()
				.createWidget(104);
		settingsPrompt.setItems(new String[]{"系统设置", "快捷栏设置", "连招设置"});
		if (page == 2) {
			settingsPrompt.deactivate();
			settingsPrompt.setSelected(1);
		}

		settingsPrompt.addListener(new ConfirmChoiceTask(settingsPrompt, page));
	}

	/**
	 * The first nine selection indices belong to the bar and the rest to the grid.
	 */
	protected final int computeX(int index) {
		switch (this.state) {
		case 1:
		case 2:
			if (index < 9) {
				return 1;
			}

			return 2;
		default:
			return 0;
		}
	}

	/**
	 * With first argument 1 the step is kept as is; otherwise 9 is subtracted, so grid positions
	 * count from zero after the bar's nine.
	 */
	protected final int computeY(int index, int step) {
		switch (this.state) {
		case 1:
		case 2:
			switch (index) {
			case 1:
				return step;
			default:
				return step - 9;
			}
		default:
			return 0;
		}
	}

	protected final void handleInput() {
		switch (this.state) {
		case 1:
			if (!this.busy) {
				// Key 32768 acts on the object under the cursor (bar slot or grid cell); only
				// skills lead to a request, via `useItem`.
				if (GameCanvas.isKeyPressed(32768)) {
					switch (this.state) {
					case 1:
						switch (this.selectedX) {
						case 1:
							useItem(this.cells[this.slotIndex][this.skillSlot]);
							return;
						default:
							useItem(this.selectedY + this.scrollItems < this.itemsList.length ? this.itemsList[this.selectedY + this.scrollItems] : null);
							return;
						}
					default:
						return;
					}
				}

				if (GameCanvas.isKeyPressed(64)) {
					switch (this.state) {
					case 1:
						switch (this.selectedX) {
						case 1:
							this.setSlot((Object) null);
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
				} else if (GameCanvas.isKeyPressed(4096)) {
					if (this.slotIndex != 0) {
						--this.slotIndex;
					} else {
						this.slotIndex = GameManager.getInstance().world.skillSlots.length - 1;
					}
				} else {
					switch (this.selectedX) {
					case 1:
						if (GameCanvas.isKeyPressed(131072)) {
							this.confirmSave();
							return;
						}

						if (GameCanvas.isKeyPressed(262144)) {
							this.confirmExit();
							return;
						}

						if (GameCanvas.isKeyPressed(1)) {
							if (this.selectedIndex >= 9) {
								this.setSelection(this.selectedIndex - 9);
							}
							return;
						}

						if (GameCanvas.isKeyPressed(4)) {
							if (this.selectedIndex < 0) {
								this.setSelection(this.selectedIndex + 9);
							}
							return;
						}

						// Left and right on the bar wrap between positions 0 and 7; the ninth cell
						// holds the page arrows and is not selectable here.
						if (GameCanvas.isKeyPressed(8)) {
							if (this.selectedY <= 0) {
								this.setSelection(7);
								return;
							}

							this.setSelection(this.selectedIndex - 1);
							return;
						}

						if (GameCanvas.isKeyPressed(2)) {
							if (this.selectedY >= 7) {
								this.setSelection(0);
								return;
							}

							this.setSelection(this.selectedIndex + 1);
							return;
						}

						// Either key moves the cursor to the first visible grid cell.
						if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(256)) {
							this.setSelection(9);
							return;
						}
						break;
					default:
						// Up in the top visible row scrolls the list one row up instead of moving
						// the cursor; at scroll 0 nothing happens.
						if (GameCanvas.isKeyPressed(1)) {
							if (this.selectedY < 6) {
								if (this.scrollItems != 0) {
									this.setScrollIndex(this.scrollItems - 6);
								}
							} else {
								this.setSelection(this.selectedIndex - 6);
							}
							return;
						}

						if (GameCanvas.isKeyPressed(4)) {
							if (this.selectedY < 30) {
								this.setSelection(this.selectedIndex + 6);
								return;
							}

							// On the bottom visible row, scroll a row if a full row exists below.
							// Otherwise scroll only if items exist to the right of the cursor's
							// column on the next row, and jump to the last item. Example: 40
							// items, scroll 0, cursor 34: 34+6 is not below 40, `rest` is 2, 6
							// remain, so scroll to 6 and select 39+3, grid position 33 = item 39.
							if (this.itemsList != null) {
								int index;
								if ((index = this.selectedY + this.scrollItems) + 6 < this.itemsList.length) {
									this.setScrollIndex(this.scrollItems + 6);
									return;
								}

								int rest = 6 - this.selectedY % 6;
								if (this.itemsList.length - index > rest) {
									this.setScrollIndex(this.scrollItems + 6);
									this.setSelection(39 + (this.itemsList.length - 1) % 6);
								}
							}
							return;
						}

						// Left and right wrap within the current row: column 0 goes to column 5
						// and column 5 back to column 0.
						if (GameCanvas.isKeyPressed(8)) {
							if (this.selectedY % 6 == 0) {
								this.setSelection(this.selectedIndex + 6 - 1);
							} else {
								this.setSelection(this.selectedIndex - 1);
							}
							return;
						}

						if (GameCanvas.isKeyPressed(2)) {
							if (this.selectedY % 6 == 5) {
								this.setSelection(this.selectedIndex - 5);
							} else {
								this.setSelection(this.selectedIndex + 1);
							}
							return;
						}

						if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(256)) {
							this.useCurrentSlot();
							return;
						}

						if (GameCanvas.isKeyPressed(262144)) {
							this.confirmExit();
						}
						break;
					}
				}
			}
			return;
		case 2:
			switch (this.selectedX) {
			case 1:
				// Guided mode runs in steps. Step 0 finds the guide's skill or menu entry in the
				// list, closing with a dialog if it is absent. Step 1 waits for key 8192 and moves
				// the cursor onto that grid cell (+9 for the bar offset). Later steps wait for key
				// 131072 to save.
				switch (this.mode) {
				case 0:
					int item = -1;
					Object[] objects = this.itemsList;

					for (int i = 0; i < this.itemsList.length; ++i) {
						if (objects[i] != null) {
							if (objects[i] instanceof Skill) {
								Skill skill;
								if ((skill = (Skill) objects[i]).skillId == NoviceGuideScreen.setSkillId) {
									item = i;
									break;
								}
							} else {
								MenuEntry entry;
								if (objects[i] instanceof MenuEntry && (entry = (MenuEntry) objects[i]).id == NoviceGuideScreen.setSkillId) {
									item = i;
									break;
								}
							}
						}
					}

					if (item == -1) {
						GameManager.getInstance().showDialog(1, "无此技能");
						this.close();
						return;
					}

					this.selectedSkillIndex = item;
					++this.mode;
					return;
				case 1:
					if (GameCanvas.isKeyPressed(8192)) {
						this.setSelection(this.selectedSkillIndex + 9);
						++this.mode;
						return;
					}
					break;
				default:
					if (GameCanvas.isKeyPressed(131072)) {
						this.confirmSave();
					}
					break;
				}
				break;
			case 2:
				// In the guided grid step these keys place the item and return the cursor to the
				// bar, which advances the bubble text.
				if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(256)) {
					this.useCurrentSlot();
				}
				return;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The listener is told whether anything changed, and the dialog text differs accordingly.
	 */
	private void confirmSave() {
		MessageDialog confirmDialog = (MessageDialog) UiResources.getInstance().createWidget(102);
		boolean changed = hasUnsavedChanges();
		String message;
		if (changed) {
			message = "快捷栏已经发生修改，是否确认设置";
		} else {
			message = "快捷栏未发生修改，是否退出";
		}

		confirmDialog.show("提示", message);
		confirmDialog.addListener(new DeferredAction(this, confirmDialog, changed));
	}

	/**
	 * In state 1 with the cursor on the grid this only returns the cursor to the bar slot being
	 * edited; otherwise it asks before leaving.
	 */
	private void confirmExit() {
		switch (this.state) {
		case 1:
			switch (this.selectedX) {
			case 2:
				this.setSelection(this.skillSlot);
				return;
			default:
				break;
			}
			break;
		default:
			break;
		}

		MessageDialog confirmDialog = (MessageDialog) UiResources.getInstance().createWidget(102);
		String message;
		if (this.hasUnsavedChanges()) {
			message = "快捷栏已经发生修改，是否退出设置";
		} else {
			message = "快捷栏未发生修改，是否退出设置";
		}

		confirmDialog.show("提示", message);
		confirmDialog.addListener(new SoftKeyAction(this, confirmDialog));
	}

	/**
	 * Only skills trigger a request (command 5214 with the skill id); other objects and null are
	 * ignored.
	 */
	private static void useItem(Object object) {
		if (object != null) {
			if (object instanceof Skill) {
				Skill skillObj = (Skill) object;
				GameManager.getInstance().connection.sendCmd5214(skillObj.skillId);
			}
		}
	}

	/**
	 * A cell past the list end clears the slot; a padding cell (null) leaves the slot as it was.
	 * Either way the cursor returns to the bar slot.
	 */
	private void useCurrentSlot() {
		int index;
		if ((index = this.scrollItems + this.selectedY) >= this.itemsList.length) {
			this.setSlot((Object) null);
		} else if (this.itemsList[index] != null) {
			this.setSlot(this.itemsList[index]);
		}
		this.setSelection(this.skillSlot);
	}

	/**
	 * Type codes written into the snapshot: 0 empty, 1 skill id, 2 item serial, 3 menu entry id.
	 * Nothing is written if the same object is already there.
	 */
	private void setSlot(Object object) {
		if (this.cells[this.slotIndex][this.skillSlot] != object) {
			this.cells[this.slotIndex][this.skillSlot] = object;
			if (object == null) {
				this.skillSlots[this.slotIndex][this.skillSlot][0] = 0L;
				this.skillSlots[this.slotIndex][this.skillSlot][1] = 0L;
			} else if (object instanceof Skill) {
				this.skillSlots[this.slotIndex][this.skillSlot][0] = 1L;
				this.skillSlots[this.slotIndex][this.skillSlot][1] = ((Skill) object).skillId;
			} else if (object instanceof MenuEntry) {
				this.skillSlots[this.slotIndex][this.skillSlot][0] = 3L;
				this.skillSlots[this.slotIndex][this.skillSlot][1] = ((MenuEntry) object).getId();
			} else if (object instanceof Item2) {
				this.skillSlots[this.slotIndex][this.skillSlot][0] = 2L;
				this.skillSlots[this.slotIndex][this.skillSlot][1] = ((Item2) object).serial;
			}

		}
	}

	private void setScrollIndex(int index) {
		this.scrollItems = index;
		this.updateScrollY();
		this.onSelectionChanged();
	}

	private void updateScrollY() {
		// Pixel offset of the list for the current scroll; `paintContent` uses it to shift the
		// item and function section tags.
		this.scrollY = -this.listRowHeight * (this.scrollItems / 6);
	}

	protected final void onSelectionChanged() {
		super.onSelectionChanged();
		switch (this.state) {
		case 1:
		case 2:
			switch (this.selectedX) {
			case 1:
				// On the bar the selection position is the slot being edited; `scrollPercent`
				// resets.
				this.skillSlot = this.selectedY;
				this.barCursorX = this.skillSlot * this.barCellWidth;
				this.scrollPercent = 0;
				return;
			default:
				this.gridCursorX = this.selectedY % 6 * this.listCellWidth;
				this.gridCursorY = this.selectedY / 6 * this.listRowHeight;
				if (this.selectedY + this.scrollItems >= this.skillCells) {
					this.gridCursorY = this.gridCursorY;
				}

				if (this.itemsList == null) {
					return;
				}

				// Moving over the grid assigns the cell under the cursor to the current bar slot
				// right away, so the bar previews the choice.
				int index;
				if ((index = this.selectedY + this.scrollItems) >= this.itemsList.length) {
					this.setSlot((Object) null);
				} else {
					this.setSlot(this.itemsList[index]);
				}

				// The scroll bar position comes from the cursor's row, with at least 6 pages
				// assumed. Example: 60 items give 10 pages; scroll 12 and cursor 8 give row 4 and
				// 4*100/10 = 40. The first row always gives 0 and the last page 100.
				int range = 0;
				int totalPage = this.itemsList == null ? 6
						: (this.itemsList.length + 6 - 1) / 6;
				totalPage = totalPage < 6 ? 6 : totalPage;

				int currentPage;
				if ((currentPage = (this.scrollItems + this.selectedY) / 6 + 1) == 1) {
					range = 0;
				} else if (currentPage == totalPage) {
					range = 100;
				} else {
					range = currentPage * 100 / totalPage;
				}

				this.scrollPercent = range;
				this.updateScrollY();
				return;
			}
		default:
			break;
		}
	}

	protected final void paintContent(Graphics graphics) {
		UiPainter.drawTitledPanel(graphics, this.x, this.y, this.width, this.height, "快捷栏设置");

		// shortcut bar: 8 slots, then the page switch arrows
		int barTop = this.y + this.barY;
		// Eight slot cells, each labelled 1 to 8, then a ninth cell with up/down arrows whose
		// shading depends on whether page 0 is shown.
		for (int i = 0; i < 1; ++i) {
			int cellX = this.x + this.barX;

			for (int j = 0; j < 8; ++j) {
				drawSlot(graphics, cellX, barTop, this.cells[this.slotIndex][j]);
				GameUtils.drawIntImageNumber(graphics, BattleScene.numberImage, cellX + UiPainter.frameWidth, barTop + UiPainter.frameHeight, 5, 7, j + 1, 0, 40, false);
				cellX += this.barCellWidth;
			}

			graphics.drawImage(UiResources.itemSlotImage, cellX, barTop, 20);
			if (this.slotIndex == 0) {
				GameUtils.drawImageRegion(graphics, UiResources.darkArrowsImage, cellX + 2, barTop + 2, 0, 20);
				GameUtils.drawImageRegion(graphics, UiResources.lightArrowsImage, cellX + 2, barTop + 2 + UiResources.lightArrowsImage.getHeight(), 3, 20);
			} else {
				GameUtils.drawImageRegion(graphics, UiResources.lightArrowsImage, cellX + 2, barTop + 2, 0, 20);
				GameUtils.drawImageRegion(graphics, UiResources.darkArrowsImage, cellX + 2, barTop + 2 + UiResources.lightArrowsImage.getHeight(), 3, 20);
			}

			GameUtils.drawIntImageNumber(graphics, BattleScene.numberImage, cellX + UiPainter.frameWidth, barTop + UiPainter.frameHeight, 5, 7, 9, 0, 40, false);
		}

		int frameX = this.x + 4;
		int frameY = this.y + this.listFrameY;
		UiPainter.drawRingFrame(graphics, frameX, frameY, this.listWidth, this.listHeight);
		// The grid is clipped to the inside of the ring frame so scrolled rows don't overdraw it;
		// the previous clip is restored after the grid.
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		int doubleBorder = this.borderSize << 1;
		graphics.setClip(frameX + this.borderSize, frameY + doubleBorder - 2, this.listWidth - doubleBorder + 1, this.listHeight - doubleBorder + 1);

		// Section tags are drawn only for non-empty sections, each one a section height below the
		// previous.
		int tagLeft = this.x + this.tagX;
		int tagTop = this.y + this.tagY;
		if (this.skillCells != 0) {
			UiPainter.drawImageBoxDefault(graphics, tagLeft, tagTop, 34, 22, UiResources.skillTagImage, true);
			tagTop += this.skillSectionHeight;
		}

		if (this.bagCells != 0) {
			UiPainter.drawImageBoxDefault(graphics, tagLeft, tagTop + this.scrollY, 34, 22, UiResources.itemTagImage, true);
			tagTop += this.bagSectionHeight;
		}

		if (this.menuCells != 0) {
			UiPainter.drawImageBoxDefault(graphics, tagLeft, tagTop + this.scrollY, 34, 22, UiResources.functionTagImage, true);
		}

		// Draws 36 cells from `scrollItems`; cells past the list end show an empty slot.
		int rowY = this.y + this.gridY;
		int index = this.scrollItems;
		int length = this.itemsList.length;
		int skillCells = this.skillCells;
		for (int row = 0; row < 6; ++row) {
			int colX = this.x + this.gridX;

			for (int col = 0; col < 6; ++col) {
				if (index >= length) {
					drawSlot(graphics, colX, rowY, null);
				} else {
					drawSlot(graphics, colX, rowY, this.itemsList[index]);
				}
				++index;
				colX += this.listCellWidth;
			}

			rowY += this.listRowHeight;
			if (this.skillCells > 0 && index == skillCells) {
			}
		}

		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		UiPainter.drawScrollBar(graphics, this.x + UiPainter.panelRightX, this.y + this.gridY, this.listHeight, this.scrollPercent);

		graphics.setColor(UiResources.getColor(6));
		int hintX = this.x + (this.width >> 1);
		int hintY = this.y + UiPainter.bottomY;
		graphics.drawString("0:查看详情  3:删除  9:切换", hintX, hintY, 33);
		graphics.drawString("5/确认键 修改", hintX, hintY - GameCanvas.fontHeight, 33);

		// The bar cursor is always drawn: as the selection frame when editing the bar, or as a
		// layered frame marking the target slot while browsing the grid.
		int cursorX = this.x + this.barX + this.barCursorX;
		int cursorY = this.y + this.barY;
		switch (this.state) {
		case 1:
		case 2:
			switch (this.selectedX) {
			case 1:
				UiPainter.drawSelectionFrame(graphics, cursorX, cursorY, UiPainter.frameWidth, UiPainter.frameHeight);
				UiPainter.drawListItem(graphics, cursorX, cursorY, this.width, this.cells[this.slotIndex][this.skillSlot]);
				break;
			default:
				UiPainter.drawLayeredFrame(graphics, cursorX, cursorY, UiPainter.frameWidth, UiPainter.frameHeight);
				int gridCursorLeft = this.x + this.gridX + this.gridCursorX;
				int gridCursorTop = this.y + this.gridY + this.gridCursorY;
				UiPainter.drawSelectionFrame(graphics, gridCursorLeft, gridCursorTop, UiPainter.frameWidth, UiPainter.frameHeight);
				if (this.selectedY + this.scrollItems < this.itemsList.length) {
					UiPainter.drawListItem(graphics, gridCursorLeft, gridCursorTop, this.width, this.itemsList[this.selectedY + this.scrollItems]);
				}
				break;
			}
			break;
		default:
			break;
		}

		// In guided mode a hint bubble is drawn beside the cursor, with text picked by cursor area
		// and, on the bar, by `mode`.
		switch (this.state) {
		case 2:
			switch (this.selectedX) {
			case 1:
				UiPainter.drawBubble(graphics,
						GameUtils.wrapTextDefaultFont(this.mode == 1
								? "点击中键，选择快捷栏位置"
								: "点击左软键，确认保存", 72),
						this.x + this.getCursorX() + UiPainter.frameWidth + 5, this.y + this.getCursorY() + UiPainter.frameHeight + 5,
						80, 1, UiPainter.frameWidth + 8, UiPainter.frameHeight + 8);
				return;
			case 2:
				UiPainter.drawBubble(graphics, GameUtils.wrapTextDefaultFont("点击中键，设置快捷栏", 72),
						this.x + this.getCursorX() + UiPainter.frameWidth + 5, this.y + this.getCursorY() + UiPainter.frameHeight + 5,
						80, 1, UiPainter.frameWidth + 8, UiPainter.frameHeight + 8);
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	/**
	 * Cursor position relative to the panel, used to place the hint bubble; the bar wraps every
	 * nine positions and the grid every six.
	 */
	private int getCursorX() {
		int count = 0;
		switch (this.selectedX) {
		case 1:
			count = this.barX + this.selectedY % 9 * this.barCellWidth;
			break;
		case 2:
			count = this.gridX + this.selectedY % 6 * this.listCellWidth;
			break;
		default:
			break;
		}

		return count;
	}

	private int getCursorY() {
		int count = this.y;
		switch (this.selectedX) {
		case 1:
			count = this.barY + this.selectedY / 9 * this.rowHeight;
			break;
		case 2:
			count = this.gridY + this.selectedY / 6 * this.rowHeight;
			break;
		default:
			break;
		}

		return count;
	}

	/**
	 * Draws the empty slot frame, then the object's icon inset by one pixel; unknown types show
	 * only the frame.
	 */
	private static void drawSlot(Graphics graphics, int left, int top, Object object) {
		graphics.drawImage(UiResources.itemSlotImage, left, top, 0);
		if (object == null) {
			return;
		}

		if (object instanceof Skill) {
			((Skill) object).draw(graphics, left + 1, top + 1, 0);
			return;
		}

		if (object instanceof MenuEntry) {
			((MenuEntry) object).drawIcon(graphics, left + 1, top + 1);
			return;
		}

		if (object instanceof Item2) {
			((Item2) object).drawIcon(graphics, left + 1, top + 1, 0);
		}
	}

	/**
	 * Opens the screen in guided state with the cursor on the bar slot chosen by the guide.
	 */
	static void openGuided() {
		ShortcutSettings screen = (ShortcutSettings) ItemFactory.create(308);
		screen.loadSnapshot();
		screen.setState(2);
		screen.setSelection(0 + NoviceGuideScreen.setSkillSlot);
		UiResources.getInstance().addWidget(screen);
	}

	/**
	 * Package-level accessors that let other classes reload, read and close this screen and mark a
	 * save as pending.
	 */
	static void reloadSnapshot(ShortcutSettings screen) {
		screen.loadSnapshot();
	}

	static void resetSelection(ShortcutSettings screen, int index) {
		screen.setSelection(0);
	}

	static long[][][] getSkillSlots(ShortcutSettings screen) {
		return screen.skillSlots;
	}

	static boolean setBusy(ShortcutSettings screen, boolean busy) {
		screen.busy = true;
		return true;
	}

	static void closeScreen(ShortcutSettings screen) {
		screen.close();
	}

	static int getState(ShortcutSettings screen) {
		return screen.state;
	}

	static void closeAfterExit(ShortcutSettings screen) {
		screen.close();
	}

}
