/*
 * Runs a shop screen in four states: selling from the bag (1), buying from a 3×9 grid the server
 * fills (2), repairing equipment (3), and entering a count (4). Static handlers read server
 * records and open or update the single shop widget, id 302. The buy grid keeps parallel arrays
 * indexed like the item slots, and buildItemTexts turns them into the display strings that
 * paintContent draws. Count entry saves the previous state in prevMode. Confirming a count then
 * sells, or sends a buy command, and returns to that state. handleServerReply shows the result of
 * a buy or sell.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public final class ItemShop extends BaseScreen implements SelectionSource {
   private String title;
   
   private int itemCount;
   
   /**
    * State to return to when count entry ends: 1 for selling, 2 for buying. State 3 does not
    * change it.
    */
   private int prevMode;
   
   private final int lineHeight;
   
   private final int rowTextY;
   
   private final int listTop;
   
   /**
    * Price of the item under the cursor, or 0 when the cursor is not on an item; shown in the
    * price row in states 1 and 2.
    */
   private long selectedPrice;
   
   private final int cellWidth;
   
   private final int cellHeight;
   
   private final int gridHeight;
   
   private final int gridOffsetX;
   
   private final int gridTop;
   
   private final int priceRowTop;
   
   private final int detailTop;
   
   private final int detailRows;
   
   private final int detailBodyHeight;
   
   /**
    * Buy grid slots, 27 long. Only the first itemCount entries are filled and the rest stay null.
    * The other arrays from bindTypes to unbindTypes are parallel to it by slot index.
    */
   private Item2[] items;
   
   private byte[] bindTypes;
   
   private long[] expireTimes;
   
   private short[] levelLimits;
   
   private byte[] bindLevels;
   
   private short[] repairCosts;
   
   private byte[] unbindTypes;
   
   private String[] bindTexts;
   
   private String[] usageTexts;
   
   private String[] expireTexts;
   
   private String[] levelTexts;
   
   private String[] classTexts;
   
   private String[] unbindTexts;
   
   private String[] priceTexts;
   
   /**
    * Shop currency switch: 3 pays and displays in world.merit with the gem counter. Every other
    * value uses world.money and the triple counter.
    */
   private byte shopType;
   
   private final int listOffsetY;
   
   private ItemTabBar tabBar;
   
   private String[] repairLabels;
   
   private final int repairTop;
   
   private final int repairBoxTop;
   
   private final int equipRowTop;
   
   private final int allRowTop;
   
   private long equipRepairPrice;
   
   private long allRepairPrice;
   
   private int countBoxHeight;
   
   private int countBoxWidthHalf;
   
   private int arrowHeight;
   
   /**
    * Current count in the count entry panel (state 4); kept between 1 and maxCount by the left and
    * right keys.
    */
   private int buyCount;
   
   private int maxCount;
   
   private Item2 selectedItem;
   
   /**
    * buyCount times the selected item's price, recomputed on each count change so the panel and
    * the balance check agree.
    */
   private long totalPrice;
   
   public ItemShop(int id) {
      super(id);
      this.lineHeight = GameCanvas.fontHeight;
      this.rowTextY = this.lineHeight + 10;
      this.listTop = UiPainter.statusRowOffset + 2;
      this.cellWidth = UiPainter.frameWidth + 2;
      this.cellHeight = UiPainter.frameHeight + 5;
      this.gridHeight = this.cellHeight * 3 - 5;
      // Centres nine cells in the 216-wide panel. Shifts bind looser than minus, so this is (216 -
      // 9*cellWidth - 2) / 2. With a cell width of 22 that gives (216 - 198 - 2) >> 1 = 8.
      this.gridOffsetX = 216 - this.cellWidth * 9 - 2 >> 1;
      this.gridTop = UiPainter.headerHeight;
      this.priceRowTop = this.gridTop + 3 * this.cellHeight;
      this.detailTop = this.priceRowTop + this.rowTextY + 3;
      // Number of whole font lines left for the detail box after the grid, the price row and the
      // list top, each with its 3-pixel gap, are taken out of the list height.
      this.detailRows = (UiPainter.listHeight
                         - (this.gridHeight + 3)
                         - (this.rowTextY + 3)
                         - (this.listTop + 3))
                        / GameCanvas.fontHeight;
      this.detailBodyHeight = this.detailRows * GameCanvas.fontHeight + 6;
      this.listOffsetY = this.gridTop;
      this.repairTop = this.gridTop;
      this.repairBoxTop = this.repairTop + 2 * this.lineHeight + 3;
      // Centres two repair rows vertically in the 140-high repair box. Each row is 22 + lineHeight
      // high, with 10 pixels between them. With lineHeight 16: (140 - 76 - 10) >> 1 = 27 pixels
      // below the box top.
      this.equipRowTop =
      this.repairBoxTop + (140 - (22 + this.lineHeight << 1) - 10 >> 1);
      this.allRowTop = this.equipRowTop + (22 + this.lineHeight + 10);
      this.countBoxHeight = this.lineHeight + 6;
      this.countBoxWidthHalf = UiResources.darkArrowsImage.getWidth();
      this.arrowHeight = UiResources.darkArrowsImage.getHeight();
      this.setBounds(12, 12, 216, 285);
   }
   
   /**
    * Builds the buy shop from a server record unless the flag byte is 0 or a shop is already open.
    * Its fields are read in a fixed order that must match the sender. The title comes first, then
    * a discarded string, the shop type, a count and one block per item. A count above 27 throws
    * IllegalArgumentException, which the catch prints, so the shop is never added.
    */
   public static final void readShopData(DataInputStream stream) {
      try {
         byte flag;
         if ((flag = stream.readByte()) == 0) {
            return;
         }
         
         ItemShop existing;
         if ((existing = (ItemShop)UiResources.getInstance().findWidgetById(302)) != null) {
            return;
         }
         
         ItemShop shop;
         (shop = (ItemShop)ItemFactory.create(302)).title = stream.readUTF();
         // second string is read and discarded
         stream.readUTF();
         shop.shopType = stream.readByte();
         shop.getClass();
         shop.getClass();
         Item2[] readItems = new Item2[27];
         byte[] readBindTypes = new byte[27];
         short[] readUnused = new short[27];
         long[] readExpireTimes = new long[27];
         short[] readLevelLimits = new short[27];
         byte[] readBindLevels = new byte[27];
         short[] readRepairCosts = new short[27];
         byte[] readUnbindTypes = new byte[27];
         int count;
         // 27 is the 3×9 grid size; the message means "count too large".
         if ((count = stream.readInt()) > 27) {
            throw new IllegalArgumentException("数目过大 " + count);
         } else {
            shop.itemCount = count;
            
            // Each item block is read field by field in stream order. Reordering any read here
            // would misalign every later field.
            for (int i = 0; i < count; ++i) {
               readItems[i] = new Item2();
               readItems[i].key = stream.readUTF();
               readItems[i].count = stream.readInt();
               readItems[i].level = stream.readShort();
               readItems[i].quality = stream.readShort();
               readItems[i].name = stream.readUTF();
               readItems[i].description = stream.readUTF();
               readBindTypes[i] = stream.readByte();
               readItems[i].price = stream.readLong();
               readUnused[i] = stream.readShort();
               readExpireTimes[i] = stream.readLong();
               readItems[i].type = stream.readByte();
               readItems[i].subType = stream.readByte();
               readLevelLimits[i] = stream.readShort();
               readBindLevels[i] = stream.readByte();
               readRepairCosts[i] = stream.readShort();
               readUnbindTypes[i] = stream.readByte();
            }
            
            shop.items = readItems;
            shop.bindLevels = readBindLevels;
            shop.levelLimits = readLevelLimits;
            shop.repairCosts = readRepairCosts;
            shop.unbindTypes = readUnbindTypes;
            shop.expireTimes = readExpireTimes;
            shop.bindTypes = readBindTypes;
            // The arrays are assigned before the selection is set, because onSelectionChanged
            // reads items[selectedIndex] in state 2. buildItemTexts needs itemCount and the
            // parallel arrays in place.
            shop.getClass();
            shop.setState(2);
            shop.setSelection(0);
            shop.buildItemTexts();
            UiResources.getInstance().addWidget(shop);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Handles server replies for an open shop and does nothing if no shop widget exists. Command
    * 13001 reports a buy result code. The codes mean success, item missing, too little merit or
    * money, bag full, and bag full asking for expansion. Unknown codes show nothing.
    */
   public static final void handleServerReply(int command, DataInputStream stream) throws IOException {
      ItemShop shop;
      if ((shop = (ItemShop)UiResources.getInstance().findWidgetById(302)) != null) {
         switch (command) {
            case 13001:
               byte buyResult;
               switch (buyResult = stream.readByte()) {
                  case 1:
                     GameManager.getInstance().showDialog(1, "购买成功");
                     break;
                  case 2:
                     GameManager.getInstance().showDialog(1, "道具不存在");
                     break;
                  case 3:
                     // The shortfall message names merit ("战功") for shop type 3 and money
                     // otherwise, matching the currency drawPrice shows.
                     String message = shop.shopType == 3 ? "战功不足" : "金钱不足";
                     GameManager.getInstance().showDialog(1, message);
                     break;
                  case 4:
                     GameManager.getInstance().showDialog(1, "背包已满");
                     break;
                  case 5:
                     GameManager.getInstance().showDialog(1, "背包已满，请扩充背包");
                     break;
                  default:
               }
               break;
            // Sell reply: 0 shows "sell failed", 1 removes the sold bag entry, and any other code
            // shows "item cannot be sold".
            case 13002:
               byte sellResult;
               switch (sellResult = stream.readByte()) {
                  case 0:
                     GameManager.getInstance().showDialog(1, "出售失败");
                     
                     return;
                  case 1:
                     // On success the server sends the bag index of the sold item, and that entry
                     // leaves the bag.
                     int itemIndex = stream.readInt();
                     GameManager.getInstance().world.removeItem(GameManager.getInstance().world.bagItems[itemIndex]);
                     return;
                  default:
                     GameManager.getInstance().showDialog(1, "道具不可出售");
               }
            default:
         }
      }
   }
   
   /**
    * Opens the shop in sell mode (state 1) when the flag byte is non-zero and no shop is already
    * open. IOException is swallowed. Selection 5 is the first index that computeX maps to column
    * 2, the item list.
    */
   public static final void handleBuyRequest(DataInputStream stream) {
      try {
         byte flag;
         if ((flag = stream.readByte()) == 0) {
            return;
         }
         
         if (UiResources.getInstance().findWidgetById(302) != null) {
            return;
         }
         
         ItemShop shop;
         (shop = (ItemShop)UiResources.getInstance().createWidget(302)).getClass();
         shop.setState(1);
         shop.setSelection(5);
      } catch (IOException e) {
      }
   }
   
   /**
    * On flag 1, reads the equipped and all-equipment repair prices. It then switches a new or
    * existing shop to repair mode. Any exception, including a short stream, leaves the shop
    * unchanged.
    */
   public static final void handleTradeResult(DataInputStream stream) {
      try {
         byte flag;
         if ((flag = stream.readByte()) == 1) {
            long equipPrice = stream.readLong();
            long allPrice = stream.readLong();
            ItemShop shop;
            if ((shop = (ItemShop)UiResources.getInstance().findWidgetById(302)) == null) {
               shop = (ItemShop)UiResources.getInstance().createWidget(302);
            }
            
            shop.getClass();
            shop.setState(3);
            shop.equipRepairPrice = equipPrice;
            shop.allRepairPrice = allPrice;
         }
      } catch (Exception e) {
      }
   }
   
   /**
    * Sets the title for the new state: sell, buy or repair shop. States 1 and 2 are recorded in
    * prevMode so resetBuy can return to them. State 4 keeps the previous title. The tab bar is
    * created only once and starts on tab 0.
    */
   protected final void onStateChanged() {
      switch (this.state) {
         case 1:
            this.title = "出售商店";
            if (this.tabBar == null) {
               this.tabBar = new ItemTabBar(this);
               this.tabBar.setSelected(0);
            }
            
            this.prevMode = this.state;
            return;
         case 2:
            this.title = "购买商店";
            this.prevMode = this.state;
            return;
         case 3:
            this.title = "修理商店";
            this.repairLabels = new String[]{"", ""};
            break;
      }
   }
   
   /**
    * Updates selectedPrice from the new cursor position. In sell mode the price comes from the tab
    * bar's current item only when the cursor is in column 2. In buy mode it comes from the grid
    * slot, and an empty slot gives 0.
    */
   protected final void onSelectionChanged() {
      switch (this.state) {
         case 1:
            this.tabBar.refresh();
            switch (this.selectedX) {
               // If column 2 has no current item, control falls into the default branch and the
               // price becomes 0.
               case 2: {
                  Item2 item;
                  if ((item = (Item2)this.tabBar.getCurrentItem()) != null) {
                     this.selectedPrice = item.price;
                     return;
                  }
               }
               default:
                  this.selectedPrice = 0L;
            }
            break;
         case 2:
            Item2 slotItem;
            if ((slotItem = this.items[this.selectedIndex]) == null) {
               this.selectedPrice = 0L;
            } else {
               this.selectedPrice = slotItem.price;
            }
            break;
      }
   }
   
   /**
    * Maps a flat selection index to a column. In sell mode indices 0 to 4 are column 1 and 5
    * onward are column 2; e.g. index 7 is column 2. Other states use column 0.
    */
   protected final int computeX(int index) {
      switch (this.state) {
         case 1:
            if (index < 5) {
               return 1;
            }
            
            return 2;
         default:
            break;
      }
      
      return 0;
   }
   
   /**
    * Maps an index to a row within its column. In sell mode, column 1 uses the index itself and
    * column 2 subtracts 5, so index 7 is row 2. Other states return 1.
    */
   protected final int computeY(int column, int index) {
      switch (this.state) {
         case 1:
            switch (column) {
               case 1:
                  return index;
               default:
                  return index - 5;
            }
         default:
            break;
      }
      
      return 1;
   }
   
   /**
    * Dispatches key presses by state. Key 262144 closes the shop and 131072 or 8192 confirm. In
    * the grids, 1, 4, 8 and 2 move up, down, left and right, as the index arithmetic below shows.
    * Each branch handles at most one key per call and returns.
    */
   protected final void handleInput() {
      switch (this.state) {
         case 1:
            if (GameCanvas.isKeyPressed(262144)) {
               this.close();
               break;
            }
            
            int picked;
            Item2 item;
            switch (this.selectedX) {
               case 1:
                  // Column 1 is the tab row. The navigate results -2 and -1 mean there is no new
                  // selection, and any other value is the index to select.
                  switch (picked = this.tabBar.navigate(1)) {
                     case -2:
                     case -1:
                        return;
                     default:
                        this.setSelection(picked);
                        return;
                  }
               default:
                  switch (picked = this.tabBar.navigate(2)) {
                     case -2:
                        return;
                     // -1 from navigate means the key was not used for movement, so confirm keys
                     // are checked against the current bag item.
                     case -1:
                        if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)
                                 || (item = (Item2)this.tabBar.getCurrentItem()) == null) {
                           return;
                        }
                        
                        // Selling goes ahead only when isSellable() returns true. Otherwise the
                        // not-sellable dialog is shown.
                        if (!item.isSellable()) {
                           GameManager.getInstance().showDialog(1, "该道具不可出售");
                           return;
                        }
                        
                        if (item != null) {
                           // A single item is offered for sale directly; a stack goes through
                           // count entry with both the maximum and the start count set to the
                           // stack size.
                           if (item.count == 1) {
                              this.confirmSell(item, 1);
                              return;
                           }
                           
                           if (item != null) {
                              this.beginBuy(item.count, item.count, item);
                           }
                        }
                        return;
                     default:
                        this.setSelection(picked);
                        return;
                  }
            }
         case 2:
            // Moves one row up and wraps from the top row to the bottom: index 3 becomes 3 + 18 =
            // 21, index 12 becomes 3.
            if (GameCanvas.isKeyPressed(1)) {
               if (this.selectedIndex < 9) {
                  this.setSelection(this.selectedIndex + 18);
                  return;
               }
               
               this.setSelection(this.selectedIndex - 9);
               return;
            }
            
            // Moves one row down and wraps from the bottom row to the top: index 20 becomes 2,
            // index 5 becomes 14.
            if (GameCanvas.isKeyPressed(4)) {
               if (this.selectedIndex >= 18) {
                  this.setSelection(this.selectedIndex - 18);
                  return;
               }
               
               this.setSelection(this.selectedIndex + 9);
               return;
            }
            
            // Moves left and wraps within the row: index 9 (start of row two) becomes 9 + 9 - 1 =
            // 17.
            if (GameCanvas.isKeyPressed(8)) {
               if (this.selectedIndex % 9 == 0) {
                  this.setSelection(this.selectedIndex + 9 - 1);
                  return;
               }
               
               this.setSelection(this.selectedIndex - 1);
               return;
            }
            
            // Moves right and wraps within the row: index 17 (end of row two) becomes 9.
            if (GameCanvas.isKeyPressed(2)) {
               if (this.selectedIndex % 9 == 8) {
                  this.setSelection(this.selectedIndex - 8);
                  return;
               }
               
               this.setSelection(this.selectedIndex + 1);
               return;
            }
            
            // Confirm on an empty slot does nothing. On a filled slot it opens a menu offering
            // buy, details and back, with ShopItemMenuAction as listener.
            if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
               if (this.items[this.selectedIndex] == null) {
                  return;
               }
               
               SelectMenu menu;
               (menu = (SelectMenu)((SelectMenu)UiResources.getInstance().createWidget(104)))
                  .setItems(new String[]{
                                "购买",
                                "详情",
                                "返回"
                             });
               menu.addListener(new ShopItemMenuAction(this,
                             menu));
               return;
            }
            
            if (GameCanvas.isKeyPressed(262144)) {
               this.close();
               return;
            }
            break;
         case 3:
            // Up and down both toggle between the two repair rows, 0 (equipped) and 1 (all). Left
            // and right are swallowed so they do nothing.
            if (GameCanvas.isKeyPressed(1)) {
               if (this.selectedIndex == 0) {
                  this.setSelection(1);
                  return;
               }
               
               this.setSelection(0);
               return;
            }
            
            if (GameCanvas.isKeyPressed(4)) {
               if (this.selectedIndex == 0) {
                  this.setSelection(1);
                  return;
               }
               
               this.setSelection(0);
               return;
            }
            
            if (GameCanvas.isKeyPressed(8) || GameCanvas.isKeyPressed(2)) {
               return;
            }
            
            if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
               if (this.selectedIndex == 0) {
                  GameManager.getInstance().connection.repairEquipped();
                  return;
               }
               
               GameManager.getInstance().connection.repairAll();
               return;
            }
            
            if (GameCanvas.isKeyPressed(262144)) {
               this.close();
               return;
            }
            break;
         case 4:
            // Left (pressed or held) lowers the count and wraps 1 to maxCount. Right raises it and
            // wraps maxCount to 1. With a maximum of 99, pressing left at 1 gives 99.
            if (!GameCanvas.isKeyPressed(8) && !GameCanvas.isKeyHeld(8)) {
               if (!GameCanvas.isKeyPressed(2) && !GameCanvas.isKeyHeld(2)) {
                  if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
                     switch (this.prevMode) {
                        case 1:
                           this.confirmSell(this.selectedItem, this.buyCount);
                           this.resetBuy();
                           return;
                        case 2:
                           // A buy is refused locally when the total exceeds the balance (world.merit
                           // for shop type 3, world.money otherwise), and the panel stays open.
                           if (this.totalPrice > (this.shopType == 3 ? GameManager.getInstance().world.merit : GameManager.getInstance().world.money)) {
                              GameManager.getInstance().showDialog(1, this.shopType == 3 ? "战功不足" : "游戏币不足");
                              return;
                           }
                           
                           GameManager.getInstance().connection.sendCmd13001(this.shopType, this.selectedItem.key, this.buyCount);
                           this.resetBuy();
                           return;
                        default:
                           return;
                     }
                  }
                  
                  if (GameCanvas.isKeyPressed(262144)) {
                     this.resetBuy();
                     return;
                  }
               } else {
                  if (this.buyCount >= this.maxCount) {
                     this.setBuyCount(1);
                     return;
                  }
                  
                  this.setBuyCount(this.buyCount + 1);
                  return;
               }
            } else if (this.buyCount <= 1) {
               this.setBuyCount(this.maxCount);
               return;
            } else {
               this.setBuyCount(this.buyCount - 1);
               return;
            }
         default:
      }
   }
   
   /**
    * Fills the display strings for the first itemCount slots from the parallel arrays read in
    * readShopData. A text left null for an item is skipped when painting. The resulting arrays are
    * itemCount long, so readers must keep selectedIndex below itemCount.
    */
   private void buildItemTexts() {
      this.bindTexts = new String[this.itemCount];
      this.usageTexts = new String[this.itemCount];
      this.expireTexts = new String[this.itemCount];
      this.levelTexts = new String[this.itemCount];
      this.classTexts = new String[this.itemCount];
      this.unbindTexts = new String[this.itemCount];
      this.priceTexts = new String[this.itemCount];
      
      for (int i = 0; i < this.itemCount; ++i) {
         // Bind types 0 to 3 map to unbound, bind on equip, bind on pickup and bind on use. Any
         // other value leaves the text null.
         switch (this.bindTypes[i]) {
            case 0:
               this.bindTexts[i] = "不绑定";
               break;
            case 1:
               this.bindTexts[i] = "装备后绑定";
               break;
            case 2:
               this.bindTexts[i] = "拾取后绑定";
               break;
            case 3:
               this.bindTexts[i] = "使用后绑定";
         }
         
         this.usageTexts[i] = this.usageTexts[i];
         // A zero expire time reads "不限时间" (no time limit); any other value shows a date text.
         if (this.expireTimes[i] == 0L) {
            this.expireTexts[i] = "不限时间";
         } else {
            this.expireTexts[i] = DateStamp.dateOf(System.currentTimeMillis());
         }
         
         // priceTexts holds the item category name from type and subType; paintContent draws it
         // right-aligned beside the item name.
         this.priceTexts[i] = Item2.getCategoryName(this.items[i].type, this.items[i].subType);
         // Level and class texts are set only for non-zero limits; the class text indexes
         // PlayerRole.classNames by the bind level byte.
         if (this.levelLimits[i] != 0) {
            this.levelTexts[i] = "等级限制：" + this.levelLimits[i] + "级";
         }
         
         if (this.bindLevels[i] != 0) {
            this.classTexts[i] = PlayerRole.classNames[this.bindLevels[i]];
         }
         
         // Only type 1 items get the slot name, looked up from their unbind type byte.
         if (this.items[i].type == 1) {
            this.unbindTexts[i] = Item2.getEquipSlotName(this.unbindTypes[i]);
         }
      }
   }
   
   /**
    * Asks for confirmation before selling count of the item (the count chosen in count entry).
    */
   private void confirmSell(Item2 item, int count) {
      // A sellable item gets a confirmation dialog ("are you sure you want to sell this item?").
      // Its listener carries the item's category, id and count. An unsellable item shows ban
      // reason 1 instead.
      if (item.isSellable()) {
         byte category = item.category;
         int itemId = item.id;
         MessageDialog dialog;
         (dialog = (MessageDialog)UiResources.getInstance().createWidget(102)).show("提示", "您确认要出售该道具吗?");
         dialog.addListener(new SendBytePairAction(this, category, itemId, count,
                       dialog));
      } else {
         GameManager.getInstance().showDialog(1, Item2.getBanReason(1));
      }
   }
   
   /**
    * The selection source offers the world's bag items as its options.
    */
   public final Object[] getOptions() {
      return GameManager.getInstance().world.bagItems;
   }
   
   /**
    * Column 1 reports -2; column 2 reports the tab bar's selected id; anything else 0.
    */
   public final int getChoice() {
      switch (this.selectedX) {
         case 1:
            return -2;
         case 2:
            return this.tabBar.getSelectedId();
         default:
            return 0;
      }
   }
   
   /**
    * Column 1 reports getValue(2), which is 5, the same split point computeX uses between columns.
    * Column 2 reports -2.
    */
   public final int getCount() {
      switch (this.selectedX) {
         case 1:
            return this.getValue(2);
         case 2:
            return -2;
         default:
            return 0;
      }
   }
   
   /**
    * Group 1 starts at 0 and group 2 at 5. Any other group returns 1.
    */
   public final int getValue(int groupId) {
      switch (groupId) {
         case 1:
            return 0;
         case 2:
            return 5;
         default:
            new StringBuffer().append("无此组Id = ").append(groupId).toString();
            return 1;
      }
   }
   
   public final int getLevel() {
      return this.selectedY;
   }
   
   public final int getCost() {
      return this.selectedIndex;
   }
   
   /**
    * Opens count entry (state 4) for a non-null item, storing the limit, start count and item. The
    * total is computed in long because price is long, so 3 items at 150 give 450.
    */
   private void beginBuy(int max, int count, Item2 item) {
      if (item == null) {
         return;
      } else {
         this.maxCount = max;
         this.buyCount = count;
         this.selectedItem = item;
         this.totalPrice = (long)(this.buyCount * item.price);
         this.setState(4);
      }
   }
   
   /**
    * Only valid while selectedItem is set, i.e. between beginBuy and resetBuy.
    */
   private void setBuyCount(int count) {
      this.buyCount = count;
      this.totalPrice = (long)(this.selectedItem.price * this.buyCount);
   }
   
   /**
    * Clears the count entry and returns to the sell or buy state saved in prevMode.
    */
   private void resetBuy() {
      this.selectedItem = null;
      this.buyCount = 0;
      this.maxCount = 0;
      this.totalPrice = 0L;
      this.setState(this.prevMode);
   }
   
   /**
    * Draws the titled panel and the player's balance, merit or money per shopType, at the bottom
    * right, then the body for the current state. State 4 reuses the panel and balance but replaces
    * the body with the count panel.
    */
   protected final void paintContent(Graphics g) {
      UiPainter.drawTitledPanel(g, super.x, super.y, super.width, super.height, this.title);
      int moneyX = super.x + super.width - UiResources.getPanelColors().length;
      int moneyY = super.y + UiPainter.bottomY;
      if (this.shopType == 3) {
         this.drawPrice(g, moneyX, moneyY, GameManager.getInstance().world.merit);
      } else {
         this.drawPrice(g, moneyX, moneyY, GameManager.getInstance().world.money);
      }
      
      switch (this.state) {
         case 1: {
            // The tab bar's top is set before drawing so the icons, bar, scroll, cursor and
            // selection are placed at the panel's list offset. The price row sits 3 pixels below
            // the bar's bottom.
            this.tabBar.setTop(super.y + this.listOffsetY);
            this.tabBar.drawIcons(g);
            this.tabBar.paintBar(g);
            this.tabBar.drawScroll(g);
            this.tabBar.drawCursor(g);
            this.tabBar.drawSelected(g);
            int rowX = super.x + 10;
            int rowY = super.y + this.listOffsetY + this.tabBar.getBottomY() + 3;
            this.drawPriceRow(g, this.selectedPrice, rowX, rowY);
            break;
         }
         case 2: {
            int gridX = super.x + this.gridOffsetX;
            int cellY = super.y + this.gridTop;
            // slot runs 0 to 26 in row-major order, matching the index arithmetic in handleInput
            // (row * 9 + column).
            int slot = 0;
            
            for (int row = 0; row < 3; ++row) {
               int cellX = gridX;
               for (int col = 0; col < 9; ++col) {
                  UiPainter.drawItemFrame(g, cellX, cellY, this.items[slot], false, this.selectedIndex == slot, true);
                  ++slot;
                  cellX += this.cellWidth;
               }
               
               cellY += this.cellHeight;
            }
            
            int rowX = super.x + 10;
            int rowY = super.y + this.priceRowTop;
            this.drawPriceRow(g, this.selectedPrice, rowX, rowY);
            int left = super.x + 10;
            int top = super.y + this.detailTop;
            int right = left + 196 - 3 - 1;
            drawBox(g, left, top, 196, this.detailBodyHeight);
            // The current clip is saved so the detail text can be clipped to the box interior and
            // the full clip restored afterwards.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            left += 3;
            top += 3;
            g.setClip(left, top, 196 - 3 - 2, this.detailBodyHeight - 6 + 1);
            g.setColor(UiResources.getColor(5));
            // The detail lines need index-aligned texts, which exist only for the first itemCount
            // slots.
            if (this.selectedIndex < this.itemCount) {
               if (this.items != null && this.items[this.selectedIndex] != null) {
                  g.drawString(this.items[this.selectedIndex].name, left, top, 0);
               }
               
               if (this.priceTexts != null && this.priceTexts[this.selectedIndex] != null) {
                  // The category is right-aligned and cut to the width left after the name. With
                  // 191 pixels free, a name 60 wide (65 with its gap) and a 150-wide category, the
                  // category gets 126 pixels starting at right - 126.
                  int nameWidth = GameCanvas.font.stringWidth(this.items[this.selectedIndex].name) + 5;
                  int textWidth;
                  if ((textWidth = GameCanvas.font.stringWidth(this.priceTexts[this.selectedIndex])) >= 196 - 3
                             - 2
                             - nameWidth) {
                     textWidth = 196 - 3 - 2 - nameWidth;
                  }
                  
                  UiPainter.drawClippedText(g, right - textWidth, top, textWidth, GameCanvas.fontHeight, this.priceTexts[this.selectedIndex]);
               }
               
               int line2 = top + this.lineHeight;
               if (this.bindTexts != null && this.bindTexts[this.selectedIndex] != null) {
                  // Anchor 0 draws from the left edge; anchor 24 (right and top) right-aligns the
                  // paired text against the box's inner right edge.
                  g.drawString(this.bindTexts[this.selectedIndex], left, line2, 0);
               }
               
               if (this.unbindTexts != null && this.unbindTexts[this.selectedIndex] != null) {
                  g.drawString(this.unbindTexts[this.selectedIndex], right, line2, 24);
               }
               
               int line3 = line2 + this.lineHeight;
               if (this.levelTexts != null && this.levelTexts[this.selectedIndex] != null) {
                  g.drawString(this.levelTexts[this.selectedIndex], left, line3, 0);
               }
               
               if (this.classTexts != null && this.classTexts[this.selectedIndex] != null) {
                  g.drawString(this.classTexts[this.selectedIndex], right, line3, 24);
               }
               
               int line4 = line3 + this.lineHeight;
               if (this.expireTexts != null && this.expireTexts[this.selectedIndex] != null) {
                  if (this.classTexts != null && this.classTexts[this.selectedIndex] != null) {
                     GameCanvas.font.stringWidth(this.classTexts[this.selectedIndex]);
                  }
                  
                  g.drawString(this.expireTexts[this.selectedIndex], right, line4, 24);
               }
            }
            
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            break;
         }
         case 3: {
            // Non-null repair labels stack one line apart before the box; both rows are drawn, and
            // the one matching selectedIndex is highlighted.
            int labelX = super.x + 15;
            int labelY = super.y + this.repairTop;
            g.setColor(UiResources.getColor(5));
            if (this.repairLabels != null) {
               int length = this.repairLabels.length;
               
               for (int i = 0; i < length; ++i) {
                  if (this.repairLabels[i] != null) {
                     g.drawString(this.repairLabels[i], labelX, labelY, 0);
                     labelY += this.lineHeight;
                  }
               }
            }
            
            drawBox(g, super.x + 10, super.y + this.repairBoxTop, 196, 140);
            boolean equipSelected = this.selectedIndex == 0;
            drawRepairRow(g, super.x + 38, super.y + this.equipRowTop, "修理装备栏装备", this.equipRepairPrice, equipSelected);
            drawRepairRow(g, super.x + 38, super.y + this.allRowTop, "修理全部装备", this.allRepairPrice, !equipSelected);
            break;
         }
         case 4: {
            // Count panel: item slot and name, the count right-aligned in a 30-wide box with
            // arrows on both sides, then the running total.
            int panelX = super.x + 20;
            int panelY = super.y + 45;
            UiPainter.drawInnerFrame(g, panelX, panelY, 176, 195);
            UiPainter.drawHeaderBar(g, panelX, panelY, 176, 195, "请输入数目");
            panelX += 20;
            panelY += 45;
            UiPainter.drawItemSlotSimple(g, panelX, panelY, this.selectedItem);
            g.setColor(UiResources.getColor(6));
            g.drawString(this.selectedItem.name, panelX + 30, panelY, 0);
            int countY = panelY + (this.lineHeight + 10);
            g.setColor(UiResources.getColor(5));
            g.drawString("数目:", panelX, countY, 0);
            int boxX = panelX + GameCanvas.font.stringWidth("数目:") + 25;
            UiPainter.drawRingFrame(g, boxX, countY, 30, this.countBoxHeight);
            g.setColor(UiResources.getColor(6));
            g.drawString(String.valueOf(this.buyCount), boxX + 30 - 3, countY + 3, 24);
            int arrowY = countY + (this.countBoxHeight + this.countBoxWidthHalf >> 1);
            GameUtils.drawImageRegion(g, UiResources.darkArrowsImage, boxX - 9, arrowY, 6, 36);
            GameUtils.drawImageRegion(g, UiResources.darkArrowsImage, boxX + 30 + 9 - this.arrowHeight + 1, arrowY, 5, 36);
            int priceY = countY + this.lineHeight;
            priceY += 10;
            g.setColor(UiResources.getColor(5));
            g.drawString("价格:", panelX, priceY, 0);
            this.drawPrice(g, super.x + 20 + 176 - 4, priceY + GameCanvas.fontHeight, this.totalPrice);
         }
      }
   }
   
   /**
    * Draws a 196-wide framed row with the price label at the left and the amount placed from the
    * right edge, in the shop's currency.
    */
   private void drawPriceRow(Graphics g, long price, int x, int y) {
      UiPainter.drawRingFrame(g, x, y, 196, this.rowTextY);
      int textX = x + 5;
      int textY = y + 5;
      g.setColor(UiResources.getColor(5));
      g.drawString("价格：", textX, textY, 0);
      this.drawPrice(g, x + 196 - 3, textY + GameCanvas.fontHeight, price);
   }
   
   private static void drawBox(Graphics g, int x, int y, int width, int height) {
      UiPainter.drawRingFrame(g, x, y, 196, height);
   }
   
   /**
    * Draws a 140-wide label box, highlighted when selected, with the price counter at its right
    * edge just below it.
    */
   private static void drawRepairRow(Graphics g, int x, int y, String label, long price, boolean selected) {
      UiPainter.drawTextWithShadow(g, x, y, 140, 22, label, selected, selected);
      UiPainter.drawTripleCounterLow(g, x + 140, y + 22 + 3, price, false);
   }
   
   /**
    * Picks the gem counter for shop type 3 and the triple counter otherwise, so every price
    * matches the balance shown.
    */
   private void drawPrice(Graphics g, int x, int y, long amount) {
      if (this.shopType == 3) {
         UiPainter.drawGemCounter(g, x, y, amount, false);
      } else {
         UiPainter.drawTripleCounter(g, x, y, amount, false);
      }
   }
   
   /**
    * Static accessors give other classes in the package access to the private grid items and count
    * entry.
    */
   static Item2[] getItemsOf(ItemShop shop) {
      return shop.items;
   }
   
   /**
    * Count entry always opens with a maximum of 99 and a start count of 1.
    */
   static void startBuyFrom(ItemShop shop, int max, int count, Item2 item) {
      shop.beginBuy(99, 1, item);
   }
}
