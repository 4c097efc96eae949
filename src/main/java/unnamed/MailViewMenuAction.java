package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Action menu of an opened mail (MailScreen state 2). actionNames line up with the menu's
 * entries, drawn from 附件全收, 移往收藏夹, 删除, 回信 and 返回. Only the confirm keys act;
 * 262144 only closes the menu.
 */
final class MailViewMenuAction implements Action {
    private final MailScreen mail;
    private final SelectMenu menu;
    private final String[] actionNames;

    MailViewMenuAction(MailScreen mail, SelectMenu menu, String[] actionNames) {
        this.mail = mail;
        this.menu = menu;
        this.actionNames = actionNames;
    }

    public final void execute() {
        if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
            if (GameCanvas.isKeyPressed(262144)) {
                UiResources.getInstance().removeWidget(this.menu);
            }
            return;
        }
        String action = this.actionNames[this.menu.getSelected()];
        UiResources.getInstance().removeWidget(this.menu);
        if (action.equals("\u9644\u4ef6\u5168\u6536")) {
            // the 7002 reply empties the attachment slot and the amount
            GameManager.getInstance().connection.sendCmd7002(MailScreen.getMailId(this.mail));
        } else if (action.equals("\u5220\u9664")) {
            MessageDialog dialog = (MessageDialog) UiResources.getInstance().createWidget(102);
            dialog.show("\u63d0\u793a", "\u662f\u5426\u5220\u9664\u90ae\u4ef6?");
            dialog.addListener(new ItemSyncAction(this, dialog));
        } else if (action.equals("\u56de\u4fe1")) {
            MailScreen.openMailTo(MailScreen.getSender(this.mail));
        } else if (action.equals("\u79fb\u5f80\u6536\u85cf\u5939")) {
            GameManager.getInstance().connection.sendCmd461(new long[] { MailScreen.getMailId(this.mail) });
            MailScreen.notifyMailbox(this.mail);
            MailScreen.resetView(this.mail);
        }
    }

    /**
     * The mail the menu was opened on.
     */
    static MailScreen getFolder(MailViewMenuAction handler) {
        return handler.mail;
    }
}
