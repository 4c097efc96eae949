/*
 * Backpack screen that shows the player's equipped items in two 2×3 grids on either side of an
 * animated player preview, the bag grid below them, and three action tabs at the bottom. One
 * selection index, split into a column and row by computeX and computeY, drives both the key
 * handling in handleInput and the highlight drawn in paintContent. The state field selects the
 * mode: 1 browses, 2 picks a bag item for an equip request, 3 picks a move target, 4 is the guided
 * first equip, and 5 is entered through focusItem. Confirming on an item opens a SelectMenu of
 * actions. The static helpers at the end take the screen and an item and either open dialogs and
 * forms or send item requests to the server.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameMIDlet;
import com.zalvetor.engine.LoadedResource;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ItemBagScreen extends BaseScreen implements SelectionSource {

	/**
	 * Equipment slots in the order that toDisplayIndex and drawItemCells use: the left grid shows
	 * indices 0,1,4,5,8,9 and the right grid shows 2,3,6,7,10,11.
	 */
	private Item2[] equipItems;
	
	private ItemTabBar bagPanel;
	/**
	 * Bag items; the item at index i appears at selection index i + 18.
	 */
	private Item2[] rightItems;
	
	/**
	 * Last selection index of the bag grid, since bag cells start at 18 and there are
	 * GridMenu.pageSize of them; the three indices after it are the bottom tabs.
	 */
	private final int itemClose = GridMenu.pageSize - 1 + 18;
	private final int oneLevelFive = itemClose + 1;
	private final int oneLevelSixth = oneLevelFive + 1;
	private final int oneLevelSeventh = oneLevelSixth + 1;
	/**
	 * Animation row and frame of the player preview; paintContent advances selRow on each paint
	 * and wraps it to the frame count.
	 */
	private int selCol = 1;
	private int selRow;
	
	private PlayerRole playerState;
	
	private final Image iconTabA;
	private final Image iconTabB;
	private String[] menuLabels;
	
	/**
	 * Top-left corner of the highlighted equipment cell, written by drawItemCells and read later
	 * in the same paintContent call.
	 */
	private int cursorX;
	private int cursorY;
	
	private final int cellWidth;
	private final int cellHeight;
	private final int cellStepX;
	private final int cellStepY;
	private final int gridWidth;
	private final int rowStride;
	private final int rowHeight;
	private final int leftOffset;
	private final int rightOffset;
	
	/**
	 * Per-cell value passed to drawItemSlot, indexed by the equipment cell coordinate 0..11.
	 */
	private byte[] slotIconMap;
	
	public ItemBagScreen(int id) {
		super(id);
		this.iconTabA = UiResources.tidyTagImage;
		this.iconTabB = UiResources.enlargeTagImage;
		this.equipItems = GameManager.getInstance().world.equipItems;
		this.rightItems = GameManager.getInstance().world.bagItems;
		this.cellWidth = UiPainter.frameWidth;
		this.cellHeight = UiPainter.frameHeight;
		this.cellStepX = cellWidth + 5;
		this.cellStepY = cellHeight + 3;
		// Two cells plus a 5-pixel gap. For example, with frameWidth 24 the grid is 53 wide,
		// leftOffset is 8 + (12 >> 1) = 14, and rightOffset is 216 - 14 - 53 = 149, which mirrors
		// the left grid and clears the preview at 73..143.
		this.gridWidth = (cellWidth << 1) + 5;
		// Three cell rows make one grid; rowHeight drops the final 3-pixel gap, so frameHeight 24
		// gives 81 and 78.
		this.rowStride = cellStepY * 3;
		this.rowHeight = rowStride - 3;
		// The shift binds after the subtraction, so this centres the grid inside a 65-pixel strip
		// that starts 8 pixels in.
		this.leftOffset = 8 + (65 - gridWidth >> 1);
		this.rightOffset = 216 - leftOffset - gridWidth;
		this.slotIconMap = new byte[] {
			5, 0, 2, 1, 4, 3, 8, 6, 9, 6, 7, 6
		};
		// The width of 216 here is the same constant that rightOffset is measured against.
		this.setBounds(12, 12, 216, 285);
		this.playerState = GameManager.getInstance().world;
		this.bagPanel = new ItemTabBar(this);
		this.bagPanel.setFocus(0);
		
	}
	
	/**
	 * Opens the bag in guide state 4 and puts the cursor on the first bag item whose name equals
	 * the guide hint. If no item matches, the selection is left as create set it.
	 */
	public static void openBagScreen() {
		ItemBagScreen screen = (ItemBagScreen) ItemFactory.create(303);
		screen.setState(4);
		
		final String str = NoviceGuideScreen.equipGuideHint;
		Item2[] sessions = screen.rightItems;
		
		for (int i = 0, len = sessions.length; i < len; i++) {
			if (sessions[i] != null && sessions[i].name.equals(str)) {
				screen.setSelection(i + 18);
				break;
			}
		}
		
		// Pre-wrapped prompt that the fallback bubble in paintContent draws when
		// findBubblePlacement returns null.
		screen.menuLabels = GameUtils.wrapTextDefaultFont("按中键,选择装备", 72);
		UiResources.getInstance().addWidget(screen);
	}
	
	public static void openBagAtStart() {
		ItemBagScreen screen = (ItemBagScreen) ItemFactory.create(303);
		screen.state = 1;
		screen.setState(1);
		// Selection 18 is the first bag cell.
		screen.setSelection(18);
		
		UiResources.getInstance().addWidget(screen);
	}
	
	/**
	 * Does nothing unless the bag screen is already open. It enters state 5 with the given item
	 * selected and the panel active.
	 */
	public static void focusItem(Item2 item) {
		ItemBagScreen screen = (ItemBagScreen) UiResources.getInstance().findWidgetById(303);
		
		if (screen == null) {
			return;
		}
		
		screen.setState(5);
		screen.bagPanel.selectItem(item.id);
		screen.bagPanel.setActive(1);
	}
	
	/**
	 * Rereads both arrays from the world, because they may have been replaced while the screen was
	 * paused. The guide state also falls back to normal browsing here.
	 */
	public void onPause() {
		rightItems = GameManager.getInstance().world.bagItems;
		this.equipItems = GameManager.getInstance().world.equipItems;
		this.bagPanel.reloadItems();
		this.bagPanel.refresh();
		
		switch(state) {
		case 4: 
			setState(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Splits the selection index into columns: 1..12 are equipment cells, 13..17 are column 2,
	 * 18..itemClose are bag cells, and the last three are tabs. For example, index 20 gives column
	 * 3 with computeY 2, and index 5 gives column 1 with computeY 4.
	 */
	protected int computeX(int dataIndex) {
		if (dataIndex < 13) {
			return 1;
		} else if (dataIndex < 18) {
			return 2;
		} else if (dataIndex < oneLevelFive) {
			return 3;
		} else if (dataIndex < oneLevelSixth) {
			return 4;
		} else if (dataIndex < oneLevelSeventh) {
			return 5;
		} else {
			return 6;
		}
	}
	
	/**
	 * Columns 4 to 6 each hold a single cell, so they fall to the default and return row 0.
	 */
	protected int computeY(int x, int dataIndex) {
		int y = 0;
		
		switch(x) {
		default:
			break;
		case 2: 
			y = dataIndex - 13;
			break;
		case 3: 
			y = dataIndex - 18;
			break;
			
		case 1: 
			y = dataIndex - 1;
			break;
		}
		return y;
	}
	
	/**
	 * Returning to state 1 drops the panel focus and the guide bubble text.
	 */
	protected void onStateChanged() {
		switch(state) {
		case 5: 
		default:
			break;
		case 1:  
			this.bagPanel.clearFocus();
			this.menuLabels = null;
			break;
			
		case 2: 
		case 3: 
		case 4: 
			break;
		}
	}
	
	protected void onSelectionChanged() {
		this.bagPanel.refresh();
	}
	
	public Object[] getOptions() {
		return this.rightItems;
	}
	
	/**
	 * Column 2 always reports 5. Otherwise only state 1 reports a value, the panel's selected id,
	 * and every other state returns -2.
	 */
	public int getChoice() {
		switch(selectedX) {
		default:
			break;
		case 2:
		{
			return 5;
		}
		}
		
		switch(state) {
		default:
			break;
		case 2: 
			break;
			
		case 1: 
			return this.bagPanel.getSelectedId();
			
		case 3: 
			break;
		}
		
		return -2;
	}
	
	/**
	 * Column 2 reports 18. In state 1 the count is the index of the middle tab; other states
	 * return -2.
	 */
	public int getCount() {
		switch(selectedX) {
		default:
			break;
		case 2:
		{
			return 18;
		}
		}
		
		switch(state) {
		default:
			break;
		case 2: 
			break;
		case 1: 
			return this.oneLevelSixth;
		case 3: 
			break;
		}
		return -2;
	}
	
	/**
	 * 13 and 18 are the first selection indices of columns 2 and 3 in computeX.
	 */
	public int getValue(int param) {
		switch(param) {
		default:
			return 13;
		case 2:
		{
			return 18;
		}
		}
	}
	
	public int getLevel() {
		return selectedY;
	}
	
	public int getCost() {
		return selectedIndex;
	}
	
	/**
	 * Key codes used here: 262144 backs out of a mode or closes the screen, and 8192 or 131072
	 * confirm. Keys 1, 4, 8 and 2 move up, down, left and right, as the wrap targets below show
	 * against the on-screen layout.
	 */
	protected void handleInput() {
		boolean confirm;
		int next;
		
		switch (state) {
		case 1:
			boolean escapeKey = GameCanvas.isKeyPressed(262144);
			
			if (escapeKey) {
				close();
			} else {
				switch(selectedX) {
				case 1: 
					// In column 1, selectedIndex equals selectedY + 1, so ±2 moves one grid row.
					// Moving up from a top row jumps to the middle tab, and moving down from a
					// bottom row jumps into the bag at the panel's selected id.
					if (GameCanvas.isKeyPressed(1)) {
						if (selectedY < 2) {
							setSelection(this.oneLevelSixth);
						} else if (selectedY < 6) {
							setSelection(selectedIndex - 2);
						} else if (selectedY < 8) {
							setSelection(this.oneLevelSixth);
						} else {
							setSelection(selectedIndex - 2);
						}
					} else if (GameCanvas.isKeyPressed(4)) {
						if (selectedY < 4) {
							setSelection(selectedIndex + 2);
						} else if (selectedY < 6) {
							setSelection(bagPanel.getSelectedId());
						} else if (selectedY < 10) {
							setSelection(selectedIndex + 2);
						} else {
							setSelection(bagPanel.getSelectedId());
						}
					} else if (GameCanvas.isKeyPressed(8)) {
						// Left and right run across both grids as one row of four cells and wrap
						// around. For example, coord 4 (index 5) + 7 gives coord 11, and coord 6 -
						// 5 gives coord 1.
						if (selectedY == 0 || selectedY == 2 || selectedY == 4) {
							setSelection(selectedIndex + 7);
						} else if (selectedY == 6 || selectedY == 8 || selectedY == 10) {
							setSelection(selectedIndex - 5);
						} else {
							setSelection(selectedIndex - 1);
						}
					} else if (GameCanvas.isKeyPressed(2)) {
						if (selectedY == 7 || selectedY == 9 || selectedY == 11) {
							setSelection(selectedIndex - 7);
						} else if (selectedY == 1 || selectedY == 3 || selectedY == 5) {
							setSelection(selectedIndex + 5);
						} else {
							setSelection(selectedIndex + 1);
						}
					} else if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072)) {
						openItemMenu();
					}
					break;
				case 2: 
					// navigate returns a new selection index, or -1 or -2 when the selection does
					// not change. In column 3, -1 is the case where confirm keys are then checked.
					next = this.bagPanel.navigate(1);
					switch(next) {
					case -1: 
					case -2: 
						break;
						
					default:
						setSelection(next);
					}
					break;
				case 3: 
					next = this.bagPanel.navigate(2);
					switch(next) {
					case -1: 
						if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072)) {
							openItemMenu();
						}
						break;
						
					case -2:
						break;
							
					default:
						setSelection(next);
					}
					break;
				case 4: 
					// Tab row: up goes to the bag's bottom index and down wraps to the first
					// equipment cell. Left and right cycle through the tabs in their on-screen
					// order B, A, enhance, using indices oneLevelFive, oneLevelSixth and
					// oneLevelSeventh.
					if (GameCanvas.isKeyPressed(1)) {
						setSelection(bagPanel.getBottomIndex());
					} else if (GameCanvas.isKeyPressed(4)) {
						setSelection(1);
					} else if (GameCanvas.isKeyPressed(8)) {
						setSelection(oneLevelSixth);
					} else if (GameCanvas.isKeyPressed(2)) {
						setSelection(oneLevelSeventh);
					} else if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072)) {
						// The dialog gets an ExpandBagAction listener through showMessage.
						showMessage("扩充背包需要消耗扩容道具，是否确定扩容");
					}
					break;
				case 5: 
					if (GameCanvas.isKeyPressed(1)) {
						setSelection(bagPanel.getBottomIndex());
					} else if (GameCanvas.isKeyPressed(4)) {
						setSelection(1);
					} else if (GameCanvas.isKeyPressed(8)) {
						setSelection(oneLevelSeventh);
					} else if (GameCanvas.isKeyPressed(2)) {
						setSelection(oneLevelFive);
					} else if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072)) {
						GameManager.getInstance().connection.sendCmd6009((byte) 0);
					}
					break;
				case 6: 
					if (GameCanvas.isKeyPressed(1)) {
						setSelection(bagPanel.getBottomIndex());
					} else if (GameCanvas.isKeyPressed(4)) {
						setSelection(1);
					} else if (GameCanvas.isKeyPressed(8)) {
						setSelection(oneLevelFive);
					} else if (GameCanvas.isKeyPressed(2)) {
						setSelection(oneLevelSixth);
					} else if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072)) {
						EnhanceScreen.open2();
					}
					break;
				}
			}
			break;
		case 2: 
			confirm = GameCanvas.isKeyPressed(262144);
			
			if (confirm) {
				setState(1);
			} else {
				// State 2 is entered by startEquipItem, which activates the panel so that navigate
				// moves the cursor separately from the current item.
				next = this.bagPanel.navigate(2);
				switch (next) {
					case -1: 
						boolean f = (GameCanvas.isKeyPressed(8192) 
								|| GameCanvas.isKeyPressed(131072));
						if (f) {
							Item2 item1 = (Item2) this.bagPanel.getCurrentItem();
							if (item1 != null) {
								// item1 is the bag cell under the cursor, and item2 is the item
								// picked from the menu. The request carries the cursor item's
								// category and both positions. Afterwards the panel is released and
								// the selection returns to the first bag cell.
								Item2 item2 = this.rightItems[this.bagPanel.getCursorIndex()];
								GameManager.getInstance().connection.sendCmd6013(item1.category, 
										item2.id, 
										item1.id);
								setState(1);
								this.bagPanel.setActive(0);
								setSelection(18);
							}
						}
						break;
						
					case -2: 
						break;
						
					default:
						setSelection(next);
				}
			}
			break;
		case 3: 
			confirm = GameCanvas.isKeyPressed(262144);
			
			if (confirm) {
				setState(1);
			} else {
				next = this.bagPanel.navigate(2);
				switch(next) {
					case -1: 
						boolean f = (GameCanvas.isKeyPressed(8192) 
								|| GameCanvas.isKeyPressed(131072));
						if (f) {
							// In move mode, the item under the cursor is sent to the panel's
							// target index. A target of -1 sends nothing, and a target equal to
							// the cursor only shows the same-position notice.
							Item2 item = this.rightItems[this.bagPanel.getCursorIndex()];
							if (item != null) {
								final int targetIndex = this.bagPanel.getTargetIndex();
								
								if (targetIndex != -1) {
									if (this.bagPanel.getCursorIndex() != targetIndex) {
										// The state is reset before the request so that further
										// input is handled as normal browsing.
										setState(1);
										GameManager.getInstance().connection.sendCmd6005(
												(byte) 0, 
												item.id, 
												targetIndex);
									} else {
										GameManager.getInstance().showDialog(1, "移动到同一位置");
									}
								}
							}
						}
						
						break;
						
					case -2: 
						break;
						
					default:
						setSelection(next);
				}
			}
			
			break; //case 3:
		case 4: 
			// Guide mode accepts only confirm keys; openItemMenu then preselects the equip entry
			// and returns to state 1.
			confirm = GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192);
			
			if (confirm) {
				openItemMenu();
			}
			break;
			
		case 5:
			// State 5 mirrors state 2 but sends item serials under a different command.
			escapeKey = GameCanvas.isKeyPressed(262144);
			if (escapeKey) {
				setState(1);
				break;
			} 
			
			next = this.bagPanel.navigate(2);
			switch (next) {
			case -1: 
				confirm = GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072);
				if (confirm) {
					Item2 item = (Item2) this.bagPanel.getCurrentItem();
					if (item != null) {
						Item2 item1 = this.rightItems[this.bagPanel.getCursorIndex()];
						// Sends the uid of the item under the cursor and the uid of the item
						// chosen through focusItem.
						GameManager.getInstance().connection.sendCmd6118(
								item.serial, item1.serial);
						setState(1);
						this.bagPanel.setActive(0);
						setSelection(18);
					}
				}
				
				break;
			
			case -2: 
				break;
				
			default:
				setSelection(next);
			}
			
			break; //case 5:
		default:
			break;
		}
	}
	
	/**
	 * Builds the action list for the selected equipment slot (column 1) or bag item (column 3).
	 * Other columns, or an empty cell, open nothing.
	 */
	private void openItemMenu() {
		Item2 subject = null;
		
		switch(selectedX) {
		default:
			break;
		case 1: 
			subject = equipItems[toDisplayIndex(selectedY)];
			break;
			
		case 2: 
			break;
		case 3: 
			subject = (Item2) bagPanel.getCurrentItem();
			break;
		}
		
		if (subject == null) {
			return;
		} 
		
		String[] options = null;
		
		switch(selectedX) {
		default:
			break;
		case 3: 
			final Item2 item = subject;
			ObjectList labels = new ObjectList(10, 5);
			
			// Both checks add the same use label, so the entry appears at most once.
			if (item.isUsable()) {
				labels.add("使用");
			} else if (item.isUsableInBattle()) {
				labels.add("使用");
			}
			
			// Type 5 with subType 4 gets a ride or dismount entry chosen from world.riding. Types
			// 2 to 5 add an unbind entry when the item is bound.
			switch(item.type) {
			case 5: 
				switch(item.subType) {
				case 4: 
					PlayerRole world = GameManager.getInstance().world;
					
					if (world.riding) {
						labels.add("取消坐骑");
					} else {
						labels.add("骑上坐骑");
					}
					
					break;
				}
				
				if (item.bound) {
					labels.add("解绑");
				}
				
				break;
				
			case 3: 
				switch(item.subType) {
				case 3: 
					labels.add("镶嵌");
					labels.add("合成");
					break;
				}
				
				if (item.bound) {
					labels.add("解绑");
				}
				
				break;
				
			case 2: 
				if (item.bound) {
					labels.add("解绑");
				}
				
				break;
				
			case 1: 
				// The cast relies on type 1 items being EquipmentItem instances. The gem
				// extraction entry appears when starFilled exists at all, whatever its contents.
				EquipmentItem prop1 = (EquipmentItem) item;
				labels.add("装备");
				
				if (prop1.bound) {
					labels.add("解绑");
				}
				
				if (prop1.starFilled != null) {
					labels.add("提取宝石");
				}
				
				labels.add("分解");
				break;
				
			case 4: 
				if (item.bound) {
					labels.add("解绑");
				}
				
				break;
				
			}
			
			// These common entries follow every type-specific entry. Split needs a count above 1,
			// and gifting needs an unbound item.
			labels.add("详细说明");
			
			if (item.count > 1) {
				labels.add("拆分物品");
			}
			
			labels.add("移动物品");
			
			if (!item.bound) {
				labels.add("赠送他人");
			}
			
			labels.add("销毁");
			labels.add("返回");
			
			final int len = labels.size();
			
			if (len == 0) {
				options = null;
			} else {
				options = new String[len];
				
				for (int i = 0; i < options.length; i++) {
					options[i] = (String) labels.get(i);
				}
			}
			break;
			
		// Equipped items get only unequip, details and back.
		case 1: 
			options = new String[] {
				"卸载", "详细说明", "返回"
			};
			break;
		}
		
		if (options == null) {
			return;
		}
		
		SelectMenu menu = (SelectMenu) ItemFactory.create(104);
		menu.setItems(options);
		
		Action action;
		
		// Outside state 1 (the guided path), the menu is deactivated with the equip entry
		// preselected and handled by ConsumeItemAction. In state 1 it is handled by
		// ItemMenuAction.
		switch(state) {
		default:
			menu.deactivate();
			menu.selectItem("装备");
			setState(1);
			
			action = new ConsumeItemAction(this, menu, subject);
			break;
			
		case 1: 
			action = new ItemMenuAction(this, menu, options, subject);
			break;
		}
		
		menu.addListener(action);
		UiResources.getInstance().addWidget(menu);
	}
	
	// Maps a cell of the two equipment columns to its index in the equipment array.
	private static int toDisplayIndex(int index) {
		// Any value outside 0..11 falls back to slot 0. Example: coord 7 is the right grid's
		// top-right cell and maps to 7 - 4 = 3.
		switch(index) {
		default:
			index = 0;
			break;
			
		case 0: 
		case 1: 	
			break;
		
		case 2: 
		case 3: 
			index += 2;
			break;
			
		case 4: 
		case 5: 
			index += 4;
			break;
			
		case 6: 
		case 7: 
			index -= 4;
			break;
			
		case 8: 
		case 9: 
			index -= 2;
			break;
			
		case 10: 
		case 11:  
			break;
		}
		return index;
	}
	
	/**
	 * Reads one UTF string from the server payload and shows it only if the bag screen is open. A
	 * read failure is ignored, and the initial text is used.
	 */
	public static void showServerMessage(DataInputStream payload) {
		String text = "";
		
		try {
			text = payload.readUTF();
		} catch (IOException ex) {
		}
		
		ItemBagScreen screen = (ItemBagScreen) UiResources.getInstance().findWidgetById(303);
		
		if (screen == null) {
			return;
		}
		
		screen.showMessage(text);
	}
	
	private void showMessage(String message) {
		MessageDialog dialog = (MessageDialog) UiResources.getInstance().createWidget(102);
		dialog.show("提示", message);
		// Every message shown this way gets an ExpandBagAction listener, including server
		// messages.
		dialog.addListener(new ExpandBagAction(this, dialog));
	}
	
	protected void paintContent(Graphics g) {
		UiPainter.drawTitledPanel(
				g, x, y, width, height, 
				"背包");
		
		int xOffset;
		// All three top sections share this y position; the bag panel starts one rowStride below
		// it.
		int yPos = y + UiPainter.headerHeight;
		
		//left items
		xOffset = x + leftOffset;
		drawItemCells(g, xOffset, yPos, true);
		
		//player
		xOffset = x + 73;
		
		// The preview is skipped while gameStatus is 6.
		if (GameManager.getInstance().gameStatus != 6) {
			UiPainter.drawRingFrame(g, xOffset, yPos, 70, rowHeight);
			
			try {
				// Without a player state, a single frame of the battle manager resource is drawn.
				// The & 1023 keeps the low 10 bits of the frame entry.
				if (playerState == null) {
					LoadedResource battleEff2 = GameManager.getInstance().battleManager;
					
					if (battleEff2 != null) {
						int px = xOffset + 35;
						int py = yPos + rowHeight - 3;
						
						battleEff2.draw(g, px, py, 
								false, false, 
								battleEff2.frames[selCol][selRow] & 1023);
					}
				} else {
					LoadedResource[] effects = playerState.animations;
					
					if (effects != null) {
						// Layers are drawn from index 1 upward and skip any missing layer or
						// out-of-range frame. Layer 2 is skipped when layer 1 is the battle
						// manager resource.
						for (int i = 1; i < effects.length; i++) {
							if (effects[i] != null && effects[i].frames != null) {
								if (selCol < effects[i].frames.length && selRow < effects[i].frames[selCol].length) {
									if (i != 2 || effects[1] != GameManager.getInstance().battleManager) {
										int px = xOffset + 35;
										int py = yPos + rowHeight - 3;
										effects[i].draw(g, px, py, 
												false, false, 
												effects[i].frames[selCol][selRow] & 1023);
									}
								}
							} 
						}
						
						// The frame counter follows layer 1's frame count in row selCol. For
						// example, with 4 frames, selRow cycles 0,1,2,3,0.
						if (effects[1] != null && effects[1].frames != null && selCol < effects[1].frames.length) {
							int len = effects[1].frames[selCol].length;
							selRow += 1;
							
							if (selRow >= len) {
								selRow = 0;
							}
						}
					}
				}
			} catch (Exception ex) {
				GameUtils.logException(ex);
			}
		}
		
		//right items
		xOffset = x + rightOffset;
		drawItemCells(g, xOffset, yPos, false);
		
		yPos += rowStride;
		
		// The panel is laid out every frame from the current y before its icons, bar, scroll bar
		// and cursor are drawn.
		bagPanel.layout(yPos);
		
		this.bagPanel.drawIcons(g);
		this.bagPanel.paintBar(g);
		this.bagPanel.drawScroll(g);
		this.bagPanel.drawCursor(g);
		
		UiPainter.drawTripleCounter(g, 
				x + width - 4, 
				y + UiPainter.bottomY, 
				GameManager.getInstance().world.money, 
				false
		);
		
		UiPainter.drawGoldCounter(g, 
				x + width - 4 - 3, 
				y + UiPainter.bottomY - UiPainter.statusRowOffset, 
				GameManager.getInstance().world.lastTime2, 
				false
		);
		
		int yPos2 = y + UiPainter.bottomY - 22;
		xOffset = x + 4;
		
		// Tabs are 34×22 with 37-pixel spacing. Tab A lights for column 5, tab B for column 4, and
		// the enhance tab for column 6.
		UiPainter.drawImageBox(g, xOffset, yPos2, 34, 22, iconTabA, selectedX == 5, selectedX == 5);
		xOffset += 34 + 3;
		
		UiPainter.drawImageBox(g, xOffset, yPos2, 34, 22, iconTabB, selectedX == 4, selectedX == 4);
		xOffset += 34 + 3;
		
		UiPainter.drawImageBox(g, xOffset, yPos2, 34, 22, UiResources.enhanceTagImage, selectedX == 6, selectedX == 6);
		
		switch(selectedX) {
		case 2: 
			break;
		case 3: 
			bagPanel.drawSelected(g);
			break;
			
		// This uses cursorX and cursorY recorded by drawItemCells earlier in this paint, so the
		// cell drawing must come first.
		case 1: 
			if (equipItems != null) {
				Item2 selectedItem = equipItems[toDisplayIndex(selectedY)];
				UiPainter.drawListItem(g, 
						cursorX, cursorY,
						width, selectedItem);
			}
			break;
		default:
			break;
		}
		
		switch(state) {
		default:
			break;
		case 4: 
			xOffset = 0;
			yPos = 0;
			
			int w = UiResources.itemSlotImage.getWidth() + 8;
			int h = UiResources.itemSlotImage.getHeight() + 8;
			int border = 80;
			
			switch(selectedX) {
			// Guide bubble, shown only on a bag cell. The found placement sets the wrap width from
			// placement[11] minus 6. Otherwise the bubble is drawn from the cell's bottom-right
			// corner with the prewrapped labels.
			case 3: 
				String prompt = "按中键,选择装备";
				int[] placement = UiPainter.findBubblePlacement(
						bagPanel.cursorX - 4, bagPanel.cursorY - 4, w, h, 
						width, height, prompt
				);
				
				if (placement != null) {
					String[] lines = GameUtils.wrapTextDefaultFont(
							prompt, placement[11] - 6
					);
					UiPainter.drawBubbleFrame(g, lines, placement);
				} else {
					xOffset = bagPanel.cursorX - 4 + w;
					
					yPos = bagPanel.cursorY - 4 + h;
					
					UiPainter.drawBubble(g, menuLabels, xOffset, yPos, border, 2, w, h);
				}
				
				break;
				
			default:
				break;
			}
			break;
		}
		
	}
	
	/**
	 * Draws one 2×3 equipment grid. coord numbers the cells 0..5 on the left and 6..11 on the
	 * right, while idx steps 4 per row to reach the matching equipment slot. For example, the
	 * right grid's second row is coord 8,9 and slots 6,7.
	 */
	private void drawItemCells(Graphics g, int xOffset, int yOffset, boolean leftSide) {
		int cx = xOffset;
		int cy = yOffset;
		
		// Non-zero only while the selection is in column 1, so no equipment cell is highlighted
		// elsewhere.
		int firstCol = selectedX == 1? 1 : 0;
		int coord = leftSide? 0 : 6;
		int idx = leftSide? 0 : 2;
		
		for (int row = 0; row < 3; row++) {
			cx = xOffset;
			
			for (int col = 0; col < 2; col++) {
				boolean selected = firstCol != 0 && selectedY == coord;
				if (selected) {
					this.cursorX = cx;
					this.cursorY = cy;
				}
				
				UiPainter.drawItemSlot(g, cx, cy, 
						this.equipItems[idx + col], 
						false, selected, true, slotIconMap[coord]);
				cx += cellStepX;
				coord += 1;
			}
			
			cy += cellStepY;
			idx += 4;
		}
	}
	
	static void sendUseItem(ItemBagScreen screen, Item2 item) {
		PacketSender sender = GameManager.getInstance().connection;
		
		// When failsToAcquire returns true, nothing is sent. The payload is one zero byte followed by
		// the bag position as an int, sent under command 6006.
		if (sender.failsToAcquire()) {
			return;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		byte count = 0;
		int id = item.id;
		
		try {
			dos.writeByte(count);
			dos.writeInt(id);
			GameManager.getInstance().getSocket().sendMessageNoTag(
					0, 6006, baos.toByteArray());
		} catch (IOException ex) {
			// An I/O failure is only printed; both streams are closed in the finally block either
			// way.
			ex.printStackTrace();
		} finally {
			try {
				dos.close();
			} catch (IOException ex) {
			}
			
			try {
				baos.close();
			} catch (IOException ex) {
			}
		}
	}
	
	/**
	 * Asks for confirmation; the SendUninstallRequest listener receives the dialog and the item.
	 */
	static void confirmUnequip(ItemBagScreen screen, Item2 item) {
		final ItemBagScreen self = screen;
		final Item2 item2 = item;
		
		MessageDialog dialog = (MessageDialog) UiResources.getInstance().createWidget(102);
		dialog.show("提示", "是否确定卸载");
		dialog.centerOnScreen();
		dialog.addListener(new SendUninstallRequest(self, dialog, item2));
	}
	
	/**
	 * Sends the item serial under command 6008.
	 */
	static void sendRemoveItem(ItemBagScreen screen, Item2 item) {
		GameManager.getInstance().connection.sendCmd6008(item.serial);
	}
	
	static void openItemDetail(ItemBagScreen screen, Item2 item) {
		MailScreen.attachItem(item);
	}
	
	/**
	 * Items reported as not destroyable get the ban reason for code 0 instead of a dialog.
	 */
	static void confirmDestroy(ItemBagScreen screen, Item2 item) {
		ItemBagScreen self = screen;
		Item2 item2 = item;
		
		if (!item.isNotDestroyable()) {
			MessageDialog dialog = (MessageDialog) UiResources.getInstance().createWidget(102);
			dialog.show("提示", "是否销毁");
			dialog.centerOnScreen();
			
			dialog.addListener(new SendRefineRequest(self, dialog, item2));
		} else {
			String reason = Item2.getBanReason(0);
			GameManager.getInstance().showDialog(1, reason);
		}
	}
	
	static void useItem(ItemBagScreen screen, Item2 item) {
		final Item2 item2 = item;
		
		if (item.type == 2) {
			CooldownRing ring = (CooldownRing) item2;
			
			// For type 2 items, an active cooldown slot blocks the request with the cooldown
			// message.
			if (GameManager.getInstance().world.isSlotActive(ring.itemId)) {
				GameManager.getInstance().showDialog(1, "道具Cd时间还未结束");
				return;
			}
		}
		
		GameManager.getInstance().connection.sendCmd6002((byte) 0, item2.id);
	}
	
	/**
	 * Enters move mode with the panel on this item; state 3 in handleInput then sends the move.
	 */
	static void startMoveItem(ItemBagScreen screen, Item2 item) {
		Item2 item2 = item;
		ItemBagScreen self = screen;
		
		screen.setState(3);
		self.bagPanel.selectItem(item2.id);
	}
	
	static void forwardEvent(ItemBagScreen screen, RideItem item) {
		GameManager.getInstance().world.useMount(item);
	}
	
	/**
	 * If rideState is -1, it resets to 1, clears riding and sends a refresh. In all cases, any
	 * open widget 501 is removed.
	 */
	static void handleDialogClose(ItemBagScreen screen, RideItem item) {
		if (GameManager.getInstance().world.rideState == -1) {
			GameManager.getInstance().world.rideState = 1;
			GameManager.getInstance().world.setRiding(false, null, (byte) -1);
			PacketSender.sendRefresh();
		}
		
		MainMenu mainMenu = (MainMenu) UiResources.getInstance().findWidgetById(501);
		
		if (mainMenu != null) {
			UiResources.getInstance().removeWidget(mainMenu);
		}
	}
	
	/**
	 * Enters state 2 with the panel active on this item, so that confirming in handleInput sends
	 * command 6013.
	 */
	static void startEquipItem(ItemBagScreen screen, Item2 item) {
		Item2 item2 = item;
		ItemBagScreen self = screen;
		
		screen.setState(2);
		self.bagPanel.selectItem(item2.id);
		self.bagPanel.setActive(1);
	}
	
	/**
	 * Switches the display to an LCDUI form with a numeric field of at most 2 characters,
	 * prefilled with the item count. GemCombineCommandListener receives both commands, the field
	 * and the hint line.
	 */
	static void showMergeForm(ItemBagScreen screen, Item2 item) {
		Item2 item2 = item;
		final ItemBagScreen self = screen;
		Form form = new Form("输入合成宝石的数目");
		
		form.append("当前宝石最大数目 :" + item.count);
		
		TextField tf = new TextField("请输入数目", item.count + "", 2, TextField.NUMERIC);
		StringItem hint = new StringItem("", "");
		Command confirmCommand = new Command("确定", Command.OK, 1);
		Command cancelCommand = new Command("返回", Command.CANCEL, 1);
		
		form.append(tf);
		form.append(hint);
		form.addCommand(confirmCommand);
		form.addCommand(cancelCommand);
		form.setCommandListener(new GemCombineCommandListener(
				self, confirmCommand, tf, 
				hint, item2, cancelCommand));
		
		Display.getDisplay(GameMIDlet.instance).setCurrent(form);
	}
	
	/**
	 * Offers precise extraction, normal extraction and back through an ItemLayerAction listener.
	 */
	static void showExtractMenu(ItemBagScreen screen, Item2 item) {
		Item2 item2 = item;
		
		SelectMenu options = (SelectMenu) UiResources.getInstance().createWidget(104);
		options.setItems(new String[] {
			"精确提取", "普通提取", "返回"
		});
		options.addListener(new ItemLayerAction(screen, options, item2));
	}
	
	/**
	 * Only EquipmentItem values are sent. If any gem slot is filled, the player is asked to
	 * extract gems first and nothing is sent. Otherwise the serial goes out as a long under
	 * command 6031.
	 */
	static void sendRefine(ItemBagScreen screen, Item2 item) {
		final Item2 item2 = item;
		final PacketSender sender;
		
		if (item2 != null && (item2 instanceof EquipmentItem)) {
			final EquipmentItem equip = (EquipmentItem) item2;
			
			if (equip.starLevels != null) {
				for (int i = 0; i < equip.starLevels.length; i++) {
					if (equip.starFilled[i]) {
						GameManager.getInstance().showDialog(1, "请先提取宝石");
						return;
					}
				}
			}
			
			sender = GameManager.getInstance().connection;
			
			if (sender.failsToAcquire()) {
				return;
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			try {
				dos.writeLong(equip.serial);
				GameManager.getInstance().getSocket().sendMessageNoTag(
						0, 6031, baos.toByteArray());
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				try {
					dos.close();
				} catch (IOException ex) {
				}
				
				try {
					baos.close();
				} catch (IOException ex) {
				}
			}
		}
	}
	
	/**
	 * Sends the item serial as a long under command 6119, unless failsToAcquire returns true.
	 */
	static void sendDecompose(ItemBagScreen screen, Item2 item) {
		Item2 item2 = item;
		
		if (item2 != null) {
			PacketSender sender = GameManager.getInstance().connection;
			
			if (sender.failsToAcquire()) {
				return;
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			try {
				dos.writeLong(item2.serial);
				GameManager.getInstance().getSocket().sendMessageNoTag(
						0, 6119, baos.toByteArray());
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				try {
					dos.close();
				} catch (IOException ex) {
				}
				
				try {
					baos.close();
				} catch (IOException ex) {
				}
			}
		}
	}
	
	/**
	 * The prompt says precise extraction keeps the item. The GemSelectAction listener handles the
	 * answer.
	 */
	static void confirmPreciseExtract(ItemBagScreen screen, Item2 item) {
		Item2 item2 = item;
		final ItemBagScreen self = screen;
		
		MessageDialog dialog = (MessageDialog) UiResources.getInstance().createWidget(102);
		dialog.show("提示", "精确提取将从道具中获取宝石不会破坏道具,是否提取?");
		dialog.addListener(new GemSelectAction(self, dialog, item2));
	}
	
	/**
	 * The prompt says normal extraction destroys the item but yields all gems. The PlaceGemAction
	 * listener handles the answer.
	 */
	static void confirmNormalExtract(ItemBagScreen screen, Item2 item) {
		Item2 item2 = item;
		final ItemBagScreen self = screen;
		
		MessageDialog dialog = (MessageDialog) UiResources.getInstance().createWidget(102);
		dialog.show("提示", "提取宝石将损毁道具，但能获得所有宝石，是否提取?");
		dialog.addListener(new PlaceGemAction(self, dialog, item2));
	}
}
