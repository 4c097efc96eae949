/*
 * Vertical list of text items with wrap-around up/down selection. setItems wraps each item at
 * backticks to a width taken from the widest item, then sizes and centers the widget. handleInput
 * moves the selection only while active2 is true. paintContent draws a frame with corner marks and
 * then each item, outlining the selected one; after deactivate it also draws that item as a text
 * panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;

public final class SelectMenu extends BaseWidget {
    private String[] items;
    /**
     * Wrapped lines for each item, in the same order as items. selectItem compares these entries
     * by reference.
     */
    private String[][] rows;
    private int selected;
    private int align;
    private int columnWidth;
    /**
     * true while the menu accepts up/down input. deactivate clears it, and nothing shown here sets
     * it again. It also makes paintContent draw the selected item as a panel.
     */
    private boolean active2;

    protected SelectMenu(int id) {
        super(id);
        this.active2 = true;
    }

    public final void setItems(String[] newItems) {
        if (newItems != null) {
            this.items = newItems;
            this.selected = 0;
            // spacing is the wrap width. columnWidth adds 6 and width adds 16 more; a clamped
            // width of 100 gives spacing 101, columnWidth 107 and width 123.
            this.spacing = GameUtils.clampToRange180(GameUtils.maxStringWidth(this.items), 1, 180) + 1;
            this.columnWidth = this.spacing + 6;
            this.width = this.columnWidth + 16;
            // A null entry throws only after items, selected and the width fields have already
            // been replaced.
            this.rows = new String[newItems.length][];
            int totalHeight = 0;

            for (int i = 0; i < newItems.length; ++i) {
                if (newItems[i] == null) {
                    throw new IllegalArgumentException("未传入参数 index = " + i);
                }

                this.rows[i] = GameUtils.wrapTextByBacktick(newItems[i], GameCanvas.font, this.spacing);
                // Each item adds 4 pixels, 2 above and 2 below its lines, which matches the step
                // paintContent uses.
                totalHeight += this.rows[i].length * GameCanvas.fontHeight + 4;
            }

            this.height2 = totalHeight;
            // height2 is the item area; the extra 16 gives 8-pixel margins that match the 8-pixel
            // offsets in paintContent.
            this.height = this.height2 + 16;
            this.align = 0;
            this.centerOnScreen();
        }
    }

    public final int getSelected() {
        return this.selected;
    }

    protected final void handleInput() {
        if (!this.active2) {
            return;
        } else if (this.rows == null) {
            return;
        } else if (GameCanvas.isKeyPressed(1)) {
            // Selection wraps around: up from the first item goes to the last, and down from the
            // last goes to the first.
            if (this.selected == 0) {
                this.selected = this.rows.length - 1;
            } else {
                --this.selected;
            }
        } else {
            if (GameCanvas.isKeyPressed(4)) {
                if (this.selected == this.rows.length - 1) {
                    this.selected = 0;
                } else {
                    ++this.selected;
                }
            }
        }
    }

    protected final void paintContent(Graphics graphics) {
        if (this.rows == null) {
            return;
        } else {
            // The frame is drawn 2 pixels outside the widget bounds on every side.
            UiPainter.drawInnerFrame(graphics, this.x - 2, this.y - 2, this.width + 4, this.height + 4);
            graphics.setColor(UiResources.getColor(5));
            // Corner marks, measured from the last pixel column/row
            int right = this.width - 1;
            int bottom = this.height - 1;
            graphics.drawRect(this.x + 2, this.y + 2, 2, 4);
            graphics.drawRect(this.x + 2, this.y + 2, 4, 2);
            graphics.drawRect(this.x + right - 6, this.y + 2, 4, 2);
            graphics.drawRect(this.x + right - 4, this.y + 2, 2, 4);
            graphics.drawRect(this.x + 2, this.y + bottom - 6, 2, 4);
            graphics.drawRect(this.x + 2, this.y + bottom - 4, 4, 2);
            graphics.drawRect(this.x + right - 6, this.y + bottom - 4, 4, 2);
            graphics.drawRect(this.x + right - 4, this.y + bottom - 6, 2, 4);
            graphics.setColor(UiResources.getColor(5));
            graphics.drawRect(this.x + 2, this.y + 2, this.width - 5, this.height - 5);
            int left = this.x + 8;
            int top = this.y + 8;
            int textX = left + 3;
            int count = this.rows.length;

            for (int i = 0; i < count; ++i) {
                if (this.rows[i] != null) {
                    // Only after deactivate is the selected item drawn as a text panel, extending
                    // 3 pixels beyond its border on every side.
                    if (!this.active2 && i == this.selected) {
                        UiPainter.drawTextPanel(graphics, left - 3, top - 3, this.columnWidth + 6, this.rows[i].length * GameCanvas.fontHeight + 4 + 6, this.rows[i]);
                    }

                    if (i == this.selected) {
                        BaseWidget.drawBorder(graphics, left, top, this.columnWidth, this.rows[i].length * GameCanvas.fontHeight + 4);
                        graphics.setColor(UiResources.getColor(6));
                    } else {
                        graphics.setColor(UiResources.getColor(5));
                    }

                    // Text starts 2 pixels into the item, and 2 more are added after its lines, so
                    // each item advances by lines × fontHeight + 4, as in setItems.
                    top += 2;
                    String[] lines = this.rows[i];
                    int lineY = top;
                    if (lines != null) {
                        for (int j = 0; j < lines.length; ++j) {
                            if (lines[j] != null) {
                                // setItems always resets align to 0. The anchors are 20 TOP|LEFT,
                                // 17 TOP|HCENTER and 24 TOP|RIGHT.
                                switch (this.align) {
                                    case 0:
                                        graphics.drawString(lines[j], textX, lineY, 20);
                                        break;
                                    case 1:
                                        graphics.drawString(lines[j], textX + (this.spacing >> 1), lineY, 17);
                                        break;
                                    case 2:
                                        graphics.drawString(lines[j], textX + this.spacing, lineY, 24);
                                        break;
                                    default:
                                        throw new IllegalArgumentException("无此类型");
                                }

                                lineY += GameCanvas.fontHeight;
                            }
                        }
                    }

                    top = lineY;
                    top += 2;
                }
            }
        }
    }

    public final void deactivate() {
        this.active2 = false;
    }

    /**
     * Matches by reference against the arrays made in setItems; when nothing matches, selected is
     * left unchanged.
     */
    public final void selectItem(Object item) {
        for (int i = 0; i < this.rows.length; ++i) {
            if (this.rows[i] == item) {
                this.selected = i;
                return;
            }
        }
    }

    /**
     * The index is stored without a check; if it is outside the rows, paintContent highlights no
     * item.
     */
    public final void setSelected(int index) {
        this.selected = index;
    }
}
