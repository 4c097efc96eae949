/*
 * Abstract base for combat actors in a BattleScene, holding faction, stats, action points, buffs
 * and debuffs, skill shortcut bars and a waypoint queue. Each onUpdate may record and send the
 * unit's path, then followWaypoint steps it toward the first queued point, or idles it when none
 * is queued. resolveEffects drains the pendingEffects entries queued against this unit: it finds
 * each affected unit in the scene, plays hit reactions and queues floating numbers when the
 * controlled actor is involved. Skill bars are filled by readSkillSlots and later used by
 * handleShortcutKeys through the subclass's computeCost. Several methods cast scene to
 * BattleScene, so the unit must live in one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.Actor;
import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public abstract class BattleUnit extends Actor
{
	/**
	 * Both faction tables have six entries at matching indices, a short and a long label for each.
	 */
	public static final String[] factionNames = { "任意", "昆", "泰", "中立", "敌对", "洞" };
	public String roleName = null;
	public int level = 0;
	/**
	 * Read by isFriendly: camp 4 is friendly only with itself, and camps 0 and 3 are friendly with
	 * any camp other than 4.
	 */
	public byte campId = 0;
	public static final String[] factionLabels = { "无 ", "昆仑", "泰山", "中立", "敌对", "洞庭" };
	public int attackPower = 0;
	public int defensePower = 0;
	public int speedValue = 0;
	public int scale2;
	public int step;
	/**
	 * Kept within 0..maxActionPoints by addActionPoints; both values start at 1.
	 */
	public int actionPoints;
	public int maxActionPoints;
	public byte roleType = 0;
	/**
	 * Facing 0..3, set as animationIndex % 4 by setAnimation; moveByDirection moves 0 along +x, 1
	 * along +y, 2 along -x and 3 along -y.
	 */
	public byte direction = 0;
	/**
	 * Copy of direction taken in setAnimation before the index changes; onUpdate compares the two
	 * to record turns.
	 */
	private byte lastDirection = 0;
	public BattleUnit target;
	public int statusFlags = 0;
	/** Life state (状态): 8 at peace, 16 in combat, 32 dead. */
	public byte lifeState = 0;
	public int stunTimer = 0;
	public int comboCount = 0;
	/** Place and colour on the HUD minimap, set by NoviceGuideScreen.refresh. */
	public int iconX, iconY, iconColor;
	public byte aiMode = 0;
	public String caption = null;
	public boolean recording = false;
	public ObjectList history = new ObjectList();
	public Vector pendingEffects = new Vector();
	public ItemStats activeSkill;
	public EffectAnimator skillEffect;
	/**
	 * Queue of short[]{x, y} waypoints; pushWaypoint and followWaypoint both lock on it.
	 */
	private ObjectList commandQueue = new ObjectList(5,5);
	public Vector buffs = new Vector();
	public Vector debuffs = new Vector();
	/**
	 * Shortcut bars as [bar][slot][type, key, ...]; type 0 is empty, and types 1, 2 and 3 are
	 * turned into objects by createSkillObject.
	 */
	public long[][][] skillSlots;
	/**
	 * Bar of skillSlots used by the number keys; key 4096 cycles it.
	 */
	public int shortcutIndex = 0;
	
	static
	{
		Integer[] integers = { new Integer(0), new Integer(1), new Integer(2), new Integer(3), new Integer(4),
				new Integer(5), new Integer(6), new Integer(7), new Integer(8), new Integer(9), new Integer(10),
				new Integer(11), new Integer(12), new Integer(13), new Integer(14), new Integer(15), new Integer(16),
				new Integer(17), new Integer(18), new Integer(19), new Integer(20) };
	}
	
	/**
	 * step, scale2 and both action point values start at 1.
	 */
	public BattleUnit(){
		this.step = 1;
		this.scale2 = 1;
		this.actionPoints = (this.maxActionPoints = 1);
	}
	
	/**
	 * Same defaults as the no-argument constructor, applied after the registry-taking Actor
	 * constructor.
	 */
	public BattleUnit(ObjectRegistry registry){
		super(registry);
		this.step = 1;
		this.scale2 = 1;
		this.actionPoints = (this.maxActionPoints = 1);
	}
	
	/**
	 * Uses walking animation dir + 4 with a speed of this.scale on one axis; vertical moves mirror
	 * the sprite when the unit faces direction 2, so a left-facing unit stays left-facing.
	 */
	public void moveByDirection(int dir)
	{
		switch (dir)
		{
		case 0:
			this.flipX = false;
			setAnimationWithVelocity(dir + 4, this.scale, 0, true, false);
			break;
		case 1:
			if (this.direction == 2) {
				this.flipX = true;
			}
			setAnimationWithVelocity(dir + 4, 0, this.scale, true, false);
			break;
		case 2:
			this.flipX = false;
			setAnimationWithVelocity(dir + 4, -this.scale, 0, true, false);
			break;
		case 3:
			if (this.direction == 2) {
				this.flipX = true;
			}
			setAnimationWithVelocity(dir + 4, 0, -this.scale, true, false);
		}
	}
	
	/**
	 * Like moveByDirection, but delta is passed as given on both horizontal cases, so the caller
	 * supplies the sign; followWaypoint passes negative deltas for directions 2 and 3.
	 */
	public void moveWithDelta(int dir, int delta)
	{
		switch (dir)
		{
		case 0:
			this.flipX = false;
			setAnimationWithVelocity(dir + 4, delta, 0, true, false);
			break;
		case 1:
			if (this.direction == 2) {
				this.flipX = true;
			}
			setAnimationWithVelocity(dir + 4, 0, delta, true, false);
			break;
		case 2:
			this.flipX = false;
			setAnimationWithVelocity(dir + 4, delta, 0, true, false);
			break;
		case 3:
			if (this.direction == 2) {
				this.flipX = true;
			}
			setAnimationWithVelocity(dir + 4, 0, delta, true, false);
		}
	}
	
	/**
	 * Zero velocity on animation index dir, below the 4..7 range used for walking.
	 */
	public void resetMove(int dir)
	{
		setAnimationWithVelocity(dir + 0, 0, 0, true, false);
	}
	
	/**
	 * Switches to animation index unless data is missing or the same index is set without force;
	 * direction follows as index % 4, so index 6 gives 2. The first frame image is the low 10 bits
	 * of the set's first entry; an index past the table wraps, so 10 with 8 sets uses set 2, and
	 * an empty set keeps the old image.
	 */
	public void setAnimation(int index, boolean force)
	{
		try
		{
			if ((this.animation == null) || (this.animation.frames == null)) {
				return;
			}
			// Taken before the early return, so even a no-op call brings lastDirection up to date.
			this.lastDirection = this.direction;
			if ((!force) && (this.animationIndex == index)) {
				return;
			}
			if (this.animationIndex != index) {
				// prevAnimationIndex changes only on a real switch, so a forced replay keeps the
				// earlier value.
				this.prevAnimationIndex = this.animationIndex;
			}
			this.animationIndex = index;
			this.direction = ((byte)(this.animationIndex % 4));
			this.frameIndex = 0;
			if (this.animationIndex >= 0) {
				if ((this.animation == null) || (this.animation.frames == null) || (this.animationIndex >= this.animation.frames.length))
				{
					if (this.animation != null) {
						this.frameImage = (this.animation.frames[(this.animationIndex % this.animation.frames.length)][0] & 0x3FF);
					}
				}
				else if (this.animation.frames[this.animationIndex].length != 0) {
					this.frameImage = (this.animation.frames[this.animationIndex][0] & 0x3FF);
				}
			}
			this.frameTicks = 0;
			this.animationEnded = false;
		}
		catch (Exception ex)
		{
			GameUtils.logException(ex);
		}
	}
	
	/**
	 * While recording, every tenth frame sends the history plus the current point through
	 * sendPairList under roleType and clears it; between sends a point is added whenever direction
	 * differs from lastDirection. Waypoint following runs each frame either way.
	 */
	public void onUpdate()
	{
		super.onUpdate();
		if (this.recording)
		{
			if (this.history == null) {
				this.history = new ObjectList();
			}
			if (this.scene.frameCount % 10 == 0)
			{
				// position packed as x in the low and y in the high 16 bits
				int pos = this.posX | this.posY << 16;
				this.history.add(new Integer(pos));

				// Sent with the point just added, then cleared, so each batch holds only the
				// points since the previous send.
				PacketSender.sendPairList(this.roleType, this.history);
				this.history.clear();
			}
			if (this.direction != this.lastDirection)
			{
				int pos = this.posX | this.posY << 16;
				this.history.add(new Integer(pos));
			}
		}
		followWaypoint();
	}
	
	/**
	 * The base move runs only while no scene script runs (none, or finished).
	 */
	public void move()
	{
		if ((this.scene.transitions == null) || (this.scene.transitions.finished)) {
			super.move();
		}
	}
	
	/**
	 * Sets facing from where the other unit lies: up and left gives 3 mirrored, left gives 2,
	 * above gives 3, and anything else, including the same spot, gives 0. For example, other at
	 * (10, 5) and self at (20, 20) gives 3 mirrored. Only direction and flipX change; a null unit
	 * is ignored.
	 */
	public final void faceTarget(BattleUnit other)
	{
		if (other == null) {
			return;
		}
		if ((other.posY < this.posY) && (other.posX < this.posX))
		{
			this.flipX = true;
			this.direction = 3;
		}
		else if (other.posX < this.posX)
		{
			this.flipX = false;
			this.direction = 2;
		}
		else if (other.posY < this.posY)
		{
			this.flipX = false;
			this.direction = 3;
		}
		else
		{
			this.flipX = false;
			this.direction = 0;
		}
	}
	
	/**
	 * Same camp wins first, so 4 and 4 is friendly; otherwise either side in camp 4 is hostile,
	 * either side in 0 or 3 is friendly, and the rest are hostile. For example, 1 and 3 gives true
	 * and 1 and 2 gives false.
	 */
	public final boolean isFriendly(BattleUnit other)
	{
		if (other.campId == this.campId) {
			return true;
		}
		if ((this.campId != 4) && (other.campId != 4))
		{
			if ((this.campId != 0) && (other.campId != 0))
			{
				if ((this.campId != 3) && (other.campId != 3))
				{
					return false;
				}
				return true;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Only the other unit's roleType is checked; this unit's own type plays no part.
	 */
	public final boolean isSameFactionAndType(BattleUnit other)
	{
		if ((other.campId == this.campId) && (other.roleType == 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false on an empty queue; otherwise handles every entry and empties the queue,
	 * returning true. Entries whose flag bit 2 is clear only queue a style-4 number; the rest play
	 * hit reactions for negative amounts and queue a number styled by sign and bit 1. Numbers are
	 * queued only when this unit or the affected unit is the controlled actor.
	 */
	public final boolean resolveEffects(boolean disable)
	{
		if (this.pendingEffects.size() == 0) {
			return false;
		}
		BattleScene game = (BattleScene)this.scene;
		BattleUnit mainPlayer = ((BattleScene)this.scene).controlledActor;
		for (int i = 0; i < this.pendingEffects.size(); i++)
		{
			// entry layout: unit type, unit key, amount, flag bits
			long[] ls = (long[])((long[])this.pendingEffects.elementAt(i));
			byte type = (byte)ls[0];
			long key = ls[1];
			int amount = (int)ls[2];
			boolean aniMiss = (ls[3] & 1L) == 1L;
			// True when bit 2 is clear, the reverse of the other flag tests.
			boolean aniCritical = (ls[3] & 2L) == 0L;
			boolean attackAll = (ls[3] & 4L) == 4L;
			boolean aniDrop = (ls[3] & 8L) == 8L;
			
			BattleUnit unit;
			if (((unit = (BattleUnit)game.findUnit(type, key)) == null) || (unit.statusFlags == 32))
			{
				// With the vector emptied, size becomes 0 and the loop ends, so later entries are
				// dropped as well.
				this.pendingEffects.removeAllElements();
				continue;
			}
			if (aniCritical) {
				if ((unit == mainPlayer) || (this == mainPlayer))
				{
					int[] sfxParams = new int[7];
					sfxParams[0] = 4;
					// Screen position within 5 pixels of the unit and about 30 pixels above it;
					// for a unit at posX 200 with cameraX 120, x is near 75 to 85.
					sfxParams[1] = GameUtils.randomInt(unit.posX - this.scene.cameraX - 5, unit.posX - this.scene.cameraX + 5);
					sfxParams[2] = GameUtils.randomInt(unit.posY - this.scene.cameraY - 30 - 5, unit.posY - this.scene.cameraY - 30 + 5);
					sfxParams[3] = BattleScene.directionTable[sfxParams[0]][0];
					sfxParams[4] = BattleScene.directionTable[sfxParams[0]][1];
					sfxParams[5] = amount;
					sfxParams[6] = 10;
					game.queueEffect(sfxParams);
				}
			} else {
				if (amount < 0)
				{
					switch (type)
					{
					case 0:
						if (attackAll)
						{
							// Type 0 units are cast to PlayerRole here, so findUnit must return
							// one for that type.
							PlayerRole tempPlayerRole = (PlayerRole)unit;
							tempPlayerRole.channeling = false;
							tempPlayerRole.clearStun();
							PlayerRole.hideMessage();
						}
						if ((aniMiss) && (unit.canAct(attackAll))) {
							// Bit 1 selects animation base 68 over 64 for type 0, and 16 over 12
							// for types 1 and 2, offset by the unit's facing; canAct gets bit 4.
							unit.setAnimationLoop(68 + unit.direction, false, true);
						} else if ((!aniMiss) && (unit.canAct(attackAll))) {
							unit.setAnimationLoop(64 + unit.direction, false, true);
						}
						break;
					case 1:
					case 2:
						if ((aniMiss) && (unit.canAct(attackAll))) {
							unit.setAnimationLoop(16 + unit.direction, false, true);
						} else if ((!aniMiss) && (unit.canAct(attackAll))) {
							unit.setAnimationLoop(12 + unit.direction, false, true);
						}
						break;
					}
					game.playEffect(41, unit.posX + GameUtils.randomInt(-5, 5), unit.posY + GameUtils.randomInt(-5, 5));
				}
				// Zero amounts show only when bit 8 is set.
				if (((unit != mainPlayer) && (this != mainPlayer)) || ((amount == 0) && (aniDrop == false))) {
					continue;
				}
				// Style from sign and bit 1: amount -30 with bit 1 clear gives (1 << 1) | 1 = 3,
				// and amount 50 with bit 1 set gives 0.
				int idx = (amount >= 0 ? 0 : 1) << 1 | (aniMiss ? 0 : 1);
				int[] sfxParams = new int[7];
				sfxParams[0] = idx;
				sfxParams[1] = GameUtils.randomInt(unit.posX - this.scene.cameraX - 5, unit.posX - this.scene.cameraX + 5);
				sfxParams[2] = GameUtils.randomInt(unit.posY - this.scene.cameraY - 30 - 5, unit.posY - this.scene.cameraY - 30 + 5);
				sfxParams[3] = BattleScene.directionTable[sfxParams[0]][0];
				sfxParams[4] = BattleScene.directionTable[sfxParams[0]][1];
				sfxParams[5] = amount;
				sfxParams[6] = 10;
				game.queueEffect(sfxParams);
			}
		}
		this.pendingEffects.removeAllElements();
		return true;
	}

	
	/**
	 * Adds, then clamps: 3 points, max 5 and delta 4 gives 5; delta -10 gives 0.
	 */
	public final void addActionPoints(int delta)
	{
		this.actionPoints += delta;
		this.actionPoints = GameUtils.clamp(this.actionPoints, 0, this.maxActionPoints);
	}
	
	/**
	 * Decides whether a unit plays a hit reaction; resolveEffects passes the entry's bit-4 flag.
	 */
	public abstract boolean canAct(boolean paramBoolean);
	
	public void clearTarget()
	{
		this.target = null;
	}
	
	/**
	 * Appends the point array itself, skipping it only when it equals the last queued point, so
	 * non-consecutive repeats are kept.
	 */
	public final void pushWaypoint(short[] pt)
	{
		synchronized (this.commandQueue)
		{
			short[] last;
			if ((this.commandQueue.size() > 0) && ((last = (short[])this.commandQueue.get(this.commandQueue.size() - 1))[0] == pt[0]) && (last[1] == pt[1])) {
				return;
			}
			this.commandQueue.add(pt);
		}
	}
	
	/**
	 * Moves toward the first waypoint one axis at a time, x before y, at most this.scale per step,
	 * with position offsets scaled by 1024. For example, a target 3 to the right with scale 2048
	 * gives min(2048, 3072) = 2048.
	 */
	public void followWaypoint()
	{
		synchronized (this.commandQueue)
		{
			if ((this.commandQueue != null) && (this.commandQueue.size() > 0))
			{
				short[] nextWaypointt = (short[])this.commandQueue.get(0);

				int dx = this.posX - nextWaypointt[0];

				int dy = this.posY - nextWaypointt[1];
				
				if (dx != 0)
				{
					this.flipX = false;
					if (dx > 0) {
						moveWithDelta(2, Math.max(-this.scale, -dx << 10));
					} else {
						moveWithDelta(0, Math.min(this.scale, -dx << 10));
					}
				}
				else if (dy != 0)
				{
					if (this.direction == 2) {
						this.flipX = true;
					}
					if (dy > 0) {
						moveWithDelta(3, Math.max(-this.scale, -dy << 10));
					} else {
						moveWithDelta(1, Math.min(this.scale, -dy << 10));
					}
				}
				// The point is popped once both scaled offsets fit in one step; with scale 1024,
				// an offset of 1 counts as arrived.
				if ((Math.abs(dx << 10) <= this.scale) && (Math.abs(dy << 10) <= this.scale)) {
					this.commandQueue.removeAt(0);
				}
			}
			else {
				// An empty queue idles the unit in its current facing.
				resetMove(this.direction);
			}
		}
	}
	
	/**
	 * When this unit is the controlled actor's target, the shared cursor is moved to it and drawn
	 * first, so the body paints over it. This needs controlledActor set whenever scene is set.
	 */
	public void paint(Graphics g, int dx, int dy)
	{
		if ((this.scene != null) && (this == ((BattleScene)this.scene).controlledActor.target))
		{
			BattleScene.cursor.posX = this.posX;
			BattleScene.cursor.posY = this.posY;
			BattleScene.cursor.paint(g, dx, dy);
		}
		super.paint(g, dx, dy);
	}
	
	/**
	 * Draws at zero offset and skips the target cursor.
	 */
	public final void paintBody(Graphics g)
	{
		super.paint(g, 0, 0);
	}
	
	/**
	 * Empties and nulls the lists after the Actor release, so findBuff, addBuff, pushWaypoint and
	 * the like must not be called afterward.
	 */
	public void release()
	{
		super.release();
		this.roleName = null;
		if (this.history != null)
		{
			this.history.clear();
			this.history = null;
		}
		if (this.pendingEffects != null)
		{
			this.pendingEffects.removeAllElements();
			this.pendingEffects = null;
		}
		if (this.commandQueue != null)
		{
			this.commandQueue.clear();
			this.commandQueue = null;
		}
		if (this.buffs != null)
		{
			this.buffs.removeAllElements();
			this.buffs = null;
		}
		if (this.debuffs != null)
		{
			this.debuffs.removeAllElements();
			this.debuffs = null;
		}
		this.target = null;
		this.skillEffect = null;
	}

	/**
	 * Same cleanup as release, run after the Actor unload.
	 */
	public void unload()
	{
		super.unload();
		this.roleName = null;
		if (this.history != null)
		{
			this.history.clear();
			this.history = null;
		}
		if (this.pendingEffects != null)
		{
			this.pendingEffects.removeAllElements();
			this.pendingEffects = null;
		}
		if (this.commandQueue != null)
		{
			this.commandQueue.clear();
			this.commandQueue = null;
		}
		if (this.buffs != null)
		{
			this.buffs.removeAllElements();
			this.buffs = null;
		}
		if (this.debuffs != null)
		{
			this.debuffs.removeAllElements();
			this.debuffs = null;
		}
		this.target = null;
		this.skillEffect = null;
	}
	
	/**
	 * Empties both lists but keeps them, unlike release and unload.
	 */
	public final void clearBuffLists()
	{
		if (this.buffs != null) {
			this.buffs.removeAllElements();
		}
		if (this.debuffs != null) {
			this.debuffs.removeAllElements();
		}
	}
	
	/**
	 * Matches id against each BuffIcon's expireTime, buffs before debuffs, and returns the first
	 * hit or null.
	 */
	public final BuffIcon findBuff(long id)
	{
		for (int i = 0; i < this.buffs.size(); i++)
		{
			BuffIcon bUfficon;
			if ((bUfficon = (BuffIcon)this.buffs.elementAt(i)).expireTime == id) {
				return bUfficon;
			}
		}
		for (int i = 0; i < this.debuffs.size(); i++)
		{
			BuffIcon dUfficon;
			if ((dUfficon = (BuffIcon)this.debuffs.elementAt(i)).expireTime == id) {
				return dUfficon;
			}
		}
		return null;
	}
	
	/**
	 * An existing id is refreshed in place as kind 0; a new id is added only while fewer than 6
	 * buffs exist, so a seventh is silently ignored.
	 */
	public final void addBuff(long id, short level, int duration)
	{
		for (int i = 0; i < this.buffs.size(); i++)
		{
			BuffIcon buff;
			if ((buff = (BuffIcon)this.buffs.elementAt(i)).expireTime == id)
			{
				buff.setData((byte)0, id, level, duration);
				return;
			}
		}
		if (this.buffs.size() < 6)
		{
			BuffIcon buff;
			(buff = new BuffIcon()).setData((byte)0, id, level, duration);
			this.buffs.addElement(buff);
		}
	}
	
	/**
	 * Removes only the first matching buff.
	 */
	public final void removeBuff(long id)
	{
		for (int i = 0; i < this.buffs.size(); i++)
		{
			BuffIcon buff;
			if ((buff = (BuffIcon)this.buffs.elementAt(i)).expireTime == id)
			{
				this.buffs.removeElementAt(i);
				return;
			}
		}
	}
	
	/**
	 * Same as addBuff for debuffs, as kind 1, with its own cap of 6.
	 */
	public final void addDebuff(long id, short level, int duration)
	{
		for (int i = 0; i < this.debuffs.size(); i++)
		{
			BuffIcon buff;
			if ((buff = (BuffIcon)this.debuffs.elementAt(i)).expireTime == id)
			{
				buff.setData((byte)1, id, level, duration);
				return;
			}
		}
		if (this.debuffs.size() < 6)
		{
			BuffIcon buff;
			(buff = new BuffIcon()).setData((byte)1, id, level, duration);
			this.debuffs.addElement(buff);
		}
	}
	
	/**
	 * Removes only the first matching debuff.
	 */
	public final void removeDebuff(long id)
	{
		for (int i = 0; i < this.debuffs.size(); i++)
		{
			BuffIcon buff;
			if ((buff = (BuffIcon)this.debuffs.elementAt(i)).expireTime == id)
			{
				this.debuffs.removeElementAt(i);
				return;
			}
		}
	}
	
	public final boolean hasBuffOrDebuff(long id)
	{
		// Ids 0 and -1 return true without searching either list.
		if ((id == 0L) || (id == -1L))
		{
			return true;
		}
		int buffCount = this.buffs.size();
		for (int i = 0; i < buffCount; i++)
		{
			BuffIcon buff;
			if ((buff = (BuffIcon)this.buffs.elementAt(i)).expireTime == id) {
				return true;
			}
		}
		int debuffCount = this.debuffs.size();
		for (int i = 0; i < debuffCount; i++)
		{
			BuffIcon buff;
			if ((buff = (BuffIcon)this.debuffs.elementAt(i)).expireTime == id) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads a count of 0 to 16, then per slot an int type and, for non-zero types, a long key.
	 * Slot i goes to bar i / 8 at index i % 8 in two bars of count / 2, so only counts of 0 and 16
	 * pass; 10 gives bars of 5 and slot 5 throws. The field is replaced only after every read
	 * succeeds.
	 */
	public final void readSkillSlots(DataInputStream dis)
	throws IOException
	{
		int max = dis.readInt();
		if ((max < 0) || (max > 16)) {
			throw new IOException("invalid skill slot count: " + max);
		}
		long[][][] skillSlots = new long[2][max / 2][3];
		for (int i = 0; i < max; i++)
		{
			int j = i / 8;
			int k = i % 8;
			if (k >= skillSlots[j].length) {
				throw new IOException("invalid skill slot count: " + max);
			}
			skillSlots[j][k][0] = dis.readInt();
			if (skillSlots[j][k][0] != 0) {
				skillSlots[j][k][1] = dis.readLong();
			}
		}
		this.skillSlots = skillSlots;
	}
	
	/**
	 * Requires skillSlots to be loaded; builds the object from the slot's type and key.
	 */
	public final Object getSkillSlot(int row, int col)
	{
		if (this.skillSlots[row][col] == null) {
			return null;
		}
		long[] slot;
		return createSkillObject((int)(slot = this.skillSlots[row][col])[0], slot[1]);
	}
	
	/**
	 * Type 1 looks up a skill by the key cut to a short, type 2 an item in group 0, and type 3
	 * wraps the key in a new MenuEntry. Other types, or failed lookups, give null.
	 */
	public static Object createSkillObject(int type, long secondary)
	{
		Item2 item;
		switch (type)
		{
		case 1: 
			Skill skill;
			if ((skill = GameManager.getInstance().world.findSkill((short)secondary)) != null) {
				return skill;
			}
			break;
		case 2: 
			if ((item = PlayerRole.findItemByKey((byte) 0, secondary)) != null) {
				return item;
			}
			break;
		case 3: 
			MenuEntry mi;
			if ((mi = new MenuEntry(secondary)) != null) {
				return mi;
			}
			break;
		}
		return null;
	}
	
	/**
	 * Only slots of type 1 with key F are matched, and they take newID as their key.
	 */
	public final void replaceSkillSlot(int type, long F, long newID)
	{
		if (this.skillSlots == null) {
			return;
		}
		for (int i = 0; i < this.skillSlots.length; i++) {
			for (int j = 0; j < this.skillSlots[i].length; j++) {
				if ((this.skillSlots[i][j][0] == 1L) && (this.skillSlots[i][j][1] == F)) {
					this.skillSlots[i][j][1] = newID;
				}
			}
		}
	}
	
	/**
	 * Matching type-1 slots are reset to empty, with type and key both 0.
	 */
	public final void clearSkillSlot(int type, long F)
	{
		if (this.skillSlots == null) {
			return;
		}
		for (int i = 0; i < this.skillSlots.length; i++) {
			for (int j = 0; j < this.skillSlots[i].length; j++) {
				if ((this.skillSlots[i][j][0] == 1L) && (this.skillSlots[i][j][1] == F))
				{
					this.skillSlots[i][j][0] = 0L;
					this.skillSlots[i][j][1] = 0L;
				}
			}
		}
	}
	
	/**
	 * Empties each skill slot whose skill is not found or has level 0 or less; other slot types
	 * are left alone.
	 */
	public final void pruneSkillSlots()
	{
		if (this.skillSlots == null) {
			return;
		}
		for (int i = 0; i < this.skillSlots.length; i++)
		{
			if (this.skillSlots[i] == null) {
				continue;
			}
			for (int j = 0; j < this.skillSlots[i].length; j++)
			{
				if (this.skillSlots[i][j] == null) {
					continue;
				}
				if (this.skillSlots[i][j][0] == 1L)
				{
					Skill skill;
					if (((skill = (Skill)createSkillObject((byte)this.skillSlots[i][j][0], this.skillSlots[i][j][1])) == null) || (skill.level <= 0))
					{
						this.skillSlots[i][j][0] = 0L;
						this.skillSlots[i][j][1] = 0L;
					}
				}
			}
		}
	}
	
	/**
	 * useShortcut passes it the raw long[] slot of the active bar.
	 */
	public abstract int computeCost(Object paramObject);
	
	/**
	 * Requires skillSlots to be loaded; a column past the bar's length does nothing.
	 */
	private void useShortcut(int col)
	{
		if (col < this.skillSlots[this.shortcutIndex].length) {
			computeCost(this.skillSlots[this.shortcutIndex][col]);
		}
	}
	
	/**
	 * Key bits 16 to 2048 map to columns 0 to 7, each bit doubling. Only the first pressed key is
	 * handled, and macros are reset before each action. Key 4096 cycles the bar, wrapping after
	 * the last, so with 2 bars 0 goes to 1 and back to 0, then reloads the HUD slots and shows the
	 * 1-based bar number.
	 */
	public final void handleShortcutKeys()
	{
		if (GameCanvas.isKeyPressed(16))
		{
			GameManager.getInstance().world.resetMacros();
			useShortcut(0);
		}
		else if (GameCanvas.isKeyPressed(32))
		{
			GameManager.getInstance().world.resetMacros();
			useShortcut(1);
		}
		else if (GameCanvas.isKeyPressed(64))
		{
			GameManager.getInstance().world.resetMacros();
			useShortcut(2);
		}
		else if (GameCanvas.isKeyPressed(128))
		{
			GameManager.getInstance().world.resetMacros();
			useShortcut(3);
		}
		else if (GameCanvas.isKeyPressed(256))
		{
			GameManager.getInstance().world.resetMacros();
			useShortcut(4);
		}
		else if (GameCanvas.isKeyPressed(512))
		{
			GameManager.getInstance().world.resetMacros();
			useShortcut(5);
		}
		else if (GameCanvas.isKeyPressed(1024))
		{
			GameManager.getInstance().world.resetMacros();
			useShortcut(6);
		}
		else if (GameCanvas.isKeyPressed(2048))
		{
			GameManager.getInstance().world.resetMacros();
			useShortcut(7);
		}
		else if (GameCanvas.isKeyPressed(4096))
		{
			GameManager.getInstance().world.resetMacros();
			BattleUnit tempObj = this;
			if (tempObj.skillSlots != null) {
				// cycle to the next shortcut bar
				if (tempObj.shortcutIndex == tempObj.skillSlots.length - 1) {
					tempObj.shortcutIndex = 0;
				} else {
					tempObj.shortcutIndex += 1;
				}
				new StringBuffer().append("doActionSwitchShotCut shortCutIndex = ").append(tempObj.shortcutIndex).toString();

				NoviceGuideScreen.loadSlotItems();
				GameManager.getInstance().showDialog(0, new StringBuffer().append("切换到快捷栏").append(tempObj.shortcutIndex + 1).toString());
			}
		}
	}
}
