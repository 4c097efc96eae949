/*
 * Draws the in-battle heads-up display on a 240x320 screen and turns key presses into player
 * actions, menu opens and steps of the novice guide. paintContent paints the player and target
 * status panels, the energy panel, chat tips, the experience bar, the skill bar, the progress bar,
 * the team list, the minimap, the sliding magic toggle, the gift countdown and a running macro, in
 * that order. In guide states 1 to 4 it then paints a blinking frame and a prompt panel on top.
 * The static start methods, refreshTips and loadSlotItems find the instance registered as widget 1
 * and change its state, tip list or slot items, which the next paint shows. The magic and gift
 * fields are static and only handleInput's default branch advances them, so they pause while a
 * guide step waits for its key.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Static helpers find this screen with findWidgetById(1) and cast the result, so whatever widget
 * has id 1 must be of this class.
 */
public final class NoviceGuideScreen extends BaseScreen {
   /**
    * Wrapped prompt lines for the current guide step. The start methods set it, handleInput clears
    * it when the step's key is pressed, and paintContent draws it only in states 1 to 4.
    */
   private String[] menuText;
   /**
    * The same width is used to wrap the prompt and to size its text panel, so the panel fits the
    * wrapped lines.
    */
   private int wrapWidth = 80;
   /**
    * refreshTips sets this to 50 and drawTipMessages lowers it by one on every paint that has
    * tips. Tips are drawn only while it stays above 0 after that decrement, which gives 49 paints.
    * refreshTips lays out only the newest message when this is exactly 0.
    */
   private int refreshCountdown;
   /**
    * One tip row is UiPainter.smallPad tall. The tip box shows three such rows, so visibleHeight
    * is its height in pixels.
    */
   private final int listHeight;
   private final int visibleHeight;
   private final int listPadding;
   /**
    * Item name passed to startEquipGuide. It is static, so it outlives that call.
    */
   public static String equipGuideHint;
   public static long setSkillId;
   public static long learnSkillId;
   /**
    * Zero-based slot index, one less than the byte passed to startSetSkillGuide.
    */
   public static int setSkillSlot;
   private PlayerRole player;
   /**
    * Mode of the magic toggle. 0 hides it, 1 shows the closed image, 2 the open image with flame
    * and number, and -1 marks the slide between the two, during which key 32768 is ignored.
    */
   public static byte magicState = 1;
   /**
    * Toggled by key 32768 and sent to the server as a single byte. It also picks the direction of
    * the slide while magicState is -1.
    */
   private static byte magicEnabled = 0;
   private static int magicY = 110;
   /**
    * The image is drawn at magicBaseX - magicOffset - 21. magicOffset runs from 0 to 21, so with a
    * base of 240 the image moves from x 219 to x 198 as it opens.
    */
   public static int magicBaseX;
   public static int magicOffset;
   /**
    * One third of the flame image width. The flame sheet holds frames side by side, and one frame
    * is shown at a time through a clip of this width.
    */
   private static int magicFrameWidth;
   private static int magicFrameTimer;
   private static int magicFrameOffset;
   /**
    * Pixels the toggle slides per input tick. Opening goes 0, 8, 16, then 24 would pass 21, so it
    * clamps to 21 and sets state 2. Closing goes 21, 13, 5, then clamps to 0 and sets state 1.
    */
   private static int magicStep = 8;
   /**
    * Number drawn beside the toggle in states 2 and -1. The flame is drawn only when it is above 0
    * and the state is 2.
    */
   public static int magicSkill = 0;
   private Image giftIcon;
   private static boolean giftActive;
   /**
    * Seconds left on the gift timer. While giftActive is true, handleInput lowers it by one every
    * 11 input ticks.
    */
   private static long giftRemainSeconds;
   private static int giftTickCounter;
   /**
    * The eight skill-bar entries, filled by loadSlotItems. Skill, Item2 and MenuEntry objects are
    * drawn. Null or any other type leaves the slot empty.
    */
   private Object[] slotItems;
   /**
    * Copies of chat messages laid out by refreshTips, newest first.
    */
   private Vector tipList;
   /**
    * Vertical shift, zero or negative, applied to the tip list. It lifts the list so that text
    * beyond visibleHeight is cut off at the top of the clip.
    */
   private int tipOffsetY;
   /**
    * Caption drawn above the progress bar while stunTicks is above 0. setTipText replaces it only
    * when its flag is true.
    */
   private static String tipText = null;
   private Image magicImage;
   private Image magicFlameImage;
   private Image headImage;
   private Image professionButtonImage;
   private Image skillSlotFrame;
   private Image skillBackFrame;
   private Image decorateFrame;
   private Image arrowLightImage;
   private Image arrowDarkImage;
   private Image checkImage;
   private Image energyIcon;
   private Image titleImage;
   private Image dividerImage;
   /**
    * Y offset of the repair icon, just under the message icon drawn at y 30.
    */
   private final int bottomY;

   /**
    * Loads every image this screen paints and binds the player object used by the status panel.
    * Other paint code reads GameManager's world again on each call.
    */
   public NoviceGuideScreen(int id) {
      super(id);
      this.listHeight = UiPainter.smallPad;
      this.visibleHeight = this.listHeight * 3;
      this.listPadding = UiPainter.smallPad;
      this.slotItems = new Object[8];
      this.tipList = new Vector();
      // For example, a 16-pixel-tall message icon gives 30 + 16 + 5 = 51, so the repair icon sits
      // 5 pixels below the message icon.
      this.bottomY = 30 + UiResources.gotMessageImage.getHeight() + 5;
      UiResources.repairIconImage.getHeight();
      this.headImage = UiResources.loadImage("main_head_self.png");
      this.professionButtonImage = UiResources.loadImage("zhiyeanniu.png");
      this.skillSlotFrame = UiResources.loadImage("label_rect_skill.png");
      this.skillBackFrame = UiResources.loadImage("label_back_skill.png");
      this.decorateFrame = UiResources.loadImage("decorate_skill.png");
      this.arrowLightImage = UiResources.loadImage("label_arrows_light.png");
      this.arrowDarkImage = UiResources.loadImage("label_arrows_dark.png");
      this.checkImage = UiResources.loadImage("duizhang.png");
      this.magicImage = UiResources.loadImage("zhoufu.png");
      this.magicFlameImage = UiResources.loadImage("zhoufuhuoyan.png");
      // Static, so each construction puts the toggle back at the right screen edge.
      magicBaseX = 240;
      // Must come after the flame image is loaded, since the frame width is taken from it.
      magicFrameWidth = this.magicFlameImage.getWidth() / 3;
      this.giftIcon = UiResources.loadImage("gift.png");
      this.energyIcon = UiResources.loadImage("jingli.png");
      this.titleImage = UiResources.loadImage("biaotihuawen.png");
      this.dividerImage = UiResources.loadImage("xiegang.png");
      this.player = GameManager.getInstance().world;
      // Full-screen bounds. Most coordinates in paintContent are fixed numbers that assume this
      // 240x320 area.
      this.setBounds(0, 0, 240, 320);
   }

   /**
    * Reply 561 (chosen): UTF name of the bag item the guide points at (ItemBagScreen.openBagScreen).
    */
   public static final void startEquipGuide(String hint) {
      (new StringBuffer()).append("进入新手引导的装备背包 = ").append(hint).toString();
      // The guide step starts only if the screen exists. Otherwise the hint is not stored either.
      NoviceGuideScreen screen = (NoviceGuideScreen)UiResources.getInstance().findWidgetById(1);
      if(screen == null) {
         (new StringBuffer()).append("无法进入新手引导的装备背包 = ").append(hint).toString();
      } else {
         equipGuideHint = hint;
         // State 1 makes handleInput open the bag on key 262144.
         screen.state = 1;
         screen.menuText = GameUtils.wrapTextDefaultFont("按右软键，打开系统菜单", screen.wrapWidth);
      }

   }

   /**
    * Reply 562 (chosen): long skill id.
    */
   public static final void startLearnSkillGuide(long skillId) {
      (new StringBuffer()).append("新手引导的学习技能ID = ").append(skillId).toString();
      NoviceGuideScreen screen = (NoviceGuideScreen)UiResources.getInstance().findWidgetById(1);
      if(screen == null) {
         (new StringBuffer()).append("无法进入新手引导的学习技能ID = ").append(skillId).toString();
      } else {
         learnSkillId = skillId;
         // State 3 makes handleInput open the skills menu on key 262144.
         screen.state = 3;
         screen.menuText = GameUtils.wrapTextDefaultFont("按右软键，打开系统菜单", screen.wrapWidth);
      }

   }

   /**
    * Reply 563 (chosen): byte slot (1-based), long skill id.
    */
   public static final void startSetSkillGuide(byte slotIndex, long skillId) {
      (new StringBuffer()).append("新手引导的设置技能ID = ").append(skillId).toString();
      NoviceGuideScreen screen = (NoviceGuideScreen)UiResources.getInstance().findWidgetById(1);
      if(screen == null) {
         (new StringBuffer()).append("无法进入新手引导的设置技能ID = ").append(skillId).toString();
      } else {
         setSkillId = skillId;
         // Converts the 1-based slot to a 0-based one, so slot 3 is stored as 2.
         setSkillSlot = slotIndex - 1;
         // State 2 makes handleInput open the shortcut settings on key 262144.
         screen.state = 2;
         screen.menuText = GameUtils.wrapTextDefaultFont("按右软键，打开系统菜单", screen.wrapWidth);
      }

   }

   /**
    * Reply 564 (chosen): empty.
    */
   public static final void startMenuGuide() {
      NoviceGuideScreen screen = (NoviceGuideScreen)UiResources.getInstance().findWidgetById(1);
      if(screen != null) {
         // State 4 opens the tasks menu on key 262144. This step stores nothing besides the state
         // and the prompt.
         screen.state = 4;
         screen.menuText = GameUtils.wrapTextDefaultFont("按右软键，打开系统菜单", screen.wrapWidth);
      }
   }

   /**
    * Reloads the skill bar from the player's current shortcut page. loadSlotItems looks this
    * screen up again by id 1.
    */
   public final void onExit() {
      loadSlotItems();
   }

   /**
    * Later draws cover earlier ones. That is why the guide frame and prompt come last, so they lie
    * over the rest of the HUD.
    */
   protected final void paintContent(Graphics g) {
      g.drawImage(this.headImage, 8, 8, 20);
      // The portrait frame index is the low 10 bits (mask 1023) of the first entry in the
      // animation's last frame row.
      this.player.animation.draw(g, 18, 28, false, false, this.player.animation.frames[this.player.animation.frames.length - 1][0] & 1023);
      // The check mark is drawn when the player's lastTime equals teamLeaderId, the same
      // comparison drawTeamList uses for members.
      if(GameManager.getInstance().world.lastTime == GameManager.getInstance().world.teamLeaderId) {
         g.drawImage(this.checkImage, 8, 31, 36);
      }

      g.setColor(-65536);
      // Red bar of up to 29 pixels, scale2 * 29 / step, with a negative scale2 drawn as 0. For
      // example, scale2 50 and step 100 give 14 pixels.
      g.fillRect(37, 12, (this.player.scale2 < 0?0:this.player.scale2) * 29 / this.player.step, 3);
      g.setColor(10949383);
      g.drawLine(37, 14, 37 + (this.player.scale2 < 0?0:this.player.scale2) * 29 / this.player.step - 1, 14);
      // Profession 1 shows one 2-pixel pip per action point, 3 pixels apart. Five points draw pips
      // at x 37, 40, 43, 46 and 49.
      if(this.player.professions[0] == 1) {
         g.setColor(-256);

         for(int i = 0; i < this.player.actionPoints; ++i) {
            g.fillRect(37 + i * 3, 17, 2, 3);
         }
      } else if(this.player.professions[0] == 2) {
         // Profession 2 casts the scene to BattleScene for its blinkCounter. The gauge then has
         // three looks: empty, full, or a marker placed by the ratio.
         BattleScene scene = (BattleScene)GameManager.getInstance().scene;
         if(this.player.actionPoints == 0) {
            // blinkCounter % 4 < 2 switches the bar colour every two counts. The marker outline
            // below switches every count through % 2.
            if(scene.blinkCounter % 4 < 2) {
               g.setColor(-1);
            } else {
               g.setColor(-16776961);
            }

            g.fillRect(37, 17, 29, 3);
            g.setColor(-16711936);
            g.fillRect(37, 17, 2, 3);
            if(scene.blinkCounter % 2 < 1) {
               g.setColor(-1);
            } else {
               g.setColor(-16777216);
            }

            g.drawRect(36, 16, 3, 4);
         } else if(this.player.actionPoints == this.player.maxActionPoints) {
            if(scene.blinkCounter % 4 < 2) {
               g.setColor(-1);
            } else {
               g.setColor(-65536);
            }

            g.fillRect(37, 17, 29, 3);
            g.setColor(-16711936);
            g.fillRect(66, 17, 2, 3);
            if(scene.blinkCounter % 2 < 1) {
               g.setColor(-1);
            } else {
               g.setColor(-16777216);
            }

            g.drawRect(65, 16, 3, 4);
         } else {
            g.setColor(-16776961);
            g.fillRect(37, 17, 14, 3);
            g.setColor(-65281);
            g.fillRect(51, 17, 15, 3);
            g.setColor(-256);
            g.fillRect(51, 17, 2, 3);
            g.setColor(-16711936);
            // The marker sits at 37 + points * 29 / max. For example, 3 of 6 points places it at x
            // 51, on the yellow tick between the two halves.
            g.fillRect(37 + this.player.actionPoints * 29 / this.player.maxActionPoints, 17, 2, 3);
            g.setColor(-16777216);
            g.drawRect(36 + this.player.actionPoints * 29 / this.player.maxActionPoints, 16, 3, 4);
         }
      } else {
         g.setColor(-16776961);
         // Any other profession shows a plain blue bar in proportion to actionPoints.
         g.fillRect(37, 17, this.player.actionPoints * 29 / this.player.maxActionPoints, 3);
      }

      GameUtils.drawIntImageNumber(g, BattleScene.numberImage, 45, 23, 5, 7, this.player.level, 0, 24, false);

      // Buffs form one row at y 40 and debuffs a row one icon height below. Each icon is one
      // ICON_SIZE[0] to the right of the previous.
      for(int i = 0; i < this.player.buffs.size(); ++i) {
         ((BuffIcon)this.player.buffs.elementAt(i)).draw(g, 8 + i * BuffIcon.ICON_SIZE[0], 40, 20);
      }

      for(int i = 0; i < this.player.debuffs.size(); ++i) {
         ((BuffIcon)this.player.debuffs.elementAt(i)).draw(g, 8 + i * BuffIcon.ICON_SIZE[0], 40 + BuffIcon.ICON_SIZE[1], 20);
      }

      BattleUnit target;
      // The target panel mirrors the player's. Its bars grow leftward from x 141, so a 14-pixel
      // bar starts at x 127.
      if((target = this.player.target) != null) {
         GameCanvas.drawClippedRegion(g, this.headImage, 0, 0, this.headImage.getWidth(), this.headImage.getHeight(), 2, 170, 8, 24);
         int headFrame = -1;
         // An ActorSprite with null frames or an empty last row keeps headFrame at -1, so no
         // portrait is drawn. A PlayerRole target's frame is read directly.
         if(target instanceof ActorSprite) {
            if(target.animation.frames != null) {
               if(target.animation.frames[target.animation.frames.length - 1].length == 0) {
                  (new StringBuffer()).append("anim ").append(target.animation.key.name).append(" 头像是空的!").toString();
               } else {
                  headFrame = target.animation.frames[target.animation.frames.length - 1][0] & 1023;
               }
            }
         } else if(target instanceof PlayerRole) {
            headFrame = target.animation.frames[target.animation.frames.length - 1][0] & 1023;
         }

         if(headFrame != -1) {
            // Drawn with the first boolean set, unlike the player's portrait call, to match the
            // mirrored panel.
            target.animation.draw(g, 160, 28, true, false, headFrame);
         }

         g.setColor(-65536);
         g.fillRect(141 - target.scale2 * 29 / target.step, 12, target.scale2 * 29 / target.step, 3);
         if(target instanceof PlayerRole) {
            if(((PlayerRole)target).professions[0] == 1) {
               g.setColor(-256);

               // Pips run right to left. Pip 0 is at x 139, pip 1 at x 136, and so on.
               for(int i = 0; i < target.actionPoints; ++i) {
                  g.fillRect(141 - 3 * (i + 1) + 1, 17, 2, 3);
               }
            } else {
               g.setColor(-16776961);
               g.fillRect(141 - target.actionPoints * 29 / target.maxActionPoints, 17, target.actionPoints * 29 / target.maxActionPoints, 3);
            }
         } else {
            g.setColor(-16776961);
            // A non-player target with maxActionPoints of 0 gets no blue bar, so the ratio is
            // never divided by zero.
            if(target.maxActionPoints > 0) {
               g.fillRect(141 - target.actionPoints * 29 / target.maxActionPoints, 17, target.actionPoints * 29 / target.maxActionPoints, 3);
            }
         }

         GameUtils.drawIntImageNumber(g, BattleScene.numberImage, 146, 23, 5, 7, target.level, 0, 24, false);

         // Target buffs run leftward from x 170, with anchor 24 (top and right).
         for(int i = 0; i < target.buffs.size(); ++i) {
            ((BuffIcon)target.buffs.elementAt(i)).draw(g, 170 - i * BuffIcon.ICON_SIZE[0], 40, 24);
         }

         for(int i = 0; i < target.debuffs.size(); ++i) {
            ((BuffIcon)target.debuffs.elementAt(i)).draw(g, 170 - i * BuffIcon.ICON_SIZE[0], 40 + BuffIcon.ICON_SIZE[1], 24);
         }
      }

      // Bottom-centre panel from x 90 to 150. The title ornament is drawn at both ends, the second
      // time with transform 2. The energy icon is followed by world.itemId and slotNo, separated
      // by the divider image.
      int titleWidth = this.titleImage.getWidth();
      int titleHeight = this.titleImage.getHeight();
      g.setColor(16777142);
      g.drawLine(90, 297, 150, 297);
      g.drawLine(90, 279, 150, 279);
      g.setColor(6359047);
      g.drawLine(90, 278, 150, 278);
      g.setColor(10779);
      g.fillRect(90, 280, 60, 17);
      g.drawRegion(this.titleImage, 0, 0, titleWidth, titleHeight, 0, 90, 298, 40);
      g.drawRegion(this.titleImage, 0, 0, titleWidth, titleHeight, 2, 150, 298, 36);
      int energyWidth = this.energyIcon.getWidth();
      g.drawImage(this.energyIcon, 90, 294, 36);
      GameUtils.drawIntImageNumber(g, BattleScene.numberImage, energyWidth + 90 + 15, 292, 5, 7, GameManager.getInstance().world.itemId, 0, 40, false);
      g.drawImage(this.dividerImage, energyWidth + 90 + 15, 292, 36);
      GameUtils.drawIntImageNumber(g, BattleScene.numberImage, energyWidth + 90 + 20, 292, 5, 7, GameManager.getInstance().world.slotNo, 0, 36, false);
      this.drawTipMessages(g);

      // experience bar
      PlayerRole self = GameManager.getInstance().world;
      // The width is computed in long arithmetic, 198L * hp / mp, so the product cannot overflow
      // an int. It is capped at 198, and mp of 0 leaves it at 0. For example, hp 50 and mp 200
      // give 49 pixels.
      int expWidth = 0;
      if(self.mp != 0) {
         expWidth = (int)(198L * self.hp / self.mp);
      }
      int expBarWidth = expWidth >= 198 ? 198 : expWidth;
      int expX = this.x + 21;
      int expY = this.y + 295;
      g.setColor(4369);
      g.fillRect(expX, expY, 198, 3);
      g.setColor(13107349);
      g.fillRect(expX, expY, expBarWidth, 3);

      this.drawSkillBar(g);

      // progress bar with its optional caption
      PlayerRole progressRole;
      // Shown only while stunTicks is above 0. The red fill grows as ticks run down, (stunMax -
      // stunTicks) * 60 / stunMax, so max 20 with 5 ticks left gives 45 pixels.
      if((progressRole = GameManager.getInstance().world).stunTicks > 0) {
         if(tipText != null) {
            g.setColor(-1);
            g.drawString(tipText, 120, 212, 33);
         }
         g.drawImage(GameManager.getInstance().cursorImage, 83, 212, 20);
         g.setColor(-65536);
         g.fillRect(90, 216, (progressRole.stunMax - progressRole.stunTicks) * 60 / progressRole.stunMax, 2);
      }

      this.drawTeamList(g);
      drawPlayerInfo(g);

      // tickCount % 6 >= 3 shows the icon for three ticks out of every six, so it blinks.
      if(DateStamp.counter > 0 && UiResources.tickCount % 6 >= 3) {
         g.drawImage(UiResources.gotMessageImage, this.x + 169, 30, 0);
      }

      if(GameManager.getInstance().world.enabled2 && UiResources.tickCount % 6 >= 3) {
         g.drawImage(UiResources.repairIconImage, this.x + 169, this.y + this.bottomY, 0);
      }

      if(GameManager.getInstance().world.lifeState == 16 && UiResources.tickCount % 6 >= 3) {
         g.drawImage(UiResources.fightImage, this.x + 8 + 68 + 3, this.y + 8, 0);
      }

      // The clip is widened to the full screen first because drawTeamList can leave it narrowed.
      // The old clip is put back afterwards.
      if(magicState != 0) {
         int oldClipX = g.getClipX();
         int oldClipY = g.getClipY();
         int oldClipWidth = g.getClipWidth();
         int oldClipHeight = g.getClipHeight();
         g.setClip(0, 0, 240, 320);
         int magicX = magicBaseX - magicOffset - 21;
         int magicTop = magicY;
         if(magicState == 1) {
            g.drawImage(this.magicImage, magicX, magicTop, 0);
         } else if(magicState == 2 || magicState == -1) {
            g.drawImage(this.magicImage, magicX, magicTop, 0);
            if(magicSkill > 0 && magicState != -1) {
               // A clip one frame wide and 41 pixels tall is set, and the flame sheet is shifted
               // left by magicFrameOffset, so only the current frame shows.
               g.setClip(magicX + 15, magicTop - 11, magicFrameWidth, 41);
               g.drawImage(this.magicFlameImage, magicX - magicFrameOffset + 15, magicTop - 11, 0);
            }

            if(BattleScene.numberImage != null) {
               GameUtils.drawIntImageNumber(g, BattleScene.numberImage, magicX + 39, magicTop + 23, 5, 7, magicSkill, 0, 40, false);
            }
         }

         g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
      }

      // Formats the remaining time as hh:mm:ss. For example, 3725 seconds becomes 01:02:05, and
      // hours above 9 are printed as they are, such as 123.
      if(giftActive && this.giftIcon != null && this.magicImage != null) {
         StringBuffer m_time = new StringBuffer();
         int hours = (int)giftRemainSeconds / 3600;
         int minutes = (int)giftRemainSeconds / 60 % 60;
         int seconds = (int)giftRemainSeconds % 60 % 60;
         if(hours > 9) {
            m_time.append(hours);
         } else if(hours > 0) {
            m_time.append("0".concat((new StringBuffer()).append("").append(hours).toString()));
         } else {
            m_time.append("00");
         }

         m_time.append(":");
         if(minutes > 9) {
            m_time.append(minutes);
         } else if(minutes > 0) {
            m_time.append("0".concat((new StringBuffer()).append("").append(minutes).toString()));
         } else {
            m_time.append("00");
         }

         m_time.append(":");
         if(seconds > 9) {
            m_time.append(seconds);
         } else {
            m_time.append("0".concat((new StringBuffer()).append("").append(seconds).toString()));
         }

         String timeText = m_time.toString();
         int iconWidth = this.giftIcon.getWidth() + 2;
         int t_height = this.magicImage.getHeight() + 2;
         // The icon and text are aligned to the right screen edge, just below the magic image: y
         // is magicY plus the image height plus 2.
         int giftX = 240 - iconWidth - GameCanvas.font.stringWidth(timeText);
         int giftY = magicY + t_height;
         g.drawImage(this.giftIcon, giftX, giftY, 0);
         g.setColor(16711680);
         g.drawString(timeText, giftX + iconWidth, giftY, 0);
      }

      PlayerRole macroRole;
      SlotBar macro;
      // The current macro bar is drawn only while a macro runs and macroIndex lies inside the
      // macros array.
      if((macroRole = GameManager.getInstance().world).macroRunning && macroRole.macros != null && macroRole.macroIndex >= 0 && macroRole.macroIndex < macroRole.macros.length && (macro = macroRole.macros[macroRole.macroIndex]) != null) {
         macro.draw(g);
      }

      GameManager.getInstance().world.drawBonusList(g);
      // During a guide step, a blinking frame 8 pixels larger than the right-hand decoration is
      // drawn around it, starting at getTipX(false) - 5 = 205. The prompt panel goes at x + 100, y
      // + 220.
      switch(this.state) {
      case 1:
      case 2:
      case 3:
      case 4: {
          int oldClipX = g.getClipX();
          int oldClipY = g.getClipY();
          int oldClipWidth = g.getClipWidth();
          int oldClipHeight = g.getClipHeight();
          g.setClip(0, 0, 240, 320);
          int frameWidth = this.decorateFrame.getWidth() + 8;
          int frameHeight = this.decorateFrame.getHeight() + 8;
          int frameX = this.getTipX(false) - 5;
          int frameY = this.y + this.height - this.decorateFrame.getHeight() - 4;
          UiPainter.drawBlinkingFrame(g, frameX, frameY, frameWidth, frameHeight);
          UiPainter.drawCornerDecor(g, frameX, frameY, 4, 4);
          int panelWidth = 140;
          int textX = this.x + 240 - panelWidth;
          int textY = this.y + 320 - 100;
          UiPainter.drawTextPanelAuto(g, textX, textY, this.wrapWidth, this.menuText);
          g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
          break;
      }
      default:
          break;
      }

   }

   /**
    * A non-positive remaining time turns the gift timer off and stores 0. The tick counter
    * restarts so the first second is counted in full. A read error is swallowed and leaves the
    * previous values in place.
    *
    * Reply 565 (chosen): long seconds left.
    */
   public static void readGiftTime(DataInputStream input) {
      try {
         giftRemainSeconds = input.readLong();
         if(giftRemainSeconds > 0L) {
            giftActive = true;
         } else {
            giftActive = false;
            giftRemainSeconds = 0L;
         }

         giftTickCounter = 0;
         (new StringBuffer()).append("recSetGift 礼包剩余时间=").append(giftRemainSeconds).toString();
      } catch (Exception e) {
         (new StringBuffer()).append("礼包时间异常！").append(e.toString()).toString();
      }

   }

   /**
    * The right-hand decoration sits at x 210. The left one is at 30 minus the decoration width, so
    * a 20-pixel-wide decoration starts at x 10.
    */
   private int getTipX(boolean isLeft) {
       return isLeft ? 21 - decorateFrame.getWidth() + 9 : 210;
   }

   /**
    * Minimap panel at x 174 to 240: a 26-pixel header with the scene name, a 66x66 map of the
    * units collected by refresh, and the player's tile coordinates. Nothing is drawn, and the clip
    * is left as it was, until the scene and all three images exist.
    */
   private static void drawPlayerInfo(Graphics g) {
      if(GameManager.getInstance().scene != null && BattleScene.bodyImage != null && BattleScene.headerImage != null && BattleScene.numberImage != null) {
         g.setClip(174, 0, 66, 26);
         g.drawImage(BattleScene.headerImage, 174, 0, 20);
         g.setColor(-1);
         // Addition binds before the shift, so this is (26 - fontHeight) >> 1. A 14-pixel font
         // gives y 6, which centres the name in the header.
         g.drawString(GameManager.getInstance().scene.sceneName, 207, 0 + (26 - GameCanvas.fontHeight) >> 1, 17);
         g.setClip(174, 24, 66, 66);
         g.drawImage(BattleScene.bodyImage, 174, 24, 20);
         Vector units;
         if((units = ((BattleScene)GameManager.getInstance().scene).unitList) != null) {
            for(int i = 0; i < units.size(); ++i) {
               BattleUnit unit;
               // comboCount values 1, 2, 4, 8 and 16 choose status icons 0 to 4, centred on the
               // unit's point by anchor 3. Any other value draws a 4x4 square in iconColor.
               switch((unit = (BattleUnit)units.elementAt(i)).comboCount) {
               case 1:
                  g.drawImage(BattleScene.statusIcons[0], 174 + unit.iconX, 24 + unit.iconY, 3);
                  break;
               case 2:
                  g.drawImage(BattleScene.statusIcons[1], 174 + unit.iconX, 24 + unit.iconY, 3);
                  break;
               case 4:
                  g.drawImage(BattleScene.statusIcons[2], 174 + unit.iconX, 24 + unit.iconY, 3);
                  break;
               case 8:
                  g.drawImage(BattleScene.statusIcons[3], 174 + unit.iconX, 24 + unit.iconY, 3);
                  break;
               case 16:
                  g.drawImage(BattleScene.statusIcons[4], 174 + unit.iconX, 24 + unit.iconY, 3);
                  break;
               default:
                  g.setColor(unit.iconColor);
                  g.fillRect(174 + unit.iconX - 2, 24 + unit.iconY - 2, 4, 4);
               }
            }
         }

         g.setClip(207, 90, 66, 11);
         Image numbers = BattleScene.numberImage;
         // Pixel position divided by tile size gives the tile coordinate. X is drawn to the left
         // of x 206 and y from x 213, with a stroked dot drawn between them afterwards.
         GameUtils.drawLongImageNumber(g, numbers, 206, 92, 5, 7, GameManager.getInstance().world.posX / GameManager.getInstance().scene.tileMap.tileWidth, 0, 24, true);
         numbers = BattleScene.numberImage;
         GameUtils.drawLongImageNumber(g, numbers, 213, 92, 5, 7, GameManager.getInstance().world.posY / GameManager.getInstance().scene.tileMap.tileHeight, 0, 20, true);
         // The full-screen clip is restored before the dot is drawn, since the dot lies outside
         // the number clip.
         g.setClip(0, 0, 240, 320);
         GameUtils.drawStrokedText(g, -1, -16777216, ".", 208, 85, 20);
      }
   }

   /**
    * Rebuilds the minimap: each unit of the scene goes into the scene's unitList with its place on
    * the 66x66 map (the whole map scaled down) and its colour: players white, NPCs yellow,
    * monsters red, portals blue.
    */
   public final void refresh() {
      BattleScene scene = (BattleScene)GameManager.getInstance().scene;
      Vector units = scene.unitList;
      // The list is cleared first, so units that have left the scene drop off the map. Only solid
      // BattleUnits in extraSprites are added back.
      units.removeAllElements();
      for(int i = 0; i < scene.extraSprites.size(); ++i) {
         Object o = scene.extraSprites.elementAt(i);
         if(o instanceof BattleUnit && ((BattleUnit)o).solid) {
            BattleUnit unit = (BattleUnit)o;
            // Long arithmetic keeps posX * 66 from overflowing. For example, posX 1200 on a map
            // 2400 wide gives iconX 33.
            unit.iconX = (int)((long)unit.posX * 66L / scene.mapWidth);
            unit.iconY = (int)((long)unit.posY * 66L / scene.mapHeight);
            switch(unit.roleType) {
            case 0:
               unit.iconColor = -1;
               break;
            case 2:
               unit.iconColor = -65536;
               break;
            case 4:
               unit.iconColor = -16776961;
               break;
            default:
               unit.iconColor = -256;
            }
            units.addElement(unit);
         }
      }
   }

   /**
    * Draws one 30-pixel row per party member starting at y 57, skipping the entry whose lastTime
    * equals the player's own. The row counter advances only for drawn members, so no gap appears.
    */
   private void drawTeamList(Graphics g) {
      Vector members;
      if((members = GameManager.getInstance().world.teamMembers) != null && members.size() != 0) {
         int row = 0;
         int count = members.size();

         for(int i = 0; i < count; ++i) {
            PlayerRole member;
            if((member = (PlayerRole)members.elementAt(i)).lastTime != GameManager.getInstance().world.lastTime) {
               if(member.online) {
                  // Each profession shifts the icon sheet left by 0, 20 or 40 pixels under a 20x20
                  // clip. Offline members instead show the sheet 20 pixels higher.
                  switch(member.professions[0]) {
                  case 1:
                     g.setClip(2, 57 + row * 30, 20, 20);
                     g.drawImage(this.professionButtonImage, 2, 57 + row * 30, 20);
                     break;
                  case 2:
                     g.setClip(2, 57 + row * 30, 20, 20);
                     g.drawImage(this.professionButtonImage, -18, 57 + row * 30, 20);
                     break;
                  case 3:
                     g.setClip(2, 57 + row * 30, 20, 20);
                     g.drawImage(this.professionButtonImage, -38, 57 + row * 30, 20);
                  }

                  GameUtils.drawIntImageNumber(g, BattleScene.numberImage, 20, 57 + 30 * (row + 1) - 10, 5, 7, member.rankLevel, 0, 40, false);
                  g.setClip(26, 57 + row * 30, 30, 20);
                  String name = member.roleName;
                  StringBuffer shortName;
                  (shortName = new StringBuffer()).append(name.charAt(0));
                  int nameLength = name.length();

                  for(int j = 0; j < nameLength - 1; ++j) {
                     shortName.append('.');
                  }

                  GameUtils.drawStrokedText(g, -256, -16777216, shortName.toString(), 29, 57 + row * 30 + 20, 36);
               } else {
                  g.setClip(2, 57 + row * 30, 20, 20);
                  g.drawImage(this.professionButtonImage, 2, 57 + row * 30 - 20, 20);
               }

               g.setClip(22, 57 + row * 30, 4, 20);
               g.setColor(-256);
               g.drawRect(22, 57 + row * 30, 3, 19);
               g.setColor(-16777216);
               g.fillRect(23, 57 + row * 30 + 1, 2, 18);
               // A red fill shows scale2 out of step in a 20-pixel column, drawn from the bottom
               // up. For example, scale2 10 and step 40 give 5 pixels starting 15 pixels down.
               // Members with a step of 0 get only the empty frame.
               if(member.step != 0) {
                  g.setColor(-65536);
                  g.fillRect(23, 57 + row * 30 + 1 + (member.step - member.scale2) * 20 / member.step, 2, member.scale2 * 20 / member.step);
               }

               if(member.lastTime == GameManager.getInstance().world.teamLeaderId) {
                  g.setClip(2, 57 + row * 30, 20, 20);
                  g.drawImage(this.checkImage, 2, 57 + row * 30, 20);
               }

               ++row;
            }
         }

      }
   }

   private void drawSkillBar(Graphics g) {
      // Eight slot frames 22 pixels apart from x 21 end at x 197, where a ninth back frame carries
      // the arrows and the number 9.
      int slotX = 21;

      for(int i = 0; i < 8; ++i) {
         g.drawImage(this.skillSlotFrame, slotX, 298, 20);
         Object item;
         if((item = this.slotItems[i]) != null) {
            if(item instanceof Skill) {
               ((Skill)item).draw(g, slotX + 2, 300, 20);
            } else if(item instanceof Item2) {
               ((Item2)item).drawIcon(g, slotX + 2, 300, 20);
            } else if(item instanceof MenuEntry) {
               ((MenuEntry)item).drawIcon(g, slotX + 2, 300);
            }
         }

         // Slot labels show 1 to 8, one more than the array index.
         GameUtils.drawIntImageNumber(g, BattleScene.numberImage, slotX + UiPainter.frameWidth, 298 + UiPainter.frameHeight, 5, 7, i + 1, 0, 40, false);
         slotX += 22;
      }

      g.drawImage(this.skillBackFrame, slotX, 298, 20);
      g.drawImage(this.arrowLightImage, slotX + 11, 309, 33);
      GameCanvas.drawClippedRegion(g, this.arrowDarkImage, 0, 0, this.arrowDarkImage.getWidth(), this.arrowDarkImage.getHeight(), 1, slotX + 11, 309, 17);
      GameUtils.drawIntImageNumber(g, BattleScene.numberImage, slotX + UiPainter.frameWidth, 298 + UiPainter.frameHeight, 5, 7, 9, 0, 40, false);
      // The left soft-key decoration is drawn as is, and the right one is drawn with transform 2
      // so the pair is symmetric.
      int leftX = this.getTipX(true);
      g.drawImage(this.decorateFrame, leftX, 320, 36);
      g.drawImage(UiResources.leftSoftImage, leftX + 17, 310, 36);
      int rightX = this.getTipX(false);
      GameCanvas.drawClippedRegion(g, this.decorateFrame, 0, 0, this.decorateFrame.getWidth(), this.decorateFrame.getHeight(), 2, rightX, 320, 36);
      g.drawImage(UiResources.rightSoftImage, rightX + 17, 310, 36);
   }

   private void drawTipMessages(Graphics g) {
      if(this.tipList == null) {
         return;
      }
      int size;
      // The countdown is decremented only when there are tips, so an empty list does not use up
      // the 49 paints.
      if((size = this.tipList.size()) == 0) {
         return;
      }
      --this.refreshCountdown;
      if(this.refreshCountdown <= 0) {
         return;
      }
      int x = this.x;
      // The tip box sits 3 pixels plus listPadding above the screen bottom and is visibleHeight
      // tall. It is filled with a translucent colour before the clip is set.
      int y = this.y + this.height - 3 - this.visibleHeight - this.listPadding;
      int w = this.width;
      int h = this.visibleHeight;
      UiPainter.fillRectPolygon(g, x, y, w, h, 1711276032);
      int old_x = g.getClipX();
      int old_y = g.getClipY();
      int old_w = g.getClipWidth();
      int old_h = g.getClipHeight();
      g.setClip(x, y, w, h);
      x += 3;
      // Starting at tipOffsetY lets the part beyond visibleHeight fall above the clip, so the
      // lower lines stay visible.
      y += this.tipOffsetY;

      try {
         int total_items = this.tipList.size();
         for(int i = 0; i < total_items; ++i) {
            // Messages are drawn in tipList order, each one below the previous by its height. Any
            // exception stops the drawing, and the old clip is restored afterwards.
            int idx = size - total_items + i;
            if(idx < 0) {
               break;
            }

            ChatMessage msg;
            if((msg = (ChatMessage)this.tipList.elementAt(idx)) != null) {
               msg.draw(g, x, y, w);
               y += msg.getHeight();
            }
         }
      } catch (Exception e) {
         // drawing errors are ignored
      }

      g.setClip(old_x, old_y, old_w, old_h);
   }

   /**
    * Copies the entries of the player's current shortcut page into slotItems. The slot count is
    * taken from skillSlots[0].length and must not exceed 8, the length of slotItems. Nothing
    * changes if the screen or skillSlots is missing.
    */
   public static final void loadSlotItems() {
      NoviceGuideScreen screen;
      if((screen = (NoviceGuideScreen)UiResources.getInstance().findWidgetById(1)) == null) {
         return;
      }
      long[][][] slot_data;
      if((slot_data = GameManager.getInstance().world.skillSlots) == null) {
         return;
      } else {
         Object[] slot_arr = new Object[slot_data[0].length];
         int page = GameManager.getInstance().world.shortcutIndex;
         BattleUnit sprite = GameManager.getInstance().world;

         for(int j = 0; j < slot_arr.length; ++j) {
            screen.slotItems[j] = sprite.getSkillSlot(page, j);
         }

      }
   }

   /**
    * Each macro slot is a pair of a type and an id. Every type-1 pair in every macro that holds
    * old_target is handled, not just the first.
    */
   public static final void updateSkillTarget(long old_target, long new_target, int page, int slot) {
       PlayerRole player = GameManager.getInstance().world;
       Skill[][] skill_data = player.skillLists;
       SlotBar[] all_slots = player.macros;
       if (all_slots == null) {
           return;
       }

       // Null macros and null slot arrays are skipped, so skillLists is read only when a match is
       // found.
       for (int i = 0; i < all_slots.length; i++) {
           if (all_slots[i] == null) {
               continue;
           }
           long[][] slot_arr = all_slots[i].slots;
           if (slot_arr == null) {
               continue;
           }

           for (int j = 0; j < slot_arr.length; j++) {
               if (slot_arr[j] == null) {
                   continue;
               }
               if (slot_arr[j][0] != 1L || slot_arr[j][1] != old_target) {
                   continue;
               }
               // Macro entries of type 1 that point at old_target are repointed to new_target. If
               // the skill at [page][slot] has no remaining count, the entry is blanked to 0/0
               // instead. skillLists must hold [page][slot] whenever a match exists.
               if (skill_data[page][slot].level <= 0) {
                   slot_arr[j][0] = 0L;
                   slot_arr[j][1] = 0L;
               } else {
                   slot_arr[j][1] = new_target;
               }
           }
       }
   }

   /**
    * Rebuilds tipList from the player's chatLog and restarts the 50-paint display. An empty log
    * only resets the offset and leaves the old tips and countdown in place.
    */
   public static final void refreshTips() {
      NoviceGuideScreen screen;
      if((screen = (NoviceGuideScreen)UiResources.getInstance().findWidgetById(1)) == null) {
         return;
      }

      Vector chat_log;
      int log_size;
      if ((log_size = (chat_log = GameManager.getInstance().world.chatLog).size()) == 0) {
         screen.tipOffsetY = 0;
         return;
      }

      // Messages are laid out 6 pixels narrower than the screen, matching the 3-pixel inset
      // drawTipMessages applies.
      int total_height = screen.width - 6;
      screen.tipList.removeAllElements();
      int i = 0;
      if (screen.refreshCountdown != 0) {
         // Walks the log from the newest message back, adding messages until their heights reach
         // visibleHeight. For example, with visibleHeight 36 and three 14-pixel messages, the sum
         // is 42 and the offset becomes -6.
         for (int j = log_size - 1; j >= 0; j--) {
            ChatMessage msg = ((ChatMessage) chat_log.elementAt(j)).copy();
            screen.tipList.addElement(msg);
            i += msg.layout(total_height);

            if (i < screen.visibleHeight) continue;
            break;
         }
         int visible_height = i - screen.visibleHeight;
         if (visible_height <= 0)
            screen.tipOffsetY = 0;
         else
            screen.tipOffsetY = -visible_height;
      } else {
         // When the countdown is exactly 0, only the newest message is laid out, and any height
         // beyond visibleHeight is shifted up the same way.
         ChatMessage msg = ((ChatMessage) chat_log.elementAt(chat_log.size() - 1)).copy();
         screen.tipList.addElement(msg);
         i = msg.layout(total_height);
         if (i - screen.visibleHeight <= 0)
            screen.tipOffsetY = 0;
         else
            screen.tipOffsetY = -(i - screen.visibleHeight);
      }
      screen.refreshCountdown = 50;
   }

   /**
    * Only a true flag replaces the caption. A false call keeps the previous text, which
    * paintContent shows whenever stunTicks is above 0.
    */
   public static void setTipText(boolean show, String text) {
       if (show) {
           tipText = text;
       }
   }

   protected final void handleInput() {
      // States 1 to 4 react only to key 262144. It returns to state 0, drops the prompt and opens
      // the matching menu. These states skip the default branch, so the magic slide, flame frames
      // and gift countdown stand still.
      switch(this.state) {
      case 1:
         if(GameCanvas.isKeyPressed(262144)) {
            this.setState(0);
            this.menuText = null;
            MainMenu.openBag();
            return;
         }
         break;
      case 2:
         if(GameCanvas.isKeyPressed(262144)) {
            this.setState(0);
            this.menuText = null;
            MainMenu.openShortcutSettings();
            return;
         }
         break;
      case 3:
         if(GameCanvas.isKeyPressed(262144)) {
            this.setState(0);
            this.menuText = null;
            MainMenu.openSkills();
            return;
         }
         break;
      case 4:
         if(GameCanvas.isKeyPressed(262144)) {
            this.setState(0);
            this.menuText = null;
            MainMenu.openTasks();
            return;
         }
         break;
      default:
         // Both menu keys first call resetMove in the current direction before opening the main
         // menu, with true for key 131072 and false for key 262144.
         if(GameCanvas.isKeyPressed(131072)) {
            GameManager.getInstance().world.resetMove(GameManager.getInstance().world.direction);
            MainMenu.open(true);
         } else if(GameCanvas.isKeyPressed(262144)) {
            GameManager.getInstance().world.resetMove(GameManager.getInstance().world.direction);
            MainMenu.open(false);
         } else if(GameCanvas.isKeyPressed(8192)) {
            BattleUnit target;
            if((target = GameManager.getInstance().world.target) != null) {
               // Friendly targets of roleType 1 or 3 end the stun, hide the message, stop movement
               // and request the NPC list by the target's lastTime. A friendly roleType 0 other
               // than the player gets the seven-option action menu. Other friendly types do
               // nothing.
               if(GameManager.getInstance().world.isFriendly(target)) {
                  if(target.roleType != 1 && target.roleType != 3) {
                     if(target.roleType == 0 && target.lastTime != GameManager.getInstance().world.lastTime) {
                        SelectMenu menu = (SelectMenu)UiResources.getInstance().createWidget(104);
                        menu.setItems(new String[]{"1.密语", "2.交易", "3.查看", "4.加好友", "5.邀请组队", "6.切磋", "7.跟随"});
                        menu.addListener(new PlayerActionTask(this, menu, target));
                     }
                  } else {
                     GameManager.getInstance().world.clearStun();
                     PlayerRole.hideMessage();
                     GameManager.getInstance().world.stopMoving();
                     GameManager.getInstance().connection.sendNpcListRequest(target.lastTime);
                  }
               } else {
                  PlayerRole self;
                  // A hostile target first starts macro 0 from its first slot if it exists and is
                  // not complete. Otherwise the skill with id 10000 is started, if it is found and
                  // checkSkill accepts the target.
                  if((self = GameManager.getInstance().world).canOperate()) {
                     SlotBar macro;
                     if(self.macros != null && (macro = self.macros[0]) != null && !macro.isComplete()) {
                        macro.currentSlot = 0;
                        self.macroIndex = 0;
                        self.macroRunning = true;
                     } else {
                        Skill skill;
                        if((skill = self.findSkill((short)10000)) != null && self.checkSkill(skill, self.target)) {
                           self.startSkill(skill);
                           self.resetPendingTimer();
                        }
                     }
                  }
               }
            }
         } else if(GameCanvas.isKeyPressed(32768)) {
            // Ignored while the toggle is sliding. Otherwise the flag flips, a dialog reports the
            // new setting, the slide starts and the new value is sent as one byte with message id
            // 6500.
            if(magicState != -1) {
               byte enabled = 0;
               // The switch value is 1 when the flag was 0, so case 0 means it was on and is now
               // being turned off.
               switch(magicEnabled == 0?1:0) {
               case 0:
                  GameManager.getInstance().showDialog(0, "关闭符咒功能！");
                  enabled = 0;
                  break;
               default:
                  GameManager.getInstance().showDialog(0, "开启符咒功能！");
                  enabled = 1;
               }

               magicEnabled = enabled;
               magicState = -1;
               byte value = magicEnabled;
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               DataOutputStream out = new DataOutputStream(bytes);

               try {
                  out.writeByte(value);
                  GameManager.getInstance().getSocket().sendMessageNoTag(0, 6500, bytes.toByteArray());
                  out.close();
                  bytes.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
         } else {
            // Any other key goes to the player object.
            GameManager.getInstance().world.handleInput();
         }

         // Moves the toggle by magicStep per tick toward 21 when enabled or toward 0 when
         // disabled, ending in state 2 or 1.
         if(magicState == -1) {
            if(magicEnabled == 1) {
               if(magicOffset + magicStep > 21) {
                  magicState = 2;
                  magicOffset = 21;
               } else {
                  magicOffset += magicStep;
               }
            } else if(magicOffset - magicStep < 0) {
               magicOffset = 0;
               magicState = 1;
            } else {
               magicOffset -= magicStep;
            }
         }

         if(magicState != 2 && magicState != -1) {
            magicFrameTimer = 0;
            magicFrameOffset = 0;
         } else {
            // The flame frame advances every second tick. magicFrameOffset grows by
            // magicFrameWidth while below 42, then resets to 0, so a width of 21 cycles through 0,
            // 21, 42. Outside states 2 and -1 both counters stay at 0.
            if(magicFrameTimer < 1) {
               ++magicFrameTimer;
            } else {
               if(magicFrameOffset < 42) {
                  magicFrameOffset += magicFrameWidth;
               } else {
                  magicFrameOffset = 0;
               }

               magicFrameTimer = 0;
            }
         }

         // The counter reaches 11 before a second is taken off. A timer at 1 shows 00:00:00 for
         // one more second, and it switches off only when the value drops below 0.
         if(giftActive && ++giftTickCounter > 10) {
            --giftRemainSeconds;
            if(giftRemainSeconds < 0L) {
               giftActive = false;
               giftRemainSeconds = 0L;
            }

            giftTickCounter = 0;
         }

         ((BattleScene)GameManager.getInstance().scene).hud.refresh();
      }

   }
}
