/*
 * Holds the static UI images and color palettes, plus a singleton that keeps a stack of BaseScreen
 * widgets. createInstance must run before getInstance returns anything but null, and
 * initColorTables and loadImages must fill the static tables before they are read. Widgets paint
 * from index 0 upward, so later ones appear on top, while update passes input only to the topmost
 * active widget. A prompt sequence held in GameManager and indexed by slotCount is drawn over the
 * widgets. While that sequence is ready it takes the keys first. Every add or remove recomputes
 * the scene's follow and camera flags.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameScene;

public final class UiResources {

	/**
	 * Stays null until createInstance runs. removeAllWidgets and removeWidgetsAbove call through
	 * this field rather than this, so it must be set.
	 */
	private static UiResources instance = null;

	public static Image emptySlotImage = null;
	public static Image gemImage = null;
	public static Image arrowImage = null;
	public static Image smallArrowImage = null;
	public static Image sparkImage = null;
	/**
	 * Incremented once per update call, whether or not any widget is updated.
	 */
	public static int tickCount = 0;
	/**
	 * Null until initColorTables runs: getColor throws NullPointerException before then, and the
	 * palette getters return null.
	 */
	private static int[] colorTable;
	private static int[] paleColors, goldColors, pairedColors, tanColors;
	public static Image emoticonImage = null;
	public static Image lockIconImage = null;
	public static Image smallLockImage = null;
	public static Image dragTopImage = null;
	public static Image itemCloseImage = null;
	public static Image itemSlotImage = null;
	public static Image rmbLabelImage = null;
	public static Image copperLabelImage = null;
	public static Image silverLabelImage = null;
	public static Image goldLabelImage = null;
	public static Image titleMiddleImage = null;
	public static Image titleSmallImage = null;
	public static Image lightArrowsImage = null;
	public static Image darkArrowsImage = null;
	public static Image selectionFrameImage = null;
	public static Image gotMessageImage = null;
	public static Image chooseImage = null;
	public static Image skillFrameImage = null;
	public static Image skillPlusImage = null;
	public static Image repairIconImage = null;
	public static Image leftSoftImage = null;
	public static Image rightSoftImage = null;
	public static Image guideArrowImage = null;
	public static Image equipBackImage = null;
	public static Image voucherImage = null;
	public static Image skillTagImage = null;
	public static Image awakenTagImage = null;
	public static Image enlargeTagImage = null;
	public static Image tidyTagImage = null;
	public static Image chatTagImage = null;
	public static Image functionTagImage = null;
	public static Image fightImage = null;
	public static Image barImage = null;
	public static Image achievementImage = null;
	public static Image itemTagImage = null;
	public static Image redDotImage = null;
	public static Image blueTagImage = null;
	public static Image buyTagImage = null;
	public static Image shopDiscountImage = null;
	public static Image enhanceTagImage = null;
	public static Image strategyImage = null;
	public static Image materialTagImage = null;
	public static Image basicTagImage = null;
	public static Image otherTagImage = null;
	public static Image allTagImage = null;
	public static Image honorTagImage = null;
	public static Image reputationTagImage = null;
	public static Image consumeTagImage = null;
	public static Image battleTagImage = null;
	public static Image equipTagImage = null;
	public static Image backButtonImage = null;
	public static Image okButtonImage = null;
	public static Image rightBagImage = null;
	public static Image rightMapImage = null;
	public static Image rightFuImage = null;
	public static Image rightSkillImage = null;
	public static Image leftQuestImage = null;
	public static Image rightShopImage = null;
	public static Image rightSettingImage = null;
	public static Image rightAttrImage = null;
	public static Image rightExitImage = null;
	public static Image leftTeamImage = null;
	public static Image leftActivityImage = null;
	public static Image leftFamilyImage = null;
	public static Image leftChatImage = null;
	public static Image leftRankImage = null;
	public static Image leftAuctionImage = null;
	public static Image leftSwitchRoleImage = null;
	public static Image leftSocialImage = null;
	public static Image leftMailImage = null;
	public static Image leftServiceImage = null;
	public static Image workImage = null;
	public static Image receiveImage = null;
	public static Image completeImage = null;
	public static Image pathImage = null;
	public static Image hitImage = null;
	public static Image startImage = null;
	/**
	 * The widget stack: index 0 is the bottom and the last element is the top. paint, update,
	 * removeWidgetsAbove and refreshMusicState all depend on this order.
	 */
	public Vector widgets = new Vector();

	private UiResources() {
	}

	public static UiResources getInstance() {
		return instance;
	}

	public static void createInstance() {
		instance = new UiResources();
	}

	public static void initColorTables() {
		// Twenty entries read by index through getColor; an index outside 0 to 19 throws
		// ArrayIndexOutOfBoundsException.
		colorTable = new int[20];
		colorTable[0] = -583326699;
		colorTable[1] = 3758684;
		colorTable[2] = 8675408;
		colorTable[3] = 11899006;
		colorTable[4] = 11842459;
		colorTable[5] = 16313481;
		colorTable[6] = 16777215;
		colorTable[7] = 5046529;
		colorTable[8] = 16773936;
		colorTable[9] = 16729601;
		colorTable[10] = 15860481;
		colorTable[11] = 8624131;
		colorTable[12] = 16077394;
		colorTable[13] = 15157489;
		colorTable[14] = 9541375;
		colorTable[15] = 15976259;
		colorTable[16] = 16116164;
		colorTable[17] = 15976259;
		colorTable[18] = 6804071;
		colorTable[19] = 5993858;

		// Each palette has one getter: paleColors through getPanelColors, tanColors through
		// getFrameColors, goldColors through getScrollColors and pairedColors through
		// getProgressColors. Each getter returns the array itself, so a caller that writes to it
		// changes what every later caller sees.
		paleColors = new int[] { 5770496, 16777185, 4735538, 2294272 };
		tanColors = new int[] { 2294272, 14008705, 6838859 };
		goldColors = new int[] { 5375490, 16766025, 9855745, 5375490 };
		pairedColors = new int[] { 4789268, 16777131, 7423232, 0,	0, 8783880, 16766793, 5046529 };
	}

	/**
	 * Every image goes through loadImage and is stored in its static field in this order. Calling
	 * this again loads each file again through the resource loader.
	 */
	public static void loadImages() {
		// 公用资源
		selectionFrameImage = loadImage("xuanzhongkuang.png");
		darkArrowsImage = loadImage("label_arrows_dark.png");
		lightArrowsImage = loadImage("label_arrows_light.png");
		titleSmallImage = loadImage("title_small.png");
		titleMiddleImage = loadImage("title_middle.png");
		goldLabelImage = loadImage("label_gold.png");
		silverLabelImage = loadImage("label_silver.png");
		copperLabelImage = loadImage("label_copper.png");
		rmbLabelImage = loadImage("label_rmb.png");
		itemSlotImage = loadImage("item_open.png");
		itemCloseImage = loadImage("item_close.png");
		dragTopImage = loadImage("drag_top.png");
		smallLockImage = loadImage("xialatiaoxiaozhu.png");
		lockIconImage = loadImage("xiaosuo.png");
		emoticonImage = loadImage("biaoqing.png");
		// 公用
		chooseImage = loadImage("choose.png");
		Image image1 = loadImage("jindutiao_bian2.png");
		gotMessageImage = loadImage("label_got_message.png");
		sparkImage = loadImage("xingjing.png");
		gemImage = loadImage("baoshi.png");
		emptySlotImage = loadImage("baoshichacao_kong.png");
		arrowImage = loadImage("jiantou.png");
		smallArrowImage = loadImage("xiaojiao.png");
		skillFrameImage = loadImage("jinengbiankuang.png");
		skillPlusImage = loadImage("jineng_jiahao.png");
		repairIconImage = loadImage("xiulitubiao.png");
		leftSoftImage = loadImage("zuo_soft.png");
		rightSoftImage = loadImage("you_soft.png");
		guideArrowImage = loadImage("yindao_arr.png");
		equipBackImage = loadImage("zhuangbeidi.png");
		voucherImage = loadImage("chaopiao.png");
		skillTagImage = loadImage("biaoqian_jineng.png");
		awakenTagImage = loadImage("biaoqian_juexing.png");
		enlargeTagImage = loadImage("biaoqian_kuorong.png");
		tidyTagImage = loadImage("biaoqian_zhengli.png");
		chatTagImage = loadImage("biaoqian_liaotian.png");
		functionTagImage = loadImage("biaoqian_gongneng.png");
		fightImage = loadImage("fight.png");
		Image image3 = loadImage("gou.png");
		Image image = loadImage("cha.png");
		barImage = loadImage("boder_speaker_message.png");
		achievementImage = loadImage("zhangong.png");
		// 包裹
		itemTagImage = loadImage("biaoqian_wupin.png");
		redDotImage = loadImage("rexiaozhong.png");
		blueTagImage = loadImage("lanjiao.png");
		// 商城
		buyTagImage = loadImage("shangcheng_xin.png");
		shopDiscountImage = loadImage("shangcheng_zhe.png");
		// 强化
		enhanceTagImage = loadImage("biaoqian_qianghua.png");
		strategyImage = loadImage("you_gonglue.png");
		Image image2 = loadImage("biaoqian_bagualu.png");
		materialTagImage = loadImage("biaoqian_cailiao.png");
		image2 = loadImage("biaoqian_huodong.png");
		basicTagImage = loadImage("biaoqian_jichu.png");
		image2 = loadImage("biaoqian_jubaopen.png");
		image2 = loadImage("biaoqian_juqing.png");
		image2 = loadImage("biaoqian_kejie.png");
		otherTagImage = loadImage("biaoqian_qita.png");
		allTagImage = loadImage("biaoqian_quanbu.png");
		honorTagImage = loadImage("biaoqian_rongyu.png");
		reputationTagImage = loadImage("biaoqian_shengwang.png");
		image2 = loadImage("biaoqian_tiangongfang.png");
		consumeTagImage = loadImage("biaoqian_xiaohao.png");
		image2 = loadImage("biaoqian_yaoqianshu.png");
		battleTagImage = loadImage("biaoqian_zhandou.png");
		equipTagImage = loadImage("biaoqian_zhuangbei.png");
		image2 = loadImage("biaoqian_zhuangtai.png");
		backButtonImage = loadImage("button_fanhui.png");
		okButtonImage = loadImage("button_queding.png");
		rightBagImage = loadImage("you_beibao.png");
		rightMapImage = loadImage("you_ditu.png");
		rightFuImage = loadImage("you_dongfu.png");
		rightSkillImage = loadImage("you_jineng.png");
		leftQuestImage = loadImage("zuo_renwu.png");
		rightShopImage = loadImage("you_shangcheng.png");
		rightSettingImage = loadImage("you_shezhi.png");
		rightAttrImage = loadImage("you_shuxing.png");
		rightExitImage = loadImage("you_tuichuyouxi.png");
		leftTeamImage = loadImage("zuo_duiwu.png");
		leftActivityImage = loadImage("zuo_huodong.png");
		leftFamilyImage = loadImage("zuo_jiazu.png");
		leftChatImage = loadImage("zuo_liaotian.png");
		leftRankImage = loadImage("zuo_paihang.png");
		leftAuctionImage = loadImage("zuo_paimai.png");
		leftSwitchRoleImage = loadImage("zuo_qiehuanjuese.png");
		leftSocialImage = loadImage("zuo_shehui.png");
		leftMailImage =	loadImage("zuo_youjian.png");
		leftServiceImage = loadImage("zuo_fuwu.png");
		workImage = loadImage("w_caozuo.png");
		receiveImage = loadImage("w_jieshou.png");
		completeImage = loadImage("w_wancheng.png");
		pathImage = loadImage("w_xunlu.png");
		hitImage = loadImage("w_an5jian.png");
		startImage = loadImage("w_kaishi.png");

		image2 = loadImage("main_head_self.png");
		image2 = loadImage("zhiyeanniu.png");
		image2 = loadImage("label_rect_skill.png");
		image2 = loadImage("label_back_skill.png");
		image2 = loadImage("decorate_skill.png");
		image2 = loadImage("label_arrows_light.png");
		image2 = loadImage("label_arrows_dark.png");
		image2 = loadImage("duizhang.png");
		image2 = loadImage("zhoufu.png");
		image2 = loadImage("zhoufuhuoyan.png");
	}

	public static int[] getScrollColors() {
		return goldColors;
	}

	public static int[] getFrameColors() {
		return tanColors;
	}

	public static int[] getPanelColors() {
		return paleColors;
	}

	public static int getColor(int index) {
		return colorTable[index];
	}

	public static int[] getProgressColors() {
		return pairedColors;
	}

	/**
	 * Scans from the bottom and returns the lowest widget with a matching id. Returns null when
	 * none matches or the stack is empty.
	 */
	public final BaseScreen findWidgetById(int id) {
		if (this.widgets.size() <= 0) {
			return null;
		}
		for (int i = 0; i < this.widgets.size(); i++) {
			BaseScreen screen;
			if ((screen = (BaseScreen) this.widgets.elementAt(i)).id == id) {
				return screen;
			}
		}
		return null;
	}

	/**
	 * Pushes the screen on top, calls its onExit, then recomputes the follow flags. There is no
	 * duplicate check, so the same screen can appear twice.
	 */
	public final void addWidget(BaseScreen screen) {
		this.widgets.addElement(screen);
		screen.onExit();
		this.refreshMusicState();
	}

	/**
	 * A null screen counts as success and leaves the list untouched. Otherwise this removes the
	 * first equal element and refreshes the flags even when nothing was found, in which case it
	 * returns false.
	 */
	public final boolean removeWidget(BaseScreen screen) {
		if (screen == null) {
			return true;
		}
		boolean ok = this.widgets.removeElement(screen);
		this.refreshMusicState();
		return ok;
	}

	/**
	 * Removes only the lowest widget with the id, refreshes the flags and returns true. Returns
	 * false when the stack is empty or no widget matches.
	 */
	public final boolean removeMarkerWidget(int id) {
		if (this.widgets.size() <= 0) {
			return false;
		}
		for (int i = 0; i < this.widgets.size(); i++) {
			BaseScreen screen;
			if ((screen = (BaseScreen) this.widgets.elementAt(i)).id == id) {
				this.widgets.removeElementAt(i);
				this.refreshMusicState();
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks from the top index down, so removing index i never shifts the indices still to be
	 * visited. The flags are refreshed after each single removal.
	 */
	public final void removeAllWidgets() {
		int j;
		for (int i = j = this.widgets.size() - 1; i >= 0; i--) {
			instance.removeWidget((BaseScreen) this.widgets.elementAt(i));
		}
	}

	/**
	 * Same top-down removal, but it stops before index 0 and keeps the bottom widget. With three
	 * widgets it removes index 2, then index 1.
	 */
	public final void removeWidgetsAbove() {
		int i;
		for (int j = i = this.widgets.size() - 1; j > 0; j--) {
			instance.removeWidget((BaseScreen) this.widgets.elementAt(j));
		}
	}

	/**
	 * An unknown id throws inside ItemFactory.create before anything is pushed, so the stack is
	 * unchanged on failure.
	 */
	public final BaseScreen createWidget(int i) {
		BaseScreen screen = ItemFactory.create(i);
		this.addWidget(screen);
		return screen;
	}

	/**
	 * Prefixes the name with /img/newui/, so title_small.png becomes /img/newui/title_small.png.
	 * It then loads the file through the ResourceLoader with the GameManager's secondaryLoader and
	 * returns the image of the resulting ImageResource.
	 */
	public static Image loadImage(String fileName) {
		return ((ImageResource) ResourceLoader.getInstance().loadResource(
				GameManager.getInstance().secondaryLoader,
				new ItemStack(1, "/img/newui/" + fileName, 1))).image;
	}

	public final void paint(Graphics g) {
		BaseScreen w;
		GameManager manager;
		for (int i = 0; i < this.widgets.size(); i++) {
			if ((w = (BaseScreen) this.widgets.elementAt(i)).visible) {
				w.paintBounded(g);
			}
		}
		manager = GameManager.getInstance();
		try {
			if (manager.partsReady) {
				// The current prompt entry is drawn as a bubble frame when its slotBytes value is
				// nonzero, and as a centered text box otherwise.
				if (manager.slotBytes[manager.slotCount] != 0) {
					UiPainter.drawBubbleFrame(g,
							manager.keyNames[manager.slotCount],
							manager.slotA[manager.slotCount]);
				} else {
					int boxHeight = 0;
					boxHeight = manager.keyNames[manager.slotCount].length
							* GameCanvas.fontHeight + 6;
					// Centers the box vertically within 285 pixels. For example, with 3 lines and
					// fontHeight 16, boxHeight is 3*16+6 = 54 and the top is (285-54)>>1 = 115.
					int j = (285 - boxHeight) >> 1;
					UiPainter.drawTextBox(g, 54, j, 108, boxHeight,
							manager.keyNames[manager.slotCount]);
				}
			}
		} catch (Exception e) {
			// Any failure while drawing the prompt, such as slotCount beyond an array, resets the
			// manager's data instead of propagating.
			manager.resetData();
		}
	}

	public final void update() {
		int[] keys;
		BaseScreen w;
		keys = null;
		tickCount++;
		GameManager manager = GameManager.getInstance();
		// a key that advances the dialog skips the rest of the key handling and goes on to the widget update
		checkKeys: {
			try {
				if (manager.partsReady) {
					// The first pressed key in the slotB list advances slotCount. If that moves
					// past the last entry, the data is reset and break leaves only the loop, so
					// the slotC check still runs. Otherwise break checkKeys jumps straight to the
					// widget update.
					if ((keys = manager.slotB[manager.slotCount]) != null) {
						for (int j : keys) {
							if (GameCanvas.isKeyPressed(j)) {
								manager.slotCount++;
								if (manager.slotCount >= manager.keyNames.length) {
									manager.resetData();
									break;
								}
								break checkKeys;
							}
						}
					}
					// Every pressed key in the slotC list advances slotCount, so two pressed keys
					// advance it by two, and reaching the end resets the data and returns. After
					// the loop, update returns without touching widgets. While the prompt is ready
					// and no slotB key fired, no widget is updated that tick.
					if ((keys = manager.slotC[manager.slotCount]) != null) {
						int[] keyArray = keys;
						int count = keys.length;
						for (int index = 0; index < count; index++) {
							int key = keyArray[index];
							if (GameCanvas.isKeyPressed(key)) {
								manager.slotCount++;
								if (manager.slotCount >= manager.keyNames.length) {
									manager.resetData();
									return;
								}
							}
						}
					}
					return;
				}
			} catch (Exception e) {
				manager.resetData();
			}
		}
		w = null;
		// Only the topmost active widget is updated. An inactive widget on top therefore lets the
		// active one beneath it receive the update.
		if (this.widgets.size() > 0) {
			for (int i = this.widgets.size() - 1; i >= 0; i--) {
				BaseScreen baseScreen;
				if ((baseScreen = (BaseScreen) this.widgets.elementAt(i)).active) {
					w = baseScreen;
					break;
				}
			}
		}
		if (w != null) {
			w.update();
		}
	}

	/**
	 * Does nothing when the scene is null. Checks each non-null widget from the top down to index
	 * 1; the bottom widget is never checked. If any of them has an id outside
	 * ItemFactory.validIds, followEnabled becomes false and cameraReset is left as it was. For
	 * example, with widgets [900, 101] follow stays on, while [501, 303] turns it off. Only when
	 * all checked widgets pass are followEnabled and cameraReset both set to true.
	 */
	private void refreshMusicState() {
		GameScene gmain = GameManager.getInstance().scene;
		if (gmain == null) {
			return;
		}
		Object mc = null;
		for (int i = this.widgets.size() - 1; i >= 1; i--) {
			BaseScreen baseScreen;
			if ((baseScreen = (BaseScreen) this.widgets.elementAt(i)) != null) {
				if (!GameUtils.containsInt(baseScreen.id,
								ItemFactory.validIds)) {
					gmain.followEnabled = false;
					return;
				}
			}
		}
		gmain.followEnabled = true;
		gmain.cameraReset = true;
	}
}
