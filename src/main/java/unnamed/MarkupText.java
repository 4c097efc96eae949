package unnamed;

import com.zalvetor.engine.GameManager;
import javax.microedition.lcdui.Graphics;

public abstract class MarkupText {
    private static String tildeMarker = String.valueOf('~');
    public static final String backtickMarker = String.valueOf('`');
    private static String replaceOpenTag = new StringBuffer().append(String.valueOf('<')).append("replace").toString();
    private static String replaceCloseTag = new StringBuffer().append(String.valueOf('<')).append(String.valueOf('/')).append("replace").append(String.valueOf('>')).toString();
    protected static final String MARK_SUFFIX = new StringBuffer().append(String.valueOf('<')).append(String.valueOf('/')).append("mark").append('>').toString();
    protected static final String PIC_SUFFIX = new StringBuffer().append(String.valueOf('<')).append(String.valueOf('/')).append("pic").append(String.valueOf('>')).toString();
    protected static final String unusedTag = null;
    private String text;
    /**
     * This is added to y when painting. scrollUp keeps it at or below zero and scrollDown lowers
     * it.
     */
    protected int scrollOffset;
    public int width;
    public int height;
    /**
     * Index into chars. setCursor may store an out-of-range value.
     */
    protected int cursor;
    public String parsedText;
    protected char[] chars;
    protected String[] lines;
    protected String[] links;
    protected int lineSpacing;
    protected int scrollStep = UiPainter.smallPad;

    public MarkupText(String text, int width, int height, int lineSpacing) {
        this.text = text;
        this.width = width;
        this.height = height;
        this.lineSpacing = lineSpacing;
        // Unlike stripMarkup, backticks are kept here.
        this.parsedText = expandTags(replaceTildes(this.text));
        // The four hooks run in this order from the superclass constructor. That is before any
        // subclass field initializer or constructor body, so they can rely only on fields set
        // above.
        this.layoutLines();
        this.layoutChars();
        this.layoutWidths();
        this.layoutPages();
    }

    protected abstract void layoutLines();

    protected abstract void layoutChars();

    protected abstract void layoutWidths();

    protected abstract void layoutPages();

    public static final MarkupText create(String s, int width, int height) {
        // Passes 16777215 as the fourth constructor argument.
        return create(s, width, height, 16777215);
    }

    public static final MarkupText create(String s, int width, int height, int lineSpacing) {
        return new RichText(s, width, height, lineSpacing);
    }

    /**
     * Only closing tags count. Text with "<pic" but no "</pic>" returns false, and '~' and '`'
     * alone never count.
     */
    public static final boolean hasMarkup(String s) {
        if (s.indexOf(replaceCloseTag) != -1) return true;
        if (s.indexOf(MARK_SUFFIX) != -1) return true;
        if (s.indexOf(PIC_SUFFIX) != -1) return true;
        return false;
    }

    public static int countPics(String s) {
        String closeTag = MarkupText.PIC_SUFFIX;
        String openTag = "<pic";
        String source = s;
        int count = 0;
        int pos = 0;
        // After a match, pos rests on "</pic>". The next "<pic" search skips it, because that tag
        // starts "</p". For example, "<pic>a</pic><pic>b</pic>" gives 2, and a "<pic" with no
        // later close ends the count.
        while ((pos = source.indexOf(openTag, pos)) != -1 &&
                (pos = source.indexOf(closeTag, pos)) != -1) {
            count++;
        }
        return count;
    }

    public static final String stripMarkup(String s) {
        // Text with no closing tag comes back unchanged, tildes and backticks included.
        if (!hasMarkup(s)) return s;
        s = replaceTildes(s);
        while (s.indexOf(backtickMarker) != -1) {
            s = GameUtils.replaceFirst(s, backtickMarker, "");
        }
        s = expandTags(s);
        String open = String.valueOf('<');
        String close = String.valueOf('>');
        String empty = "";
        String tag;
        // This removes each remaining span from the first '<' to the first '>'. For example,
        // "<mark c=1>hi</mark>" becomes "hi" after two passes.
        while ((tag = findTag(s, open, close)) != null) {
            s = GameUtils.replaceFirst(s, tag, empty);
        }
        return s;
    }

    /**
     * Each '~' becomes one space. The loop replaces one per pass until none remain.
     */
    private static final String replaceTildes(String s) {
        while ((s.indexOf(tildeMarker)) != -1) {
            s = GameUtils.replaceFirst(s, tildeMarker, " ");
        }
        return s;
    }

    public static final String expandTags(String s) {
        String tag;
        while ((tag = findTag(s, replaceOpenTag, replaceCloseTag)) != null) {
            int type = -1;
            int arg = -1;
            int pos = 0;
            int count = 0;
            // each '=' is followed by a one-digit value: first the type, then its argument
            while ((pos = tag.indexOf('=', pos)) != -1) {
                // A non-digit after '=' makes parseInt throw.
                String digit = tag.substring(pos + 1, pos + 2);
                if (count == 0)
                    type = Integer.parseInt(digit);
                else
                    arg = Integer.parseInt(digit);
                pos++;
                count++;
            }
            String value;
            switch (type) {
                case 2:
                    value = GameManager.getInstance().world.roleName;
                    break;

                case 3:
                    byte campId = GameManager.getInstance().world.campId;
                    // An id outside factionLabels gives an empty string.
                    if (campId >= 0 && campId < BattleUnit.factionLabels.length)
                        value = BattleUnit.factionLabels[campId];
                    else
                        value = "";
                    break;

                case 7:
                    String maleTitles[] = {
                            "\u54E5\u54E5", "\u5F1F\u5F1F", "\u5927\u54E5", "\u5C0F\u5F1F", "\u5E08\u5144",
                            "\u5E08\u5F1F", "\u9053\u957F", "\u5C0F\u4F19"
                    };
                    String femaleTitles[] = {
                            "\u59D0\u59D0", "\u59B9\u59B9", "\u5927\u59D0", "\u5C0F\u59B9", "\u5E08\u59D0",
                            "\u5E08\u59B9", "\u4ED9\u59D1", "\u59D1\u5A18"
                    };
                    // arg is one-based into the eight-entry list, so arg 3 picks the third title.
                    value = maleTitles[arg - 1];
                    break;

                case 4:
                    if (GameManager.getInstance().world.titleText != null) {
                        value = GameManager.getInstance().world.titleText;
                        break;
                    }
                    value = "";
                    break;

                case 6:
                    value = PlayerRole.raceNames[GameManager.getInstance().world.battleMode];
                    break;

                case 5:
                    // Only the last entry of professions is used, as the index into classNames.
                    value = PlayerRole.classNames[GameManager.getInstance().world.professions[GameManager.getInstance().world.professions.length - 1]];
                    break;

                case 1:
                    value = String.valueOf(GameManager.getInstance().world.lastTime);
                    break;
                // A tag with no '=' leaves type at -1 and lands here, so it is replaced by an
                // empty string.
                default:
                    value = "";
            }
            s = GameUtils.replaceFirst(s, tag, value);
        }
        return s;
    }

    private static String findTag(String s, String open, String close) {
        int start = s.indexOf(open);
        if (start == -1) return null;
        // The end is taken from the first close marker in the whole string, not the first one
        // after start.
        return s.substring(start, s.indexOf(close) + close.length());
    }

    public final int getLength() {
        // Before layoutChars sets chars, the length is 0, and every cursor method then does
        // nothing.
        if (chars == null) return 0;
        return chars.length;
    }

    public final char[] getChars() {
        return chars;
    }

    public final String[] getLines() {
        return lines;
    }

    public final String[] getLinks() {
        return links;
    }

    public final void scrollUp() {
        // At the first char, the offset moves toward zero by scrollStep and is clamped at 0. For
        // example, -10 with step 4 becomes -6, and 0 stays 0.
        if (cursor == 0) {
            if (scrollOffset <= 0)
                scrollOffset += scrollStep;
            scrollOffset = scrollOffset <= 0 ? scrollOffset : 0;
        }
        // At index 0, nextIndex returns 0, and setCursor ignores an unchanged index.
        setCursor(nextIndex(-1));
    }

    public final void scrollDown() {
        if (cursor == getLength() - 1) {
            // At the last char, the content moves up one step only while its bottom is at or past
            // the box height.
            if (scrollOffset + getContentHeight() >= height)
                scrollOffset -= scrollStep;
        }
        setCursor(nextIndex(-2));
    }

    public final void pageUp() {
        scrollUp();
    }

    public final void pageDown() {
        scrollDown();
    }

    public final int getCursor() {
        int length = getLength();
        if (length == 0) return -1;
        return cursor;
    }

    public final void setCursor(int index) {
        int length = getLength();
        if (length == 0) return;
        if (cursor == index) return;
        cursor = index;
        // An out-of-range index is still stored but skips updateScroll.
        if (cursor < 0 || cursor >= length) return;
        updateScroll();
    }

    private int nextIndex(int direction) {
        int length = getLength();
        if (length == 0) return -1;
        // Codes -1 and -3 step back and codes -2 and -4 step forward, clamped at the ends. Any
        // other code returns 1.
        switch (direction) {
            case -1:
            case -3:
                if (cursor == 0)
                    return cursor;
                else
                    return cursor - 1;

            case -2:
            case -4:
                if (cursor == length - 1)
                    return cursor;
                else
                    return cursor + 1;
        }
        return 1;
    }

    public final void paintClipped(Graphics g, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // This replaces the current clip with the box, even past the old clip, and the old clip is
        // restored afterwards.
        g.setClip(x, y, width, height);
        paintContent(g, x, y + scrollOffset);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void paintWithClip(Graphics g, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int drawX = x;
        int drawY = y;
        int drawWidth = width;
        int drawHeight = height;
        // The box is intersected with the current clip. For example, with clip 0,0,100,100, a box
        // at x=-10 and width 50 gives drawX 0 and width 40.
        if (x < clipX) { drawWidth -= clipX - x; drawX = clipX; }
        if (y < clipY) { drawHeight -= clipY - y; drawY = clipY; }
        if (drawX + drawWidth > clipX + clipWidth) drawWidth = (clipX + clipWidth) - drawX;
        if (drawY + drawHeight > clipY + clipHeight) drawHeight = (clipY + clipHeight) - drawY;
        g.setClip(drawX, drawY, drawWidth, drawHeight);
        paintContent(g, x, y + scrollOffset);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    protected abstract void updateScroll();

    public abstract void paintContent(Graphics g, int x, int y);

    public abstract int getContentHeight();

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setScrollStep(int step) {
        scrollStep = step;
    }
}
