/*
 * Draws a life-skill panel only in state 1, with four category tabs, a ringed area, a scroll bar,
 * two buttons and a banner. handleInput cycles selectedTab with wraparound, and paintContent reads
 * it to highlight one tab; that field is the only state the two methods share besides state.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import javax.microedition.lcdui.Graphics;

// SkillScreen 技能学习界面 - 生活技能学习
// 共 4 个技能分类标签: 草木/金石/炼金/巧匠
// 支持标签切换
public final class SkillScreen extends BaseScreen {
    /**
     * Kept in 0..3 by the wraparound in handleInput; paintContent highlights the tab whose index
     * equals it.
     */
    private byte selectedTab = 0; // 当前选中标签 0-3
    private ObjectList selectedSkill = null; // 当前选中技能
    private int unusedCount = 0; // 未使用
    private int unusedIndex = 0; // 未使用

    public SkillScreen(int id) { super(id); }

    // 渲染 - 技能学习面板布局
    // 上方: 4 个技能分类标签(草木/金石/炼金/巧匠)
    // 中间: 列表区域和滚动条
    // 底部: 操作和返回 + 标题
    protected final void paintContent(Graphics graphics) {
        switch (state) {
            case 1: {
                Graphics graphics1 = graphics;
                SkillScreen screen = this;
                UiPainter.resetClip(graphics1);
                UiPainter.drawBackdrop(graphics1);
                UiPainter.drawRingsOnly(graphics1, 25, 59, 183, UiPainter.listBoxHeight);
                Graphics graphics2 = graphics1;
                SkillScreen screen2 = screen;
                int unusedLocal = 0;
                for (int tab = 0; tab < 4; tab++) {
                    // Tabs sit side by side 34 pixels apart: x = 48, 82, 116, 150 for tabs 0 to 3,
                    // each 34 by 22 from y 37.
                    int tabX = 48 + tab * 34;
                    // Clipping to the tab keeps its box, corners and label from drawing outside
                    // it.
                    graphics2.setClip(tabX, 37, 34, 22);
                    // Only the selected tab gets the highlighted box and the frame corners.
                    if (tab == screen2.selectedTab) {
                        UiPainter.drawColoredBox(graphics2, tabX, 37, 34, 22, true);
                        UiPainter.drawFrameCorners(graphics2, tabX, 37, 34, 22);
                    } else {
                        UiPainter.drawColoredBox(graphics2, tabX, 37, 34, 22, false);
                    }
                    switch (tab) {
                        // Labels are centred on the tab: tabX + 17 is its middle, and y = 48 -
                        // fontHeight / 2 centres the text on y 48, the middle of the 37 to 59
                        // band; anchor 17 is Graphics.TOP | HCENTER.
                        case 0: UiPainter.drawStringColored(graphics2, "草木", tabX + 17, 48 - (GameCanvas.fontHeight >> 1), UiResources.getColor(5), 17); break;
                        case 1: UiPainter.drawStringColored(graphics2, "金石", tabX + 17, 48 - (GameCanvas.fontHeight >> 1), UiResources.getColor(5), 17); break;
                        case 2: UiPainter.drawStringColored(graphics2, "炼金", tabX + 17, 48 - (GameCanvas.fontHeight >> 1), UiResources.getColor(5), 17); break;
                        case 3: UiPainter.drawStringColored(graphics2, "巧匠", tabX + 17, 48 - (GameCanvas.fontHeight >> 1), UiResources.getColor(5), 17); break;
                        default: break;
                    }
                }
                Graphics graphics3 = graphics1;
                SkillScreen screen3 = screen;
                for (int row = 0; row < UiPainter.rowsMidCount; row++) {
                    int rowTextX = GameCanvas.fontHeight + 2;
                    int rowIndex = row;
                    int rowTextX2 = rowTextX;
                    int rowWidth = 183;
                    int rowY = 59;
                    int rowX = 25;
                    Graphics rowGraphics = graphics3;
                    SkillScreen rowScreen = screen3;
                }
                UiPainter.drawScrollBar(graphics1, 211, 59, UiPainter.contentHeight, -1);
                UiPainter.drawTwoButtons(graphics1, "操作", "返回");
                UiPainter.drawTopBanner(graphics1, "学习生活技能");
                break;
            }
            default: break;
        }
    }

    // 输入处理 - 按键切换标签
    protected final void handleInput() {
        // Any state other than 1 ignores input, matching paintContent, which draws nothing then.
        switch (state) {
            case 1: {
                SkillScreen screen = this;
                if (GameCanvas.isKeyPressed(8)) {
                    // Pre-decrement then wrap: from 0 the byte becomes -1 and is replaced by 3.
                    screen.selectedTab = --screen.selectedTab < 0 ? (byte) 3 : screen.selectedTab;
                    return;
                }
                if (GameCanvas.isKeyPressed(2)) {
                    // From 3 the increment reaches 4 and wraps to 0, so the two keys cycle through
                    // all four tabs.
                    screen.selectedTab = ++screen.selectedTab >= 4 ? (byte) 0 : screen.selectedTab;
                }
                break;
            }
            default: break;
        }
    }
}
