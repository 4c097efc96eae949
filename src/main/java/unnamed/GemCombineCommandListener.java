/*
 * Reads a gem-combine count typed into a text field and, once it passes checks, sends the gem id
 * and count to the server as message 6011. The ok command checks the text in three steps, and any
 * failure writes an error into the message item and clears the field. The text must parse as an
 * integer, be above zero and not exceed the gem's count. On success, or on the cancel command, the
 * display returns to the shared game canvas; any other command does nothing.
 */
package unnamed;

import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

final class GemCombineCommandListener implements CommandListener {
    /**
     * 确定按钮.
     */
    private final Command okCommand;
    
    /**
     * 输入合成数量用的.
     */
    private final TextField inputField;
    
    /**
     * 提示信息StringItem.
     */
    private final StringItem messageItem;
    
    /**
     * 选中的宝石.
     */
    private final Item2 item;
    
    /**
     * 取消的命令.
     */
    private final Command cancelCommand;
    
    /**
     * @param screen 当前面板
     * @param okCommand 确定按钮的命令
     * @param inputField 输入合成数量用的
     * @param messageItem 提示信息StringItem
     * @param source 选中的宝石
     * @param cancelCommand 取消的命令
     */
    GemCombineCommandListener(final ItemBagScreen screen, 
                              final Command okCommand, 
                              final TextField inputField, 
                              final StringItem messageItem, 
                              final Item2 source, 
                              final Command cancelCommand) {
        // Both commands are kept by reference so commandAction can match them with ==; the screen
        // argument is not stored.
        this.okCommand     = okCommand;
        this.inputField    = inputField;
        this.messageItem   = messageItem;
        this.item          = source;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.okCommand) {
            int param = 0;
            try {
                // Any parse failure, including empty text or a value beyond int range, lands in
                // the catch below.
                param = Integer.parseInt(this.inputField.getString());
            } catch (final Exception exception) {
                this.messageItem.setText("请输入数字");
                this.inputField.setString("");
                return;
            }
            if (param <= 0) {
                this.messageItem.setText("请输入正确的数字");
                this.inputField.setString("");
                return;
            }
            // Example: with item.count 5, input 5 passes and 6 is rejected.
            if (param > this.item.count) {
                this.messageItem.setText("合成宝石的数目大于原有的数目");
                this.inputField.setString("");
                return;
            }
            
            //发送6011命令:宝石id和合成数量
            final PacketSender connection = GameManager.getInstance().connection;
            final int id = this.item.id;
            // The field is parsed a second time; it still holds the text already checked, so this
            // gives the same value as param.
            final int count = Integer.parseInt(this.inputField.getString());
            // When the connection reports busy, nothing is sent and the request is dropped, yet
            // the screen still returns to the canvas below.
            if (!connection.isBusy()) {
                final ByteArrayOutputStream bao = new ByteArrayOutputStream();
                final DataOutputStream dos = new DataOutputStream(bao);
                try {
                    // The payload is 8 bytes: the gem id, then the count, each a big-endian int.
                    dos.writeInt(id);
                    dos.writeInt(count);
                    GameManager.getInstance().getSocket().sendMessageNoTag(0, 6011, bao.toByteArray());
                } catch (final IOException e) {
                    // 发送失败时忽略
                } finally {
                    // Each stream is closed in its own try, so a failure closing one does not skip
                    // the other.
                    try {
                        dos.close();
                    } catch (final IOException e) {
                        // 忽略
                    }
                    try {
                        bao.close();
                    } catch (final IOException e) {
                        // 忽略
                    }
                }
            }
            Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);//设置显示当前公共画布
        } else if (command == this.cancelCommand) {
            Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);//设置显示当前公共画布
        }
    }
}
