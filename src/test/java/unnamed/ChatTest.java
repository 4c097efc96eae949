package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;

import org.junit.Test;


/** Chat: the chat window (dark menu 6) and its input form, the request a channel sends, and the line coming back. */
public class ChatTest extends FormTest {

	private void command(Command c) throws Exception {
		command(current(), c);
	}

	private void line(int type, final int channel, final String text) throws IOException {
		reply(type, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(channel);
				out.writeLong(8);
				out.writeUTF("other");
				out.writeUTF("");
				out.writeUTF(text);
			}
		});
	}

	@Test
	public void worldChatIsSentAndItsLineShowsOnTheWorldTab() throws Exception {
		press(-6);
		press(54);
		ChatPanel panel = (ChatPanel) UiResources.getInstance().findWidgetById(507);
		press(48);
		ChatScreen.getInputField().setString("hello");
		command(ChatScreen.getSendCommand());
		assertEquals("hello", sent(5, 40047).readUTF());
		line(40047, 5, "hello");
		line(40028, 2, "team");
		press(50);
		ChatMessage[] shown = ChatPanel.getVisibleMessages(panel);
		assertEquals(1, shown.length);
		assertEquals("other", shown[0].senderName);
		assertEquals(2, gm.world.chatLog.size());
	}

	@Test
	public void aNewLineOnAnEmptyTabOpensItsMenuAfterALaterLineWasPickedElsewhere() throws Exception {
		press(-6);
		press(54);
		line(40028, 2, "one");
		line(40028, 2, "two");
		press(-2);
		press(50);
		line(40047, 5, "hello");
		press(-5);
		assertNotNull(UiResources.getInstance().findWidgetById(104));
	}

	@Test
	public void emptyMessageIsRefusedWithAPrompt() throws Exception {
		ChatScreen.openWhisperInput(8, "other");
		command(ChatScreen.getSendCommand());
		assertEquals("\u8bf7\u8f93\u5165\u804a\u5929\u5185\u5bb9", ChatScreen.getStatusItem().getText());
		try {
			sent(5, 430);
		} catch (AssertionError e) {
			return;
		}
		fail("an empty whisper was sent");
	}

	@Test
	public void pickedEmoticonIsSentAsAPicture() throws Exception {
		ChatScreen.openWhisperInput(8, "other");
		command(ChatScreen.getEmoteCommand());
		press(-4);
		press(-5);
		command(ChatScreen.getSendCommand());
		java.io.DataInputStream req = sent(5, 430);
		assertEquals(8, req.readLong());
		assertEquals("<pic n=1></pic>", req.readUTF());
	}
}
