/*
 * Handles the OK and cancel commands of a form that asks how many of an item to split off. On OK
 * the typed text is parsed, and non-numbers, counts of zero or less, and counts not below the
 * item's current count each clear the field and show a message, keeping the form open for another
 * try. A valid count is packed into request 6004 and sent if the connection can be acquired, then
 * the game canvas is shown again. Cancel only returns to the canvas.
 */
package unnamed;

import com.zalvetor.engine.GameMIDlet;
import com.zalvetor.engine.GameManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * 对话框事件监听器 1.当键入[确定]键的时候，查看数量是否满足拆分条件，满足的话就发包， 否则提示错误-------用户可以重新输入
 */
final class SplitCountListener implements CommandListener {
	private final Command okCommand;
	private final TextField countField;
	private final StringItem messageItem;
	private final Item2 source;
	private final Command cancelCommand;

	SplitCountListener(Command okCommand, TextField countField,
			StringItem stringitem, Item2 source, Command cancelCommand) {
		this.okCommand = okCommand;
		this.countField = countField;
		messageItem = stringitem;
		this.source = source;
		this.cancelCommand = cancelCommand;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			int count = 0;
			try {
				count = Integer.parseInt(this.countField.getString());
			} catch (Exception e) {
				this.messageItem.setText("只能输入数字");
				this.countField.setString("");
				return;
			}
			// Example: with an item count of 5, inputs 1 to 4 are accepted, and 5 or more falls to
			// the last branch.
			if (count <= 0) {
				this.messageItem.setText("请输入正确的数目");
				this.countField.setString("");
				return;
			} else if (count < this.source.count) {
				PacketSender sender = GameManager.getInstance().connection;
				// If acquiring fails, nothing is sent, but the form still returns to the canvas
				// below.
				if (!sender.failsToAcquire()) {
					// 拆分请求: 类别(byte) + 物品id(int) + 拆分数目(int)
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					DataOutputStream dataStream = new DataOutputStream(stream);
					try {
						dataStream.writeByte(source.category);
						dataStream.writeInt(source.id);
						dataStream.writeInt(count);
						GameManager.getInstance().getSocket()
								.sendMessageNoTag(0, 6004, stream.toByteArray());
					} catch (IOException e) {
					} finally {
						try {
							dataStream.close();
						} catch (IOException e) {
						}
						try {
							stream.close();
						} catch (IOException e) {
						}
					}
				}
				Display.getDisplay(GameMIDlet.instance).setCurrent(
						GameMIDlet.gameCanvas);

			} else {
				this.messageItem.setText("拆分的数目不能大于或等于原有的数目");
				this.countField.setString("");
				return;
			}
		} else if (command == cancelCommand) {
			Display.getDisplay(GameMIDlet.instance).setCurrent(
					GameMIDlet.gameCanvas);
			return;
		}

	}
}
