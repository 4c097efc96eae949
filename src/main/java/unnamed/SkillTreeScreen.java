/*
 * Shows a skill tree picked from the player's profession list, either the profession tree or the
 * awakening tree, as columns of skill icons joined by link stripes. The player can move a cursor
 * over it, open a learn, detail or reset menu, and switch between the two trees. A state change
 * builds a grid of node codes and link markers with markNode and buildBranch, and resolves each
 * code to a Skill from the world's first skill list through toCells. It also gives every node a
 * vertical offset that skips rows holding no node or link end. Cursor moves go through selectCell,
 * which scrolls the tree to keep the chosen icon inside the clip area and refreshes the detail
 * texts that paintContent draws under the tree. State 3 is a guided variant that preselects one
 * skill and shows a hint bubble next to it, while refreshCells rebinds an open panel's cells to
 * the current skill list.
 */
package unnamed;

import com.zalvetor.engine.GameManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillTreeScreen extends BaseScreen {
   /**
    * Tab images drawn in a row under the header; paintContent highlights tab i when state equals i
    * + 1, and computeLayout sizes the row from their count.
    */
   private Image[] tabIcons;
   /**
    * Left x of the tab row, centred in the dialog by computeLayout.
    */
   private int buttonRowX;
   private int iconWidth;
   private int iconHeight;
   private int spareSlot;
   /**
    * Width of one tree column: the slot image plus 8 pixels of padding.
    */
   private int cellWidth;
   /**
    * Vertical space an active grid row takes, as returned by rowOffset: the slot image plus 10
    * pixels.
    */
   private int cellHeight;
   /**
    * Offsets of the two arrow buttons from the dialog's left edge, placed just outside either end
    * of the tab row.
    */
   private int leftArrowX;
   private int rightArrowX;
   private String hintText;
   private int panelX;
   private int panelWidth;
   private int panelHeight;
   /**
    * Height of the detail box: three text lines plus 6 pixels of inset.
    */
   private int detailHeight;
   /**
    * Same shape as layoutGrid; holds the Skill matched to each node code, and null for links,
    * empty cells and codes with no matching skill in the world's first skill list.
    */
   private Skill[][] skillCells;
   // per cell: [0] is 0 (empty), -1 (link), -2 (link end) or a skill tree code; [1] is the cell's y offset
   private short[][][] layoutGrid;
   /**
    * Indexed by grid row: true when any column of that row holds a node or a link end, which makes
    * rowOffset give the row a full cellHeight.
    */
   private boolean[] columnActive;
   /**
    * Vertical pixel shift added to every column's y when painting; selectCell changes it so the
    * selected icon stays inside the tree box.
    */
   private int scrollX;
   /**
    * Horizontal gap between columns; rowStep is the distance from one column's left edge to the
    * next.
    */
   private int columnGap;
   private int rowStep;
   /**
    * Cursor position as a physical grid row (nodes sit on even rows) and a column.
    */
   private int cursorRow;
   private int cursorCol;
   private String learnLabel;
   private String detailLabel;
   private String resetLabel;
   private String backLabel;
   /**
    * Bottom limit for a selected icon inside the clipped tree area; equals panelHeight minus the 6
    * pixels of inset.
    */
   private int clipLimit;
   private String skillName;
   private String levelText;
   private String learnStatus;
   private String skillType;
   private String cooldownText;
   private String skillPointText;
   private String[] hintLines;
   /**
    * Top-left of the selected icon as last painted, used for the selection frame and the guide
    * bubble.
    */
   private int popupX;
   private int popupY;

   /**
    * Measures cells from the slot image and places the dialog at 12,12 with size 216 by 285; the
    * tree grid is built later, when a state is set.
    */
   public SkillTreeScreen(int id) {
      super(id);
      this.scrollX = 0;
      // Provisional sizes; computeLayout recomputes all three from the painter's list height and
      // panelLeftX.
      this.panelWidth = this.panelHeight = this.clipLimit = 200;
      this.iconWidth = UiResources.itemSlotImage.getWidth();
      this.iconHeight = UiResources.itemSlotImage.getHeight();
      this.spareSlot = 0;
      this.cellWidth = this.iconWidth + 8;
      this.cellHeight = this.iconHeight + 10;
      // Two 72-pixel tabs with a 3-pixel gap are 147 wide, so in a 216-wide dialog the tab row
      // starts at (216 - 147) / 2 = 34; the left arrow ends 2 pixels before that.
      this.leftArrowX = 34 - UiResources.arrowImage.getWidth() - 2;
      // Mirrors the left arrow: its right edge is as far from the dialog's right edge as the left
      // arrow's left edge is from the dialog's left edge.
      this.rightArrowX = 216 - this.leftArrowX - UiResources.arrowImage.getWidth();
      this.learnLabel = "学习升级";
      this.detailLabel = "查看详情";
      this.resetLabel = "洗点遗忘";
      this.backLabel = "返回";
      this.hintText = "0键查看技能";
      // Keeps the selection frame off screen until paintContent records a selected icon.
      this.popupX = -1000;
      this.popupY = -1000;
      this.setBounds(12, 12, 216, 285);
      this.tabIcons = new Image[]{UiResources.skillTagImage, UiResources.awakenTagImage};
   }

   /**
    * Opens the panel on the profession tree, state 1.
    */
   public static final void openLearnMode() {
      SkillTreeScreen panel = (SkillTreeScreen)UiResources.getInstance().createWidget(505);
      panel.setState(1);
      // computeLayout reads skillCells[0].length, so it must run once the grid for the new state
      // exists.
      panel.computeLayout();
   }

   /**
    * Opens the guided variant, state 3, moves the cursor onto the skill whose id matches
    * NoviceGuideScreen.learnSkillId and shows a hint bubble beside it; if no cell matches, the
    * cursor stays where it was.
    */
   public static final void openSkillPanel() {
      SkillTreeScreen panel = (SkillTreeScreen)ItemFactory.create(505);
      panel.tabIcons = new Image[]{UiResources.skillTagImage, UiResources.awakenTagImage};
      panel.setState(3);
      panel.computeLayout();

      // Scans row by row and stops at the first match, so a duplicate id further down is never
      // selected.
      search:
      for(int i = 0; i < panel.skillCells.length; i++) {
         for(int j = 0; j < panel.skillCells[i].length; j++) {
            if (panel.skillCells[i][j] != null && panel.skillCells[i][j].skillId == NoviceGuideScreen.learnSkillId) {
               panel.selectCell(i, j);
               break search;
            }
         }
      }

      // Wrapped to a width of 62 for the bubble and set after the state is chosen; onStateChanged
      // keeps hintLines only in state 3, and paintContent draws the bubble only in that state.
      panel.hintLines = GameUtils.wrapTextDefaultFont("点击中键，学习技能", 62);
      UiResources.getInstance().addWidget(panel);
   }

   /**
    * Rebinds the open panel's cells to the world's current skill list and refreshes the detail
    * texts; does nothing when no panel 505 is open or its grid was never built.
    */
   public static final void refreshCells() {
      SkillTreeScreen panel = (SkillTreeScreen)UiResources.getInstance().findWidgetById(505);
      if (panel != null) {
         if (panel.layoutGrid == null) {
            return;
         }

         // Locks the panel while skillCells is replaced and the detail texts are rewritten, so
         // other code synchronising on the panel sees both change together.
         synchronized(panel) {
            panel.skillCells = panel.toCells(panel.layoutGrid);
            panel.updateDetail();
         }
      }
   }

   /**
    * Builds the grid for the current state: states 1 and 3 use the profession tree, state 2 uses
    * the awakening tree, and any other state gives no grid.
    */
   protected final void onStateChanged() {
      short[][][] grid = null;
      // set when the awakening tree is to be shown
      boolean awaken = false;
      switch (this.state) {
         case 1:
         case 3:
            // The last profession entry is the current one; a value of 10 or more is an awakening
            // code, so the tree is taken from the entry before it.
            byte currentType = GameManager.getInstance().world.professions[GameManager.getInstance().world.professions.length - 1];
            if (currentType >= 10) {
               currentType = GameManager.getInstance().world.professions[GameManager.getInstance().world.professions.length - 2];
            }

            switch (currentType) {
               case 1:
                  // Grids are [physical rows][columns][2], and markNode and buildBranch double the
                  // logical row they are given. Here new short[36][5][2] gives 18 logical rows
                  // over 5 columns, and markNode(..., 0, 4, 1003) puts code 1003 in column 0 at
                  // physical row 8.
                  grid = this.markNode(this.markNode(this.buildBranch(this.markNode(this.markNode(new short[36][5][2],
                        0, 4, 1003), 1, 17, 1006), 2, 0, 12, 1002, 1005), 3, 8, 1004), 4, 0, 1001);
                  break;
               case 2:
                  grid = this.markNode(this.buildBranch(this.buildBranch(this.markNode(new short[36][4][2], 0, 5, 1009), 1, 0, 12, 1007, 1011), 2, 0, 17, 1008, 1012), 3, 5, 1010);
                  break;
               case 3:
                  grid = this.markNode(this.markNode(this.markNode(this.markNode(this.markNode(this.markNode(new short[36][4][2],
                        0, 8, 1016), 0, 17, 1018), 1, 5, 1015), 1, 12, 1017), 2, 0, 1014), 3, 0, 1013);
                  break;
               case 4:
                  grid = this.markNode(this.markNode(this.buildBranch(this.markNode(this.markNode(
                        this.buildBranch(this.buildBranch(this.buildBranch(this.buildBranch(new short[66][5][2],
                        0, 19, 27, 1020, 1023), 0, 27, 32, 1023, 1025), 1, 4, 25, 1003, 1022), 0, 15, 17, 1006, 1019),
                        2, 23, 1024), 2, 29, 1021), 3, 0, 12, 1002, 1005), 4, 0, 1001), 4, 8, 1004);
                  break;
               case 5:
                  grid = this.buildBranch(this.markNode(this.markNode(this.buildBranch(this.buildBranch(
                        this.buildBranch(this.buildBranch(this.markNode(this.markNode(new short[66][6][2],
                        0, 4, 1003), 0, 17, 1006), 1, 0, 12, 1002, 1005), 1, 12, 17, 1005, 1026), 2, 8, 32, 1004, 1032),
                        3, 0, 27, 1001, 1030), 4, 23, 1028), 4, 29, 1031), 5, 19, 25, 1027, 1029);
                  break;
               case 6:
                  grid = this.markNode(this.markNode(this.markNode(this.buildBranch(this.buildBranch(
                        this.buildBranch(this.buildBranch(this.buildBranch(this.markNode(new short[66][5][2],
                        0, 5, 1009), 1, 0, 12, 1007, 1011), 2, 0, 17, 1008, 1012), 2, 17, 19, 1012, 1034),
                        2, 19, 29, 1034, 1037), 3, 5, 23, 1010, 1035), 3, 26, 1036), 3, 32, 1038), 4, 17, 1033);
                  break;
               case 7:
                  grid = this.markNode(this.buildBranch(this.markNode(this.buildBranch(this.buildBranch(
                        this.buildBranch(this.markNode(this.buildBranch(this.markNode(this.markNode(new short[66][5][2],
                        0, 17, 1039), 0, 29, 1045), 1, 5, 23, 1009, 1041), 1, 32, 1044), 2, 0, 12, 1007, 1011),
                        2, 12, 19, 1011, 1040), 2, 19, 25, 1040, 1042), 2, 27, 1043), 3, 0, 17, 1008, 1012), 4, 5, 1010);
                  break;
               case 8:
                  grid = this.markNode(this.markNode(this.markNode(this.markNode(this.markNode(this.markNode(
                        this.markNode(this.markNode(this.markNode(this.markNode(this.markNode(this.markNode(
                        this.markNode(new short[66][5][2], 0, 17, 1046), 1, 8, 1016), 1, 17, 1018), 1, 19, 1047),
                        1, 23, 1048), 1, 25, 1049), 1, 27, 1050), 1, 29, 1051), 1, 32, 1052), 2, 5, 1015),
                        2, 12, 1017), 3, 0, 1014), 4, 0, 1013);
                  break;
               case 9:
                  grid = this.buildBranch(this.markNode(this.buildBranch(this.buildBranch(this.buildBranch(
                        this.markNode(this.markNode(this.markNode(this.markNode(new short[66][4][2],
                        0, 8, 1016), 0, 17, 1018), 1, 5, 1015), 1, 12, 1017), 1, 19, 27, 1054, 1057),
                        2, 0, 23, 1014, 1055), 2, 25, 29, 1056, 1058), 2, 32, 1059), 3, 0, 17, 1013, 1053);
                  break;
               // A profession code outside 1 to 9 falls back to the awakening tree.
               default:
                  awaken = true;
            }
            break;
         case 2:
            awaken = true;
            break;
         default:
            grid = null;
      }

      // The awakening tree is keyed by the last profession entry itself, codes 10 to 18; other
      // codes give no grid.
      if (awaken) {
         byte var9 = GameManager.getInstance().world.professions[GameManager.getInstance().world.professions.length - 1];
         switch (var9) {
            case 10:
               grid = this.markNode(
                  this.markNode(this.markNode(this.buildBranch(new short[30][3][2], 0, 0, 14, 1060, 1064), 1, 0, 1062), 2, 0, 1061), 2, 6, 1063
               );
               break;
            case 11:
               grid = this.buildBranch(this.buildBranch(new short[30][2][2], 0, 0, 14, 1066, 1068), 1, 0, 6, 1065, 1067);
               break;
            case 12:
               grid = this.buildBranch(this.buildBranch(new short[30][2][2], 0, 0, 6, 1069, 1071), 1, 0, 14, 1070, 1072);
               break;
            case 13:
               grid = this.markNode(this.markNode(this.markNode(new short[30][1][2], 0, 0, 1073), 0, 6, 1074), 0, 14, 1075);
               break;
            case 14:
               grid = this.markNode(this.markNode(this.markNode(new short[30][1][2], 0, 0, 1076), 0, 6, 1077), 0, 14, 1078);
               break;
            case 15:
               grid = this.markNode(this.markNode(this.markNode(new short[30][1][2], 0, 0, 1079), 0, 6, 1080), 0, 14, 1081);
               break;
            case 16:
               grid = this.markNode(this.markNode(this.markNode(new short[30][1][2], 0, 0, 1082), 0, 6, 1083), 0, 14, 1084);
               break;
            case 17:
               grid = this.markNode(this.markNode(this.markNode(this.markNode(new short[30][2][2], 0, 0, 1085), 0, 6, 1086), 0, 14, 1088), 1, 6, 1087);
               break;
            case 18:
               grid = this.markNode(this.markNode(this.markNode(this.markNode(new short[30][3][2], 0, 6, 1091), 1, 0, 1089), 1, 14, 1092), 2, 6, 1090);
               break;
            default:
               grid = null;
         }
      }

      this.layoutGrid = grid;
      this.skillCells = this.toCells(this.layoutGrid);
      // Marks the rows that need vertical space; rows holding only -1 links in every column
      // collapse to zero height, so long links do not stretch the tree.
      boolean[] active = new boolean[this.layoutGrid.length];
      short[][][] g = this.layoutGrid;

      for(int r = 0; r < g.length; r++) {
         for(int c = 0; c < g[r].length; c++) {
            // -2 is not listed here, so a link end makes its row active and leaves room for the
            // arrowhead.
            switch (g[r][c][0]) {
            case -1:
            case 0:
               break;
            default:
               active[r] = true;
               break;
            }

            // One qualifying column is enough, so the rest of the row is skipped.
            if (active[r]) {
               break;
            }
         }
      }

      this.columnActive = active;
      g = this.layoutGrid;
      boolean[] ac = this.columnActive;

      // Gives each node its y offset, cellHeight times the number of active rows above it. For a
      // single branch from row 0 to logical row 2, physical rows 0, 3 and 4 are active, so the two
      // nodes get offsets 0 and 2 * cellHeight.
      for(int col = 0; col < g[0].length; col++) {
         int rowY = 0;
         boolean zig = false;

         for(int row = 0; row < g.length; row++) {
            switch (g[row][col][0]) {
            case -2:
            case -1:
            case 0:
               break;
            default:
               g[row][col][1] = (short)rowY;
            }

            // rowOffset returns the same value for either zig value, so the toggle does not change
            // the result.
            zig = !zig;
            rowY += this.rowOffset(zig, row, ac);
         }
      }

      this.layoutGrid = g;

      // Starts the cursor on the first skill found scanning row by row; if there is none, the
      // previous cursor stays.
      first:
      for(int r = 0; r < this.skillCells.length; r++) {
         for(int c = 0; c < this.skillCells[r].length; c++) {
            if (this.skillCells[r][c] != null) {
               this.selectCell(r, c);
               break first;
            }
         }
      }

      // Only the guided state 3 keeps its hint lines.
      switch (this.state) {
         case 3:
            break;
         default:
            this.hintLines = null;
      }
   }

   /**
    * Links two nodes in one column. The logical rows are doubled to physical rows, the codes go on
    * the end rows, every row between gets -1, and the row just above the lower node gets -2. For
    * example buildBranch(g, 2, 0, 12, 1002, 1005) writes 1002 at row 0, 1005 at row 24, -1 on rows
    * 1 to 22 and -2 on row 23. Returns null when fromRow is not above toRow.
    */
   private short[][][] buildBranch(short[][][] grid, int column, int fromRow, int toRow, int fromCode, int toCode) {
      if (fromRow >= toRow) {
         return null;
      } else {
         short[][][] g = setCellValue(grid, column, fromRow << 1, fromCode);
         g = setCellValue(g, column, toRow << 1, toCode);

         // Runs over every physical row strictly between the two nodes.
         for(int i = (fromRow << 1) + 1; i < (toRow << 1); i++) {
            if (i == (toRow << 1) - 1) {
               g = setCellValue(g, column, i, -2);
            } else {
               g = setCellValue(g, column, i, -1);
            }
         }

         return g;
      }
   }

   /**
    * Places one node; logical row r is physical row 2r because the odd rows are kept for links.
    */
   private short[][][] markNode(short[][][] grid, int column, int row, int code) {
      return setCellValue(grid, column, row << 1, code);
   }

   /**
    * Writes v at grid[row][column][0] and returns the same array for chaining. A cell already
    * holding -1 or -2 is left unchanged and null is returned instead; empty cells and node codes
    * are overwritten.
    */
   private static short[][][] setCellValue(short[][][] grid, int column, int row, int v) {
      switch (grid[row][column][0]) {
         case -2:
         case -1:
            return null;
         case 0:
            grid[row][column][0] = (short)v;
            return grid;
         default:
            grid[row][column][0] = (short)v;
            return grid;
      }
   }

   /**
    * Height a grid row takes: cellHeight for an active row and 0 otherwise, whatever zig is.
    */
   private int rowOffset(boolean zig, int r, boolean[] active) {
      int headY = 0;
      if (zig) {
         if (active[r]) {
            headY = this.cellHeight;
         }
      } else if (active[r]) {
         headY = this.cellHeight;
      }

      return headY;
   }

   /**
    * Maps each node code to the Skill in the world's first skill list with that skillId, the first
    * match winning. Links, empty cells and codes with no match stay null, so a null cell has
    * nothing to draw or select.
    */
   private Skill[][] toCells(short[][][] grid) {
      Skill[][] cells = new Skill[grid.length][grid[0].length];

      for(int r = 0; r < grid.length; r++) {
         for(int c = 0; c < grid[r].length; c++) {
            switch (grid[r][c][0]) {
               case -2:
               case -1:
               case 0:
                  break;
               default: {
                  short code = grid[r][c][0];
                  Skill found = null;
                  Skill[] owned = GameManager.getInstance().world.skillLists[0];
                  if (owned != null && owned.length != 0) {
                     for(int i = 0; i < owned.length; i++) {
                        if (owned[i] != null && owned[i].skillId == code) {
                           found = owned[i];
                           break;
                        }
                     }
                  }

                  cells[r][c] = found;
               }
            }
         }
      }

      return cells;
   }

   /**
    * Sizes the tab row, tree box and detail box from the dialog and painter sizes; needs
    * skillCells, so it runs after the grid has been built.
    */
   private void computeLayout() {
      // Two tabs give 2 * 72 + 3 = 147.
      int tabsWidth = this.tabIcons.length * 72 + (this.tabIcons.length - 1) * 3;
      this.buttonRowX = this.x + (this.width - tabsWidth >> 1);
      this.panelX = this.x + 8;
      this.detailHeight = com.zalvetor.engine.GameCanvas.fontHeight * 3 + 6;
      // The tree box fills the list height less the detail box, the 25-pixel tab row and the
      // 3-pixel gap between the two boxes.
      this.panelHeight = UiPainter.listHeight - this.detailHeight - 25 - 3;
      this.clipLimit = this.panelHeight - 6;
      this.panelWidth = UiPainter.panelLeftX;
      int gridSlots = this.skillCells[0].length;
      // Spreads the columns across the inner width, which excludes 6 pixels of inset. With a
      // 200-wide panel, 5 columns and cellWidth 30, the gap is (194 - 150) / 4 = 11 and rowStep is
      // 41.
      this.columnGap = (this.panelWidth - 6 - gridSlots * this.cellWidth) / (gridSlots - 1);
      this.rowStep = this.cellWidth + this.columnGap;
   }

   /**
    * Reads the key state for one frame. In states 1 and 2 it handles closing, tab switching,
    * cursor moves, the action menu and a key that sends the selected skill id to the connection.
    * In any other state only the menu keys act.
    */
   protected final void handleInput() {
      switch (this.state) {
         case 1:
         case 2:
            if (com.zalvetor.engine.GameCanvas.isKeyPressed(262144)) {
               this.close();
            } else if (!com.zalvetor.engine.GameCanvas.isKeyPressed(65536) && !com.zalvetor.engine.GameCanvas.isKeyPressed(16384)) {
               int c;
               int ctry;
               int r;
               int k;
               if (com.zalvetor.engine.GameCanvas.isKeyPressed(1)) {
                  for(c = 0; c < this.layoutGrid[0].length; c++) {
                     for(k = 0; k < 2; k++) {
                        // Tries columns by growing distance from the cursor, left before right;
                        // distance 0 tries the cursor's own column twice. In each column the
                        // nearest skill above wins, so an up press may also move sideways.
                        ctry = k == 0 ? this.cursorCol - c : this.cursorCol + c;
                        if (ctry >= 0 && ctry < this.layoutGrid[0].length) {
                           for(r = this.cursorRow - 1; r >= 0; r--) {
                              if (this.skillCells[r][ctry] != null) {
                                 this.selectCell(r, ctry);
                                 return;
                              }
                           }
                        }
                     }
                  }
               } else if (com.zalvetor.engine.GameCanvas.isKeyPressed(4)) {
                  // Same search as up, scanning the rows below the cursor.
                  for(c = 0; c < this.layoutGrid[0].length; c++) {
                     for(k = 0; k < 2; k++) {
                        ctry = k == 0 ? this.cursorCol - c : this.cursorCol + c;
                        if (ctry >= 0 && ctry < this.layoutGrid[0].length) {
                           for(r = this.cursorRow + 1; r < this.layoutGrid.length; r++) {
                              if (this.skillCells[r][ctry] != null) {
                                 this.selectCell(r, ctry);
                                 return;
                              }
                           }
                        }
                     }
                  }
               } else if (com.zalvetor.engine.GameCanvas.isKeyPressed(8)) {
                  // Looks left in the cursor's own row first.
                  for(c = this.cursorCol - 1; c >= 0; c--) {
                     if (this.skillCells[this.cursorRow][c] != null) {
                        this.selectCell(this.cursorRow, c);
                        return;
                     }
                  }

                  c = this.skillCells.length;

                  // Otherwise tries rows at distance 1, 2 and so on, above before below, for a
                  // skill left of the cursor column. The loop body is empty because selectLeft
                  // inside the condition does the work, and a true result ends the loop.
                  for(r = 1; r < c && (this.cursorRow - r < 0 || !this.selectLeft(this.cursorRow - r, this.cursorCol))
                        && (this.cursorRow + r >= c || !this.selectLeft(this.cursorRow + r, this.cursorCol)); r++) {
                  }
               } else if (com.zalvetor.engine.GameCanvas.isKeyPressed(2)) {
                  for(c = this.cursorCol + 1; c < this.skillCells[0].length; c++) {
                     if (this.skillCells[this.cursorRow][c] != null) {
                        this.selectCell(this.cursorRow, c);
                        return;
                     }
                  }

                  c = this.skillCells.length;

                  // Same as left but starting at distance 0, so the cursor's own row is scanned
                  // once more before its neighbours.
                  for(r = 0; r < c && (this.cursorRow - r < 0 || !this.selectRight(this.cursorRow - r, this.cursorCol))
                        && (this.cursorRow + r >= c || !this.selectRight(this.cursorRow + r, this.cursorCol)); r++) {
                  }
               } else if (!com.zalvetor.engine.GameCanvas.isKeyPressed(131072) && !com.zalvetor.engine.GameCanvas.isKeyPressed(8192)) {
                  // 32768 sends the selected skill's id straight to the connection, without a
                  // menu.
                  if (com.zalvetor.engine.GameCanvas.isKeyPressed(32768) && this.skillCells[this.cursorRow][this.cursorCol] != null) {
                     GameManager.getInstance().connection.sendCmd5214(this.skillCells[this.cursorRow][this.cursorCol].skillId);
                  }
               } else {
                  // 131072 and 8192 open the action menu, and only over a cell holding a skill.
                  if (this.skillCells[this.cursorRow][this.cursorCol] == null) {
                     return;
                  }

                  final Skill sk = this.skillCells[this.cursorRow][this.cursorCol];
                  final SelectMenu popup = (SelectMenu)UiResources.getInstance().createWidget(104);
                  String[] items = null;
                  // The menu offers only what applies: no learn entry at max level and no reset
                  // entry at level 0.
                  if (sk.level == sk.maxLevel) {
                     items = new String[]{this.detailLabel, this.resetLabel, this.backLabel};
                  } else if (sk.level == 0) {
                     items = new String[]{this.learnLabel, this.detailLabel, this.backLabel};
                  } else {
                     items = new String[]{this.learnLabel, this.detailLabel, this.resetLabel, this.backLabel};
                  }

                  popup.setItems(items);
                  popup.addListener(new ScreenMenuAction(this, popup, items, sk));
               }
            } else if (this.state == 1) {
               byte currentStage = GameManager.getInstance().world.professions[GameManager.getInstance().world.professions.length - 1];
               if (currentStage >= 10) {
                  this.setState(2);
               } else {
                  GameManager.getInstance().showDialog(1, "觉醒还未开启");
               }
            } else {
               this.setState(1);
            }
            break;
         // Guided state: the menu lists all four labels with the learn entry preselected and is
         // handled by LearnSkillAction.
         default:
            if ((com.zalvetor.engine.GameCanvas.isKeyPressed(131072) || com.zalvetor.engine.GameCanvas.isKeyPressed(8192))
               && this.skillCells[this.cursorRow][this.cursorCol] != null) {
               final Skill sk = this.skillCells[this.cursorRow][this.cursorCol];
               final SelectMenu popup = (SelectMenu)UiResources.getInstance().createWidget(104);
               popup.setItems(new String[]{this.learnLabel, this.detailLabel, this.resetLabel, this.backLabel});
               popup.deactivate();
               popup.setSelected(0);
               popup.addListener(new LearnSkillAction(this, popup, sk));
            }
      }
   }

   /**
    * Selects the nearest skill left of column reference in the given row; returns false and leaves
    * the cursor unchanged when there is none.
    */
   private boolean selectLeft(int row, int reference) {
      for(int i = reference - 1; i >= 0; i--) {
         if (this.skillCells[row][i] != null) {
            this.selectCell(row, i);
            return true;
         }
      }

      return false;
   }

   /**
    * Mirror of selectLeft, scanning right up to the last column.
    */
   private boolean selectRight(int row, int reference) {
      for(int i = reference + 1; i < this.layoutGrid[0].length; i++) {
         if (this.skillCells[row][i] != null) {
            this.selectCell(row, i);
            return true;
         }
      }

      return false;
   }

   /**
    * Scrolls one pixel at a time until the node's top is below the clip top and its bottom is
    * above clipLimit, then moves the cursor and refreshes the details. For an offset of 300,
    * cellHeight 40, clipLimit 150 and scrollX 0, the second loop stops at scrollX = -191, where
    * 300 + 40 - 191 = 149.
    */
   private void selectCell(int row, int idx) {
      // A node at offset 0 pushes scrollX to 1, since the loop runs while the sum is zero or less.
      while(this.scrollX + this.layoutGrid[row][idx][1] <= 0) {
         this.scrollX++;
      }

      // Runs after the first loop, so when a node cannot meet both limits the bottom limit wins.
      while(this.scrollX + this.layoutGrid[row][idx][1] + this.cellHeight >= this.clipLimit) {
         this.scrollX--;
      }

      this.cursorRow = row;
      this.cursorCol = idx;
      this.updateDetail();
   }

   /**
    * Caches the detail-box texts from the skill under the cursor; over an empty cell nothing
    * changes, so the box keeps showing the last skill.
    */
   private void updateDetail() {
      Skill info = this.skillCells[this.cursorRow][this.cursorCol];
      if (info != null) {
         this.skillName = info.name;
         // Formats as "(level/maxLevel)", e.g. "(3/10)".
         this.levelText = new StringBuffer(20).append("(").append(info.level).append("/").append(info.maxLevel).append(")").toString();
         this.learnStatus = info.learnable ? "可学" : "不可学";
         // A learnable skill at max level shows the max-level text rather than the learnable text;
         // this always replaces the value set just above.
         if (info.learnable) {
            if (info.level == info.maxLevel) {
               this.learnStatus = "最高级";
            } else {
               this.learnStatus = "可学";
            }
         } else {
            this.learnStatus = "不可学";
         }

         // castType 3 is shown as passive and every other type as active.
         this.skillType = (info.castType == 3 ? 1 : 0) != 0 ? "被动" : "主动";
         if (info.cooldown > 0) {
            // Integer division by 10, shown next to the seconds label, so 35 becomes "3".
            this.cooldownText = String.valueOf(info.cooldown / 10);
         } else {
            this.cooldownText = null;
         }

         // The world's sceneY value is shown under the skill-point label.
         this.skillPointText = String.valueOf(GameManager.getInstance().world.sceneY);
      }
   }

   /**
    * Draws the dialog, arrows and tabs, then the clipped tree, then the detail box, scroll bar,
    * guide bubble and selection frame. The tree pass records the selected icon's position in
    * popupX and popupY, which the later frame and bubble use.
    */
   protected final void paintContent(Graphics g) {
      UiPainter.drawDialog(g, this.x, this.y, this.width, this.height, "技能", this.hintText, true, true);
      int top = this.y + UiPainter.headerHeight;
      this.drawArrow(g, this.x + this.leftArrowX, top, true);
      if (this.tabIcons != null) {
         int tabX = this.buttonRowX;

         for(int i = 0; i < this.tabIcons.length; i++) {
            // Tabs are 72 by 22 and 75 apart; tab i is highlighted when state is i + 1, so state 3
            // highlights none.
            UiPainter.drawImageBoxDefault(g, tabX, top, 72, 22, this.tabIcons[i], i + 1 == this.state);
            tabX += 75;
         }
      }

      this.drawArrow(g, this.x + this.rightArrowX, top, false);
      // Skips the 22-pixel tab row plus a 3-pixel gap; computeLayout subtracts the same 25.
      top += 25;
      int listTop = top;
      UiPainter.drawRingFrame(g, this.panelX, top, this.panelWidth, this.panelHeight);
      int savedX = g.getClipX();
      int savedY = g.getClipY();
      int savedW = g.getClipWidth();
      int savedH = g.getClipHeight();
      int cx = this.panelX + 3;
      // Clips to the tree box's inner area so scrolled icons and links are cut at its edges; the
      // previous clip is restored after the tree.
      g.setClip(cx, top + 3, this.panelWidth - 6, this.panelHeight - 6);
      boolean zig = true;

      for(int col = 0; col < this.layoutGrid[0].length; col++) {
         // Every column starts at the same scrolled top: 3 pixels of inset plus 5 more.
         int y = top + this.scrollX + 3 + 5;
         // links below a skill are highlighted while the next skill of the column is unlocked
         boolean reachable = true;

         for(int row = 0; row < this.layoutGrid.length; row++) {
            int offset;
            // Rows with no height are skipped entirely, which hides -1 links in collapsed rows.
            if ((offset = this.rowOffset(zig, row, this.columnActive)) != 0) {
               switch (this.layoutGrid[row][col][0]) {
                  // Link end: an arrowhead whose base sits 10 pixels below the row top and whose
                  // tip points down to 2 pixels above the next row, plus a 10-pixel stripe above
                  // the base.
                  case -2: {
                     int leftX = cx + (this.cellWidth - 15 >> 1) + 1;
                     int rightX = leftX + 15;
                     int baseY = y + 10;
                     int tipX = cx + (this.cellWidth >> 1);
                     int tipY = y + offset - 2;
                     g.setColor(5046786);
                     g.drawLine(leftX, baseY, rightX, baseY);
                     g.drawLine(leftX, baseY, tipX, tipY);
                     g.drawLine(rightX, baseY, tipX, tipY);
                     ++leftX;
                     ++baseY;
                     --rightX;
                     --tipY;
                     // The fill is inset by one pixel so the outline stays visible, and its colour
                     // shows whether the link is reachable.
                     g.setColor(reachable ? -256 : 9606022);
                     g.fillTriangle(leftX, baseY, rightX, baseY, tipX, tipY);
                     drawSlot(g, cx, y, this.cellWidth, 10, reachable);
                     break;
                  }
                  // A plain link fills the whole row height with a stripe.
                  case -1:
                     drawSlot(g, cx, y, this.cellWidth, offset, reachable);
                     break;
                  case 0:
                     break;
                  default: {
                     boolean selected = this.cursorRow == row && this.cursorCol == col;
                     Skill sk = this.skillCells[row][col];
                     if (sk != null) {
                        // Centres the icon in the column width and in the row height.
                        int iconX = cx + (this.cellWidth - this.iconWidth >> 1);
                        int iconY = y + (offset - this.iconHeight >> 1);
                        if (selected) {
                           this.popupX = iconX;
                           this.popupY = iconY;
                        }

                        int fx = iconX - 4;
                        int fy = iconY - 5;
                        g.drawImage(UiResources.skillFrameImage, fx, fy, 0);
                        GameUtils.drawImageRegion(g, UiResources.skillFrameImage, fx + 14, fy, 2, 0);
                        g.drawImage(UiResources.itemSlotImage, iconX, iconY, 0);
                        sk.draw(g, iconX + 1, iconY + 1, 0);
                        // Learnable skills get a blinking plus: the image holds two frames side by
                        // side, and each is shown for 3 of every 6 ticks.
                        if (sk.learnable) {
                           int halfW = UiResources.skillPlusImage.getWidth() >> 1;
                           int plusH = UiResources.skillPlusImage.getHeight();
                           int plusX = iconX + this.iconWidth - halfW;
                           int plusY = iconY + this.iconHeight - 6;
                           if (UiResources.tickCount % 6 < 3) {
                              g.drawRegion(UiResources.skillPlusImage, 0, 0, halfW, plusH, 2, plusX, plusY, 6);
                           } else {
                              g.drawRegion(UiResources.skillPlusImage, halfW, 0, halfW, plusH, 2, plusX, plusY, 6);
                           }
                        }
                     }

                     // Decides whether the links below this node are drawn lit. It is true only
                     // when the next skill down the column sits at a physical row no greater than
                     // the world's sceneX: with the next skill at row 8, a sceneX of 8 lights the
                     // links and 7 dims them. A node with no skill below it gives false, and once
                     // false it stays false for the rest of the column.
                     if (reachable) {
                        Skill[][] cells = this.skillCells;
                        boolean isOwned = false;
                        int points = GameManager.getInstance().world.sceneX;
                        int s = row + 1;

                        while(s < cells.length) {
                           if (cells[s][col] != null) {
                              isOwned = points >= s;
                              break;
                           }

                           ++s;
                        }

                        reachable = isOwned;
                     }
                     break;
                  }
               }
            }

            // Inactive rows add 0, so y follows the same sums as the offsets stored in layoutGrid.
            y += offset;
            zig = !zig;
         }

         // Columns are laid out left to right, rowStep apart.
         cx += this.rowStep;
      }

      g.setClip(savedX, savedY, savedW, savedH);
      // The detail box sits 3 pixels below the tree box and holds three lines: name and level,
      // type and cooldown, then skill points and learn status.
      int detailTop = top + (this.panelHeight + 3);
      UiPainter.drawRingFrame(g, this.panelX, detailTop, this.panelWidth, this.detailHeight);
      int left = this.panelX + 3;
      int lineY = detailTop + 3;
      int infoX = left;
      int right = this.panelX + this.panelWidth - 4;
      if (this.skillName != null) {
         g.setColor(UiResources.getColor(5));
         g.drawString(this.skillName, infoX, lineY, 0);
         infoX += com.zalvetor.engine.GameCanvas.font.stringWidth(this.skillName);
      }

      infoX += 5;
      if (this.levelText != null) {
         g.setColor(UiResources.getColor(5));
         g.drawString(this.levelText, infoX, lineY, 0);
         infoX += com.zalvetor.engine.GameCanvas.font.stringWidth(this.levelText);
      }

      int dx = left;
      lineY += com.zalvetor.engine.GameCanvas.fontHeight;
      g.setColor(UiResources.getColor(6));
      if (this.skillType != null) {
         g.drawString("类型", dx, lineY, 0);
         dx += com.zalvetor.engine.GameCanvas.font.stringWidth("类型");
         dx += 5;
         g.drawString(this.skillType, dx, lineY, 0);
         dx += com.zalvetor.engine.GameCanvas.font.stringWidth(this.skillType);
      }

      // The cooldown label starts 15 pixels after the type text, while its value and unit are
      // right-aligned to the box's right edge.
      dx += 15;
      if (this.cooldownText != null) {
         g.drawString("冷却", dx, lineY, 0);
         // Anchor 24 is RIGHT | TOP, so the text ends at x = right.
         g.drawString("秒", right, lineY, 24);
         int valueX = right - (com.zalvetor.engine.GameCanvas.font.stringWidth("秒") + 1);
         g.drawString(this.cooldownText, valueX, lineY, 24);
      }

      int pointX = left;
      lineY += com.zalvetor.engine.GameCanvas.fontHeight;
      g.setColor(UiResources.getColor(5));
      if (this.skillPointText != null) {
         g.drawString("技能点", pointX, lineY, 0);
         pointX += com.zalvetor.engine.GameCanvas.font.stringWidth("技能点");
         pointX += 5;
         g.drawString(this.skillPointText, pointX, lineY, 0);
      }

      // The status colour follows the same three cases as updateDetail: max level, learnable, not
      // learnable.
      if (this.learnStatus != null && this.skillCells[this.cursorRow][this.cursorCol] != null) {
         if (this.skillCells[this.cursorRow][this.cursorCol].learnable) {
            if (this.skillCells[this.cursorRow][this.cursorCol].level == this.skillCells[this.cursorRow][this.cursorCol].maxLevel) {
               g.setColor(-256);
            } else {
               g.setColor(-16711936);
            }
         } else {
            g.setColor(-65536);
         }

         g.drawString(this.learnStatus, right, lineY, 24);
      }

      int trackX = this.x + UiPainter.panelRightX;
      if (this.skillCells != null) {
         // Nodes sit on even rows and the grids have an even row count, so the last node row is
         // length - 2 and maps to 100. With 36 rows, cursorRow 12 gives 12 * 100 / 36 = 33.
         int percent = this.cursorRow == this.skillCells.length - 2 ? 100 : this.cursorRow * 100 / this.skillCells.length;
         UiPainter.drawScrollBar(g, trackX, listTop, this.panelHeight, percent);
      }

      if (this.state == 3) {
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipW = g.getClipWidth();
         int clipH = g.getClipHeight();
         // Widens the clip to the full 240 by 320 screen so the bubble can reach outside the
         // dialog, then restores it.
         g.setClip(0, 0, 240, 320);
         UiPainter.drawBubble(
            g,
            this.hintLines,
            this.popupX + UiPainter.frameWidth + 4,
            this.popupY + UiPainter.frameHeight + 4,
            70,
            1,
            UiPainter.frameWidth + 8,
            UiPainter.frameHeight + 8
         );
         g.setClip(clipX, clipY, clipW, clipH);
      }

      // Drawn last so the frame lies over the selected icon.
      UiPainter.drawSelectionFrame(g, this.popupX, this.popupY, this.iconWidth, this.iconHeight);
   }

   private void drawArrow(Graphics graphics, int x, int y, boolean flip) {
      UiPainter.drawArrowButton(graphics, x, y, flip);
   }

   /**
    * Draws a vertical stripe 4 pixels wide, centred in width and spanning height, filled with the
    * lit or dim colour and edged by two dark lines.
    */
   private static void drawSlot(Graphics graphics, int x, int y, int width, int height, boolean filled) {
      int stripeX = x + (width - 4 >> 1);
      int top = y;
      int bottom = y + height;
      graphics.setColor(filled ? -256 : 9606022);
      graphics.fillRect(stripeX + 1, top, 4, height);
      graphics.setColor(5046786);
      graphics.drawLine(stripeX, top, stripeX, bottom);
      stripeX += 4;
      graphics.drawLine(stripeX, top, stripeX, bottom);
   }

   /**
    * Read access to the menu labels for code outside this class.
    */
   static String getLearnLabel(SkillTreeScreen h) {
      return h.learnLabel;
   }

   static String getDetailLabel(SkillTreeScreen h) {
      return h.detailLabel;
   }

   static String getResetLabel(SkillTreeScreen h) {
      return h.resetLabel;
   }
}
