/*
 * Handles the chat form's commands for a message to one target. On send it reads the shared
 * ChatScreen input and expands emotes, then writes the target id followed by the text and sends
 * that body as message 430. After sending it shows the game canvas again and resets the forms. The
 * emote and item commands first call their ChatScreen openers, and every handled command except an
 * empty send ends on the game canvas.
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

final class ChatSendListener implements CommandListener {
    private final long targetId;

    ChatSendListener(long targetId) {
        this.targetId = targetId;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == ChatScreen.getSendCommand()) {
            String input;
            // Only the exact empty string is refused, which leaves the form up with a prompt in
            // the status item; whitespace-only text is sent.
            if ((input = ChatScreen.getInputField().getString()).equals("")) {
                ChatScreen.getStatusItem().setText("请输入聊天内容");
            } else {
                String message = ChatScreen.expandEmotes(input);
                long target = this.targetId;
                String text = message;
                long id = target;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);

                // An IOException drops the message silently, and the screen switch and reset below
                // still run.
                try {
                    // The body is an 8-byte id, then a 2-byte length and the modified UTF-8 bytes,
                    // so "hi" gives 8 + 2 + 2 = 12 bytes.
                    dos.writeLong(id);
                    dos.writeUTF(text);
                    GameManager.getInstance().getSocket().sendMessage(5, 0, 430, baos.toByteArray());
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

                Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
                ChatScreen.resetForms();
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
