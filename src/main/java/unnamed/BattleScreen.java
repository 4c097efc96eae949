/*
 * Turns battle-related server messages into dialogs and a list panel: each public static method
 * reads one message body from a DataInputStream and shows the result. The battle-list reader fills
 * two parallel arrays and shows the names in a scroll panel. The killed-message reader stores the
 * killer name and a countdown, then opens a dialog whose listener is given no arguments, so that
 * state lives in static fields behind the package-level accessors. The dialog field holds
 * whichever dialog the kill or result handler opened last. paintContent and handleInput are empty.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameManager;

public final class BattleScreen extends BaseScreen {
	/**
	 * Parallel to battleNames: entry k of one matches entry k of the other, and both are replaced
	 * together when a non-empty list arrives.
	 */
	private static String[] battleKeys;
	private static String[] battleNames;
	private static MessageDialog dialog;
	private static boolean respawning;
	private static String killerName;
	/**
	 * Kept in tenths of the announced seconds: the message byte is multiplied by 10, so a byte of
	 * 5 stores 50 and the dialog shows 5.
	 */
	private static int respawnCountdown;

	public BattleScreen(int widgetId) {
		super(widgetId);
	}

	protected final void paintContent(Graphics graphics) {
	}

	protected final void handleInput() {
	}

	/**
	 * Reads a signed byte count, then for each entry a key string, a name string and an int that
	 * is appended to the name in parentheses. A zero or negative count changes nothing, so earlier
	 * arrays stay in place.
	 */
	public static void loadBattleList(DataInputStream dataInputStream) throws IOException {
		int n;
		// The count is signed, so a byte above 127 reads as negative and skips the whole list.
		final byte b = (byte) (n = dataInputStream.readByte());
		new StringBuffer().append("战场数量 : ").append(n).toString();

		if (b > 0) {
			BattleScreen.battleKeys = new String[b];
			BattleScreen.battleNames = new String[b];

			for (int k = 0; k < b; ++k) {
				BattleScreen.battleKeys[k] = dataInputStream.readUTF();
				// The name is read before the int, which matches the order of the fields in the
				// stream.
				BattleScreen.battleNames[k] = new StringBuffer().append(dataInputStream.readUTF()).append("(限制等级")
						.append(dataInputStream.readInt()).append(")").toString();
				new StringBuffer().append("第").append(k).append("个战场key : ").append(BattleScreen.battleKeys[k])
						.append(",name : ").append(BattleScreen.battleNames[k]).toString();
			}

			UiResources.getInstance()
					.removeWidget(GameManager.getInstance().skillData);
			final ScrollTextPanel scrollTextPanel = (ScrollTextPanel) UiResources.getInstance()
					.createWidget(103);
			scrollTextPanel.setContent("战场列表", "请选择加入的战场!", BattleScreen.battleNames);
			// A row chosen in the panel indexes battleNames, and so also battleKeys, because both
			// arrays were filled in the same loop.
			scrollTextPanel.addListener(new ItemNameSubmitAction(scrollTextPanel));
		}
	}

	/**
	 * A status byte of zero shows the following string unchanged, and any other value wraps it in
	 * a success message. Both branches read one string.
	 */
	public static void handleBattleJoinResult(DataInputStream dataInputStream) throws IOException {
		final byte b;
		if ((b = dataInputStream.readByte()) == 0) {
			GameManager.getInstance().showDialog(0, dataInputStream.readUTF());
		} else {
			GameManager.getInstance().showDialog(0,
					new StringBuffer().append("申请成功,").append(dataInputStream.readUTF())
							.append("战场开启!").toString());
		}
	}

	/**
	 * Reads one battle name and asks whether to enter it. The listener is given the same dialog
	 * instance.
	 */
	public static void showEnterBattleConfirm(DataInputStream dataInputStream) throws IOException {
		final String string = dataInputStream.readUTF();
		final MessageDialog dialog = (MessageDialog) UiResources.getInstance().createWidget(102);
		final MessageDialog finalDialog = dialog;
		final String s = string;
		final String s3 = new StringBuffer().append("是否进入").append(s).append("战场!").toString();
		final String s4 = "提示";
		final MessageDialog messageDialog = finalDialog;

		messageDialog.show(s4, s3);
		dialog.addListener(new SendStatusRequestAction(dialog));
	}

	/**
	 * Only a zero short is followed by a string; for any other value nothing more is read from the
	 * stream.
	 */
	public static void handleBattleCloseResult(DataInputStream dataInputStream) throws IOException {
		final short result;
		if ((result = dataInputStream.readShort()) == 0) {
			GameManager.getInstance().showDialog(0, dataInputStream.readUTF());
		}
	}

	/**
	 * Same layout as the close result: a short, then a string only when that short is zero.
	 */
	public static void handleBattleExitResult(DataInputStream dataInputStream) throws IOException {
		final short result;
		if ((result = dataInputStream.readShort()) == 0) {
			GameManager.getInstance().showDialog(0, dataInputStream.readUTF());
		}
	}

	/**
	 * respawning is cleared first and set only after the new dialog and its listener exist, so
	 * isRespawning turns true only once both are in place.
	 */
	public static void showKilledDialog(DataInputStream dataInputStream) throws IOException {
		BattleScreen.respawning = false;
		BattleScreen.killerName = dataInputStream.readUTF();
		BattleScreen.respawnCountdown = dataInputStream.readByte() * 10;
		BattleScreen.dialog = null;
		(BattleScreen.dialog = (MessageDialog) UiResources.getInstance()
				.createWidget(102)).showWithButtons("战场提示", null, null,
						new StringBuffer().append("你被").append(BattleScreen.killerName).append("杀死,你将在")
								.append(BattleScreen.respawnCountdown / 10).append("秒后自动复活!")
								.toString());
		BattleScreen.dialog.addListener(new BattleReviveAction());
		BattleScreen.respawning = true;
	}

	static String[] getBattleKeys() {
		return BattleScreen.battleKeys;
	}

	static MessageDialog getDialog() {
		return BattleScreen.dialog;
	}

	/**
	 * Post-decrement: returns the value before lowering it, so a countdown of 1 returns 1 and
	 * leaves 0.
	 */
	static int decrementCountdown() {
		return BattleScreen.respawnCountdown--;
	}

	static boolean isRespawning() {
		return BattleScreen.respawning;
	}

	static int getCountdown() {
		return BattleScreen.respawnCountdown;
	}

	/**
	 * The argument is not used; the flag is set to false and false is returned.
	 */
	static boolean clearRespawning(final boolean b) {
		BattleScreen.respawning = false;
		return false;
	}

	/**
	 * The argument is not used; the countdown is set to zero and zero is returned.
	 */
	static int resetCountdown(final int n) {
		BattleScreen.respawnCountdown = 0;
		return 0;
	}

	static String getKillerName() {
		return BattleScreen.killerName;
	}

	/**
	 * Resets the world and removes upper widgets before reading. It then reads an outcome byte
	 * (zero gives the failure title), a winning faction index, a count of faction scores, then the
	 * player's own int score and a byte shown as merit.
	 */
	public static void showBattleResult(DataInputStream dataInputStream) throws IOException {
		GameManager.getInstance().world.reset();
		GameManager.getInstance().world.clearBonus();
		UiResources.getInstance().removeWidgetsAbove();
		final String title = dataInputStream.readByte() == 0 ? "失败" : "成功";
		final byte winner;
		// A nonzero winner is used directly as an index into factionNames, so entry zero of that
		// table is never read here.
		final String s = (winner = dataInputStream.readByte()) == 0 ? "无" : BattleUnit.factionNames[winner];
		final byte b3 = dataInputStream.readByte();
		String s2 = "";

		// Each score line ends with a backquote, the same character placed after each of the
		// dialog's other lines. With a count of zero, s2 stays empty.
		for (int i = 0; i < b3; ++i) {
			s2 = new StringBuffer().append(s2)
					.append(BattleUnit.factionLabels[dataInputStream.readByte()])
					.append("阵营得分 : ").append(dataInputStream.readInt()).append('`')
					.toString();
		}

		final int int1 = dataInputStream.readInt();
		final byte int2 = dataInputStream.readByte();
		BattleScreen.dialog = null;
		(BattleScreen.dialog = (MessageDialog) UiResources.getInstance()
				.createWidget(102)).showWithButtons(title, "确定", null,
						new StringBuffer().append(s).append("阵营获胜!").append('`').append(s2).append("您的得分 : ")
								.append(int1).append('`').append("您的功勋 : ").append(int2).append('`').toString());
		BattleScreen.dialog.addListener(new ReviveCloseAction());
	}
}
