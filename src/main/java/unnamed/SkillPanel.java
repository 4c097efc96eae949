/*
 * Shows a scrollable panel with details for up to two skills, built from a server reply.
 * loadSkills reads the reply in a fixed field order and turns each kept record into display
 * strings held in parallel arrays indexed by skill. It then registers the panel and sets its state
 * to 1 for exactly one skill or 2 otherwise. paintContent draws one or both skills through
 * drawSkillInfo and records the drawn height in contentHeight. handleInput reads that height to
 * limit scrolling, so scrolling only works after a paint has run.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public final class SkillPanel extends BaseScreen {

    private final int lineHeight = UiPainter.smallPad;
    private final int panelWidth = 200 - UiResources.dragTopImage.getWidth();
    /**
     * Leaves a 3-pixel inset on each side, matching the two 3-pixel shifts applied to the left
     * edge when painting.
     */
    private final int wrapWidth = panelWidth - 6;

    private int rowsPerColumn;
    private int panelHeight;

    private final int labelColor = UiResources.getColor(5);

    // 技能信息数据
    private String[][] prerequisites;
    private String[] skillName;
    private String[] requiredLevel;
    private String[] totalLevel;
    private String[] cost;
    private String[] attackRange;
    private String[] chantTime;
    private String[] cooldown;
    private String[][] effects;

    /**
     * Zero or negative, and changed in steps of lineHeight; content is drawn this many pixels
     * above the top of the viewport.
     */
    private int scrollOffset;
    /**
     * Height of the last painted content, including the 3-pixel top inset of each skill block.
     */
    private int contentHeight;

    public SkillPanel(int type) {
        super(type);
        setBounds(12, 12, 216, 285);
        // The viewport holds a whole number of lines plus 6 pixels of padding; for example, a
        // listHeight of 200 and a lineHeight of 18 give 10 rows and a panelHeight of 186.
        rowsPerColumn = (UiPainter.listHeight - 6) / lineHeight;
        panelHeight = rowsPerColumn * lineHeight + 6;
    }

    @Override
    protected final void handleInput() {
        if (GameCanvas.isKeyPressed(262144)) {
            close();
        } else if (GameCanvas.isKeyPressed(1)) {
            // Content that fits in the viewport never scrolls.
            if (contentHeight <= panelHeight)
                return;

            if (scrollOffset >= 0)
                return;
            // Moves the content down one line; the check above stops this once scrollOffset
            // reaches zero.
            scrollOffset += lineHeight;
        } else if (GameCanvas.isKeyPressed(4)) {
            if (contentHeight <= panelHeight)
                return;

            // The lowest allowed offset is panelHeight - contentHeight. Because the step is a
            // whole line, the last step can go past it; for example, with a limit of -14 the
            // offset goes from 0 to -18 and then stops.
            if (scrollOffset <= panelHeight - contentHeight) {
                return;
            }
            scrollOffset -= lineHeight;
        }

    }

    // 打开技能信息面板
    public static final void loadSkills(DataInputStream dataInputStream) throws IOException {
        // A zero result ends the read here, so no panel is created and no skill records are
        // consumed.
        short result = dataInputStream.readShort();
        String string = dataInputStream.readUTF();
        if (!string.equals("")) {
            // A non-empty message is shown even when the result is zero.
            GameManager.getInstance().showDialog(1, string);
        }
        if (result == 0) {
            return;
        }
        SkillPanel skillPanel = (SkillPanel) ItemFactory.create(506);
        int numSkills = dataInputStream.readInt();
        // 面板最多显示两个技能, 其余条目只读取不保存
        int shown = numSkills < 2 ? numSkills : 2;
        // Every record is read in full, even past the second one, so the stream stays aligned on
        // its field order.
        for (int i = 0; i < numSkills; i++) {
            String prereq = dataInputStream.readUTF();
            String nameValue = dataInputStream.readUTF();
            byte requiredValue = dataInputStream.readByte();
            byte totalValue = dataInputStream.readByte();
            int costValue = dataInputStream.readInt();
            int rangeValue = dataInputStream.readInt();
            int timeValue = dataInputStream.readInt();
            int cooldownValue = dataInputStream.readInt();
            String effectValue = dataInputStream.readUTF();
            if (i >= shown)
                continue;

            if (skillPanel.prerequisites == null) {
                // Each array is created on the first kept record with length shown, so a reply
                // with zero skills leaves every array null and nothing is drawn.
                skillPanel.prerequisites = new String[shown][];
            }
            if (!prereq.equals(""))
                skillPanel.prerequisites[i] = GameUtils.wrapTextByBacktick(prereq, GameCanvas.font,
                        skillPanel.wrapWidth);
            if (skillPanel.skillName == null)
                skillPanel.skillName = new String[shown];
            skillPanel.skillName[i] = nameValue;

            if (skillPanel.requiredLevel == null)
                skillPanel.requiredLevel = new String[shown];
            skillPanel.requiredLevel[i] = String.valueOf(requiredValue);

            if (skillPanel.totalLevel == null)
                skillPanel.totalLevel = new String[shown];
            skillPanel.totalLevel[i] = String.valueOf(totalValue);

            if (skillPanel.cost == null)
                skillPanel.cost = new String[shown];
            // A negative cost is stored as null, which hides the cost row. Math.abs only ever
            // receives zero or more, so it leaves the value unchanged.
            if (costValue < 0) {
                skillPanel.cost[i] = null;
            } else
                skillPanel.cost[i] = String.valueOf(Math.abs(costValue));

            if (skillPanel.attackRange == null)
                skillPanel.attackRange = new String[shown];
            // A range of 0 leaves the entry null, so that row is skipped when drawing.
            if (rangeValue != 0) {
                skillPanel.attackRange[i] = String.valueOf(rangeValue);
            }

            if (skillPanel.chantTime == null)
                skillPanel.chantTime = new String[shown];
            // A chant time of 0 shows the instant label; any other value shows as that number
            // followed by the seconds suffix.
            if (timeValue == 0) {
                skillPanel.chantTime[i] = "瞬发";
            } else
                skillPanel.chantTime[i] = new StringBuffer().append(timeValue).append("秒").toString();

            if (skillPanel.cooldown == null)
                skillPanel.cooldown = new String[shown];
            // A cooldown of 0 leaves the entry null and hides the row.
            if (cooldownValue != 0) {
                skillPanel.cooldown[i] = new StringBuffer().append(cooldownValue).append("秒").toString();
            }

            if (skillPanel.effects == null)
                skillPanel.effects = new String[shown][];
            // Effects are always wrapped for each kept record, so drawSkillInfo can read
            // effects[index] without a null check.
            skillPanel.effects[i] = GameUtils.wrapTextByBacktick(effectValue, GameCanvas.font,
                    skillPanel.wrapWidth);
        }
        UiResources.getInstance().addWidget(skillPanel);
        // Any count other than one, including zero or more than two, selects state 2, and painting
        // then draws both indices.
        if (numSkills == 1) {
            skillPanel.getClass();
            skillPanel.state = 1;
        } else {
            skillPanel.getClass();
            skillPanel.state = 2;
        }
    }

    @Override
    protected final void paintContent(Graphics graphics) {
        UiPainter.drawTitledPanelEx(graphics, x, y, width, height, "技能详情", false, true);

        // Saves the caller's clip so it can be restored at the end; otherwise everything painted
        // after the panel would stay clipped to the viewport.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        int contentLeft = x + 8;
        int contentTop = y + UiPainter.headerHeight;

        UiPainter.drawRingFrame(graphics, contentLeft, contentTop, panelWidth, panelHeight);

        contentLeft += 3;
        contentTop += 3;
        // Clipping hides lines that scroll above or below the framed viewport.
        graphics.setClip(contentLeft, contentTop, panelWidth, panelHeight);

        int scrollY = contentTop + scrollOffset;
        switch (state) {
            case 1:
                // 单个技能
                scrollY = drawSkillInfo(graphics, contentLeft, scrollY, 0);
                break;
            default:
                scrollY = drawSkillInfo(graphics, contentLeft, scrollY, 0);
                // Adds one blank line between the two skill blocks.
                scrollY += lineHeight;
                scrollY = drawSkillInfo(graphics, contentLeft, scrollY, 1);
                break;
        }
        // Subtracts the starting y so the height ignores both the scroll offset and the panel
        // position.
        contentHeight = scrollY - (contentTop + scrollOffset);

        int gaugeX = x + UiPainter.panelRightX;
        int gaugeY = contentTop;
        int percent = 0;
        // At the top the gauge shows 0, which also covers content that does not need scrolling.
        if (scrollOffset == 0) {
            percent = 0;
        } else if (scrollOffset <= panelHeight - contentHeight) {
            percent = 100;
        } else {
            // Both terms are negative, so the ratio is positive; for example, an offset of -36
            // with panelHeight 186 and contentHeight 276 gives a limit of -90 and 40 percent.
            percent = scrollOffset * 100 / (panelHeight - contentHeight);
        }
        UiPainter.drawScrollBar(graphics, gaugeX, gaugeY, panelHeight, percent);

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws each available row for one skill as a label followed by its value, and returns the y
     * just below the last row so the caller can stack another block underneath.
     */
    private int drawSkillInfo(Graphics graphics, int left, int startY, int index) {
        // A second 3-pixel inset inside the one applied by paintContent.
        left += 3;
        int cursor = startY + 3;

        if (prerequisites != null && prerequisites[index] != null) {
            graphics.setColor(labelColor);
            graphics.drawString("前置技能: ", left, cursor, 0);
            int lineY = cursor + lineHeight;
            graphics.setColor(-16711936);
            int length = prerequisites[index].length;
            // Null lines are skipped when drawing, but they still count toward the height added
            // below.
            for (int i = 0; i < length; i++) {
                if (prerequisites[index][i] != null) {
                    graphics.drawString(prerequisites[index][i], left, lineY, 0);
                    lineY += lineHeight;
                }
            }
            // 高度按全部行数计算, 包括空行
            cursor += lineHeight * (length + 1);
        }

        if (skillName == null) {
            cursor += 0;
        } else {
            graphics.setColor(labelColor);
            graphics.drawString("技能名称: ", left, cursor, 0);
            graphics.setColor(-16711936);
            // The value starts one pixel after the measured label width; the other single-line
            // rows follow the same pattern.
            graphics.drawString(skillName[index], left + GameCanvas.font.stringWidth("技能名称: ") + 1, cursor, 0);
            cursor += lineHeight;
        }

        if (requiredLevel == null) {
            cursor += 0;
        } else {
            graphics.setColor(labelColor);
            graphics.drawString("需要等级: ", left, cursor, 0);
            graphics.setColor(-16711936);
            graphics.drawString(requiredLevel[index], left + GameCanvas.font.stringWidth("需要等级: ") + 1, cursor, 0);
            cursor += lineHeight;
        }

        if (totalLevel == null) {
            cursor += 0;
        } else {
            graphics.setColor(labelColor);
            graphics.drawString("总等级: ", left, cursor, 0);
            graphics.setColor(-16711936);
            graphics.drawString(totalLevel[index], left + GameCanvas.font.stringWidth("总等级: ") + 1, cursor, 0);
            cursor += lineHeight;
        }

        // When the whole array or this skill's entry is null, the row is left out and takes up no
        // height.
        if (cost == null) {
            cursor += 0;
        } else if (cost[index] == null) {
            cursor += 0;
        } else {
            graphics.setColor(labelColor);
            graphics.drawString("消耗: ", left, cursor, 0);
            graphics.setColor(-16711936);
            graphics.drawString(cost[index], left + GameCanvas.font.stringWidth("消耗: ") + 1, cursor, 0);
            cursor += lineHeight;
        }

        if (attackRange == null) {
            cursor += 0;
        } else if (attackRange[index] == null) {
            cursor += 0;
        } else {
            graphics.setColor(labelColor);
            graphics.drawString("攻击范围: ", left, cursor, 0);
            graphics.setColor(-16711936);
            graphics.drawString(attackRange[index], left + GameCanvas.font.stringWidth("攻击范围: ") + 1, cursor, 0);
            cursor += lineHeight;
        }

        if (chantTime == null) {
            cursor += 0;
        } else {
            graphics.setColor(labelColor);
            graphics.drawString("吟唱时间: ", left, cursor, 0);
            graphics.setColor(-16711936);
            graphics.drawString(chantTime[index], left + GameCanvas.font.stringWidth("吟唱时间: ") + 1, cursor, 0);
            cursor += lineHeight;
        }

        if (cooldown == null) {
            cursor += 0;
        } else if (cooldown[index] == null) {
            cursor += 0;
        } else {
            graphics.setColor(labelColor);
            graphics.drawString("冷却时间: ", left, cursor, 0);
            graphics.setColor(-16711936);
            graphics.drawString(cooldown[index], left + GameCanvas.font.stringWidth("冷却时间: ") + 1, cursor, 0);
            cursor += lineHeight;
        }

        if (effects == null) {
            cursor += 0;
        } else {
            graphics.setColor(labelColor);
            graphics.drawString("技能效果: ", left, cursor, 0);
            cursor += lineHeight;
            graphics.setColor(-16711936);
            // Each wrapped effect line gets its own row below the label.
            for (int j = 0; j < effects[index].length; j++) {
                graphics.drawString(effects[index][j], left, cursor, 0);
                cursor += lineHeight;
            }
        }
        return cursor;
    }
}
