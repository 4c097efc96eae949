/*
 * Handles the OK and cancel commands of a money-entry form for a trade. OK parses the three amount
 * fields in turn and stops at the first invalid one, resetting it to its default with an error
 * text. If all are valid it joins them into one amount and compares it with world.money. When the
 * amount is within that limit, it sends message 6209 carrying the amount. Cancel only returns to
 * the game canvas.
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

final class PurchaseListener implements CommandListener {
	private final TradeScreen screen;
	/**
	 * Holds one default per amount field, indexed 0 to 2 in the same order as amountField0 to
	 * amountField2.
	 */
	private final short[] defaultAmounts;
	private final TextField amountField0;
	private final TextField amountField1;
	private final TextField amountField2;
	private final StringItem messageItem;
	private final Command okCommand;
	private final Command cancelCommand;

	PurchaseListener(TradeScreen tradescreen,
			Command command, TextField field0, StringItem stringitem,
			short[] defaultData, TextField field1, TextField field2,
			Command command1) {
		screen = tradescreen;
		 okCommand = command;
		 amountField0 = field0;
		 messageItem = stringitem;
		 defaultAmounts = defaultData;
		 amountField1 = field1;
		 amountField2 = field2;
		 cancelCommand = command1;
	}

	public final void commandAction(Command command,
			Displayable displayable) {
		if (command == okCommand) {
			int i;
			// parseShort results -1 and -2 both count as invalid input; any other value, including
			// zero, goes on to the next field. Only the first bad field is reported and reset on
			// each press.
			switch (i = UiPainter.parseShort(amountField0.getString())) {
			default:
				int j;
				switch (j = UiPainter.parseShort(amountField1.getString())) {
				default:
					int k;
					switch (k = UiPainter.parseShort(amountField2.getString())) {
					default:
						// PlayerRole.joinId combines the three parts, in field order, into the
						// single long that is compared and sent.
						long l = PlayerRole.joinId(new short[] { (short) i, (short) j, (short) k });
						// An amount equal to world.money is allowed; only a larger one shows the
						// error and keeps the form open.
						if (l > GameManager.getInstance().world.money) {
							messageItem
									.setText("\u5F53\u524D\u91D1\u989D\u4E0D\u8DB3");
							return;
						} else {
							// On success the canvas is shown and both screen amounts are updated,
							// even if failsToAcquire() blocks the send. world.money itself is not
							// changed here.
							Display.getDisplay(GameMIDlet.instance).setCurrent(
									GameMIDlet.gameCanvas);
							TradeScreen.setMyMoney(screen, l);
							TradeScreen.setMoney(screen, GameManager.getInstance().world.money - l);
							PacketSender socketconnection;
							long l1 = l;
							if (!(socketconnection = GameManager.getInstance().connection)
									.failsToAcquire()) {
								ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
								DataOutputStream dataoutputstream = new DataOutputStream(
										bytearrayoutputstream);
								try {
									// The body is just the amount as an 8-byte big-endian long,
									// written by DataOutputStream.
									dataoutputstream.writeLong(l1);
									GameManager
											.getInstance()
											.getSocket()
											.sendMessageNoTag(
													(byte) 0,
													(short) 6209,
													bytearrayoutputstream
															.toByteArray());
								} catch (IOException ioexception) {
									ioexception.printStackTrace();
								} finally {
									try {
										dataoutputstream.close();
									} catch (IOException ioexception1) {
									}
									try {
										bytearrayoutputstream.close();
									} catch (IOException ioexception2) {
									}
								}
							}
						}
						break;

					case -2:
					case -1:
						messageItem
								.setText("\u8BF7\u8F93\u5165\u6B63\u786E\u6570\u636E\u91D1\u94B1");
						amountField2
								.setString(String.valueOf(defaultAmounts[2]));
						return;
					}
					break;

				case -2:
				case -1:
					messageItem
							.setText("\u8BF7\u8F93\u5165\u6B63\u786E\u6570\u636E\u91D1\u94B1");
					amountField1
							.setString(String.valueOf(defaultAmounts[1]));
					return;
				}
				break;

			case -2:
			case -1:
				messageItem
						.setText("\u8BF7\u8F93\u5165\u6B63\u786E\u6570\u636E\u91D1\u94B1");
				amountField0
						.setString(String.valueOf(defaultAmounts[0]));
				return;
			}
		} else if (command == cancelCommand) {
			Display.getDisplay(GameMIDlet.instance).setCurrent(
					GameMIDlet.gameCanvas);
		}
	}
}
