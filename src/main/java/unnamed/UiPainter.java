/*
 * Static drawing helpers for the game's 240x320 menu screens: panels with nested color rings,
 * title bars, soft-key buttons, money counters, item and skill tooltips, pointer bubbles, scroll
 * bars and paged cursors. Layout sizes come from UiResources images and are filled once by
 * initLayout; the one other mutable field is a name-scroll offset shared by every drawListItem
 * call. Animated pieces read UiResources.tickCount, so they blink, pulse or scroll only when the
 * caller redraws every frame. Many methods change the Graphics clip, and only some restore it, so
 * callers reset it with resetClip when they need to. Bubbles take two steps: findBubblePlacement
 * builds a placement array that drawBubbleFrame then draws.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiPainter {

    public static final int smallPad = GameCanvas.fontHeight + 2;
    /**
     * Height of the one-line boxes drawn by drawLabeledBoxWidth and drawCenteredLabel: one font
     * line plus 6 px, leaving 3 px above and below the text.
     */
    public static final int bigPad = GameCanvas.fontHeight + 6;
    /**
     * This field and the layout fields below stay 0 until initLayout runs, so drawing that reads
     * them before then gets zero-sized boxes and offsets.
     */
    public static int panelLeftX;
    public static int panelRightX = 0;
    public static int headerHeight = 0;
    public static int listHeight;
    public static int bottomY;
    /**
     * Height of one money row (gold label image plus 6 px); used as the box height and as the
     * downward shift in the Low variants of drawTripleCounter.
     */
    public static int statusRowOffset;
    /**
     * Width and height of the box behind drawCoinCounter; the Right variant shifts x by the width
     * so the caller's x becomes the left edge.
     */
    public static int counterOffsetX;
    public static int counterOffsetY;
    /**
     * Width and height of the box behind drawGoldCounter, and the shift drawGoldCounterRight
     * applies.
     */
    private static int hintWidth;
    private static int hintHeight;
    /**
     * Size of the item slot image; selection and highlight frames around slots use these, not the
     * item's own size.
     */
    public static int frameWidth;
    public static int frameHeight;
    /**
     * Horizontal scroll of a tooltip name that is too wide. It is shared by every drawListItem
     * call, so only one scrolling name animates at a time.
     */
    private static int scrollOffset = 0;
    /**
     * Row pitch used by drawLines and the row counts below; for example a 16 px font gives 18.
     */
    public static final int lineHeight = GameCanvas.font.getHeight() + 2;
    /**
     * Whole rows that fit in 115 px; with an 18 px line height this is 115 / 18 = 6, since integer
     * division drops the remainder.
     */
    public static final int rowsTopCount = 115 / UiPainter.lineHeight;
    public static final int rowsMidCount = 208 / UiPainter.lineHeight;
    /**
     * Rows fitting 208 px times the line height plus 6 px of frame; with 18 px rows, 11 * 18 + 6 =
     * 204.
     */
    public static final int listBoxHeight = UiPainter.lineHeight * UiPainter.rowsMidCount + 6;
    public static final int rowsLowCount = 230 / UiPainter.lineHeight;
    /**
     * Same sum for 230 px: with 18 px rows, 12 * 18 + 6 = 222.
     */
    public static final int lowPanelHeight = UiPainter.lineHeight * UiPainter.rowsLowCount + 6;
    public static final int contentHeight = UiPainter.listBoxHeight;
    /**
     * Half of lowPanelHeight, rounded down by the shift; 222 gives 111.
     */
    public static final int halfLongListBoxHeight = UiPainter.lowPanelHeight >> 1;
    /**
     * Rows fitting 152 px; 18 px rows give 8.
     */
    public static final int visibleCount = 152 / UiPainter.lineHeight;
    /**
     * Text top derived from y 137 minus one line, a 2 px gap and 23 px; with 18 px rows this is
     * 94.
     */
    public static final int compactTextTop = 137 - UiPainter.lineHeight - 2 - 23;
    // Height of the full-screen panel drawBackdrop draws (y 12 to 297).
    public static final int actualHeight = 285;
    // Width of a content frame set 4 px inside a 216 px dialog on both sides.
    public static final int contentWidth = 216 - 8;
    // Height of the text box at y 105 in the middle panel (drawLowerBackdrop); it ends 3 px above
    // the low soft keys at y 215. The markup inside keeps 4 px clear at top and bottom.
    public static final int ribbonY = 215 - 3 - 105;
    /**
     * The text area inside that box after the 4 px clear space at top and bottom: 107 - 8 = 99 px.
     */
    public static final int hintPanelHeight = UiPainter.ribbonY - 8;
    // Height of the amount label image, for centring a drawn amount in a row.
    public static int amountHeight;

    /**
     * Must run after UiResources has loaded its images and before any counter, slot or list is
     * drawn, because those read the sizes stored here.
     */
    public static final void initLayout() {
        statusRowOffset = UiResources.goldLabelImage.getHeight() + 6;
        counterOffsetX = 27 + UiResources.voucherImage.getWidth() + 6;
        counterOffsetY = UiResources.rmbLabelImage.getHeight() + 6;
        hintWidth = 27 + UiResources.voucherImage.getWidth() + 6;
        hintHeight = UiResources.voucherImage.getHeight() + 6;
        frameWidth = UiResources.itemSlotImage.getWidth();
        frameHeight = UiResources.itemSlotImage.getHeight();
        // Keeps room for the close image plus 2 px at the right of a 204 px line, 3 px further in;
        // a 10 px wide image gives 204 - 12 - 3 = 189.
        panelLeftX = 204 - (UiResources.itemCloseImage.getWidth() + 2) - 3;
        panelRightX = 212 - (UiResources.itemCloseImage.getWidth() + 2);
        headerHeight = UiResources.titleSmallImage.getHeight() + 3;
        // Height left in the 285 px backdrop after the header, a 3 px gap and 28 px at the bottom;
        // a 20 px title image gives 285 - 26 - 28 = 231.
        listHeight = 285 - (headerHeight + 3) - 28;
        bottomY = 260;
        amountHeight = UiResources.rmbLabelImage.getHeight();
    }

    /**
     * Draws a page label "n/count" with an arrow image on each side. An arrow shows the dark image
     * on the first or last page and the light one otherwise. The index is 0-based.
     */
    public static final void drawPageArrows(Graphics g, int centerX, int baseY, int index, int count, boolean hasPrev,
                                            boolean hasNext) {
        Image img = null;
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        // The clip is opened to the whole screen so the arrows show even outside the caller's
        // clip; the saved clip is restored at the end.
        g.setClip(0, 0, 240, 320);
        if (hasPrev) {
            if (index == 0) {
                img = UiResources.darkArrowsImage;
            } else {
                img = UiResources.lightArrowsImage;
            }
            GameUtils.drawImageRegion(g, img, centerX - 35, baseY - 3, 6, 36);
        }
        if (hasNext) {
            if (index == count - 1) {
                img = UiResources.darkArrowsImage;
            } else {
                img = UiResources.lightArrowsImage;
            }
            GameUtils.drawImageRegion(g, img, centerX + 25, baseY - 3, 5, 36);
        }
        g.setColor(UiResources.getColor(5));
        // Shown 1-based and anchored BOTTOM|HCENTER (33), so index 2 of 5 reads "3/5" with its
        // bottom 3 px above baseY.
        g.drawString(index + 1 + "/" + count, centerX, baseY - 3, 33);
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    /**
     * Always draws both arrows.
     */
    public static final void drawPageControls(Graphics g, int x, int y, int page, int total) {
        drawPageArrows(g, x, y, page, total, true, true);
    }

    /**
     * Draws two one-pixel rings, the outer at inset 0 and the inner at inset 1. The inner ring
     * changes color every three ticks, so the frame flashes only while the caller redraws each
     * frame.
     */
    public static final void drawBlinkingFrame(Graphics g, int x, int y, int w, int h) {
        int[] colorSet;
        // Ticks 0-2 of every six use the first color pair and ticks 3-5 the second; only the inner
        // color differs between the pairs.
        if (UiResources.tickCount % 6 < 3) {
            colorSet = new int[]{4591891, 15332069};
        } else {
            colorSet = new int[]{4591891, 16189442};
        }
        int count = colorSet.length;
        for (int i = 0; i < count; i++) {
            drawRectOutline(g, x, y, w, h, colorSet[i], i);
        }
    }

    /**
     * Draws an arrow from the point (x, y) toward one diagonal: corner 1 down-right, 2 up-right, 3
     * down-left, 4 up-left. It has a head piece and three or four trailing pieces, and is shown
     * only in the second half of each six-tick cycle.
     */
    public static final void drawCornerDecor(Graphics g, int x, int y, int corner, int margin) {
        // Pieces are cut as size x size squares from guideArrowImage, starting 1 px in. The head
        // comes from the lower square at y = size and the trail from the one at y = 1.
        int size = UiResources.guideArrowImage.getWidth() - 1;
        // The trail advances size - 6 px on each axis, so neighbouring pieces overlap by 6 px; a
        // 21 px wide image gives size 20 and a 14 px step.
        int gap = size - 6;
        int step = size - 6;
        int drawSize = size;
        // Returns without drawing for ticks 0-2 of every six, which makes the decor blink in step
        // with drawBlinkingFrame.
        if (UiResources.tickCount % 6 < 3) {
            return;
        }
        switch (corner) {
            case 1:
                // The drawRegion transform is one of the MIDP Sprite values, here TRANS_ROT90 (5)
                // for the head and TRANS_MIRROR (2) for the trail. Each corner uses its own pair
                // so the pieces face along their diagonal.
                g.drawRegion(UiResources.guideArrowImage, 1, drawSize, size, size, 5, x, y, 0);
                int px = x + gap;
                int py = y + gap;
                for (int n = 0; n < 3; n++) {
                    g.drawRegion(UiResources.guideArrowImage, 1, 1, size, size, 2, px, py, 0);
                    px += step;
                    py += step;
                }
                return;
            case 2:
                px = x + gap;
                py = y - size;
                g.drawRegion(UiResources.guideArrowImage, 1, drawSize, size, size, 0, x, py, 0);
                int ly = py - gap;
                for (int n = 0; n < 4; n++) {
                    g.drawRegion(UiResources.guideArrowImage, 1, 1, size, size, 0, px, ly, 0);
                    px += step;
                    ly -= step;
                }
                return;
            case 3:
                py = y;
                px = x - size;
                g.drawRegion(UiResources.guideArrowImage, 1, drawSize, size, size, 4, px, py, 0);
                int lx = px - gap;
                ly = y + gap;
                for (int n = 0; n < 4; n++) {
                    g.drawRegion(UiResources.guideArrowImage, 1, 1, size, size, 0, lx, ly, 0);
                    lx -= step;
                    ly += step;
                }
                return;
            case 4:
                px = x - size;
                py = y - size;
                g.drawRegion(UiResources.guideArrowImage, 1, drawSize, size, size, 2, px, py, 0);
                lx = px - gap;
                ly = py - gap;
                for (int n = 0; n < 4; n++) {
                    g.drawRegion(UiResources.guideArrowImage, 1, 1, size, size, 1, lx, ly, 0);
                    lx -= step;
                    ly -= step;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws a filled panel with nested outlines, four corner pieces and a blinking frame, then
     * writes the lines top-down inside it. A null array draws nothing. Null entries are skipped
     * without taking a row, so blank rows need an empty string rather than null.
     */
    public static final void drawTextPanel(Graphics g, int x, int y, int w, int h, String[] lines) {
        if (lines == null) {
            return;
        }
        // The fill goes through DirectGraphics, so the panel color's alpha byte takes effect.
        fillRectPolygon(g, x, y, w, h, UiResources.getColor(0));
        int[] colorIndexList = UiResources.getPanelColors();
        int length = colorIndexList.length;
        // One outline per panel color, each 1 px further in and 2 px narrower; the first color is
        // the outermost ring.
        for (int i = 0; i < length; i++) {
            drawOutline(g, x + i, y + i, w - (i << 1), h - (i << 1), colorIndexList[i]);
        }
        int topY = y;
        GameUtils.drawImageRegion(g, UiResources.smallArrowImage, x, topY, 3, 20);
        GameUtils.drawImageRegion(g, UiResources.smallArrowImage, x + w, topY, 1, 24);
        int bottomEdgeY = y + h;
        GameUtils.drawImageRegion(g, UiResources.smallArrowImage, x, bottomEdgeY, 2, 36);
        GameUtils.drawImageRegion(g, UiResources.smallArrowImage, x + w, bottomEdgeY, 4, 40);
        // The blinking rings go on top of the panel's own outermost rings, at insets 0 and 1.
        drawBlinkingFrame(g, x, y, w, h);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // drawRect covers w + 1 by h + 1 pixels, so the clip is one pixel larger than w x h to
        // keep the right and bottom ring edges visible while text is cut at the border.
        g.setClip(x, y, w + 1, h + 1);
        // The text starts one pixel in for each panel ring, so it begins just inside the innermost
        // outline.
        int padding = colorIndexList.length;
        int textX = x + padding;
        int textY = y + padding;
        g.setColor(UiResources.getColor(5));
        int count = lines.length;
        for (int i = 0; i < count; i++) {
            if (lines[i] != null) {
                g.drawString(lines[i], textX, textY, 0);
                textY += GameCanvas.fontHeight;
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Sizes the panel to its content: one font height for each non-null line plus two pixels for
     * each frame color. Three lines of a 16 px font with three frame colors give 48 + 6 = 54 px.
     */
    public static final void drawTextPanelAuto(Graphics g, int x, int y, int w, String[] lines) {
        if (lines == null) {
            return;
        }
        int height = 0;

        for (int index = 0; index < lines.length; index++) {
            if (lines[index] != null) {
                height += GameCanvas.fontHeight;
            }
        }

        drawTextPanel(g, x, y, w, height + (UiResources.getFrameColors().length << 1), lines);
    }

    /**
     * Draws corner decor from (x, y) and places a content-sized panel 20 px across and 30 px along
     * the same diagonal. The anchor uses the corner numbering of drawCornerDecor. An unknown
     * anchor draws nothing.
     */
    private static void drawAnchoredPanel(Graphics g, String[] lines, int x, int y, int anchor, int width) {
        if (lines == null) {
            return;
        }
        int height = 0;
        for (int index = 0; index < lines.length; index++) {
            if (lines[index] != null) {
                height += GameCanvas.fontHeight;
            }
        }

        height += UiResources.getFrameColors().length << 1;
        // Anchors 1 and 3 put the panel's top 30 px below y, and 2 and 4 put its bottom 30 px
        // above y. Anchors 1 and 2 start it 20 px right of x, and 3 and 4 end it 20 px left of x.
        switch (anchor) {
            case 1:
                drawCornerDecor(g, x, y, anchor, 4);
                drawTextPanel(g, x + 20, y + 30, width, height, lines);
                break;
            case 2:
                drawCornerDecor(g, x, y, anchor, 4);
                drawTextPanel(g, x + 20, y - 30 - height, width, height, lines);
                break;
            case 3:
                drawCornerDecor(g, x, y, anchor, 4);
                drawTextPanel(g, x - 20 - width, y + 30, width, height, lines);
                break;
            case 4:
                drawCornerDecor(g, x, y, anchor, 4);
                drawTextPanel(g, x - 20 - width, y - 30 - height, width, height, lines);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights a target rectangle next to the point (x, y) with a blinking frame, then hangs an
     * anchored text panel off the same point. The clip is opened to the whole screen for the
     * bubble and the caller's clip is restored afterwards.
     */
    public static final void drawBubble(Graphics g, String[] lines, int x, int y, int width, int anchor,
                                        int frameWidth, int frameHeight) {
        if (lines == null) {
            return;
        }
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        g.setClip(0, 0, 240, 320);
        // The target rect is placed relative to the point: for 1 and 2 the point is its
        // bottom-right corner, for 3 its bottom-left and for 4 its top-left.
        switch (anchor) {
            case 1:
                drawBlinkingFrame(g, x - frameWidth, y - frameHeight, frameWidth, frameHeight);
                drawAnchoredPanel(g, lines, x, y, anchor, width);
                break;
            case 2:
                drawBlinkingFrame(g, x - frameWidth, y - frameHeight, frameWidth, frameHeight);
                drawAnchoredPanel(g, lines, x, y, anchor, width);
                break;
            case 3:
                drawBlinkingFrame(g, x, y - frameHeight, frameWidth, frameHeight);
                drawAnchoredPanel(g, lines, x, y, anchor, width);
                break;
            case 4:
                drawBlinkingFrame(g, x, y, frameWidth, frameHeight);
                drawAnchoredPanel(g, lines, x, y, anchor, width);
                break;
            default:
                break;
        }
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    /**
     * Draws a bubble from a placement made by findBubblePlacement: blinking rings around the
     * target rect in [1..4], an arrow from the point in [5..6], and the text box in [9..12]. It
     * needs an array of at least 13 entries. An unknown corner in [0] skips the arrow but still
     * draws the rings and the box.
     */
    public static final void drawBubbleFrame(Graphics g, String[] lines, int[] bubbleData) {
        int x = bubbleData[1];
        int y = bubbleData[2];
        int width = bubbleData[3];
        int height = bubbleData[4];

        int[] colorSet;
        // The same two-phase colors as drawBlinkingFrame, inlined here so the rings can use the
        // target rect from the array.
        if (UiResources.tickCount % 6 < 3) {
            colorSet = new int[]{4591891, 15332069};
        } else {
            colorSet = new int[]{4591891, 16189442};
        }
        int count = colorSet.length;
        for (int i = 0; i < count; i++) {
            drawRectOutline(g, x, y, width, height, colorSet[i], i);
        }

        // x and y are now reused as the arrow's start, the anchor point the placement search
        // chose.
        int corner = bubbleData[0];
        x = bubbleData[5];
        y = bubbleData[6];
        // Shaft pieces come from the top arrowSize square and the head from the square below it.
        // Each step moves arrowSize - 6 px diagonally, so the pieces overlap by 6 px.
        int arrowSize = UiResources.guideArrowImage.getWidth();
        switch (corner) {
            // Corner 1 sits up-left of the target, so the arrow runs down-right from the anchor;
            // the head is drawn after three shaft steps.
            case 1:
                for (int i = 0; i < 3; i++) {
                    g.drawRegion(UiResources.guideArrowImage, 0, 0, arrowSize, arrowSize, 2, x, y, 0);
                    x += arrowSize - 6;
                    y += arrowSize - 6;
                }
                g.drawRegion(UiResources.guideArrowImage, 0, arrowSize, arrowSize, arrowSize, 6, x, y, 0);
                break;
            // Corner 3 sits up-right, so the arrow starts one image width left of the anchor and
            // runs down-left. The 1 px nudges on y line the head up with the shaft.
            case 3:
                y++;
                x -= arrowSize;
                for (int i = 0; i < 3; i++) {
                    g.drawRegion(UiResources.guideArrowImage, 0, 0, arrowSize, arrowSize, 3, x, y, 0);
                    x -= arrowSize - 6;
                    y += arrowSize - 6;
                }
                y--;
                g.drawRegion(UiResources.guideArrowImage, 0, arrowSize, arrowSize, arrowSize, 7, x, y, 0);
                break;
            // Corner 7 sits down-left, so the arrow starts one image height above the anchor and
            // runs up-right.
            case 7:
                y++;
                y -= arrowSize;
                for (int i = 0; i < 3; i++) {
                    g.drawRegion(UiResources.guideArrowImage, 0, 0, arrowSize, arrowSize, 3, x, y, 0);
                    x += arrowSize - 6;
                    y -= arrowSize - 6;
                }
                y--;
                g.drawRegion(UiResources.guideArrowImage, 0, arrowSize, arrowSize, arrowSize, 3, x, y, 0);
                break;
            // Corner 9 sits down-right, so the arrow starts one image width and height before the
            // anchor and runs up-left.
            case 9:
                x -= arrowSize;
                y -= arrowSize;
                for (int i = 0; i < 3; i++) {
                    g.drawRegion(UiResources.guideArrowImage, 0, 0, arrowSize, arrowSize, 5, x, y, 0);
                    x -= arrowSize - 6;
                    y -= arrowSize - 6;
                }
                g.drawRegion(UiResources.guideArrowImage, 0, arrowSize, arrowSize, arrowSize, 1, x, y, 0);
                break;
            default:
                break;
        }

        // The box goes last so it covers the ends of the rings and the arrow where they overlap.
        drawTextBox(g, bubbleData[9], bubbleData[10], bubbleData[11], bubbleData[12], lines);
    }

    /**
     * Tries the four diagonal corners around the target and returns the first placement whose text box fits
     * in the area: [0] corner, [1..4] target rect, [5..8] arrow rect, [9..12] text box rect; null if none fits.
     */
    public static final int[] findBubblePlacement(int centerX, int centerY, int screenWidth, int screenHeight,
                                                  int screenTop, int screenBottom, String content) {
        // Slots 1..4 keep the target rect as passed in; a new array is built on every call, so
        // callers may keep the result.
        int[] placement = new int[13];
        placement[1] = centerX;
        placement[2] = centerY;
        placement[3] = screenWidth;
        placement[4] = screenHeight;
        // Corners are tried in this order and the first one with a fitting box wins, so a bubble
        // up-left of the target is preferred.
        int[] corners = {1, 3, 7, 9};

        for (int c = 0; c < corners.length; c++) {
            int corner = corners[c];
            int[] anchor = new int[4];
            // The anchor sits 34 px from the target point on both axes, diagonally toward the
            // chosen corner: 1 up-left, 3 up-right, 7 down-left, 9 down-right.
            switch (corner) {
                case 1:
                    anchor[0] = centerX - 34;
                    anchor[1] = centerY - 34;
                    break;
                case 3:
                    anchor[0] = centerX + 34;
                    anchor[1] = centerY - 34;
                    break;
                case 7:
                    anchor[0] = centerX - 34;
                    anchor[1] = centerY + 34;
                    break;
                case 9:
                    anchor[0] = centerX + 34;
                    anchor[1] = centerY + 34;
                    break;
                default:
                    break;
            }
            // The arrow's rect is a fixed 34 x 34; it is copied into placement[7..8].
            anchor[2] = 34;
            anchor[3] = 34;
            if (anchor[2] != 0) {
                int ax = anchor[0];
                int ay = anchor[1];
                int[] box;
                search:
                {
                    // An anchor outside the area, x in [0, screenTop) and y in [0, screenBottom),
                    // rules the corner out at once. screenTop is the horizontal limit and
                    // screenBottom the vertical one.
                    if (ax >= 0 && ax < screenTop && ay >= 0 && ay < screenBottom) {
                        int[] found = new int[4];
                        int boxX = 0;
                        int boxY = 0;
                        int boxW = 0;
                        int boxH = 0;
                        int rightSpace = 0;
                        // Up to five box shapes are tried, stopping at the first that fits. 0
                        // centres the box on the anchor. 1 ends it at the anchor. 2 starts it
                        // there. 3 and 4 place it beside the anchor, either vertically centred on
                        // it or on the other vertical side. Corners 1 and 3 put the box above the
                        // anchor and 7 and 9 below it.
                        for (int attempt = 0; attempt < 5; attempt++) {
                            switch (corner) {
                                case 1:
                                    switch (attempt) {
                                        case 0:
                                            // rightSpace is the room between the anchor and the
                                            // horizontal limit. It is set only in attempt 0 and
                                            // reused by attempt 2, so the attempts must run in
                                            // order.
                                            rightSpace = screenTop - ax;
                                            // Twice the nearer side distance lets a box centred on
                                            // the anchor reach no further than the nearer edge.
                                            // With a limit of 240 and ax = 66: rightSpace is 174,
                                            // min is 66, so the width is 132 + 6 = 138.
                                            boxW = (ax < rightSpace ? ax : rightSpace) << 1;
                                            boxW += 6;
                                            // The height is found by wrapping the content at the
                                            // trial width: lines times the font height plus 6 px.
                                            // Two 16 px lines give 38.
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax - (boxW >> 1);
                                            boxY = ay - boxH;
                                            break;
                                        case 1:
                                            boxW = ax;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax - boxW;
                                            boxY = ay - boxH;
                                            break;
                                        case 2:
                                            boxW = rightSpace;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax;
                                            boxY = ay - boxH;
                                            break;
                                        case 3:
                                            boxW = ax;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax - boxW;
                                            boxY = ay - (boxH >> 1);
                                            break;
                                        case 4:
                                            boxW = ax;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax - boxW;
                                            boxY = ay;
                                            break;
                                        default:
                                            break;
                                    }
                                    // Every trial box for corner 1 is moved 5 px down-right toward
                                    // the target. Continuing the example at ay = 116, the box
                                    // lands at x = 66 - 69 + 5 = 2 and y = 116 - 38 + 5 = 83.
                                    boxX += 5;
                                    boxY += 5;
                                    break;
                                // Corner 3 mirrors corner 1 horizontally: the same widths, with
                                // the side placements starting at the anchor. It is nudged 5 px
                                // left and down.
                                case 3:
                                    switch (attempt) {
                                        case 0:
                                            rightSpace = screenTop - ax;
                                            boxW = (ax < rightSpace ? ax : rightSpace) << 1;
                                            boxW += 6;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax - (boxW >> 1);
                                            boxY = ay - boxH;
                                            break;
                                        case 1:
                                            boxW = ax;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax - boxW;
                                            boxY = ay - boxH;
                                            break;
                                        case 2:
                                            boxW = rightSpace;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax;
                                            boxY = ay - boxH;
                                            break;
                                        case 3:
                                            boxW = ax;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax;
                                            boxY = ay - (boxH >> 1);
                                            break;
                                        case 4:
                                            boxW = ax;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax;
                                            boxY = ay;
                                            break;
                                        default:
                                            break;
                                    }
                                    boxX -= 5;
                                    boxY += 5;
                                    break;
                                // Corner 7 puts the box below the anchor, except attempt 4, which
                                // puts it above; it is nudged 5 px right and up.
                                case 7:
                                    switch (attempt) {
                                        case 0:
                                            rightSpace = screenTop - ax;
                                            boxW = (ax < rightSpace ? ax : rightSpace) << 1;
                                            boxW += 6;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax - (boxW >> 1);
                                            boxY = ay;
                                            break;
                                        case 1:
                                            boxW = ax;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax - boxW;
                                            boxY = ay;
                                            break;
                                        case 2:
                                            boxW = rightSpace;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax;
                                            boxY = ay;
                                            break;
                                        case 3:
                                            boxW = ax;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax - boxW;
                                            boxY = ay - (boxH >> 1);
                                            break;
                                        case 4:
                                            boxW = ax;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax - boxW;
                                            boxY = ay - boxH;
                                            break;
                                        default:
                                            break;
                                    }
                                    boxX += 5;
                                    boxY -= 5;
                                    break;
                                // Corner 9 is corner 7 mirrored horizontally; it is nudged 5 px
                                // left and up.
                                case 9:
                                    switch (attempt) {
                                        case 0:
                                            rightSpace = screenTop - ax;
                                            boxW = (ax < rightSpace ? ax : rightSpace) << 1;
                                            boxW += 6;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax - (boxW >> 1);
                                            boxY = ay;
                                            break;
                                        case 1:
                                            boxW = ax;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax - boxW;
                                            boxY = ay;
                                            break;
                                        case 2:
                                            boxW = rightSpace;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax;
                                            boxY = ay;
                                            break;
                                        case 3:
                                            boxW = ax;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax;
                                            boxY = ay - (boxH >> 1);
                                            break;
                                        case 4:
                                            boxW = ax;
                                            boxH = GameUtils.wrapTextDefaultFont(content, boxW).length * GameCanvas.fontHeight + 6;
                                            boxX = ax;
                                            boxY = ay - boxH;
                                            break;
                                        default:
                                            break;
                                    }
                                    boxX -= 5;
                                    boxY -= 5;
                                    break;
                                default:
                                    break;
                            }

                            boolean fits;
                            // A box fits only if it lies wholly inside [0, screenTop] x [0,
                            // screenBottom]; touching the far edge still counts. In the example, 2
                            // + 138 = 140 is within 240.
                            if (boxX < 0) {
                                fits = false;
                            } else if (boxY < 0) {
                                fits = false;
                            } else if (boxX + boxW > screenTop) {
                                fits = false;
                            } else if (boxY + boxH > screenBottom) {
                                fits = false;
                            } else {
                                fits = true;
                            }

                            // Leaving the labelled block skips the box = null below, so a fitting
                            // box survives.
                            if (fits) {
                                found[0] = boxX;
                                found[1] = boxY;
                                found[2] = boxW;
                                found[3] = boxH;
                                box = found;
                                break search;
                            }
                        }
                    }
                    // Reached when the anchor is out of range or no attempt fitted; the outer loop
                    // then tries the next corner.
                    box = null;
                }

                if (box != null) {
                    placement[0] = corners[c];
                    placement[5] = anchor[0];
                    placement[6] = anchor[1];
                    placement[7] = anchor[2];
                    placement[8] = anchor[3];
                    placement[9] = box[0];
                    placement[10] = box[1];
                    placement[11] = box[2];
                    placement[12] = box[3];
                    return placement;
                }
            }
        }

        // None of the four corners had a fitting box; the caller gets null and must not pass it to
        // drawBubbleFrame.
        return null;
    }

    /**
     * The same panel as drawTextPanel without the blinking rings. drawBubbleFrame uses it because
     * it draws its own rings around the target. A null array draws nothing.
     */
    public static final void drawTextBox(Graphics g, int x, int y, int w, int h, String[] lines) {
        if (lines == null) {
            return;
        }
        fillRectPolygon(g, x, y, w, h, UiResources.getColor(0));
        int[] colorIndexList = UiResources.getPanelColors();
        int length = colorIndexList.length;
        for (int i = 0; i < length; i++) {
            drawOutline(g, x + i, y + i, w - (i << 1), h - (i << 1), colorIndexList[i]);
        }
        int topY = y;
        GameUtils.drawImageRegion(g, UiResources.smallArrowImage, x, topY, 3, 20);
        GameUtils.drawImageRegion(g, UiResources.smallArrowImage, x + w, topY, 1, 24);
        int bottomEdgeY = y + h;
        GameUtils.drawImageRegion(g, UiResources.smallArrowImage, x, bottomEdgeY, 2, 36);
        GameUtils.drawImageRegion(g, UiResources.smallArrowImage, x + w, bottomEdgeY, 4, 40);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(x, y, w + 1, h + 1);
        int padding = colorIndexList.length;
        int textX = x + padding;
        int textY = y + padding;
        g.setColor(UiResources.getColor(5));
        // i holds the array length and j the index; null entries are skipped without taking a row.
        for (int i = lines.length, j = 0; j < i; j++) {
            if (lines[j] != null) {
                g.drawString(lines[j], textX, textY, 0);
                textY += GameCanvas.fontHeight;
            }

        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * With no item, draws the empty slot and a 16 x 16 placeholder picked by slotIndex. With an
     * item, hands off to drawItemFrame. In both cases isEmpty, not isSelected, is what turns the
     * pulsing selection frame on.
     */
    public static final void drawItemSlot(Graphics g, int x, int y, Item2 item, boolean isSelected,
                                          boolean isEmpty, boolean showIcon, int slotIndex) {
        // Placeholders sit side by side 16 px apart in equipBackImage, so slot 3 reads from x =
        // 48.
        int iconIndex = slotIndex << 4;
        if (item == null) {
            g.drawImage(UiResources.itemSlotImage, x, y, 0);
            g.setColor(-1);
            // (frameWidth - 16) >> 1 centres the placeholder, since subtraction binds before the
            // shift; a 24 px slot puts it 4 px in.
            g.drawRegion(UiResources.equipBackImage, iconIndex, 0, 16, 16, 0, x + (frameWidth - 16 >> 1),
                    y + (frameHeight - 16 >> 1), 0);
            if (isEmpty) {
                drawSelectionFrame(g, x, y, frameWidth, frameHeight);
            }
            return;
        }
        drawItemFrame(g, x, y, item, false, isEmpty, true);
    }

    public static final void drawItemSlotSimple(Graphics g, int x, int y, Item2 item) {
        drawItemFrame(g, x, y, item, false, false, true);
    }

    /**
     * Draws the slot image, then the item's icon 1 px inside it. When isSelected is true the
     * pulsing selection frame is drawn and the highlight flag is ignored.
     */
    public static final void drawItemFrame(Graphics g, int x, int y, Item2 item, boolean isHighlighted,
                                           boolean isSelected, boolean showIcon) {
        if (showIcon) {
            g.drawImage(UiResources.itemSlotImage, x, y, 0);
        } else {
            g.drawImage(UiResources.itemSlotImage, x, y, 0);
        }
        if (item != null) {
            item.drawIcon(g, x + 1, y + 1, 0);
        }

        if (isSelected) {
            drawSelectionFrame(g, x, y, frameWidth, frameHeight);
        } else if (isHighlighted) {
            drawLayeredFrame(g, x, y, frameWidth, frameHeight);
        }
    }

    /**
     * (x, y) is the bottom-right corner of the counter. The optional shaded box extends hintWidth
     * left and hintHeight up from there, so initLayout must have run first.
     */
    public static final void drawGoldCounter(Graphics g, int x, int y, long gold, boolean drawBox) {
        if (drawBox) {
            drawShadowRect(g, x - hintWidth, y - hintHeight, hintWidth, hintHeight);
        }
        // Everything is drawn 3 px inside the corner. The label is anchored BOTTOM|RIGHT (40), and
        // the number ends 2 px left of the label, growing leftward as digits are added.
        x -= 3;
        y -= 3;
        g.drawImage(UiResources.voucherImage, x, y, 40);
        GameUtils.drawLongImageNumber(g, BattleScene.digitImage, x - 2 - UiResources.voucherImage.getWidth(), y, 5, 7, gold, 0,
                40, false);
    }

    /**
     * Shifts x right by the box width, so the caller's x becomes the counter's left edge.
     */
    public static final void drawGoldCounterRight(Graphics g, int x, int y, long gold, boolean drawBox) {
        drawGoldCounter(g, x + hintWidth, y, gold, drawBox);
    }

    /**
     * The same layout as drawGoldCounter with the achievement image as its label; this method
     * never draws a box.
     */
    public static final void drawGemCounter(Graphics g, int x, int y, long gem, boolean drawBox) {
        x -= 3;
        y -= 3;
        g.drawImage(UiResources.achievementImage, x, y, 40);
        GameUtils.drawLongImageNumber(g, BattleScene.digitImage, x - 2 - UiResources.achievementImage.getWidth(), y, 5, 7, gem,
                0, 40, false);
    }

    /**
     * The same layout as drawGoldCounter with the coin label, sized by counterOffsetX and
     * counterOffsetY.
     */
    public static final void drawCoinCounter(Graphics g, int x, int y, long coin, boolean drawBox) {
        if (drawBox) {
            drawShadowRect(g, x - counterOffsetX, y - counterOffsetY, counterOffsetX, counterOffsetY);
        }
        x -= 3;
        y -= 3;
        g.drawImage(UiResources.rmbLabelImage, x, y, 40);
        GameUtils.drawLongImageNumber(g, BattleScene.digitImage, x - 2 - UiResources.rmbLabelImage.getWidth(), y, 5, 7, coin,
                0, 40, false);
    }

    public static final void drawCoinCounterRight(Graphics g, int x, int y, long coin, boolean drawBox) {
        drawCoinCounter(g, x + counterOffsetX, y, coin, drawBox);
    }

    /**
     * alignMode 0 draws the number left-aligned from x + 3 with the label after it. Any other
     * value is taken as a field width, with the label's right edge at x + alignMode and the number
     * right-aligned 3 px before it.
     */
    public static final void drawNumberCounter(Graphics g, int x, int y, long value, int alignMode) {
        Image img = UiResources.rmbLabelImage;
        if (alignMode == 0) {
            x += 3;
            int digits = GameUtils.digitCount(value);
            GameUtils.drawLongImageNumber(g, BattleScene.digitImage, x, y, 5, 7, value, 0, 20, false);
            // Each digit is taken to advance 5 px, the glyph width passed to the number drawer. A
            // value of 1234 puts the label at x + 3 + 3 + 20 = x + 26 (x already includes the
            // first 3).
            g.drawImage(img, x + 3 + digits * 5, y, 0);
        } else {
            // Anchor 24 is TOP|RIGHT, so the number grows leftward from just before the label.
            x = x + alignMode - img.getWidth();
            g.drawImage(img, x, y, 0);
            GameUtils.drawLongImageNumber(g, BattleScene.digitImage, x - 3, y, 5, 7, value, 0, 24, false);
        }

    }

    /**
     * A ring frame filled 3 px in with a fixed color, used behind the money counters.
     */
    private static void drawShadowRect(Graphics g, int x, int y, int w, int h) {
        drawRingFrameWithBorder(g, x, y, w, h, 125015849);
    }

    /**
     * Draws three label-and-value pairs right to left from the bottom-right corner (x, y). The
     * three values come from PlayerRole.getZoneZ, getZoneY and getZoneX of the same amount. There
     * is a 12 px gap between pairs.
     */
    public static final void drawTripleCounter(Graphics g, int x, int y, long copper, boolean drawBox) {
        int width = tripleCounterWidth();
        int startX = x;
        int startY = y;
        if (drawBox) {
            // The box has the fixed width from tripleCounterWidth, not the width of the digits
            // actually drawn, so large values can run past its left edge.
            drawShadowRect(g, startX - width, startY - statusRowOffset, width, statusRowOffset);
        }
        // Each label is anchored BOTTOM|RIGHT and its number is drawn 1 px left of it; x keeps
        // moving left as each piece is placed.
        x -= 3;
        y -= 3;
        g.drawImage(UiResources.copperLabelImage, x, y, 40);
        x -= UiResources.copperLabelImage.getWidth() + 1;
        GameUtils.drawIntImageNumber(g, BattleScene.digitImage, x, y, 5, 7, PlayerRole.getZoneZ(copper), 0, 40, false);
        x -= 12;
        g.drawImage(UiResources.silverLabelImage, x, y, 40);
        x -= UiResources.silverLabelImage.getWidth() + 1;
        GameUtils.drawIntImageNumber(g, BattleScene.digitImage, x, y, 5, 7, PlayerRole.getZoneY(copper), 0, 40, false);
        x -= 12;
        g.drawImage(UiResources.goldLabelImage, x, y, 40);
        x -= UiResources.goldLabelImage.getWidth() + 1;
        GameUtils.drawIntImageNumber(g, BattleScene.digitImage, x, y, 5, 7, PlayerRole.getZoneX(copper), 0, 40, false);
    }

    /**
     * Moves the row down one money row and never draws the box, whatever drawBox says.
     */
    public static final void drawTripleCounterLow(Graphics g, int x, int y, long copper, boolean drawBox) {
        drawTripleCounter(g, x, y + statusRowOffset, copper, false);
    }

    /**
     * Shifts x right by the fixed width so the caller's x is the left edge; the RightLow variant
     * also moves down one money row.
     */
    public static final void drawTripleCounterRight(Graphics g, int x, int y, long copper, boolean drawBox) {
        drawTripleCounter(g, x + tripleCounterWidth(), y, copper, drawBox);
    }

    public static final void drawTripleCounterRightLow(Graphics g, int x, int y, long copper, boolean drawBox) {
        drawTripleCounter(g, x + tripleCounterWidth(), y + statusRowOffset, copper, drawBox);
    }

    /**
     * The three label widths plus a fixed 63 px for the digits, gaps and padding.
     */
    private static final int tripleCounterWidth() {
        return UiResources.goldLabelImage.getWidth() + UiResources.silverLabelImage.getWidth() +
                UiResources.copperLabelImage.getWidth() + 4 + 3 + 30 + 20 + 6;
    }

    /**
     * Like drawNumberCounter with the gold label. Left alignment casts the value to int, so
     * amounts beyond int range show wrapped; right alignment keeps the long.
     */
    public static final void drawGoldAmount(Graphics g, int x, int y, long value, int alignMode) {
        if (alignMode == 0) {
            x += 3;
            int digits = GameUtils.digitCount(value);
            GameUtils.drawIntImageNumber(g, BattleScene.digitImage, x, y, 5, 7, (int) value, 0, 20, false);
            g.drawImage(UiResources.goldLabelImage, x + 3 + digits * 5, y, 0);
        } else {
            // The gold label is centred within the width of the coin label, so its column lines up
            // with rows drawn by drawNumberCounter using the same alignMode.
            x = x + alignMode - UiResources.rmbLabelImage.getWidth();
            g.drawImage(UiResources.goldLabelImage,
                    x + (UiResources.rmbLabelImage.getWidth() - UiResources.goldLabelImage.getWidth() >> 1), y, 0);
            GameUtils.drawLongImageNumber(g, BattleScene.digitImage, x - 3, y, 5, 7, value, 0, 24, false);
        }

    }

    /**
     * Grows the rectangle outward by 0 to 3 px in a pulse and draws the four corner pieces around
     * it. The caller's clip is restored afterwards.
     */
    public static final void drawSelectionFrame(Graphics g, int x, int y, int w, int h) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // tickCount % 7 folds to 0,1,2,3,2,1,0, so the corners move out for three ticks and back
        // for three.
        int blinkOffset = UiResources.tickCount % 7;
        if (blinkOffset > 3) {
            blinkOffset = 7 - blinkOffset - 1;
        }

        x -= blinkOffset;
        y -= blinkOffset;
        w += blinkOffset << 1;
        h += blinkOffset << 1;
        drawFrameCorners(g, x, y, w, h);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * One dark outer ring and two inner rings in a second color, insets 0 to 2, with no fill.
     */
    public static final void drawLayeredFrame(Graphics g, int x, int y, int w, int h) {
        drawRectOutline(g, x, y, w, h, 0, 0);
        drawRectOutline(g, x, y, w, h, -256, 1);
        drawRectOutline(g, x, y, w, h, -256, 2);
    }

    /**
     * One ring per frame color, the first color outermost. drawRect covers w + 1 x h + 1 pixels,
     * so the outer ring spans one pixel beyond w x h.
     */
    public static final void drawRingFrame(Graphics g, int x, int y, int w, int h) {
        int[] colorIndexList = UiResources.getFrameColors();
        int length = colorIndexList.length;
        for (int index = 0; index < length; index++) {
            drawRectOutline(g, x, y, w, h, colorIndexList[index], index);
        }
    }

    /**
     * Sizes a ring frame to hold layer rows of height h plus the rings; 18 px rows, 3 layers and 3
     * frame colors give 54 + 6 = 60 px.
     */
    public static final void drawRingLayer(Graphics g, int x, int y, int w, int h, int layer) {
        drawRingFrame(g, x, y, w, h * layer + (UiResources.getFrameColors().length << 1));
    }

    /**
     * Fills from 3 px inside, so the fill covers the inner area up to the far edge of the rings,
     * leaving the first three rings visible.
     */
    public static void drawRingFrameWithBorder(Graphics g, int x, int y, int w, int h, int fillColor) {
        drawRingFrame(g, x, y, w, h);
        fillRectInset(g, x, y, w, h, fillColor, 3);
    }

    public static final void drawTitledBox(Graphics g, int x, int y, int w, int h, boolean highlighted) {
        drawLabeledBox(g, x, y, w, h, (String) null, highlighted);
    }

    /**
     * A ring frame, filled when highlighted. A null or empty title stops after the frame.
     * Otherwise the title is drawn 3 px inside and scrolls when wider than w - 6.
     */
    public static final void drawLabeledBox(Graphics g, int x, int y, int w, int h, String title, boolean highlighted) {
        if (highlighted) {
            drawRingFrameWithBorder(g, x, y, w, h, UiResources.getColor(19));
        } else {
            drawRingFrame(g, x, y, w, h);
        }

        if (title == null || title.equals("")) {
            return;
        }

        g.setColor(UiResources.getColor(5));
        // h - 3 << 1 means (h - 3) * 2, since subtraction binds before the shift.
        drawClippedText(g, x + 3, y + 3, w - 6, h - 3 << 1, title);
    }

    /**
     * Like drawLabeledBox, but the text is vertically centred and clipped to the area inside the
     * rings; text too wide for that area scrolls.
     */
    public static final void drawClippedLabeledBox(Graphics g, int x, int y, int w, int h, String text,
                                                   boolean highlighted) {
        if (highlighted) {
            drawRingFrameWithBorder(g, x, y, w, h, UiResources.getColor(19));
        } else {
            drawRingFrame(g, x, y, w, h);
        }

        if (text == null || text.equals("")) {
            return;
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int border = UiResources.getFrameColors().length;
        // The clip starts inside the last ring. The +1 matches drawRect's one-pixel overhang, so
        // the text reaches the inner ring's edge.
        g.setClip(x + border, y + border, w - (border << 1) + 1, h - (border << 1) + 1);
        g.setColor(UiResources.getColor(5));
        int textX = x + 3;
        int textY = y + (h - GameCanvas.fontHeight >> 1);
        int textWidth = GameCanvas.font.stringWidth(text);
        if (textWidth > w - (border << 1)) {
            // text wider than the box scrolls with the tick counter
            textWidth += 2;
            // Two copies drawn one period apart (text width + 2 px) give a seamless loop. For a
            // 100 px text at tick 250, the first copy starts 250 % 102 = 46 px left of textX.
            int scrollX = textX - UiResources.tickCount % textWidth;
            g.drawString(text, scrollX, textY, 20);
            g.drawString(text, scrollX + textWidth, textY, 20);
        } else {
            g.drawString(text, textX, textY, 20);
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * A labelled box of fixed height bigPad, so it fits exactly one line of text.
     */
    public static final void drawLabeledBoxWidth(Graphics g, int x, int y, int w, String title,
                                                         boolean highlighted) {
        drawLabeledBox(g, x, y, w, bigPad, title, highlighted);
    }

    /**
     * A filled ring box of bigPad height with the caption centred in it; anchor 17 is TOP|HCENTER.
     * A null or empty caption draws only the box.
     */
    public static void drawCenteredLabel(Graphics g, int x, int y, int w, String caption) {
        int height = UiPainter.bigPad;
        int fillColor = UiResources.getColor(1);
        int textColor = UiResources.getColor(6);
        drawRingFrameWithBorder(g, x, y, w, height, fillColor);
        if (caption != null && !caption.equals("")) {
            g.setColor(textColor);
            g.drawString(caption, x + (w >> 1), y + (height - GameCanvas.fontHeight >> 1), 17);
        }
    }

    /**
     * drawScrollBar leaves the clip at its 12 px column; this wrapper saves the caller's clip and
     * restores it afterwards.
     */
    public static final void drawScrollBarKeepClip(Graphics g, int x, int y, int h, int position) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        drawScrollBar(g, x, y, h, position);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * The left x of a scroll bar placed inside the right edge of a panel of width w, clear of its
     * panel rings; its width is taken from the close image.
     */
    public static int scrollBarX(int x, int w) {
        return x + w - UiResources.getPanelColors().length - UiResources.itemCloseImage.getWidth();
    }

    /**
     * A full dialog with the left button and the right button both shown and no link text.
     */
    public static final void drawTitledPanel(Graphics g, int x, int y, int w, int h, String title) {
        drawTitledPanelEx(g, x, y, w, h, title, true, true);
    }

    /**
     * Forwards to drawDialog. background decides whether the left button is drawn; the right
     * button is always drawn.
     */
    public static final void drawTitledPanelEx(Graphics g, int x, int y, int w, int h, String title, boolean background,
                                               boolean border) {
        drawDialog(g, x, y, w, h, title, null, background, true);
    }

    /**
     * Draws in order: frame, header, buttons, then the link text, each over the one before. The
     * clip is left at the dialog's rectangle, as drawHeaderBar sets it.
     */
    public static final void drawDialog(Graphics g, int x, int y, int w, int h, String title, String link,
                                        boolean backButton, boolean active) {
        drawInnerFrame(g, x, y, w, h);
        drawHeaderBar(g, x, y, w, h, title);
        drawDialogButtons(g, x, y, w, h, backButton, active);
        // The link text is centred on x 120 with its bottom 3 px above the dialog's bottom edge
        // (anchor 33 is BOTTOM|HCENTER), not centred on the dialog.
        if (link != null) {
            g.setColor(UiResources.getColor(6));
            g.drawString(link, 120, y + h - 3, 33);
        }
    }

    /**
     * Tiles the middle title image between two end caps and centres the title on top. It sets the
     * clip to the bar's rectangle and does not restore it.
     */
    public static final void drawHeaderBar(Graphics g, int x, int y, int w, int h, String title) {
        g.setClip(x, y, w, h);
        int span = w - (UiResources.titleSmallImage.getWidth() << 1);
        if (span > 0) {
            // One tile more than fits, so the span is covered completely and the clip trims the
            // excess. For w 216, 20 px caps and a 30 px tile: span 176, 5 + 1 = 6 tiles.
            int tiles = span / UiResources.titleMiddleImage.getWidth() + 1;
            for (int i = 0; i < tiles; i++) {
                g.drawImage(UiResources.titleMiddleImage,
                        x + UiResources.titleSmallImage.getWidth() + i * UiResources.titleMiddleImage.getWidth(), y, 20);
            }
        }

        // The caps are drawn after the tiles so they cover any tile overhanging into them.
        g.drawImage(UiResources.titleSmallImage, x, y, 20);
        GameUtils.drawImageRegion(g, UiResources.titleSmallImage, x + w - UiResources.titleSmallImage.getWidth(), y, 2,
                20);
        // The title is centred horizontally and vertically within the cap's height.
        drawStringColored(g, title, x + (w >> 1),
                y + (UiResources.titleSmallImage.getHeight() - GameCanvas.fontHeight >> 1), -1, 17);
    }

    /**
     * Two 50 x 22 buttons whose bottom sits 3 px above the dialog's bottom edge. backButton puts
     * the ok image at the left and active puts the back image at the right.
     */
    public static final void drawDialogButtons(Graphics g, int x, int y, int w, int h, boolean backButton,
                                               boolean active) {
        int buttonY = y + h - 22 - 3;
        if (backButton) {
            drawImageBoxDefault(g, x + 2, buttonY, 50, 22, UiResources.okButtonImage, true);
        }
        if (active) {
            drawImageBoxDefault(g, x + w - 50 - 2 - 1, buttonY, 50, 22, UiResources.backButtonImage, true);
        }
    }

    /**
     * Draws only the two lower corner pieces on the line y + h, the same ones drawTextPanel uses.
     */
    public static final void drawBottomCorners(Graphics g, int x, int y, int w, int h) {
        y += h;
        GameUtils.drawImageRegion(g, UiResources.smallArrowImage, x, y, 2, 36);
        GameUtils.drawImageRegion(g, UiResources.smallArrowImage, x + w, y, 4, 40);
    }

    /**
     * Parses a non-negative short. "" gives 0. Unparsable text gives -1, which becomes -2, as does
     * any negative result; a null value throws NullPointerException at equals.
     */
    public static final int parseShort(String value) {
        if (value.equals("")) {
            return 0;
        }

        short result;
        try {
            // The cast keeps only the low 16 bits. "40000" becomes -25536, which then returns -2,
            // while "70000" becomes 4464 and is returned as is.
            result = (short) Integer.parseInt(value);
        } catch (Exception e) {
            result = -1;
        }
        if (result < 0) {
            result = -2;
        }

        return result;
    }

    /**
     * A three-tone button box whose palette depends on active.
     */
    public static final void drawColoredBox(Graphics g, int x, int y, int w, int h, boolean active) {
        if (active) {
            drawThreeToneBox(g, x, y, w, h, 1573120, 14737770, 4594199, 11949389, 9585198, 7683118);
            return;
        }
        drawThreeToneBox(g, x, y, w, h, 2294272, 14008705, 6838859, 14386811, 11761768, 9529438);
    }

    /**
     * Three rings, then inside from x + 3: a one-pixel highlight line, an upper fill, a lower fill
     * and a closing line in the upper color. With h 22: highlight at y + 3, upper rows 4-10, lower
     * rows 11-18, line at y + 19.
     */
    private static final void drawThreeToneBox(Graphics g, int x, int y, int w, int h, int outerColor, int midColor,
                                               int innerColor, int highlightColor, int topFill, int bottomFill) {
        drawRectOutline(g, x, y, w, h, outerColor, 0);
        drawRectOutline(g, x, y, w, h, midColor, 1);
        drawRectOutline(g, x, y, w, h, innerColor, 2);
        int innerX = x + 3;
        int innerY = y + 3;
        int innerW = w - 6;
        // (h - 7) >> 1 splits the seven rows taken by rings and lines from the height; an odd
        // remainder goes to the lower fill.
        int topHeight = h - 7 >> 1;
        g.setColor(highlightColor);
        g.drawLine(innerX, innerY, innerX + innerW, innerY);
        innerY++;
        g.setColor(topFill);
        g.fillRect(innerX, innerY, innerW + 1, topHeight);
        g.setColor(bottomFill);
        g.fillRect(innerX, innerY + topHeight, innerW + 1, h - 7 - topHeight);
        g.setColor(topFill);
        int bottomLineY = y + h - 3;
        g.drawLine(innerX, bottomLineY, innerX + innerW, bottomLineY);
    }

    /**
     * A colored box with the text centred in it. When active, the text uses the color of the
     * active palette. Null text draws only the box.
     */
    public static final void drawCenteredText(Graphics g, int x, int y, int w, int h, String text, boolean active) {
        drawColoredBox(g, x, y, w, h, active);
        int color = active ? UiResources.getColor(6) : UiResources.getColor(5);
        // Adds (h - fontHeight) >> 1 to y; the shift applies to the whole difference, which
        // vertically centres the text.
        y += h - GameCanvas.fontHeight >> 1;
        if (text == null) {
            return;
        }
        g.setColor(color);
        g.drawString(text, x + (w >> 1), y, 17);
    }

    /**
     * A centred-text button with a pulsing selection frame 1 px wider on each side and 2 px taller
     * above and below when selected.
     */
    public static final void drawTextWithShadow(Graphics g, int x, int y, int w, int h, String text,
                                                        boolean active, boolean selected) {
        drawCenteredText(g, x, y, w, h, text, active);
        if (selected) {
            drawSelectionFrame(g, x - 1, y - 2, w + 2, h + 4);
        }
    }

    public static final void drawImageBox(Graphics g, int x, int y, int w, int h, Image image, boolean active,
                                          boolean selected) {
        drawColoredBox(g, x, y, w, h, active);
        // Anchor 3 is HCENTER|VCENTER, so the image is centred on the box.
        g.drawImage(image, x + (w >> 1), y + (h >> 1), 3);
        if (selected) {
            drawSelectionFrame(g, x - 1, y - 2, w + 2, h + 4);
        }
    }

    /**
     * The button is always 22 px high, whatever h is passed.
     */
    public static final void drawImageBoxDefault(Graphics g, int x, int y, int w, int h, Image image, boolean active) {
        drawImageBox(g, x, y, w, 22, image, active, false);
    }

    /**
     * Draws text with its top at y, clipped to the area and scrolling with the tick when wider
     * than w. The caller's clip is restored; null text draws nothing.
     */
    public static final void drawClippedText(Graphics g, int x, int y, int w, int h, String text) {
        if (text != null) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            g.setClip(x, y, w, h);
            int textWidth = GameCanvas.font.stringWidth(text);
            if (textWidth > w) {
                // text wider than the area scrolls with the tick counter
                textWidth += 5;
                // The loop period is the text width plus 5 px, and a second copy one period on
                // fills the gap as the first slides out.
                int scrollX = x - UiResources.tickCount % textWidth;
                g.drawString(text, scrollX, y, 0);
                g.drawString(text, scrollX + textWidth, y, 0);
            } else {
                g.drawString(text, x, y, 0);
            }
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    /**
     * Draws a 170 px tooltip just below an item slot for an Item2, a Skill or a MenuEntry; any
     * other type draws nothing and null returns at once.
     */
    public static final void drawListItem(Graphics g, int x, int y, int maxRight, Object content) {
        if (content == null) {
            return;
        }

        int left;
        // Moves left 5 px at a time until the right edge is at or before maxRight. With x 100 and
        // maxRight 240 it stops at 70, six steps.
        for (left = x; left + 170 > maxRight; left -= 5) {
        }

        // The tooltip sits 2 px below the slot image; its height assumes a slot at y.
        int top = y + UiResources.itemSlotImage.getHeight() + 2;
        if (content instanceof Item2) {
            Item2 item = (Item2) content;
            if (item != null) {
                int starHeight = UiResources.emptySlotImage.getHeight();
                // One text row plus 6 px of rings and padding. Equipment with star levels gets an
                // extra row for the star image.
                int baseHeight = GameCanvas.fontHeight + 6;
                int boxHeight;
                if (item instanceof EquipmentItem) {
                    EquipmentItem goods = (EquipmentItem) item;
                    if (goods.starLevels == null) {
                        boxHeight = baseHeight;
                    } else {
                        boxHeight = baseHeight + starHeight;
                    }
                } else {
                    boxHeight = baseHeight;
                }
                drawRectOutline(g, left, top, 170, boxHeight, 2105889, 0);
                drawRectOutline(g, left, top, 170, boxHeight, 15724428, 1);
                drawRectOutline(g, left, top, 170, boxHeight, 1589834, 2);
                fillRectInset(g, left, top, 170, boxHeight, 9202522, 3);
                int textX = left + 3;
                int textY = top + 3;
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipW = g.getClipWidth();
                int clipH = g.getClipHeight();
                // Clips to the 164 px text row inside the 3 px rings, so a long name is cut at the
                // box edge.
                g.setClip(textX, textY, 164, GameCanvas.fontHeight);
                // drawName returns the x where the name ends, so its width is measured while it is
                // drawn.
                int endX = item.drawName(g, textX - scrollOffset, textY);
                int nameWidth = endX - textX;
                // names wider than the box scroll one pixel per frame
                if (nameWidth <= 164 || ++scrollOffset >= nameWidth) {
                    scrollOffset = 0;
                }
                g.setClip(clipX, clipY, clipW, clipH);
                if (item instanceof EquipmentItem) {
                    EquipmentItem goods = (EquipmentItem) item;
                    if (goods.starLevels != null) {
                        EquipmentItem.drawStars(g, left + 3, textY + GameCanvas.fontHeight, goods);
                    }
                }
            }
            return;
        }
        // Skills get a one-row box with the name in a fixed color and no scrolling, so long names
        // are cut by the box.
        if (content instanceof Skill) {
            Skill skill = (Skill) content;
            if (skill != null) {
                int boxHeight = GameCanvas.fontHeight + 6;
                drawRectOutline(g, left, top, 170, boxHeight, 2105889, 0);
                drawRectOutline(g, left, top, 170, boxHeight, 15724428, 1);
                drawRectOutline(g, left, top, 170, boxHeight, 1589834, 2);
                fillRectInset(g, left, top, 170, boxHeight, 9202522, 3);
                g.setColor(16773003);
                int textX = left + 3;
                int textY = top + 3;
                String name = skill.name;
                if (name != null) {
                    g.drawString(name, textX, textY, 0);
                }
            }
            return;
        }
        // Menu entries draw their own label at the tooltip's corner, with no box from this method.
        if (content instanceof MenuEntry) {
            MenuEntry entry = (MenuEntry) content;
            entry.drawLabel(g, left, top);
        }
    }

    /**
     * Draws one arrow image that bobs horizontally, outward to the left or right, with its spark
     * overlay. The clip follows the arrow and is restored afterwards.
     */
    public static final void drawArrowButton(Graphics g, int x, int y, boolean leftArrow) {
        // tickCount % 7 maps to offsets 0,1,2,4,3,2,1: values of 3 and above become 7 minus
        // themselves.
        int blinkOffset = UiResources.tickCount % 7;
        if (blinkOffset >= 3) {
            blinkOffset = 7 - blinkOffset;
        }
        int drawX;
        if (leftArrow) {
            drawX = x - blinkOffset;
        } else {
            drawX = x + blinkOffset;
        }
        int w = UiResources.arrowImage.getWidth();
        int h = UiResources.arrowImage.getHeight();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // Clipping to the arrow's own rectangle trims the spark overlay to the arrow.
        g.setClip(drawX, y, w, h);
        if (leftArrow) {
            g.drawRegion(UiResources.arrowImage, 0, 0, w, h, 0, drawX, y, 0);
            g.drawRegion(UiResources.sparkImage, 0, 0, 7, 8, 0, drawX + 10, y + 6, 0);
        } else {
            g.drawRegion(UiResources.arrowImage, 0, 0, w, h, 2, drawX, y, 0);
            g.drawRegion(UiResources.sparkImage, 7, 0, 7, 8, 0, drawX + 4, y + 6, 0);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draws a bobbing arrow pair at fixed spots at y 37, the left arrow ending 5 px before x 45
     * and the right starting at x 200. The clip is left on the right arrow, so callers reset it
     * afterwards.
     */
    public static final void drawArrowPair(Graphics g, int y, int count, int current, boolean left, boolean right) {
        int w = UiResources.arrowImage.getWidth();
        int h = UiResources.arrowImage.getHeight();
        int blinkOffset = UiResources.tickCount % 7;
        if (blinkOffset >= 3) {
            blinkOffset = 7 - blinkOffset;
        }
        g.setClip(45 - w - 5 - blinkOffset, 37, w, h);
        g.drawImage(UiResources.arrowImage, 45 - w - 5 - blinkOffset, 37, 20);
        g.drawRegion(UiResources.sparkImage, 0, 0, 7, 8, 0, 30 - blinkOffset, 43, 0);
        // The right arrow is clipped to its own rectangle before drawing, like the left one, and
        // takes the other half of the spark image.
        g.setClip(blinkOffset + 200, 37, w, h);
        GameUtils.drawImageRegion(g, UiResources.arrowImage, blinkOffset + 200, 37, 2, 20);
        g.drawRegion(UiResources.sparkImage, 7, 0, 7, 8, 0, blinkOffset + 204, 43, 0);
    }

    /**
     * Breaks text into lines of at most maxWidth pixels, one character at a time, with no word
     * boundaries. Empty text gives an empty array and null throws.
     */
    public static final String[] wrapText(String text, int maxWidth) {
        ObjectList lines = new ObjectList();
        String current = "";
        for (int index = 0; index < text.length(); index++) {
            // The last character is appended without a width check. With room for three
            // characters, "abcdefg" gives "abc" and then "defg".
            if (index == text.length() - 1) {
                lines.add(current + text.substring(index, text.length()));
                break;
            }
            // The check adds the current line's width and the next character's width, so kerning
            // is ignored.
            if (GameCanvas.font.stringWidth(current) + GameCanvas.font.stringWidth(text.substring(index, index + 1))
                    > maxWidth) {
                lines.add(current);
                current = text.substring(index, index + 1);
            } else {
                current = current + text.substring(index, index + 1);
            }
        }

        // Copies the list into a String array through toString, since the list holds Objects.
        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = lines.get(i).toString();
        }

        return result;
    }

    /**
     * Draws a fixed remaining-time bar from x 62 to 170 at y 81 with a time label above it.
     * totalTime must be non-zero, since long division by zero throws ArithmeticException.
     */
    public static final void drawProgressBar(Graphics g, int x, int y, int w, long remainTime, long totalTime) {
        g.setClip(0, 0, 240, 320);
        // One horizontal track line per progress color, stacked one pixel apart from y 82.
        int[] colorIndexList = UiResources.getProgressColors();
        for (int i = 0; i < colorIndexList.length; i++) {
            g.setColor(colorIndexList[i]);
            g.drawLine(62, i + 81 + 1, 170, i + 81 + 1);
        }

        // The percentage is rounded down first and then scaled to the 108 px track. 30 of 120
        // seconds gives 25 %, then 25 * 108 / 100 = 27 px.
        int barWidth = (int) (remainTime * 100L / totalTime * 108 / 100L);
        g.setColor(UiResources.getColor(9));
        g.drawLine(62, 81 + (colorIndexList.length >> 1), barWidth + 62, 81 + (colorIndexList.length >> 1));
        g.setColor(UiResources.getColor(10));
        g.drawLine(62, 81 + (colorIndexList.length >> 1) + 1, barWidth + 62, 81 + (colorIndexList.length >> 1) + 1);
        // The images are drawn after the bar so they sit on top of it as the bar's left and right
        // ends.
        g.drawImage(GameManager.getInstance().backgroundImage, 62, 82, 24);
        g.drawImage(GameManager.getInstance().frameImage, 168, 81, 20);
        // The label reads "remaining time" followed by the formatted duration, centred on x 116
        // with its bottom on the bar's top line.
        drawStringColored(g, "剩余时间 :  : " + formatDuration(remainTime), 116, 81, UiResources.getColor(5), 33);
    }

    /**
     * Splits seconds into whole hours, minutes and seconds, each followed by its unit word; 3725
     * gives 1, 2 and 5.
     */
    public static final String formatDuration(long seconds) {
        StringBuffer buffer = new StringBuffer();
        buffer.append((int) (seconds / 3600L)).append("小时");
        buffer.append((int) (seconds / 60L % 60L)).append("分");
        buffer.append((int) (seconds % 60L)).append("秒");
        return buffer.toString();
    }

    /**
     * A page label centred at x 120 with its bottom at y 295, and an icon on each side. current is
     * 0-based and shown 1-based when total is positive, raw otherwise.
     */
    public static final void drawPageCounter(Graphics g, int x, int y, int current, int total) {
        if (total <= 0) {
            drawStringColored(g, current + "/" + total, 120, 295, UiResources.getColor(5), 33);
        } else {
            drawStringColored(g, current + 1 + "/" + total, 120, 295, UiResources.getColor(5), 33);
        }
        // The icons are spaced from the width of the 1-based label, plus 5 px on each side, even
        // when the raw label is drawn.
        int halfWidth = (GameCanvas.font.stringWidth(current + 1 + "/" + total) >> 1) + 5;
        GameUtils.drawImageRegion(g, GameManager.getInstance().iconImage, 120 - halfWidth, 295, 6, 40);
        GameUtils.drawImageRegion(g, GameManager.getInstance().iconImage, halfWidth + 120, 295, 5, 36);
    }

    /**
     * A 12 px wide vertical bar with end caps and a thumb. It sets the clip to the bar and does
     * not restore it; use drawScrollBarKeepClip to keep the caller's clip.
     */
    public static final void drawScrollBar(Graphics g, int x, int y, int h, int position) {
        g.setClip(x, y, 12, h);
        // The track has one vertical line per scroll color, centred in the 12 px column and
        // running between the caps.
        int trackX = x + (12 - UiResources.getScrollColors().length >> 1);
        int trackY = y + UiResources.itemCloseImage.getHeight();
        int trackH = h - (UiResources.itemCloseImage.getHeight() << 1);
        for (int i = 0; i < UiResources.getScrollColors().length; i++) {
            g.setColor(UiResources.getScrollColors()[i]);
            g.drawLine(trackX + i, trackY, trackX + i, trackY + trackH);
        }

        // The bottom cap is anchored BOTTOM|LEFT (36) at y + h; the top cap is a second copy at y.
        g.drawImage(UiResources.itemCloseImage, x, y + h, 36);
        GameUtils.drawImageRegion(g, UiResources.itemCloseImage, x, y, 1, 20);
        // position is a percentage from 0 to 100 and -1 hides the thumb. A 200 px track with a 20
        // px thumb at 50 centres the thumb 10 + 90 = 100 px below the track top.
        if (position != -1) {
            g.drawImage(UiResources.dragTopImage, trackX + 2, trackY + (UiResources.dragTopImage.getHeight() >> 1) +
                    position * (trackH - UiResources.dragTopImage.getHeight()) / 100, 3);
        }
    }

    /**
     * Moves a list cursor one step and returns {offset, index}, where offset is the row within a
     * window of step rows and index is the first visible item. An empty list returns {0, 0}. The
     * byte casts limit both to 127.
     */
    public static byte[] stepCursor(byte offset, byte index, int total, int step, boolean backward) {
        byte[] next = new byte[2];
        if (total <= 0) {
            return next;
        }

        // When everything fits in one window, only the row moves, wrapping at either end, and the
        // window stays at 0.
        if (total <= step) {
            if (backward) {
                offset = (byte) (offset - 1);
                if (offset < 0) {
                    offset = (byte) (total - 1);
                }
            } else {
                offset = (byte) (offset + 1);
                if (offset >= total) {
                    offset = 0;
                }
            }
            index = 0;
        } else if (backward) {
            if (offset == 0) {
                if (index == 0) {
                    index = (byte) (total - step);
                    offset = (byte) (step - 1);
                } else {
                    index--;
                }
            } else {
                offset--;
            }
        } else if (offset == step - 1) {
            if (index == total - step) {
                index = 0;
                offset = 0;
            } else {
                index++;
            }
        } else {
            offset++;
        }

        next[0] = offset;
        next[1] = index;
        return next;
    }

    /**
     * Draws the four corner pieces of the selection frame at the rectangle's corners, clipped to
     * the rectangle, and restores the caller's clip.
     */
    public static final void drawFrameCorners(Graphics g, int x, int y, int w, int h) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(x, y, w, h);
        g.drawImage(UiResources.selectionFrameImage, x, y, 20);
        GameUtils.drawImageRegion(g, UiResources.selectionFrameImage, x + w, y, 2, 24);
        GameUtils.drawImageRegion(g, UiResources.selectionFrameImage, x, y + h, 1, 36);
        GameUtils.drawImageRegion(g, UiResources.selectionFrameImage, x + w, y + h, 3, 40);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * The full-screen panel at (12, 12). The clip is left at the panel, one pixel larger than the
     * fill to take in drawRect's edge.
     */
    public static final void drawBackdrop(Graphics g) {
        g.setClip(12, 12, 217, 286);
        // The rings use 215 x 284, since drawRect covers one pixel more each way and so matches
        // the 216 x 285 fill.
        fillRectPolygon(g, 12, 12, 216, 285, UiResources.getColor(0));
        int[] colorIndexList = UiResources.getPanelColors();
        for (int i = 0; i < colorIndexList.length; i++) {
            drawRectOutline(g, 12, 12, 215, 284, colorIndexList[i], i);
        }
    }

    /**
     * The middle panel from y 80 to 240, drawn the same way as drawBackdrop; the clip is left at
     * the panel.
     */
    public static final void drawLowerBackdrop(Graphics g) {
        g.setClip(12, 80, 216, 160);
        fillRectPolygon(g, 12, 80, 216, 160, UiResources.getColor(0));
        for (int i = 0; i < UiResources.getPanelColors().length; i++) {
            drawOutline(g, i + 12, i + 80, 216 - (i << 1) - 1, 160 - (i << 1) - 1, UiResources.getPanelColors()[i]);
        }
    }

    /**
     * A filled panel of any size with panel-color rings; it sets the clip to the panel and leaves
     * it there.
     */
    public static final void drawInnerFrame(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        fillRectPolygon(g, x, y, w, h, UiResources.getColor(0));
        int[] colorIndexList = UiResources.getPanelColors();
        int length = colorIndexList.length;
        for (int index = 0; index < length; index++) {
            drawOutline(g, x + index, y + index, w - (index << 1) - 1, h - (index << 1) - 1, colorIndexList[index]);
        }
    }

    /**
     * Frame-color rings with no fill, clipped to the rectangle, and the clip is not restored.
     */
    public static final void drawRingsOnly(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        for (int index = 0; index < UiResources.getFrameColors().length; index++) {
            drawOutline(g, x + index, y + index, w - (index << 1) - 1, h - (index << 1) - 1,
                    UiResources.getFrameColors()[index]);
        }
    }

    /**
     * A solid fill in the given color under frame-color rings; the clip is left at the rectangle.
     */
    public static final void fillRingBox(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.setClip(x, y, w, h);
        g.fillRect(x, y, w, h);
        for (int index = 0; index < UiResources.getFrameColors().length; index++) {
            drawOutline(g, x + index, y + index, w - (index << 1) - 1, h - (index << 1) - 1,
                    UiResources.getFrameColors()[index]);
        }
    }

    /**
     * A 23 px title bar across the top of the drawBackdrop panel.
     */
    public static final void drawTopBanner(Graphics g, String title) {
        drawHeaderBar(g, 12, 12, 216, 23, title);
    }

    /**
     * A title bar across the top of the drawLowerBackdrop panel at y 80; the position parameters
     * are not used.
     */
    public static final void drawBottomBanner(Graphics g, String title, int x, int y, int w, int h) {
        drawHeaderBar(g, 12, 80, 216, 23, title);
    }

    /**
     * Draws at most visible entries from index first, one lineHeight apart, in one color. Null
     * entries keep their row but draw nothing.
     */
    public static final void drawLines(Graphics g, String[] lines, int x, int y, int first, int visible, int color) {
        if (lines != null) {
            for (int i = first; i < lines.length; i++) {
                if (i - first < visible) {
                    drawStringColored(g, lines[i], x, y + (i - first) * lineHeight, color, 20);
                }
            }
        }
    }

    /**
     * drawRect covers w + 1 by h + 1 pixels, which is why callers pass w - 1 and h - 1 to stay
     * within a w x h area.
     */
    private static void drawOutline(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    public static final void fillColorRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /**
     * Null text draws nothing and leaves the color unchanged.
     */
    public static final void drawStringColored(Graphics g, String text, int x, int y, int color, int anchor) {
        if (text != null) {
            g.setColor(color);
            g.drawString(text, x, y, anchor);
        }
    }

    /**
     * Opens the clip to the full 240 x 320 screen.
     */
    public static final void resetClip(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Fills through the DirectGraphics API from DirectUtils, which takes an ARGB color, so the
     * alpha byte takes effect. The corners are inclusive, so the fill covers exactly w x h pixels.
     */
    public static final void fillRectPolygon(Graphics g, int x, int y, int w, int h, int color) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int[] xs = new int[]{x, x, x + w - 1, x + w - 1};
        int[] ys = new int[]{y, y + h - 1, y + h - 1, y};
        dg.fillPolygon(xs, 0, ys, 0, 4, color);
    }

    /**
     * Two 50 x 22 text buttons at the bottom of the screen, y 272, at x 15 and x 174. The clip is
     * left on the right button.
     */
    public static final void drawTwoButtons(Graphics g, String leftText, String rightText) {
        g.setClip(15, 272, 51, 23);
        drawCenteredText(g, 15, 272, 50, 22, leftText, true);
        g.setClip(174, 272, 51, 23);
        drawCenteredText(g, 174, 272, 50, 22, rightText, true);
    }

    /**
     * A left soft key only when leftIndex is positive; the right key always shows the back icon,
     * whatever rightIndex is. The clip is left on the right key.
     */
    public static final void drawSoftKeys(Graphics g, byte leftIndex, byte rightIndex) {
        if (leftIndex > 0) {
            g.setClip(15, 272, 51, 23);
            drawImageBoxDefault(g, 15, 272, 50, 22, getSoftKeyIcon(leftIndex), true);
        }
        g.setClip(174, 272, 51, 23);
        drawImageBoxDefault(g, 174, 272, 50, 22, getSoftKeyIcon((byte) 2), true);
    }

    /**
     * Draws the hit image with its bottom centred at x 120, y screenY; screenX and frame are not
     * used.
     */
    public static final void drawIconAt120(Graphics g, int screenX, int screenY, int frame) {
        g.drawImage(UiResources.hitImage, 120, screenY, 33);
    }

    /**
     * Maps a soft-key number from 1 to 8 to its button image.
     */
    private static Image getSoftKeyIcon(byte keyIndex) {
        switch (keyIndex) {
            case 1:
                return UiResources.okButtonImage;
            case 2:
                return UiResources.backButtonImage;
            case 3:
                return UiResources.workImage;
            case 4:
                return UiResources.receiveImage;
            case 5:
                return UiResources.completeImage;
            case 6:
                return UiResources.pathImage;
            case 7:
                return UiResources.hitImage;
            case 8:
                return UiResources.startImage;
            // Any other number returns null. Graphics.drawImage throws NullPointerException on a
            // null image, so callers must pass 1 to 8.
            default:
                new StringBuffer().append("绘制左右软键下标错误!").append(keyIndex).toString();
                return null;
        }
    }

    /**
     * The same buttons as drawTwoButtons, placed at y 215 above the middle panel's bottom edge;
     * the position parameters are not used.
     */
    public static final void drawTwoButtonsLow(Graphics g, String leftText, String rightText, int x, int y, int w,
                                               int h) {
        g.setClip(15, 215, 51, 23);
        drawCenteredText(g, 15, 215, 50, 22, leftText, true);
        g.setClip(174, 215, 51, 23);
        drawCenteredText(g, 174, 215, 50, 22, rightText, true);
    }

    /**
     * Always shows the ok and back icons at y 215; the index and position parameters are not used.
     */
    public static final void drawSoftKeysLow(Graphics g, byte leftIndex, byte rightIndex, int x, int y, int w, int h) {
        g.setClip(15, 215, 51, 23);
        drawImageBoxDefault(g, 15, 215, 50, 22, getSoftKeyIcon((byte) 1), true);
        g.setClip(174, 215, 51, 23);
        drawImageBoxDefault(g, 174, 215, 50, 22, getSoftKeyIcon((byte) 2), true);
    }

    /**
     * Draws three nested rectangles in two alternating colors around the area, with the logo image
     * at the left edge and a second copy at the right edge. The caller's clip and color are both
     * saved and restored.
     */
    public static final void drawSelectorFrame(Graphics g, int x, int y, int w, int h) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int color = g.getColor();
        g.setClip(0, 0, 240, 320);
        g.setColor(UiResources.getColor(7));
        g.drawRect(x - 4, y - 2, w + 7, h + 4);
        g.setColor(UiResources.getColor(8));
        g.drawRect(x - 3, y - 1, w + 5, h + 2);
        g.setColor(UiResources.getColor(7));
        g.drawRect(x - 2, y, w + 3, h);
        // Anchor 10 is VCENTER|RIGHT, so the logo ends at x, vertically centred on the area.
        g.drawImage(GameManager.getInstance().logoImage, x, y + (h >> 1), 10);
        GameUtils.drawImageRegion(g, GameManager.getInstance().logoImage, x + w, y + (h >> 1), 2, 6);
        g.setClip(clipX, clipY, clipW, clipH);
        g.setColor(color);
    }

    /**
     * Three frame-color rings, a fill from 2 px in and a title centred near the middle; the clip
     * is left at the rectangle. Needs at least three frame colors.
     */
    public static void drawLabeledPanel(Graphics g, int x, int y, int w, int h, String title) {
        g.setClip(x, y, w, h);
        int innerW = w - 1;
        int innerH = h - 1;
        // The text top is set so a single line sits vertically centred; abs keeps the offset
        // positive when h is smaller than the font.
        int textY = y + (Math.abs(h - GameCanvas.font.getHeight()) >> 1);
        int[] colorSet = UiResources.getFrameColors();
        drawRectOutline(g, x, y, innerW, innerH, colorSet[0], 0);
        drawRectOutline(g, x, y, innerW, innerH, colorSet[1], 1);
        drawRectOutline(g, x, y, innerW, innerH, colorSet[2], 2);
        fillRectInset(g, x, y, innerW, innerH, 3758684, 2);
        drawStringColored(g, title, x + (w >> 1), textY, 16777215, 17);
    }

    /**
     * Two frame-color rings; w and h are reduced by one so the drawRect edge stays inside the
     * clip. Needs at least two frame colors.
     */
    public static void drawMiniFrame(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        w--;
        h--;
        int[] colorSet = UiResources.getFrameColors();
        drawRectOutline(g, x, y, w, h, colorSet[0], 0);
        drawRectOutline(g, x, y, w, h, colorSet[1], 1);
    }

    /**
     * A single one-pixel ring inset pixels in on every side; with drawRect's overhang it spans w -
     * 2 * inset + 1 pixels.
     */
    public static void drawRectOutline(Graphics g, int x, int y, int w, int h, int color, int inset) {
        g.setColor(color);
        g.drawRect(x + inset, y + inset, w - (inset << 1), h - (inset << 1));
    }

    /**
     * Fills from inset pixels in, with +1 so the fill reaches the far edge that a drawRect of the
     * same size covers.
     */
    public static void fillRectInset(Graphics g, int x, int y, int w, int h, int color, int inset) {
        g.setColor(color);
        g.fillRect(x + inset, y + inset, w - (inset << 1) + 1, h - (inset << 1) + 1);
    }
}
