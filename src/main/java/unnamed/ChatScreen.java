package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameMIDlet;
import com.zalvetor.engine.GameManager;

/**
 * Chat input. The static part is the LCDUI chat form shared by the channel, whisper and horn
 * inputs (ChatPanel, player menus, horn items); its listeners are GroupSendListener,
 * ChatSendListener and WorldSendListener. An instance is widget 508, the picker the form's
 * emote and item commands open on the game canvas: state 0 shows the emote grid, state 1 the
 * bag items. Picking one adds its code to the input and returns to the form; expandEmotes turns
 * the codes into markup before the text is sent.
 */
public final class ChatScreen extends BaseScreen {
	private static Form form;
	private static TextField inputField;
	private static StringItem statusItem;
	private static ChoiceGroup channelChoice;
	private static Command sendCommand;
	private static Command emoteCommand;
	private static Command itemCommand;
	private static Command exitCommand;
	/**
	 * Items added with the item command: names and serials, in the order they were picked.
	 */
	private static Vector linkNames = new Vector();
	private static Vector linkSerials = new Vector();
	private Item2[] items;
	private int columns;
	private int rows;
	private int firstRow;

	public ChatScreen(int id) {
		super(id);
		this.setBounds(12, 12, 216, 285);
		// The emote sheet is a grid of 16x16 frames, four per row (see RichText).
		this.columns = 4;
		this.rows = UiResources.emoticonImage.getHeight() / 16;
		this.selectedIndex = 0;
	}

	private static void createForms() {
		if (form != null) {
			return;
		}
		form = new Form("");
		inputField = new TextField("", "", 100, TextField.ANY);
		statusItem = new StringItem("", "", 0);
		sendCommand = new Command("\u53d1\u9001", Command.OK, 1);
		emoteCommand = new Command("\u8868\u60c5", Command.SCREEN, 2);
		itemCommand = new Command("\u7269\u54c1", Command.SCREEN, 3);
		exitCommand = new Command("\u8fd4\u56de", Command.BACK, 1);
		form.addCommand(sendCommand);
		form.addCommand(emoteCommand);
		form.addCommand(itemCommand);
		form.addCommand(exitCommand);
	}

	static Command getSendCommand() {
		return sendCommand;
	}

	static Command getEmoteCommand() {
		return emoteCommand;
	}

	static Command getItemCommand() {
		return itemCommand;
	}

	static Command getExitCommand() {
		return exitCommand;
	}

	static TextField getInputField() {
		return inputField;
	}

	static StringItem getStatusItem() {
		return statusItem;
	}

	static ChoiceGroup getChannelChoice() {
		return channelChoice;
	}

	/**
	 * Empties the input, the status line and the picked item list after a send.
	 */
	static void resetForms() {
		createForms();
		inputField.setString("");
		statusItem.setText("");
		linkNames.removeAllElements();
		linkSerials.removeAllElements();
	}

	/**
	 * Fills the form with the channel choice (when given), the input and the status line, and
	 * shows it.
	 */
	private static void showForm(String title, ChoiceGroup choice, CommandListener listener) {
		resetForms();
		form.deleteAll();
		form.setTitle(title);
		channelChoice = choice;
		if (choice != null) {
			form.append(choice);
		}
		form.append(inputField);
		form.append(statusItem);
		form.setCommandListener(listener);
		Display.getDisplay(GameMIDlet.instance).setCurrent(form);
	}

	/**
	 * Channel input from the chat window. The choice lists world, then camp, family and team when
	 * the player has them, then area; index picks the channel shown first (ChatPanel counts it the
	 * same way). The names are the literals GroupSendListener compares.
	 */
	static void openChannelInput(int index) {
		PlayerRole player = GameManager.getInstance().world;
		Vector names = new Vector();
		names.addElement("\u4e16\u754c");
		if (player.campId != 0) {
			names.addElement("\u9635\u8425");
		}
		if (player.sortOrder != 0) {
			names.addElement("\u5bb6\u65cf");
		}
		if (player.teamScore != 0L) {
			names.addElement("\u961f\u4f0d");
		}
		names.addElement("\u533a");
		String[] channels = new String[names.size()];
		names.copyInto(channels);
		ChoiceGroup choice = new ChoiceGroup("\u9891\u9053", ChoiceGroup.POPUP, channels, null);
		if (index >= 0 && index < channels.length) {
			choice.setSelectedIndex(index, true);
		}
		showForm("\u804a\u5929", choice, new GroupSendListener(channels));
	}

	/**
	 * Private message to one player (传音入密).
	 */
	static void openWhisperInput(long targetId, String targetName) {
		showForm("\u4f20\u97f3\u5165\u5bc6:" + targetName, null, new ChatSendListener(targetId));
	}

	/**
	 * Horn input: the text goes to everyone with the horn item's serial (message 585).
	 */
	static void openShoutInput(long itemSerial) {
		showForm("\u5343\u91cc\u4f20\u97f3", null, new WorldSendListener(itemSerial));
	}

	/**
	 * Emote command: opens the emote picker on the game canvas.
	 */
	static void openPrivateChat() {
		ChatScreen picker = (ChatScreen) UiResources.getInstance().createWidget(508);
		picker.setState(0);
	}

	/**
	 * Item command: opens the bag item picker on the game canvas.
	 */
	static void openChatWithItem() {
		ChatScreen picker = (ChatScreen) UiResources.getInstance().createWidget(508);
		Item2[] bag = GameManager.getInstance().world.bagItems;
		int count = 0;
		for (int i = 0; bag != null && i < bag.length; ++i) {
			if (bag[i] != null) {
				++count;
			}
		}
		picker.items = new Item2[count];
		count = 0;
		for (int i = 0; bag != null && i < bag.length; ++i) {
			if (bag[i] != null) {
				picker.items[count++] = bag[i];
			}
		}
		picker.setState(1);
	}

	/**
	 * Turns the picked codes into markup: "/NN" (two digits, a frame of the emote sheet) into a
	 * picture tag, and each picked "[name]" into an item link carrying the item's serial.
	 */
	static String expandEmotes(String text) {
		int count = UiResources.emoticonImage.getHeight() / 16 * 4;
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '/' && i + 2 < text.length() && Character.isDigit(text.charAt(i + 1))
					&& Character.isDigit(text.charAt(i + 2))) {
				int frame = Integer.parseInt(text.substring(i + 1, i + 3));
				if (frame < count) {
					sb.append("<pic n=").append(frame).append("></pic>");
					i += 3;
					continue;
				}
			}
			sb.append(c);
			++i;
		}
		String result = sb.toString();
		for (int k = 0; k < linkNames.size(); ++k) {
			String name = "[" + (String) linkNames.elementAt(k) + "]";
			int at = result.indexOf(name);
			while (at != -1 && result.startsWith("</mark>", at + name.length())) {
				at = result.indexOf(name, at + name.length());
			}
			if (at != -1) {
				result = result.substring(0, at) + "<mark t=i i=" + linkSerials.elementAt(k) + ">" + name
						+ "</mark>" + result.substring(at + name.length());
			}
		}
		return result;
	}

	private int entryCount() {
		if (this.state == 0) {
			return this.rows * this.columns;
		}
		return this.items == null ? 0 : this.items.length;
	}

	/**
	 * Arrows move the cursor (by one cell or one row), a confirm key adds the entry's code to the
	 * input and 262144 returns to the form without adding anything.
	 */
	protected final void handleInput() {
		int count = this.entryCount();
		int step = this.state == 0 ? this.columns : 1;
		if (GameCanvas.isKeyPressed(1)) {
			if (this.selectedIndex - step >= 0) {
				this.selectedIndex -= step;
			}
		} else if (GameCanvas.isKeyPressed(4)) {
			if (this.selectedIndex + step < count) {
				this.selectedIndex += step;
			}
		} else if (GameCanvas.isKeyPressed(8)) {
			if (this.state == 0 && this.selectedIndex > 0) {
				--this.selectedIndex;
			}
		} else if (GameCanvas.isKeyPressed(2)) {
			if (this.state == 0 && this.selectedIndex < count - 1) {
				++this.selectedIndex;
			}
		} else if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072)) {
			if (this.selectedIndex < count) {
				String code;
				if (this.state == 0) {
					code = this.selectedIndex < 10 ? "/0" + this.selectedIndex : "/" + this.selectedIndex;
				} else {
					Item2 item = this.items[this.selectedIndex];
					linkNames.addElement(item.name);
					linkSerials.addElement(Long.toString(item.serial));
					code = "[" + item.name + "]";
				}
				if (inputField.size() + code.length() <= inputField.getMaxSize()) {
					inputField.insert(code, inputField.getCaretPosition());
				}
			}
			this.close();
			Display.getDisplay(GameMIDlet.instance).setCurrent(form);
		} else if (GameCanvas.isKeyPressed(262144)) {
			this.close();
			Display.getDisplay(GameMIDlet.instance).setCurrent(form);
		}
		// keeps the cursor row in the visible rows
		int visibleRows = (this.height - 60) / 22;
		int row = this.selectedIndex / step;
		if (row < this.firstRow) {
			this.firstRow = row;
		} else if (row >= this.firstRow + visibleRows) {
			this.firstRow = row - visibleRows + 1;
		}
	}

	protected final void paintContent(Graphics g) {
		UiPainter.drawDialog(g, this.x, this.y, this.width, this.height, this.state == 0 ? "\u8868\u60c5" : "\u7269\u54c1", null, true, true);
		int top = this.y + 30;
		int visibleRows = (this.height - 60) / 22;
		int count = this.entryCount();
		if (this.state == 0) {
			int cellWidth = (this.width - 20) / this.columns;
			for (int i = this.firstRow * this.columns; i < count && i < (this.firstRow + visibleRows) * this.columns; ++i) {
				int cx = this.x + 10 + i % this.columns * cellWidth;
				int cy = top + (i / this.columns - this.firstRow) * 22;
				int clipX = g.getClipX();
				int clipY = g.getClipY();
				int clipWidth = g.getClipWidth();
				int clipHeight = g.getClipHeight();
				g.setClip(cx + (cellWidth - 16 >> 1), cy + 3, 16, 16);
				g.drawImage(UiResources.emoticonImage, cx + (cellWidth - 16 >> 1) - (i % 4 << 4), cy + 3 - (i / 4 << 4), 0);
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				if (i == this.selectedIndex) {
					UiPainter.drawSelectorFrame(g, cx, cy, cellWidth, 22);
				}
			}
		} else {
			for (int i = this.firstRow; i < count && i < this.firstRow + visibleRows; ++i) {
				int cy = top + (i - this.firstRow) * 22;
				if (i == this.selectedIndex) {
					UiPainter.drawSelectorFrame(g, this.x + 10, cy, this.width - 20, 22);
				}
				UiPainter.drawStringColored(g, this.items[i].name, this.x + 16, cy + 3, UiResources.getColor(13), 20);
			}
		}
	}
}
