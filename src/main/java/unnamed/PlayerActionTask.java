/*
 * Runs actions on another player from a select menu: whisper, command 6201, command 145,
 * sendAddPlayerType with type 0, a team request, message 520, and follow. An action is chosen
 * either by a direct key code, from 0x10 through 1<<12, or by confirming the menu with key 0x20000
 * or 0x2000 and reading the selected index. Every handled input removes the menu afterwards. All
 * requests except the team request use the target's lastTime as the player identifier; the team
 * request reads the world's current target instead.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class PlayerActionTask implements Action {
    private final SelectMenu menu;
    private final BattleUnit target;
    
    PlayerActionTask(final NoviceGuideScreen panel, final SelectMenu selectMenu, final BattleUnit battleUnit1) {
        this.menu   = selectMenu;
        this.target = battleUnit1;
    }

    public final void execute() {
        // Key codes are checked in a fixed order and the first match returns, so at most one key
        // action runs per call; 0x40000 comes first and only closes the menu.
        if (!GameCanvas.isKeyPressed(0x20000) && !GameCanvas.isKeyPressed(0x2000)) {
            boolean param = GameCanvas.isKeyPressed(0x40000);
            if (param) {
                UiResources.getInstance().removeWidget(this.menu);
                return;
            }
            param = GameCanvas.isKeyPressed(0x10);
            if (param) {
                ChatScreen.openWhisperInput(this.target.lastTime, this.target.roleName);
                UiResources.getInstance().removeWidget(this.menu);
                return;
            }
            param = GameCanvas.isKeyPressed(0x20);
            if (param) {
                final long param2 = this.target.lastTime;
                PacketSender.sendCmd6201(param2);
                UiResources.getInstance().removeWidget(this.menu);
                return;
            }
            param = GameCanvas.isKeyPressed(0x40);
            if (param) {
                final long param3 = this.target.lastTime;
                GameManager.getInstance().connection.sendCmd145(param3);
                UiResources.getInstance().removeWidget(this.menu);
                return;
            }
            param = GameCanvas.isKeyPressed(0x80);
            if (param) {
                final byte param4 = 0;
                final long param2 = this.target.lastTime;
                final String param5 = this.target.roleName;
                PacketSender.sendAddPlayerType(param4, param2, param5);
                UiResources.getInstance().removeWidget(this.menu);
                return;
            }
            param = GameCanvas.isKeyPressed(0x100);
            if (param) {
                // This reads the world's current target rather than this.target, so it can name a
                // different player if the selection has changed.
                final long param2 = GameManager.getInstance().world.target.lastTime;
                PacketSender.sendRequestTeam(param2);
                UiResources.getInstance().removeWidget(this.menu);
                return;
            }
            // Keys 0x200 and 1<<12 only close the menu; any unlisted key leaves it open.
            param = GameCanvas.isKeyPressed(0x200);
            if (param) {
                UiResources.getInstance().removeWidget(this.menu);
                return;
            }
            param = GameCanvas.isKeyPressed(1 << 11);
            if (param) {
                final long param6 = this.target.lastTime;
                GameManager.getInstance().world.startFollow(param6);
                UiResources.getInstance().removeWidget(this.menu);
                return;
            }
            param = GameCanvas.isKeyPressed(1 << 12);
            if (param) {
                UiResources.getInstance().removeWidget(this.menu);
            }
            return;
        } else {
            // Indices 0–4 and 6 run the same actions as keys 0x10, 0x20, 0x40, 0x80, 0x100 and
            // 1<<11. Index 5 sends message 520, which has no key counterpart, and any index beyond
            // 6 only closes the menu.
            switch (this.menu.getSelected()) {
                case 0: {
                    ChatScreen.openWhisperInput(this.target.lastTime, this.target.roleName);
                    break;
                }
                case 1: {
                    final long lastTime = this.target.lastTime;
                    PacketSender.sendCmd6201(lastTime);
                    break;
                }
                case 2: {
                    final long lastTime = this.target.lastTime;
                    GameManager.getInstance().connection.sendCmd145(lastTime);
                    break;
                }
                case 3: {
                    final long lastTime = this.target.lastTime;
                    final String tag = this.target.roleName;
                    PacketSender.sendAddPlayerType((byte)0, lastTime, tag);
                    break;
                }
                case 4: {
                    final long lastTime = GameManager.getInstance().world.target.lastTime;
                    PacketSender.sendRequestTeam(lastTime);
                    break;
                }
                case 5: {
                    final long param7 = this.target.lastTime;
                    int param2 = 0;
                    final ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    final DataOutputStream dos = new DataOutputStream(bao);
                    try {
                        // The payload is the target's lastTime as one 8-byte big-endian long, sent
                        // under message id 520.
                        dos.writeLong(param7);
                        final byte[] param3 = bao.toByteArray();
                        param2 = 520;
                        GameManager.getInstance().getSocket().sendMessageNoTag(0, param2, param3);
                        // The streams are closed only on success; on IOException the stack trace
                        // is printed and the waiting notice below is still shown.
                        dos.close();
                        bao.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    GameManager.getInstance().showDialog(0, "已发送请求,等待对方同意!");
                    break;
                }
                case 6: {
                    final long lastTime = this.target.lastTime;
                    GameManager.getInstance().world.startFollow(lastTime);
                    break;
                }
            }
            UiResources.getInstance().removeWidget(this.menu);
            return;
        }
    }//~ execute
}
