/*
 * Manages a bar of seven skill slots. run moves a cursor along the slots and passes each kind-1
 * slot to world.computeCost, storing the result as that slot's state. draw paints the bar centred
 * near the bottom of a 240x320 area. The cursor leaves a kind-0 slot at once, but leaves a kind-1
 * slot only on result 2 or 3. After the last slot it wraps to 0 and clears every state, and tick
 * drives the blink and pulse animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameManager;

/**
 * Seven slots of three longs each: [0] kind, [1] value, [2] state. Kind 0 is an empty slot;
 * isComplete is true while every slot is empty (nothing is set up to run).
 */
public final class SlotBar {
	public long[][] slots = new long[7][3];
	public int currentSlot = 0;
	/**
	 * Animation counter, advanced once per run and reset to 0 after 100000.
	 */
	private int tick = 0;
	/**
	 * Frame indices for the pulse overlay, one for each pair of tick steps.
	 */
	private final int[] pulseFrames = { 0, 5, 3, 6 };

	public final boolean isComplete() {
		if (this.slots != null) {
			for (int i = 0; i < this.slots.length; ++i) {
				if (this.slots[i][0] != 0L) {
					return false;
				}
			}
		}

		return true;
	}

	public final void run() {
		int kind;
		switch (kind = (int) this.slots[this.currentSlot][0]) {
		case 0:
			++this.currentSlot;
			break;
		case 1:
			// The result stays in [2], where draw uses it to choose the border colour. Any result
			// other than 2 or 3 keeps the cursor on this slot, so it is tried again on the next
			// run.
			int result = GameManager.getInstance().world.computeCost(this.slots[this.currentSlot]);
			this.slots[this.currentSlot][2] = (long) result;
			if (result == 2) {
				++this.currentSlot;
			} else if (result == 3) {
				++this.currentSlot;
			}
		}

		// A finished pass resets every state to 0 before the next pass starts at slot 0.
		if (this.currentSlot >= 7) {
			this.currentSlot = 0;
			for (int i = 0; i < this.slots.length; ++i) {
				this.slots[i][2] = 0L;
			}
		}

		++this.tick;
		if (this.tick > 100000) {
			this.tick = 0;
		}

	}

	public final void draw(Graphics g) {
		// Left edge that centres seven cells, each cellSize[0] + 2 wide, on x = 120. With 20-pixel
		// cells this is 120 - 66 - 11 = 43, and the bar runs from 43 to 197.
		int x = 120 - (BattleScene.cellSize[0] + 2) * 3 - (BattleScene.cellSize[0] + 2 >> 1);
		int y = 320 - (BattleScene.cellSize[1] << 1) - 10;

		for (int i = 0; i < this.slots.length; ++i) {
			// The value is read as a short; zero or a negative value draws only an empty outline.
			short value = (short) this.slots[i][1];
			byte state = (byte) this.slots[i][2];
			if (value > 0) {
				g.setClip(0, 0, 240, 320);
				switch (state) {
				case 0:
					g.setColor(-16776961);
					break;
				case 1:
					if (this.tick % 2 == 0) {
						g.setColor(-16711936);
					} else {
						g.setColor(-1);
					}
					break;
				case 2:
					g.setColor(-1);
					break;
				case 3:
					g.setColor(-65536);
					break;
				case 4:
					g.setColor(-1);
				}

				Skill content;
				if ((content = GameManager.getInstance().world.findSkill(value)) != null) {
					// Except in state 1, a rectangle one pixel larger on every side forms the
					// border in the state colour. The cell is then filled and the skill drawn over
					// it; a value with no matching skill draws nothing.
					if (state != 1) {
						g.fillRect(x + i * (BattleScene.cellSize[0] + 2) - 1, y - 1, BattleScene.cellSize[0] + 2, BattleScene.cellSize[1] + 2);
					}

					g.setColor(-16777216);
					g.fillRect(x + i * (BattleScene.cellSize[0] + 2), y, BattleScene.cellSize[0], BattleScene.cellSize[1]);
					content.draw(g, x + i * (BattleScene.cellSize[0] + 2), y, 20);
				}
			} else {
				g.setColor(-1);
				g.drawRect(x + i * (BattleScene.cellSize[0] + 2), y, BattleScene.cellSize[0], BattleScene.cellSize[1]);
			}
		}

		int current;
		// Only a current slot whose short value is at least 10000 gets the pulse overlay, placed 5
		// pixels up and left and clipped to the image size.
		if ((current = (short) this.slots[this.currentSlot][1]) >= 10000) {
			int x2 = x + this.currentSlot * (BattleScene.cellSize[0] + 2) - 5;
			int y2 = y - 5;
			g.setClip(x2, y2, BattleScene.highlightImage.getWidth(), BattleScene.highlightImage.getHeight());
			// Even steps of tick % 8 use highlightImage and odd steps use highlightImageAlt, with
			// frame pulseFrames[step / 2]. For example, tick 13 gives step 5, the alternate image
			// and frame 3.
			int state = this.tick % 8;
			if ((state %= 8) % 2 == 0) {
				GameUtils.drawImageRegion(g, BattleScene.highlightImage, x2, y2, this.pulseFrames[state >> 1], 20);
			} else {
				GameUtils.drawImageRegion(g, BattleScene.highlightImageAlt, x2, y2, this.pulseFrames[state >> 1], 20);
			}
		}

	}
}
