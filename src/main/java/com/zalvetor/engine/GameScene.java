/*
 * Abstract map scene that reads its tile map, object templates and placed instances from a data
 * stream, then runs a fixed-pace frame loop. Each frame ticks actors, eases the camera toward a
 * target, rebuilds a y-sorted draw list, paints tile layers interleaved with actor layers, plays
 * any pending transition and presents the canvas buffer. Much of this state is shared through the
 * GameManager singleton: the canvas, the world, the connection and the system settings. load must
 * come before initMap and runLoop, because both read the tileMap and layerBounds it fills.
 * Templates that arrive later through onResourceLoaded are copied into the matching placed actors.
 */
package com.zalvetor.engine;

import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ActorSprite;
import unnamed.DialogMenuPanel;
import unnamed.ItemStack;
import unnamed.ObjectList;
import unnamed.PlayerRole;
import unnamed.ResourceList;
import unnamed.ResourceLoader;
import unnamed.BaseScreen;
import unnamed.MessageDialog;
import unnamed.UiResources;
import unnamed.ItemFactory;
import unnamed.DialogPainter;
import unnamed.GameUtils;
import unnamed.BattleUnit;
import unnamed.ObjectRegistry;

/**
 * Subclasses supply updateScene, which runs first in every tickActors call, and handleMessage.
 */
public abstract class GameScene extends ResourceList {
	protected Image buffer = null;

	private Graphics bufferGraphics;
	public boolean idle = false;
	public boolean followEnabled = true;

	public String sceneName;
	public String[] stringTable;

	public GameCanvas screen;

	public TileMap tileMap;

	/**
	 * These stay at MAX_VALUE until initMap runs, so before that the camera clamp in updateCamera
	 * has an effectively unbounded upper limit.
	 */
	public int mapWidth = Integer.MAX_VALUE;// 地图宽
	public int mapHeight = Integer.MAX_VALUE;// 地图高

	/**
	 * Templates are indexed by the object id read in load; slot i pairs with resources[i + 1],
	 * because resources[0] is the tile map.
	 */
	private Actor[] objects;
	private ItemStack[] objectDescriptors;

	private int defaultLayer;// 默认图层
	/**
	 * Entry i is the last tile-map layer painted before the actors whose priority is i.
	 */
	private byte[] layerBounds;// 每个图层的上界

	/**
	 * spriteList holds the instances placed by load, including null placeholders for skipped ones.
	 * extraSprites holds actors added at runtime through addActor.
	 */
	public ObjectList spriteList = new ObjectList();
	public Vector extraSprites = new Vector(100, 20);

	/**
	 * Both lists are rebuilt on every sortActors call; drawOrder is kept ascending by posY.
	 */
	public ObjectList activeSprites = new ObjectList();
	public ObjectList drawOrder = new ObjectList();

	public static byte[] emptyBytes = new byte[0];

	public ScriptRunner transitions;

	public int letterboxHeight = 0;
	/**
	 * Bits 0x2 and 0x4 select line effects and bits 0x8 and 0x10 select dot effects; drawScene
	 * draws them only when systemSettings[7] is nonzero.
	 */
	public int viewFlags = 0;
	public int borderColor;
	public boolean inTransition;
	public int transitionType = 0;
	public int cameraX, cameraY;
	public int viewWidth, viewHeight;
	/**
	 * updateCamera moves cameraX and cameraY toward the target by at most cameraSpeed pixels per
	 * axis per call.
	 */
	private int targetCameraX, targetCameraY, cameraSpeed = 20;
	/**
	 * When set, the next updateCamera call jumps straight to the target and then clears this flag.
	 */
	public boolean cameraReset = true;
	public boolean cameraSmooth = true;

	public Actor focusActor;
	public Actor pendingActor;
	public int frameCount = 0;
	public boolean running = true;
	/**
	 * Static, so it keeps counting runLoop frames across scenes, unlike the per-scene frameCount.
	 */
	private static long elapsedTicks = 0;

	public GameScene() {
		screen = GameManager.getInstance().canvas;


		// The fixed 240x320 size matches the view size hard-coded in initMap and in the camera
		// clamp.
		buffer = Image.createImage(240, 320);
		// 从场景内Graphics获取DirectGraphics
		bufferGraphics = buffer.getGraphics();
		DirectUtils.getDirectGraphics(bufferGraphics);
	}

	/**
	 * Players start on animation 1 and other actors on animation 0.
	 */
	public final void addActor(Actor actor) {
		if (actor.animations != null) {
			if (actor.animations.length > 0) {
				if (actor instanceof PlayerRole) {
					actor.animation = actor.animations[1];
				} else {
					actor.animation = actor.animations[0];
				}
			}
		}
		actor.solid = true;// 可见
		actor.enabled = true;// 可交互
		actor.scene = this;
		actor.priority = defaultLayer;
		// Sprites with roleType 4 go one layer under the default, floored at 0. For example,
		// defaultLayer 2 gives 1, and defaultLayer 0 stays 0.
		if ( ( actor instanceof ActorSprite ) && ( ((ActorSprite)actor).roleType == 4) ) {
			actor.priority -= 1;
			if (actor.priority < 0) {
				actor.priority = 0;
			}
		}

		// 角色的世界图层取自GameManager
		actor.world = GameManager.getInstance().sceneLoader;
		// Runtime actors go into extraSprites, so tickActors, sortActors and release handle them,
		// but onResourceLoaded only refreshes them when their key matches.
		extraSprites.addElement(actor);
	}

	public void drawScene(Graphics g) {
		int startRow = 0;
		int j = 0;
		// With no layer bounds, all tile layers are painted first and then only the actors with
		// priority 0.
		if (layerBounds.length == 0) {
			// 如果没有层级,则直接使用背景色填充,然后绘制tilemap和图层0
			if (tileMap != null) {
				g.setColor(tileMap.fillColor);
				g.fillRect(0, 0, viewWidth, viewHeight);

				if (this.tileMap.buffered)
					this.tileMap.paintView(g, 0, this.tileMap.layerCount - 1);
				else {
					this.tileMap.paintTiles(g, 0, this.tileMap.layerCount - 1);
				}

			}
			drawLayer(g, 0);
		} else {
			// 按照图层范围遍历
			for (int i = 0; i < layerBounds.length; i++) {
				// For example, with bounds {1,3}, pass 0 paints tile layers 0..1 and then
				// priority-0 actors, and pass 1 paints layers 2..3 and then priority-1 actors.
				// With bounds {1,1}, startRow is 2 on the second pass, so only actors are drawn.
				int k = layerBounds[i];
				if ((tileMap != null) && (k >= startRow)) {
					// 第一层背景色和TileMap
					if (i == 0) {
						g.setColor(tileMap.fillColor);
						g.fillRect(0, 0, viewWidth, viewHeight);
					}
					// The cached view is used only for the first range, the same range that
					// initMap checks before setting buffered.
					if (this.tileMap.buffered && i == 0)
						this.tileMap.paintView(g, startRow, k);
					else {
						this.tileMap.paintTiles(g, startRow, k);
					}
				}
				drawLayer(g, i);
				startRow = k + 1;
			}
		}

		if (GameManager.systemSettings[7] != 0) {
			if (((this.viewFlags & 0x2) != 0)
					|| ((this.viewFlags & 0x4) != 0))
				GameUtils.updateAndDrawLines(g, this.cameraX, this.cameraY,
						this.viewWidth, this.viewHeight, this.borderColor);
			if (((this.viewFlags & 0x8) != 0)
					|| ((this.viewFlags & 0x10) != 0))
				GameUtils.updateAndDrawDots(g, this.cameraX, this.cameraY,
						this.viewWidth, this.viewHeight, this.borderColor);
		}
	}

	/**
	 * Scans the whole draw order once per layer, which keeps the y order inside each layer.
	 */
	private void drawLayer(Graphics g, int layer) {
		for (int i = 0; i < drawOrder.size(); i++) {
			Actor s;
			if (((s = (Actor) drawOrder.get(i)) != null) && (s.priority == layer)) {
				s.paint(g, cameraX, cameraY);
			}
		}
	}

	/**
	 * Visible, solid actors from both lists are collected first. Enabled ones are then
	 * insertion-sorted by posY, so actors lower on screen are painted later and appear on top.
	 */
	public final void sortActors() {
		activeSprites.clear();
		if (spriteList != null) {
			for (int i = 0; i < spriteList.size(); i++) {
				Actor sprite = (Actor) spriteList.get(i);
				if ((sprite != null) && (sprite.onScreen) && (sprite.solid)) {
					activeSprites.add(sprite);
				}
			}
		}

		if (extraSprites != null) {
			for (int i = 0; i < extraSprites.size(); i++) {
				Actor sprite = (Actor) extraSprites.elementAt(i);
				if ((sprite != null) && (sprite.onScreen) && (sprite.solid)) {
					activeSprites.add(sprite);
				}
			}
		}
		this.drawOrder.clear();
		BattleUnit hittingTarget = GameManager.getInstance().world.target;
		for (int i = 0; i < activeSprites.size(); i++) {
			Actor sprite = (Actor) activeSprites.get(i);
			if ((sprite.onScreen) && (sprite.enabled)) {
				if (sprite instanceof PlayerRole) {
					PlayerRole ps = (PlayerRole) sprite;
					// Players are matched by equal lastTime values, both against the world's own
					// value and against each team member.
					boolean isSelf = ( ( GameManager.getInstance().world.lastTime ==  ps.lastTime  ) );
					boolean isTeammate = false;

					Vector team = GameManager.getInstance().world.teamMembers;
					if (team != null) {
						for (int j = 0; j < team.size(); j++) {
							PlayerRole tm = (PlayerRole) team.elementAt(j);
							if (tm.lastTime ==  ps.lastTime ) {
								isTeammate = true;
								break;
							}
						}
					}

					boolean isTarget = ( ps == hittingTarget );

					// 按系统设置[6]决定玩家的显示模式，其他值保持原模式
					byte newMode = 0;

					if (ps == null) {
						newMode = 0;
					} else {
						// Mode 0 gives 2 to self or the target and 0 to everyone else. Mode 1 also
						// gives 2 to teammates, and 1 to everyone else. Mode 2 gives 2 to all
						// players. Any other setting keeps each player's current moveMode.
						switch (GameManager.systemSettings[6]) {
							case 0:
								newMode = (byte) (isSelf || isTarget ? 2 : 0);
								break;

							case 1:
								newMode = (byte) (isSelf || isTeammate || isTarget ? 2 : 1);
								break;

							case 2:
								newMode = 2;
								break;

							default:
								newMode = ps.moveMode;
								break;
						}
					}

					ps.moveMode = newMode;



				}
				// A new actor goes before the first entry whose posY is not smaller. For example,
				// with Ys 10, 20, 30, a new actor at Y 20 lands at index 1, ahead of the existing
				// 20.
				int a;
				for (a = 0; (a < this.drawOrder.size())
						&& (((Actor) this.drawOrder.get(a)).posY < sprite.posY); a++) {
				}
				this.drawOrder.insert(sprite, a);
			}
		}
	}

	/**
	 * Runs scene logic before any actor moves. Iterating from the end means an actor removed
	 * during its own update does not shift the ones still to be visited.
	 */
	public void tickActors() {
		updateScene();
		int i = 0;
		for (i = this.spriteList.size() - 1; i >= 0; i--) {
			Actor s = (Actor) this.spriteList.get(i);
			if ((s != null) && (s.solid)) {
				s.move();
				s.onUpdate();
				s.nextFrame();
			}
		}
		for (i = this.extraSprites.size() - 1; i >= 0; i--) {
			Actor s = (Actor) this.extraSprites.elementAt(i);
			if ((s != null) && (s.solid)) {
				s.move();
				s.onUpdate();
				s.nextFrame();
			}
		}
	}

	/**
	 * The per-frame update used by the blocking helpers. It animates tiles and moves spriteList
	 * actors, but it does not call updateScene, onUpdate or nextFrame, and it does not touch
	 * extraSprites.
	 */
	private void updateTiles() {
		int i = 0;
		if (this.tileMap != null) {
			this.tileMap.updateAnimations();
		}
		for (i = this.spriteList.size() - 1; i >= 0; i--) {
			Actor s = (Actor) this.spriteList.get(i);
			if ((s != null) && (s.solid)) {
				s.move();
			}
		}
	}

	private void drawLetterbox(Graphics g) {
		if (this.letterboxHeight <= 0) {
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, this.viewWidth, this.letterboxHeight);
		g.fillRect(0, this.viewHeight - this.letterboxHeight, this.viewWidth,
				this.letterboxHeight);
	}

	/**
	 * Saves the old position in prevX and prevY before overwriting it, and makes the actor visible
	 * and interactive.
	 */
	public static void placeActor(Actor s, int animation, int x, int y) {
		if (s == null) {
			return;
		}
		s.solid = true;
		s.enabled = true;
		s.onScreen = true;
		s.setAnimation(animation, true);
		s.prevX = s.posX;
		s.prevY = s.posY;
		s.posX = x;
		s.posY = y;
	}

	/**
	 * Blocks until the camera target is centred on (x, y), drawing a frame every 80 ms. Focus is
	 * cleared so updateCamera does not overwrite the target. For example, with x 500 the target is
	 * 380, and from 0 at speed 100 it steps through 100, 200, 300 and 380. speed must be positive
	 * unless the target already matches.
	 */
	public final void scrollTo(int x, int y, int speed) {
		boolean done = false;
		this.focusActor = null;
		int tx = x - this.viewWidth / 2;
		int ty = y - this.viewHeight / 2;
		while (!done) {
			if (this.targetCameraX < tx) {
				this.targetCameraX += speed;
				if (this.targetCameraX > tx) {
					this.targetCameraX = tx;
				}
			}
			if (this.targetCameraX > tx) {
				this.targetCameraX -= speed;
				if (this.targetCameraX < tx) {
					this.targetCameraX = tx;
				}
			}
			if (this.targetCameraY < ty) {
				this.targetCameraY += speed;
				if (this.targetCameraY > ty) {
					this.targetCameraY = ty;
				}
			}
			if (this.targetCameraY > ty) {
				this.targetCameraY -= speed;
				if (this.targetCameraY < ty) {
					this.targetCameraY = ty;
				}
			}
			if ((this.targetCameraX == tx) && (this.targetCameraY == ty)) {
				done = true;
			}
			// The camera itself still trails the target by cameraSpeed per frame unless
			// cameraSmooth is off.
			updateTiles();
			updateCamera();
			sortActors();
			drawScene(screen.getBufferGraphics());
			drawLetterbox(screen.getBufferGraphics());
			GameManager.getInstance().tickKeepAlive();
			screen.repaintNow();
			GameManager.busyWait(80L);
		}
	}

	/**
	 * Blocks, redrawing every 80 ms, until the actor reports that its animation has ended.
	 */
	public final void waitForActor(Actor s) {
		while (!s.animationEnded) {
			refreshFrame();
			screen.repaintNow();
			GameManager.busyWait(80L);
		}
	}

	/**
	 * Draws a dialog into a 240x53 strip at the bottom of the buffer without presenting it; the
	 * caller must repaint.
	 */
	public final void showMessage(String title, String text) {
		DialogPainter.drawDialog(screen.getBufferGraphics(), null, text, 100,
				null, 0, 267, 240, 53);
	}

	/**
	 * Redraws the scene, paints the panel over it, presents the result and blocks until any key is
	 * pressed.
	 */
	public final void showOverlay() {
		BaseScreen panel = (DialogMenuPanel) ItemFactory.create(105);
		refreshFrame();
		panel.paintBounded(screen.getBufferGraphics());
		screen.repaintNow();
		GameManager.waitForAnyKey();
	}

	/**
	 * Updates and draws one frame into the canvas buffer but does not present it; callers follow
	 * it with repaintNow.
	 */
	public final void refreshFrame() {
		updateTiles();
		updateCamera();
		sortActors();
		drawScene(screen.getBufferGraphics());
		drawLetterbox(screen.getBufferGraphics());
		GameManager.getInstance().tickKeepAlive();
	}

	/**
	 * Fills the view with a flat colour three times, 50 ms apart (about 150 ms), with no blending.
	 */
	public final void fadeToColor(int color) {
		Graphics g = screen.getBufferGraphics();
		int count = 3;
		for (int i = 0; i < 3; i++) {
			g.setColor(color);
			g.fillRect(0, 0, viewWidth, viewHeight);
			screen.repaintNow();
			GameManager.busyWait(50L);
		}
	}

	/**
	 * Plays a screen transition of the given style; does nothing unless fadingIn is set.
	 */
	public final void playTransition(boolean fadingIn, int style) {
		Graphics g = screen.getBufferGraphics();
		if (!fadingIn) {
			return;
		}
		// countdown runs from 15 to 0, so alpha runs from 16 to 1 and scales to 255 down to 15.
		// The black overlay therefore clears over 16 frames of 60 ms each.
		if (style == 0) { // fade
			int countdown = 16;
			int alpha;
			while (countdown-- > 0) {
				if (fadingIn) {
					drawScene(g);
				}
				alpha = (fadingIn) ? countdown + 1 : 16 - countdown;
				alpha = alpha * 255 / 16;
				GameUtils.fillBackground(g, 0, 0, 240, 320,
						alpha << 24);
				drawLetterbox(g);
				screen.repaintNow();
				GameManager.busyWait(60L);
			}
		} else if (style == 1) { // expand and scale
			int cycle = 20;
			while (cycle-- > 0) {
				if (fadingIn) {
					drawScene(g);
				}
				// scale runs from 20 down to 1. At 20, dx and dy are 0 and the four 120x160
				// quadrants tile the screen exactly. At 1, dx is 228 and dy is 304, which pushes
				// every quadrant off-screen.
				int scale = fadingIn ? cycle + 1 : 20 - cycle;
				int dx = 240 / scale - 12;
				int dy = 320 / scale - 16;
				g.setColor(0);
				g.fillRect(0 - dx, 0 - dy, 120, 160);
				g.fillRect(dx + 120, 0 - dy, 120, 160);
				g.fillRect(0 - dx, dy + 160, 120, 160);
				g.fillRect(dx + 120, dy + 160, 120, 160);
				drawLetterbox(g);
				screen.repaintNow();
				GameManager.busyWait(60L);
			}
		} else if (style == 2) { // sliding bar
			int k = 0;
			int offset = 20;
			while (offset-- > 0) {
				if (fadingIn) {
					drawScene(g);
				}
				// shift runs from 17 to -2, moving each bar 13 px per frame. Twenty 17-px strips
				// cover 340 px, with even strips leaving to the left and odd strips to the right.
				int shift = fadingIn ? offset - 2 : 20 - offset;
				g.setColor(0);
				for (int i = 0; i < 20; i++) {
					if (i % 2 == 0) {
						g.fillRect(-240 + shift * 13, i * 17, 240, 17);
					} else {
						g.fillRect(240 - shift * 13, i * 17, 240, 17);
					}
				}
				drawLetterbox(g);
				screen.repaintNow();
				GameManager.busyWait(60L);
			}
		} else if (style == 3) { // random blocks
			int k = 0;
			int count = 60;
			ObjectList list = new ObjectList(40, 20);
			boolean[] flags = new boolean[40];
			for (int i = 0; i < flags.length; i++) {
				if (fadingIn) {
					flags[i] = true;
				}
				list.add(new Integer(i));
			}
			while (count-- > 0) {
				if (fadingIn) {
					drawScene(g);
				}
				g.setColor(0);
				// The list's element 0 is never removed, so a pick of 0 only clears column 0
				// again. With just 60 picks, some of the forty 7-px columns can still be covered
				// on the last frame.
				k = GameUtils.randomUpTo(list.size() - 1);
				if (0 < k) {
					Integer i = (Integer) list.get(k);
					flags[i.intValue()] = (fadingIn ? false : true);
					list.removeAt(k);
				}
				if (0 == k) {
					flags[0] = (fadingIn ? false : true);
				}
				for (int i = 0; i < 40; i++) {
					if (flags[i] != false) {
						g.fillRect(i * 7, 0, 7, 320);
					}
				}
				drawLetterbox(g);
				screen.repaintNow();
				GameManager.busyWait(20L);
			}
		} else if (style == 4) { // swipe
			int k = 0;
			int max = 2880;
			int i = 0;
			// This gives 29 frames, with remaining going from 2880 to 80. Arc j is drawn once
			// angle passes j*360, and its sweep scales by 405/360. For example, angle 81 leaves
			// only arc 0, with a sweep of 91.
			for (int remaining = max; remaining > 0; remaining -= 100) {
				if (fadingIn) {
					drawScene(g);
				}
				int angle = (fadingIn) ? remaining + 1 : max - remaining;
				g.setColor(0);
				for (int j = 0; j < 8; j++) {
					if (angle > j * 360) {
						GameUtils.fillArcWithAlpha(g,
								-2013265920, 120, 160, j * 60, 45,
								(angle - 360 * j) * 405 / 360);
					}
				}
				drawLetterbox(g);
				screen.repaintNow();
				GameManager.busyWait(60L);
			}
		} else if (style == 5) { // black
			for (int i = 20; i-- > 0;) {
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				drawLetterbox(g);
				screen.repaintNow();
				GameManager.busyWait(60L);
			}
		}
		// Clearing the flag here means runLoop plays each requested transition once.
		this.inTransition = false;
	}

	public final void setFocus(Actor s) {
		this.focusActor = s;
	}

	/**
	 * Targets centre the focus actor. Each axis then moves at most cameraSpeed toward the target
	 * without overshooting; for example, from 0 toward 50 it goes 20, 40, 50.
	 */
	public final void updateCamera() {
		if (!followEnabled) {
			return;
		}
		if (this.focusActor != null) {
			this.targetCameraX = (this.focusActor.posX - (this.viewWidth >> 1));
			this.targetCameraY = (this.focusActor.posY - (this.viewHeight >> 1));
		}
		if (this.cameraX < this.targetCameraX) {
			this.cameraX += this.cameraSpeed;
			if (this.cameraX > this.targetCameraX) {
				this.cameraX = this.targetCameraX;
			}
		}
		if (this.cameraX > this.targetCameraX) {
			this.cameraX -= this.cameraSpeed;
			if (this.cameraX < this.targetCameraX) {
				this.cameraX = this.targetCameraX;
			}
		}
		if (this.cameraY < this.targetCameraY) {
			this.cameraY += this.cameraSpeed;
			if (this.cameraY > this.targetCameraY) {
				this.cameraY = this.targetCameraY;
			}
		}
		if (this.cameraY > this.targetCameraY) {
			this.cameraY -= this.cameraSpeed;
			if (this.cameraY < this.targetCameraY) {
				this.cameraY = this.targetCameraY;
			}
		}
		if ((this.cameraReset) || (!this.cameraSmooth)) {
			this.cameraX = this.targetCameraX;
			this.cameraY = this.targetCameraY;
			this.cameraReset = false;
		}
		int tempX = cameraX;
		int tempY = cameraY;
		// The clamp uses the fixed 240x320 size rather than viewWidth and viewHeight.
		cameraX = GameUtils.clamp(tempX, 0, this.mapWidth
				- 240);
		cameraY = GameUtils.clamp(tempY, 0, this.mapHeight
				- 320);
		if (this.tileMap != null) {
			TileMap m = this.tileMap;
			int a = this.cameraX;
			int b = this.cameraY;
			// A jump of more than one tile on either axis marks the map for redraw; smaller moves
			// leave needsRedraw as it was.
			if (Math.abs(a - m.scrollX) > m.tileWidth) {
				m.needsRedraw = true;
			}
			if (Math.abs(b - m.scrollY) > m.tileHeight) {
				m.needsRedraw = true;
			}
			m.scrollX = a;
			m.scrollY = b;
		}
	}

	/**
	 * Called once per tickActors, before any actor moves; the blocking helpers do not call it.
	 */
	public abstract void updateScene();

	/**
	 * Runs until running is cleared. transitions must be set beforehand, since it is read on every
	 * frame.
	 */
	public void runLoop() {
		final GameCanvas canvas = GameManager.getInstance().getCanvas();
		final Graphics g = canvas.getBufferGraphics();
		long maxFrameTime = 100;
		running = true;

		while (running) {
			long timeStarted = System.currentTimeMillis();

			GameCanvas.updateKeyPressed();

			if (!this.transitions.finished) {
				if (this.transitions.activeScript != -1) {
					this.transitions.run(true,
							this.transitions.activeScript);
				}
			}

			if (GameManager.getInstance().connection != null) {
				if (GameManager.getInstance().connection.isDisconnected()) {
					GameManager.getInstance().onConnectionLost();
				}
			}

			tickActors();
			updateCamera();
			sortActors();
			drawScene(g);

			playTransition(this.inTransition, this.transitionType);

			GameManager.getInstance().drawToasts();
			GameManager.getInstance().updateChat();

			if (GameManager.getInstance().connection != null) {
				GameManager.getInstance().connection.paint(g);
			}

			GameManager.getInstance().tickKeepAlive();

			// Released keys are cleared only after all logic has run, so every step sees each
			// release for exactly one frame.
			GameCanvas.clearKeyReleased();

			canvas.repaintNow();

			// 每帧至少持续 maxFrameTime 毫秒
			while ( maxFrameTime > System.currentTimeMillis() - timeStarted) {
				Thread.yield();
			}

			frameCount++;
			elapsedTicks += 1;
		}

		// Runs once the loop exits, removing every UI widget the scene left behind.
		UiResources.getInstance().removeAllWidgets();
	}

	/**
	 * Requires load to have set tileMap and layerBounds.
	 */
	public void initMap() {
		// 启用跟踪位置
		followEnabled = true;
		// 禁用空闲状态
		idle = false;

		viewWidth = 240;
		viewHeight = 320;

		// 地图宽高都是瓦片尺寸和行列的乘积
		mapWidth = tileMap.tileWidth * tileMap.columns;
		mapHeight = tileMap.tileHeight * tileMap.rows;

		// 地图宽高减去视口尺寸是相机视窗的滚动范围
		int xRange = Math.max(0, mapWidth - viewWidth);
		int yRange = Math.max(0, mapHeight - viewHeight);

		// The tile map may be buffered only if every layer up to the top
		// layer is missing or of type 2 or 3.
		boolean qualifiesForCaching = true;
		// This is the same top layer that drawScene paints through paintView. For example, with
		// bounds {1,3}, layer 0 of type 2 and layer 1 of type 5, the map is not buffered.
		int topLayer = 0;

		// 如果有图层分层 则使用指定的第一层为顶层 否则为最后一层作为顶层
		if (layerBounds.length > 0) {
			topLayer = layerBounds[0];
		} else {
			topLayer = tileMap.layerCount - 1;
		}

		// If the map has no layers array, buffered keeps its previous value.
		if (tileMap.layers != null) {
			for (int i = 0; i <= topLayer; i++) {
				if ((tileMap.layers[i] != null)
						&& (tileMap.layers[i].type != 2)
						&& (tileMap.layers[i].type != 3)) {
					qualifiesForCaching = false;
					break;
				}
			}
			// 设置缓存标记
			tileMap.buffered = qualifiesForCaching;
		}

		// 设置地图的显示尺寸后重建缓冲
		tileMap.viewWidth = viewWidth;
		tileMap.viewHeight = viewHeight;

		tileMap.createBuffer();
	}

	/**
	 * The stream holds, in order: the resources, the templates, the scene name, the default layer,
	 * the layer bounds, the strings, the instances, and finally the transition data.
	 */
	public final void load( ObjectRegistry cache, DataInputStream in)
			throws IOException {
		loadResources(cache, in);

		short count = in.readShort();
		this.objects = new Actor[count];
		this.objectDescriptors = new ItemStack[count];
		for (int i = 0; i < this.objects.length; i++) {
			this.objectDescriptors[i] = new ItemStack(in.readByte(), "/ac/"
					+ in.readUTF() + ".ac", 1);

			// Only types 4 and 6 build a template, and only those read further template data from
			// the stream. Other slots stay null until onResourceLoaded fills them.
			switch (this.objectDescriptors[i].type) {
				case 4:
					this.objects[i] = new Actor(this);
					break;
				case 6:
					this.objects[i] = new ActorSprite();
					break;
			}
			if (this.objects[i] != null) {
				this.objects[i].load(cache, in);
				cache.register(this.objectDescriptors[i], this.objects[i]);
			}
		}
		// 第一个资源是地图
		this.tileMap = (TileMap) ResourceLoader.getInstance().loadResource(cache, this.resources[0]);

		// 地图场景名称
		this.sceneName = in.readUTF();

		// ags中读到的名字
		new StringBuffer().append("ags read name : ").append(this.sceneName).toString();

		// 默认图层
		this.defaultLayer = in.readByte();

		// 读取各图层的上界
		int layerCount = in.readByte();
		this.layerBounds = new byte[layerCount];
		for (int i = 0; i < layerCount; i++) {
			this.layerBounds[i] = in.readByte();
		}

		// 读取每个地图的场景字符串
		short stringCount = in.readShort();
		this.stringTable = new String[stringCount];
		for (int i = 0; i < stringCount; i++) {
			this.stringTable[i] = in.readUTF();
		}

		// 读取实例对象数据
		short instanceCount = in.readShort();

		// Each instance is a short object id followed by 10 bytes: an int for flags, bytes for
		// animation and priority, and shorts for x and y.
		for (int i = 0; i < instanceCount; i++) {

			short objectId = in.readShort();
			Object actor = null;
			if (this.objects[objectId] != null)
				switch (this.objectDescriptors[objectId].type) {
					case 4:
						actor = this.objects[objectId].copy(this.objects[objectId]);
						break;
					default:
						// Non-actor instances skip their 10 bytes and leave a null placeholder, so
						// spriteList positions still follow instance order.
						in.skip(10L);
						spriteList.add(null);
						continue;
				}
			else {
				switch (this.objectDescriptors[objectId].type) {
					case 4:
						// Without a template, a blank Actor is placed; onResourceLoaded later
						// copies the template into it by key.
						actor = new Actor();
						break;
					default:
						in.skip(10L);
						spriteList.add(null);
						continue;
				}
			}
			spriteList.add(actor);

			((Actor) actor).key = this.objectDescriptors[objectId];
			((Actor) actor).flags = in.readInt();
			((Actor) actor).flipX = ((((Actor) actor).flags & 0x1) != 0);
			((Actor) actor).flipY = ((((Actor) actor).flags & 0x2) != 0);
			((Actor) actor).solid = true;
			((Actor) actor).enabled = true;
			int a = in.readByte();
			// Turns the signed byte into 0..255; for example, -1 becomes 255.
			if (a < 0) {
				a += 256;
			}

			((Actor) actor).setAnimationLoop(a, true, true);
			((Actor) actor).priority = in.readByte();
			((Actor) actor).posX = in.readShort();
			((Actor) actor).posY = in.readShort();
		}

		this.transitions.load(in);
		// loaded becomes true only if the map and every template are present.
		checkLoaded();
	}

	/**
	 * Sets loaded to false unless the map and every template slot are non-null.
	 */
	public final void checkLoaded() {
		if (this.tileMap == null) {
			this.loaded = false;
			return;
		}
		if (this.objects == null) {
			this.loaded = false;
			return;
		}
		for (int i = 0; i < this.objects.length; i++) {
			if (this.objects[i] == null) {
				this.loaded = false;
				return;
			}
		}
		this.loaded = true;
	}

	/**
	 * Ignores resources once the scene is loaded and accepts only types 3 and 4. Slot 0 becomes
	 * the tile map, and any other slot becomes template i - 1, which is copied into every actor in
	 * either list with an equal key.
	 */
	public final void onResourceLoaded( ItemStack r, ResourceList resource) {
		if (this.loaded) {
			return;
		}
		if ((r.type != 3) && (r.type != 4)) {
			return;
		}
		if ((this.resources == null) || (this.resources.length == 0)) {
			return;
		}
		for (int i = 0; i < this.resources.length; i++) {
			if (this.resources[i].equals(r)) {
				if (i == 0) {
					this.tileMap = (TileMap) resource;
				} else {
					this.objects[(i - 1)] = ((Actor) resource);

					// The loop continues after a match, so duplicate resource entries are each
					// applied.
					synchronized (this.spriteList) {
						for (int a = 0; a < this.spriteList.size(); a++) {
							Actor s=(Actor) this.spriteList.get(a);
							if (s != null) {
								if (s.key.equals( this.objects[(i - 1)].key ))
									s.copyFrom(this.objects[(i - 1)]);
							}
						}
					}
					for (int a = 0; a < extraSprites.size(); a++) {
						Actor s = (Actor) this.extraSprites.elementAt(a);
						if (s != null ) {
							if(s.key.equals( this.objects[(i - 1)].key ))
							s.copyFrom(this.objects[(i - 1)]);
						}
					}
				}
				checkLoaded();
			}
		}
	}

	/**
	 * Uses the same type filter and equality test as onResourceLoaded.
	 */
	public final boolean hasResource(ItemStack r) {
		if ((r.type != 3) && (r.type != 4)) {
			return false;
		}
		if ((this.resources == null) || (this.resources.length == 0)) {
			return false;
		}
		for (int i = 0; i < this.resources.length; i++) {
			if (this.resources[i].equals(r)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This is a final step: drawScene and tickActors dereference the fields nulled here.
	 */
	public synchronized void release() {
		this.clearResources();

		if (this.objects != null) {
			for (int i = 0; i < this.objects.length; i++) {
				if (this.objects[i] != null) {
					this.objects[i] = null;
				}
			}
			this.objects = null;
		}
		this.layerBounds = null;
		this.tileMap = null;

		if (this.extraSprites != null) {
			for (int a = 0; a < this.extraSprites.size(); a++) {
				Actor s = (Actor) this.extraSprites.elementAt(a);
				if (s != null) {
					s.release();
				}
			}
			this.extraSprites.removeAllElements();
			this.extraSprites = null;
		}
		if (this.spriteList != null) {
			for (int a = 0; a < this.spriteList.size(); a++) {
				Actor s = (Actor) this.spriteList.get(a);
				if (s != null) {
					s.release();
				}
			}
			this.spriteList.clear();
			this.spriteList = null;
		}
		this.focusActor = null;
		bufferGraphics = null;
		buffer = null;
	}

	public abstract boolean handleMessage(int msg, byte[] data);

	/**
	 * Marks GameManager as disconnected before showing a dialog built from widget 102 with a fixed
	 * prompt. The listener receives both the scene and the dialog.
	 */
	public final void confirmExit() {
		MessageDialog md = (MessageDialog) UiResources.getInstance()
				.createWidget(102);
		GameManager.disconnected = true;
		String desc = "是否确定要退出游戏?";
		md.show("提示", desc);
		md.addListener(new SceneExitHandler(this, md));
	}
}
