/*
 * Small key callback that reads a route target's description and chosen line to send a teleport
 * request, then removes its dialog from the UI.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

// MailActionListener 对话框按键回调
// 确认键发送所选项后关闭对话框, 返回键直接关闭对话框
final class MailActionListener implements Action {
    private final MessageDialog dialog; // 关联的对话框实例
    private final TaskTargetRouteAction teleport; // 关联的传送动作

    // 构造函数 - 绑定传送动作和对话框
    MailActionListener(TaskTargetRouteAction teleport, MessageDialog dialog) {
        this.teleport = teleport;
        this.dialog = dialog;
    }

    // 执行动作 - 根据用户按键执行确认或取消
    public final void execute() {
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            // The line sent is the target's description line at the index TaskScreen.getChoice
            // returns for the same target, so that choice must index into getLines().
            PacketSender.sendTeleport(TaskScreen.getDescription(TaskTargetRouteAction.getTarget(teleport))
                    .getLines()[TaskScreen.getChoice(TaskTargetRouteAction.getTarget(teleport))]);
            UiResources.getInstance().removeWidget(dialog);
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(dialog);
        }
    }
}
