/*
 * Holds one chat entry and turns it into drawable text. create builds the display string as a
 * channel tag, then the sender, a colon and the body; the sender is replaced by the system label
 * when its id is 0. layout then picks a color by channel and measures the height at a given width.
 * draw paints either rich markup or plain wrapped lines. getHeight and draw depend on layout
 * having run first, and copy yields a message that has to be laid out again.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class ChatMessage {
    public byte channel;       // channel type
    public long senderId;      // sender id
    public String senderName;  // sender name
    /**
     * Kept for callers only; create stores it, but neither the display text nor copy uses it.
     */
    public String target;      // target field
    private String text;       // full content
    private String[] lines;    // wrapped lines
    public MarkupText richText; // rich text content
    /**
     * Set by layout from UiResources.getColor, so it stays 0 until then.
     */
    private int color;         // text color
    /**
     * Always a multiple of UiPainter.smallPad once layout has run.
     */
    private int height;        // measured height

    /**
     * Create chat message entry.
     */
    public static ChatMessage create(byte channel, long senderId, String senderName, String target, String content) {
        ChatMessage msg = new ChatMessage();
        msg.channel = channel;
        msg.senderId = senderId;
        msg.senderName = senderName;
        msg.target = target;

        String name = senderName;
        String body = content;

        // Only the displayed name changes for a system sender; the senderName field keeps what was
        // passed in.
        if (senderId == 0L) {
            name = "系统";
        }

        StringBuffer sb = new StringBuffer();
        // Channels 0, 1, 2, 4, 5, 6 and 7 each get their own bracketed tag; any other channel
        // leaves the buffer empty, so the sender and content are dropped.
        switch (channel) {
            case 0: {
                sb.append("【系】").append(name).append(":").append(body);
                break;
            }
            case 2: {
                sb.append("【队】").append(name).append(":").append(body);
                break;
            }
            case 4: {
                sb.append("【区】").append(name).append(":").append(body);
                break;
            }
            case 6: {
                sb.append("【族】").append(name).append(":").append(body);
                break;
            }
            case 7: {
                sb.append("【阵】").append(name).append(":").append(body);
                break;
            }
            case 1: {
                sb.append("【私】").append(name).append(":").append(body);
                break;
            }
            case 5: {
                sb.append("【世】").append(name).append(":").append(body);
                break;
            }
        }

        msg.text = sb.toString();
        return msg;
    }

    /**
     * Copy message without wrapping layout.
     */
    public final ChatMessage copy() {
        // The copy keeps channel, sender id, sender name and text, but not target, richText,
        // lines, color or height, so layout must run on it before it is drawn.
        ChatMessage msg = new ChatMessage();
        msg.channel = this.channel;
        msg.senderId = this.senderId;
        msg.senderName = this.senderName;
        msg.text = this.text;
        return msg;
    }

    /**
     * Build wrapped lines and cache color + height.
     */
    public final int layout(int width) {
        int colorIndex;
        // Channel 7 shares color slot 16 with channel 4, and unknown channels fall back to slot
        // 13, the same as channel 1.
        switch (this.channel) {
            case 0: {
                colorIndex = UiResources.getColor(12);
                break;
            }
            case 2: {
                colorIndex = UiResources.getColor(14);
                break;
            }
            case 4: {
                colorIndex = UiResources.getColor(16);
                break;
            }
            case 6: {
                colorIndex = UiResources.getColor(18);
                break;
            }
            case 7: {
                colorIndex = UiResources.getColor(16);
                break;
            }
            case 1: {
                colorIndex = UiResources.getColor(13);
                break;
            }
            case 5: {
                colorIndex = UiResources.getColor(17);
                break;
            }
            default: {
                colorIndex = UiResources.getColor(13);
                break;
            }
        }
        this.color = colorIndex;

        if (MarkupText.hasMarkup(this.text)) {
            this.richText = MarkupText.create(this.text, width, 0, this.color);
            int contentHeight = this.richText.getContentHeight();
            // Rounds the markup height up to a whole number of rows; with smallPad 14, a content
            // height of 30 gives (30 + 13) / 14 * 14 = 42.
            this.height = (contentHeight + UiPainter.smallPad - 1) / UiPainter.smallPad * UiPainter.smallPad;
            this.richText.setHeight(this.height);
            this.richText.setCursor(-1);
        } else {
            this.lines = GameUtils.wrapTextByBacktick(this.text, GameCanvas.font, width);
            // Plain text takes one smallPad row per wrapped line, so three lines at a pad of 14
            // give 42.
            this.height = this.lines.length * UiPainter.smallPad;
        }
        return this.height;
    }

    /**
     * Return layout height.
     */
    public final int getHeight() {
        // A message not built by create or copy has null text and reports zero height.
        if (this.text == null) {
            return 0;
        } else {
            return this.height;
        }
    }

    /**
     * Draw wrapped message lines; lays the message out first if that has not happened yet.
     */
    public final void draw(Graphics graphics, int x, int y, int width) {
        if (this.text == null) {
            return;
        }

        int drawX = x;
        int drawY = y;
        // Rich text wins over wrapped lines and is painted with its own clip; the cached color is
        // not applied on this path.
        if (this.richText != null) {
            this.richText.paintWithClip(graphics, drawX, drawY);
            return;
        }

        if (this.lines != null) {
            graphics.setColor(this.color);
            for (int i = 0; i < this.lines.length; i++) {
                // Null entries are skipped without advancing drawY, so they leave no gap.
                if (this.lines[i] != null) {
                    graphics.drawString(this.lines[i], drawX, drawY, 0);
                    drawY += UiPainter.smallPad;
                }
            }
            return;
        }

        // Reached only when no layout exists yet; this builds it but paints nothing, so the
        // message first appears on the next draw.
        this.layout(width);
    }
}
