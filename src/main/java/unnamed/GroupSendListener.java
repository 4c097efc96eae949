/*
 * Sends chat text to the group channel named by the entry of channels at the choice's selected
 * index. Each of the five branches writes only the text with writeUTF. 区 goes out through
 * sendMessageNoTag with id 586, and the others go through sendMessage(5, 0, id) with their own
 * ids. After any send, or when no branch matches, the forms are reset and the game canvas is
 * shown; an empty input instead stays on the form with a prompt. The emote, item and exit commands
 * act as in the single-target listeners.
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

final class GroupSendListener implements CommandListener {
    /**
     * Indexed by ChatScreen's channel choice, so its order must match that choice's entries; an
     * index past the end throws ArrayIndexOutOfBoundsException.
     */
    private final String[] channels;

    GroupSendListener(String[] channels) {
        this.channels = channels;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == ChatScreen.getSendCommand()) {
            String input;
            // Only the exact empty string is refused, with a prompt in the status item and the
            // form left up.
            if ((input = ChatScreen.getInputField().getString()).equals("")) {
                ChatScreen.getStatusItem().setText("请输入聊天内容");
            } else {
                String message = ChatScreen.expandEmotes(input);
                // A name that none of the five literals matches sends nothing, yet it still resets
                // the forms and returns to the canvas.
                String channel;
                String text;
                ByteArrayOutputStream baos;
                DataOutputStream dos;
                // Channel names are compared by identity with the array's literals.
                if ((channel = this.channels[ChatScreen.getChannelChoice().getSelectedIndex()]) == "队伍") {
                    text = message;
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);

                    try {
                        // The body is a 2-byte length followed by the modified UTF-8 bytes, so
                        // "hi" gives 4 bytes.
                        dos.writeUTF(text);
                        GameManager.getInstance().getSocket().sendMessage(5, 0, 40028, baos.toByteArray());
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
                } else if (channel == "区") {
                    text = message;
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);

                    try {
                        dos.writeUTF(text);
                        // Unlike the other channels, this one goes out untagged and without the
                        // leading 5 argument.
                        GameManager.getInstance().getSocket().sendMessageNoTag(0, 586, baos.toByteArray());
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
                } else if (channel == "家族") {
                    text = message;
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);

                    try {
                        dos.writeUTF(text);
                        GameManager.getInstance().getSocket().sendMessage(5, 0, 40027, baos.toByteArray());
                    } catch (IOException e) {
                        // Here and in the 阵营 branch a write failure prints a stack trace; the
                        // other branches ignore it silently.
                        e.printStackTrace();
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
                } else if (channel == "阵营") {
                    text = message;
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);

                    try {
                        dos.writeUTF(text);
                        GameManager.getInstance().getSocket().sendMessage(5, 0, 40046, baos.toByteArray());
                    } catch (IOException e) {
                        e.printStackTrace();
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
                } else if (channel == "世界") {
                    text = message;
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);

                    try {
                        dos.writeUTF(text);
                        GameManager.getInstance().getSocket().sendMessage(5, 0, 40047, baos.toByteArray());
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
                }

                // Forms are reset before the canvas is shown, the reverse of the order
                // ChatSendListener uses.
                ChatScreen.resetForms();
                Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
            }
        } else if (command == ChatScreen.getEmoteCommand()) {
            // None of these three commands sends anything; emote and item first call their
            // ChatScreen openers.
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
