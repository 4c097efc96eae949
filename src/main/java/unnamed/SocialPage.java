/*
 * Runs four list screens, each a widget chosen by pageId: the 好友 friend list, the 黑名单 blacklist,
 * the 仇敌 enemy list with a bounty form, and the 攻伐列表 list. Static open methods create the widget
 * and then send a page request sized by its rowsPerPage. The read* handlers parse the server
 * replies into GameManager.pendingMessages, the one shared vector that every page draws and
 * navigates. paintContent lays out columns for each pageId. handleInput moves selectedRow,
 * requests the neighbouring page at either edge, and opens action menus, or, when the static
 * actionMode is 1, runs the pending mail or gift action on the chosen player. Two arrays,
 * highlights and scrollOffsets, stay index-aligned with the shared vector; every handler that
 * changes the list rebuilds or shifts them, and they drive the scrolling of long names.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Each instance is one widget, but its row data lives in the shared GameManager.pendingMessages
 * vector, so only one list's contents exist at a time. Every reply handler clears or edits that
 * vector before the page next paints.
 */
public final class SocialPage extends BaseScreen {
   /**
    * Widget id that selects layout and key handling. 610 paints the 好友 list, 611 the 黑名单 list, 612
    * the 仇敌 list and bounty form, and 626 the 攻伐列表. It stays -1 only until the constructor copies
    * the id in.
    */
   private int pageId = -1;
   /**
    * Static, so every page shares it. refreshList sets it to 0, where confirming a row opens an
    * action menu. showPage sets it to 1, where confirming runs performPendingAction on the chosen
    * player.
    */
   private static int actionMode = 0;
   /**
    * The action used when actionMode is 1. A value of 1 opens mail to the selected name and 2 sets
    * the gift target; with the default -1, performPendingAction only closes the page.
    */
   private byte actionType = -1;
   private String title = "";
   private String subtitle = "";
   /**
    * False while a list reply is being parsed, and true once the entries, highlights and
    * scrollOffsets match. handleInput runs updateSelectionScroll only while it is true.
    */
   private boolean ready = false;
   /**
    * Focus in the bounty form: 0 is the gold amount box and 1 is the notice box. Keys keep it
    * within 0..1, and it chooses which prompt showNoticeInput opens.
    */
   private int tab = 0;
   /**
    * Bounty gold amount, written through setAmount. Together with options, written through
    * setOptions, it must be set before the submit key does anything.
    */
   private int amount;
   private String[] options;
   private byte kind;
   /**
    * Zero-based index of the page last received. totalPage is the page count and is never set
    * below 1 by the list readers. The paging keys only request pages in 0..totalPage-1.
    */
   private int currentPage = 0;
   private int totalPage = 1;
   /**
    * Counts handleInput calls. updateSelectionScroll measures its pauses in these ticks.
    */
   private int tick;
   /**
    * One flag per entry in pendingMessages. A flag is true when the name is wider than 76 pixels
    * and so must scroll inside its 78-pixel clipped column.
    */
   private boolean[] highlights;
   /**
    * Pixel shift of each name to the left, from 0 to 76, index-aligned with pendingMessages and
    * highlights. Any insert or removal in the vector has to shift these arrays the same way, or
    * names scroll on the wrong rows.
    */
   private int[] scrollOffsets;
   /**
    * Scroll phase shared by all rows: 0 is the pause before scrolling, 1 is scrolling, and 2 is
    * the pause at the end.
    */
   private int scrollState;
   /**
    * Tick at which the current pause began. A value of 0 means no pause is running yet.
    */
   private int scrollStart = 0;
   private Image waterIcon = null;
   private Image skillIcon = null;
   /**
    * headerY and topY both equal 12 + UiPainter.headerHeight. The list and the bounty form
    * therefore start at the same height.
    */
   private final int headerY;
   /**
    * listY sits 25 pixels below headerY, which leaves room for the 23-pixel column header panels
    * and a 2-pixel gap.
    */
   private final int listY;
   private int selectedRow = 0;
   /**
    * Height of the row area. It is UiPainter.listHeight less 26 pixels and one font line, which
    * leaves space for the page controls underneath.
    */
   private final int listHeight;
   /**
    * Rows that fit in 24-pixel steps. This value is sent as the page size in every list request,
    * so one reply fills exactly one screen.
    */
   private final int rowsPerPage;
   /**
    * Vertical offset that centres a text line in a 24-pixel row.
    */
   private final int rowTextOffset;
   /**
    * Used only by page 612: 0 shows the enemy list and 1 shows the bounty form. The back key in
    * the form returns it to 0 without closing the page.
    */
   public int subMode;
   /**
    * Anchor of the bounty form; its rows, amount box and notice box are all placed relative to
    * this value.
    */
   private final int topY;
   private int labelX;
   private int valueX;
   private int row1Y;
   private int rowSpacing;
   private int inputX;
   private int inputY;
   private int inputWidth;
   private int scrollX;
   private int listBoxY;
   private int listWidth;
   private int listBoxHeight;
   /**
    * Bounty form labels, drawn by index in this order: target name, target level, time limit,
    * reward, notice text and fee.
    */
   private String[] labels;
   private String headerTitle;
   /**
    * stamp and rank are filled by readEnemyList only when the reply's rank byte is 1. Listeners
    * read them through stampOf and rankOf.
    */
   private long stamp;
   private byte rank;
   /**
    * Shown in the 阵营 column of page 626. entry.grade indexes this array through nameAt, so grades
    * outside 0..5 show "--".
    */
   private String[] relationNames;

   /**
    * Builds the layout from the screen metrics, then stores the widget id. The two row icons are
    * loaded once per widget.
    */
   public SocialPage(int id) {
      super(id);
      this.headerY = 12 + UiPainter.headerHeight;
      this.listY = this.headerY + 23 + 2;
      // Worked example: if UiPainter.listHeight were 250 and the font 16 pixels high, listHeight
      // would be 250 - 26 - 16 = 208. rowsPerPage would then be 208 / 24 = 8, and rowTextOffset
      // would be (24 - 16) >> 1 = 4, because subtraction binds tighter than the shift.
      this.listHeight = UiPainter.listHeight - 26 - GameCanvas.fontHeight;
      this.rowsPerPage = this.listHeight / 24;
      this.rowTextOffset = 24 - GameCanvas.fontHeight >> 1;
      this.subMode = 0;
      this.topY = 12 + UiPainter.headerHeight;
      this.labelX = 31;
      this.valueX = 98;
      // With rowSpacing 20, the label rows fall at row1Y, +20, +40 and +60. inputY = topY + 85 =
      // row1Y + 60, which puts the amount box on the 奖金数额 row.
      this.row1Y = this.topY + 25;
      this.rowSpacing = 20;
      this.inputX = this.valueX;
      this.inputY = this.topY + 85;
      this.inputWidth = 79;
      this.scrollX = 33;
      // The notice box is drawn at listBoxY - 5 = row1Y + 114 and is listBoxHeight 60 tall, so it
      // ends at row1Y + 174. That is above the fee row at row1Y + 183.
      this.listBoxY = this.topY + 144;
      this.listWidth = 170;
      this.listBoxHeight = 60;
      this.labels = new String[]{"通缉目标:", "目标等级：", "击杀时限:", "奖金数额：", "通缉榜文：（30字）", "手续费:"};
      this.headerTitle = "发布通缉令";
      this.relationNames = new String[]{"任意", "昆仑", "泰山", "中立", "敌对", "洞庭"};
      this.pageId = id;
      // The page spans 216 by 285 pixels from (12, 12). Its horizontal centre, x + width/2 = 120,
      // is where the page controls and the form title are centred.
      this.setBounds(12, 12, 216, 285);
      this.waterIcon = UiResources.loadImage("dongfu_xiaoshuidi_xiao.png");
      this.skillIcon = UiResources.loadImage("dongfu_gongfa_xiao.png");
   }

   /**
    * Stops the player's current movement in its facing direction before the menu opens.
    * HelpMenuAction receives the choice from this seven-item menu.
    */
   public static void showFriendMenu() {
      String[] items = new String[]{"  1.好友", "  2.仇敌", "  3.夫妻", "  4.结义", "  5.师徒", " 6.黑名单", "  0.返回"};
      GameManager.getInstance().world.resetMove(GameManager.getInstance().world.direction);
      SelectMenu menu = (SelectMenu)UiResources.getInstance().createWidget(104);
      menu.setItems(items);
      menu.addListener(new HelpMenuAction(menu));
   }

   /**
    * The widget is created first because the request needs its rowsPerPage as the page size. Page
    * 0 is requested, and actionMode is left unchanged.
    */
   public static void refreshFriendList() {
      SocialPage page = (SocialPage)UiResources.getInstance().createWidget(610);
      GameManager.getInstance().connection.sendSocialListRequest((byte)0, 0, page.rowsPerPage);
   }

   /**
    * Opens page 626 and asks for its page 0 with rowsPerPage entries; readSiegeList fills the page
    * when the reply arrives.
    */
   public static void refreshEnemyList() {
      SocialPage page = (SocialPage)UiResources.getInstance().createWidget(626);
      GameManager.getInstance().connection.sendIntPairAction(0, page.rowsPerPage);
   }

   /**
    * Maps 0 to the friend page 610 with list type 0, 1 to the blacklist 611 with list type 1, and
    * 2 to the enemy page 612 through sendShortPair. Any other value opens nothing but still resets
    * actionMode to 0, so confirming a row brings up the action menus again.
    */
   public static void refreshList(byte page) {
      SocialPage target = null;
      switch(page) {
      case 0:
         target = (SocialPage)UiResources.getInstance().createWidget(610);
         GameManager.getInstance().connection.sendSocialListRequest((byte)0, 0, target.rowsPerPage);
         break;
      case 1:
         target = (SocialPage)UiResources.getInstance().createWidget(611);
         GameManager.getInstance().connection.sendSocialListRequest((byte)1, 0, target.rowsPerPage);
         break;
      case 2:
         target = (SocialPage)UiResources.getInstance().createWidget(612);
         GameManager.getInstance().connection.sendShortPair((short)0, (short)target.rowsPerPage);
      }

      actionMode = 0;
   }

   /**
    * Opens the friend list with actionType 2, so confirming a row makes that player the gift
    * target.
    */
   public static void reopenPage(int page) {
      showPage(0, (byte)2);
   }

   /**
    * Uses actionType 1, so confirming a row opens mail addressed to that player.
    */
   public static void openPage(int page) {
      showPage(page, (byte)1);
   }

   /**
    * Maps targets 0, 1 and 5 to pages 610, 612 and 611, and requests page 0 of the chosen list. An
    * unmatched target creates no widget and sends nothing, yet actionMode still becomes 1 for
    * every page.
    */
   private static void showPage(int target, byte actionType) {
      SocialPage activeWidget = null;
      switch(target) {
      case 0:
         activeWidget = (SocialPage)UiResources.getInstance().createWidget(610);
         GameManager.getInstance().connection.sendSocialListRequest((byte)0, 0, activeWidget.rowsPerPage);
         break;
      case 1:
         activeWidget = (SocialPage)UiResources.getInstance().createWidget(612);
         GameManager.getInstance().connection.sendShortPair((short)0, (short)activeWidget.rowsPerPage);
         break;
      case 5:
         activeWidget = (SocialPage)UiResources.getInstance().createWidget(611);
         GameManager.getInstance().connection.sendSocialListRequest((byte)1, 0, activeWidget.rowsPerPage);
      }

      // Only a page created here receives the action; no earlier page is changed.
      if (activeWidget != null) {
         activeWidget.actionType = actionType;
      }

      actionMode = 1;
   }

   /**
    * Acts on the selected row and then closes, so each opening of the page handles one pick.
    * getSelectedName returns "" when nothing is selected, so the mail or gift call then receives
    * an empty name.
    */
   private void performPendingAction() {
      if (actionType == 1) {
         MailScreen.openMailTo(getSelectedName());
      } else if (actionType == 2) {
         getSelectedId();
         GiftShop.setGiftTarget(getSelectedName());
      }

      // close runs last because it clears pendingMessages, and getSelectedName reads that vector.
      this.close();
   }

   /**
    * Draws the frame, headers and rows for pageId. The page controls follow for every page except
    * the bounty form. The title and subtitle are reassigned on each paint.
    */
   protected final void paintContent(Graphics g) {
      // Row drawing narrows the clip for each column, so the clip is reset before the frame is
      // drawn.
      UiPainter.resetClip(g);
      switch(this.pageId) {
      case 610:
         this.title = "好友";
         this.subtitle = "1.添加好友";
         UiPainter.drawDialog(g, this.x, this.y, this.width, this.height, this.title, this.subtitle, true, true);
         this.drawHeaders(g, "玩家姓名", "等级", "职业", "洞府");
         this.drawEnemyRows(g);
         break;
      case 611:
         this.title = "黑名单";
         this.subtitle = "1.添加黑名单";
         UiPainter.drawDialog(g, this.x, this.y, this.width, this.height, this.title, this.subtitle, true, true);
         this.drawHeaders(g, "玩家姓名", "等级", "职业", "种族");
         this.drawEnemyRows(g);
         break;
      case 612:
         this.title = "仇敌";
         this.subtitle = "";
         UiPainter.drawDialog(g, this.x, this.y, this.width, this.height, this.title, this.subtitle, true, true);
         if (this.subMode == 0) {
            UiPainter.drawTopBanner(g, "仇敌");
            this.drawHeaders(g, "玩家姓名", "仇值", "等级", "洞府");
            this.drawEnemyRows(g);
         }

         // Bounty form. Everything is clipped to the 200 by 230 box at (20, topY), and the anchors
         // 17 and 20 are the MIDP centre-top and left-top values.
         if (this.subMode == 1) {
            UiPainter.drawTopBanner(g, "仇敌");
            g.setClip(20, this.topY, 200, 230);
            UiPainter.drawMiniFrame(g, 20, this.topY, 200, 230);
            g.setColor(UiResources.getColor(5));
            g.drawString(this.headerTitle, 120, this.topY + 6, 17);
            g.setColor(UiResources.getColor(5));
            g.drawString(this.labels[0], this.labelX, this.row1Y, 20);
            g.drawString(this.getSelectedName(), this.valueX, this.row1Y, 20);
            // Needs selectedRow to index pendingMessages while the form is shown.
            ShopItem target = (ShopItem)GameManager.getInstance().pendingMessages.elementAt(this.selectedRow);
            g.drawString(this.labels[1], this.labelX, this.row1Y + this.rowSpacing, 20);
            // A positive quantity is shown as the level. readEnemyList reads quantity only for
            // entries flagged online, so other targets show "???".
            if (target.quantity > 0) {
               g.drawString("" + target.quantity, this.valueX, this.row1Y + this.rowSpacing, 20);
            } else {
               g.drawString("???", this.valueX, this.row1Y + this.rowSpacing, 20);
            }

            g.drawString(this.labels[2], this.labelX, this.row1Y + (this.rowSpacing << 1), 20);
            g.drawString("72小时", this.valueX, this.row1Y + (this.rowSpacing << 1), 20);
            g.drawString(this.labels[3], this.labelX, this.row1Y + this.rowSpacing * 3, 20);
            // The notice label sits at row1Y + 5*20 - 10 = row1Y + 90, half a row above the next
            // step, so the notice box below it fits.
            g.drawString(this.labels[4], this.labelX, this.row1Y + this.rowSpacing * 5 - 10, 20);
            // The fee row is at row1Y + 8*20 + 23 = row1Y + 183, below the notice box.
            g.drawString(this.labels[5], this.labelX, this.row1Y + (this.rowSpacing << 3) + 23, 20);
            g.drawString("%10 奖金金额", this.valueX, this.row1Y + (this.rowSpacing << 3) + 23, 20);
            // Only the field chosen by tab is drawn focused; the other is drawn plain.
            if (this.tab == 0) {
               UiPainter.drawLabeledBoxWidth(g, this.inputX, this.inputY, this.inputWidth, "" + this.amount, true);
            } else {
               UiPainter.drawLabeledBoxWidth(g, this.inputX, this.inputY, this.inputWidth, "" + this.amount, false);
            }

            // The gold icon follows the amount box at inputX + inputWidth + 2 = 98 + 79 + 2 = 179.
            g.drawImage(UiResources.goldLabelImage, this.inputX + this.inputWidth + 2, this.inputY + 6, 20);
            if (this.tab == 1) {
               drawListBox(g, this.scrollX, this.listBoxY - 5, this.listWidth, this.listBoxHeight, this.options, true);
            } else {
               drawListBox(g, this.scrollX, this.listBoxY - 5, this.listWidth, this.listBoxHeight, this.options, false);
            }
         }
      // Page 612 has no break of its own, so control falls into this default and leaves the
      // switch.
      default:
         break;
      // Three-column layout with its own title panel. The rows are drawn by drawFriendRows.
      case 626:
         this.title = "攻伐列表";
         UiPainter.drawTitledPanel(g, this.x, this.y, this.width, this.height, this.title);
         UiPainter.drawLabeledPanel(g, 22, this.headerY, 110, 23, "玩家姓名");
         UiPainter.drawLabeledPanel(g, 134, this.headerY, 40, 23, "洞府");
         UiPainter.drawLabeledPanel(g, 176, this.headerY, 40, 23, "阵营");
         this.drawFriendRows(g);
      }

      // The bounty form has no paging, so the controls are skipped only when page 612 is in
      // subMode 1.
      if (this.pageId != 612 || this.subMode != 1) {
         g.setClip(110, this.listY + this.listHeight, 20, 20);
         // With the page bounds from the constructor, the controls are centred at x = 120, y = 12
         // + 285 - 26 = 271.
         UiPainter.drawPageControls(g, this.x + (this.width >> 1), this.y + this.height - 22 - 4, this.currentPage, this.totalPage);
      }

   }

   /**
    * Draws the three-column rows of page 626: name, level and relation. It uses no scroll offsets,
    * so long names are simply clipped.
    */
   private void drawFriendRows(Graphics g) {
      UiPainter.drawMiniFrame(g, 22, this.listY, 110, this.listHeight);
      UiPainter.drawMiniFrame(g, 134, this.listY, 40, this.listHeight);
      UiPainter.drawMiniFrame(g, 176, this.listY, 40, this.listHeight);
      Vector messages = GameManager.getInstance().pendingMessages;
      if (messages != null && messages.size() != 0) {
         int count = messages.size();

         for(int i = 0; i < count; ++i) {
            ShopItem entry = (ShopItem)messages.elementAt(i);
            // The selector frame is drawn under a full-screen clip, because the previous row left
            // a narrow column clip set.
            if (i == this.selectedRow) {
               g.setClip(0, 0, 240, 320);
               UiPainter.drawSelectorFrame(g, 22, this.listY + i * 24, 194, 24);
            }

            int color = UiResources.getColor(5);
            // Each column gets its own clip before its text is drawn. Anchor 17 centres the name
            // at x 79, the middle of the 22..132 column.
            g.setClip(24, this.listY + 2 + i * 24, 106, 24);
            UiPainter.drawStringColored(g, entry.title, 79, this.listY + i * 24 + this.rowTextOffset, color, 17);
            g.setClip(136, this.listY + 2 + i * 24, 84, 24);
            UiPainter.drawStringColored(g, entry.level + "级", 154, this.listY + i * 24 + this.rowTextOffset, color, 17);
            // grade selects the relation name; a grade outside the array shows "--".
            UiPainter.drawStringColored(g, nameAt(this.relationNames, entry.grade), 196, this.listY + i * 24 + this.rowTextOffset, color, 17);
         }

      }
   }

   /**
    * Draws the four-column rows used by pages 610, 611 and 612. Each page fills the columns from
    * different fields of the ShopItem.
    */
   private void drawEnemyRows(Graphics g) {
      drawPanelFrame(g, 22, this.listY, 82, this.listHeight);
      drawPanelFrame(g, 106, this.listY, 36, this.listHeight);
      drawPanelFrame(g, 144, this.listY, 36, this.listHeight);
      drawPanelFrame(g, 182, this.listY, 36, this.listHeight);
      Vector messages = GameManager.getInstance().pendingMessages;
      if (messages != null && messages.size() != 0) {
         int count = messages.size();

         for(int row = 0; row < count; ++row) {
            ShopItem entry = (ShopItem)messages.elementAt(row);
            if (row == this.selectedRow) {
               g.setClip(0, 0, 240, 320);
               UiPainter.drawSelectorFrame(g, 22, this.listY + row * 24, 196, 24);
            }

            int color;
            switch(this.pageId) {
            case 610:
               color = UiResources.getColor(5);
               g.setClip(24, this.listY + 2 + row * 24, 78, 24);
               // The offset is used only when the array exists and covers this row; otherwise the
               // name is drawn unshifted at x 24. Example: an offset of 30 gives x = 22 - 30 + 2 =
               // -6, and the 78-pixel clip shows the part of the name from 30 pixels in.
               if (this.scrollOffsets != null && row < this.scrollOffsets.length) {
                  UiPainter.drawStringColored(g, entry.title, 22 - this.scrollOffsets[row] + 2, this.listY + row * 24 + this.rowTextOffset, color, 20);
               } else {
                  UiPainter.drawStringColored(g, entry.title, 24, this.listY + row * 24 + this.rowTextOffset, color, 20);
               }

               g.setClip(108, this.listY + 2 + row * 24, 114, 24);
               // Level and class are only read for online entries, so offline rows show "--" in
               // both columns.
               if (entry.active) {
                  UiPainter.drawStringColored(g, entry.quantity + "", 124, this.listY + row * 24 + this.rowTextOffset, color, 17);
                  // The class comes from the last byte of iconData; see classNameOf.
                  UiPainter.drawStringColored(g, classNameOf(entry), 162, this.listY + row * 24 + this.rowTextOffset, color, 17);
               } else {
                  UiPainter.drawStringColored(g, "--", 124, this.listY + 5 + row * 24, color, 17);
                  UiPainter.drawStringColored(g, "--", 162, this.listY + row * 24 + this.rowTextOffset, color, 17);
               }

               // rarity 0 marks the rows whose menu offers 7.浇水 in handleInput, and this icon
               // shows the same condition.
               if (entry.rarity == 0) {
                  g.drawImage(this.waterIcon, 200, this.listY + row * 24 + 3, 17);
               }
               break;
            case 611:
               color = UiResources.getColor(5);
               g.setClip(24, this.listY + 2 + row * 24, 78, 24);
               if (this.scrollOffsets != null && row < this.scrollOffsets.length) {
                  UiPainter.drawStringColored(g, entry.title, 22 - this.scrollOffsets[row] + 2, this.listY + row * 24 + this.rowTextOffset, color, 20);
               } else {
                  UiPainter.drawStringColored(g, entry.title, 24, this.listY + row * 24 + this.rowTextOffset, color, 20);
               }

               g.setClip(108, this.listY + 2 + row * 24, 114, 24);
               if (entry.active) {
                  UiPainter.drawStringColored(g, entry.quantity + "", 124, this.listY + row * 24 + this.rowTextOffset, color, 17);
                  UiPainter.drawStringColored(g, classNameOf(entry), 162, this.listY + row * 24 + this.rowTextOffset, color, 17);
                  // The race is looked up by category; an out-of-range value shows "--".
                  UiPainter.drawStringColored(g, nameAt(PlayerRole.raceNames, entry.category), 200, this.listY + row * 24 + this.rowTextOffset, color, 17);
               } else {
                  UiPainter.drawStringColored(g, "--", 124, this.listY + row * 24 + this.rowTextOffset, color, 17);
                  UiPainter.drawStringColored(g, "--", 162, this.listY + row * 24 + this.rowTextOffset, color, 17);
                  UiPainter.drawStringColored(g, "--", 200, this.listY + row * 24 + this.rowTextOffset, color, 17);
               }
               break;
            case 612:
               color = UiResources.getColor(5);
               g.setClip(24, this.listY + 2 + row * 24, 78, 24);
               // This branch has no length check, so it relies on readEnemyList having sized
               // scrollOffsets to the entry count.
               UiPainter.drawStringColored(g, entry.title, 22 - this.scrollOffsets[row] + 2, this.listY + row * 24 + this.rowTextOffset, color, 20);
               // Anchor 24 is right-top, so the lock icon ends at x 102, the right edge of the
               // name column.
               if (entry.locked) {
                  g.drawImage(UiResources.smallLockImage, 102, this.listY + row * 24 + 2, 24);
               }

               g.setClip(108, this.listY + 2 + row * 24, 114, 24);
               // note is the hatred value as a string, shown exactly as received.
               UiPainter.drawStringColored(g, entry.note, 124, this.listY + row * 24 + this.rowTextOffset, color, 17);
               if (entry.active) {
                  UiPainter.drawStringColored(g, "" + entry.quantity, 162, this.listY + row * 24 + this.rowTextOffset, color, 17);
               } else {
                  UiPainter.drawStringColored(g, "--", 162, this.listY + row * 24 + this.rowTextOffset, color, 17);
               }

               // level 1 marks the rows whose menu offers 7.攻伐洞府, and this icon shows the same
               // condition.
               if (entry.level == 1) {
                  g.drawImage(this.skillIcon, 200, this.listY + row * 24 + 4, 17);
               }
            }
         }

      }
   }

   /**
    * Bounds-checked lookup. Examples: nameAt(relationNames, 5) gives "洞庭", while an index of 6, a
    * negative index or a null array gives "--".
    */
   private static String nameAt(String[] names, int index) {
      return names != null && index >= 0 && index < names.length ? names[index] : "--";
   }

   /**
    * Uses the last byte of iconData as the class index. Example: iconData {3, 1} gives
    * PlayerRole.classNames[1]. A null or empty array gives "--".
    */
   private static String classNameOf(ShopItem entry) {
      if (entry.iconData == null || entry.iconData.length == 0) {
         return "--";
      }
      return nameAt(PlayerRole.classNames, entry.iconData[entry.iconData.length - 1]);
   }

   private static void drawPanelFrame(Graphics g, int x, int y, int width, int height) {
      UiPainter.drawMiniFrame(g, x, y, width, height);
   }

   /**
    * The x positions 22, 106, 144 and 182 and the widths 82, 36, 36 and 36 match the column frames
    * in drawEnemyRows, so headers line up with rows.
    */
   private void drawHeaders(Graphics g, String col1, String col2, String col3, String col4) {
      UiPainter.drawLabeledPanel(g, 22, this.headerY, 82, 23, col1);
      UiPainter.drawLabeledPanel(g, 106, this.headerY, 36, 23, col2);
      UiPainter.drawLabeledPanel(g, 144, this.headerY, 36, 23, col3);
      UiPainter.drawLabeledPanel(g, 182, this.headerY, 36, 23, col4);
   }

   /**
    * Called once per frame. It branches on pageId, then on actionMode, then, for page 612, on
    * subMode. Each branch reads the keys in a fixed order and handles at most one key per call.
    */
   protected final void handleInput() {
      // Counted on every call, including calls that return early, so scroll pauses keep time even
      // while keys are ignored.
      ++this.tick;
      if (this.pageId == 610) {
         if (actionMode == 0) {
            if (this.ready) {
               this.updateSelectionScroll();
            }

            // Either confirm key opens the action menu for the selected friend.
            if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
               // An empty page sets selectedRow to -1, so this test catches that as well.
               if (GameManager.getInstance().pendingMessages == null || GameManager.getInstance().pendingMessages.size() == 0 || this.selectedRow < 0) {
                  return;
               }

               byte rarity;
               // An out-of-range row gives rarity -1, which leads to the menu without 浇水.
               if (this.selectedRow > GameManager.getInstance().pendingMessages.size() - 1) {
                  rarity = -1;
               } else {
                  new ShopItem();
                  rarity = ((ShopItem)GameManager.getInstance().pendingMessages.elementAt(this.selectedRow)).rarity;
               }

               // Only rarity 0 adds 7.浇水; each menu gets its own listener class bound to this
               // page.
               if (rarity != 0) {
                  String[] items = new String[]{"1.查看", "2.传音入密", "3.交易", "4.飞鸽传书", "5.邀请组队", "6.删除好友", "0.返回"};
                  SelectMenu menu = (SelectMenu)UiResources.getInstance().createWidget(104);
                  menu.setItems(items);
                  menu.addListener(new RoomMenuAction(this, menu));
               } else {
                  String[] items = new String[]{"1.查看", "2.传音入密", "3.交易", "4.飞鸽传书", "5.邀请组队", "6.删除好友", "7.浇水", "0.返回"};
                  SelectMenu menu = (SelectMenu)UiResources.getInstance().createWidget(104);
                  menu.setItems(items);
                  menu.addListener(new RoomMenuExtAction(this, menu));
               }
            } else {
               if (GameCanvas.isKeyPressed(262144)) {
                  this.close();
                  return;
               }

               // Key 1 moves up. At the top row of a later page it requests the previous page and
               // moves the selection to rowsPerPage - 1, the last row of a full page.
               if (GameCanvas.isKeyPressed(1)) {
                  if (GameManager.getInstance().pendingMessages != null) {
                     if (this.selectedRow > 0) {
                        --this.selectedRow;
                     } else if (this.currentPage > 0) {
                        GameManager.getInstance().connection.sendSocialListRequest((byte)0, this.currentPage - 1, this.rowsPerPage);
                        this.selectedRow = this.rowsPerPage - 1;
                     }
                  }
               } else if (GameCanvas.isKeyPressed(4)) {
                  if (GameManager.getInstance().pendingMessages != null) {
                     if (this.selectedRow < GameManager.getInstance().pendingMessages.size() - 1) {
                        ++this.selectedRow;
                     } else if (this.currentPage < this.totalPage - 1) {
                        GameManager.getInstance().connection.sendSocialListRequest((byte)0, this.currentPage + 1, this.rowsPerPage);
                        this.selectedRow = 0;
                     }
                  }
               } else if (GameCanvas.isKeyPressed(16)) {
                  // Key 16 opens the name prompt for adding a friend.
                  this.showAddFriendInput();
               } else if (GameCanvas.isKeyPressed(8)) {
                  if (this.currentPage > 0) {
                     GameManager.getInstance().connection.sendSocialListRequest((byte)0, this.currentPage - 1, this.rowsPerPage);
                     this.selectedRow = 0;
                  }
               } else if (GameCanvas.isKeyPressed(2) && this.currentPage < this.totalPage - 1) {
                  GameManager.getInstance().connection.sendSocialListRequest((byte)0, this.currentPage + 1, this.rowsPerPage);
                  this.selectedRow = 0;
               }
            }
         } else if (actionMode == 1) {
            if (this.ready) {
               this.updateSelectionScroll();
            }

            if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
               if (GameManager.getInstance().pendingMessages == null || GameManager.getInstance().pendingMessages.size() == 0 || this.selectedRow < 0) {
                  return;
               }

               this.performPendingAction();
               return;
            }

            if (GameCanvas.isKeyPressed(262144)) {
               this.close();
               return;
            }

            if (GameCanvas.isKeyPressed(1)) {
               if (GameManager.getInstance().pendingMessages != null) {
                  if (this.selectedRow > 0) {
                     --this.selectedRow;
                  } else if (this.currentPage > 0) {
                     GameManager.getInstance().connection.sendSocialListRequest((byte)0, this.currentPage - 1, this.rowsPerPage);
                     this.selectedRow = this.rowsPerPage - 1;
                  }
               }
            } else if (GameCanvas.isKeyPressed(4)) {
               if (GameManager.getInstance().pendingMessages != null) {
                  if (this.selectedRow < GameManager.getInstance().pendingMessages.size() - 1) {
                     ++this.selectedRow;
                  } else if (this.currentPage < this.totalPage - 1) {
                     GameManager.getInstance().connection.sendSocialListRequest((byte)0, this.currentPage + 1, this.rowsPerPage);
                     this.selectedRow = 0;
                  }
               }
            } else if (GameCanvas.isKeyPressed(16)) {
               this.showAddFriendInput();
            } else if (GameCanvas.isKeyPressed(8)) {
               if (this.currentPage > 0) {
                  GameManager.getInstance().connection.sendSocialListRequest((byte)0, this.currentPage - 1, this.rowsPerPage);
                  this.selectedRow = 0;
               }
            } else if (GameCanvas.isKeyPressed(2) && this.currentPage < this.totalPage - 1) {
               GameManager.getInstance().connection.sendSocialListRequest((byte)0, this.currentPage + 1, this.rowsPerPage);
               this.selectedRow = 0;
            }
         }
      } else if (this.pageId == 611) {
         if (actionMode == 0) {
            if (this.ready) {
               this.updateSelectionScroll();
            }

            if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
               if (GameManager.getInstance().pendingMessages == null || GameManager.getInstance().pendingMessages.size() == 0 || this.selectedRow < 0) {
                  return;
               }

               String[] items = new String[]{"1.查看", "2.解除屏蔽", "0.返回"};
               SelectMenu menu = (SelectMenu)UiResources.getInstance().createWidget(104);
               menu.setItems(items);
               menu.addListener(new TeamMenuChoiceAction(this, menu));
               return;
            }

            if (GameCanvas.isKeyPressed(262144)) {
               this.close();
               return;
            }

            if (GameCanvas.isKeyPressed(1)) {
               if (GameManager.getInstance().pendingMessages != null) {
                  if (this.selectedRow > 0) {
                     --this.selectedRow;
                  } else if (this.currentPage > 0) {
                     GameManager.getInstance().connection.sendSocialListRequest((byte)1, this.currentPage - 1, this.rowsPerPage);
                     this.selectedRow = this.rowsPerPage - 1;
                  }
               }
            } else if (GameCanvas.isKeyPressed(4)) {
               if (GameManager.getInstance().pendingMessages != null) {
                  if (this.selectedRow < GameManager.getInstance().pendingMessages.size() - 1) {
                     ++this.selectedRow;
                  } else if (this.currentPage < this.totalPage - 1) {
                     GameManager.getInstance().connection.sendSocialListRequest((byte)1, this.currentPage + 1, this.rowsPerPage);
                     this.selectedRow = 0;
                  }
               }
            } else if (GameCanvas.isKeyPressed(16)) {
               // Key 16 here opens the blacklist name prompt.
               this.showAddBlacklistInput();
            } else if (GameCanvas.isKeyPressed(8)) {
               if (this.currentPage > 0) {
                  GameManager.getInstance().connection.sendSocialListRequest((byte)1, this.currentPage - 1, this.rowsPerPage);
                  this.selectedRow = 0;
               }
            } else if (GameCanvas.isKeyPressed(2) && this.currentPage < this.totalPage - 1) {
               GameManager.getInstance().connection.sendSocialListRequest((byte)1, this.currentPage + 1, this.rowsPerPage);
               this.selectedRow = 0;
            }
         } else if (actionMode == 1) {
            if (this.ready) {
               this.updateSelectionScroll();
            }

            if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
               if (GameManager.getInstance().pendingMessages == null || GameManager.getInstance().pendingMessages.size() == 0 || this.selectedRow < 0) {
                  return;
               }

               this.performPendingAction();
               return;
            }

            if (GameCanvas.isKeyPressed(262144)) {
               this.close();
               return;
            }

            if (GameCanvas.isKeyPressed(1)) {
               if (GameManager.getInstance().pendingMessages != null) {
                  if (this.selectedRow > 0) {
                     --this.selectedRow;
                  } else if (this.currentPage > 0) {
                     GameManager.getInstance().connection.sendSocialListRequest((byte)1, this.currentPage - 1, this.rowsPerPage);
                     this.selectedRow = this.rowsPerPage - 1;
                  }
               }
            } else if (GameCanvas.isKeyPressed(4)) {
               if (GameManager.getInstance().pendingMessages != null) {
                  if (this.selectedRow < GameManager.getInstance().pendingMessages.size() - 1) {
                     ++this.selectedRow;
                  } else if (this.currentPage < this.totalPage - 1) {
                     GameManager.getInstance().connection.sendSocialListRequest((byte)1, this.currentPage + 1, this.rowsPerPage);
                     this.selectedRow = 0;
                  }
               }
            } else if (GameCanvas.isKeyPressed(16)) {
               this.showAddBlacklistInput();
            } else if (GameCanvas.isKeyPressed(8)) {
               if (this.currentPage > 0) {
                  GameManager.getInstance().connection.sendSocialListRequest((byte)1, this.currentPage - 1, this.rowsPerPage);
                  this.selectedRow = 0;
               }
            } else if (GameCanvas.isKeyPressed(2) && this.currentPage < this.totalPage - 1) {
               GameManager.getInstance().connection.sendSocialListRequest((byte)1, this.currentPage + 1, this.rowsPerPage);
               this.selectedRow = 0;
            }
         }
      } else if (this.pageId == 612) {
         if (actionMode == 0) {
            if (this.subMode == 0) {
               if (this.ready) {
                  this.updateSelectionScroll();
               }

               if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
                  if (GameManager.getInstance().pendingMessages == null || GameManager.getInstance().pendingMessages.size() == 0 || this.selectedRow < 0) {
                     return;
                  }

                  boolean canAttack;
                  // Only a row whose level is 1 gets the extra 7.攻伐洞府 option and the
                  // AttackMenuAction listener.
                  if (this.selectedRow <= GameManager.getInstance().pendingMessages.size() - 1) {
                     new ShopItem();
                     canAttack = ((ShopItem)GameManager.getInstance().pendingMessages.elementAt(this.selectedRow)).level == 1;
                  } else {
                     canAttack = false;
                  }

                  if (!canAttack) {
                     String[] items = new String[]{"1.查看", "2.查询位置", "3.传送", "4.锁定仇敌", "5.删除仇敌", "6.发布通缉令", "0.返回"};
                     SelectMenu menu = (SelectMenu)UiResources.getInstance().createWidget(104);
                     menu.setItems(items);
                     menu.addListener(new TeamMenuAction(this, menu));
                  } else {
                     String[] items = new String[]{"1.查看", "2.查询位置", "3.传送", "4.锁定仇敌", "5.删除仇敌", "6.发布通缉令", "7.攻伐洞府", "0.返回"};
                     SelectMenu menu = (SelectMenu)UiResources.getInstance().createWidget(104);
                     menu.setItems(items);
                     menu.addListener(new AttackMenuAction(this, menu));
                  }
               } else {
                  if (GameCanvas.isKeyPressed(262144)) {
                     this.close();
                     return;
                  }

                  if (GameCanvas.isKeyPressed(1)) {
                     if (GameManager.getInstance().pendingMessages != null) {
                        if (this.selectedRow > 0) {
                           --this.selectedRow;
                        } else if (this.currentPage > 0) {
                           GameManager.getInstance().connection.sendShortPair((short)(this.currentPage - 1), (short)this.rowsPerPage);
                           this.selectedRow = this.rowsPerPage - 1;
                        }
                     }
                  } else if (GameCanvas.isKeyPressed(4)) {
                     if (GameManager.getInstance().pendingMessages != null) {
                        if (this.selectedRow < GameManager.getInstance().pendingMessages.size() - 1) {
                           ++this.selectedRow;
                        } else if (this.currentPage < this.totalPage - 1) {
                           GameManager.getInstance().connection.sendShortPair((short)(this.currentPage + 1), (short)this.rowsPerPage);
                           this.selectedRow = 0;
                        }
                     }
                  } else if (GameCanvas.isKeyPressed(8)) {
                     if (this.currentPage > 0) {
                        GameManager.getInstance().connection.sendShortPair((short)(this.currentPage - 1), (short)this.rowsPerPage);
                        this.selectedRow = 0;
                     }
                  } else if (GameCanvas.isKeyPressed(2) && this.currentPage < this.totalPage - 1) {
                     GameManager.getInstance().connection.sendShortPair((short)(this.currentPage + 1), (short)this.rowsPerPage);
                     this.selectedRow = 0;
                  }
               }
            } else if (this.subMode == 1) {
               // Key 8192 opens the text prompt for the focused field. Tab 0 also sets kind to 0.
               if (GameCanvas.isKeyPressed(8192)) {
                  if (this.tab == 0) {
                     this.kind = 0;
                     this.showNoticeInput();
                  } else if (this.tab == 1) {
                     this.showNoticeInput();
                  }
               } else if (GameCanvas.isKeyPressed(131072)) {
                  if (this.amount == 0 || this.options == null) {
                     return;
                  }

                  MessageDialog dialog = (MessageDialog)UiResources.getInstance().createWidget(102);
                  // Submission waits for confirmation; SubmitLongAction receives the 同意 or 不同意
                  // answer.
                  dialog.showWithButtons("发布通缉令", "同意", "不同意", "是否确认发布");
                  dialog.addListener(new SubmitLongAction(this, dialog));
               } else if (GameCanvas.isKeyPressed(262144)) {
                  this.subMode = 0;
               } else if (GameCanvas.isKeyPressed(1)) {
                  if (this.tab > 0) {
                     --this.tab;
                  }
               } else if (GameCanvas.isKeyPressed(4) && this.tab < 1) {
                  ++this.tab;
               }
            }
         } else if (actionMode == 1) {
            if (this.ready) {
               this.updateSelectionScroll();
            }

            if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
               if (GameManager.getInstance().pendingMessages == null || GameManager.getInstance().pendingMessages.size() == 0 || this.selectedRow < 0) {
                  return;
               }

               this.performPendingAction();
               return;
            }

            if (GameCanvas.isKeyPressed(262144)) {
               this.close();
               return;
            }

            if (GameCanvas.isKeyPressed(1)) {
               if (GameManager.getInstance().pendingMessages != null) {
                  if (this.selectedRow > 0) {
                     --this.selectedRow;
                  } else if (this.currentPage > 0) {
                     GameManager.getInstance().connection.sendShortPair((short)(this.currentPage - 1), (short)this.rowsPerPage);
                     this.selectedRow = this.rowsPerPage - 1;
                  }
               }
            } else if (GameCanvas.isKeyPressed(4)) {
               if (GameManager.getInstance().pendingMessages != null) {
                  if (this.selectedRow < GameManager.getInstance().pendingMessages.size() - 1) {
                     ++this.selectedRow;
                  } else if (this.currentPage < this.totalPage - 1) {
                     GameManager.getInstance().connection.sendShortPair((short)(this.currentPage + 1), (short)this.rowsPerPage);
                     this.selectedRow = 0;
                  }
               }
            } else if (GameCanvas.isKeyPressed(8)) {
               if (this.currentPage > 0) {
                  GameManager.getInstance().connection.sendShortPair((short)(this.currentPage - 1), (short)this.rowsPerPage);
                  this.selectedRow = 0;
               }
            } else if (GameCanvas.isKeyPressed(2) && this.currentPage < this.totalPage - 1) {
               GameManager.getInstance().connection.sendShortPair((short)(this.currentPage + 1), (short)this.rowsPerPage);
               this.selectedRow = 0;
            }
         }
      } else if (this.pageId == 626) {
         if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            if (GameManager.getInstance().pendingMessages == null || GameManager.getInstance().pendingMessages.size() == 0 || this.selectedRow < 0) {
               return;
            }

            String[] items = new String[]{"攻伐洞府"};
            SelectMenu menu = (SelectMenu)UiResources.getInstance().createWidget(104);
            menu.setItems(items);
            menu.addListener(new SubmitAction(this, menu));
            return;
         }

         if (GameCanvas.isKeyPressed(262144)) {
            this.close();
            return;
         }

         if (GameCanvas.isKeyPressed(1)) {
            if (GameManager.getInstance().pendingMessages != null) {
               if (this.selectedRow > 0) {
                  --this.selectedRow;
               } else if (this.currentPage > 0) {
                  GameManager.getInstance().connection.sendIntPairAction(this.currentPage - 1, this.rowsPerPage);
                  this.selectedRow = this.rowsPerPage - 1;
               }
            }
         } else if (GameCanvas.isKeyPressed(4)) {
            if (GameManager.getInstance().pendingMessages != null) {
               if (this.selectedRow < GameManager.getInstance().pendingMessages.size() - 1) {
                  ++this.selectedRow;
               } else if (this.currentPage < this.totalPage - 1) {
                  GameManager.getInstance().connection.sendIntPairAction(this.currentPage + 1, this.rowsPerPage);
                  this.selectedRow = 0;
               }
            }
         } else if (GameCanvas.isKeyPressed(8)) {
            if (this.currentPage > 0) {
               GameManager.getInstance().connection.sendIntPairAction(this.currentPage - 1, this.rowsPerPage);
               this.selectedRow = 0;
            }
         } else if (GameCanvas.isKeyPressed(2) && this.currentPage < this.totalPage - 1) {
            GameManager.getInstance().connection.sendIntPairAction(this.currentPage + 1, this.rowsPerPage);
            this.selectedRow = 0;
         }
      }

   }

   /**
    * Reply layout: short state and a UTF message. If state is 1, it goes on with byte list type (0
    * friends, 1 blacklist), int page index, int total, int count, and the entries. Each entry is
    * byte online (0 means online), long id, UTF name. Online entries add byte race, int value,
    * short n and n class bytes. Friend lists add byte level and byte rarity.
    */
   public static void readSocialList(DataInputStream dis) {
      try {
         // The connection is released before anything is parsed, so this happens even when the
         // state is not 1 or a read throws.
         GameManager.getInstance().connection.release();
         short state = dis.readShort();
         String msg = dis.readUTF();
         (new StringBuffer()).append("social list state = ").append(state).toString();
         // Any other state leaves the current list untouched.
         if (state == 1) {
            GameManager.getInstance().pendingMessages.removeAllElements();
            byte type = dis.readByte();
            (new StringBuffer()).append("type = ").append(type).toString();
            SocialPage page = null;
            // The page is found or created, so a reply can arrive before the page is on screen.
            switch(type) {
            case 0:
               if ((page = (SocialPage)UiResources.getInstance().findWidgetById(610)) == null) {
                  page = (SocialPage)UiResources.getInstance().createWidget(610);
               }
               break;
            case 1:
               if ((page = (SocialPage)UiResources.getInstance().findWidgetById(611)) == null) {
                  page = (SocialPage)UiResources.getInstance().createWidget(611);
               }
            }

            // ready stays false until the arrays are rebuilt, which keeps updateSelectionScroll
            // off stale indexes while the vector is refilled.
            page.ready = false;
            // The page's monitor is held while its paging fields, arrays and selection are
            // replaced.
            synchronized(page) {
               page.currentPage = dis.readInt();
               (new StringBuffer()).append("currentPage = ").append(page.currentPage).toString();
               int totalCount = dis.readInt();
               // A total of 0 or less keeps the previous totalPage, so paging limits never drop
               // below one page.
               if (totalCount > 0) {
                  page.totalPage = totalCount;
               }

               (new StringBuffer()).append("totalPage = ").append(page.totalPage).toString();
               page.highlights = null;
               page.scrollOffsets = null;
               int totalSize = dis.readInt();
               (new StringBuffer()).append("社交列表添加数量 : ").append(totalSize).toString();
               for(int i = 0; i < totalSize; ++i) {
                  ShopItem entry;
                  (entry = new ShopItem()).active = dis.readByte() == 0;
                  entry.startTime = dis.readLong();
                  entry.title = dis.readUTF();
                  (new StringBuffer()).append("online = ").append(entry.active).toString();
                  (new StringBuffer()).append("id = ").append(entry.startTime).toString();
                  (new StringBuffer()).append("name = ").append(entry.title).toString();
                  // Only online entries carry race, level value and class bytes.
                  if (entry.active) {
                     entry.category = dis.readByte();
                     entry.quantity = dis.readInt();
                     short count = dis.readShort();
                     entry.iconData = new byte[count];

                     for(short j = 0; j < count; ++j) {
                        entry.iconData[j] = dis.readByte();
                     }

                     (new StringBuffer()).append("race = ").append(entry.category).toString();
                     (new StringBuffer()).append("grade = ").append(entry.quantity).toString();
                     (new StringBuffer()).append("vocation = ").append(entry.iconData).toString();
                  }

                  // Only friend lists (type 0) carry the level and rarity bytes; blacklist entries
                  // stop after the optional online block.
                  if (type == 0) {
                     entry.level = dis.readByte();
                     entry.rarity = dis.readByte();
                  }

                  GameManager.getInstance().pendingMessages.addElement(entry);
               }

               // The flags are rebuilt from the whole vector after the loop. Example: a title 90
               // pixels wide gives true and scrolls; one 60 pixels wide gives false. All offsets
               // start at 0.
               Vector entries = GameManager.getInstance().pendingMessages;
               int entryCount = entries.size();
               boolean[] newHighlights = new boolean[entryCount];
               int[] newOffsets = new int[entryCount];
               for(int i = 0; i < entryCount; ++i) {
                  newHighlights[i] = GameCanvas.font.stringWidth(((ShopItem)entries.elementAt(i)).title) > 76;
               }

               page.highlights = newHighlights;
               page.scrollOffsets = newOffsets;

               // An empty page sets selectedRow to -1, which the confirm checks and getSelected*
               // treat as no selection. A non-empty page keeps the row that paging chose.
               if (totalSize <= 0) {
                  page.selectedRow = -1;
               }
            }

            page.ready = true;
         } else {
            (new StringBuffer()).append("读取社交界面异常 : ").append(msg).toString();
         }
      } catch (Throwable e) {
         // Read failures leave through sneakyThrow unchecked, since this method declares no
         // exceptions.
         throw sneakyThrow(e);
      }
   }

   /**
    * Reply to an add request: short state, then a dialog for each known failure code. State 1
    * carries the added player: byte list type, long id, UTF name, byte race, int value, short n
    * and n class bytes.
    */
   public static void readSocialResult(DataInputStream dis) {
      try {
         short state = dis.readShort();
         (new StringBuffer()).append("state = ").append(state).toString();
         // State 1, and any code not listed, shows no dialog.
         switch(state) {
         case 0:
            GameManager.getInstance().showDialog(2, "您不能添加自己为好友 ");
            break;
         case 1:
         default:
            break;
         case 2:
            GameManager.getInstance().showDialog(2, "您的好友列表已满");
            break;
         case 3:
            GameManager.getInstance().showDialog(2, "对方已经在您的好友列表当中");
            break;
         case 4:
            GameManager.getInstance().showDialog(2, "您已经向对方发送了好友请求，请耐心等待对方的确认");
            break;
         case 5:
            GameManager.getInstance().showDialog(2, "对方不在线");
            break;
         case 6:
            GameManager.getInstance().showDialog(2, "对方好友列表已满");
            break;
         case 7:
            GameManager.getInstance().showDialog(2, "对方已将您拉入黑名单");
            break;
         case 8:
            GameManager.getInstance().showDialog(2, "对方当前的状态不能做出回应，请稍后再试");
            break;
         case 9:
            GameManager.getInstance().showDialog(2, "您的黑名单列表已满");
            break;
         case 10:
            GameManager.getInstance().showDialog(2, "对方已经在您的黑名单中");
            break;
         case 11:
            GameManager.getInstance().showDialog(2, "对方拒绝了您的好友请求");
            break;
         case 12:
            GameManager.getInstance().showDialog(2, "失败 对方和您不是一个阵营");
         }

         if (state == 1) {
            ShopItem entry = new ShopItem();
            byte type = dis.readByte();
            entry.startTime = dis.readLong();
            entry.title = dis.readUTF();
            entry.category = dis.readByte();
            entry.quantity = dis.readInt();
            short size = dis.readShort();
            entry.iconData = new byte[size];

            for(short i = 0; i < size; ++i) {
               entry.iconData[i] = dis.readByte();
            }

            // Added players are marked online because this reply always carries the race, value
            // and class fields.
            entry.active = true;
            SocialPage page = null;
            // The page is only looked up, not created, so if that list is not open the new entry
            // is read and then dropped.
            switch(type) {
            case 0:
               page = (SocialPage)UiResources.getInstance().findWidgetById(610);
               break;
            case 1:
               page = (SocialPage)UiResources.getInstance().findWidgetById(611);
            }

            if (page != null) {
               // The entry is inserted only while the current page has room; a full page shows it
               // after a later refresh.
               if (GameManager.getInstance().pendingMessages.size() < page.rowsPerPage) {
                  synchronized(page) {
                     int oldSize = GameManager.getInstance().pendingMessages.size();
                     // Inserts before the last element. Example: with [A, B, C], the index is 2
                     // and the list becomes [A, B, N, C]. An empty list inserts at 0.
                     int at = oldSize == 0 ? 0 : oldSize - 1;
                     GameManager.getInstance().pendingMessages.insertElementAt(entry, at);
                     oldSize = GameManager.getInstance().pendingMessages.size();
                     boolean[] newHighlights = new boolean[oldSize];
                     int[] newOffsets = new int[oldSize];
                     // With no arrays yet, nothing is copied and the fresh arrays of the new size
                     // are used.
                     if (page.highlights == null) {
                        page.highlights = new boolean[1];
                     } else {
                        int count = page.highlights.length;

                        for(int j = 0; j < count; ++j) {
                           newHighlights[j] = page.highlights[j];
                           newOffsets[j] = page.scrollOffsets[j];
                        }
                     }

                     // Follows the insert. In the example, C's flag and offset move from index 2
                     // to index 3 before index 2 is reused for N.
                     if (at < oldSize - 1) {
                        newHighlights[oldSize - 1] = newHighlights[at];
                        newOffsets[oldSize - 1] = newOffsets[at];
                     }

                     // The new entry scrolls only when its name is wider than 76 pixels.
                     if (GameCanvas.font.stringWidth(entry.title) > 76) {
                        newHighlights[at] = true;
                     } else {
                        newHighlights[at] = false;
                     }

                     page.highlights = newHighlights;
                     // The new entry starts unscrolled.
                     newOffsets[at] = 0;
                     page.scrollOffsets = newOffsets;
                     return;
                  }
               }
            }
         }

      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Reply layout: short state, byte list type, long player id. Nothing happens unless the state
    * is 1. Type 0 removes a friend and type 1 removes a blacklist entry.
    */
   public static void readFriendRemoved(DataInputStream dis) throws IOException {
      if (dis.readShort() == 1) {
         byte type = dis.readByte();
         long id = dis.readLong();
         Vector msgs = GameManager.getInstance().pendingMessages;
         // count is the size before removal; the array shifts below use it.
         int count = msgs.size();
         SocialPage page;
         int index;
         switch(type) {
         case 0:
            GameManager.getInstance().showDialog(2, "您已经与对方解除好友关系");
            if ((page = (SocialPage)UiResources.getInstance().findWidgetById(610)) == null) {
               page = (SocialPage)UiResources.getInstance().createWidget(610);
            }

            // Only the first entry with a matching id is removed.
            for(index = 0; index < count; ++index) {
               if (id == ((ShopItem)msgs.elementAt(index)).startTime) {
                  msgs.removeElementAt(index);

                  // Shifts the arrays left from the removed index, then shrinks them on the last
                  // step. Example: count 3, remove index 1. Step i=1 copies slot 2 into slot 1.
                  // Step i=2 builds arrays of length 2 from the first two flags, with every offset
                  // reset to 0.
                  for(int i = index; i < count; ++i) {
                     if (i != count - 1) {
                        page.highlights[i] = page.highlights[i + 1];
                        page.scrollOffsets[i] = page.scrollOffsets[i + 1];
                     } else {
                        boolean[] newHighlights = new boolean[count - 1];
                        int[] newOffsets = new int[count - 1];
                        // When the last friend is removed the new arrays are empty, not null.
                        if (count - 1 != 0) {
                           for(int j = 0; j < count - 1; ++j) {
                              newHighlights[j] = page.highlights[j];
                              newOffsets[j] = 0;
                           }
                        }

                        page.highlights = newHighlights;
                        page.scrollOffsets = newOffsets;
                     }
                  }
                  break;
               }
            }
            break;
         case 1:
            GameManager.getInstance().showDialog(2, "您已经将对方移出黑名单");
            if ((page = (SocialPage)UiResources.getInstance().findWidgetById(611)) == null) {
               page = (SocialPage)UiResources.getInstance().createWidget(611);
            }

            // The loop bound is the live size, but the shift below uses count, the size before
            // removal.
            for(index = 0; index < msgs.size(); ++index) {
               if (id == ((ShopItem)msgs.elementAt(index)).startTime) {
                  msgs.removeElementAt(index);

                  for(int i = index; i < count; ++i) {
                     // Removing from a one-entry list nulls both arrays and returns at once.
                     if (count < 2) {
                        page.highlights = null;
                        page.scrollOffsets = null;
                        return;
                     }

                     // The blacklist arrays are shifted left but keep their old length, so they
                     // stay one slot longer than the vector.
                     if (i < count - 1) {
                        page.highlights[i] = page.highlights[i + 1];
                        page.scrollOffsets[i] = page.scrollOffsets[i + 1];
                     }
                  }

                  return;
               }
            }
         }
      }

   }

   /**
    * Reply layout: UTF invite text, long id, UTF name, byte race, int value, short n and n class
    * bytes. The inviter is built into a ShopItem and handed with a new accept or decline dialog to
    * AddToListAction.
    */
   public static void readFriendInvite(DataInputStream dis) throws IOException {
      String msg = dis.readUTF();
      ShopItem entry;
      (entry = new ShopItem()).startTime = dis.readLong();
      entry.title = dis.readUTF();
      entry.category = dis.readByte();
      entry.quantity = dis.readInt();
      short size = dis.readShort();
      entry.iconData = new byte[size];

      for(short i = 0; i < size; ++i) {
         entry.iconData[i] = dis.readByte();
      }

      MessageDialog dialog;
      (dialog = (MessageDialog)UiResources.getInstance().createWidget(102)).showWithButtons("好友邀请", "同意", "不同意", msg);
      dialog.addListener(new AddToListAction(entry, dialog));
   }

   /**
    * Reply layout: byte error flag, then byte rank flag, with a long stamp and byte rank when that
    * flag is 1. Then short page count; when it is non-zero, short page index, short count and the
    * entries. Each entry is long id, UTF name, byte locked, UTF hatred, an optional byte level,
    * byte online (1 means online) and, when online, a short value.
    */
   public static void readEnemyList(DataInputStream dis) {
      try {
         GameManager.getInstance().connection.release();
         // The shared list is cleared before the error flag is read, so an error reply leaves the
         // page empty.
         GameManager.getInstance().pendingMessages.removeAllElements();
         Vector pendingMsgs = GameManager.getInstance().pendingMessages;
         SocialPage page;
         if ((page = (SocialPage)UiResources.getInstance().findWidgetById(612)) == null) {
            page = (SocialPage)UiResources.getInstance().createWidget(612);
         }

         // The arrays are dropped up front so that no stale scroll state outlives the old entries.
         page.ready = false;
         page.highlights = null;
         page.scrollOffsets = null;
         // Error flag 1 shows 页号错误. ready stays false, so the page does not scroll.
         if (dis.readByte() == 1) {
            GameManager.getInstance().showDialog(2, "页号错误");
         } else {
            byte hasRank = dis.readByte();
            if (hasRank == 1) {
               page.stamp = dis.readLong();
               page.rank = dis.readByte();
            }

            short pageCount;
            // A page count of 0 means no enemies: it becomes page 0 of 1, no entries are read, and
            // ready stays false.
            if ((pageCount = dis.readShort()) == 0) {
               page.currentPage = 0;
               page.totalPage = pageCount + 1;
            } else {
               page.currentPage = dis.readShort();
               page.totalPage = pageCount;
               short count = dis.readShort();
               // The arrays are sized to the entry count here, which drawEnemyRows relies on for
               // page 612.
               page.highlights = new boolean[count];
               page.scrollOffsets = new int[count];

               for(int i = 0; i < count; ++i) {
                  ShopItem entry;
                  (entry = new ShopItem()).startTime = dis.readLong();
                  entry.title = dis.readUTF();
                  entry.locked = dis.readByte() == 1;
                  entry.note = dis.readUTF();
                  (new StringBuffer()).append("m_HatredDegrees = ").append(entry.note).toString();
                  // The level byte is present only when the rank flag was 1; it is the byte that
                  // enables 攻伐洞府.
                  if (hasRank == 1) {
                     entry.level = dis.readByte();
                  }

                  entry.active = dis.readByte() == 1;
                  (new StringBuffer()).append("online = ").append(entry.active).toString();
                  (new StringBuffer()).append("id = ").append(entry.startTime).toString();
                  (new StringBuffer()).append("name = ").append(entry.title).toString();
                  if (entry.active) {
                     // The value is a short here, where the friend reply uses an int.
                     entry.quantity = dis.readShort();
                  }

                  pendingMsgs.addElement(entry);
                  // Flags and offsets are filled alongside each entry, so index i of the arrays
                  // always matches the vector.
                  if (GameCanvas.font.stringWidth(entry.title) > 76) {
                     page.highlights[i] = true;
                  } else {
                     page.highlights[i] = false;
                  }

                  page.scrollOffsets[i] = 0;
               }

               // An empty list sets selectedRow to -1, which blocks the confirm keys.
               if (count <= 0) {
                  page.selectedRow = -1;
               }

               page.ready = true;
            }
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * State 0 shows msg; any other state is followed by the place and name strings.
    *
    * Reply 40010 (a bounty's 查看位置), and 454 (an enemy's 查询位置):
    * short state, UTF message, then UTF place, UTF name.
    */
   public static void readLocationMessage(DataInputStream dis) throws IOException {
      short state = dis.readShort();
      String msg = dis.readUTF();
      if (state == 0) {
         GameManager.getInstance().showDialog(2, msg);
      } else {
         String place = dis.readUTF();
         String name = dis.readUTF();
         MessageDialog dialog = (MessageDialog)UiResources.getInstance().createWidget(102);
         // The place and name are shown in a 确定 or 返回 dialog; CloseLocationDialogAction handles
         // either button.
         dialog.showWithButtons((String)null, "确定", "返回", name + "当前所在的位置： " + place);
         dialog.addListener(new CloseLocationDialogAction(dialog));
      }

   }

   /**
    * The id is read whatever the state; only state 1 removes the entry.
    *
    * Reply 455 (删除仇敌): short state, UTF message, long enemy id.
    */
   public static void readEnemyRemoved(DataInputStream dis) throws IOException {
      short state = dis.readShort();
      String msg = dis.readUTF();
      long id = dis.readLong();
      if (state == 0) {
         GameManager.getInstance().showDialog(2, msg);
      } else {
         if (state == 1) {
            SocialPage page;
            // The page is found or created, so the removal applies even when the list is not on
            // screen.
            if ((page = (SocialPage)UiResources.getInstance().findWidgetById(612)) == null) {
               page = (SocialPage)UiResources.getInstance().createWidget(612);
            }

            Vector msgs = GameManager.getInstance().pendingMessages;
            // count is taken before removal and bounds the shift below.
            int count = msgs.size();

            for(int i = 0; i < count; ++i) {
               if (id == ((ShopItem)msgs.elementAt(i)).startTime) {
                  msgs.removeElementAt(i);

                  // Shifts the flags and offsets left over the removed slot without shrinking the
                  // arrays. Example: count 3, remove index 0. Step j=0 copies slot 1 and step j=1
                  // copies slot 2.
                  for(int j = i; j < count - 1; ++j) {
                     if (count < 2) {
                        page.highlights = null;
                        page.scrollOffsets = null;
                     } else {
                        page.highlights[j] = page.highlights[j + 1];
                        page.scrollOffsets[j] = page.scrollOffsets[j + 1];
                     }
                  }
                  break;
               }
            }
         }

      }
   }

   /**
    * Reply 585 (the horn): short result, UTF message.
    */
   public static void readChatMessage(DataInputStream dis) throws IOException {
      GameManager.getInstance().connection.release();
      // The result is read only to move the stream past it; the message is shown with dialog kind
      // 1, where the other handlers pass 2.
      dis.readShort();
      String msg = dis.readUTF();
      GameManager.getInstance().showDialog(1, msg);
   }

   /**
    * State 1 locks every entry with the id, because the loop does not stop at the first match.
    * Other states show msg.
    *
    * Reply 457 (an enemy locked): short state, UTF message, long enemy id.
    */
   public static void readStatusUpdate(DataInputStream dis) throws IOException {
      short state = dis.readShort();
      String msg = dis.readUTF();
      // The id is read before branching, so the whole reply is consumed whatever the state. The
      // lock icon appears the next time page 612 paints.
      long id = dis.readLong();
      Vector msgs = GameManager.getInstance().pendingMessages;
      if (state == 1) {
         int count = msgs.size();

         for(int i = 0; i < count; ++i) {
            ShopItem entry;
            if (id == (entry = (ShopItem)msgs.elementAt(i)).startTime) {
               entry.locked = true;
            }
         }

      } else {
         GameManager.getInstance().showDialog(2, msg);
      }
   }

   /**
    * Reply layout: short page index, short page count, short entry count, then for each entry long
    * id, UTF name, byte level and byte relation grade.
    */
   public static void readSiegeList(DataInputStream dis) throws IOException {
      GameManager.getInstance().connection.release();
      short currentPage = dis.readShort();
      short totalPage = dis.readShort();
      short totalCount = dis.readShort();
      SocialPage page;
      // Only an open page 626 takes the entries. Otherwise the three header shorts are all that is
      // read, and the connection has already been released.
      if ((page = (SocialPage)UiResources.getInstance().findWidgetById(626)) != null) {
         page.currentPage = currentPage;
         // A page count of 0 or less keeps the previous totalPage.
         if (totalPage > 0) {
            page.totalPage = totalPage;
         }

         // The list is replaced and no scroll arrays are built, because drawFriendRows does not
         // scroll names.
         GameManager.getInstance().pendingMessages.removeAllElements();
         Vector list = GameManager.getInstance().pendingMessages;

         for(int i = 0; i < totalCount; ++i) {
            ShopItem entry;
            (entry = new ShopItem()).startTime = dis.readLong();
            entry.title = dis.readUTF();
            entry.level = dis.readByte();
            entry.grade = dis.readByte();
            list.addElement(entry);
         }
      }

   }

   /**
    * Draws the bounty notice box with a colour-19 border when focused and a plain ring otherwise.
    * The lines are then drawn inside, clipped to the box.
    */
   private static final void drawListBox(Graphics g, int x, int y, int width, int height, String[] lines, boolean focused) {
      if (focused) {
         UiPainter.drawRingFrameWithBorder(g, x, y, width, height, UiResources.getColor(19));
      } else {
         UiPainter.drawRingFrame(g, x, y, width, height);
      }

      if (lines != null && !lines.equals("")) {
         g.setColor(UiResources.getColor(5));
         // Line spacing is the font height plus 1. Example: a 15-pixel font gives 16, so lines
         // start at y+1, y+17, y+33 and y+49, and the 60-pixel box shows about four lines.
         int lineHeight = GameCanvas.font.getHeight() + 1;
         if (lines != null && lines.length != 0) {
            g.setClip(x, y, width, height);

            for(int i = 0; i < lines.length; ++i) {
               g.drawString(lines[i], x + 4, y + lineHeight * i + 1, 20);
            }

         }
      }
   }

   /**
    * Returns the id of the selected row, or 0 when the list is empty or the row is past its end.
    * Example: with an empty list and selectedRow -1, the 0 fallback is returned.
    */
   private long getSelectedId() {
      Vector list = GameManager.getInstance().pendingMessages;
      if (this.selectedRow <= list.size() - 1 && list != null && list.size() != 0) {
         new ShopItem();
         return ((ShopItem)GameManager.getInstance().pendingMessages.elementAt(this.selectedRow)).startTime;
      }
      return 0L;
   }

   /**
    * Same bounds rule as getSelectedId, returning "" when there is no valid row.
    */
   private String getSelectedName() {
      Vector list = GameManager.getInstance().pendingMessages;
      if (this.selectedRow <= list.size() - 1 && list != null && list.size() != 0) {
         new ShopItem();
         return ((ShopItem)GameManager.getInstance().pendingMessages.elementAt(this.selectedRow)).title;
      }
      return "";
   }

   /**
    * Opens a full-screen prompt for the focused bounty field: gold amount on tab 0, notice text on
    * tab 1. Both accept up to 30 characters, matching the 30字 label.
    */
   private void showNoticeInput() {
      Form form = new Form("通缉令输入");
      String label = null;
      if (this.tab == 0) {
         label = "请输入金币的数量:";
      } else if (this.tab == 1) {
         label = "请输入榜文:";
      }

      TextField field = new TextField(label, "", 30, 0);
      form.append(field);
      StringItem item = new StringItem("", "");
      form.append(item);
      // In MIDP, command type 4 is OK and type 3 is BACK. AttackInputListener gets both commands,
      // the field and the empty StringItem.
      Command okCommand = new Command("确定", 4, 1);
      Command backCommand = new Command("返回", 3, 1);
      form.addCommand(okCommand);
      form.addCommand(backCommand);
      form.setCommandListener(new AttackInputListener(this, okCommand, field, item, backCommand));
      // The prompt replaces the current displayable; the listener decides what to do after OK or
      // back.
      Display.getDisplay(GameMIDlet.instance).setCurrent(form);
   }

   private void showAddFriendInput() {
      Form form = new Form("添加好友输入");
      // Player names are limited to 20 characters. The form replaces the current screen until
      // AddFriendInputListener handles OK or back.
      TextField field = new TextField("请输入要添加好友的玩家姓名", "", 20, 0);
      form.append(field);
      StringItem item = new StringItem("", "");
      form.append(item);
      Command okCommand = new Command("确定", 4, 1);
      Command backCommand = new Command("返回", 3, 1);
      form.addCommand(okCommand);
      form.addCommand(backCommand);
      form.setCommandListener(new AddFriendInputListener(this, okCommand, field, item, backCommand));
      Display.getDisplay(GameMIDlet.instance).setCurrent(form);
   }

   /**
    * Same prompt as for adding a friend, for a name to blacklist, handled by
    * AddBlacklistInputListener.
    */
   private void showAddBlacklistInput() {
      Form form = new Form("添加黑名单输入");
      TextField field = new TextField("请输入要添加黑名单的玩家姓名", "", 20, 0);
      form.append(field);
      StringItem item = new StringItem("", "");
      form.append(item);
      Command okCommand = new Command("确定", 4, 1);
      Command backCommand = new Command("返回", 3, 1);
      form.addCommand(okCommand);
      form.addCommand(backCommand);
      form.setCommandListener(new AddBlacklistInputListener(this, okCommand, field, item, backCommand));
      Display.getDisplay(GameMIDlet.instance).setCurrent(form);
   }

   /**
    * Clears the shared list on close, so the next page starts empty, and then releases this
    * widget's listeners.
    */
   protected final void close() {
      super.close();
      GameManager.getInstance().pendingMessages.removeAllElements();
      super.releaseListeners();
   }

   // Scrolls the selected name when it is wider than its column, pausing at both ends.
   private void updateSelectionScroll() {
      // Runs only when both arrays exist and selectedRow indexes them, so an empty page (-1) or a
      // shorter array does nothing.
      if (this.highlights != null && this.scrollOffsets != null && this.selectedRow < this.highlights.length && this.selectedRow >= 0) {
         if (this.highlights[this.selectedRow]) {
            switch(this.scrollState) {
            case 0:
               // First pause. The start tick is taken on the first call, and scrolling begins 20
               // ticks later.
               if (this.scrollStart == 0) {
                  this.scrollStart = this.tick;
               } else if (this.tick - this.scrollStart >= 20) {
                  this.scrollState = 1;
                  this.scrollStart = 0;
               }
               break;
            case 1:
               // Moves one pixel per call up to 76. Example: a selected 100-pixel name pauses for
               // about 20 ticks, scrolls for 76 calls, pauses for 10 ticks, then jumps back to 0
               // and repeats.
               if (this.scrollOffsets[this.selectedRow] < 76) {
                  ++this.scrollOffsets[this.selectedRow];
               } else {
                  this.scrollState = 2;
               }
               break;
            case 2:
               // End pause of 10 ticks. The offset then returns to 0 and the cycle starts over.
               if (this.scrollStart == 0) {
                  this.scrollStart = this.tick;
               } else if (this.tick - this.scrollStart >= 10) {
                  this.scrollState = 0;
                  this.scrollStart = 0;
                  this.scrollOffsets[this.selectedRow] = 0;
               }
            }
         }

         // Resets the first other row that is still shifted, one row per call, so a row left
         // mid-scroll goes back to its start after the selection moves.
         for(int i = 0; i < this.scrollOffsets.length; ++i) {
            if (this.scrollOffsets[i] != 0 && this.selectedRow != i) {
               this.scrollOffsets[i] = 0;
               return;
            }
         }

      }
   }

   /**
    * These static helpers give other classes in the package access to this page's private
    * selection and bounty state; each takes the page as an argument.
    */
   static long selectedIdOf(SocialPage page) {
      return page.getSelectedId();
   }

   static String selectedNameOf(SocialPage page) {
      return page.getSelectedName();
   }

   static String[] optionsOf(SocialPage page) {
      return page.options;
   }

   /**
    * Always returns 0; the page is not read.
    */
   static byte zeroKind(SocialPage page) {
      return 0;
   }

   static int amountOf(SocialPage page) {
      return page.amount;
   }

   /**
    * Sets the tab to 0 whatever value is passed, and returns 0.
    */
   static int resetTab(SocialPage page, int value) {
      return page.tab = 0;
   }

   /**
    * Sends command 145 with the selected player's id, which is 0 when there is no valid row.
    */
   static void trackSelected(SocialPage page) {
      GameManager.getInstance().connection.sendCmd145(page.getSelectedId());
   }

   /**
    * Opens a whisper input addressed to the selected player's id and name.
    */
   static void openChatOf(SocialPage page) {
      ChatScreen.openWhisperInput(page.getSelectedId(), page.getSelectedName());
   }

   /**
    * Sends command 6201 with the selected id.
    */
   static void viewSiegeOf(SocialPage page) {
      PacketSender.sendCmd6201(page.getSelectedId());
   }

   static void openMailOf(SocialPage page) {
      MailScreen.openMailTo(page.getSelectedName());
   }

   static byte rankOf(SocialPage page) {
      return page.rank;
   }

   static long stampOf(SocialPage page) {
      return page.stamp;
   }

   static int tabOf(SocialPage page) {
      return page.tab;
   }

   /**
    * Accepts only ASCII digits, so a sign or a space fails. Examples: "120" gives true and "12a"
    * gives false. An empty string gives true because the loop never runs. The page argument is not
    * read.
    */
   static boolean isDigits(SocialPage page, String text) {
      for(int i = 0; i < text.length(); ++i) {
         if (text.charAt(i) < '0' || text.charAt(i) > '9') {
            return false;
         }
      }

      return true;
   }

   /**
    * Assigns the amount and returns the assigned value.
    */
   static int setAmount(SocialPage page, int value) {
      return page.amount = value;
   }

   static String[] setOptions(SocialPage page, String[] value) {
      return page.options = value;
   }

   static int listWidthOf(SocialPage page) {
      return page.listWidth;
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at each call and the cast is erased at run time, so the
      // original Throwable is thrown unchanged. The return type lets callers write throw
      // sneakyThrow(e), which the compiler treats as ending the branch.
      throw (T) thrown;
   }
}
