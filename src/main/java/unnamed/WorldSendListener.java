/*
 * Handles the chat form's commands for a message to one target, sent untagged as message 585. The
 * body puts the text first and the target id after it, the reverse of ChatSendListener. For "hi"
 * that is a 2-byte length, 2 text bytes and then the 8-byte id, 12 bytes in all. A non-empty send
 * resets the forms and then shows the game canvas; an empty one stays on the form with a prompt.
 * The emote and item commands call their ChatScreen openers before switching to the canvas.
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

final class WorldSendListener implements CommandListener {
    private final long targetId;

    WorldSendListener(long targetId) {
        this.targetId = targetId;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == ChatScreen.getSendCommand()) {
            String input;
            // Only the exact empty string is refused; whitespace-only input is sent.
            if ((input = ChatScreen.getInputField().getString()).equals("")) {
                ChatScreen.getStatusItem().setText("请输入聊天内容");
            } else {
                String message = ChatScreen.expandEmotes(input);
                long target = this.targetId;
                String text = message;
                long id = target;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);

                // A write failure is ignored, and the reset and canvas switch below still run.
                try {
                    dos.writeUTF(text);
                    dos.writeLong(id);
                    GameManager.getInstance().getSocket().sendMessageNoTag(0, 585, baos.toByteArray());
                } catch (IOException e) {
                } finally {
                    try {
                        dos.close();
                    } catch (IOException e) {
                    }

                    try {
                        baos.close();
                    } catch (IOException e) {
                    }

                }

                ChatScreen.resetForms();
                Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
            }
        } else if (command == ChatScreen.getEmoteCommand()) {
            ChatScreen.openPrivateChat();
            Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
        } else if (command == ChatScreen.getItemCommand()) {
            ChatScreen.openChatWithItem();
            Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
        } else if (command == ChatScreen.getExitCommand()) {
            Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
        }
    }
}
