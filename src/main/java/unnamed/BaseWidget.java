/*
 * Abstract screen base for widgets that size and paint a value in one of three forms, picked by a
 * type byte: a single String, a String array of lines, or a MarkupText. measure and drawValue
 * switch on the same codes, so a value sized with one type must be drawn with that type, and a
 * code outside 0 to 2 makes either throw. drawBorder is a static helper that paints a framed panel
 * through UiPainter.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class BaseWidget extends BaseScreen {
    protected byte kind;
    protected Object value;
    protected int spacing;
    protected int height2;

    protected BaseWidget(int id) {
        super(id);
    }

    protected final void setBounds(int x, int y, int width, int height) {
    }

    /**
     * Empty by default; subclasses can override it.
     */
    protected void handleInput() {
    }

    protected static void drawBorder(Graphics graphics, int x, int y, int width, int height) {
        // The three calls paint in order over the same bounds, so each later layer covers the
        // earlier ones where they overlap.
        UiPainter.drawRectOutline(graphics, x, y, width, height, 9724672, 0);
        UiPainter.drawRectOutline(graphics, x, y, width, height, 16766023, 1);
        UiPainter.fillRectInset(graphics, x, y, width, height, 9198170, 2);
    }

    // Returns the height needed for a value of the given type: 0 string, 1 string lines, 2 markup text.
    protected final int measure(byte type, Object obj) {
        // A null value takes no height, whatever the type.
        if (obj == null) {
            return 0;
        } else {
            int result = 0;
            String[] lines;
            int i;
            switch(type) {
            case 0:
                // A single string always counts as one row of UiPainter.smallPad, however long it
                // is.
                result = UiPainter.smallPad;
                break;
            case 1:
                if ((lines = (String[])((String[])obj)) == null) {
                    return 0;
                }

                // Only non-null entries add a row, so {"a", null, "b"} measures 2 * smallPad.
                for(i = 0; i < lines.length; ++i) {
                    if (lines[i] != null) {
                        result += UiPainter.smallPad;
                    }
                }
                break;
            case 2:
                MarkupText markup;
                result = (markup = (MarkupText)obj).getContentHeight();
                break;
            default:
                throw new IllegalArgumentException((new StringBuffer()).append("无此类型  type = ").append(this.kind).toString());
            }

            return result;
        }
    }

    protected final void drawValue(Graphics graphics, int x, int y, int color, byte type, Object value) {
        // Null draws nothing, matching the zero height that measure gives it.
        if (value == null) {
            return;
        }
        switch(type) {
        case 0:
            String text = (String)value;
            graphics.setColor(color);
            // MIDP treats anchor 0 as TOP | LEFT, so y is the top of the text.
            graphics.drawString(text, x, y, 0);
            break;
        case 1:
            String[] lines = (String[])((String[])value);
            graphics.setColor(color);
            int lineY = y;

            // Rows step down by GameCanvas.fontHeight, and null entries leave no gap: for {"a",
            // null, "b"}, "b" is drawn at y + fontHeight.
            for(int i = 0; i < lines.length; ++i) {
                if (lines[i] != null) {
                    graphics.drawString(lines[i], x, lineY, 0);
                    lineY += GameCanvas.fontHeight;
                }
            }
            break;
        case 2:
            MarkupText markup;
            (markup = (MarkupText)value).paintContent(graphics, x, y);
            break;
        default:
            throw new IllegalArgumentException((new StringBuffer()).append("无此类型  type = ").append(this.kind).toString());
        }

    }
}
