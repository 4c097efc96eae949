/*
 * Dialog widget with a title, wrapped body text and up to two buttons. setContent stores the body
 * either as a MarkupText block (kind 2) when markup is found, or as backtick-wrapped rows (kind
 * 1). It then sizes the dialog from the text height and centers it. paintContent draws the frame,
 * header and buttons, then the stored body by kind. onExit tells the world that a dialog closed,
 * but only when the dialog is active and a world exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public final class MessageDialog extends BaseWidget {
    /**
     * Height of the title image, used as the header height.
     */
    private final int lineHeight;
    /**
     * The body starts 7 pixels below the header.
     */
    private final int contentTop;
    private final int textWidth;
    private final int fontHeight;
    private final int textWrapWidth;
    private String title;
    private String text;
    private String leftButton;
    private String rightButton;
    /**
     * Holds the alignment passed to drawLine: 1 left, 2 right and 3 centered. setContent replaces
     * the initial 20 with 1.
     */
    private int lineLimit;
    private int textAreaHeight;
    private int textHeight;
    private int textColor;

    protected MessageDialog(int id) {
        super(id);
        this.title = null;
        this.text = null;
        this.leftButton = null;
        this.rightButton = null;
        this.lineLimit = 20;
        this.lineHeight = UiResources.titleMiddleImage.getHeight();
        this.contentTop = this.lineHeight + 3 + 4;
        this.textColor = UiResources.getColor(5);
        this.fontHeight = GameCanvas.fontHeight;
        this.width = 216;
        this.textWidth = this.width - 16;
        // Width 216 gives textWidth 200 and a wrap width of 192.
        this.textWrapWidth = this.textWidth - 8;
    }

    public final void onExit() {
        super.onExit();
        if (this.active && GameManager.getInstance().world != null) {
            GameManager.getInstance().world.onDialogClosed();
        }
    }

    public final void show(String title, String text) {
        this.setContent(title, text, "确定", "返回", 1);
    }

    public final void showWithButtons(String title, String leftButton, String rightButton, String text) {
        this.setContent(title, text, leftButton, rightButton, 1);
    }

    /**
     * Example: three wrapped rows at fontHeight 16 give textHeight 48 and a text area of 56. The
     * height is then lineHeight + 62, plus 22 when either button label is set.
     */
    private void setContent(String title, String text, String leftButton, String rightButton, int align) {
        this.title = title == null ? "提示" : title;
        this.text = text == null ? "" : text;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.lineLimit = align;
        if (MarkupText.hasMarkup(this.text)) {
            MarkupText markup = MarkupText.create(this.text, this.textWrapWidth, 200);
            this.textHeight = markup.getContentHeight();
            markup.setScrollStep(this.fontHeight);
            markup.setHeight(this.textHeight);
            this.kind = 2;
            this.value = markup;
        } else {
            String[] rows = GameUtils.wrapTextByBacktick(this.text, GameCanvas.font, this.textWrapWidth);
            this.textHeight = rows.length * this.fontHeight;
            this.kind = 1;
            this.value = rows;
        }

        this.textAreaHeight = this.textHeight + 8;
        this.height = this.lineHeight + 3 + this.textAreaHeight + 3;
        if (this.leftButton != null || this.rightButton != null) {
            this.height += 22;
        }

        // Centering must come after the height is known, because the position depends on it.
        this.centerOnScreen();
    }

    public final void paintContent(Graphics graphics) {
        UiPainter.drawInnerFrame(graphics, this.x, this.y, this.width, this.height);
        UiPainter.drawHeaderBar(graphics, this.x, this.y, this.width, this.height, this.title);
        UiPainter.drawDialogButtons(graphics, this.x, this.y, this.width, this.height, this.leftButton != null, this.rightButton != null);
        int textX = this.x + 12;
        int textY = this.y + this.contentTop;
        Object content = this.value;
        if (content != null) {
            switch (this.kind) {
                // setContent itself never sets kind 0.
                case 0:
                    String line = (String) content;
                    graphics.setColor(this.textColor);
                    drawLine(graphics, line, textX, textY, this.textWrapWidth, this.fontHeight, this.lineLimit);
                    break;
                case 1:
                    String[] rows = (String[]) content;
                    graphics.setColor(this.textColor);
                    int lineY = textY;

                    for (int i = 0; i < rows.length; ++i) {
                        // Null rows are skipped without moving lineY down, so no gap is left.
                        if (rows[i] != null) {
                            drawLine(graphics, rows[i], textX, lineY, this.textWrapWidth, this.fontHeight, this.lineLimit);
                            lineY += this.fontHeight;
                        }
                    }
                    break;
                case 2:
                    MarkupText markup = (MarkupText) content;
                    markup.paintContent(graphics, textX, textY);
                    break;
                default:
                    throw new IllegalArgumentException("无此类型  type = " + this.kind);
            }
        }

        UiPainter.drawBottomCorners(graphics, this.x, this.y, this.width, this.height);
    }

    /**
     * Returns the body only when a MarkupText is stored, otherwise null.
     */
    public final MarkupText getTextBlock() {
        if (this.value == null) {
            return null;
        } else if (this.value instanceof MarkupText) {
            return (MarkupText) this.value;
        } else {
            return null;
        }
    }

    private static void drawLine(Graphics graphics, String text, int x, int y, int width, int rowHeight, int align) {
        if (text == null) {
            return;
        }

        // Vertically center the font inside the row
        int textY = y + (rowHeight - GameCanvas.fontHeight >> 1);
        // Alignments other than 1, 2 and 3 draw nothing.
        switch (align) {
            case 1:
                // In MIDP Graphics, anchor 0 is treated as TOP|LEFT.
                graphics.drawString(text, x, textY, 0);
                break;
            case 2:
                // Anchor 24 is TOP|RIGHT, so the text ends at the right edge of the wrap width.
                graphics.drawString(text, x + width, textY, 24);
                break;
            case 3:
                x = x + (width - GameCanvas.font.stringWidth(text) >> 1);
                graphics.drawString(text, x, textY, 24);
                break;
            default:
                return;
        }
    }
}
