/*
 * Shows and drives a screen of up to four buildings. Each building's tab, action bar, status line,
 * countdown and item lists are chosen by its type (0 to 3) and its status byte. Static on*
 * handlers parse server replies from a DataInputStream, fetch widget 621 (onDongfuInfo creates it
 * when missing) and write levels, statuses, durations and lists into its fields. paintContent
 * redraws from those fields each frame, and handleInput turns key presses into outgoing requests
 * and panelState changes. Durations arrive in seconds and are stored times ten, and handleInput
 * counts each running timer down by one per call. The readers must consume every reply field in
 * order, including values they discard, so the stream stays aligned.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvetor.engine.Actor;
import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.LoadedResource;

// 洞府页面
public final class CaveDwelling extends BaseScreen {

   /**
    * Lets handleInput count remainTime down. onDongfuInfo sets it only when the reply's end time
    * is still in the future, and handleInput clears it once remainTime drops below zero.
    */
   private boolean timerActive;
   /**
    * stunActive and stunTimer run the type 1 building's countdown in tenths of a second. When the
    * timer goes below zero, handleInput sets collectionStatus to 2 and switches effectPlayerD to
    * loop 2.
    */
   private boolean stunActive;
   private int stunTimer;
   /**
    * raidActive and raidTimer run the type 2 building's countdown. It is armed by startRaid, and
    * on expiry handleInput sets furnaceStatus to 2.
    */
   private boolean raidActive;
   private int raidTimer;
   /**
    * guardActive and guardTimer run the type 3 building's countdown. It is armed by startGuard,
    * and on expiry handleInput sets workshopStatus to 2.
    */
   private boolean guardActive;
   private int guardTimer;
   /**
    * Key of the row chosen in a selection list, taken by getSelectedName. It is sent with
    * production requests, and onWaterRestore copies it into the building's target field when
    * production starts.
    */
   private String selectedName;
   /**
    * Parallel to craftList: slot i holds the summed bag count of items whose key matches
    * requirement i. refreshNeeded fills it, and canCraft and drawCraftPanel compare it with each
    * requirement's count.
    */
   private int[] itemNeeded;
   /**
    * Parallel to the rows of the list last built in handleInput: slot i is the total count over
    * every bag slot with row i's key. drawItemList shows it as the X suffix.
    */
   private int[] itemOwned;
   /**
    * Title of the attack-log frame drawn by drawMessages.
    */
   private String notice;
   /**
    * Index of the first craftList entry shown in the craft panel. It moves in steps of
    * visibleMaterialRows and onProductInfo resets it to 0.
    */
   private int scrollOffset;
   /**
    * Set in onDongfuInfo by comparing ownerId with world.lastTime. When false, the main view only
    * waters the tree or closes, and the tree page omits the view and friends tabs.
    */
   private boolean isOwner;
   /**
    * Protection time left, in tenths of a second, drawn on the type 1 page only while positive.
    * The initial -1 keeps it hidden until a reply supplies a future end time.
    */
   private long remainTime;
   /**
    * Assigned only by onRobResult from the widget lookup and handed out by getInstance, so it
    * stays null until that reply arrives.
    */
   private static CaveDwelling instance;
   /**
    * Helper rows for the tree: each ShopItem keeps the helper's name in title and the formatted
    * watering time in owner. onTreeHelpers rebuilds it and drawFriendList shows it.
    */
   private ObjectList friendList;
   /**
    * Tab captions indexed by building type 0 to 3; index 4 is the caption for placeholder tabs
    * past actionCount.
    */
   private String[] stageNames;
   /**
    * Building levels, 1 until a reply sets them. furnaceLevel and workshopLevel also cap which
    * recipe items handleInput lists.
    */
   private byte treeLevel;
   private byte collectionLevel;
   private byte furnaceLevel;
   private byte workshopLevel;
   /**
    * Stays -1 until onDongfuInfo or onRobResult reads it; exposed through getDurability.
    */
   private short durability;
   /**
    * Status bytes per building: -2 before any reply, -1 when locked (and left out of actionTypes),
    * otherwise an index into that building's actionLabels and hintTexts rows. The labels read as 0
    * idle, 1 running, 2 ready for types 1 to 3, and as 1 water, 2 harvest, 3 harvested for the
    * tree.
    */
   private byte treeStatus;
   private byte collectionStatus;
   private byte furnaceStatus;
   private byte workshopStatus;
   /**
    * Slot count drawn under the tree and how many of them use the filled image; the remaining
    * slots use the empty image.
    */
   private byte treeCapacity;
   private byte treeFilled;
   /**
    * Tree output shown in its status line and sent as the amount with the harvest request.
    */
   private short treeYield;
   /**
    * Owner's own watering flag. handleInput waters only while it is 1 and then clears it, and in
    * status 1 the owner's middle tab shows the dimmed watered label while it is 0.
    */
   private byte treeOwnFlag;
   /**
    * Set to 1 by onTreeWatered. In status 1 a visitor then sees the dimmed watered label instead
    * of the water action.
    */
   private byte treeHelpFlag;
   /**
    * Latest remaining type 1 duration in tenths, used to re-arm the countdown.
    */
   private int collectionDuration;
   /**
    * Full type 1 duration in tenths. It is the progress bar's denominator and the countdown's
    * starting value when onWaterRestore reports a start.
    */
   private int collectionTotal;
   /**
    * The bowl's normal output, shown in its status line. onRobResult reports a reduced harvest
    * when the amount received is below it.
    */
   private short collectionYield;
   /**
    * Amount sent with the type 1 collect request; onRobResult resets it to collectionYield after a
    * harvest.
    */
   private short collectionPending;
   /**
    * Key sent with the type 1 collect request.
    */
   private String collectionTarget;
   /**
    * Name of the item put into the type 1 building. It is used in the running status line, the
    * harvest dialog and the loss lines of the attack log.
    */
   private String itemName;
   /**
    * Type 2 production data: remaining and full duration in tenths, the key and amount sent with
    * the collect request, and the text appended to the running label. onWaterRestore fills that
    * text with product names.
    */
   private int raidDuration;
   private int raidTotal;
   private String raidTarget;
   private String raidParticipants;
   private int raidTargetLevel;
   /**
    * Same roles as the raid fields, for the type 3 building.
    */
   private int guardDuration;
   private int guardTotal;
   private String guardTarget;
   private String guardParticipants;
   private int guardTargetLevel;
   /**
    * Position in actionTypes, not a building type; the type is actionTypes.get(selectedSlot), so
    * slot 1 is type 2 when the type 1 building is locked.
    */
   private byte selectedSlot;

   /**
    * Action captions per type, indexed by status. The tree row also holds the dimmed watered label
    * at 4 and the view and friends tabs at 5 and 6. The type 1 row holds the view and attack tabs
    * at 3 and 4.
    */
   private final String[][] actionLabels;
   /**
    * Fragments joined around levels and amounts to build each page's status line; index 2 of types
    * 1 to 3 is the running prefix.
    */
   private final String[][] statusLabels;
   /**
    * Hint lines under each building, indexed by type and status. The tree's index 4 is the
    * waiting-for-friends line, and the type 1 row's index 3 prefixes protection time.
    */
   private final String[][] hintTexts;

   private final int listY;
   /**
    * View selector: 0 building page, 1 selection list, 2 craft panel (types 2 and 3) or attack log
    * (type 1), 4 speed-up list. Other values draw nothing below the tab strip and ignore keys, but
    * timers still run.
    */
   private int panelState;

   /**
    * The list title bar sits at titleY, 23 pixels high, and listTop starts the list frame right
    * under it; listHeight is the frame height.
    */
   private final int titleY;
   private final int listHeight;
   private final int listTop;

   /**
    * panelY is used as the height of the framed picture, not as a position: paintContent places
    * the lower corner images at panelTop + panelY.
    */
   private int panelWidth;
   private int panelY;
   private int panelX;
   private int panelTop;

   private final int tabY;

   /**
    * Absolute index in the current list, -1 for an empty one. Its page is pageIndex and its row on
    * that page is index % rowsPerPage.
    */
   private int selectedIndex;
   private int pageIndex;
   private int pageCount;

   /**
    * Lists rebuilt from the bag when a page's action is confirmed: extremeList holds subtype 4
    * items for type 2, workshopList subtype 5 for type 3, investList subtype 1 for type 1.
    * speedList is read by the speed-up view.
    */
   private ObjectList extremeList;
   private ObjectList workshopList;
   private ObjectList investList;
   private ObjectList speedList;

   /**
    * One text row is the font height plus 8 pixels, and rowsPerPage is how many fit in listHeight.
    * Worked example: a 12-pixel font gives 20-pixel rows, and a listHeight of 151 gives 7 rows.
    */
   private final int rowHeight;
   private final int countTextY;
   private final int timeTextY;
   private final int hintTextY;
   private final int rowsPerPage;

   /**
    * Corner picture for the building frame, filled and empty slot images for the tree, and the
    * progress bar background.
    */
   private Image cavePicture;
   private Image furnaceFillImage;
   private Image furnaceEmptyImage;
   private Image progressImage;

   /**
    * Progress bar geometry taken from progressImage in init; the red fill is drawn 7 pixels in
    * from each side and 3 pixels down.
    */
   private int progressX;
   private int progressY;
   private int progressW;
   private int progressH;

   private int furnaceY;

   /**
    * Building animations loaded in init, one per type; the type 2 and type 3 ones are also drawn
    * directly on idle pages.
    */
   private LoadedResource animYaoqianshu;
   private LoadedResource animJubaopen;
   private LoadedResource animBagualu;
   private LoadedResource animTiangongfang;
   /**
    * Animation players bound in init: A plays the type 2 animation, B type 3, C the tree, D type
    * 1. Each is painted and advanced one frame per paint while its page shows it.
    */
   private Actor effectPlayerA;
   private Actor effectPlayerB;
   private Actor effectPlayerC;
   private Actor effectPlayerD;

   private int effectY;
   /**
    * ownerId identifies the cave's owner. targetId is sent with watering, view, attack and helper
    * requests.
    */
   private long ownerId;
   private long targetId;

   /**
    * A text line plus 4 pixels; used to keep the reward line and material rows apart.
    */
   private final int smallPad;

   private final int materialTextY;

   /**
    * Quantity sent with the start request from the craft panel. It is only set to 1 in this class,
    * and onWaterRestore copies it into raidTargetLevel or guardTargetLevel.
    */
   private int craftCount;
   /**
    * craftList holds the required items of the chosen recipe (first list of onProductInfo).
    * materialList holds what it yields (second list).
    */
   private ObjectList craftList;
   private ObjectList materialList;

   /**
    * Energy the recipe costs; canCraft and drawCraftPanel compare it with world.itemId.
    */
   private int energyCost;
   /**
    * Requirement rows that fit between the two header rows and the reward line of the craft panel.
    */
   private int visibleMaterialRows;
   private boolean rewardReady;
   /**
    * Fragments that onBattleLog joins with an attacker name into each log line; the separator
    * marks where wrapping must break a line.
    */
   private String msgPrefix;
   private String msgSuffix1;
   private String msgSuffix2;
   private String msgSeparator;
   private StringBuffer messageBuffer;
   /**
    * Wrapped log lines; onBattleLog sets them and drawMessages shows them from the first line
    * down.
    */
   private String[] messageLines;
   private int visibleMessageRows;
   private int messageWrapWidth;
   /**
    * Byte types of the unlocked buildings in type order, rebuilt by onDongfuInfo; actionCount is
    * its size and bounds selectedSlot.
    */
   private ObjectList actionTypes;
   private int actionCount;

   /**
    * Fixes the layout from the header height and font size, builds the label tables and empty
    * lists, then loads images and animations through init.
    */
   public CaveDwelling(int widgetId) {
      super(widgetId);

      this.timerActive = false;
      this.stunActive = false;
      this.stunTimer = 0;

      this.raidActive = false;
      this.raidTimer = 0;

      this.guardActive = false;
      this.guardTimer = 0;

      this.notice = "查看被攻伐情况";
      this.scrollOffset = 0;
      this.remainTime = -1L;

      this.friendList = new ObjectList();
      this.stageNames = new String[]{"摇钱树", "聚宝盆", "八卦炉", "天工坊", "?"};

      this.treeLevel = 1;
      this.collectionLevel = 1;
      this.furnaceLevel = 1;
      this.workshopLevel = 1;
      this.durability = -1;

      this.treeStatus = -2;
      this.collectionStatus = -2;
      this.furnaceStatus = -2;
      this.workshopStatus = -2;

      this.treeHelpFlag = 0;
      this.selectedSlot = 0;

      this.actionLabels = new String[][]{{"", "2.浇灌", "2.收获", "已收获", "已浇灌", "1.查看", "3.好友"}, {"2.投入", "2.加速", "2.收取", "1.查看", "3.攻伐"}, {"2.祭练", "2.加速", "2.开炉"}, {"2.开工", "2.加速", "2.收取"}};
      this.statusLabels = new String[][]{{"级摇钱树，每天产生", "张银票"}, {"级聚宝盆，可产生", "倍宝物", "正在聚宝"}, {"级八卦炉，可炼制", "级秘方", "正在炼制"}, {"级天工坊，可制造", "级天工图", "正在制造"}};
      this.hintTexts = new String[][]{{"点击按钮可浇灌摇钱树", "点击按钮可浇灌摇钱树", "可收取摇钱树结出的银票", "明日才可再次浇灌摇钱树", "已浇灌，等待其他好友浇灌"}, {"可向聚宝盆中投入宝物", "聚宝剩余时间： ", "可收取聚宝盆中的宝物了", "保护时间 "}, {"可在炉中炼制药物符咒", "剩余时间： ", "炼制完成"}, {"可在坊中打造武器装备", "剩余时间： ", "打造完成"}};
      // Every y value below is measured from the panel top at 12 plus the shared header height, so
      // the layout follows UiPainter.headerHeight.
      this.listY = 12 + UiPainter.headerHeight + 22;
      this.panelState = 0;
      this.titleY = 12 + UiPainter.headerHeight + 22 + 2;
      this.listHeight = UiPainter.listHeight - 49;
      this.listTop = this.titleY + 23;

      this.panelWidth = 118;
      this.panelY = 118;
      // Shift binds looser than subtraction, so this is 12 + ((216 - 118) >> 1) = 12 + 49 = 61,
      // which centres the picture frame in the 216-pixel panel.
      this.panelX = 12 + (216 - this.panelWidth >> 1);
      this.panelTop = 12 + UiPainter.headerHeight + 58;

      this.tabY = 12 + UiPainter.headerHeight + 176;

      this.selectedIndex = -1;
      this.pageIndex = 0;
      this.pageCount = 1;

      new ObjectList();
      this.extremeList = new ObjectList();
      this.workshopList = new ObjectList();
      this.investList = new ObjectList();
      this.speedList = new ObjectList();

      this.rowHeight = GameCanvas.fontHeight + 8;
      this.countTextY = 12 + UiPainter.headerHeight + 28;
      this.timeTextY = 12 + UiPainter.headerHeight + 41;
      this.hintTextY = 12 + UiPainter.headerHeight + 214;
      // Integer division drops a partial row: with listHeight 151 and rowHeight 20 this gives 7,
      // not 7.55.
      this.rowsPerPage = this.listHeight / this.rowHeight;

      this.cavePicture = null;

      this.furnaceFillImage = null;
      this.furnaceEmptyImage = null;
      this.progressImage = null;

      this.progressY = 12 + UiPainter.headerHeight + 206;
      this.furnaceY = 12 + UiPainter.headerHeight + 201;

      this.effectPlayerA = new Actor();
      this.effectPlayerB = new Actor();
      this.effectPlayerC = new Actor();
      this.effectPlayerD = new Actor();

      this.effectY = 12 + UiPainter.headerHeight + 156;

      this.smallPad = GameCanvas.fontHeight + 4;

      this.materialTextY = 12 + UiPainter.headerHeight + UiPainter.listHeight - this.smallPad - 4;

      this.craftCount = 1;
      this.craftList = new ObjectList();
      this.materialList = new ObjectList();

      // Space left after two header rows, the reward line and a 2-pixel margin, in whole rows.
      // Worked example: with listHeight 151, rowHeight 20 and smallPad 16, this is (151 - 2 - 40 -
      // 16) / 20 = 4.
      this.visibleMaterialRows = (this.listHeight - 2 - (this.rowHeight << 1) - this.smallPad) / this.rowHeight;

      this.msgPrefix = "洞府被\"";
      this.msgSuffix1 = "\"侵入，守护神兽成功击退了敌人";
      this.msgSuffix2 = "\"侵入，守护神兽未能阻止敌人，损失：";
      this.msgSeparator = "|";

      // Whole rows of log text that fit in the list frame after a 4-pixel margin.
      this.visibleMessageRows = (this.listHeight - 4) / this.rowHeight;
      this.messageWrapWidth = 179;

      this.actionTypes = new ObjectList();

      // init places the animation players at effectY, so it must run after effectY is assigned
      // above.
      this.init();

      // The screen occupies x 12, y 12, 216 wide and 285 high; the hard-coded x positions in the
      // draw code assume this placement on a 240-wide screen.
      this.setBounds(12, 12, 216, 285);
   }

   /**
    * Draws the tab strip of unlocked buildings, then the view chosen by panelState for the
    * building at selectedSlot. On the building page, each type's status picks the middle action
    * tab, animation, progress bar and text lines.
    */
   protected final void paintContent(Graphics g) {
      UiPainter.resetClip(g);

      UiPainter.drawTitledPanel(g, this.x, this.y, this.width, this.height, "洞府");
      // Number of tab widths to shift the strip left so the selected tab stays inside the
      // three-tab window.
      byte selTab = 0;

      // 四个建筑都开放时，后两个选中时标签整体左移一格
      if(this.actionCount == 4) {
         // Cases 2 and 3 fall into default, which only breaks, so the shift stays 1.
         switch(this.selectedSlot) {
         case 0:
         case 1:
            break;
         case 2:
         case 3:
            selTab = 1;
         default:
            break;
         }
      }

      // The window is 150 pixels, three 50-pixel tabs. With four tabs and slot 3 selected, the
      // shift of 1 puts tab 0 at -50 relative to the window, so it is clipped and tabs 1 to 3
      // show.
      g.setClip(this.x + (this.width - 150 >> 1), 37, 150, 22);

      for(int i = 0; i < 4; ++i) {
         int tx = this.x + (this.width - 150 >> 1) + 50 * (i - selTab);
         String label;

         // Slots past actionCount get the placeholder caption, drawn with a plain shadowed label
         // and never highlighted.
         if(i < this.actionCount) {
            byte typeIdx = ((Byte)this.actionTypes.get(i)).byteValue();
            label = this.stageNames[typeIdx];
            boolean selected = this.selectedSlot == i;
            drawTab(g, tx, 37, label, selected);
         } else {
            label = this.stageNames[4];
            UiPainter.drawTextWithShadow(g, tx, 37, 50, 22, label, false, false);
         }
      }

      // Arrows sit just outside the tab window, one arrow width left of it and at its right edge.
      int arrowW = UiResources.arrowImage.getWidth();
      int leftArrowX = this.x + (this.width - 150 >> 1) - arrowW;
      int rightArrowX = this.x + (this.width + 150 >> 1);
      UiPainter.drawArrowButton(g, leftArrowX, 37, true);
      UiPainter.drawArrowButton(g, rightArrowX, 37, false);

      // actionTypes is empty until onDongfuInfo fills it, and then only the tab strip is drawn.
      if(this.actionTypes != null && this.actionTypes.size() != 0) {
         byte curType = ((Byte)this.actionTypes.get(this.selectedSlot)).byteValue();
         Graphics g2;
         CaveDwelling cd;

         switch(this.panelState) {
         case 0:
            // Outer list frame, then the clip is opened to the full 240 by 320 screen for the
            // picture frame and its corners.
            g.setClip(20, this.listY, 200, 210);
            UiPainter.drawMiniFrame(g, 20, this.listY, 200, 210);
            g.setClip(0, 0, 240, 320);
            UiPainter.drawMiniFrame(g, this.panelX, this.panelTop, this.panelWidth, this.panelY);
            int imgW = this.cavePicture.getWidth();
            int imgH = this.cavePicture.getHeight();
            // The same corner picture is drawn at all four corners, turned with Sprite transform
            // codes: 180 degrees at top-left, untouched at bottom-right anchored bottom-right
            // (40), mirrored-and-rotated at top-right (24), mirrored at bottom-left (36).
            g.drawRegion(this.cavePicture, 0, 0, imgW, imgH, 3, this.panelX + 2, this.panelTop + 2, 0);
            g.drawRegion(this.cavePicture, 0, 0, imgW, imgH, 0, this.panelX + this.panelWidth - 2, this.panelTop + this.panelY - 2, 40);
            g.drawRegion(this.cavePicture, 0, 0, imgW, imgH, 1, this.panelX + this.panelWidth - 2, this.panelTop + 2, 24);
            g.drawRegion(this.cavePicture, 0, 0, imgW, imgH, 2, this.panelX + 2, this.panelTop + this.panelY - 2, 36);
            int barW;
            int hours;
            int minutes;
            int seconds;
            String s;
            String s2;
            String s3;
            switch(curType) {
            case 0:
               if(this.treeStatus == -1) {
                  drawOpenNotice(g);
                  return;
               }

               cd = this;
               g2 = g;
               g2.setClip(cd.x, cd.tabY, cd.width, 22);
               // Only the owner gets the view (index 5) and friends (index 6) tabs beside the
               // action tab.
               if(cd.isOwner) {
                  drawTab(g2, 28, cd.tabY, cd.actionLabels[0][5], true);
                  drawTab(g2, 161, cd.tabY, cd.actionLabels[0][6], true);
               }

               switch(cd.treeStatus) {
               case 1:
                  // The owner sees the water action while treeOwnFlag is 1 and the dimmed watered
                  // label once it is 0. A visitor sees the dimmed label once treeHelpFlag is 1.
                  if(cd.isOwner) {
                     if(cd.treeOwnFlag == 0) {
                        drawTab(g2, 95, cd.tabY, cd.actionLabels[0][4], false);
                     } else {
                        drawTab(g2, 95, cd.tabY, cd.actionLabels[0][cd.treeStatus], true);
                     }
                  } else if(cd.treeHelpFlag == 1) {
                     drawTab(g2, 95, cd.tabY, cd.actionLabels[0][4], false);
                  } else {
                     drawTab(g2, 95, cd.tabY, cd.actionLabels[0][cd.treeStatus], true);
                  }

                  // The slot row is centred on x 120. Worked example: a 10-pixel image and 5 slots
                  // give a 50-pixel row starting at (240 - 50) >> 1 = 95.
                  g2.setClip(120 - (cd.furnaceFillImage.getWidth() * cd.treeCapacity >> 1), cd.furnaceY, cd.furnaceFillImage.getWidth() * cd.treeCapacity, cd.furnaceFillImage.getHeight());

                  // Filled slots come first, then empty ones up to treeCapacity; both use the
                  // filled image's width as the step.
                  for(int k = 0; k < cd.treeFilled; ++k) {
                     g2.drawImage(cd.furnaceFillImage, (240 - cd.furnaceFillImage.getWidth() * cd.treeCapacity >> 1) + cd.furnaceFillImage.getWidth() * k, cd.furnaceY, 20);
                  }

                  for(int k = cd.treeFilled; k < cd.treeCapacity; ++k) {
                     g2.drawImage(cd.furnaceEmptyImage, (240 - cd.furnaceFillImage.getWidth() * cd.treeCapacity >> 1) + cd.furnaceFillImage.getWidth() * k, cd.furnaceY, 20);
                  }

                  cd.effectPlayerC.paint(g2, 0, 0);
                  cd.effectPlayerC.nextFrame();
                  break;
               case 2:
                  drawTab(g2, 95, cd.tabY, cd.actionLabels[0][cd.treeStatus], true);
                  cd.effectPlayerC.paint(g2, 0, 0);
                  cd.effectPlayerC.nextFrame();
                  break;
               case 3:
                  drawTab(g2, 95, cd.tabY, cd.actionLabels[0][cd.treeStatus], true);
                  cd.effectPlayerC.paint(g2, 0, 0);
                  cd.effectPlayerC.nextFrame();
                  break;
               default:
                  break;
               }

               g2.setColor(UiResources.getColor(5));
               // Builds text such as level, the per-day caption, the yield, then the unit caption.
               s = new StringBuffer().append(cd.treeLevel).append(cd.statusLabels[0][0]).append(cd.treeYield).append(cd.statusLabels[0][1]).toString();
               g2.drawString(s, 120, cd.countTextY, 17);
               // In status 1, an owner who has already watered gets the waiting line; otherwise
               // the hint is indexed by the status.
               if(cd.treeOwnFlag == 0 && cd.treeStatus == 1) {
                  g2.drawString(cd.hintTexts[0][4], 120, cd.hintTextY, 17);
               } else {
                  g2.drawString(cd.hintTexts[0][cd.treeStatus], 120, cd.hintTextY, 17);
               }

               return;
            case 1:
               // The type 1 building has its own locked notice with a different level than
               // drawOpenNotice.
               if(this.collectionStatus == -1) {
                  g2 = g;
                  g.setClip(0, 0, 240, 320);
                  UiPainter.drawStringColored(g2, "通过25级任务开放", 120, 160, 0xffffff00, 17);
                  return;
               }

               cd = this;
               g2 = g;
               g2.setClip(cd.x, cd.tabY, cd.width, 22);
               // View and attack tabs are drawn for every viewer on this page, unlike the tree's
               // owner-only side tabs.
               drawTab(g2, 28, cd.tabY, cd.actionLabels[1][3], true);
               drawTab(g2, 161, cd.tabY, cd.actionLabels[1][4], true);
               switch(cd.collectionStatus) {
               case 0:
                  drawTab(g2, 95, cd.tabY, cd.actionLabels[1][cd.collectionStatus], true);
                  cd.effectPlayerD.paint(g2, 0, 0);
                  cd.effectPlayerD.nextFrame();
                  g2.setColor(UiResources.getColor(5));
                  s = new StringBuffer().append(cd.collectionLevel).append(cd.statusLabels[1][0]).append(cd.collectionYield).append(cd.statusLabels[1][1]).toString();
                  g2.drawString(s, cd.x + (cd.width >> 1), cd.countTextY, 17);
                  g2.drawString(cd.hintTexts[1][0], cd.x + (cd.width >> 1), cd.hintTextY, 17);
                  break;
               case 1:
                  drawTab(g2, 95, cd.tabY, cd.actionLabels[1][cd.collectionStatus], true);
                  g2.setClip(cd.progressX, cd.progressY, cd.progressW, cd.progressH);
                  g2.drawImage(cd.progressImage, cd.progressX, cd.progressY, 20);
                  // A zero total skips the bar, which would otherwise divide by zero.
                  if(cd.collectionTotal != 0) {
                     g2.setColor(0xffff0000);
                     // Width grows as the timer falls. Worked example: total 6000, timer 1500 and
                     // a 114-pixel image give (6000 - 1500) * 100 / 6000 = 75 pixels.
                     barW = (cd.collectionTotal - cd.stunTimer) * (cd.progressW - 14) / cd.collectionTotal;
                     g2.fillRect(cd.progressX + 7, cd.progressY + 3, barW, 3);
                  }

                  cd.effectPlayerD.paint(g2, 0, 0);
                  cd.effectPlayerD.nextFrame();
                  g2.setColor(UiResources.getColor(5));
                  s2 = new StringBuffer().append(cd.statusLabels[1][2]).append(cd.itemName).toString();
                  g2.drawString(s2, cd.x + (cd.width >> 1), cd.countTextY, 17);
                  // 计时以 1/10 秒为单位
                  hours = cd.stunTimer / 10 / 3600;
                  minutes = cd.stunTimer / 10 / 60 % 60;
                  seconds = cd.stunTimer / 10 % 60 % 60;
                  // Each part is zero-padded to two digits. Worked example: 36610 tenths is 3661
                  // seconds, shown as 01:01:01.
                  s3 = new StringBuffer().append(cd.hintTexts[1][1]).append(hours > 9 ? "" : "0").append(hours).append(":").append(minutes > 9 ? "" : "0").append(minutes).append(":").append(seconds > 9 ? "" : "0").append(seconds).toString();
                  g2.drawString(s3, cd.x + (cd.width >> 1), cd.hintTextY, 17);
                  break;
               case 2:
                  drawTab(g2, 95, cd.tabY, cd.actionLabels[1][cd.collectionStatus], true);
                  cd.effectPlayerD.paint(g2, 0, 0);
                  cd.effectPlayerD.nextFrame();
                  g2.setColor(UiResources.getColor(5));
                  s2 = new StringBuffer().append(cd.collectionLevel).append(cd.statusLabels[1][0]).append(cd.collectionYield).append(cd.statusLabels[1][1]).toString();
                  g2.drawString(s2, cd.x + (cd.width >> 1), cd.countTextY, 17);
                  g2.drawString(cd.hintTexts[1][2], cd.x + (cd.width >> 1), cd.hintTextY, 17);
                  break;
               default:
                  break;
               }

               // Protection time is shown whatever the status, on its own line between the status
               // and hint lines.
               if(cd.remainTime > 0L) {
                  long d1 = cd.remainTime / 10L / 3600L;
                  long d2 = cd.remainTime / 10L / 60L % 60L;
                  long d3 = cd.remainTime / 10L % 60L % 60L;
                  String timeText = new StringBuffer().append(cd.hintTexts[1][3]).append(d1 > 9L ? "" : "0").append(d1).append(":").append(d2 > 9L ? "" : "0").append(d2).append(":").append(d3 > 9L ? "" : "0").append(d3).toString();
                  g2.drawString(timeText, cd.x + (cd.width >> 1), cd.timeTextY, 17);
               }

               return;
            case 2:
               if(this.furnaceStatus == -1) {
                  drawOpenNotice(g);
                  return;
               }

               cd = this;
               g2 = g;
               // Types 2 and 3 have no side tabs, so the clip covers only the middle tab at x 95.
               g2.setClip(95, cd.tabY, 50, 22);
               switch(cd.furnaceStatus) {
               case 0:
                  drawTab(g2, 95, cd.tabY, cd.actionLabels[2][cd.furnaceStatus], true);
                  cd.animBagualu.draw(g2, 120, cd.effectY, false, false, 0);
                  g2.setColor(UiResources.getColor(5));
                  // The level fills both numbers of the line, so a level 3 building reads as level
                  // 3 that can refine level 3 recipes.
                  s2 = new StringBuffer().append(cd.furnaceLevel).append(cd.statusLabels[2][0]).append(cd.furnaceLevel).append(cd.statusLabels[2][1]).toString();
                  g2.drawString(s2, 120, cd.countTextY, 17);
                  g2.drawString(cd.hintTexts[2][0], 120, cd.hintTextY, 17);
                  return;
               case 1:
                  drawTab(g2, 95, cd.tabY, cd.actionLabels[2][cd.furnaceStatus], true);
                  g2.setClip(cd.progressX, cd.progressY, cd.progressW, cd.progressH);
                  g2.drawImage(cd.progressImage, cd.progressX, cd.progressY, 20);
                  if(cd.raidTotal != 0) {
                     g2.setColor(0xffff0000);
                     // Same bar formula as the type 1 page, using the type 2 timer and total.
                     barW = (cd.raidTotal - cd.raidTimer) * (cd.progressW - 14) / cd.raidTotal;
                     g2.fillRect(cd.progressX + 7, cd.progressY + 3, barW, 3);
                  }

                  cd.effectPlayerA.paint(g2, 0, 0);
                  cd.effectPlayerA.nextFrame();
                  g2.setColor(UiResources.getColor(5));
                  s2 = new StringBuffer().append(cd.statusLabels[2][2]).append(cd.raidParticipants).toString();
                  g2.drawString(s2, 120, cd.countTextY, 17);
                  hours = cd.raidTimer / 10 / 3600;
                  minutes = cd.raidTimer / 10 / 60 % 60;
                  seconds = cd.raidTimer / 10 % 60 % 60;
                  s3 = new StringBuffer().append(cd.hintTexts[2][1]).append(hours > 9 ? "" : "0").append(hours).append(":").append(minutes > 9 ? "" : "0").append(minutes).append(":").append(seconds > 9 ? "" : "0").append(seconds).toString();
                  g2.drawString(s3, 120, cd.hintTextY, 17);
                  return;
               case 2:
                  drawTab(g2, 95, cd.tabY, cd.actionLabels[2][cd.furnaceStatus], true);
                  cd.effectPlayerA.paint(g2, 0, 0);
                  cd.effectPlayerA.nextFrame();
                  g2.setColor(UiResources.getColor(5));
                  s2 = new StringBuffer().append(cd.furnaceLevel).append(cd.statusLabels[2][0]).append(cd.furnaceLevel).append(cd.statusLabels[2][1]).toString();
                  g2.drawString(s2, 120, cd.countTextY, 17);
                  // In the ready state the product names stored in raidParticipants lead the
                  // finished line.
                  g2.drawString(new StringBuffer().append(cd.raidParticipants).append(cd.hintTexts[2][2]).toString(), 120, cd.hintTextY, 17);
                  break;
               default:
                  break;
               }

               return;
            case 3:
               if(this.workshopStatus == -1) {
                  drawOpenNotice(g);
                  return;
               }

               cd = this;
               g2 = g;
               g2.setClip(95, cd.tabY, 50, 22);
               switch(cd.workshopStatus) {
               case 0:
                  drawTab(g2, 95, cd.tabY, cd.actionLabels[3][cd.workshopStatus], true);
                  cd.animTiangongfang.draw(g2, 120, cd.effectY, false, false, 0);
                  g2.setColor(UiResources.getColor(5));
                  s2 = new StringBuffer().append(cd.workshopLevel).append(cd.statusLabels[3][0]).append(cd.workshopLevel).append(cd.statusLabels[3][1]).toString();
                  g2.drawString(s2, 120, cd.countTextY, 17);
                  g2.drawString(cd.hintTexts[3][0], 120, cd.hintTextY, 17);
                  return;
               case 1:
                  drawTab(g2, 95, cd.tabY, cd.actionLabels[3][cd.workshopStatus], true);
                  g2.setClip(cd.progressX, cd.progressY, cd.progressW, cd.progressH);
                  g2.drawImage(cd.progressImage, cd.progressX, cd.progressY, 20);
                  if(cd.guardTotal != 0) {
                     g2.setColor(0xffff0000);
                     // Same bar formula, using the type 3 timer and total.
                     barW = (cd.guardTotal - cd.guardTimer) * (cd.progressW - 14) / cd.guardTotal;
                     g2.fillRect(cd.progressX + 7, cd.progressY + 3, barW, 3);
                  }

                  cd.effectPlayerB.paint(g2, 0, 0);
                  cd.effectPlayerB.nextFrame();
                  g2.setColor(UiResources.getColor(5));
                  s2 = new StringBuffer().append(cd.statusLabels[3][2]).append(cd.guardParticipants).toString();
                  g2.drawString(s2, 120, cd.countTextY, 17);
                  hours = cd.guardTimer / 10 / 3600;
                  minutes = cd.guardTimer / 10 / 60 % 60;
                  seconds = cd.guardTimer / 10 % 60 % 60;
                  s3 = new StringBuffer().append(cd.hintTexts[3][1]).append(hours > 9 ? "" : "0").append(hours).append(":").append(minutes > 9 ? "" : "0").append(minutes).append(":").append(seconds > 9 ? "" : "0").append(seconds).toString();
                  g2.drawString(s3, 120, cd.hintTextY, 17);
                  return;
               case 2:
                  drawTab(g2, 95, cd.tabY, cd.actionLabels[3][cd.workshopStatus], true);
                  cd.effectPlayerB.paint(g2, 0, 0);
                  cd.effectPlayerB.nextFrame();
                  g2.setColor(UiResources.getColor(5));
                  s2 = new StringBuffer().append(cd.workshopLevel).append(cd.statusLabels[3][0]).append(cd.workshopLevel).append(cd.statusLabels[3][1]).toString();
                  g2.drawString(s2, 120, cd.countTextY, 17);
                  g2.drawString(new StringBuffer().append(cd.guardParticipants).append(cd.hintTexts[3][2]).toString(), 120, cd.hintTextY, 17);
                  return;
               default:
                  return;
               }
            default:
               return;
            }
         // Selection lists: type 0 shows the helpers, types 1 and 2 show owned counts, and type 3
         // shows names only.
         case 1:
            switch(curType) {
            case 0:
               drawFriendList(g, this.friendList, "帮忙好友");
               break;
            case 1:
               drawItemList(g, this.investList, "投入宝物", true);
               break;
            case 2:
               drawItemList(g, this.extremeList, "选择太极方", true);
               break;
            case 3:
               drawItemList(g, this.workshopList, "选择天工图", false);
            }

            return;
         // Type 1 uses this state for the attack log; types 2 and 3 use it for the craft panel.
         case 2:
            switch(curType) {
            case 1:
               drawMessages(g);
               return;
            case 2:
               drawCraftPanel(g, this.craftList, "炼制");
               break;
            case 3:
               drawCraftPanel(g, this.craftList, "锻造");
            }

            return;
         case 3:
         default:
            return;
         // The speed-up list is titled with the selected building's caption.
         case 4:
            drawItemList(g, this.speedList, new StringBuffer().append("加速").append(this.stageNames[curType]).toString(), true);
         }

      }
   }

   /**
    * Handles one frame of keys for the current panelState, then advances every armed countdown by
    * one tick whatever the state. Keys are bit masks tested with GameCanvas.isKeyPressed: 131072
    * or 8192 confirm in the list states, and 262144 backs out or closes.
    */
   protected final void handleInput() {
      CaveDwelling cd;
      Item2 item;
      int k;
      switch(this.panelState) {
      case 0:
         // A visitor can only water a status-1 tree with key 16 or close with 262144; slot
         // switching and the other actions are owner-only.
         if(!this.isOwner) {
            if(GameCanvas.isKeyPressed(16)) {
               if(this.treeStatus == 1) {
                  // Clearing treeOwnFlag right after sending keeps a repeated press from sending
                  // again before the reply arrives.
                  PacketSender.sendCmd40008((byte)1, this.targetId);
                  this.treeOwnFlag = 0;
               }
            } else if(GameCanvas.isKeyPressed(262144)) {
               this.close();
            } else if(!GameCanvas.isKeyPressed(131072)) {
               if(GameCanvas.isKeyPressed(8192)) {
                  ;
               }
            }

            break;
         }

         // 65536 and 16384 move selectedSlot, kept between 0 and actionCount - 1.
         if(GameCanvas.isKeyPressed(65536)) {
            if(this.selectedSlot > 0) {
               --this.selectedSlot;
            }
         } else if(GameCanvas.isKeyPressed(262144)) {
            this.close();
         } else if(!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
            if(GameCanvas.isKeyPressed(16384)) {
               if(this.selectedSlot < this.actionCount - 1) {
                  ++this.selectedSlot;
               }
            } else if(this.actionTypes != null && this.actionTypes.size() != 0) {
               byte curType = ((Byte)this.actionTypes.get(this.selectedSlot)).byteValue();
               switch(curType) {
               case 0:
                  cd = this;
                  if(GameCanvas.isKeyPressed(32)) {
                     switch(cd.treeStatus) {
                     case 1:
                        // Watering is sent only while treeOwnFlag is 1, which the paint code shows
                        // as the active water tab.
                        if(cd.treeOwnFlag == 1) {
                           PacketSender.sendCmd40008((byte)1, cd.targetId);
                           cd.treeOwnFlag = 0;
                        }
                        break;
                     case 2:
                        // Harvest sends building 0 with an empty key and the tree's yield as the
                        // amount.
                        GameManager.getInstance().connection.sendReceiveProduct((byte)0, "", cd.treeYield);
                        break;
                     default:
                        break;
                     }
                  } else if(GameCanvas.isKeyPressed(16)) {
                     GameManager.getInstance().connection.sendCmd40023(cd.targetId);
                  } else if(GameCanvas.isKeyPressed(64)) {
                     SocialPage.refreshFriendList();
                  }
                  break;
               case 1:
                  cd = this;
                  if(GameCanvas.isKeyPressed(32)) {
                     switch(cd.collectionStatus) {
                     case 0:
                        cd.investList.clear();
                        // Builds the invest list from type 3, subtype 1 bag items, one row per
                        // distinct key even when several slots hold that key.
                        Item2[] items = GameManager.getInstance().world.bagItems;

                        for(int i = 0; i < items.length; ++i) {
                           if(items[i] != null && (item = items[i]).type == 3 && item.subType == 1) {
                              k = cd.investList.size();
                              boolean isNew = true;

                              for(int j = 0; j < k; ++j) {
                                 Item2 item3 = (Item2)cd.investList.get(j);
                                 if(item.key.equals(item3.key)) {
                                    isNew = false;
                                    break;
                                 }
                              }

                              if(isNew) {
                                 cd.investList.add(items[i]);
                              }
                           }
                        }

                        // Second pass sums the counts of every slot with the row's key. Worked
                        // example: slots of 3 and 4 of one item give a single row showing X7.
                        cd.itemOwned = null;
                        cd.itemOwned = new int[cd.investList.size()];
                        k = cd.investList.size();

                        for(int i = 0; i < k; ++i) {
                           item = (Item2)cd.investList.get(i);
                           int count = 0;

                           for(int j = 0; j < items.length; ++j) {
                              Item2 item2;
                              if((item2 = items[j]) != null && item.key.equals(item2.key)) {
                                 count += item2.count;
                              }
                           }

                           cd.itemOwned[i] = count;
                        }

                        cd.pageIndex = 0;
                        // Since pageCount is (size - 1) / rowsPerPage + 1, an empty list still has
                        // one page. 7 items at 5 rows per page give 2 pages, and 5 items give 1.
                        cd.pageCount = (cd.investList.size() - 1) / cd.rowsPerPage + 1;
                        // The list field is never null here, so this only tells an empty list
                        // (selection -1) from a filled one.
                        if(cd.investList != null && cd.investList.size() != 0) {
                           cd.selectedIndex = 0;
                        } else {
                           cd.selectedIndex = -1;
                        }

                        // The list view opens even when empty, showing a blank page.
                        cd.panelState = 1;
                        break;
                     case 1:
                        GameManager.getInstance().connection.sendTaskAction((byte)1);
                        break;
                     case 2:
                        // Collecting sends the stored key and pending amount read from the last
                        // info or harvest reply.
                        GameManager.getInstance().connection.sendReceiveProduct((byte)1, cd.collectionTarget, cd.collectionPending);
                        break;
                     default:
                        break;
                     }
                  } else if(GameCanvas.isKeyPressed(16)) {
                     // Key 16 here sends a request for targetId rather than opening the tree's
                     // helper list.
                     GameManager.getInstance().connection.sendActionM(cd.targetId);
                  } else if(GameCanvas.isKeyPressed(64)) {
                     SocialPage.refreshEnemyList();
                  }
                  break;
               case 2:
                  cd = this;
                  if(GameCanvas.isKeyPressed(32)) {
                     switch(cd.furnaceStatus) {
                     case 0:
                        cd.extremeList.clear();
                        cd.itemOwned = null;
                        Item2[] items2 = GameManager.getInstance().world.bagItems;

                        // Same two-pass build as the invest list, for subtype 4 items.
                        for(k = 0; k < items2.length; ++k) {
                           Item2 candidate;
                           if(items2[k] != null && (candidate = items2[k]).type == 3 && candidate.subType == 4) {
                              int m = cd.extremeList.size();
                              boolean isNew = true;

                              for(int n = 0; n < m; ++n) {
                                 Item2 item3 = (ByteValue)cd.extremeList.get(n);
                                 if(candidate.key.equals(item3.key)) {
                                    isNew = false;
                                    break;
                                 }
                              }

                              // A recipe is listed only when its value does not exceed
                              // furnaceLevel. Worked example: at level 2, values 1 and 2 are
                              // listed and 3 is not.
                              if(isNew && ((ByteValue)candidate).value <= cd.furnaceLevel) {
                                 cd.extremeList.add(candidate);
                              }
                           }
                        }

                        cd.itemOwned = new int[cd.extremeList.size()];
                        k = cd.extremeList.size();

                        for(int i = 0; i < k; ++i) {
                           item = (ByteValue)cd.extremeList.get(i);
                           int count = 0;

                           for(int j = 0; j < items2.length; ++j) {
                              Item2 item2;
                              if((item2 = items2[j]) != null && item.key.equals(item2.key)) {
                                 count += item2.count;
                              }
                           }

                           cd.itemOwned[i] = count;
                        }

                        cd.pageIndex = 0;
                        // pageCount is derived from the new list size the same way as for the
                        // invest list.
                        cd.pageCount = (cd.extremeList.size() - 1) / cd.rowsPerPage + 1;
                        if(cd.extremeList != null && cd.extremeList.size() != 0) {
                           cd.selectedIndex = 0;
                        } else {
                           cd.selectedIndex = -1;
                        }

                        cd.panelState = 1;
                        break;
                     case 1:
                        GameManager.getInstance().connection.sendTaskAction((byte)2);
                        break;
                     case 2:
                        // Collecting sends the recipe key and amount kept from the info reply or
                        // from the start in onWaterRestore.
                        GameManager.getInstance().connection.sendReceiveProduct((byte)2, cd.raidTarget, cd.raidTargetLevel);
                        break;
                     default:
                        break;
                     }
                  }
                  break;
               case 3:
                  cd = this;
                  if(GameCanvas.isKeyPressed(32)) {
                     switch(cd.workshopStatus) {
                     case 0:
                        cd.workshopList.clear();
                        cd.itemOwned = null;
                        Item2[] items3 = GameManager.getInstance().world.bagItems;

                        for(k = 0; k < items3.length; ++k) {
                           Item2 candidate;
                           // Same build as the type 2 list for subtype 5 items, capped by
                           // workshopLevel.
                           if(items3[k] != null && (candidate = items3[k]).type == 3 && candidate.subType == 5) {
                              int m = cd.workshopList.size();
                              boolean isNew = true;

                              for(int n = 0; n < m; ++n) {
                                 Item2 item3 = (ByteValue)cd.workshopList.get(n);
                                 if(candidate.key.equals(item3.key)) {
                                    isNew = false;
                                    break;
                                 }
                              }

                              if(isNew && ((ByteValue)candidate).value <= cd.workshopLevel) {
                                 cd.workshopList.add(candidate);
                              }
                           }
                        }

                        cd.itemOwned = new int[cd.workshopList.size()];
                        k = cd.workshopList.size();

                        for(int i = 0; i < k; ++i) {
                           item = (ByteValue)cd.workshopList.get(i);
                           int count = 0;

                           for(int j = 0; j < items3.length; ++j) {
                              Item2 item2;
                              if((item2 = items3[j]) != null && item.key.equals(item2.key)) {
                                 count += item2.count;
                              }
                           }

                           cd.itemOwned[i] = count;
                        }

                        cd.pageIndex = 0;
                        cd.pageCount = (cd.workshopList.size() - 1) / cd.rowsPerPage + 1;
                        if(cd.workshopList != null && cd.workshopList.size() != 0) {
                           cd.selectedIndex = 0;
                        } else {
                           cd.selectedIndex = -1;
                        }

                        cd.panelState = 1;
                        break;
                     case 1:
                        GameManager.getInstance().connection.sendTaskAction((byte)3);
                        break;
                     case 2:
                        GameManager.getInstance().connection.sendReceiveProduct((byte)3, cd.guardTarget, cd.guardTargetLevel);
                        break;
                     default:
                        break;
                     }
                  }
                  break;
               default:
                  break;
               }
            }
         }
         break;
      // List view: 131072 or 8192 act on the selected row, 262144 returns to the building page, 1
      // and 4 move one row, and 8 and 2 jump a page.
      case 1:
         cd = this;
         if(!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
            if(GameCanvas.isKeyPressed(262144)) {
               cd.panelState = 0;
            } else {
               ObjectList list;
               if(GameCanvas.isKeyPressed(1)) {
                  list = null;
                  byte curType = ((Byte)cd.actionTypes.get(cd.selectedSlot)).byteValue();
                  switch(curType) {
                  case 1:
                     list = cd.investList;
                     break;
                  case 2:
                     list = cd.extremeList;
                     break;
                  case 3:
                     list = cd.workshopList;
                  }

                  // Type 0 has no list here, so row movement on the helper list does nothing; the
                  // break leaves the panelState switch and only the timers run.
                  if(list == null || list.size() == 0) {
                     break;
                  }

                  // Moving up past the first row of a page turns back a page. Worked example: 5
                  // rows per page, page 1 and index 5 go to page 0, index 4.
                  if(cd.selectedIndex > cd.pageIndex * cd.rowsPerPage) {
                     --cd.selectedIndex;
                  } else if(cd.pageIndex != 0) {
                     --cd.pageIndex;
                     --cd.selectedIndex;
                  }
               } else if(GameCanvas.isKeyPressed(4)) {
                  list = null;
                  byte curType = ((Byte)cd.actionTypes.get(cd.selectedSlot)).byteValue();
                  switch(curType) {
                  case 1:
                     list = cd.investList;
                     break;
                  case 2:
                     list = cd.extremeList;
                     break;
                  case 3:
                     list = cd.workshopList;
                  }

                  if(list == null || list.size() == 0) {
                     break;
                  }

                  // k is the last index the selection may reach on this page. Worked example: 7
                  // items, 5 per page: 4 on page 0 and 6 on page 1.
                  if(cd.pageIndex != cd.pageCount - 1) {
                     k = (cd.pageIndex + 1) * cd.rowsPerPage - 1;
                  } else {
                     k = list.size() - 1;
                  }

                  // At the bottom of a page that is not the last, the selection and page advance
                  // together; on the last page it stops.
                  if(cd.selectedIndex < k) {
                     ++cd.selectedIndex;
                  } else if(cd.pageIndex != cd.pageCount - 1) {
                     ++cd.selectedIndex;
                     ++cd.pageIndex;
                  }
               } else if(GameCanvas.isKeyPressed(8)) {
                  // Page jumps put the selection on the new page's first row.
                  if(cd.pageIndex > 0) {
                     --cd.pageIndex;
                     cd.selectedIndex = cd.pageIndex * cd.rowsPerPage;
                  }
               } else if(GameCanvas.isKeyPressed(2) && cd.pageIndex < cd.pageCount - 1) {
                  ++cd.pageIndex;
                  cd.selectedIndex = cd.pageIndex * cd.rowsPerPage;
               }
            }
         } else {
            // Type 1 starts producing with a quantity of 1 and remembers the item name for
            // display. Types 2 and 3 only request recipe details, which onProductInfo reads before
            // opening the craft panel.
            byte curType = ((Byte)cd.actionTypes.get(cd.selectedSlot)).byteValue();
            switch(curType) {
            case 1:
               if(cd.investList != null && cd.investList.size() != 0) {
                  cd.selectedName = cd.getSelectedName(cd.investList);
                  cd.itemName = ((Item2)cd.investList.get(cd.selectedIndex)).name;
                  GameManager.getInstance().connection.sendStartProduce((byte)1, cd.selectedName, 1);
               }
               break;
            case 2:
               if(cd.extremeList != null && cd.extremeList.size() != 0) {
                  cd.selectedName = cd.getSelectedName(cd.extremeList);
                  GameManager.getInstance().connection.sendProduceInfoRequest(cd.selectedName);
               }
               break;
            case 3:
               if(cd.workshopList != null && cd.workshopList.size() != 0) {
                  cd.selectedName = cd.getSelectedName(cd.workshopList);
                  GameManager.getInstance().connection.sendProduceInfoRequest(cd.selectedName);
               }
            }
         }
         break;
      case 2:
         cd = this;
         // The craft panel scrolls a whole visible block at a time and confirms by sending the
         // start request.
         if(!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
            if(GameCanvas.isKeyPressed(262144)) {
               cd.panelState = 0;
            } else if(GameCanvas.isKeyPressed(1)) {
               if(cd.scrollOffset > 0) {
                  // Worked example: with 4 visible rows, offset 4 steps back to 0.
                  cd.scrollOffset -= cd.visibleMaterialRows;
               }
            } else if(GameCanvas.isKeyPressed(4) && cd.scrollOffset + cd.visibleMaterialRows <= cd.craftList.size() - 1) {
               cd.scrollOffset += cd.visibleMaterialRows;
            }
         } else {
            byte curType = ((Byte)cd.actionTypes.get(cd.selectedSlot)).byteValue();
            // The building type doubles as the request's kind, and craftCount as the quantity.
            GameManager.getInstance().connection.sendStartProduce(curType, cd.selectedName, cd.craftCount);
         }
         break;
      case 3:
      default:
         break;
      case 4:
         cd = this;
         // Confirm sends the selected item's serial and returns to the building page at once,
         // without waiting for a reply.
         if(GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            if(cd.speedList != null && cd.speedList.size() != 0) {
               GameManager.getInstance().connection.sendSpeedUp(((Item2)cd.speedList.get(cd.selectedIndex)).serial);
               cd.panelState = 0;
            }
         } else if(GameCanvas.isKeyPressed(1)) {
            if(cd.selectedIndex > 0) {
               --cd.selectedIndex;
            }
         } else if(GameCanvas.isKeyPressed(4)) {
            if(cd.selectedIndex < cd.speedList.size() - 1) {
               ++cd.selectedIndex;
            }
         } else if(GameCanvas.isKeyPressed(262144)) {
            cd.panelState = 0;
         }
      }

      // 各建筑倒计时，每帧递减
      int spotIndex;
      // Each timer loses one unit per call. When it passes below zero it is clamped to 0 and the
      // building is marked ready, so a timer armed with 0 expires on the next call.
      if(this.stunActive) {
         spotIndex = this.stunTimer - 1;
         this.stunTimer = spotIndex;
         if(spotIndex < 0) {
            this.stunActive = false;
            this.stunTimer = 0;
            this.collectionStatus = 2;
            // Only the type 1 building changes animation on expiry; the type 2 and 3 players keep
            // their loops.
            this.effectPlayerD.setAnimationLoop(2, true, true);
         }
      }

      if(this.raidActive) {
         spotIndex = this.raidTimer - 1;
         this.raidTimer = spotIndex;
         if(spotIndex < 0) {
            this.raidActive = false;
            this.raidTimer = 0;
            this.furnaceStatus = 2;
         }
      }

      if(this.guardActive) {
         spotIndex = this.guardTimer - 1;
         this.guardTimer = spotIndex;
         if(spotIndex < 0) {
            this.guardActive = false;
            this.guardTimer = 0;
            this.workshopStatus = 2;
         }
      }

      // remainTime is clamped to 0 when it runs out, so paintContent stops drawing the protection
      // line.
      if(this.timerActive) {
         --this.remainTime;
         if(this.remainTime < 0L) {
            this.timerActive = false;
            this.remainTime = 0L;
         }
      }

   }

   /**
    * Arms the type 1 countdown with a value in tenths; handleInput does the counting.
    */
   private void startStun(boolean flag, int delay) {
      this.stunActive = true;
      this.stunTimer = delay;
   }

   /**
    * Arms the type 2 countdown; handleInput sets furnaceStatus to 2 when it runs out.
    */
   private void startRaid(int delay) {
      this.raidActive = true;
      this.raidTimer = delay;
   }

   /**
    * Arms the type 3 countdown; handleInput sets workshopStatus to 2 when it runs out.
    */
   private void startGuard(int delay) {
      this.guardActive = true;
      this.guardTimer = delay;
   }

   /**
    * Recounts, for each recipe requirement, how many matching items the bag holds, summing across
    * slots. The array is reallocated at craftList's size, so it must run after craftList is
    * refilled.
    */
   private void refreshNeeded() {
      Item2[] items = GameManager.getInstance().world.bagItems;
      int n = this.craftList.size();
      this.itemNeeded = new int[n];

      for(int i = 0; i < n; ++i) {
         Item2 item = (Item2)this.craftList.get(i);

         for(int j = 0; j < items.length; ++j) {
            if(items[j] != null) {
               Item2 item2 = items[j];
               if(item.key.equals(item2.key)) {
                  this.itemNeeded[i] += item2.count;
               }
            }
         }
      }

   }

   private void drawMessages(Graphics g) {
      this.drawTitledFrame(g, this.notice);
      int barY;
      // barY holds the line count; the scroll bar is only drawn when there is at least one line.
      if((barY = this.messageLines.length) > 0) {
         UiPainter.drawScrollBar(g, this.x + UiPainter.panelRightX, this.listTop + 4, this.listHeight, 0 / barY);
      }

      g.setClip(28, this.listTop, 183, this.listHeight - 1);
      g.setColor(0xffffff00);

      // Lines past the visible rows are not drawn, and rows past the line count stay empty.
      for(int j = 0; j < this.visibleMessageRows; ++j) {
         if(j < barY) {
            g.drawString(this.messageLines[j], 32, this.listTop + 2 + this.rowHeight * j + 3, 20);
         }
      }

   }

   /**
    * Draws one page of item rows, the selector frame on the selected row, then the titled frame
    * and page controls. showCount adds each row's itemOwned total, so itemOwned must match the
    * list being drawn.
    */
   private void drawItemList(Graphics g, ObjectList list, String title, boolean showCount) {
      g.setClip(28, this.listTop, 183, this.listHeight - 1);

      // The last page stops at list.size(); other pages stop at the next page's first index.
      // Worked example: 7 items, 5 per page, page 1 draws indices 5 and 6.
      for(int i = this.pageIndex * this.rowsPerPage; i < (this.pageIndex == this.pageCount - 1 ? list.size() : (this.pageIndex + 1) * this.rowsPerPage); ++i) {
         Item2 item = (Item2)list.get(i);
         String s = "";
         g.setColor(0xffffff00);
         if(showCount) {
            s = item.name + " X" + this.itemOwned[i];
         } else {
            s = item.name;
         }

         // Rows are placed by their position on the page, so index 6 with 5 rows per page sits in
         // row 1.
         g.drawString(s, 120, this.listTop + 2 + this.rowHeight * (i % this.rowsPerPage) + 3, 17);
         if(i == this.selectedIndex) {
            // The selector frame extends to the frame's edges, so the clip is opened to the whole
            // screen before drawing it.
            g.setClip(0, 0, 240, 320);
            UiPainter.drawSelectorFrame(g, 28, this.listTop + this.rowHeight * (i % this.rowsPerPage), 183, this.rowHeight);
         }
      }

      this.drawTitledFrame(g, title);
      g.setClip(110, this.listTop + this.rowHeight, 20, 20);
      UiPainter.drawPageControls(g, this.x + (this.width >> 1), this.y + this.height - 4, this.pageIndex, this.pageCount);
   }

   /**
    * Shared by all list views: a 23-pixel title bar over the list frame.
    */
   private void drawTitledFrame(Graphics g, String title) {
      UiPainter.drawLabeledPanel(g, 28, this.titleY, 183, 23, title);
      UiPainter.drawMiniFrame(g, 28, this.listTop, 183, this.listHeight);
   }

   /**
    * Draws the craft panel: the title joined with the product names, the energy line, a scrolling
    * block of requirement lines, and either the first product with its amount or the shortfall
    * notice. Shortfalls are drawn in red.
    */
   private void drawCraftPanel(Graphics g, ObjectList list, String title) {
      String s = "";

      for(int i = 0; i < this.materialList.size(); ++i) {
         s = s + ((Item2)this.materialList.get(i)).name;
      }

      this.drawTitledFrame(g, title + s);
      g.setClip(28, this.listTop, 183, this.listHeight - 1);
      g.setColor(0xffffff00);
      g.drawString("消耗：", this.x + (this.width >> 1), this.listTop + 2 + 3, 17);
      // When energy suffices the line reads cost/cost; otherwise it is red and reads cost/current,
      // with the current value taken from world.itemId.
      if(this.energyCost <= GameManager.getInstance().world.itemId) {
         s = "精力值" + this.energyCost + "/" + this.energyCost;
         g.drawString(s, this.x + (this.width >> 1), this.listTop + 2 + this.rowHeight + 3, 17);
      } else {
         g.setColor(0xffff0000);
         s = "精力值" + this.energyCost + "/" + GameManager.getInstance().world.itemId;
         g.drawString(s, this.x + (this.width >> 1), this.listTop + 2 + this.rowHeight + 3, 17);
      }

      int k;
      if((k = list.size()) > 0) {
         // The bar position is a percentage of scrollOffset over the requirement count. Worked
         // example: offset 4 of 8 gives 50.
         UiPainter.drawScrollBar(g, this.x + UiPainter.panelRightX, this.listTop + 2 + (this.rowHeight << 1) + 3, this.visibleMaterialRows * this.rowHeight, this.scrollOffset * 100 / k);
      }

      g.setClip(this.x, this.listTop + 2 + (this.rowHeight << 1) + 3, this.width, this.visibleMaterialRows * this.rowHeight);
      g.setColor(0xffffff00);

      // Requirement rows start two rows down, below the heading and the energy line, and use the
      // list index i + scrollOffset.
      for(int i = 0; i < this.visibleMaterialRows; ++i) {
         if(i + this.scrollOffset < k) {
            Item2 item2;
            // A met requirement shows count/count in yellow; a short one shows count/owned in red.
            // Worked example: needing 5 with 3 owned shows 5/3.
            if((item2 = (Item2)list.get(i + this.scrollOffset)).count <= this.itemNeeded[i + this.scrollOffset]) {
               g.setColor(0xffffff00);
               s = item2.name + item2.count + "/" + item2.count;
               g.drawString(s, this.x + (this.width >> 1), this.listTop + 2 + this.rowHeight * (i + 2) + 3, 17);
            } else {
               g.setColor(0xffff0000);
               s = item2.name + item2.count + "/" + this.itemNeeded[i + this.scrollOffset];
               g.drawString(s, this.x + (this.width >> 1), this.listTop + 2 + this.rowHeight * (i + 2) + 3, 17);
            }
         }
      }

      g.setClip(28, this.listTop, 183, this.listHeight - 1);
      g.setColor(0xffffff00);
      // rewardReady is computed by canCraft in onProductInfo. When true, the first product's name
      // and amount are shown.
      if(this.rewardReady) {
         Item2 item = (Item2)this.materialList.get(0);
         s = "获得:" + item.name + "   x" + item.count;
         g.drawString(s, 120, this.materialTextY, 17);
      } else {
         s = "材料不足";
         UiPainter.drawStringColored(g, s, 120, this.materialTextY, 0xffff0000, 17);
      }

   }

   /**
    * Tabs are 50 by 22 pixels with the caption centred; highlighted marks an active action.
    */
   private static void drawTab(Graphics g, int x, int y, String label, boolean highlighted) {
      UiPainter.drawCenteredText(g, x, y, 50, 22, label, highlighted);
   }

   /**
    * Loads the frame and slot images, takes the progress image from GameManager and centres it in
    * the panel. It then loads the four building animations and binds each to one player at x 120,
    * effectY.
    */
   private void init() {
      this.cavePicture = UiResources.loadImage("xiaojiao.png");
      this.furnaceFillImage = UiResources.loadImage("jinengdian.png");
      this.furnaceEmptyImage = UiResources.loadImage("jinengdian_kong.png");
      this.progressImage = GameManager.getInstance().cursorImage;
      this.progressW = this.progressImage.getWidth();
      this.progressH = this.progressImage.getHeight();
      // Same centring as panelX: 12 plus half of what the image leaves of the 216-pixel width.
      this.progressX = 12 + (216 - this.progressW >> 1);
      this.animYaoqianshu = (LoadedResource)ResourceLoader.getInstance().loadResource(GameManager.getInstance().secondaryLoader, new ItemStack(2, "/anim/df_yaoqianshu.anim", 1));
      this.animJubaopen = (LoadedResource)ResourceLoader.getInstance().loadResource(GameManager.getInstance().secondaryLoader, new ItemStack(2, "/anim/df_jubaopen.anim", 1));
      this.animBagualu = (LoadedResource)ResourceLoader.getInstance().loadResource(GameManager.getInstance().secondaryLoader, new ItemStack(2, "/anim/df_bagualu.anim", 1));
      this.animTiangongfang = (LoadedResource)ResourceLoader.getInstance().loadResource(GameManager.getInstance().secondaryLoader, new ItemStack(2, "/anim/df_tiangongfang.anim", 1));
      this.effectPlayerA.animations = new LoadedResource[1];
      this.effectPlayerA.animations[0] = this.animBagualu;
      this.effectPlayerA.animation = this.effectPlayerA.animations[0];
      this.effectPlayerA.setAnimationLoop(1, true, true);
      this.effectPlayerA.posX = 120;
      this.effectPlayerA.posY = this.effectY;
      this.effectPlayerB.animations = new LoadedResource[1];
      this.effectPlayerB.animations[0] = this.animTiangongfang;
      this.effectPlayerB.animation = this.effectPlayerB.animations[0];
      this.effectPlayerB.setAnimationLoop(1, true, true);
      this.effectPlayerB.posX = 120;
      this.effectPlayerB.posY = this.effectY;
      this.effectPlayerC.animations = new LoadedResource[1];
      this.effectPlayerC.animations[0] = this.animYaoqianshu;
      this.effectPlayerC.animation = this.effectPlayerC.animations[0];
      this.effectPlayerC.posX = 120;
      this.effectPlayerC.posY = this.effectY;
      // Players A to C start on loop 1 here; D gets its loop only when onDongfuInfo reads the type
      // 1 status.
      this.effectPlayerC.setAnimationLoop(1, true, true);
      this.effectPlayerD.animations = new LoadedResource[1];
      this.effectPlayerD.animations[0] = this.animJubaopen;
      this.effectPlayerD.animation = this.effectPlayerD.animations[0];
      this.effectPlayerD.posX = 120;
      this.effectPlayerD.posY = this.effectY;
   }

   /**
    * Draws one page of helper rows, name on the left and watering time from x 120, followed by the
    * titled frame and page controls; no row is highlighted.
    */
   private void drawFriendList(Graphics g, ObjectList list, String title) {
      g.setClip(28, this.listTop, 183, this.listHeight - 1);

      for(int i = this.pageIndex * this.rowsPerPage; i < (this.pageIndex == this.pageCount - 1 ? list.size() : (this.pageIndex + 1) * this.rowsPerPage); ++i) {
         ShopItem item = (ShopItem)list.get(i);
         g.setColor(0xffffff00);
         g.drawString(item.title, 30, this.listTop + 2 + this.rowHeight * (i % this.rowsPerPage) + 3, 20);
         g.drawString(item.owner, 120, this.listTop + 2 + this.rowHeight * (i % this.rowsPerPage) + 3, 20);
      }

      this.drawTitledFrame(g, title);
      g.setClip(110, this.listTop + this.rowHeight, 20, 20);
      UiPainter.drawPageControls(g, this.x + (this.width >> 1), this.y + this.height - 4, this.pageIndex, this.pageCount);
   }

   /**
    * Locked notice used by the tree, type 2 and type 3 pages, drawn at screen centre with the clip
    * reset so nothing limits it.
    */
   private static void drawOpenNotice(Graphics g) {
      g.setClip(0, 0, 240, 320);
      UiPainter.drawStringColored(g, "通过20级任务开放", 120, 160, 0xffffff00, 17);
   }

   /**
    * Reads the full cave state. The status byte 0 means the cave is not open and only shows a
    * dialog. Otherwise it fills widget 621 building by building in the reply's fixed order, then
    * rebuilds actionTypes from the statuses that are not -1.
    */
   public static void onDongfuInfo(DataInputStream in) throws IOException {
      GameManager.getInstance().connection.release();
      byte status = in.readByte();
      (new StringBuffer()).append("进入洞府status : ").append(status).toString();
      if(status == 0) {
         GameManager.getInstance().showDialog(1, "您的洞府尚未开放");
      } else {
         CaveDwelling cave;
         // Reuses the existing screen if one is registered, so a repeated reply updates it in
         // place.
         if((cave = (CaveDwelling)UiResources.getInstance().findWidgetById(621)) == null) {
            cave = (CaveDwelling)UiResources.getInstance().createWidget(621);
         }

         // Field writes happen while holding the screen's monitor, so code synchronizing on the
         // same object sees a whole update.
         synchronized(cave) {
            cave.ownerId = in.readLong();
            if(cave.ownerId == GameManager.getInstance().world.lastTime) {
               cave.isOwner = true;
            } else {
               cave.isOwner = false;
            }

            cave.targetId = in.readLong();
            cave.treeStatus = in.readByte();
            // Status 1 carries the slot data after the common fields, and statuses 2 and 3 carry
            // only the common fields; the discarded byte and short keep the reading aligned.
            if(cave.treeStatus != -1) {
               if(cave.treeStatus == 1) {
                  cave.treeLevel = in.readByte();
                  in.readByte();
                  cave.durability = in.readShort();
                  in.readShort();
                  cave.treeYield = in.readShort();
                  cave.treeCapacity = in.readByte();
                  cave.treeFilled = in.readByte();
                  cave.treeOwnFlag = in.readByte();
               } else if(cave.treeStatus == 2 || cave.treeStatus == 3) {
                  cave.treeLevel = in.readByte();
                  in.readByte();
                  cave.durability = in.readShort();
                  in.readShort();
                  cave.treeYield = in.readShort();
               }
            }

            // The tree animation follows its status: loop 1 for watering, 2 for harvest, 0 once
            // harvested.
            if(cave.treeStatus == 1) {
               cave.effectPlayerC.setAnimationLoop(1, true, true);
            } else if(cave.treeStatus == 2) {
               cave.effectPlayerC.setAnimationLoop(2, true, true);
            } else if(cave.treeStatus == 3) {
               cave.effectPlayerC.setAnimationLoop(0, true, true);
            }

            cave.collectionStatus = in.readByte();
            long endTime;
            if(cave.collectionStatus != -1) {
               if(cave.collectionStatus != 1 && cave.collectionStatus != 2) {
                  if(cave.collectionStatus == 0) {
                     endTime = in.readLong();
                     long now;
                     // The end time is in seconds, so the gap is scaled to tenths. Worked example:
                     // an end time 90 seconds ahead gives remainTime 900.
                     if((now = System.currentTimeMillis() / 1000L) < endTime) {
                        cave.remainTime = (endTime - now) * 10L;
                        cave.timerActive = true;
                     }

                     cave.collectionLevel = in.readByte();
                     in.readByte();
                     in.readShort();
                     in.readShort();
                     cave.collectionYield = in.readShort();
                     // Totals arrive in seconds and are stored in tenths to match the countdowns.
                     cave.collectionTotal = in.readInt() * 10;
                  }
               } else {
                  // Running and ready states add the pending amount, key, item name and remaining
                  // time, and restart the countdown from that time.
                  endTime = in.readLong();
                  long now;
                  if((now = System.currentTimeMillis() / 1000L) < endTime) {
                     cave.remainTime = (endTime - now) * 10L;
                     cave.timerActive = true;
                  }

                  cave.collectionLevel = in.readByte();
                  in.readByte();
                  in.readShort();
                  in.readShort();
                  cave.collectionYield = in.readShort();
                  cave.collectionTotal = in.readInt() * 10;
                  cave.collectionPending = in.readShort();
                  cave.collectionTarget = in.readUTF();
                  cave.itemName = in.readUTF();
                  cave.collectionDuration = in.readInt() * 10;
                  cave.startStun(true, cave.collectionDuration);
               }
            }

            if(cave.collectionStatus == 0) {
               cave.effectPlayerD.setAnimationLoop(0, true, true);
            } else if(cave.collectionStatus == 1) {
               cave.effectPlayerD.setAnimationLoop(1, true, true);
            } else if(cave.collectionStatus == 2) {
               cave.effectPlayerD.setAnimationLoop(2, true, true);
            }

            cave.furnaceStatus = in.readByte();
            if(cave.furnaceStatus != -1) {
               if(cave.furnaceStatus != 1 && cave.furnaceStatus != 2) {
                  if(cave.furnaceStatus == 0) {
                     cave.furnaceLevel = in.readByte();
                     in.readByte();
                     in.readShort();
                     in.readShort();
                  }
               } else {
                  cave.furnaceLevel = in.readByte();
                  in.readByte();
                  in.readShort();
                  in.readShort();
                  // Running and ready states add the amount, key, a counted list of names and both
                  // durations, then re-arm the type 2 countdown.
                  cave.raidTargetLevel = in.readShort();
                  cave.raidTarget = in.readUTF();
                  byte nameCount = in.readByte();
                  String names = "";

                  // Names are joined with commas. Worked example: two names a and b give a,b; a
                  // count of 0 leaves an empty string.
                  for(int i = 0; i < nameCount; ++i) {
                     if(i == 0) {
                        names = names + in.readUTF();
                     } else {
                        names = names + "," + in.readUTF();
                     }
                  }

                  cave.raidParticipants = names;
                  cave.raidTotal = in.readInt() * 10;
                  cave.raidDuration = in.readInt() * 10;
                  cave.startRaid(cave.raidDuration);
               }
            }

            cave.workshopStatus = in.readByte();
            if(cave.workshopStatus != -1) {
               if(cave.workshopStatus != 1 && cave.workshopStatus != 2) {
                  if(cave.workshopStatus == 0) {
                     cave.workshopLevel = in.readByte();
                     in.readByte();
                     in.readShort();
                     in.readShort();
                  }
               } else {
                  cave.workshopLevel = in.readByte();
                  in.readByte();
                  in.readShort();
                  in.readShort();
                  // Same layout as the type 2 block, for the type 3 building.
                  cave.guardTargetLevel = in.readShort();
                  cave.guardTarget = in.readUTF();
                  byte nameCount = in.readByte();
                  String names = "";

                  for(int i = 0; i < nameCount; ++i) {
                     if(i == 0) {
                        names = names + in.readUTF();
                     } else {
                        names = names + "," + in.readUTF();
                     }
                  }

                  cave.guardParticipants = names;
                  cave.guardTotal = in.readInt() * 10;
                  cave.guardDuration = in.readInt() * 10;
                  cave.startGuard(cave.guardDuration);
               }
            }

            // Types are added in order 0 to 3, so a locked building shifts every later building
            // one slot to the left.
            cave.actionTypes.clear();
            if(cave.treeStatus != -1) {
               cave.actionTypes.add(new Byte((byte)0));
            }

            if(cave.collectionStatus != -1) {
               cave.actionTypes.add(new Byte((byte)1));
            }

            if(cave.furnaceStatus != -1) {
               cave.actionTypes.add(new Byte((byte)2));
            }

            if(cave.workshopStatus != -1) {
               cave.actionTypes.add(new Byte((byte)3));
            }

            cave.actionCount = cave.actionTypes.size();
         }

      }
   }

   /**
    * Reads and discards the exit reply, leaving the screen unchanged.
    *
    * Reply 40003 (chosen): short status, UTF message.
    */
   public static void onExitDongfu(DataInputStream in) throws IOException {
      short status = in.readShort();
      String msg = in.readUTF();
      (new StringBuffer()).append("退出洞府status:").append(status).toString();
      (new StringBuffer()).append("退出洞府msg:").append(msg).toString();
   }

   /**
    * Reads the outcome of an action on the cave. Type 1 is a harvest from building i, which
    * refreshes that building and opens a dialog. Type 2 is a start, which arms building i's
    * countdown. Type 0 shows the server's message, type 5 a busy notice, and 3 and 4 are read
    * without effect.
    */
   public static void onRobResult(DataInputStream in) throws IOException {
      GameManager.getInstance().connection.release();
      short type = in.readShort();
      String msg = in.readUTF();
      (new StringBuffer()).append("收获道具status:").append(type).toString();
      (new StringBuffer()).append("收获道具msg:").append(msg).toString();
      // Stores the looked-up screen in the static instance; when no screen exists the rest of the
      // reply is left unread.
      if((instance = (CaveDwelling)UiResources.getInstance().findWidgetById(621)) == null) {
         return;
      }

      String displayMsg = msg;
      byte i;
      if(type == 1) {
         i = in.readByte();
         if(instance == null) {
            return;
         }

         int yield;
         if(i == 0) {
            in.readInt();
            instance.treeLevel = in.readByte();
            in.readShort();
            instance.durability = in.readShort();
            instance.treeYield = in.readShort();
            instance.treeStatus = 3;
            instance.effectPlayerC.setAnimationLoop(0, true, true);
         } else if(i == 1) {
            // A harvest smaller than the usual yield picks the attacked wording. Worked example: 3
            // received against a yield of 5 uses it, and 5 or more uses the completed wording.
            if((yield = in.readInt()) < instance.collectionYield) {
               displayMsg = "由于您的洞府被攻伐了，只收获了" + yield + "份" + instance.itemName;
            } else {
               displayMsg = "聚宝完成，您收获了" + yield + "份" + instance.itemName;
            }

            instance.collectionLevel = in.readByte();
            in.readShort();
            in.readShort();
            instance.collectionYield = in.readShort();
            // After a harvest the pending amount is reset to the new yield and the building
            // returns to status 0.
            instance.collectionPending = instance.collectionYield;
            instance.collectionTotal = in.readInt() * 10;
            instance.collectionStatus = 0;
            instance.effectPlayerD.setAnimationLoop(0, true, true);
         } else if(i == 2) {
            // Type 2 and 3 harvests read only the level, discard the rest and return the building
            // to idle.
            in.readInt();
            instance.furnaceLevel = in.readByte();
            in.readShort();
            in.readShort();
            in.readShort();
            instance.furnaceStatus = 0;
         } else if(i == 3) {
            in.readInt();
            instance.workshopLevel = in.readByte();
            in.readShort();
            in.readShort();
            in.readShort();
            instance.workshopStatus = 0;
         }

         // The listener receives the building index, so what runs when the dialog is dismissed can
         // depend on which building was harvested.
         MessageDialog dialog = (MessageDialog)UiResources.getInstance().createWidget(102);
         dialog.showWithButtons((String)null, "确定", (String)null, displayMsg);
         dialog.addListener(new ScratchTicketAction(dialog, i));
      } else if(type == 2) {
         i = in.readByte();
         if(i == 1) {
            // The received value is scaled by 10 / 60 before arming the countdown. Worked example:
            // 3600 becomes 600 units.
            instance.collectionDuration = in.readInt() * 10 / 60;
            instance.startStun(true, instance.collectionDuration);
            instance.collectionStatus = 1;
         } else if(i == 2) {
            instance.raidDuration = in.readInt() * 10 / 60;
            instance.startRaid(instance.raidDuration);
            instance.furnaceStatus = 1;
         } else if(i == 3) {
            instance.guardDuration = in.readInt() * 10 / 60;
            instance.startGuard(instance.guardDuration);
            instance.workshopStatus = 1;
         }
      } else if(type == 0) {
         MessageDialog dialog;
         (dialog = (MessageDialog)UiResources.getInstance().createWidget(102)).show("提示", displayMsg);
         dialog.addListener(new BackAction(dialog));
      } else if(type != 3 && type != 4) {
         if(type == 5) {
            MessageDialog dialog;
            (dialog = (MessageDialog)UiResources.getInstance().createWidget(102)).showWithButtons((String)null, "确定", "返回", "您的洞府正在被攻伐，请稍后重试！");
            dialog.addListener(new DismissAction(dialog));
         }
      }

   }

   /**
    * Reads recipe details for the building at selectedSlot: energy cost, the building's full
    * duration, the list of required items and the list of products. It then counts owned
    * requirements, decides rewardReady and opens the craft panel at panelState 2.
    */
   public static void onProductInfo(DataInputStream in) throws IOException {
      GameManager.getInstance().connection.release();
      short status = in.readShort();
      String msg = in.readUTF();
      (new StringBuffer()).append("得到生产道具信息status:").append(status).toString();
      (new StringBuffer()).append("得到生产道具信息msg:").append(msg).toString();
      if(status == 0) {
         return;
      }

      CaveDwelling cave;
      if((cave = (CaveDwelling)UiResources.getInstance().findWidgetById(621)) == null) {
         return;
      }

      cave.scrollOffset = 0;
      cave.craftList.clear();
      cave.energyCost = in.readInt();
      in.readInt();
      cave.materialList.clear();
      Item2 item;
      // The duration field is read only when the selected building is type 1 to 3; for type 0 no
      // int is taken here, and the next read is the requirement count.
      byte curType = ((Byte)cave.actionTypes.get(cave.selectedSlot)).byteValue();
      int itemNum;
      int i;
      if(curType == 1) {
         cave.collectionTotal = in.readInt() * 10;
      } else if(curType == 2) {
         cave.raidTotal = in.readInt() * 10;
      } else if(curType == 3) {
         cave.guardTotal = in.readInt() * 10;
      }

      itemNum = in.readInt();

      // Each entry is key, name, level, quality and count, in that order; requirements go to
      // craftList, products to materialList.
      for(i = 0; i < itemNum; ++i) {
         item = new Item2();
         item.key = in.readUTF();
         item.name = in.readUTF();
         item.level = in.readShort();
         item.quality = in.readShort();
         item.count = in.readInt();
         cave.craftList.add(item);
      }

      itemNum = in.readInt();

      for(i = 0; i < itemNum; ++i) {
         item = new Item2();
         item.key = in.readUTF();
         item.name = in.readUTF();
         item.level = in.readShort();
         item.quality = in.readShort();
         item.count = in.readInt();
         cave.materialList.add(item);
      }

      // itemNeeded must be rebuilt before canCraft, which indexes it by craftList position.
      cave.refreshNeeded();
      cave.rewardReady = cave.canCraft();
      cave.panelState = 2;
      cave.selectedIndex = 0;
   }

   /**
    * Reports why an attack request was refused: type 3 no attempts left, 4 a cooldown, 5 no such
    * cave, 6 not attackable, 7 already under attack; 0 to 2 show nothing.
    */
   public static void onAttackResult(DataInputStream in) throws IOException {
      GameManager.getInstance().connection.release();

      byte type = in.readByte();
      in.readLong();
      int cooldown = in.readInt();
      switch(type) {
      case 0:
         return;
      case 1:
         return;
      case 2:
         return;
      case 3:
         GameManager.getInstance().showDialog(3, "没有攻伐剩余次数");
         return;
      case 4:
         if(cooldown > 0) {
            // The cooldown is in seconds. Worked example: 3725 gives 1 hour 2 minutes, and the
            // message then includes hours.
            long hour = (long)(cooldown / 3600);
            long minute = (long)(cooldown / 60 % 60);
            String text;
            if(hour > 0L) {
               text = (new StringBuffer()).append("离上一次攻伐时间间隔太短,请再过").append(hour).append("小时").append(minute).append("分钟后再攻伐").toString();
            } else {
               // Under a minute rounds up so the message never says zero. Worked example: 45
               // seconds gives 0 hours and 0 minutes, then shows 1 minute; a cooldown of 0 or less
               // shows nothing.
               if(hour == 0L && minute == 0L && cooldown > 0) {
                  minute = 1L;
               }

               text = (new StringBuffer()).append("离上一次攻伐时间间隔太短,请再过").append(minute).append("分钟后再攻伐").toString();
            }

            GameManager.getInstance().showDialog(3, text);
            return;
         }
         break;
      case 5:
         GameManager.getInstance().showDialog(3, "目标洞府不存在");
         return;
      case 6:
         GameManager.getInstance().showDialog(3, "目标洞府无法攻伐");
         return;
      case 7:
         GameManager.getInstance().showDialog(3, "目标洞府正在被攻伐中");
         break;
      default:
         break;
      }

   }

   /**
    * Builds the attack log: a header with the lost count and entry count, then one attacker name
    * and result byte per entry. Result 0 gives a repelled line and 1 a loss line naming itemName
    * and the lost count. The lines are joined with '|' and wrapped to 179 pixels for drawMessages.
    */
   public static void onBattleLog(DataInputStream in) throws IOException {
      GameManager.getInstance().connection.release();
      if(in.readByte() == 0) {
         return;
      }

      int lostCount = in.readInt();
      byte entryCount = in.readByte();
      CaveDwelling cave;
      if((cave = (CaveDwelling)UiResources.getInstance().findWidgetById(621)) == null) {
         return;
      }

      cave.messageBuffer = new StringBuffer();

      for(int i = 0; i < entryCount; ++i) {
         String attacker = in.readUTF();
         byte result;
         // Only results 0 and 1 produce text; any other result is consumed without a line, keeping
         // the stream aligned.
         if((result = in.readByte()) == 0) {
            cave.messageBuffer.append(cave.msgPrefix);
            cave.messageBuffer.append(attacker);
            cave.messageBuffer.append(cave.msgSuffix1);
            cave.messageBuffer.append(cave.msgSeparator);
         } else if(result == 1) {
            cave.messageBuffer.append(cave.msgPrefix);
            cave.messageBuffer.append(attacker);
            cave.messageBuffer.append(cave.msgSuffix2);
            cave.messageBuffer.append(cave.itemName);
            cave.messageBuffer.append("x" + lostCount);
            cave.messageBuffer.append(cave.msgSeparator);
         }
      }

      // With no entries the log holds one empty line, so drawMessages still has a line to show.
      if(entryCount > 0) {
         cave.messageLines = GameUtils.wrapTextBySeparator(cave.messageBuffer.toString(), GameCanvas.font, '|', cave.messageWrapWidth);
      } else {
         cave.messageLines = new String[]{""};
      }

      cave.panelState = 2;
   }

   /**
    * True only when every requirement's count is covered by the bag totals in itemNeeded and the
    * energy cost does not exceed world.itemId. An empty craftList therefore depends on energy
    * alone.
    */
   private boolean canCraft() {
      int n = this.craftList.size();

      for(int i = 0; i < n; ++i) {
         Item2 item = (Item2)this.craftList.get(i);
         if(this.itemNeeded[i] < item.count) {
            return false;
         }
      }

      if(this.energyCost > GameManager.getInstance().world.itemId) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Reads the reply to a start request: status 0 ends there. Otherwise a building type, a short
    * that only type 1 keeps as collectionPending, and a message. Status 1 marks that building
    * running, arms its countdown from the stored full duration, records the chosen key and returns
    * to the building page.
    */
   public static void onWaterRestore(DataInputStream in) throws IOException {
      GameManager.getInstance().connection.release();
      CaveDwelling cave;
      if((cave = (CaveDwelling)UiResources.getInstance().findWidgetById(621)) == null) {
         return;
      }

      short status;
      if((status = in.readShort()) == 0) {
         return;
      }

      byte type = in.readByte();
      switch(type) {
      case 0:
         in.readShort();
         break;
      case 1:
         cave.collectionPending = in.readShort();
         break;
      case 2:
         in.readShort();
         break;
      case 3:
         in.readShort();
         break;
      default:
         break;
      }
      String msg = in.readUTF();
      (new StringBuffer()).append("开始生产status:").append(status).toString();
      (new StringBuffer()).append("开始生产msg:").append(msg).toString();
      if(status == 1) {
         // Product names are joined with commas and become the running text for types 2 and 3.
         // Worked example: products a and b give a,b.
         int num = cave.materialList.size();
         String str = "";

         for(int i = 0; i < num; ++i) {
            Item2 temp = (Item2)cave.materialList.get(i);
            if(i == 0) {
               str = str + temp.name;
            } else {
               str = str + "," + temp.name;
            }
         }

         if(type == 1) {
            cave.collectionStatus = 1;
            cave.collectionDuration = 0;
            // The countdown starts from the full duration read by onProductInfo, so the bar starts
            // empty and fills as the timer falls.
            cave.startStun(true, cave.collectionTotal);
            cave.collectionTarget = cave.selectedName;
         } else if(type == 2) {
            cave.furnaceStatus = 1;
            cave.raidDuration = 0;
            cave.startRaid(cave.raidTotal);
            cave.raidParticipants = str;
            cave.raidTarget = cave.selectedName;
            cave.raidTargetLevel = cave.craftCount;
         } else if(type == 3) {
            cave.workshopStatus = 1;
            cave.guardDuration = 0;
            cave.startGuard(cave.guardTotal);
            cave.guardParticipants = str;
            cave.guardTarget = cave.selectedName;
            cave.guardTargetLevel = cave.craftCount;
         }

         cave.panelState = 0;
      }
   }

   /**
    * Reads a speed-up result. On status 1 the new remaining time, in seconds, re-arms the
    * countdown of the building at selectedSlot, not a building named in the reply.
    */
   public static void onSpeedUpItem(DataInputStream in) throws IOException {
      GameManager.getInstance().connection.release();
      short status = in.readShort();
      String msg = in.readUTF();
      (new StringBuffer()).append("加速道具status:").append(status).toString();
      (new StringBuffer()).append("加速道具msg:").append(msg).toString();
      if(status == 1) {
         CaveDwelling cave;
         if((cave = (CaveDwelling)UiResources.getInstance().findWidgetById(621)) == null) {
            return;
         }

         byte curType = ((Byte)cave.actionTypes.get(cave.selectedSlot)).byteValue();
         if(curType == 1) {
            cave.collectionDuration = in.readInt() * 10;
            cave.startStun(true, cave.collectionDuration);
         } else if(curType == 2) {
            cave.raidDuration = in.readInt() * 10;
            cave.startRaid(cave.raidDuration);
         } else if(curType == 3) {
            cave.guardDuration = in.readInt() * 10;
            cave.startGuard(cave.guardDuration);
         }
      }
   }

   /**
    * Reads the result of a watering. It marks the helper in the pending social entries and then
    * updates the tree's status, filled slot count and animation on the cave screen.
    */
   public static void onTreeWatered(DataInputStream in) throws IOException {
      byte status = in.readByte();
      (new StringBuffer()).append("摇钱树浇灌放回 status  :").append(status).toString();
      if(status == 1) {
         byte newStatus = in.readByte();
         byte filled = in.readByte();
         long helperId;
         SocialPage page;
         Vector friends;
         // Helper marking happens only when the helper is not the local player, social widget 610
         // exists and the pending vector has entries; matching entries get rarity 1.
         if((helperId = in.readLong()) != GameManager.getInstance().world.lastTime
               && (page = (SocialPage)UiResources.getInstance().findWidgetById(610)) != null
               && (friends = GameManager.getInstance().pendingMessages) != null && friends.size() != 0) {
            int size = friends.size();

            for(int i = 0; i < size; ++i) {
               ShopItem friend;
               if((friend = (ShopItem)friends.elementAt(i)).startTime == helperId) {
                  friend.rarity = 1;
               }
            }
         }

         CaveDwelling cave;
         if((cave = (CaveDwelling)UiResources.getInstance().findWidgetById(621)) == null) {
            return;
         }

         cave.treeStatus = newStatus;
         cave.treeFilled = filled;
         // treeHelpFlag is set on any successful watering reply, which switches a visitor's tab to
         // the dimmed watered label.
         cave.treeHelpFlag = 1;
         if(cave.treeStatus == 1) {
            cave.effectPlayerC.setAnimationLoop(1, true, true);
         } else if(cave.treeStatus == 2) {
            cave.effectPlayerC.setAnimationLoop(2, true, true);
         } else if(cave.treeStatus == 3) {
            cave.effectPlayerC.setAnimationLoop(0, true, true);
         }
      }

   }

   /**
    * Reads the list of helpers who watered the tree, formats each time as month, day and hour in
    * the default time zone, and opens the list view on its first page.
    */
   public static void onTreeHelpers(DataInputStream in) throws IOException {
      GameManager.getInstance().connection.release();
      byte status = in.readByte();
      if(status == 1) {
         CaveDwelling cave;
         if((cave = (CaveDwelling)UiResources.getInstance().findWidgetById(621)) == null) {
            return;
         }

         cave.friendList.clear();
         Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
         byte count = in.readByte();

         for(int i = 0; i < count; ++i) {
            ShopItem entry = new ShopItem();
            String name = in.readUTF();
            // Times arrive in seconds and are scaled to milliseconds for Date.
            long time = in.readLong() * 1000L;
            entry.title = name;
            calendar.setTime(new Date(time));
            // Calendar field 2 is MONTH, counted from 0, hence the +1; field 5 is DAY_OF_MONTH.
            String month = (new StringBuffer()).append(String.valueOf(calendar.get(2) + 1)).append("月").toString();
            String day = (new StringBuffer()).append(String.valueOf(calendar.get(5))).append("日").toString();
            String hour = (new StringBuffer()).append(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))).append("时").toString();
            entry.owner = (new StringBuffer()).append(month).append(day).append(hour).toString();
            cave.friendList.add(entry);
         }

         cave.panelState = 1;
         if(count > 0) {
            cave.selectedIndex = 0;
         } else {
            cave.selectedIndex = -1;
         }

         cave.pageIndex = 0;
         // Truncating division sets the page count. Worked example: 12 helpers at 5 per page give
         // 11 / 5 + 1 = 3 pages.
         cave.pageCount = (count - 1) / cave.rowsPerPage + 1;
      }

   }

   /**
    * Reads the price of finishing a building at once and opens the purchase panel with that
    * building's caption and description; types other than 1 to 3 open nothing.
    */
   public static void onSpeedUpPrice(DataInputStream in) throws IOException {
      GameManager.getInstance().connection.release();
      byte status = in.readByte();
      if(status == 1) {
         byte dongfuType = in.readByte();
         int price = in.readInt();
         CaveDwelling cave;
         if((cave = (CaveDwelling)UiResources.getInstance().findWidgetById(621)) == null) {
            return;
         }

         if(dongfuType == 1) {
            ItemPurchasePanel.openAccelerate("聚宝盆加速付费", "可使用元宝立刻完成聚宝盆的聚宝", 0L, price, (byte)1);
         } else if(dongfuType == 2) {
            ItemPurchasePanel.openAccelerate("八卦炉加速付费", "可使用元宝立刻完成八卦炉的炼制", 0L, price, (byte)2);
         } else if(dongfuType == 3) {
            ItemPurchasePanel.openAccelerate("天工坊加速付费", "可使用元宝立刻完成天工坊的制造", 0L, price, (byte)3);
         }
      }

   }

   /**
    * Reads a paid speed-up result. Success marks the named building ready straight away; status 0
    * reports low balance and 2 a busy server.
    */
   public static void onSpeedUpPaid(DataInputStream in) throws IOException {
      GameManager.getInstance().connection.release();
      byte status = in.readByte();
      byte dongfuType = in.readByte();
      if(status == 1) {
         CaveDwelling cave;
         if((cave = (CaveDwelling)UiResources.getInstance().findWidgetById(621)) == null) {
            return;
         }

         if(dongfuType == 1) {
            cave.collectionStatus = 2;
         } else if(dongfuType == 2) {
            cave.furnaceStatus = 2;
         } else if(dongfuType == 3) {
            cave.workshopStatus = 2;
         }
      } else if(status == 0) {
         GameManager.getInstance().showDialog(1, "您的余额不足");
      } else if(status == 2) {
         GameManager.getInstance().showDialog(1, "系统繁忙");
      }

      (new StringBuffer()).append("洞府加速放回status：").append(status).append("dongfuType").append(dongfuType).toString();
   }

   /**
    * Returns the key of the row at selectedIndex, which callers reach only after checking the list
    * is not empty.
    */
   private String getSelectedName(ObjectList listData) {
      Item2 item = (Item2)listData.get(this.selectedIndex);
      return item.key;
   }

   /**
    * Returns the screen stored by onRobResult, or null before that reply has arrived.
    */
   static CaveDwelling getInstance() {
      return instance;
   }

   /**
    * Exposes the type 1 building's level to other classes in the package.
    */
   static byte getCraftLevel(CaveDwelling cave) {
      return cave.collectionLevel;
   }

   static short getDurability(CaveDwelling cave) {
      return cave.durability;
   }
}
