/*
 * Shows one item's details, or two items side by side for comparison, in a scrollable framed panel
 * built from a server reply. readItemDetail parses the reply into a key list per item plus value
 * arrays indexed by item position, then calls layout to size the columns and total each column's
 * content height before adding the panel as a widget. paintContent draws each column by walking
 * its key list, and attrHeight gives the pixel height of every key, so drawing, scroll limits and
 * content totals all agree. handleInput moves the scroll offsets one line per key press and closes
 * the panel; in comparison mode it keeps the two columns scrolling together while both can move.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Per-item fields are indexed by item position: 0 for the first item, and 1 for the second item in
 * comparison mode. Attribute pair arrays use two slots per item instead of one.
 */
public final class ItemDetailPanel extends BaseScreen
{

    /**
     * Fixes the panel at 12,12 with a size of 216 by 285 before any data arrives. layout later
     * works out the column geometry from UiPainter values and the y set here.
     */
    public ItemDetailPanel(int id)
    {
        super(id);
        setBounds(12, 12, 216, 285);
    }

    /**
     * Must run after every data array is filled, because attrHeight reads those arrays.
     * readItemDetail calls it just before adding the panel. With a null key table it returns at
     * once and leaves the geometry arrays unset; readItemDetail assigns attrKeys before calling
     * it.
     */
    private void layout()
    {
        if(attrKeys == null)
        {
            return;
        }
        // readItemDetail limits attrKeys to 1 or 2 entries, so state 1 is the single detail view
        // and state 2 is the comparison view. The title string follows the same choice.
        state = attrKeys.length != 1 ? 2 : 1;
        title = state != 1 ? "\u9053\u5177\u5BF9\u6BD4" : "\u9053\u5177\u8BE6\u60C5";
        if(state == 2)
        {
            columnX = new int[2];
            columnContentHeight = new int[2];
            scrollOffset = new int[2];
            scrollPercent = new int[2];
            // Two columns split the list height, less a 3 pixel gap, in half: a listHeight of 203
            // gives (203 - 3) >> 1 = 100 for each column. columnWidth is later passed to
            // drawColumn as the frame's h argument.
            columnWidth = UiPainter.listHeight - 3 >> 1;
        } else
        {
            columnX = new int[1];
            columnContentHeight = new int[1];
            scrollOffset = new int[1];
            scrollPercent = new int[1];
            columnWidth = UiPainter.listHeight;
        }
        // Visible rows are whole lines inside the 3 pixel inset on each edge. With a column size
        // of 100 and lineHeight 12, (100 - 6) / 12 = 7 lines and maxHeight is 84 pixels. That
        // limit bounds both the drawing loop and the scroll range.
        maxLines = (columnWidth - 6) / lineHeight;
        maxHeight = maxLines * lineHeight;
        // columnX holds the vertical start of each frame, which drawColumn receives as startY. The
        // second frame starts one column size plus the 3 pixel gap after the first.
        columnX[0] = y + UiPainter.headerHeight;
        if(state == 2)
        {
            columnX[1] = columnX[0] + columnWidth + 3;
        }
        // Sums attrHeight over each key to get the column's total content height in pixels, which
        // clampScroll compares with maxHeight. The arrays were just allocated, so the sums start
        // at 0. A null key list leaves its column at 0.
        int count = attrKeys.length;
        for(int j = 0; j < count; j++)
        {
            short keys[] = attrKeys[j];
            if(keys == null)
            {
                continue;
            }
            for(int k = 0; k < keys.length; k++)
            {
                columnContentHeight[j] += attrHeight(j, keys[k]);
            }

        }

    }

    /**
     * Gives the lowest allowed scroll offset, since offsets run from 0 (first row at the frame
     * top) down to this value. With maxHeight 84 and content 150 it returns -66. Content that fits
     * returns 0, so that column cannot scroll.
     */
    private int clampScroll(int index)
    {
        int top = maxHeight - columnContentHeight[index];
        return top < 0 ? top : 0;
    }

    /**
     * Stores the new offset and the scroll bar position as a share of the range reached. With a
     * limit of -60 and a new offset of -12, 100 * -12 / -60 = 20 percent. Reaching the limit gives
     * 100, and the top gives 0 before any division takes place.
     */
    private void setScroll(int index, int newTop, int oldTop)
    {
        scrollOffset[index] = newTop;
        scrollPercent[index] = scrollOffset[index] == 0 ? 0 : scrollOffset[index] != oldTop ? 100 * scrollOffset[index] / oldTop : 100;
    }

    /**
     * Moves the content back by one line toward offset 0, and does nothing when the column is
     * already at the top. The limit passed on is only the divisor for the percentage.
     */
    private void scrollUp(int index)
    {
        if(scrollOffset[index] < 0)
        {
            int top = clampScroll(index);
            setScroll(index, scrollOffset[index] + lineHeight, top);
        }
    }

    /**
     * Steps one line further into the content while the offset is still above the limit. The limit
     * is recomputed from the column's content height on every press.
     */
    private void scrollDown(int index)
    {
        int top = clampScroll(index);
        if(scrollOffset[index] > top)
        {
            setScroll(index, scrollOffset[index] - lineHeight, top);
        }
    }

    /**
     * Key code 1 calls the scroll-up path, 4 the scroll-down path and 0x40000 closes the panel.
     * The checks are an else-if chain, so a call acts on the first of these that is pressed.
     */
    protected final void handleInput()
    {
        if(GameCanvas.isKeyPressed(1))
        {
            switch(state)
            {
            case 1:
                scrollUp(0);
                break;

            case 2:
                // In comparison mode the taller column is stepped, and the shorter one moves with
                // it only while both offsets are equal, so they scroll in step until the shorter
                // reaches its limit. The shorter column is stepped first; stepping the taller one
                // first would make the offsets differ and leave the shorter one still. On the way
                // back the taller catches up, and both move together again once the offsets match.
                if(columnContentHeight[0] > columnContentHeight[1])
                {
                    if(scrollOffset[0] == scrollOffset[1])
                    {
                        scrollUp(1);
                    }
                    scrollUp(0);
                } else
                {
                    if(scrollOffset[0] == scrollOffset[1])
                    {
                        scrollUp(0);
                    }
                    scrollUp(1);
                }
                break;
            }
        } else
        if(GameCanvas.isKeyPressed(4))
        {
            switch(state)
            {
            case 1:
                scrollDown(0);
                break;

            case 2:
                // Same ordering as the up key, applied downward: the shorter column follows only
                // while the offsets are still equal.
                if(columnContentHeight[0] > columnContentHeight[1])
                {
                    if(scrollOffset[0] == scrollOffset[1])
                    {
                        scrollDown(1);
                    }
                    scrollDown(0);
                } else
                {
                    if(scrollOffset[0] == scrollOffset[1])
                    {
                        scrollDown(0);
                    }
                    scrollDown(1);
                }
                break;
            }
        } else
        if(GameCanvas.isKeyPressed(0x40000))
        {
            close();
        }
    }

    /**
     * Draws the titled frame over the panel bounds, then one or two columns starting at x + 8.
     * drawColumn receives cellHeight as the frame width and columnWidth as the frame height. When
     * state is neither 1 nor 2, as before layout has run, only the frame and title are drawn.
     */
    protected final void paintContent(Graphics g)
    {
        UiPainter.drawTitledPanel(g, x, y, width, height, title);
        int contentX = x + 8;
        switch(state)
        {
        default:
            break;

        case 1:
            drawColumn(g, contentX, columnX[0], cellHeight, columnWidth, 0);
            break;

        case 2:
            drawColumn(g, contentX, columnX[0], cellHeight, columnWidth, 0);
            drawColumn(g, contentX, columnX[1], cellHeight, columnWidth, 1);
            break;
        }
    }

    /**
     * Draws one item's rows inside a ring frame, clipped to the area inset by 3 pixels, starting
     * at the frame top plus the column's non-positive scroll offset. The caller's clip is saved
     * first and restored at the end; otherwise the inner clip would cut off later drawing such as
     * the second column and the scroll bar.
     */
    private void drawColumn(Graphics g, int startX, int startY, int w, int h, int column)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        UiPainter.drawRingFrame(g, startX, startY, w, h);
        int left = startX + 3;
        int top = startY + 3;
        g.setClip(left, top, w - 6, h - 6);
        short keys[];
        if((keys = attrKeys[column]) != null)
        {
            // lineY is where the current row would start. With an offset of -24 and lineHeight 12,
            // the first two single-line rows fall above top and are stepped over without drawing.
            int lineY = top + scrollOffset[column];
            // Rows starting at or past top + maxHeight lie beyond the visible lines, so the loop
            // stops there. A row taller than the remaining space is clipped by the inner clip.
            int bottom = top + maxHeight;
            int count = keys.length;
            for(int k = 0; k < count; k++)
            {
                // A key of -1 marks a dropped attribute and takes no height, which matches
                // attrHeight returning 0 for -1.
                if(keys[k] == -1)
                {
                    continue;
                }
                if(lineY < top)
                {
                    // rows scrolled above the visible area advance by their own height
                    lineY += attrHeight(column, keys[k]);
                    continue;
                }
                if(lineY >= bottom)
                {
                    break;
                }
                try
                {
                    // lineY moves by attrHeight after the switch, not by what a case drew. Each
                    // case's drawing must therefore fit the height attrHeight reports for that
                    // key, or later rows would overlap or leave gaps.
                    switch(keys[k])
                    {
                    case 0:
                        drawLabelValue(g, left, lineY, "\u54C1\u9636:", String.valueOf(levels[column]));
                        break;

                    case 1:
                        drawLabelValue(g, left, lineY, "\u9053\u5177\u5B50\u7C7B:", subTypes[column]);
                        break;

                    case 2:
                    {
                        // The price row draws its label, then passes the long value to
                        // UiPainter.drawTripleCounterRight. The value starts one pixel past the
                        // label, with a y one font height below the label's top.
                        long l = prices[column];
                        String s = "\u51FA\u552E\u4EF7\u683C:";
                        g.setColor(textColor);
                        g.drawString(s, left, lineY, 20);
                        UiPainter.drawTripleCounterRight(g, left + GameCanvas.font.stringWidth(s) + 1, lineY + GameCanvas.fontHeight, l, false);
                        break;
                    }

                    case 3:
                        // Shows current durability over maximum, for example 35/50.
                        drawLabelValue(g, left, lineY, "\u8010\u4E45\u5EA6:", (new StringBuffer()).append(String.valueOf(durabilityCur[column])).append("/").append(String.valueOf(durabilityMax[column])).toString());
                        break;

                    case 4:
                        // The flag row takes one line per set permission bit. Unset bits were
                        // stored as null, and drawLines skips them.
                        drawLines(g, left, lineY, flagTexts[column]);
                        break;

                    case 5:
                        drawLabelValue(g, left, lineY, "\u804C\u4E1A\u9650\u5236:", jobLimits[column]);
                        break;

                    case 6:
                        drawLabelValue(g, left, lineY, "\u7B49\u7EA7\u9650\u5236:", String.valueOf(levelLimits[column]));
                        break;

                    case 7:
                        drawLabelValue(g, left, lineY, "\u88C5\u5907\u9650\u5236:", equipLimits[column]);
                        break;

                    case 8:
                        drawLabelValue(g, left, lineY, "\u51B7\u5374\u65F6\u95F4:", String.valueOf(cooldowns[column]));
                        break;

                    case 9:
                        drawLabelValue(g, left, lineY, "\u5B58\u5728\u671F\u9650:", String.valueOf(expireTimes[column]));
                        break;

                    case 10:
                        // Paired attributes hold two ints per item: slot column * 2 is the base
                        // value and the next slot is the extra. Column 1 therefore reads indices 2
                        // and 3.
                        drawValuePair(g, left, lineY, "\u7269\u7406\u653B\u51FB:", physAttack[column << 1], physAttack[(column << 1) + 1]);
                        break;

                    case 11:
                        drawValuePair(g, left, lineY, "\u6700\u5C0F\u6CD5\u672F\u653B\u51FB:", minMagicAttack[column << 1], minMagicAttack[(column << 1) + 1]);
                        break;

                    case 12:
                        drawValuePair(g, left, lineY, "\u6700\u5927\u6CD5\u672F\u653B\u51FB:", maxMagicAttack[column << 1], maxMagicAttack[(column << 1) + 1]);
                        break;

                    case 13:
                        drawValuePair(g, left, lineY, "\u7269\u7406\u9632\u5FA1:", physDefense[column << 1], physDefense[(column << 1) + 1]);
                        break;

                    case 14:
                        drawValuePair(g, left, lineY, "\u6CD5\u672F\u9632\u5FA1:", magicDefense[column << 1], magicDefense[(column << 1) + 1]);
                        break;

                    case 15:
                        drawValuePair(g, left, lineY, "\u57FA\u7840\u547D\u4E2D:", baseHit[column << 1], baseHit[(column << 1) + 1]);
                        break;

                    case 16:
                        drawValuePair(g, left, lineY, "\u6700\u5927HP+:", maxHpBonus[column << 1], maxHpBonus[(column << 1) + 1]);
                        break;

                    case 17:
                        drawValuePair(g, left, lineY, "\u6700\u5927MP+:", maxMpBonus[column << 1], maxMpBonus[(column << 1) + 1]);
                        break;

                    case 18:
                        drawValuePair(g, left, lineY, "HP\u6062\u590D\u901F\u5EA6 :", hpRegen[column << 1], hpRegen[(column << 1) + 1]);
                        break;

                    case 19:
                        drawValuePair(g, left, lineY, "MP\u6062\u590D\u901F\u5EA6:", mpRegen[column << 1], mpRegen[(column << 1) + 1]);
                        break;

                    case 20:
                        drawValuePair(g, left, lineY, "\u529B\u91CF:", strength[column << 1], strength[(column << 1) + 1]);
                        break;

                    case 21:
                        drawValuePair(g, left, lineY, "\u667A\u529B:", intellect[column << 1], intellect[(column << 1) + 1]);
                        break;

                    case 22:
                        drawValuePair(g, left, lineY, "\u6280\u5DE7:", skill[column << 1], skill[(column << 1) + 1]);
                        break;

                    case 23:
                        drawValuePair(g, left, lineY, "\u654F\u6377:", agility[column << 1], agility[(column << 1) + 1]);
                        break;

                    case 24:
                        drawValuePair(g, left, lineY, "\u8010\u529B:", stamina[column << 1], stamina[(column << 1) + 1]);
                        break;

                    case 25:
                        drawValuePair(g, left, lineY, "\u8FD0\u6C14:", luck[column << 1], luck[(column << 1) + 1]);
                        break;

                    case 26:
                        drawValuePair(g, left, lineY, "\u6CD5\u672F\u4F24\u5BB3\u52A0\u6210:", magicDamageBonus[column << 1], magicDamageBonus[(column << 1) + 1]);
                        break;

                    case 27:
                        drawValuePair(g, left, lineY, "\u9634\u6027\u4F24\u5BB3\u52A0\u6210:", yinDamageBonus[column << 1], yinDamageBonus[(column << 1) + 1]);
                        break;

                    case 28:
                        drawValuePair(g, left, lineY, "\u51B0\u6027\u4F24\u5BB3\u52A0\u6210:", iceDamageBonus[column << 1], iceDamageBonus[(column << 1) + 1]);
                        break;

                    case 29:
                        drawValuePair(g, left, lineY, "\u714C\u6027\u4F24\u5BB3\u52A0\u6210:", fireDamageBonus[column << 1], fireDamageBonus[(column << 1) + 1]);
                        break;

                    case 30:
                        drawValuePair(g, left, lineY, "\u5723\u6027\u4F24\u5BB3\u52A0\u6210:", holyDamageBonus[column << 1], holyDamageBonus[(column << 1) + 1]);
                        break;

                    case 31:
                        drawValuePair(g, left, lineY, "\u7269\u7406\u66B4\u51FB:", physCrit[column << 1], physCrit[(column << 1) + 1]);
                        break;

                    case 32:
                        drawValuePair(g, left, lineY, "\u6CD5\u672F\u66B4\u51FB:", magicCrit[column << 1], magicCrit[(column << 1) + 1]);
                        break;

                    case 33:
                        drawValuePair(g, left, lineY, "\u7269\u7406\u66B4\u51FB\u4F24\u5BB3\u52A0\u6210:", physCritBonus[column << 1], physCritBonus[(column << 1) + 1]);
                        break;

                    case 34:
                        drawValuePair(g, left, lineY, "\u6CD5\u672F\u66B4\u51FB\u4F24\u5BB3\u52A0\u6210:", magicCritBonus[column << 1], magicCritBonus[(column << 1) + 1]);
                        break;

                    case 35:
                        drawValuePair(g, left, lineY, "\u7269\u7406\u7A7F\u900F:", physPierce[column << 1], physPierce[(column << 1) + 1]);
                        break;

                    case 36:
                        drawValuePair(g, left, lineY, "\u6CD5\u672F\u7A7F\u900F:", magicPierce[column << 1], magicPierce[(column << 1) + 1]);
                        break;

                    case 37:
                        drawValuePair(g, left, lineY, "\u7269\u7406\u547D\u4E2D:", physHit[column << 1], physHit[(column << 1) + 1]);
                        break;

                    case 38:
                        drawValuePair(g, left, lineY, "\u6CD5\u672F\u547D\u4E2D:", magicHit[column << 1], magicHit[(column << 1) + 1]);
                        break;

                    case 39:
                        drawValuePair(g, left, lineY, "\u56DE\u907F\u7387:", dodgeRate[column << 1], dodgeRate[(column << 1) + 1]);
                        break;

                    case 40:
                        drawValuePair(g, left, lineY, "\u7269\u7406\u4F24\u5BB3\u51CF\u514D:", physReduce[column << 1], physReduce[(column << 1) + 1]);
                        break;

                    case 41:
                        drawValuePair(g, left, lineY, "\u6CD5\u672F\u4F24\u5BB3\u51CF\u514D:", magicReduce[column << 1], magicReduce[(column << 1) + 1]);
                        break;

                    case 42:
                        drawValuePair(g, left, lineY, "\u66B4\u51FB\u4F24\u5BB3\u51CF\u514D:", critReduce[column << 1], critReduce[(column << 1) + 1]);
                        break;

                    case 43:
                        drawValuePair(g, left, lineY, "\u9634\u6027\u6297\u6027\u52A0\u6210:", yinResist[column << 1], yinResist[(column << 1) + 1]);
                        break;

                    case 44:
                        drawValuePair(g, left, lineY, "\u51B0\u6027\u6297\u6027\u52A0\u6210:", iceResist[column << 1], iceResist[(column << 1) + 1]);
                        break;

                    case 45:
                        drawValuePair(g, left, lineY, "\u714C\u6027\u6297\u6027\u52A0\u6210:", fireResist[column << 1], fireResist[(column << 1) + 1]);
                        break;

                    case 46:
                        drawValuePair(g, left, lineY, "\u5723\u6027\u6297\u6027\u52A0\u6210:", holyResist[column << 1], holyResist[(column << 1) + 1]);
                        break;

                    case 47:
                        drawValuePair(g, left, lineY, "\u5251\u6C14\u6062\u590D+:", swordQiRegen[column << 1], swordQiRegen[(column << 1) + 1]);
                        break;

                    case 48:
                        drawValuePair(g, left, lineY, "\u9644\u7075\u6548\u679C:", enchantEffect[column << 1], enchantEffect[(column << 1) + 1]);
                        break;

                    case 49:
                        drawValuePair(g, left, lineY, "\u7EA2\u8272\u51F9\u69FD:", redSlotReduce[column << 1], redSlotReduce[(column << 1) + 1]);
                        break;

                    case 50:
                        drawValuePair(g, left, lineY, "\u9EC4\u8272\u51F9\u69FD:", yellowSlotReduce[column << 1], yellowSlotReduce[(column << 1) + 1]);
                        break;

                    case 51:
                        drawValuePair(g, left, lineY, "\u84DD\u8272\u51F9\u69FD:", blueSlotReduce[column << 1], blueSlotReduce[(column << 1) + 1]);
                        break;

                    case 52:
                        drawValuePair(g, left, lineY, "\u7EFF\u8272\u51F9\u69FD:", greenSlotReduce[column << 1], greenSlotReduce[(column << 1) + 1]);
                        break;

                    case 53:
                        drawValuePair(g, left, lineY, "\u56DE\u590D\u751F\u547D:", restoreHp[column << 1], restoreHp[(column << 1) + 1]);
                        break;

                    case 54:
                        drawValuePair(g, left, lineY, "\u56DE\u590D\u5251\u6C14:", restoreSwordQi[column << 1], restoreSwordQi[(column << 1) + 1]);
                        break;

                    case 55:
                        drawValuePair(g, left, lineY, "\u56DE\u590D\u7CBE\u6C14:", restoreSpirit[column << 1], restoreSpirit[(column << 1) + 1]);
                        break;

                    case 56:
                        drawValuePair(g, left, lineY, "\u56DE\u590D\u6597\u6C14:", restoreDougi[column << 1], restoreDougi[(column << 1) + 1]);
                        break;

                    case 57:
                        drawLines(g, left, lineY, descLines[column]);
                        break;

                    case 58:
                        // Key 58 draws a fixed label and value. The set id read for it is kept in
                        // setIds but not displayed here.
                        drawLabelValue(g, left, lineY, "\u5957\u88C5:", "\u5957\u88C5");
                        break;

                    case 59:
                        drawLines(g, left, lineY, extraLines[column]);
                        break;

                    case 60:
                        // Key 60 draws fixed strings, and readItemDetail reads no payload for it.
                        drawLabelValue(g, left, lineY, "\u5B9D\u77F3\u9576\u5D4C\u72B6\u51B5\u663E\u793A: ", "\u5B9D\u77F3");
                        break;

                    case 61:
                        // Set details span several lines, so drawSetInfo draws them. attrHeight's
                        // key 61 case counts the same lines.
                        drawSetInfo(g, left, lineY, column);
                        break;

                    case 62:
                    {
                        String nameLabel = "\u540D\u79F0:";
                        g.setColor(textColor);
                        g.drawString(nameLabel, left, lineY, 20);
                        // readItemDetail allocates the names and their colour bytes together. Both
                        // are null when no item had key 62, and then only the label is drawn.
                        if(names != null && nameColors != null)
                        {
                            int labelWidth = GameCanvas.font.stringWidth(nameLabel);
                            int nameX = left + labelWidth + 5;
                            int nameWidth = GameCanvas.font.stringWidth(names[column]);
                            int nameY = lineY + 1;
                            // visibleWidth is the content width left after the label and its 5
                            // pixel gap. The clip set next confines the name to that slot and to
                            // one line.
                            int visibleWidth = contentWidth - (labelWidth + 5);
                            int oldClipX = g.getClipX();
                            int oldClipY = g.getClipY();
                            int oldClipW = g.getClipWidth();
                            int oldClipH = g.getClipHeight();
                            g.setClip(nameX, nameY, visibleWidth, lineHeight);
                            if(nameWidth > visibleWidth)
                            {
                                // names wider than the slot scroll along with the tick counter
                                int offset = UiResources.tickCount % nameWidth;
                                // Two copies are drawn one name width apart, so as the first
                                // slides left out of the slot the second fills in behind it. With
                                // a name 80 pixels wide and a tick count of 100, the offset is 20,
                                // placing the copies at nameX - 20 and nameX + 60.
                                Item2.drawColoredText(g, names[column], nameX - offset, lineY + 1, nameColors[column]);
                                Item2.drawColoredText(g, names[column], (nameX + nameWidth) - offset, lineY + 1, nameColors[column]);
                            } else
                            {
                                Item2.drawColoredText(g, names[column], nameX, lineY + 1, nameColors[column]);
                            }
                            // Restores the column clip saved above, so later rows are still
                            // limited to the column's inner area.
                            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
                        }
                        break;
                    }

                    case 64:
                        drawLabelValue(g, left, lineY, "\u7ED1\u5B9A\u7C7B\u578B", bindTypes[column]);
                        break;

                    case 65:
                        drawLabelValue(g, left, lineY, "\u5269\u4F59\u65F6\u95F4:", remainTimes[column]);
                        break;

                    case 66:
                        drawValuePair(g, left, lineY, "\u7B2C\u4E8C\u547D\u4E2D: ", secondHit[column << 1], secondHit[(column << 1) + 1]);
                        break;

                    case 67:
                        drawValuePair(g, left, lineY, "\u6700\u7EC8\u547D\u4E2D: ", finalHit[column << 1], finalHit[(column << 1) + 1]);
                        break;

                    case 68:
                        // Enhancement levels and unbind counts are drawn only when positive.
                        // attrHeight returns 0 in the same cases, so no blank line is left.
                        if(physEnhanceLevel[column] > 0)
                        {
                            drawLabelValue(g, left, lineY, "\u7269\u7406\u5F3A\u5316\u7B49\u7EA7: ", String.valueOf(physEnhanceLevel[column]));
                        }
                        break;

                    case 69:
                        if(magicEnhanceLevel[column] > 0)
                        {
                            drawLabelValue(g, left, lineY, "\u6CD5\u672F\u5F3A\u5316\u7B49\u7EA7: ", String.valueOf(magicEnhanceLevel[column]));
                        }
                        break;

                    case 70:
                        if(unbindCounts[column] > 0)
                        {
                            drawLabelValue(g, left, lineY, "\u53EF\u89E3\u7ED1\u6B21\u6570: ", String.valueOf(unbindCounts[column]));
                        }
                        break;

                    default:
                        (new StringBuffer()).append("\u670D\u52A1\u5668\u6570\u636E\u51FA\u9519 Key = ").append(keys[k]).toString();
                        break;
                    }
                }
                catch(Exception exception)
                {
                    // a row with missing data is skipped
                }
                // Runs even when the row threw inside the try, so the rows after it keep their
                // positions.
                lineY += attrHeight(column, keys[k]);
            }

        }
        // Restores the caller's clip, then draws the scroll bar at x + panelRightX beside this
        // frame, using the percentage kept by setScroll.
        g.setClip(clipX, clipY, clipW, clipH);
        UiPainter.drawScrollBar(g, x + UiPainter.panelRightX, startY, h, scrollPercent[column]);
    }

    /**
     * Returns the pixel height of one item's text lines. A null table, meaning no item had that
     * key, counts as 0.
     */
    private int countLinesAt(String lines[][], int levelIndex)
    {
        if(lines == null)
        {
            return 0;
        } else
        {
            return countLines(lines[levelIndex]);
        }
    }

    /**
     * Adds lineHeight for each non-null entry, matching drawLines, which also skips nulls. Three
     * set flags out of seven, with lineHeight 12, give 36.
     */
    private int countLines(String lines[])
    {
        if(lines == null)
        {
            return 0;
        }
        int n = 0;
        for(int i = 0; i < lines.length; i++)
        {
            if(lines[i] != null)
            {
                n += lineHeight;
            }
        }

        return n;
    }

    /**
     * Pixel height of one key's row for one item. It is used both to total a column in layout and
     * to step lineY in drawColumn, so it has to agree with what drawColumn draws for that key.
     * Unknown keys and -1 return 0 and take no space.
     */
    private int attrHeight(int levelIndex, short key)
    {
        switch(key)
        {
        case -1:
            return 0;

        // Single-line keys, including 60, 62 and 64 to 67, take exactly one line.
        case 0:
        case 1:
        case 3:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 60:
        case 62:
        case 64:
        case 65:
        case 66:
        case 67:
            return lineHeight;

        // A zero price takes no height. readItemDetail already turns a zero price into a dropped
        // key, so this check is a second guard.
        case 2:
            if(prices[levelIndex] == 0L)
            {
                return 0;
            } else
            {
                return lineHeight;
            }

        case 4:
            return countLinesAt(flagTexts, levelIndex);

        case 57:
            return countLinesAt(descLines, levelIndex);

        case 58:
            return lineHeight;

        case 59:
            return countLinesAt(extraLines, levelIndex);

        // A set block is one line for the set name, plus one per bonus text, one per requirement
        // header, and the wrapped lines of every requirement. For example, 2 bonuses and 2
        // requirements wrapped to 1 and 2 lines give 1 + 2 + 2 + 3 = 8 lines. Requirements are
        // counted only when this item has bonus texts, and each early return stops at the first
        // missing table.
        case 61:
            int n = 0;
            if(setNames == null)
            {
                return 0;
            }
            n += lineHeight;
            if(setBonusTexts == null || setBonusTexts[levelIndex] == null)
            {
                return n;
            }
            n += setBonusTexts[levelIndex].length * lineHeight;
            if(setRequirements == null || setRequirements[levelIndex] == null)
            {
                return n;
            }
            n += requireCounts[levelIndex].length * lineHeight;
            for(int i = 0; i < setRequirements[levelIndex].length; i++)
            {
                n += countLines(setRequirements[levelIndex][i]);
            }

            return n;

        // Mirrors drawColumn: a zero or negative level or count takes no space, because nothing is
        // drawn for it.
        case 68:
            if(physEnhanceLevel[levelIndex] <= 0)
            {
                return 0;
            }
            return lineHeight;

        case 69:
            if(magicEnhanceLevel[levelIndex] <= 0)
            {
                return 0;
            }
            return lineHeight;

        case 70:
            if(unbindCounts[levelIndex] <= 0)
            {
                return 0;
            }
            return lineHeight;

        default:
            (new StringBuffer()).append("UIActorItemDetail:\u9519\u8BEFkey = ").append(key).toString();
            return 0;
        }
    }

    /**
     * Draws the label in the panel text colour, then the value in green (0x00FF00 once MIDP drops
     * the top byte), 5 pixels past the label and one pixel lower. Anchor 20 is TOP | LEFT in the
     * MIDP Graphics API.
     */
    private void drawLabelValue(Graphics g, int x, int y, String label, String value)
    {
        g.setColor(textColor);
        g.drawString(label, x, y, 20);
        x += GameCanvas.font.stringWidth(label) + 5;
        g.setColor(-16711936);
        g.drawString(value, x, y + 1, 20);
    }

    /**
     * Draws the label, then the base value in green. When extra is non-zero it adds a red plus
     * sign and, 15 pixels further on, the extra in yellow. MIDP treats an anchor of 0 as TOP |
     * LEFT. A pair of 30 and 5 shows the label, 30, + and 5, while 30 and 0 shows just the label
     * and 30.
     */
    private void drawValuePair(Graphics g, int x, int y, String label, int value, int extra)
    {
        g.setColor(textColor);
        g.drawString(label, x, y, 0);
        x += GameCanvas.font.stringWidth(label) + 5;
        String s = String.valueOf(value);
        g.setColor(-16711936);
        g.drawString(s, x, y, 0);
        if(extra == 0)
        {
            return;
        }
        x += GameCanvas.font.stringWidth(s) + 5;
        g.setColor(-65536);
        g.drawString("+", x, y, 0);
        x += 15;
        s = String.valueOf(extra);
        g.setColor(-256);
        g.drawString(s, x, y, 0);
    }

    /**
     * Draws lines in white, moving down one lineHeight per non-null entry, so the drawn height
     * equals countLines for the same array. A null array draws nothing.
     */
    private void drawLines(Graphics g, int x, int y, String lines[])
    {
        if(lines == null)
        {
            return;
        }
        g.setColor(-1);
        for(int i = 0; i < lines.length; i++)
        {
            if(lines[i] != null)
            {
                g.drawString(lines[i], x, y, 0);
                y += lineHeight;
            }
        }

    }

    /**
     * Draws the set name line in green with the name at x + 70, then the bonus texts indented 10
     * pixels, green when active and grey (0x808080) when not. Each requirement then gets a header
     * with its count, followed by its wrapped lines indented 10 pixels in the header's colour. The
     * order and number of lines match attrHeight's key 61 case.
     */
    private void drawSetInfo(Graphics g, int x, int y, int column)
    {
        g.setColor(-16711936);
        g.drawString("\u5957\u88C5\u4FE1\u606F: ", x, y, 0);
        g.drawString(setNames[column], x + 70, y, 0);
        y += lineHeight;
        // Without a bonus table nothing more is drawn, even if requirements were read. attrHeight
        // stops counting at the same point.
        if(setBonusTexts == null)
        {
            return;
        }
        for(int i = 0; i < setBonusTexts[column].length; i++)
        {
            if(setBonusActive[column][i])
            {
                g.setColor(-16711936);
            } else
            {
                g.setColor(-8355712);
            }
            g.drawString(setBonusTexts[column][i], x + 10, y, 0);
            y += lineHeight;
        }

        if(setRequirements == null)
        {
            return;
        }
        for(int i = 0; i < setRequirements[column].length; i++)
        {
            if(requireMet[column][i])
            {
                g.setColor(-16711936);
            } else
            {
                g.setColor(-8355712);
            }
            g.drawString("\u9700\u8981\u4EF6\u6570  " + requireCounts[column][i], x, y, 0);
            y += lineHeight;
            int lineX = x + 10;
            String lines[];
            if((lines = setRequirements[column][i]) != null)
            {
                for(int j = 0; j < lines.length; j++)
                {
                    if(lines[j] != null)
                    {
                        g.drawString(lines[j], lineX, y, 0);
                        y += lineHeight;
                    }
                }

            }
        }

    }

    /**
     * Asks the server for the item's details (6008 with its serial); the reply opens this panel
     * through readItemDetail.
     */
    public static final void show(Item2 item)
    {
        GameManager.getInstance().connection.sendCmd6008(item.serial);
    }

    /**
     * Parses the detail reply: a status short and message, then an item count, then for each item
     * a key count followed by keys, each with its own payload. Values go into per-field arrays
     * created on first use, with one slot per item (two for paired values). Keys whose value is
     * zero are marked -1 and removed. The panel is laid out and added only after all items are
     * read, and an IOException from the stream passes to the caller with no panel added.
     */
    public static final void readItemDetail(DataInputStream dis)
        throws IOException
    {
        ItemDetailPanel dlg;
        // Widget 306 is the id this panel is created with. If one is already open, the reply is
        // ignored without reading further from the stream.
        if((dlg = (ItemDetailPanel)UiResources.getInstance().findWidgetById(306)) != null)
        {
            return;
        }
        short state = dis.readShort();
        String str = dis.readUTF();
        // Status 0 carries no details: the message is shown in a dialog when non-empty, and
        // nothing else is read.
        if(state == 0)
        {
            if(!str.equals(""))
            {
                GameManager.getInstance().showDialog(1, str);
            }
            return;
        }
        int n = dis.readInt();
        // Only one item, or two for a comparison, is accepted, and any other count shows an error
        // dialog. This keeps every per-item array at size 1 or 2, as layout and the column code
        // expect.
        if(n <= 0 || n > 2)
        {
            GameManager.getInstance().showDialog(1, "\u6570\u636E\u9519\u8BEF");
            return;
        }
        dlg = (ItemDetailPanel)ItemFactory.create(306);
        dlg.attrKeys = new short[n][];
        for(int level = 0; level < n; level++)
        {
            int keyCount;
            // A key count of 0 or less leaves this item's key list null, so its column draws
            // nothing and has height 0.
            if((keyCount = dis.readInt()) > 0)
            {
                // The key buffer starts with at most 16 entries, all set to -1, and grows as keys
                // arrive. A large announced count therefore allocates only as keys are actually
                // read.
                short keys[] = new short[Math.min(keyCount, 16)];
                for(int k = 0; k < keys.length; k++)
                {
                    keys[k] = -1;
                }

                for(int k = 0; k < keyCount; k++)
                {
                    // When the buffer is full it grows before the next key is stored. For 40 keys
                    // it goes from 16 to 32 at key 16, then from 32 to 40 at key 32.
                    if(k == keys.length)
                    {
                        keys = growKeys(keys, keyCount);
                    }
                    short key = dis.readShort();
                    // The stream has no per-key lengths, so the reads in each case decide where
                    // the next key starts. Changing a case's payload reads shifts every later key.
                    switch(key)
                    {
                    case 0:
                    {
                        if(dlg.levels == null)
                        {
                            dlg.levels = new int[n];
                        }
                        int grade;
                        // A zero grade counts as absent; setting key to -1 lets the compaction
                        // below drop it.
                        if((grade = dis.readInt()) == 0)
                        {
                            key = -1;
                            break;
                        }
                        dlg.levels[level] = grade;
                        break;
                    }

                    case 1:
                        if(dlg.subTypes == null)
                        {
                            dlg.subTypes = new String[n];
                        }
                        dlg.subTypes[level] = dis.readUTF();
                        break;

                    case 2:
                    {
                        if(dlg.prices == null)
                        {
                            dlg.prices = new long[n];
                        }
                        long price;
                        // A zero price is still stored, but its key becomes -1, so no price row is
                        // shown.
                        if((price = dis.readLong()) == 0L)
                        {
                            key = -1;
                        }
                        dlg.prices[level] = price;
                        break;
                    }

                    case 3:
                    {
                        if(dlg.durabilityCur == null)
                        {
                            dlg.durabilityCur = new short[n];
                        }
                        if(dlg.durabilityMax == null)
                        {
                            dlg.durabilityMax = new short[n];
                        }
                        // Both shorts are read before the check, so the stream stays in step even
                        // when the row is dropped for a zero maximum.
                        short cur = dis.readShort();
                        short max;
                        if((max = dis.readShort()) == 0)
                        {
                            key = -1;
                            break;
                        }
                        dlg.durabilityCur[level] = cur;
                        dlg.durabilityMax[level] = max;
                        break;
                    }

                    case 4:
                    {
                        if(dlg.flagTexts == null)
                        {
                            dlg.flagTexts = new String[n][];
                        }
                        if(dlg.flags == null)
                        {
                            dlg.flags = new int[n];
                        }
                        // Bits 0 to 6 each select one permission text, and unset bits store null.
                        // For bits = 5 (binary 101) only entries 0 and 2 are set, so the flag row
                        // is two lines tall. The raw bits are also kept in flags.
                        int bits = dis.readInt();
                        boolean canDrop = GameUtils.testBit(bits, 0);
                        boolean canSell = GameUtils.testBit(bits, 1);
                        boolean canTrade = GameUtils.testBit(bits, 2);
                        boolean canEnhance = GameUtils.testBit(bits, 3);
                        boolean canSplit = GameUtils.testBit(bits, 4);
                        boolean anyTime = GameUtils.testBit(bits, 5);
                        boolean battleOnly = GameUtils.testBit(bits, 6);
                        dlg.flags[level] = bits;
                        dlg.flagTexts[level] = new String[7];
                        dlg.flagTexts[level][0] = canDrop ? "\u53EF\u4E22\u5F03" : null;
                        dlg.flagTexts[level][1] = canSell ? "\u53EF\u51FA\u552E" : null;
                        dlg.flagTexts[level][2] = canTrade ? "\u53EF\u4EA4\u6613" : null;
                        dlg.flagTexts[level][3] = canEnhance ? "\u53EF\u5F3A\u5316" : null;
                        dlg.flagTexts[level][4] = canSplit ? "\u53EF\u5206\u89E3" : null;
                        dlg.flagTexts[level][5] = anyTime ? "\u53EF\u4EFB\u610F\u65F6\u95F4\u4F7F\u7528" : null;
                        dlg.flagTexts[level][6] = battleOnly ? "\u53EA\u80FD\u5728\u6218\u6597\u4E2D\u4F7F\u7528" : null;
                        break;
                    }

                    case 5:
                        if(dlg.jobLimits == null)
                        {
                            dlg.jobLimits = new String[n];
                        }
                        dlg.jobLimits[level] = dis.readUTF();
                        break;

                    case 6:
                    {
                        if(dlg.levelLimits == null)
                        {
                            dlg.levelLimits = new int[n];
                        }
                        int limit;
                        if((limit = dis.readInt()) == 0)
                        {
                            key = -1;
                            break;
                        }
                        dlg.levelLimits[level] = limit;
                        break;
                    }

                    case 7:
                        if(dlg.equipLimits == null)
                        {
                            dlg.equipLimits = new String[n];
                        }
                        dlg.equipLimits[level] = dis.readUTF();
                        break;

                    case 8:
                    {
                        if(dlg.cooldowns == null)
                        {
                            dlg.cooldowns = new int[n];
                        }
                        int cooldown;
                        if((cooldown = dis.readInt()) == 0)
                        {
                            key = -1;
                            break;
                        }
                        dlg.cooldowns[level] = cooldown;
                        break;
                    }

                    case 9:
                    {
                        if(dlg.expireTimes == null)
                        {
                            dlg.expireTimes = new long[n];
                        }
                        long expire;
                        if((expire = dis.readLong()) == 0L)
                        {
                            key = -1;
                            break;
                        }
                        dlg.expireTimes[level] = expire;
                        break;
                    }

                    case 10:
                        if(dlg.physAttack == null)
                        {
                            // Paired values are read base first, into level * 2, then the extra
                            // into level * 2 + 1. Arrays are sized n << 1, so there are two slots
                            // per item.
                            dlg.physAttack = new int[n << 1];
                        }
                        dlg.physAttack[level << 1] = dis.readInt();
                        dlg.physAttack[(level << 1) + 1] = dis.readInt();
                        break;

                    case 11:
                        if(dlg.minMagicAttack == null)
                        {
                            dlg.minMagicAttack = new int[n << 1];
                        }
                        dlg.minMagicAttack[level << 1] = dis.readInt();
                        dlg.minMagicAttack[(level << 1) + 1] = dis.readInt();
                        break;

                    case 12:
                        if(dlg.maxMagicAttack == null)
                        {
                            dlg.maxMagicAttack = new int[n << 1];
                        }
                        dlg.maxMagicAttack[level << 1] = dis.readInt();
                        dlg.maxMagicAttack[(level << 1) + 1] = dis.readInt();
                        break;

                    case 13:
                        if(dlg.physDefense == null)
                        {
                            dlg.physDefense = new int[n << 1];
                        }
                        dlg.physDefense[level << 1] = dis.readInt();
                        dlg.physDefense[(level << 1) + 1] = dis.readInt();
                        break;

                    case 14:
                        if(dlg.magicDefense == null)
                        {
                            dlg.magicDefense = new int[n << 1];
                        }
                        dlg.magicDefense[level << 1] = dis.readInt();
                        dlg.magicDefense[(level << 1) + 1] = dis.readInt();
                        break;

                    case 15:
                        if(dlg.baseHit == null)
                        {
                            dlg.baseHit = new int[n << 1];
                        }
                        dlg.baseHit[level << 1] = dis.readInt();
                        dlg.baseHit[(level << 1) + 1] = dis.readInt();
                        break;

                    case 16:
                        if(dlg.maxHpBonus == null)
                        {
                            dlg.maxHpBonus = new int[n << 1];
                        }
                        dlg.maxHpBonus[level << 1] = dis.readInt();
                        dlg.maxHpBonus[(level << 1) + 1] = dis.readInt();
                        break;

                    case 17:
                        if(dlg.maxMpBonus == null)
                        {
                            dlg.maxMpBonus = new int[n << 1];
                        }
                        dlg.maxMpBonus[level << 1] = dis.readInt();
                        dlg.maxMpBonus[(level << 1) + 1] = dis.readInt();
                        break;

                    case 18:
                        if(dlg.hpRegen == null)
                        {
                            dlg.hpRegen = new int[n << 1];
                        }
                        dlg.hpRegen[level << 1] = dis.readInt();
                        dlg.hpRegen[(level << 1) + 1] = dis.readInt();
                        break;

                    case 19:
                        if(dlg.mpRegen == null)
                        {
                            dlg.mpRegen = new int[n << 1];
                        }
                        dlg.mpRegen[level << 1] = dis.readInt();
                        dlg.mpRegen[(level << 1) + 1] = dis.readInt();
                        break;

                    case 20:
                        if(dlg.strength == null)
                        {
                            dlg.strength = new int[n << 1];
                        }
                        dlg.strength[level << 1] = dis.readInt();
                        dlg.strength[(level << 1) + 1] = dis.readInt();
                        break;

                    case 21:
                        if(dlg.intellect == null)
                        {
                            dlg.intellect = new int[n << 1];
                        }
                        dlg.intellect[level << 1] = dis.readInt();
                        dlg.intellect[(level << 1) + 1] = dis.readInt();
                        break;

                    case 22:
                        if(dlg.skill == null)
                        {
                            dlg.skill = new int[n << 1];
                        }
                        dlg.skill[level << 1] = dis.readInt();
                        dlg.skill[(level << 1) + 1] = dis.readInt();
                        break;

                    case 23:
                        if(dlg.agility == null)
                        {
                            dlg.agility = new int[n << 1];
                        }
                        dlg.agility[level << 1] = dis.readInt();
                        dlg.agility[(level << 1) + 1] = dis.readInt();
                        break;

                    case 24:
                        if(dlg.stamina == null)
                        {
                            dlg.stamina = new int[n << 1];
                        }
                        dlg.stamina[level << 1] = dis.readInt();
                        dlg.stamina[(level << 1) + 1] = dis.readInt();
                        break;

                    case 25:
                        if(dlg.luck == null)
                        {
                            dlg.luck = new int[n << 1];
                        }
                        dlg.luck[level << 1] = dis.readInt();
                        dlg.luck[(level << 1) + 1] = dis.readInt();
                        break;

                    case 26:
                        if(dlg.magicDamageBonus == null)
                        {
                            dlg.magicDamageBonus = new int[n << 1];
                        }
                        dlg.magicDamageBonus[level << 1] = dis.readInt();
                        dlg.magicDamageBonus[(level << 1) + 1] = dis.readInt();
                        break;

                    case 27:
                        if(dlg.yinDamageBonus == null)
                        {
                            dlg.yinDamageBonus = new int[n << 1];
                        }
                        dlg.yinDamageBonus[level << 1] = dis.readInt();
                        dlg.yinDamageBonus[(level << 1) + 1] = dis.readInt();
                        break;

                    case 28:
                        if(dlg.iceDamageBonus == null)
                        {
                            dlg.iceDamageBonus = new int[n << 1];
                        }
                        dlg.iceDamageBonus[level << 1] = dis.readInt();
                        dlg.iceDamageBonus[(level << 1) + 1] = dis.readInt();
                        break;

                    case 29:
                        if(dlg.fireDamageBonus == null)
                        {
                            dlg.fireDamageBonus = new int[n << 1];
                        }
                        dlg.fireDamageBonus[level << 1] = dis.readInt();
                        dlg.fireDamageBonus[(level << 1) + 1] = dis.readInt();
                        break;

                    case 30:
                        if(dlg.holyDamageBonus == null)
                        {
                            dlg.holyDamageBonus = new int[n << 1];
                        }
                        dlg.holyDamageBonus[level << 1] = dis.readInt();
                        dlg.holyDamageBonus[(level << 1) + 1] = dis.readInt();
                        break;

                    case 31:
                        if(dlg.physCrit == null)
                        {
                            dlg.physCrit = new int[n << 1];
                        }
                        dlg.physCrit[level << 1] = dis.readInt();
                        dlg.physCrit[(level << 1) + 1] = dis.readInt();
                        break;

                    case 32:
                        if(dlg.magicCrit == null)
                        {
                            dlg.magicCrit = new int[n << 1];
                        }
                        dlg.magicCrit[level << 1] = dis.readInt();
                        dlg.magicCrit[(level << 1) + 1] = dis.readInt();
                        break;

                    case 33:
                        if(dlg.physCritBonus == null)
                        {
                            dlg.physCritBonus = new int[n << 1];
                        }
                        dlg.physCritBonus[level << 1] = dis.readInt();
                        dlg.physCritBonus[(level << 1) + 1] = dis.readInt();
                        break;

                    case 34:
                        if(dlg.magicCritBonus == null)
                        {
                            dlg.magicCritBonus = new int[n << 1];
                        }
                        dlg.magicCritBonus[level << 1] = dis.readInt();
                        dlg.magicCritBonus[(level << 1) + 1] = dis.readInt();
                        break;

                    case 35:
                        if(dlg.physPierce == null)
                        {
                            dlg.physPierce = new int[n << 1];
                        }
                        dlg.physPierce[level << 1] = dis.readInt();
                        dlg.physPierce[(level << 1) + 1] = dis.readInt();
                        break;

                    case 36:
                        if(dlg.magicPierce == null)
                        {
                            dlg.magicPierce = new int[n << 1];
                        }
                        dlg.magicPierce[level << 1] = dis.readInt();
                        dlg.magicPierce[(level << 1) + 1] = dis.readInt();
                        break;

                    case 37:
                        if(dlg.physHit == null)
                        {
                            dlg.physHit = new int[n << 1];
                        }
                        dlg.physHit[level << 1] = dis.readInt();
                        dlg.physHit[(level << 1) + 1] = dis.readInt();
                        break;

                    case 38:
                        if(dlg.magicHit == null)
                        {
                            dlg.magicHit = new int[n << 1];
                        }
                        dlg.magicHit[level << 1] = dis.readInt();
                        dlg.magicHit[(level << 1) + 1] = dis.readInt();
                        break;

                    case 39:
                        if(dlg.dodgeRate == null)
                        {
                            dlg.dodgeRate = new int[n << 1];
                        }
                        dlg.dodgeRate[level << 1] = dis.readInt();
                        dlg.dodgeRate[(level << 1) + 1] = dis.readInt();
                        break;

                    case 40:
                        if(dlg.physReduce == null)
                        {
                            dlg.physReduce = new int[n << 1];
                        }
                        dlg.physReduce[level << 1] = dis.readInt();
                        dlg.physReduce[(level << 1) + 1] = dis.readInt();
                        break;

                    case 41:
                        if(dlg.magicReduce == null)
                        {
                            dlg.magicReduce = new int[n << 1];
                        }
                        dlg.magicReduce[level << 1] = dis.readInt();
                        dlg.magicReduce[(level << 1) + 1] = dis.readInt();
                        break;

                    case 42:
                        if(dlg.critReduce == null)
                        {
                            dlg.critReduce = new int[n << 1];
                        }
                        dlg.critReduce[level << 1] = dis.readInt();
                        dlg.critReduce[(level << 1) + 1] = dis.readInt();
                        break;

                    case 43:
                        if(dlg.yinResist == null)
                        {
                            dlg.yinResist = new int[n << 1];
                        }
                        dlg.yinResist[level << 1] = dis.readInt();
                        dlg.yinResist[(level << 1) + 1] = dis.readInt();
                        break;

                    case 44:
                        if(dlg.iceResist == null)
                        {
                            dlg.iceResist = new int[n << 1];
                        }
                        dlg.iceResist[level << 1] = dis.readInt();
                        dlg.iceResist[(level << 1) + 1] = dis.readInt();
                        break;

                    case 45:
                        if(dlg.fireResist == null)
                        {
                            dlg.fireResist = new int[n << 1];
                        }
                        dlg.fireResist[level << 1] = dis.readInt();
                        dlg.fireResist[(level << 1) + 1] = dis.readInt();
                        break;

                    case 46:
                        if(dlg.holyResist == null)
                        {
                            dlg.holyResist = new int[n << 1];
                        }
                        dlg.holyResist[level << 1] = dis.readInt();
                        dlg.holyResist[(level << 1) + 1] = dis.readInt();
                        break;

                    case 47:
                        if(dlg.swordQiRegen == null)
                        {
                            dlg.swordQiRegen = new int[n << 1];
                        }
                        dlg.swordQiRegen[level << 1] = dis.readInt();
                        dlg.swordQiRegen[(level << 1) + 1] = dis.readInt();
                        break;

                    case 48:
                        if(dlg.enchantEffect == null)
                        {
                            dlg.enchantEffect = new int[n << 1];
                        }
                        dlg.enchantEffect[level << 1] = dis.readInt();
                        dlg.enchantEffect[(level << 1) + 1] = dis.readInt();
                        break;

                    case 49:
                        if(dlg.redSlotReduce == null)
                        {
                            dlg.redSlotReduce = new int[n << 1];
                        }
                        dlg.redSlotReduce[level << 1] = dis.readInt();
                        dlg.redSlotReduce[(level << 1) + 1] = dis.readInt();
                        break;

                    case 50:
                        if(dlg.yellowSlotReduce == null)
                        {
                            dlg.yellowSlotReduce = new int[n << 1];
                        }
                        dlg.yellowSlotReduce[level << 1] = dis.readInt();
                        dlg.yellowSlotReduce[(level << 1) + 1] = dis.readInt();
                        break;

                    case 51:
                        if(dlg.blueSlotReduce == null)
                        {
                            dlg.blueSlotReduce = new int[n << 1];
                        }
                        dlg.blueSlotReduce[level << 1] = dis.readInt();
                        dlg.blueSlotReduce[(level << 1) + 1] = dis.readInt();
                        break;

                    case 52:
                        if(dlg.greenSlotReduce == null)
                        {
                            dlg.greenSlotReduce = new int[n << 1];
                        }
                        dlg.greenSlotReduce[level << 1] = dis.readInt();
                        dlg.greenSlotReduce[(level << 1) + 1] = dis.readInt();
                        break;

                    case 53:
                        if(dlg.restoreHp == null)
                        {
                            dlg.restoreHp = new int[n << 1];
                        }
                        dlg.restoreHp[level << 1] = dis.readInt();
                        dlg.restoreHp[(level << 1) + 1] = dis.readInt();
                        break;

                    case 54:
                        if(dlg.restoreSwordQi == null)
                        {
                            dlg.restoreSwordQi = new int[n << 1];
                        }
                        dlg.restoreSwordQi[level << 1] = dis.readInt();
                        dlg.restoreSwordQi[(level << 1) + 1] = dis.readInt();
                        break;

                    case 55:
                        if(dlg.restoreSpirit == null)
                        {
                            dlg.restoreSpirit = new int[n << 1];
                        }
                        dlg.restoreSpirit[level << 1] = dis.readInt();
                        dlg.restoreSpirit[(level << 1) + 1] = dis.readInt();
                        break;

                    case 56:
                        if(dlg.restoreDougi == null)
                        {
                            dlg.restoreDougi = new int[n << 1];
                        }
                        dlg.restoreDougi[level << 1] = dis.readInt();
                        dlg.restoreDougi[(level << 1) + 1] = dis.readInt();
                        break;

                    case 57:
                        if(dlg.descLines == null)
                        {
                            dlg.descLines = new String[n][];
                        }
                        // Description text is wrapped to contentWidth as it is read, so attrHeight
                        // can size it by counting lines.
                        dlg.descLines[level] = GameUtils.wrapTextDefaultFont(dis.readUTF(), dlg.contentWidth);
                        break;

                    case 58:
                        if(dlg.setIds == null)
                        {
                            dlg.setIds = new int[n];
                        }
                        dlg.setIds[level] = dis.readInt();
                        break;

                    case 59:
                        if(dlg.extraLines == null)
                        {
                            dlg.extraLines = new String[n][];
                        }
                        dlg.extraLines[level] = GameUtils.wrapTextDefaultFont(dis.readUTF(), dlg.contentWidth);
                        break;

                    case 60:
                        // Key 60 carries no payload; it stays in the list and draws fixed text.
                        break;

                    case 61:
                    {
                        if(dlg.setNames == null)
                        {
                            dlg.setNames = new String[n];
                        }
                        dlg.setNames[level] = dis.readUTF();
                        byte bonusCount;
                        // Bonus entries are a count byte, then a text and an active byte for each
                        // bonus. A count of 0 or less (readByte is signed) reads nothing more and
                        // leaves this item's bonus tables unset.
                        if((bonusCount = dis.readByte()) > 0)
                        {
                            if(dlg.setBonusTexts == null)
                            {
                                dlg.setBonusTexts = new String[n][];
                            }
                            if(dlg.setBonusActive == null)
                            {
                                dlg.setBonusActive = new boolean[n][];
                            }
                            dlg.setBonusTexts[level] = new String[bonusCount];
                            dlg.setBonusActive[level] = new boolean[bonusCount];
                            for(byte c = 0; c < bonusCount; c++)
                            {
                                dlg.setBonusTexts[level][c] = dis.readUTF();
                                dlg.setBonusActive[level][c] = dis.readByte() != 0;
                            }

                        }
                        byte requireCount;
                        // Requirement entries follow the same pattern: a text, a required-count
                        // byte and a met byte. The text is split by GameUtils.wrapTextByBacktick
                        // against the panel width before it is stored.
                        if((requireCount = dis.readByte()) > 0)
                        {
                            if(dlg.setRequirements == null)
                            {
                                dlg.setRequirements = new String[n][][];
                            }
                            if(dlg.requireCounts == null)
                            {
                                dlg.requireCounts = new byte[n][];
                            }
                            if(dlg.requireMet == null)
                            {
                                dlg.requireMet = new boolean[n][];
                            }
                            dlg.setRequirements[level] = new String[requireCount][];
                            dlg.requireCounts[level] = new byte[requireCount];
                            dlg.requireMet[level] = new boolean[requireCount];
                            for(int c = 0; c < requireCount; c++)
                            {
                                dlg.setRequirements[level][c] = GameUtils.wrapTextByBacktick(dis.readUTF(), GameCanvas.font, dlg.width);
                                dlg.requireCounts[level][c] = dis.readByte();
                                dlg.requireMet[level][c] = dis.readByte() != 0;
                            }

                        }
                        break;
                    }

                    case 62:
                        if(dlg.names == null)
                        {
                            dlg.names = new String[n];
                            // Colours are allocated together with the names, so the drawing code
                            // can test both together.
                            dlg.nameColors = new byte[n];
                        }
                        dlg.names[level] = dis.readUTF();
                        dlg.nameColors[level] = dis.readByte();
                        break;

                    case 64:
                    {
                        if(dlg.bindTypes == null)
                        {
                            dlg.bindTypes = new String[n];
                        }
                        String bind = "";
                        // The bind byte maps -1 to 3 onto fixed texts. Any other value stores an
                        // empty string, which still takes a line.
                        switch(dis.readByte())
                        {
                        case -1:
                            bind = "\u5DF2\u7ED1\u5B9A";
                            break;

                        case 0:
                            bind = "\u4E0D\u7ED1\u5B9A";
                            break;

                        case 1:
                            bind = "\u88C5\u5907\u540E\u7ED1\u5B9A";
                            break;

                        case 2:
                            bind = "\u62FE\u53D6\u540E\u7ED1\u5B9A";
                            break;

                        case 3:
                            bind = "\u4F7F\u7528\u540E\u7ED1\u5B9A";
                            break;

                        default:
                            break;
                        }
                        dlg.bindTypes[level] = bind;
                        break;
                    }

                    case 65:
                    {
                        if(dlg.remainTimes == null)
                        {
                            dlg.remainTimes = new String[n];
                        }
                        long time;
                        // A non-zero remaining time is stored as text formatted by
                        // CharacterAttrPanel.formatDuration.
                        if((time = dis.readLong()) != 0L)
                        {
                            dlg.remainTimes[level] = CharacterAttrPanel.formatDuration(time);
                            break;
                        }
                        // a zero time leaves this slot at -1
                        continue;
                    }

                    case 66:
                        if(dlg.secondHit == null)
                        {
                            dlg.secondHit = new int[n << 1];
                        }
                        dlg.secondHit[level << 1] = dis.readInt();
                        dlg.secondHit[(level << 1) + 1] = dis.readInt();
                        break;

                    case 67:
                        if(dlg.finalHit == null)
                        {
                            dlg.finalHit = new int[n << 1];
                        }
                        dlg.finalHit[level << 1] = dis.readInt();
                        dlg.finalHit[(level << 1) + 1] = dis.readInt();
                        break;

                    case 68:
                        if(dlg.physEnhanceLevel == null)
                        {
                            dlg.physEnhanceLevel = new int[n];
                        }
                        // Enhancement levels and unbind counts are stored as read, zero included.
                        // attrHeight and drawColumn hide non-positive values rather than dropping
                        // the key.
                        dlg.physEnhanceLevel[level] = dis.readInt();
                        break;

                    case 69:
                        if(dlg.magicEnhanceLevel == null)
                        {
                            dlg.magicEnhanceLevel = new int[n];
                        }
                        dlg.magicEnhanceLevel[level] = dis.readInt();
                        break;

                    case 70:
                        if(dlg.unbindCounts == null)
                        {
                            dlg.unbindCounts = new int[n];
                        }
                        dlg.unbindCounts[level] = dis.readInt();
                        break;

                    // An unknown key reads no payload and is still stored in the list. attrHeight
                    // gives it 0, and drawColumn draws nothing for it.
                    default:
                        (new StringBuffer()).append("\u670D\u52A1\u5668\u6570\u636E\u51FA\u9519 Key = ").append(key).toString();
                        break;
                    }
                    // Records the key after its case has run, so a case that set key to -1 leaves
                    // a -1 for the compaction below to remove.
                    keys[k] = key;
                }

                // Compacts the buffer: it counts entries that are not -1 (unused buffer slots are
                // -1 too) and copies them in order into an array of exact size. An item with no
                // keys left gets a null list.
                int validCount = 0;
                for(int k = 0; k < keys.length; k++)
                {
                    if(keys[k] != -1)
                    {
                        validCount++;
                    }
                }

                if(validCount == 0)
                {
                    dlg.attrKeys[level] = null;
                } else
                {
                    dlg.attrKeys[level] = new short[validCount];
                    int pos = 0;
                    for(int k = 0; k < keys.length; k++)
                    {
                        if(keys[k] != -1)
                        {
                            dlg.attrKeys[level][pos] = keys[k];
                            pos++;
                        }
                    }

                }
            }
        }

        // Layout runs only after every item's data is in place, because its height totals read the
        // value arrays.
        dlg.layout();
        UiResources.getInstance().addWidget(dlg);
    }

    /**
     * Returns a copy twice as long, capped at limit, with the new slots set to -1. It is called
     * only when the buffer is full and fewer than limit keys have been read, so the copy is always
     * longer than the input.
     */
    private static short[] growKeys(short keys[], int limit)
    {
        short grown[] = new short[Math.min(limit, keys.length << 1)];
        System.arraycopy(keys, 0, grown, 0, keys.length);
        for(int k = keys.length; k < grown.length; k++)
        {
            grown[k] = -1;
        }
        return grown;
    }

    /**
     * Colour for labels, taken from UiResources colour 5 when the panel is created.
     */
    private final int textColor = UiResources.getColor(5);
    /**
     * Chosen by layout from the item count and drawn by drawTitledPanel.
     */
    private String title;
    /**
     * Vertical start of each column frame, one entry per item, set by layout.
     */
    private int columnX[];
    /**
     * Total pixel height of each column's rows as summed by layout. clampScroll compares it with
     * maxHeight.
     */
    private int columnContentHeight[];
    /**
     * Per item, the keys to display in stream order with dropped keys removed; null when an item
     * has none left.
     */
    private short attrKeys[][];
    /**
     * Per-column offset added to the first row's y: 0 at the top, negative once scrolled.
     */
    private int scrollOffset[];
    /**
     * Per-column scroll bar position, normally 0 to 100, set by setScroll.
     */
    private int scrollPercent[];
    /**
     * Height of one text row and the size of one scroll step.
     */
    private final int lineHeight = GameCanvas.fontHeight;
    /**
     * Passed to drawColumn as each column frame's width.
     */
    private final int cellHeight = UiPainter.panelLeftX;
    /**
     * Frame width less the 3 pixel inset on each side. Description text is wrapped to it and item
     * names are clipped within it.
     */
    private final int contentWidth = cellHeight - 6;
    private int levels[];
    private String names[];
    private String bindTypes[];
    /**
     * One colour byte per item name, passed to Item2.drawColoredText.
     */
    private byte nameColors[];
    private String subTypes[];
    private long prices[];
    private short durabilityCur[];
    private short durabilityMax[];
    private String flagTexts[][];
    /**
     * Raw permission bits per item; only the texts in flagTexts are drawn.
     */
    private int flags[];
    private String jobLimits[];
    private int levelLimits[];
    private String equipLimits[];
    private int cooldowns[];
    private long expireTimes[];
    /**
     * From here the attribute arrays hold two ints per item: the base value, then the extra shown
     * after a plus sign.
     */
    private int physAttack[];
    private int minMagicAttack[];
    private int maxMagicAttack[];
    private int physDefense[];
    private int magicDefense[];
    private int baseHit[];
    private int maxHpBonus[];
    private int maxMpBonus[];
    private int hpRegen[];
    private int mpRegen[];
    private int strength[];
    private int intellect[];
    private int skill[];
    private int agility[];
    private int stamina[];
    private int luck[];
    private int magicDamageBonus[];
    private int yinDamageBonus[];
    private int iceDamageBonus[];
    private int fireDamageBonus[];
    private int holyDamageBonus[];
    private int physCrit[];
    private int magicCrit[];
    private int physCritBonus[];
    private int magicCritBonus[];
    private int physPierce[];
    private int magicPierce[];
    private int physHit[];
    private int magicHit[];
    private int dodgeRate[];
    private int physReduce[];
    private int magicReduce[];
    private int critReduce[];
    private int yinResist[];
    private int iceResist[];
    private int fireResist[];
    private int holyResist[];
    private int swordQiRegen[];
    private int enchantEffect[];
    private int redSlotReduce[];
    private int yellowSlotReduce[];
    private int blueSlotReduce[];
    private int greenSlotReduce[];
    private int restoreHp[];
    private int restoreSwordQi[];
    private int restoreSpirit[];
    private int restoreDougi[];
    /**
     * Description lines per item, wrapped to contentWidth when read.
     */
    private String descLines[][];
    private int setIds[];
    private String extraLines[][];
    private String setNames[];
    private String setBonusTexts[][];
    private boolean setBonusActive[][];
    /**
     * Per item and per requirement, the requirement text already split into lines.
     */
    private String setRequirements[][][];
    /**
     * Per item and per requirement, the count shown in the requirement header.
     */
    private byte requireCounts[][];
    private boolean requireMet[][];
    private int physEnhanceLevel[];
    private int magicEnhanceLevel[];
    private String remainTimes[];
    private int secondHit[];
    private int finalHit[];
    private int unbindCounts[];
    /**
     * Column size passed to drawColumn as the frame's h parameter, set by layout for one or two
     * columns.
     */
    private int columnWidth;
    /**
     * Number of whole rows that fit inside one column's inset area.
     */
    private int maxLines;
    /**
     * Pixel height of those rows. It bounds the drawing loop and, through clampScroll, the scroll
     * range.
     */
    private int maxHeight;

}
