package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvetor.engine.Actor;
import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameScene;
import com.zalvetor.engine.LoadedResource;

/**
 * The in-game world scene (game state 2): the map with its actors, the local player and its
 * target, effects and floating numbers, scene messages and the HUD (widget 1). Every server
 * reply that arrives in the world goes to handleMessage. The shared HUD sheets are static and
 * are loaded by init() after the UI images.
 */
public class BattleScene extends GameScene {
	/** 5x7 digit strip: 0 to 9, then '+' and '-'. */
	public static Image numberImage;
	/** 5x7 digit strip for money and counts. */
	public static Image digitImage;
	/** Loading bar frame and the knob at the end of its fill. */
	public static Image leftImage;
	public static Image rightImage;
	/** Minimap title (66x26) and minimap body (66x66). */
	public static Image headerImage;
	public static Image bodyImage;
	/** Two pulse strips of the macro bar's current cell. */
	public static Image highlightImage;
	public static Image highlightImageAlt;
	/** Skill icon sheets: front layer and back layer, cells of iconGridSize. */
	public static Image frontSheet;
	public static Image backSheet;
	/** Menu and role icon sheet, cells of iconSize. */
	public static Image iconSheet;
	/** Item icon sheet and item corner marks, cells of itemIconGrid. */
	public static Image itemIconImage;
	public static Image itemCornerImage;
	/** Ranking places 1 to 3. */
	public static Image[] levelIcons;
	/** Minimap task marks for unit comboCount 1, 2, 4, 8 and 16. */
	public static Image[] statusIcons;
	/** Function tags under NPC names, aiMode 1 to 4. */
	public static Image[] tagImages;
	/** Camp marks beside player names. */
	public static Image[] campIcons;
	/** Title marks beside player names, one square cell each. */
	public static Image[] titleIcons;
	/** Cell width, cell height and columns of iconSheet. */
	public static int[] iconSize = new int[]{18, 18, 10};
	/** Cell width, cell height and columns of the skill sheets. */
	public static int[] iconGridSize = new int[]{18, 18, 10};
	/** Cell width, cell height and columns of the item sheets. */
	public static int[] itemIconGrid = new int[]{18, 18, 10};
	/** Cell width and height of the macro bar. */
	public static int[] cellSize = new int[]{18, 18};
	/**
	 * Drift per tick (x, y) of a floating number by kind (BattleUnit.resolveEffects): 0 gain, 1 gain
	 * hit, 2 loss, 3 loss hit, 4 a critical hit.
	 */
	public static final int[][] directionTable = new int[][]{{0, -2}, {0, -3}, {-2, -2}, {2, -2}, {0, -4}};
	/** Target cursor drawn under the main player's target. */
	public static Actor cursor;
	public static int roleHeight;

	/** The local player, which the keys move. */
	public PlayerRole controlledActor;
	/** The unit a cut-scene script works on. */
	public BattleUnit currentUnit;
	public boolean autoBattle;
	/** Units shown on the minimap, rebuilt by the HUD. */
	public Vector unitList = new Vector();
	/** The HUD, widget 1. */
	public NoviceGuideScreen hud;
	public int blinkCounter;
	/** Floating numbers: kind, x, y, dx, dy, amount, ticks left (screen coordinates). */
	private Vector floatingNumbers = new Vector();
	/** Scene messages: {text, {color, edge color, ticks left}}. */
	private Vector messages = new Vector();
	private Vector effects = new Vector();

	public BattleScene() {
		super();
		this.transitions = new BattleScriptRunner(this);
	}

	/**
	 * Loads the shared HUD images. Runs after UiResources.loadImages, since the images come through
	 * the same loader.
	 */
	public static void init() {
		numberImage = UiResources.loadImage("shuzi.png");
		digitImage = UiResources.loadImage("shuzi_huang.png");
		leftImage = UiResources.loadImage("jindutiao.png");
		rightImage = UiResources.loadImage("jindutiao_bian2.png");
		headerImage = UiResources.loadImage("xiaoditu_biaoti.png");
		bodyImage = UiResources.loadImage("xiaoditu.png");
		highlightImage = UiResources.loadImage("lianzhao_guang.png");
		highlightImageAlt = UiResources.loadImage("lianzhao_guang2.png");
		frontSheet = UiResources.loadImage("jineng_tubiao.png");
		backSheet = UiResources.loadImage("jineng_di.png");
		iconSheet = ((ImageResource)ResourceLoader.getInstance().loadResource(GameManager.getInstance().secondaryLoader, new ItemStack(1, "/img/80tubiao.png", 1))).image;
		itemIconImage = iconSheet;
		itemCornerImage = UiResources.loadImage("wupin_jiao.png");
		levelIcons = cutStrip(UiResources.loadImage("paiming.png"), 3);
		statusIcons = cutStrip(UiResources.loadImage("renwu_biaoji.png"), 5);
		tagImages = cutStrip(UiResources.loadImage("npc_biaoqian.png"), 4);
		campIcons = cutStrip(UiResources.loadImage("zhenying.png"), 3);
		Image titles = UiResources.loadImage("chenghao.png");
		titleIcons = cutStrip(titles, titles.getWidth() / titles.getHeight());
		// The marks over NPC heads and the shared frames of the UI painter belong to GameManager.
		GameManager manager = GameManager.getInstance();
		manager.images = cutStrip(UiResources.loadImage("renwu_toubiao.png"), 5);
		manager.logoImage = UiResources.loadImage("xuanze_jiantou.png");
		manager.backgroundImage = UiResources.loadImage("jindu_zuo.png");
		manager.frameImage = UiResources.loadImage("jindu_you.png");
		manager.iconImage = UiResources.loadImage("fanye_jiantou.png");
		manager.cursorImage = UiResources.loadImage("jindutiao_kuang.png");
		EffectAnimator.load();
		cursor = new Actor((LoadedResource)ResourceLoader.getInstance().loadResource(manager.secondaryLoader, new ItemStack(2, "/anim/effect.anim", 1)));
		cursor.setAnimation(0, true);
	}

	/**
	 * Cuts a strip of count equal frames laid side by side.
	 */
	private static Image[] cutStrip(Image strip, int count) {
		Image[] frames = new Image[count];
		int w = strip.getWidth() / count;
		int h = strip.getHeight();
		for (int i = 0; i < count; i++) {
			frames[i] = Image.createImage(strip, i * w, 0, w, h, 0);
		}
		return frames;
	}

	/**
	 * Reply 35: a UTF text for the scrolling banner, kept with its markup and stage prefix.
	 */
	public static void readGameData(DataInputStream in) throws IOException {
		GameManager.getInstance().showDialog(4, in.readUTF());
	}

	/**
	 * The player enters the map: it becomes the controlled actor, the camera follows it and the HUD
	 * opens.
	 */
	public void initMap() {
		super.initMap();
		PlayerRole player = GameManager.getInstance().world;
		this.controlledActor = player;
		this.currentUnit = player;
		if (player != null) {
			if (!this.extraSprites.contains(player)) {
				this.addActor(player);
			}
			this.setFocus(player);
			// its positions go out in 3001 (BattleUnit.onUpdate) while it is on the map
			player.recording = true;
		}
		this.cameraReset = true;
		this.hud = (NoviceGuideScreen)UiResources.getInstance().findWidgetById(1);
		if (this.hud == null) {
			this.hud = (NoviceGuideScreen)UiResources.getInstance().createWidget(1);
		}
		NoviceGuideScreen.loadSlotItems();
	}

	/**
	 * Leaving the world: the actor with this id (the player, which outlives the scene) is taken out
	 * before the scene releases its actors and resources.
	 */
	public void enterWorld(long id) {
		BattleUnit unit = this.findActor(id);
		if (unit != null) {
			this.extraSprites.removeElement(unit);
			unit.target = null;
		}
		this.unitList.removeAllElements();
		this.floatingNumbers.removeAllElements();
		this.messages.removeAllElements();
		this.effects.removeAllElements();
		this.controlledActor = null;
		this.currentUnit = null;
		this.focusActor = null;
		this.hud = null;
		this.release();
	}

	public void updateScene() {
		++this.blinkCounter;
		UiResources.getInstance().update();
		for (int i = this.floatingNumbers.size() - 1; i >= 0; i--) {
			int[] n = (int[])this.floatingNumbers.elementAt(i);
			n[1] += n[3];
			n[2] += n[4];
			if (--n[6] <= 0) {
				this.floatingNumbers.removeElementAt(i);
			}
		}
		for (int i = this.messages.size() - 1; i >= 0; i--) {
			int[] m = (int[])((Object[])this.messages.elementAt(i))[1];
			if (--m[2] <= 0) {
				this.messages.removeElementAt(i);
			}
		}
		// One-shot effects stop being solid at their last frame and are then dropped.
		for (int i = this.effects.size() - 1; i >= 0; i--) {
			EffectAnimator e = (EffectAnimator)this.effects.elementAt(i);
			if (!e.solid) {
				this.removeEffect(e);
			}
		}
		if (cursor != null) {
			cursor.nextFrame();
		}
	}

	public void drawScene(Graphics g) {
		super.drawScene(g);
		g.setClip(0, 0, 240, 320);
		for (int i = 0; i < this.floatingNumbers.size(); i++) {
			int[] n = (int[])this.floatingNumbers.elementAt(i);
			Image digits = n[0] == 4 ? digitImage : numberImage;
			if (digits != null) {
				GameUtils.drawIntImageNumber(g, digits, n[1], n[2], 5, 7, n[5], 0, 17, true);
			}
		}
		UiResources.getInstance().paint(g);
		g.setClip(0, 0, 240, 320);
		int y = 100;
		for (int i = 0; i < this.messages.size(); i++) {
			Object[] m = (Object[])this.messages.elementAt(i);
			int[] c = (int[])m[1];
			GameUtils.drawStrokedText(g, c[0], c[1], (String)m[0], 120, y, 17);
			y += GameCanvas.fontHeight;
		}
	}

	/**
	 * A scene message in the given colour and edge colour, shown for 2 s. Repeating the newest
	 * message only restarts its time.
	 */
	public void showMessage(String text, int color, int edgeColor) {
		if (text == null) {
			return;
		}
		int size = this.messages.size();
		if (size > 0) {
			Object[] last = (Object[])this.messages.elementAt(size - 1);
			if (text.equals(last[0])) {
				((int[])last[1])[2] = 20;
				return;
			}
		}
		// At most three lines stay on screen; the oldest goes first.
		if (size >= 3) {
			this.messages.removeElementAt(0);
		}
		this.messages.addElement(new Object[]{text, new int[]{color, edgeColor, 20}});
	}

	/**
	 * The unit with this id, player or not, or null.
	 */
	public BattleUnit findActor(long id) {
		for (int i = 0; i < this.extraSprites.size(); i++) {
			Object o = this.extraSprites.elementAt(i);
			if (o instanceof BattleUnit && ((BattleUnit)o).lastTime == id) {
				return (BattleUnit)o;
			}
		}
		return null;
	}

	/**
	 * The NPC, monster or portal with this id, or null.
	 */
	public ActorSprite findNpc(long id) {
		for (int i = 0; i < this.extraSprites.size(); i++) {
			Object o = this.extraSprites.elementAt(i);
			if (o instanceof ActorSprite && ((ActorSprite)o).lastTime == id) {
				return (ActorSprite)o;
			}
		}
		return null;
	}

	/**
	 * Unit type 0 is a player, any other type an NPC or monster.
	 */
	public BattleUnit findUnit(byte type, long id) {
		if (type == 0) {
			BattleUnit unit = this.findActor(id);
			return unit instanceof PlayerRole ? unit : null;
		}
		return this.findNpc(id);
	}

	/**
	 * Reply 1006: short n, then per unit long id, byte kind (roleType: 0 players, 1 and 3 NPCs, 2
	 * monsters, 4 portals, 7 drops), UTF template (a /ac/ object of the scene), UTF name, byte camp,
	 * short x, short y. A unit new to the map is copied from its template (a player as a
	 * PlayerRole); one already on it walks to the new place.
	 */
	private void readUnits(DataInputStream in) throws IOException {
		int n = in.readShort();
		for (int i = 0; i < n; i++) {
			long id = in.readLong();
			byte kind = in.readByte();
			ItemStack key = new ItemStack(6, "/ac/" + in.readUTF() + ".ac", 1);
			String name = in.readUTF();
			byte camp = in.readByte();
			short x = in.readShort();
			short y = in.readShort();
			BattleUnit unit = this.findActor(id);
			if (unit != null) {
				unit.pushWaypoint(new short[]{x, y});
				continue;
			}
			ActorSprite template = (ActorSprite)GameManager.getInstance().sceneLoader.find(key);
			if (template == null) {
				continue;
			}
			unit = (BattleUnit)(kind == 0 ? new PlayerRole() : template).copy(template);
			unit.lastTime = id;
			unit.roleType = kind;
			unit.roleName = name;
			unit.campId = camp;
			unit.posX = x;
			unit.posY = y;
			if (kind == 0) {
				// the layout carries no profession, which the target's bars read: none (0)
				((PlayerRole)unit).professions = new byte[1];
			}
			this.addActor(unit);
		}
	}

	/**
	 * Reply 5204, a cast of the player or of another unit: byte caster type, long caster id, short
	 * skill id, byte n, then per unit hit byte type, long id, int amount (a loss is negative), byte
	 * flags (as BattleUnit.resolveEffects reads them), int HP, int max HP, byte life state (32
	 * dead). The hits go to the caster's queue, which shows them at its next update.
	 */
	private void readCast(DataInputStream in) throws IOException {
		BattleUnit caster = this.findUnit(in.readByte(), in.readLong());
		in.readShort();
		int n = in.readByte();
		for (int i = 0; i < n; i++) {
			byte type = in.readByte();
			long id = in.readLong();
			long[] hit = new long[]{type, id, in.readInt(), in.readByte()};
			BattleUnit unit = this.findUnit(type, id);
			int hp = in.readInt();
			int maxHp = in.readInt();
			byte state = in.readByte();
			if (unit != null) {
				unit.scale2 = hp;
				unit.step = maxHp;
				unit.lifeState = state;
			}
			if (caster != null) {
				caster.pendingEffects.addElement(hit);
			}
		}
	}

	public void setTarget(BattleUnit unit) {
		if (this.controlledActor != null) {
			this.controlledActor.target = unit;
		}
	}

	/**
	 * With team set the choice is among the player and its team mates ('#'), otherwise among the
	 * other units on screen ('*'). The candidates go by distance from the player. A pick moves to
	 * the next one after the current target; with auto set it takes the nearest. Returns the new
	 * target, or null when there is no candidate (the target is then unchanged).
	 */
	public BattleUnit cycleTarget(boolean team, boolean auto) {
		PlayerRole player = this.controlledActor;
		if (player == null) {
			return null;
		}
		Vector candidates = new Vector();
		if (team) {
			candidates.addElement(player);
		}
		for (int i = 0; i < this.extraSprites.size(); i++) {
			Object o = this.extraSprites.elementAt(i);
			if (!(o instanceof BattleUnit) || o == player) {
				continue;
			}
			BattleUnit unit = (BattleUnit)o;
			if (!unit.onScreen || !unit.solid) {
				continue;
			}
			if (team != this.isTeamMate(unit)) {
				continue;
			}
			// insertion by distance, nearest first
			int d = this.distance(player, unit);
			int at = team ? 1 : 0;
			while (at < candidates.size() && this.distance(player, (BattleUnit)candidates.elementAt(at)) <= d) {
				at++;
			}
			candidates.insertElementAt(unit, at);
		}
		if (candidates.size() == 0) {
			return null;
		}
		BattleUnit next;
		int current = candidates.indexOf(player.target);
		if (auto || current < 0) {
			next = (BattleUnit)candidates.elementAt(0);
		} else {
			next = (BattleUnit)candidates.elementAt((current + 1) % candidates.size());
		}
		this.setTarget(next);
		return next;
	}

	private boolean isTeamMate(BattleUnit unit) {
		if (!(unit instanceof PlayerRole)) {
			return false;
		}
		Vector team = GameManager.getInstance().world.teamMembers;
		if (team != null) {
			for (int i = 0; i < team.size(); i++) {
				if (((PlayerRole)team.elementAt(i)).lastTime == unit.lastTime) {
					return true;
				}
			}
		}
		return false;
	}

	private int distance(Actor a, Actor b) {
		int dx = a.posX - b.posX;
		int dy = a.posY - b.posY;
		return dx * dx + dy * dy;
	}

	public void stopAutoBattle() {
		this.autoBattle = false;
	}

	/**
	 * Starts effect animation id at (x, y) in map coordinates. speed -1 ends the effect after one
	 * pass; repeating effects stay until removeEffect. Returns the effect, or null while the
	 * effect animation is not loaded.
	 */
	public EffectAnimator addEffect(int id, int x, int y, int speed, boolean repeating) {
		if (EffectAnimator.instance == null) {
			return null;
		}
		EffectAnimator effect = (EffectAnimator)EffectAnimator.instance.copy(EffectAnimator.instance);
		this.addActor(effect);
		effect.start(x, y, id, repeating, speed);
		this.effects.addElement(effect);
		return effect;
	}

	/**
	 * A one-shot effect.
	 */
	public void playEffect(int id, int x, int y) {
		this.addEffect(id, x, y, -1, false);
	}

	public void removeEffect(EffectAnimator effect) {
		if (effect == null) {
			return;
		}
		effect.solid = false;
		this.effects.removeElement(effect);
		this.extraSprites.removeElement(effect);
	}

	/**
	 * A floating number: {kind, x, y, dx, dy, amount, ticks} in screen coordinates.
	 */
	public void queueEffect(int[] params) {
		this.floatingNumbers.addElement(params);
	}

	/**
	 * In the world every server reply comes here (GameManager.onPacket, game state 2). As in
	 * LoginState and LoginFlow the reply type is NetworkThread.protocolType; the request lock is
	 * released first, then the type goes to the handler that reads its layout. A reply type is the
	 * number of the request it answers. Unknown types are dropped; a reply that does not parse is
	 * logged.
	 */
	public boolean handleMessage(int type, byte[] body) {
		int code = NetworkThread.protocolType;
		GameManager manager = GameManager.getInstance();
		PlayerRole player = manager.world;
		UiResources ui = UiResources.getInstance();
		manager.connection.release();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
			switch (code) {
			// texts in the display modes of GameManager.showDialog, and the banner
			case 31:
				manager.showDialog(0, MarkupText.stripMarkup(in.readUTF()));
				break;
			case 32:
				manager.showDialog(1, MarkupText.stripMarkup(in.readUTF()));
				break;
			case 33:
				manager.showDialog(2, MarkupText.stripMarkup(in.readUTF()));
				break;
			case 34:
				manager.showDialog(3, MarkupText.stripMarkup(in.readUTF()));
				break;
			case 35:
				readGameData(in);
				break;
			case 36:
				manager.showDialog(5, MarkupText.stripMarkup(in.readUTF()));
				break;
			// a scene script starts (567, chosen; the layout is at ScriptRunner.activeScript): the
			// scene's runLoop plays it, and ScriptRunner.run sends 559 at its end
			case 567:
				this.transitions.activeScript = in.readByte();
				this.transitions.finished = false;
				break;
			// the online-gift timer and the novice guide's steps (chosen types; the layouts are
			// beside each reader in NoviceGuideScreen)
			case 565:
				NoviceGuideScreen.readGiftTime(in);
				break;
			case 561:
				NoviceGuideScreen.startEquipGuide(in.readUTF());
				break;
			case 562:
				NoviceGuideScreen.startLearnSkillGuide(in.readLong());
				break;
			case 563:
				NoviceGuideScreen.startSetSkillGuide(in.readByte(), in.readLong());
				break;
			case 564:
				NoviceGuideScreen.startMenuGuide();
				break;
			// a task's route hint (the answer of a guide page's 'm' link, 512) and a task's new
			// status (566, chosen)
			case 512:
				manager.taskScreen.onHintResult(in);
				break;
			case 566:
				TaskScreen.onStatusUpdate(in);
				break;
			// a dungeon finished (60003, chosen)
			case 60003:
				CopyMenu.readWinMessage(in);
				break;
			// the daily task's paid panels (chosen): 577 opens kind 1 (buy extra tasks), 578 kind 2
			// (finish the task now); each panel pays by request 576 and 575 with the pay type,
			// answered as 574 and 573 are. Layout: UTF label, UTF name, UTF second name, int limit,
			// UTF text, long silver price, long gold price (ItemPurchasePanel.openSilverPurchase's arguments)
			case 577:
				ItemPurchasePanel.openSilverPurchase(in.readUTF(), in.readUTF(), in.readUTF(), in.readInt(), in.readUTF(), in.readLong(), in.readLong());
				break;
			case 578:
				ItemPurchasePanel.openGoldPurchase(in.readUTF(), in.readUTF(), in.readUTF(), in.readInt(), in.readUTF(), in.readLong(), in.readLong());
				break;
			// leaving a cave dwelling (40003, chosen)
			case 40003:
				CaveDwelling.onExitDongfu(in);
				break;
			// a family's invitation (480: the type of the answer, SyncAction) and the player's
			// family, rank and contribution (475, chosen)
			case 480:
				manager.familyScreen.onInviteReceived(in);
				break;
			case 475:
				FamilyScreen.onRoleInfo(in);
				break;
			// the role's own changes (chosen types; the layouts are beside the readers): the
			// battlefield's camp scores (18008), camp (18009), profession (5205), the swordsman's
			// most sword qi (5206), energy (17006)
			case 18008:
				player.readBonusList(in);
				break;
			case 18009:
				player.readCampUpdate(in);
				break;
			case 5205:
				player.readProfessionUpdate(in);
				break;
			case 5206:
				player.readSwordUpdate(in);
				break;
			case 17006:
				PlayerRole.readStatusPacket(in);
				break;
			// stopping a channelled skill (5207), the charm switch (6500), a bounty's target added
			// as an enemy (40017)
			case 5207:
				PlayerRole.readEmptyPacket(in);
				break;
			case 6500:
				PlayerRole.readNoticePacket(in);
				break;
			case 40017:
				PlayerRole.readHintPacket(in);
				break;
			// the horn (585); where a bounty's target is (40010); an enemy locked (457)
			case 585:
				SocialPage.readChatMessage(in);
				break;
			case 40010:
				SocialPage.readLocationMessage(in);
				break;
			case 457:
				SocialPage.readStatusUpdate(in);
				break;
			// bag and equipment
			case 6000:
				player.readItemPacket(in);
				break;
			// tidy the bag (6009): the whole bag again
			case 6009:
				player.readFullBagPacket(in);
				break;
			// dismount (6023): the ride state is free again
			case 6023:
				PlayerRole.readRelocateResult(in);
				break;
			// open more bag slots (6010)
			case 6010:
				PlayerRole.readLevelCapPacket(in);
				break;
			case 6002:
				player.readUpdatePacket(in);
				break;
			case 6006:
				player.readUseItemPacket(in);
				break;
			case 6004:
				player.readSplitItemPacket(in);
				break;
			// move (6005): swap two slots or join two stacks
			case 6005:
				player.readSwapPacket(in);
				break;
			// destroy (6003): the slot's new count
			case 6003:
				player.readMoveItemPacket(in);
				break;
			case 6007:
				player.readUnequipPacket(in);
				break;
			// inlay a gem (6013)
			case 6013:
				player.readGemPacket(in);
				break;
			// combine gems (6011), extract gems (6014), decompose (6031): changed counts, new items
			case 6011:
			case 6014:
			case 6031:
				player.readBagPacket(in);
				break;
			// unbind (6119): bound flag, count and durability of the slots
			case 6119:
				player.readSlotPacket(in);
				break;
			case 6021:
				player.readRejoinResult(in);
				break;
			// the units the server lists around the player (1006, the answer of
			// PacketSender.sendNpcRequest): they come onto the map and walk
			case 1006:
				this.readUnits(in);
				break;
			// a drop picked up (5215, PlayerRole's pickup): the items gained
			case 5215:
				player.readLootPacket(in);
				break;
			// switch role (124, CloseTask): the world is left for the role list (login state 12)
			case 124:
				manager.resetScene(0);
				break;
			// teleported (602) or through a portal (3003): the player leaves this map, and loading
			// asks for the new one from LoginFlow step 16 (505, then 703)
			case 602:
			case 3003:
				this.running = false;
				manager.setGameStatus(4);
				this.enterWorld(player.lastTime);
				break;
			// path-find (3006): long target id (talked to or entered at the last waypoint), short n,
			// n waypoints (short x, short y) in map pixels; PlayerRole.onUpdate walks them
			case 3006:
				player.clearRoute();
				player.routeTargetId = in.readLong();
				player.routePoints = new ObjectList();
				for (int i = in.readShort(); i > 0; i--) {
					player.routePoints.add(new Integer(in.readShort() | in.readShort() << 16));
				}
				player.routing = true;
				break;
			// item details: a bag or auction item (6008), a mall note (6016), another player's
			// equipment (146)
			case 6008:
			case 6016:
			case 146:
				ItemDetailPanel.readItemDetail(in);
				break;
			// shortcut bar and combos
			case 12001: {
				ShortcutSettings shortcuts = (ShortcutSettings)ui.findWidgetById(308);
				if (shortcuts != null) {
					shortcuts.onPacket(code, in);
				}
				break;
			}
			// team changes and capacities, in the world as while loading (LoginFlow)
			case 325:
				PlayerRole.readTeamPacket(in);
				break;
			case 6015:
				PlayerRole.readDeadPacket(in);
				break;
			case 12002:
				player.loadMacros(in);
				break;
			case 12003:
				ComboSettingsScreen.handleData(code, in);
				break;
			// skills: the whole list again (5200, a full reset 5203), one skill learnt, upgraded or
			// stepped back (5201, 5202), a skill's details (5214)
			case 5200:
			case 5203:
				player.readSkillListPacket(in);
				SkillTreeScreen.refreshCells();
				break;
			case 5201:
			case 5202:
				PlayerRole.readSkillUpdate(in);
				SkillTreeScreen.refreshCells();
				break;
			case 5214:
				SkillPanel.loadSkills(in);
				break;
			// gathering skills: what learning (50000) or forgetting (50001) takes; the learn dialog
			// (SkillDialog mode 1) sends 50003, the forget dialog (mode 2) 50002
			case 50000:
				SkillDialog.readLearnInfo(in);
				break;
			case 50001:
				SkillDialog.readForgetInfo(in);
				break;
			case 50003:
				SkillDialog.handleLearnResult(in);
				break;
			case 50002:
				SkillDialog.handleForgetResult(in);
				break;
			// combat: a cast and its hits (5204); death (5222), another player's offer to revive
			// (5223) and its acceptance (5224, SendPacketAction), reviving by a death option (5225,
			// 5226: the option's instruction code)
			case 5204:
				this.readCast(in);
				break;
			case 5222:
				player.readDeathOptions(in);
				break;
			case 5223:
				player.readReviveRequest(in);
				break;
			case 5224:
				player.readReviveAcceptResult(in);
				break;
			case 5225:
			case 5226:
				player.readReviveInPlaceResult(in);
				break;
			// map, NPCs, tasks, activities
			case 558:
				manager.skillData.readNpcList(in);
				break;
			case 509:
				manager.skillData.readServerState(in);
				break;
			// a talk of pages (556): UTF key sent back in 556 at its end, UTF <dialog> markup
			case 556:
				DialogMenuPanel.createFromMarkup(in.readUTF(), in.readUTF());
				break;
			case 555:
				manager.taskScreen.onPlayerListResult(in);
				break;
			case 510:
				manager.taskScreen.onDetailResult(in);
				break;
			case 506:
				manager.taskScreen.onAcceptResult(in);
				break;
			case 552:
				manager.taskScreen.onProgressResult(in);
				break;
			case 553:
				manager.taskScreen.onAbandonResult(in);
				break;
			case 554:
				manager.taskScreen.onCompleteResult(in);
				break;
			case 572:
				DailyTaskPanel.receiveDaily(in);
				break;
			case 573:
			case 575:
				DailyTaskPanel.receiveReward(in);
				break;
			case 574:
			case 576:
				DailyTaskPanel.receivePurchase(in);
				break;
			case 60008:
				CopyMenu.readCopyList(in);
				break;
			// dungeon team queue (60009): the entries' new states; entering (60002): the server's prompt
			case 60009:
				CopyMenu.readItemCounts(in);
				break;
			case 60002:
				CopyMenu.readConfirmDialog(in);
				break;
			// bounty board: wanted page (40013), my posts (40012), a notice's details (40011)
			case 40013:
				BountyPage.loadWanted(in);
				break;
			case 40012:
				BountyPage.loadMine(in);
				break;
			case 40011:
				BountyPage.loadNotice(in);
				break;
			case 39:
				AnnouncementPage.loadAnnouncement(in);
				break;
			case 601:
				AnnouncementPage.loadMarkedText(in);
				break;
			case 999333:
				ActivityWindow.readWindows(in);
				break;
			case 23000:
				StrategyScreen.loadPages(in);
				break;
			// battlefield: the list (18001), a battle opening (18002: enter 18003 or not 18004),
			// joining (18006), killed in battle (18005), the result (18007)
			case 18001:
				BattleScreen.loadBattleList(in);
				break;
			case 18002:
				BattleScreen.showEnterBattleConfirm(in);
				break;
			case 18003:
				BattleScreen.handleBattleCloseResult(in);
				break;
			case 18004:
				BattleScreen.handleBattleExitResult(in);
				break;
			case 18005:
				BattleScreen.showKilledDialog(in);
				break;
			case 18006:
				BattleScreen.handleBattleJoinResult(in);
				break;
			case 18007:
				BattleScreen.showBattleResult(in);
				break;
			// a duel invitation (request 520 from the other player): long inviter id, UTF text;
			// SetFlagTask answers it with 521
			case 520: {
				long inviter = in.readLong();
				MessageDialog dialog = (MessageDialog)ui.createWidget(102);
				dialog.show("\u63d0\u793a", in.readUTF());
				dialog.addListener(new SetFlagTask(this, inviter, dialog));
				break;
			}
			// another player's attributes and equipment
			case 145:
				CharacterAttrPanel.onReceive(in);
				break;
			// the money after a change (704, chosen): long gold, long silver notes, long yuanbao, set
			// as 702 sets them at login (LoginFlow.readPlayerInfo)
			case 704:
				player.money = in.readLong();
				player.lastTime2 = in.readLong();
				player.ingots = in.readLong();
				break;
			// NPC shop, mall, recharge
			case 13001:
			case 13002:
				ItemShop.handleServerReply(code, in);
				break;
			// the NPC's shop functions: its goods (13101), the sell view (13102), the repair prices
			// (13103, again after a repair 13003)
			case 13101:
				ItemShop.readShopData(in);
				break;
			case 13102:
				ItemShop.handleBuyRequest(in);
				break;
			case 13103:
			case 13003:
				ItemShop.handleTradeResult(in);
				break;
			case 20000:
				GiftShop.loadData(code, in);
				break;
			case 20001:
			case 20002:
			case 20003:
			case 20004:
				ItemPurchasePanel.readPacket(code, in);
				break;
			case 21000:
			case 21002:
			case 21003:
			case 21004:
				RechargeScreen.handlePacket(code, in);
				break;
			// trade
			case 6201:
				TradeScreen.onRequest(in);
				break;
			case 6203:
				TradeScreen.onResponse(in);
				break;
			// the other player's answer to this player's request
			case 6204:
				TradeScreen.onResponseRefused(in);
				break;
			case 6205:
			case 6206:
			case 6207:
			case 6208:
			case 6209:
			case 6210:
			case 6211:
			case 6212:
			case 6213:
			case 6214: {
				TradeScreen trade = (TradeScreen)ui.findWidgetById(301);
				if (trade != null) {
					trade.onMessage(code, in);
				}
				break;
			}
			// enhancing and gems
			case 6019:
			case 6218:
			case 6220:
				EnhanceScreen.handlePacket(code, in);
				break;
			// auction
			case 340:
			case 341: {
				AuctionListScreen auctions = (AuctionListScreen)ui.findWidgetById(311);
				if (auctions != null) {
					auctions.handleServerReply(code, in);
				}
				break;
			}
			case 5602:
			case 5603:
				AuctionPanel.onPacket(code, in);
				break;
			case 470:
				AuctionListScreen.loadItems(in);
				break;
			case 466:
				AuctionItemPanel.readAuctionItem(in);
				break;
			// mail
			case 458:
				MailListScreen.readMailList(in);
				break;
			case 459:
				MailScreen.readMail(in);
				break;
			case 7001:
			case 7002: {
				MailScreen mail = (MailScreen)ui.findWidgetById(305);
				if (mail != null) {
					mail.handleMailMessage(code, in);
				}
				break;
			}
			// team
			case 444:
				TeamPanel.readTeamInfo(in);
				break;
			case 462:
				TeamPanel.readNearbyTeams(in);
				break;
			case 442:
				TeamPanel.readJoinResult(in);
				break;
			// an application or invitation to answer (the answer goes back as 443)
			case 443:
				TeamPanel.readInviteRequest(in);
				break;
			// leader actions (446): hand over the lead (0), kick (1), disband (2)
			case 446:
				TeamPanel.readMemberChange(in);
				break;
			// the enemy menu's 查询位置 (454) and 删除仇敌 (455)
			case 454:
				SocialPage.readLocationMessage(in);
				break;
			case 455:
				SocialPage.readEnemyRemoved(in);
				break;
			case 450:
				TeamPanel.readInviteResult(in);
				break;
			// 447 is sent only by the panel's auto-team button; 445 by the leave entries
			case 447:
				TeamPanel.readAutoCreateResult(in);
				break;
			case 445:
				TeamPanel.readLeaveResult(in);
				break;
			// friends, enemies, siege list
			case 429:
				SocialPage.readSocialList(in);
				break;
			case 420:
			case 433:
				SocialPage.readSocialResult(in);
				break;
			case 422:
				SocialPage.readFriendRemoved(in);
				break;
			case 40049:
				SocialPage.readSiegeList(in);
				break;
			case 452:
				SocialPage.readEnemyList(in);
				break;
			// another player asks to add the player as a friend; the answer is request 421
			case 421:
				SocialPage.readFriendInvite(in);
				break;
			// a chat line, under the type of the channel it was said on (whisper, world, camp,
			// family, team, area): byte channel, long sender id, UTF sender name, UTF target, UTF text
			case 430:
			case 40047:
			case 40046:
			case 40027:
			case 40028:
			case 586:
				player.addChat(ChatMessage.create(in.readByte(), in.readLong(), in.readUTF(), in.readUTF(), in.readUTF()));
				break;
			// family
			case 474:
				manager.familyScreen.onFamilyInfo(in);
				break;
			// create: 5501 asks leave to create (then the name prompt), 5502 sends the name
			case 5501:
				manager.familyScreen.onCreateResult(in);
				break;
			case 5502:
				manager.familyScreen.onJoinResult(in);
				break;
			// 550 is sent by the leader's merge prompt, 40038 by the join box of the no-family menu
			case 550:
				manager.familyScreen.onMergeResult(in);
				break;
			case 479:
				manager.familyScreen.onInviteResult(in);
				break;
			case 476:
				manager.familyScreen.onEditDeclaration(in);
				break;
			case 477:
				manager.familyScreen.onEditNotice(in);
				break;
			case 482:
				manager.familyScreen.onMemberList(in);
				break;
			case 478:
				manager.familyScreen.onApplicantList(in);
				break;
			// 493 promotes or demotes an elder, 494 hands the leadership on, 488 leaves
			case 493:
				manager.familyScreen.onSetElder(in);
				break;
			case 494:
				manager.familyScreen.onSetOfficer(in);
				break;
			case 488:
				manager.familyScreen.onLeaveResult(in);
				break;
			case 557:
				manager.familyScreen.onContributionGain(in);
				break;
			case 587:
				manager.familyScreen.onLotteryInfo(in);
				break;
			// the family ranking's row menu: apply (473), view the family (472)
			case 40038:
			case 473:
				manager.familyScreen.onApplyResult(in);
				break;
			case 472:
				manager.familyScreen.onFamilyDetail(in);
				break;
			case 485:
				manager.familyScreen.onKickResult(in);
				break;
			case 489:
				manager.familyScreen.onKickMember(in);
				break;
			case 490:
				manager.familyScreen.onDisbandRequest(in);
				break;
			case 491:
				manager.familyScreen.onCancelDisband(in);
				break;
			case 40042:
				manager.familyScreen.onLotteryDraw(in);
				break;
			// rankings, by PacketSender.sendTypedShortPair's kind 1 to 9
			case 471:
				RankPanel.readFamilyRank(in);
				break;
			case 40035:
				RankPanel.readLevelRank(in);
				break;
			case 40053:
				RankPanel.readWealthRank(in);
				break;
			case 40061:
				RankPanel.readKillRank(in);
				break;
			case 40054:
				RankPanel.readContributionRank(in);
				break;
			case 40055:
				RankPanel.readWarRank(in);
				break;
			case 40058:
				RankPanel.readGatherRank(in);
				break;
			case 40056:
				RankPanel.readAttackRank(in);
				break;
			case 40062:
				RankPanel.readSocialRank(in);
				break;
			// cave dwelling
			case 40002:
				CaveDwelling.onDongfuInfo(in);
				break;
			case 17004:
				CaveDwelling.onProductInfo(in);
				break;
			case 17005:
				CaveDwelling.onWaterRestore(in);
				break;
			case 17003:
				CaveDwelling.onRobResult(in);
				break;
			case 17008:
				CaveDwelling.onSpeedUpItem(in);
				break;
			case 40051:
				CaveDwelling.onSpeedUpPaid(in);
				break;
			// watering (40008), the tree's helpers (40023), the raid log (40048), a paid speed-up's price (40050)
			case 40008:
				CaveDwelling.onTreeWatered(in);
				break;
			case 40023:
				CaveDwelling.onTreeHelpers(in);
				break;
			case 40048:
				CaveDwelling.onBattleLog(in);
				break;
			case 40050:
				CaveDwelling.onSpeedUpPrice(in);
				break;
			case 40043:
				CaveDwelling.onAttackResult(in);
				break;
			default:
				break;
			}
			// after 6000-6014 except the item details (6008), and after 6031, 6119 and 5215: every
			// open item screen takes the changed bag
			if (code >= 6000 && code <= 6014 && code != 6008 || code == 6031 || code == 6119 || code == 5215) {
				GridMenu.updateAll();
			}
			in.close();
		} catch (Exception e) {
			GameUtils.logException(e);
		}
		return false;
	}
}
