/*
 * Shows one or more dialog pages, parsed from back-to-back <dialog> blocks, in a framed panel.
 * createFromMarkup checks the markup, reuses or creates widget 105 and refills it through
 * parseDialogs. That method fills the parallel winFlags, titles and contents arrays, one slot per
 * page, and these are indexed by pageIndex. paintContent draws the current page clipped to
 * itemAreaHeight and shifted by scrollOffset. While a key is held, handleInput first scrolls, then
 * moves to the next page, and after the last page closes the panel, runs onConfirm and sends
 * submitKey to the server.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public final class DialogMenuPanel extends BaseWidget {
	/**
	 * Four font heights; parseDialogs copies this into itemAreaHeight, which is the visible height
	 * of the content clip.
	 */
	private final int extraLineHeight = GameCanvas.fontHeight << 2;
	private boolean[] winFlags;
	private String[] titles;
	private String[] dialogs;
	/**
	 * Each slot holds either a MarkupText or a String[] of wrapped lines, and paint and input both
	 * branch on which type it is.
	 */
	private Object[] contents;
	private int pageIndex;
	/**
	 * Zero or negative; it is lowered in steps of smallPad, so content moves up while the clip
	 * stays fixed.
	 */
	private int scrollOffset;
	private int topOffset;
	private int titleY;
	private int contentY;
	private int itemAreaHeight;
	private int arrowSpace;
	private final int innerWidth;
	private final int innerHeight;
	private Action onConfirm;
	private String submitKey;
	private int blinkPhase;
	private int blinkTick;
	private boolean blinkRising = true;
	private boolean arrowToggled;

	protected DialogMenuPanel(int kind) {
		super(kind);
		this.width = 216;
		// A width of 216 gives innerHeight 202 and innerWidth 186; innerWidth is the wrap width
		// and the clip width.
		this.innerHeight = this.width - 14;
		this.innerWidth = this.innerHeight - 16;
		this.topOffset = UiPainter.smallPad + 2;
	}

	public static final DialogMenuPanel createFromMarkup(String submitKey, String markup) {
		// The markup must consist only of back-to-back <dialog>...</dialog> blocks
		boolean flag = true;
		int i = 0;
		int k;
		// Each pass finds the next close tag after i and moves i past it, and the loop goes on
		// only if the next "<dialog" starts exactly there. The markup passes only when the loop
		// ends with a close tag found and i at the end of the string. For "<dialog>a</dialog>", k
		// becomes 9 and i becomes 18, which equals the length, so the markup is accepted.
		if(markup.indexOf("<dialog", i) != -1) {
			while((k = markup.indexOf("</dialog>", i)) != -1
					&& (i = k += "</dialog>".length()) == markup.indexOf("<dialog", i))
				;

			if(k == -1 || i != markup.length())
				flag = false;
		} else
			flag = false;

		if(!flag)
			throw new IllegalArgumentException("当前语句非交互式菜单语句 " + markup);
		DialogMenuPanel dialogMenuPanel;
		// Reusing the registered widget 105 means a new call replaces its pages instead of
		// stacking a second panel.
		if((dialogMenuPanel = (DialogMenuPanel)UiResources.getInstance().findWidgetById(105)) == null)
			dialogMenuPanel = (DialogMenuPanel)ItemFactory.create(105);
		dialogMenuPanel.submitKey = submitKey;
		dialogMenuPanel.parseDialogs(markup);
		if((DialogMenuPanel)UiResources.getInstance().findWidgetById(dialogMenuPanel.id) == null)
			UiResources.getInstance().addWidget(dialogMenuPanel);

		return dialogMenuPanel;
	}

	private void parseDialogs(String markup) {
		// All page state is cleared so a reused panel starts again at page 0 with no scroll.
		this.winFlags = null;
		this.titles = null;
		this.dialogs = null;
		this.contents = null;
		this.pageIndex = 0;
		this.scrollOffset = 0;
		this.titleY = 0;
		this.contentY = 0;
		this.arrowSpace = 0;
		String info;
		if(MarkupText.hasMarkup(info = markup))
			info = MarkupText.expandTags(info);
		int k = 0;
		ObjectList list = new ObjectList();
		int count;
		int i;
		// Searching again from i + 1 finds each opening tag once, and every substring runs through
		// the first close tag after its start.
		while((i = info.indexOf("<dialog", k)) != -1) {
			list.add(info.substring(i, info.indexOf("</dialog>", i) + "</dialog>".length()));
			k = i + 1;
		}

		if((count = list.size()) == 0)
			throw new IllegalArgumentException("内容错误 info = " + info);
		String[] as = new String[count];
		for(int j = count - 1; j >= 0; j--) {
			as[j] = (String)list.get(j);
		}

		this.dialogs = as;
		int l = 0;
		if((l = this.dialogs != null ? this.dialogs.length : 0) == 0)
			return;
		this.winFlags = new boolean[l];
		this.titles = new String[l];
		this.contents = new Object[l];
		for(i = 0; i < l; i++) {
			String dialog = this.dialogs[i];
			int tagEnd = dialog.indexOf(">");
			int winPos = dialog.indexOf("win");
			// True when "win" is absent from the opening tag, or when the character two past the
			// end of "win" is '1'. For "<dialog win=0>" it is false, so the panel sits at the
			// bottom.
			this.winFlags[i] = winPos == -1 || winPos >= tagEnd
					|| dialog.charAt(winPos + "win".length() + 1) == '1';
			int namePos = dialog.indexOf("name");
			// For "<dialog name=Bob>" the title is "Bob", the text after "name" and one separator
			// up to '>'. Without a name the player's role name is used.
			if(namePos != -1 && namePos < tagEnd)
				this.titles[i] = dialog.substring(namePos + "name".length() + 1, tagEnd);
			else
				this.titles[i] = GameManager.getInstance().world.roleName;
			int bodyStart = tagEnd + 1;
			String body = dialog.substring(bodyStart, dialog.indexOf("</dialog>", bodyStart));
			// A markup body becomes a MarkupText sized to its full content height. Plain text is
			// wrapped into lines one pixel narrower than the clip.
			if(MarkupText.hasMarkup(body)) {
				MarkupText label;
				(label = MarkupText.create(body, this.innerWidth - 1, 200)).setHeight(label.getContentHeight());
				this.contents[i] = label;
			} else
				this.contents[i] = GameUtils.wrapTextDefaultFont(body, this.innerWidth - 1);
		}

		if(this.contents[this.pageIndex] == null)
			return;
		this.itemAreaHeight = this.extraLineHeight;
		// The arrow space is reserved only when there is more than one page, since pageIndex is 0
		// here. Height works out to topOffset + 4 font heights + arrowSpace + 26.
		this.arrowSpace = this.hasNextPage() ? UiPainter.smallPad : 0;
		this.contentY = this.topOffset + this.itemAreaHeight + this.arrowSpace;
		this.titleY = this.contentY + 12;
		this.height = this.titleY + 14;
		this.updateLayout();
	}

	private void updateLayout() {
		if(this.winFlags == null)
			return;
		// Pages with the flag sit at (8, 3). Otherwise the panel sits at the lower right of a 240
		// by 320 area, at x = 240 - 216 - 8 = 16. This runs again on each page change, so the
		// position can move per page.
		if(this.winFlags[this.pageIndex]) {
			this.x = 8;
			this.y = 3;
		} else {
			this.x = 240 - this.width - 8;
			this.y = 320 - this.height - 3 - UiPainter.smallPad;
		}
	}

	private boolean hasNextPage() {
		if(this.winFlags == null)
			return false;
		if(this.pageIndex < this.winFlags.length - 1 && this.pageIndex >= 0)
			return true;
		return false;
	}

	protected final void paintContent(Graphics g) {
		int i = this.x;
		int j = this.y;
		UiPainter.drawInnerFrame(g, this.x, this.y, this.width, this.height);
		// Text starts 15 pixels right of and 13 pixels below the frame corner. The title sits
		// there and the content starts topOffset lower.
		i += 7;
		j += 7;
		i += 8;
		j += 6;
		if(this.titles != null && this.titles[this.pageIndex] != null) {
			g.setColor(16485003);
			g.drawString(this.titles[this.pageIndex], i, j, 0);
		}
		int top = j + this.topOffset;
		int k = this.itemAreaHeight;
		if(this.contents != null && this.contents[this.pageIndex] != null) {
			// The caller's clip is saved and then restored after the content is drawn, so the
			// arrow and any later painting are not cut to the content box.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			g.setClip(i, top, this.innerWidth, k);
			if(this.contents[this.pageIndex] instanceof MarkupText) {
				MarkupText markup;
				(markup = (MarkupText)this.contents[this.pageIndex]).paintClipped(g, i,
						top + this.scrollOffset);
			} else {
				String as[] = (String[])this.contents[this.pageIndex];
				g.setColor(UiResources.getColor(6));
				int l = top + this.scrollOffset;
				int bottom = top + k;
				for(int j2 = as.length, k2 = 0; k2 < j2; k2++) {
					if(l < top)
						l += GameCanvas.fontHeight;
					else {
						if(l >= bottom)
							break;
						g.drawString(as[k2], i, l, 0);
						l += GameCanvas.fontHeight;
					}
				}

			}
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		// Blinking, bobbing "more" arrow below the content area
		int arrowY = top + this.itemAreaHeight;
		int arrowX = this.x + this.width - 14;
		// blinkTick alternates between 0 and 1, so arrowToggled flips on every second paint.
		if(this.blinkTick == 0)
			this.arrowToggled = !this.arrowToggled;
		if(this.blinkTick >= 1) {
			this.blinkTick = 0;
		} else {
			this.blinkTick++;
		}
		// Starting from 0 and rising, blinkPhase runs 1, 2, 2, 1, 0, 0, 1 and so on, bobbing the
		// arrow by 0 to 2 pixels.
		if(this.blinkRising) {
			if(this.blinkPhase >= 2) {
				this.blinkRising = false;
			} else {
				this.blinkPhase++;
			}
		} else if(this.blinkPhase <= 0) {
			this.blinkRising = true;
		} else {
			this.blinkPhase--;
		}
		arrowY += this.blinkPhase;
		arrowX -= 15;
		int l3 = 5047043;
		int l2 = 10353567;
		int i3 = 5555793;
		// The 8 by 4 box and the triangle below it always take opposite fill colours, so each
		// toggle swaps the two colours.
		UiPainter.drawRectOutline(g, arrowX, arrowY, 8, 4, l3, 0);
		if(this.arrowToggled)
			UiPainter.fillRectInset(g, arrowX, arrowY, 8, 4, l2, 1);
		else
			UiPainter.fillRectInset(g, arrowX, arrowY, 8, 4, i3, 1);
		arrowY++;
		// The triangle base is 12 pixels wide, from arrowX - 2 to arrowX + 10, with its tip 6
		// pixels below at the box centre.
		int left = arrowX - 2;
		int baseY = arrowY + 4;
		int right = arrowX + 8 + 2;
		int tipX = arrowX + 4;
		int tipY = baseY + 6;
		if(this.arrowToggled)
			g.setColor(i3);
		else
			g.setColor(l2);
		g.fillTriangle(left, baseY, right, baseY, tipX, tipY);
		g.setColor(l3);
		g.drawLine(left, baseY, right, baseY);
		g.drawLine(left, baseY, tipX, tipY);
		g.drawLine(right, baseY, tipX, tipY);

	}

	/**
	 * Only one listener is kept, and a later call replaces the earlier one.
	 */
	public final void addListener(Action listener) {
		this.onConfirm = listener;
	}

	protected final void handleInput() {
		// A press of any of these four key codes ends handling for this call before the held-key
		// check.
		if(GameCanvas.isKeyPressed(1))
			return;
		if(GameCanvas.isKeyPressed(4))
			return;
		if(GameCanvas.isKeyPressed(8))
			return;
		if(GameCanvas.isKeyPressed(2))
			return;
		if(GameCanvas.isAnyKeyHeld()) {
			if(this.contents == null || this.contents[this.pageIndex] == null)
				return;
			int j = 0;
			MarkupText markup;
			if(this.contents[this.pageIndex] instanceof MarkupText) {
				j = (markup = (MarkupText)this.contents[this.pageIndex]).getContentHeight();
			} else
				j = ((String[])this.contents[this.pageIndex]).length * GameCanvas.fontHeight;
			// j is the overflow, content height minus visible height. Scrolling goes on while
			// scrollOffset is above -j, or above 0 when nothing overflows. Six lines shown in a
			// four-line area scroll until the offset reaches minus two font heights.
			j -= this.itemAreaHeight;
			if(this.scrollOffset > (j > 0 ? 0 - j : 0)) {
				this.scrollOffset -= UiPainter.smallPad;
				return;
			}
			if(this.hasNextPage()) {
				this.pageIndex++;
				this.scrollOffset = 0;
				this.updateLayout();
				return;
			}
			// The panel closes before the listener runs, and the key is sent after that.
			this.close();
			if(this.onConfirm != null)
				this.onConfirm.execute();
			if(this.submitKey != null) {
				DataOutputStream dos;
				ByteArrayOutputStream baos;
				dos = new DataOutputStream(baos = new ByteArrayOutputStream());
				try {
					// The payload is the writeUTF encoding of the key, a two-byte length followed
					// by the characters. It is sent as message 556. The return inside try still
					// lets finally close both streams.
					dos.writeUTF(this.submitKey);
					GameManager.getInstance().getSocket().sendMessageNoTag(0, 556, baos.toByteArray());
					return;
				} catch(IOException e) {
					e.printStackTrace();
				} finally {
					try {
						dos.close();
					} catch(IOException e) {
					}
					try {
						baos.close();
					} catch(IOException e) {
					}
				}
			}
		}
	}
}
