/*
 * Skill record read from a binary stream, drawn as front and back icons from shared sheets with a
 * cooldown sweep on top, and checked for usability by isActive. readFrom fixes the order of fields
 * in the record, and a skillId of -1 ends the record after the first three shorts. Time values are
 * multiplied by 10 when read. drawIcons shades a pie segment from the larger of the skill's own
 * remaining cooldown fraction and the shared world fraction, clipped to the icon cell.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public final class Skill extends ItemStats {
	public short skillId;
	public short maxLevel;
	public short level;
	public byte group;
	public short frontIcon;
	public short backIcon;
	public boolean learnable;
	public byte targetType;
	public String name;
	public byte rangeType;
	public byte effectType;
	public long casterStates;
	public long targetStates;
	public int manaCost;
	public int range;
	public int cooldown;
	public int cooldownLeft;
	public int globalCooldown;
	public int channelTime;
	private boolean enabled;
	public byte requiredFlag;

	public Skill() {
		this.skillId = 0;
		this.level = 0;
		this.frontIcon = 0;
		this.backIcon = 0;
		this.learnable = false;
		this.targetType = 0;
		this.rangeType = 0;
		this.effectType = 0;
		this.casterStates = 0L;
		this.targetStates = 0L;
		this.manaCost = 0;
		this.range = 0;
		this.cooldown = 0;
		this.cooldownLeft = 0;
		this.globalCooldown = 0;
		this.channelTime = 0;
		this.requiredFlag = 0;
	}

	public final synchronized void readFrom(DataInputStream dataInputStream)
			throws IOException {
		this.skillId = dataInputStream.readShort();
		this.maxLevel = dataInputStream.readShort();
		this.level = dataInputStream.readShort();
		// A skillId of -1 marks an empty slot. Only id, max level and level are read, and every
		// other field keeps its previous value.
		if (this.skillId == -1) {
			return;
		}
		this.group = dataInputStream.readByte();
		// A zero byte means enabled, and any other value disables the skill.
		this.enabled = (dataInputStream.readByte() == 0);
		this.frontIcon = dataInputStream.readShort();
		this.backIcon = dataInputStream.readShort();
		this.name = dataInputStream.readUTF();
		this.learnable = (dataInputStream.readByte() != 0);
		// castType, castAction, castEffect, channelAction, channelEffect and spirit are fields
		// inherited from ItemStats.
		this.castType = dataInputStream.readByte();
		this.targetType = dataInputStream.readByte();
		this.rangeType = dataInputStream.readByte();
		this.effectType = dataInputStream.readByte();
		this.castAction = dataInputStream.readShort();
		this.castEffect = dataInputStream.readShort();
		this.channelAction = dataInputStream.readShort();
		this.channelEffect = dataInputStream.readShort();
		// This short is read and discarded so the following fields line up with the stream.
		dataInputStream.readShort();
		this.spirit = dataInputStream.readShort();
		this.casterStates = dataInputStream.readLong();
		this.targetStates = dataInputStream.readLong();
		this.manaCost = dataInputStream.readInt();
		// Cooldowns and channel time are scaled by 10. For example, a stored cooldown of 3 becomes
		// 30.
		this.cooldown = dataInputStream.readInt() * 10;
		this.globalCooldown = dataInputStream.readInt() * 10;
		this.channelTime = dataInputStream.readShort() * 10;
		this.range = dataInputStream.readShort();
		this.requiredFlag = dataInputStream.readByte();
	}

	public final synchronized void release() {
		// Only the name string is dropped; the numeric fields remain.
		this.name = null;
	}

	public final synchronized void draw(Graphics g, int x, int y, int anchor) {
		this.drawIcons(g, x, y, anchor, this.frontIcon, this.backIcon);
	}

	private synchronized void drawIcons(Graphics g, int x, int y, int anchor,
			short front, short back) {
		short frontIndex;
		// front icon indices are stored one-based
		if ((frontIndex = (short) (front - 1)) != -1) {
			GameCanvas.drawClippedRegion(g, BattleScene.frontSheet, frontIndex
					% BattleScene.iconGridSize[2]
					* BattleScene.iconGridSize[0],
					frontIndex / BattleScene.iconGridSize[2]
							* BattleScene.iconGridSize[1],
					BattleScene.iconGridSize[0], BattleScene.iconGridSize[1], 0,
					x, y, anchor);
		}
		// Back icon indices are used as they are, unlike front ones, and -1 means none. The cell
		// is found from iconGridSize[2] columns: index 5 in a 4-column sheet maps to column 1, row
		// 1.
		if (back != -1) {
			short backIndex = back;
			GameCanvas.drawClippedRegion(g, BattleScene.backSheet,
					backIndex % BattleScene.iconGridSize[2]
							* BattleScene.iconGridSize[0],
					backIndex / BattleScene.iconGridSize[2]
							* BattleScene.iconGridSize[1],
					BattleScene.iconGridSize[0], BattleScene.iconGridSize[1], 0,
					x, y, anchor);
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// Clipping to the icon cell confines the arc, drawn at twice the cell size, to the icon.
		g.setClip(x, y, BattleScene.iconGridSize[0],
				BattleScene.iconGridSize[1]);
		int baseHit = GameManager.getInstance().world.castDelay;
		int magicDefense;
		// overlay the larger of the skill's own and the shared remaining fraction
		if ((magicDefense = GameManager.getInstance().world.moveX) != 0
				|| this.cooldown != 0) {
			final int cooldown = this.cooldown;
			if (this.cooldownLeft > 0 || baseHit > 0) {
				// Cross-multiplying compares cooldownLeft/cooldown with castDelay/moveX without
				// dividing. For example, 10/40 against 5/50 picks the skill's own fraction, since
				// 10*50 > 40*5.
				if (this.cooldownLeft * magicDefense > cooldown * baseHit) {
					if (this.cooldown > 0) {
						// The sweep starts 90 degrees minus the elapsed fraction of 360 and spans
						// the remaining fraction as a negative arc. For example, cooldown 40 with
						// 10 left gives a start of -180 and an arc of -90.
						GameUtils
								.fillArcWithAlpha(
										g,
										-1438172364,
										x + BattleScene.iconGridSize[0] / 2,
										y + BattleScene.iconGridSize[1] / 2,
										BattleScene.iconGridSize[0] << 1,
										90 - (this.cooldown - this.cooldownLeft)
												* 360 / this.cooldown,
										-this.cooldownLeft * 360 / this.cooldown);
					}
				} else if (magicDefense > 0) {
					// Otherwise the shared fraction is drawn, but only when moveX is positive, so
					// the divisions by it never use zero.
					GameUtils.fillArcWithAlpha(g, -1438172364, x
							+ BattleScene.iconGridSize[0] / 2, y
							+ BattleScene.iconGridSize[1] / 2,
							BattleScene.iconGridSize[0] << 1, 90
									- (magicDefense - baseHit) * 360
									/ magicDefense, -baseHit * 360
									/ magicDefense);
				}
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Returns false for null, for a disabled skill, or for castType 3, and true otherwise.
	 */
	public static boolean isActive(Skill skill) {
		if (skill == null) {
			return false;
		}
		if (!skill.enabled) {
			return false;
		}
		if (skill.castType == 3) {
			return false;
		}
		return true;
	}
}
