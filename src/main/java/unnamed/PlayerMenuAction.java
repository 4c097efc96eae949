package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Menu on the sender of the selected chat message (ChatPanel). The entries are labels, since the
 * menu drops entries per channel: whisper, view, view items, mail, team, add friend, blacklist,
 * back. "查看物品" opens a second menu of the item links in the message (ClaimRewardAction).
 */
final class PlayerMenuAction implements Action {
    private final ChatPanel panel;
    private final SelectMenu menu;
    private final String[] labels;

    PlayerMenuAction(ChatPanel panel, SelectMenu menu, String[] labels) {
        this.panel = panel;
        this.menu = menu;
        this.labels = labels;
    }

    public final void execute() {
        if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(this.menu);
            return;
        }
        if (!GameCanvas.isKeyPressed(8192) && !GameCanvas.isKeyPressed(131072)) {
            return;
        }
        UiResources.getInstance().removeWidget(this.menu);
        ChatMessage[] messages = ChatPanel.getVisibleMessages(this.panel);
        int selected = this.menu.getSelected();
        if (messages == null || this.panel.selectedIndex >= messages.length || selected < 0 || selected >= this.labels.length) {
            return;
        }
        ChatMessage message = messages[this.panel.selectedIndex];
        String label = this.labels[selected];
        if (label.equals("\u4f20\u97f3\u5165\u5bc6")) {
            ChatScreen.openWhisperInput(message.senderId, message.senderName);
        } else if (label.equals("\u67e5\u770b")) {
            GameManager.getInstance().connection.sendCmd145(message.senderId);
        } else if (label.equals("\u67e5\u770b\u7269\u54c1")) {
            this.openItemMenu(message);
        } else if (label.equals("\u53d1\u9001\u90ae\u4ef6")) {
            MailScreen.openMailTo(message.senderName);
        } else if (label.equals("\u7ec4\u961f")) {
            PacketSender.sendRequestTeam(message.senderId);
        } else if (label.equals("\u52a0\u4e3a\u597d\u53cb")) {
            PacketSender.sendAddPlayerType((byte) 0, message.senderId, message.senderName);
        } else if (label.equals("\u9ed1\u540d\u5355")) {
            PacketSender.sendAddPlayerType((byte) 1, message.senderId, message.senderName);
        }
    }

    /**
     * Lists the message's item links (link type 'i') by name; the ids go to ClaimRewardAction in
     * the same order.
     */
    private void openItemMenu(ChatMessage message) {
        if (message.richText == null) {
            return;
        }
        char[] types = message.richText.getChars();
        String[] ids = message.richText.getLines();
        String[] names = message.richText.getLinks();
        int count = 0;
        for (int i = 0; i < types.length; ++i) {
            if (types[i] == 'i') {
                ++count;
            }
        }
        if (count == 0) {
            return;
        }
        String[] itemIds = new String[count];
        String[] itemNames = new String[count];
        count = 0;
        for (int i = 0; i < types.length; ++i) {
            if (types[i] == 'i') {
                itemIds[count] = ids[i];
                itemNames[count] = names[i];
                ++count;
            }
        }
        SelectMenu items = (SelectMenu) UiResources.getInstance().createWidget(104);
        items.setItems(itemNames);
        items.addListener(new ClaimRewardAction(this, message, itemIds, items));
    }
}
