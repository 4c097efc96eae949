/*
 * Screen for listing a bag item at auction. It copies the first 108 bag slots, lets the cursor
 * move between cursor groups 1 to 5, and moves one unbound item from the grid into the auction
 * slot. Prices are edited in a separate LCDUI form whose CoinFormListener writes back through the
 * static setters. Confirming with an item and a nonzero buyout opens a confirmation dialog. The
 * server reply reaches onPacket, which shows its message, closes the panel on result 1 and clears
 * busy; packet 5603 supplies the fee rate used when painting.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameMIDlet;
import com.zalvetor.engine.GameManager;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class AuctionPanel extends BaseScreen implements SelectionSource {

  /**
   * Item taken out of the grid. Its slots entry stays null while it sits here and is restored by
   * its id when it is taken back or replaced.
   */
  private Item2 selected;
  /**
   * While true, handleInput only reacts to key 262144; onPacket clears it when a listing reply
   * arrives.
   */
  boolean busy;
  private long buyoutPrice;
  private long bidPrice;
  private Item2[] slots;
  private String buyoutLabel = "一口价 :";
  private String feeLabel = "保管费 :";
  private String itemLabel = "竞拍品 :";
  /**
   * Fee rate in thousandths, stored from packet 5603 and used by paintContent.
   */
  private int ratePermille;
  private String[] hintLines = GameUtils.wrapTextDefaultFont("选择道具输入一口价", 194);

  private ItemTabBar tabBar;

  public AuctionPanel(int widgetId) {
    super(widgetId);
    this.setBounds(12, 12, 216, 285);
  }

  public final void onEnter() {
    // Copies 9 * 12 = 108 entries, so bagItems must hold at least that many. Emptying a slot here
    // leaves the world's array untouched, though the Item2 objects are shared.
    Item2[] items = new Item2[9 * 12];
    Item2[] source = GameManager.getInstance().world.bagItems;

    for(int i = 0; i < items.length; ++i) {
      items[i] = source[i];
    }

    this.slots = items;
    this.tabBar = new ItemTabBar(this);
    this.tabBar.setSelected(0);
    // The cursor starts at index 9, which computeX maps to group 5.
    this.setSelection(9);
  }

  /**
   * Maps a flat cursor index to a group: 0 to 2 give 1, 3 gives 3, 4 to 8 give 4, and 9 or more
   * give 5.
   */
  protected final int computeX(int index) {
    if(index < 3) {
      return 1;
    }
    if(index < 3) {
      return 2;
    }
    if(index < 4) {
      return 3;
    }
    if(index < 9) {
      return 4;
    }
    return 5;
  }

  /**
   * Row within a group. Group 4 counts from index 4 and group 5 from index 9, so for example index
   * 11 is row 2 of group 5.
   */
  protected final int computeY(int column, int index) {
    switch(column) {
      case 4:
        return index - 4;
      case 5:
        return index - 9;
      default:
        return 0;
    }
  }

  /**
   * Rows in the focused group: 9 for group 4 and 1 for every other group.
   */
  public final int getCount() {
    int count;
    switch(this.selectedX) {
      case 4:
        count = 9;
        break;
      case 5:
        count = 1;
        break;
      default:
        new StringBuffer().append("无此组Id = ").append(this.selectedX).toString();
        count = 1;
    }

    return count;
  }

  protected final void onSelectionChanged() {
    this.tabBar.refresh();
  }

  public final Object[] getOptions() {
    return this.slots;
  }

  /**
   * Group 4 always reports 3; any other group reports the tab bar's selected id.
   */
  public final int getChoice() {
    int choice;
    switch(this.selectedX) {
      case 4:
        choice = 3;
        break;
      default:
        choice = this.tabBar.getSelectedId();
    }

    return choice;
  }

  public final int getLevel() {
    return this.selectedY;
  }

  public final int getCost() {
    return this.selectedIndex;
  }

  /**
   * Group 2 gives 9 and every other group gives 4.
   */
  public final int getValue(int group) {
    byte value;
    switch(group) {
      case 2:
        value = 9;
        break;
      default:
        value = 4;
    }

    return value;
  }

  // 5603 carries the fee rate; any other id carries the result of a listing
  public static void onPacket(int packetId, DataInputStream stream) throws IOException {
    // Widget 313 is this panel; the lookup returns null when it is not open.
    AuctionPanel panel = (AuctionPanel)UiResources.getInstance().findWidgetById(313);
    String message;
    switch(packetId) {
      case 5603:
        // The rate is read only while no panel is open: the panel is created and given the rate.
        // If a panel already exists, the body is not read.
        if(panel == null) {
          ((AuctionPanel)UiResources.getInstance().createWidget(313)).ratePermille = stream.readInt();
        }
        break;
      default:
        // Reply layout is a short result followed by a UTF message. An empty message shows no
        // dialog, result 1 closes the panel, and busy is cleared in every case. With no panel
        // open, nothing is read.
        if(panel != null) {
          short result = stream.readShort();
          if(!(message = stream.readUTF()).equals("")) {
            GameManager.getInstance().showDialog(1, message);
          }

          if(result == 1) {
            panel.close();
          }

          panel.busy = false;
        }
    }

  }

  protected final void handleInput() {
    // Closing does not return, so the rest of this call still runs.
    if(GameCanvas.isKeyPressed(262144)) {
      this.close();
    }

    int move;
    Item2 item;
    if(!this.busy) {
      if(GameCanvas.isKeyPressed(131072)) {
        // Listing needs a chosen item and a nonzero buyout; a zero bid is allowed. The dialog's
        // ConfirmEnhanceAction receives this panel to act on confirmation.
        if(this.selected == null) {
          GameManager.getInstance().showDialog(1, "请输入道具");
        } else if(this.buyoutPrice != 0L) {
          MessageDialog dialog = (MessageDialog)UiResources.getInstance().createWidget(102);
          dialog.show("提示", "是否将道具进行拍卖");
          dialog.centerOnScreen();
          dialog.addListener(new ConfirmEnhanceAction(this, dialog));
        } else {
          GameManager.getInstance().showDialog(1, "一口价不能为零");
        }
      } else if(GameCanvas.isKeyPressed(32768)) {
        // Asks for details of the item under the tab bar cursor by serial, the same request 6008
        // the auction menu uses.
        item = (Item2)this.tabBar.getCurrentItem();
        if(item != null) {
          GameManager.getInstance().connection.sendCmd6008(item.serial);
        }
      } else {
        switch(this.selectedX) {
          case 1:
            // In groups 1 to 3, keys 1 and 4 jump to fixed indices, and 8192 acts on the focused
            // row.
            if(GameCanvas.isKeyPressed(1)) {
              this.setSelection(9);
            } else if(GameCanvas.isKeyPressed(4)) {
              this.setSelection(3);
            } else if(GameCanvas.isKeyPressed(8192) && this.selected != null) {
              // put the chosen item back into its slot
              this.slots[this.selected.id] = this.selected;
              this.selected = null;
              this.tabBar.reloadItems();
            }
            break;
          case 2:
            if(GameCanvas.isKeyPressed(1)) {
              this.setSelection(1);
            } else if(GameCanvas.isKeyPressed(4)) {
              this.setSelection(3);
            } else if(GameCanvas.isKeyPressed(8192)) {
              this.showPriceForm(0, this.bidPrice);
            }
            break;
          case 3:
            if(GameCanvas.isKeyPressed(1)) {
              this.setSelection(1);
            } else if(GameCanvas.isKeyPressed(4)) {
              this.setSelection(4);
            } else if(GameCanvas.isKeyPressed(8192)) {
              this.showPriceForm(1, this.buyoutPrice);
            }
            break;
          case 4:
            // Any result other than -1 or -2 is a new cursor index; both of those values leave the
            // cursor where it is.
            if((move = this.tabBar.navigate(1)) != -1 && move != -2) {
              this.setSelection(move);
            }
            break;
          case 5:
            move = this.tabBar.navigate(2);
            // Only -1 lets key 8192 pick the item under the cursor; -2 is consumed without effect.
            if(move != -1) {
              if(move != -2) {
                this.setSelection(move);
              }
            } else if(GameCanvas.isKeyPressed(8192) && (item = (Item2)this.tabBar.getCurrentItem()) != null) {
              if(item.bound) {
                GameManager.getInstance().showDialog(1, "该道具已绑定，不能拍卖");
              } else {
                // Returning the previous item first means at most one item is ever out of the
                // grid.
                if(this.selected != null) {
                  this.slots[this.selected.id] = this.selected;
                }

                this.selected = item;
                // The item's id must be its index in slots, because it is used later to put the
                // item back.
                this.slots[item.id] = null;
                if(this.tabBar.selected != 0) {
                  this.tabBar.reloadItems();
                }

                // Index 3 is the buyout row, so the player goes straight to pricing.
                this.setSelection(3);
              }
            }
        }
      }
    }

  }

  protected final void paintContent(Graphics graphics) {
    UiPainter.drawDialog(graphics, this.x, this.y, this.width, this.height, "物品拍卖", "0键查看", true, true);
    int top = this.y + UiPainter.headerHeight;
    this.tabBar.layout(top);
    this.tabBar.drawIcons(graphics);
    this.tabBar.paintBar(graphics);
    this.tabBar.drawScroll(graphics);
    this.tabBar.drawCursor(graphics);
    int left = this.x + 8;
    // getBottomY is added to top, so it is relative to the layout origin passed in above.
    int rowY = top + (this.tabBar.getBottomY() + 3);
    graphics.setColor(UiResources.getColor(5));
    graphics.drawString(this.itemLabel, left, rowY, 0);
    int frameX = left + GameCanvas.font.stringWidth(this.itemLabel);
    frameX += 10;
    // The frame is highlighted while group 1 has focus; the buyout row below is highlighted for
    // group 3.
    UiPainter.drawItemFrame(graphics, frameX, rowY, this.selected, false, this.selectedX == 1, true);
    if(this.selected != null) {
      graphics.setColor(UiResources.getColor(5));
      graphics.drawString(this.selected.name, frameX + UiResources.itemSlotImage.getWidth() + 3, rowY, 0);
    }

    rowY += UiResources.itemSlotImage.getHeight() + 3;
    drawPriceRow(graphics, left, rowY, this.buyoutPrice, this.buyoutLabel, this.selectedX == 3);
    rowY += GameCanvas.fontHeight;
    // fee is the buyout price times the rate per mille, shown as at least 1
    long fee = this.buyoutPrice * (long)this.ratePermille / 1000L;
    // For example, buyout 50000 at rate 30 gives 1500, while buyout 10 at rate 30 gives 0, which
    // is drawn as 1.
    drawPriceRow(graphics, left, rowY, fee <= 0L ? 1L : fee, this.feeLabel, false);
    rowY += GameCanvas.fontHeight + 3;
    this.tabBar.drawSelected(graphics);
    if(this.hintLines != null) {
      // The frame is 200 wide, and its height runs from rowY to 3 pixels above the content bottom,
      // offset by the panel's y.
      UiPainter.drawRingFrame(graphics, left, rowY, 200, UiPainter.contentHeight - rowY + this.y - 3);
      graphics.setColor(UiResources.getColor(5));
      left += 3;
      rowY += 3;

      for(int i = 0; i < this.hintLines.length; ++i) {
        graphics.drawString(this.hintLines[i], left, rowY, 0);
        rowY += GameCanvas.fontHeight;
      }
    }

  }

  private static void drawPriceRow(Graphics graphics, int x, int y, long amount, String label, boolean focused) {
    graphics.setColor(UiResources.getColor(5));
    graphics.drawString(label, x, y, 0);
    UiPainter.drawTripleCounterRightLow(graphics, x + GameCanvas.font.stringWidth(label) + 10, y, amount, focused);
  }

  /**
   * Mode 0 edits the bid price and any other mode edits the buyout. PlayerRole.splitId splits the
   * amount into three shorts, and each zero part is shown as an empty field. The fields take up to
   * 5, 2 and 2 characters with constraint 2, which is TextField.NUMERIC. The commands use MIDP
   * types OK (4) and BACK (3). The form replaces the game canvas on the MIDlet's Display until the
   * listener switches back.
   */
  private void showPriceForm(int mode, long amount) {
    Form form;
    switch(mode) {
      case 0:
        form = new Form("输入竞价金额");
        break;
      default:
        form = new Form("输入一口价金额");
    }

    short[] coins = PlayerRole.splitId(amount);
    TextField goldField = new TextField("金：", coins[0] == 0?"":String.valueOf(coins[0]), 5, 2);
    TextField silverField = new TextField("银：", coins[1] == 0?"":String.valueOf(coins[1]), 2, 2);
    TextField copperField = new TextField("铜：", coins[2] == 0?"":String.valueOf(coins[2]), 2, 2);
    form.append(goldField);
    form.append(silverField);
    form.append(copperField);
    StringItem hint = new StringItem("", "");
    form.append(hint);
    Command okCommand = new Command("确定", 4, 1);
    Command backCommand = new Command("返回", 3, 1);
    form.addCommand(okCommand);
    form.addCommand(backCommand);
    form.setCommandListener(new CoinFormListener(this, okCommand, goldField, hint, coins, silverField, copperField, mode, backCommand));
    Display.getDisplay(GameMIDlet.instance).setCurrent(form);
  }

  /**
   * Package-level static accessors expose the private price and item state to helper classes.
   */
  static Item2 getSelected(AuctionPanel panel) {
    return panel.selected;
  }

  static long getBidPrice(AuctionPanel panel) {
    return panel.bidPrice;
  }

  static long getBuyoutPrice(AuctionPanel panel) {
    return panel.buyoutPrice;
  }

  /**
   * Writes one coin part into a field, showing 0 as empty text, the same rule showPriceForm uses.
   */
  static void setFieldValue(AuctionPanel panel, TextField field, short value) {
    String text;
    if(value == 0) {
      text = "";
    } else {
      text = String.valueOf(value);
    }

    field.setString(text);
  }

  /**
   * Stores the price and returns it, so a caller can assign and use the value in one expression.
   */
  static long setBidPrice(AuctionPanel panel, long price) {
    panel.bidPrice = price;
    return price;
  }

  static long setBuyoutPrice(AuctionPanel panel, long price) {
    panel.buyoutPrice = price;
    return price;
  }
}
