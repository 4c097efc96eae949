/*
 * Lets the player edit the flat GameManager.systemSettings array, split into three groups. The
 * constructor copies the values in group order. Key presses move the row or tab and cycle a value.
 * collectSettings() flattens the groups back in the same order. Both exit keys open a confirm
 * dialog whose ApplySettingsAction is told whether GameManager.settingsChanged reports a
 * difference.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

import javax.microedition.lcdui.Graphics;

/**
 * Settings screen with three tabs. state is the 1-based tab, and selectedRow is the row within
 * it.
 */
public final class SettingsScreen extends BaseScreen
{
	public SettingsScreen(int screenId)
	{
		super(screenId);
		settings = null;
		itemHeight = UiPainter.listHeight - 25;
		tabNames = (new String[] { "\u7CFB\u7EDF", "\u804A\u5929",
				"\u663E\u793A" });
		soundNames = (new String[] { "\u6E38\u620F\u58F0\u97F3" });
		channelNames = (new String[] { "\u4E16\u754C\u9891\u9053",
				"\u9635\u8425\u9891\u9053", "\u5BB6\u65CF\u9891\u9053",
				"\u961F\u4F0D\u9891\u9053", "\u79C1\u804A\u9891\u9053" });
		displayNames = (new String[] { "\u663E\u793A\u73A9\u5BB6",
				"\u5929\u6C14\u6548\u679C" });
		rowHeight = UiPainter.smallPad;
		// The right arrow mirrors the left across the 216-wide panel. With an arrow 10 wide,
		// valueX is 18 and labelX is 188, so the right arrow ends at 198, that is 216 minus 18.
		valueX = 30 - UiResources.arrowImage.getWidth() - 2;
		labelX = 0xd8 - valueX - UiResources.arrowImage.getWidth();
		onText = "\u5F00";
		offText = "\u5173";
		normalText = "\u666E\u901A";
		highText = "\u9AD8\u7B49";
		goodText = "\u4F18\u8D28";
		lowestText = "\u6700\u4F4E";
		partialText = "\u90E8\u5206";
		allText = "\u5168\u90E8";
		panelWidth = 0xbc;
		setBounds(12, 12, 216, 285);
		// one group per tab; each row holds { kind, value }
		settings = new byte[3][][];
		settings[0] = new byte[soundNames.length][2];
		settings[1] = new byte[channelNames.length][2];
		settings[2] = new byte[displayNames.length][2];
		// Only the display group sets kinds: its first row cycles three values (kind 3) and its
		// second is an on/off switch (kind 0). Sound and chat rows keep kind 0 from array
		// creation.
		settings[2][0][0] = 3;
		settings[2][1][0] = 0;
		// k is where each group starts in the flat array: sound takes index 0, chat 1 to 5 and
		// display 6 to 7, so systemSettings needs at least 8 entries.
		for (int i = 0, k = 0; i < settings.length; i++)
		{
			for (int j = 0, l = k; j < settings[i].length; l++, j++)
			{
				settings[i][j][1] = GameManager.systemSettings[l];
			}
			k += settings[i].length;
		}
		
		setTab(1);
	}
	
	@Override
	protected final void handleInput()
	{
		if (GameCanvas.isKeyPressed(0x40000))
		{
			// Key 0x40000 confirms with confirmMessage(false, ...), and ApplySettingsAction receives
			// whether anything changed.
			MessageDialog messagedialog = (MessageDialog) ItemFactory
					.create(102);
			boolean flag = GameManager.settingsChanged(collectSettings());
			String s = confirmMessage(false, flag);
			messagedialog.show("\u63D0\u793A", s);
			messagedialog.addListener(new ApplySettingsAction(this, flag, messagedialog));
			UiResources.getInstance().addWidget(messagedialog);
			return;
		}
		// Keys 1 and 4 move the row by one and stop at the first and last row instead of wrapping.
		if (GameCanvas.isKeyPressed(1))
		{
			if (selectedRow == 0)
			{
				return;
			}
			selectedRow--;
			return;
		}
		if (GameCanvas.isKeyPressed(4))
		{
			byte bt[][] = currentGroup();
			if (selectedRow == bt.length - 1)
			{
				return;
			}
			selectedRow++;
			return;
		}
		// Keys 0x10000 and 0x4000 step the tab down and up, wrapping between 1 and 3; setTab
		// resets the row to 0.
		if (GameCanvas.isKeyPressed(0x10000))
		{
			if (state == 1)
			{
				setTab(3);
				return;
			}
			setTab(state - 1);
			return;
		}
		if (GameCanvas.isKeyPressed(0x4000))
		{
			if (state == 3)
			{
				setTab(1);
				return;
			}
			setTab(state + 1);
			return;
		}
		if (GameCanvas.isKeyPressed(0x2000))
		{
			byte group[][];
			// Kind 0 flips between 0 and 1, and kinds 1 and 3 cycle 0, 1, 2, 0, so a value of 2
			// becomes 0. Kind 2 is left unchanged.
			switch ((group = currentGroup())[selectedRow][0])
			{
			case 0:
				group[selectedRow][1] = group[selectedRow][1] != 0 ? (byte) 0
						: (byte) 1;
				break;
			
			case 1:
			case 3:
				if (group[selectedRow][1] == 2)
				{
					group[selectedRow][1] = 0;
					break;
				}
				group[selectedRow][1]++;
				break;
			}
			return;
		}
		// Builds the same dialog as key 0x40000 but calls confirmMessage(true, ...), which picks
		// the other pair of texts.
		if (GameCanvas.isKeyPressed(0x20000))
		{
			MessageDialog messagedialog1 = (MessageDialog) ItemFactory
					.create(102);
			boolean flag1 = GameManager.settingsChanged(collectSettings());
			String s1 = confirmMessage(true, flag1);
			messagedialog1.show("\u63D0\u793A", s1);
			messagedialog1.addListener(new ApplySettingsAction(this, flag1, messagedialog1));
			UiResources.getInstance().addWidget(messagedialog1);
		}
	}
	
	/**
	 * The first flag picks one of two pairs of texts, and the second picks the changed or
	 * unchanged text within that pair.
	 */
	private static String confirmMessage(boolean flag, boolean flag1)
	{
		if (flag)
		{
			if (flag1)
			{
				return "\u8BBE\u7F6E\u53D1\u751F\u4FEE\u6539\uFF0C\u786E\u5B9A\u63D0\u4EA4?";
			}
			return "\u8BBE\u7F6E\u672A\u53D1\u751F\u4FEE\u6539\uFF0C\u786E\u5B9A\u63D0\u4EA4?";
		}
		if (flag1)
		{
			return "\u8BBE\u7F6E\u53D1\u751F\u4FEE\u6539\uFF0C\u786E\u5B9A\u9000\u51FA?";
		}
		return "\u8BBE\u7F6E\u672A\u53D1\u751F\u4FEE\u6539\uFF0C\u786E\u5B9A\u9000\u51FA?";
	}
	
	/**
	 * Flattens the groups in tab order, mirroring the constructor's copy, so index i matches
	 * systemSettings[i]; the result has 8 entries.
	 */
	private byte[] collectSettings()
	{
		byte values[];
		int i = (settings[0].length + settings[1].length)
				+ settings[2].length;
		values = new byte[i];
		for (int j = 0, k = 0; j < settings.length; j++)
		{
			for (int l = 0, i1 = k; l < settings[j].length; i1++, l++)
			{
				values[i1] = settings[j][l][1];
			}
			k += settings[j].length;
		}
		
		return values;
	}
	
	private byte[][] currentGroup()
	{
		return settings[state - 1];
	}
	
	private void setTab(int tab)
	{
		// Selecting the tab that is already current keeps the row; only a real change resets it to
		// 0.
		if (state == tab)
			return;
		state = tab;
		selectedRow = 0;
	}
	
	@Override
	protected final void paintContent(Graphics g)
	{
		UiPainter.drawTitledPanel(g, x, y, width, height,
				"\u7CFB\u7EDF\u8BBE\u7F6E");
		int l = y + UiPainter.headerHeight;
		int i1 = x + 8;
		
		// The tab strip starts at x + 30 and steps 54 pixels (0x36) per tab; the current tab is
		// drawn highlighted.
		UiPainter.drawArrowButton(g, x + valueX, l, true);
		int k1 = x + 30;
		
		for (int l1 = 0; l1 < tabNames.length; l1++)
		{
			boolean flag = state - 1 == l1;
			UiPainter.drawTextWithShadow(g, k1, l, 50, 22, tabNames[l1], flag, flag);
			k1 += 0x36;
		}
		
		UiPainter.drawArrowButton(g, x + labelX, l, false);
		l += 25;
		byte group[][] = currentGroup();
		String labels[];
		switch (state)
		{
		case 3:
			labels = displayNames;
			break;
		
		case 1:
			labels = soundNames;
			break;
		
		case 2:
		default:
			labels = channelNames;
			break;
		}
		int selectedY = 0;
		
		UiPainter.drawRingFrame(g, i1, l += 3, 194, itemHeight);
		i1 += 3;
		
		for (int i2 = 0; i2 < group.length; i2++)
		{
			String s;
			// Value text by kind: 0 shows on or off, 1 and 3 each map 0 and 1 to their own texts
			// and any other value to a third, and kind 2 or an unknown kind prints the number.
			switch (group[i2][0])
			{
			case 0:
				s = group[i2][1] != 0 ? onText : offText;
				break;
			
			case 1:
				switch (group[i2][1])
				{
				case 0:
					s = normalText;
					break;
				
				case 1:
					s = highText;
					break;
				
				default:
					s = goodText;
					break;
				}
				break;
			
			case 2:
			default:
				s = String.valueOf(group[i2][1]);
				break;
			
			case 3:
				switch (group[i2][1])
				{
				case 0:
					s = lowestText;
					break;
				
				case 1:
					s = partialText;
					break;
				
				default:
					s = allText;
					break;
				}
				break;
			}
			String s1 = labels[i2];
			String s2 = s;
			String s4 = s1;
			int i4 = l + 3;
			int textX = i1 + 5;
			g.setColor(UiResources.getColor(5));
			g.drawString(s4, textX, i4, 0);
			// In MIDP, anchor 24 is RIGHT|TOP, so values are right-aligned at textX + 160, while
			// labels use anchor 0 and sit left-aligned.
			g.drawString(s2, textX + 160, i4, 24);
			if (selectedRow == i2)
			{
				selectedY = l;
			}
			l += rowHeight;
		}
		
		// selectedY stays 0 when no row index equals selectedRow, and the frame is then drawn at
		// the top of the screen.
		g.setClip(0, 0, 240, 320);
		UiPainter.drawSelectorFrame(g, i1, selectedY + 1, panelWidth + 1,
				rowHeight);
	}
	
	private final int itemHeight;
	private final String tabNames[];
	private final String soundNames[];
	private final String channelNames[];
	private final String displayNames[];
	private final int rowHeight;
	private final int valueX;
	private final int labelX;
	private String onText;
	private String offText;
	private String normalText;
	private String highText;
	private String goodText;
	private String lowestText;
	private String partialText;
	private String allText;
	private int selectedRow;
	private int panelWidth;
	private byte settings[][][];

	static byte[] getSettings(SettingsScreen settingsscreen)
	{
		return settingsscreen.collectSettings();
	}

	/**
	 * refreshSettings and refreshView each only call close() on the screen.
	 */
	static void refreshSettings(SettingsScreen settingsscreen)
	{
		settingsscreen.close();
	}

	static void refreshView(SettingsScreen settingsscreen)
	{
		settingsscreen.close();
	}
}
