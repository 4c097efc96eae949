package unnamed;

import com.zalvetor.engine.GameCanvas;

/**
 * Team leader's menu on another member: 1.查看 2.加为好友 3.踢出队伍 4.转让队长 5.解散队伍 6.传音入密
 * 7.交易 8.加入黑名单 0.返回. Number keys 1-8 act directly as entries 0-7; keys 131072 and 8192 run the
 * highlighted entry. Every handled key removes the menu.
 */
final class ItemActionTask implements Action {
    private final SelectMenu menu;
    private final TeamPanel owner;

    ItemActionTask(TeamPanel panel, SelectMenu menu) {
        this.owner = panel;
        this.menu = menu;
    }

    public final void execute() {
        int entry = -1;
        for (int i = 0; i < 8; i++) {
            if (GameCanvas.isKeyPressed(16 << i)) {
                entry = i;
            }
        }
        if (entry == -1 && (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192))) {
            entry = menu.getSelected();
        }
        if (entry != -1) {
            run(entry);
            UiResources.getInstance().removeWidget(menu);
        } else if (GameCanvas.isKeyPressed(262144) || GameCanvas.isKeyPressed(32768)) {
            UiResources.getInstance().removeWidget(menu);
        }
    }

    private void run(int entry) {
        ObjectList members = TeamPanel.getMembers(owner);
        switch (entry) {
        case 0: // 查看
            TeamPanel.showMemberInfo(owner, members);
            break;
        case 1: // 加为好友
            PacketSender.sendAddPlayerType((byte) 0, TeamPanel.selectedMemberId(owner, members),
                    TeamPanel.selectedMemberName(owner, members));
            break;
        case 2: // 踢出队伍
            TeamPanel.kickMember(owner, members);
            break;
        case 3: // 转让队长
            PacketSender.sendLeaderHandle((byte) 0, TeamPanel.selectedMemberId(owner, members),
                    TeamPanel.selectedMemberName(owner, members));
            break;
        case 4: // 解散队伍
            PacketSender.sendLeaderHandle((byte) 2, 0L, TeamPanel.selectedMemberName(owner, members));
            break;
        case 5: // 传音入密
            TeamPanel.sendSecretMessage(owner, members);
            break;
        case 6: // 交易
            PacketSender.sendCmd6201(TeamPanel.selectedMemberId(owner, members));
            break;
        case 7: // 加入黑名单
            TeamPanel.addBlacklistEntry(owner, members);
            break;
        }
    }
}
