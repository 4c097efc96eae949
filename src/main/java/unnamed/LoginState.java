/*
 * Runs the game's login front end as a state machine driven by ticks. update() advances the
 * current screen and reads keys, render(g) draws that same screen, and setNextState queues a
 * change that update applies at the start of its next tick. The flow runs from splash logos (0)
 * and loading (1) through the sound prompt (14), the first-run and account menus (2, 16, 4), the
 * server list (10), the character carousel (9) and role creation (11). State 12 releases any
 * scene, reloads the login images and requests the character list. All text entry goes through one
 * shared LCDUI Form whose fields are refilled for each purpose, and commandAction checks them by
 * state, menuSelection and formMode before sending requests through GameManager's connection.
 * Server replies arrive in onMessage, which decodes each command body into slots, saved
 * credentials or a new state, while GameManager.disconnected hands ticks to the UiResources
 * widgets whenever a dialog or menu holds input.
 */
package unnamed;

import com.zalvetor.engine.Actor;
import com.zalvetor.engine.GameMIDlet;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.LoadedResource;
import com.zalvetor.engine.MusicPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Implements CommandListener so that the OK and back commands of the shared Form come back to
 * commandAction, which decides what to do from the current state.
 */
public final class LoginState
  implements CommandListener
{
  /**
   * Stays true until state 2 has waited 200 ms and started the PhoneNumberFetcher thread. After
   * that, state 2 only watches loginType and its timeout.
   */
  private boolean connecting = true;
  /**
   * While this is true, state 2 draws the spinner and ignores keys. It turns false after 10 s if
   * loginType is still 0, or through stopConnectTask once loginType is 1 or 2.
   */
  private boolean networkActive = true;
  /**
   * Static and not assigned in this class. In register requests, 0 sends "3" as the last argument,
   * 2 sends "2", and any other value sends PhoneNumberFetcher.mobileNumber.
   */
  public static int loginType = 0;
  /**
   * Millisecond timestamp that states 2 and 14 measure their waits from. It is reset when loading
   * finishes, when the fetcher thread starts and in startLogin.
   */
  private long stateStartTime;
  private PhoneNumberFetcher connectTask;

  {
    // Server address table; not used by the login flow.
    String[] hosts = { "203.0.113.10", "203.0.113.11", "203.0.113.11", "203.0.113.11", "203.0.113.11", "10.10.20.200", "203.0.113.12", "203.0.113.13", "203.0.113.10", "203.0.113.12" };
    int[] ports = { 7711, 2817, 2819, 1928, 8888, 7711, 1928, 7878, 23590, 6666 };
  }

  // Ticks each logo stays on screen.
  private final byte[] logoDelays = { 20, 20 };
  /**
   * Public counter that state 12 increments only on ticks where the connection is idle, because
   * the && skips the increment while the connection is active.
   */
  public int frameCounter = 0;
  /**
   * Counts ticks on the sound prompt once the address wait is over. Passing soundPromptTimeout
   * (50) chooses sound off, just as the back key does.
   */
  private int soundPromptTicks = 0;
  private int soundPromptTimeout = 50;
  /**
   * Counts update ticks in state 1. Loading runs on the tick that reads 4, which is the fifth tick
   * in that state.
   */
  private byte loadingTicks = 0;
  /**
   * Sets the carousel direction. True subtracts 30 per tick and ends on the next slot; false adds
   * 30 and ends on the previous slot.
   */
  private boolean slideLeft = false;
  /**
   * Ticks left before the auto-register item in state 2 may send again. Each send sets it to 10,
   * and it counts down every tick while not registered.
   */
  private int cooldown = 0;

  /**
   * Prompt text wrapped once to 160 pixels. State 14 draws it line by line under the second logo,
   * one font height apart.
   */
  private final String[] noticeLines = UiPainter.wrapText("\u662F\u5426\u5F00\u542F\u58F0\u97F3?(5\u79D2\u540E\u9ED8\u8BA4\u4E3A\u5173\u95ED)", 160);

  /**
   * Indices into the name and prefix arrays below: 0..1 for gender, 0..2 for job and 0..3 for
   * race. They are sent 1-based when a role is created.
   */
  private int genderIndex = 0;
  private int jobIndex = 0;
  private int raceIndex = 0;

  private final String[] genderNames = { "\u7537", "\u5973" };
  private final String[] jobNames = { "\u5251\u5BA2", "\u6B66\u8005", "\u9053\u58EB" };
  private final String[] raceNames = { "\u4ED9", "\u5996", "\u4EBA", "\u9B3C" };

  /**
   * Pieces of the preview animation key, joined as gender, race, job, then suffix. For example,
   * indices gender 0, race 2, job 1 give "m_r_dk_1". Each prefix array has the same length as its
   * name array, so one index serves both.
   */
  private final String[] genderPrefixes = { "m_", "f_" };
  private final String[] jobPrefixes = { "jk_", "dk_", "fs_" };
  private final String[] racePrefixes = { "x_", "y_", "r_", "g_" };
  private final String[] nameSuffixes = { "1" };

  /**
   * Lines for the role creation panel: four header lines, then profileText wrapped to the panel
   * width. scrollOffset is the first visible line.
   */
  private String[] profileLines = null;
  private String profileText = "";
  private int scrollOffset = 0;

  // Image transforms cycled by the selection cursor.
  private final int[] cursorOffsets = { 0, 5, 3, 6 };
  /**
   * Vertical bob in pixels, indexed by frameTick % 8 / 2, so the offset runs 0, 1, 2, 1 over eight
   * ticks.
   */
  private int[] bobTable = new int[] { 0, 1, 2, 1 };
  /**
   * Rotation of the carousel. Slots sit 120 units apart, so one move takes four ticks of 30 units.
   */
  private int carouselOffset = 0;
  /**
   * True while the carousel turns. Slot keys and confirm are ignored until the offset reaches the
   * next multiple of 120, and the confirm of the state 2 menu is also blocked while it is set.
   */
  private boolean spinning = false;

  /**
   * Extra width and height added around a caption image to size its frame.
   */
  private int itemPadX = 20;
  private int itemPadY = 10;

  {
    String[] loginMessages = { "", "\u5DF2\u7ECF\u767B\u5F55!", "\u767B\u5F55\u6210\u529F!", "\u5BC6\u7801\u9519\u8BEF!", "\u7528\u6237\u540D\u9519\u8BEF!", "\u8D26\u53F7\u9501\u5B9A!", "\u8D26\u53F7\u51BB\u7ED3!", "\u5176\u4ED6\u5931\u8D25!", "\u8BF7\u66F4\u65B0\u5BA2\u6237\u7AEF!", "\u767B\u5F55\u65E0\u6548!" };
  }

  /**
   * Row highlighted in the three-row menu of state 2, wrapping over 0..2.
   */
  private int menuIndex = 0;
  /**
   * Current screen, read by update, render and commandAction. A value of -1 draws nothing and runs
   * no screen logic.
   */
  public int state = -1;
  /**
   * Screen queued by setNextState. It becomes state at the start of the next update, so a change
   * never lands in the middle of a tick; -1 means nothing is queued.
   */
  private int pendingState = -1;
  /**
   * Ticks the message stays on screen. showMessage sets it to 20 and update counts it down.
   */
  private int messageTimer = 0;
  private String message = null;

  /**
   * logoStep counts the logos started so far, and logoWait holds the ticks left on the current
   * one.
   */
  private byte logoStep = 0;
  private byte logoWait = 0;
  private Image[] logoImages = null;

  /**
   * Floating dot effects. update adds a new Projectile every 32 ticks and removes one when its
   * update returns true; render draws kind 0 with the small dot and other kinds with the big dot.
   */
  private ObjectList effects = new ObjectList();

  private Image dotSmall = null;
  private Image dotBig = null;
  private Image buttonNormal = null;
  private Image buttonSelected = null;
  private Image flowerBack = null;
  private Image selectFrame = null;
  private Image choiceBg = null;
  private Image choiceMark = null;
  private Image bgImage = null;
  private Image bgOverlay = null;

  /**
   * Caption images parallel to imageKeys. Index i holds "/login/temp/w_" + imageKeys[i] + ".png",
   * and the drawing code picks captions by fixed indices such as 8, 12 or 25.
   */
  private Image[] uiImages = null;

  private final String[] imageKeys = { "qd", "tc", "kq", "gb", "xb", "zy", "zz", "nc", "zh", "mm", "ksjr", "zhzc", "dlyx", "yxsz", "zhgl", "yxbz", "cjjm", "rwjm", "cjjs", "jzzhjmm", "dl", "jryx", "scjs", "fh", "hyjs", "dqrwlb", "fwqlb" };

  /**
   * Layout for the role creation and character list screens, filled in by loadLoginImages.
   */
  private int centerX = 0;
  private int genderY = 0;
  private int jobX = 0;
  private int jobY = 0;
  private int raceX = 0;
  private int raceY = 0;
  private int nameBoxX = 0;
  private int nameBoxY = 0;
  private int nameBoxWidth = 0;
  private int panelX = 0;
  private int panelY = 0;
  private int panelWidth = 0;
  private int panelHeight = 0;
  /**
   * Size of one icon cell in the gender, job and race sprite sheets. Row 0 of a sheet holds the
   * chosen look and row 1 the unchosen look.
   */
  private int cellWidth = 20;
  private int cellHeight = 20;

  private Image genderIcons = null;
  private Image jobIcons = null;
  private Image raceIcons = null;
  private Image cursorA = null;
  private Image cursorB = null;
  private Image deleteIcon = null;

  /**
   * Focused row on the role creation screen: 0 job, 1 race, 2 gender, 3 name, 4 create button, 5
   * profile panel.
   */
  private int editMode = 0;

  private String newRoleName = "";

  /**
   * One Form is reused for every text entry. Each opener calls deleteAll and appends only the
   * fields it needs, so the same TextField objects carry different labels and meanings from form
   * to form.
   */
  private Form form = new Form("\u767B\u5F55");
  private StringItem messageItem = new StringItem("", "", 0);
  private StringItem hintItem = new StringItem("", "", 0);
  /**
   * The last TextField argument is a MIDP constraint: 0 is any text, 3 a phone number, 65536 a
   * password and 1 an email address.
   */
  private TextField accountField = new TextField("", "", 20, 0);
  private TextField phoneField = new TextField("", "", 20, 3);
  private TextField passwordField = new TextField("", "", 20, 65536);
  private TextField confirmPasswordField = new TextField("", "", 20, 65536);
  private TextField confirmNewPasswordField = new TextField("", "", 20, 65536);
  private TextField emailField = new TextField("", "", 50, 1);
  /**
   * Filled from the form when registering, and with the generated account from an auto-register
   * reply. getAccountName and getAccountPassword expose them to other classes.
   */
  private String accountName = null;
  private String accountPassword = null;
  private String confirmPassword = null;
  /**
   * Set by a successful register or auto-register reply. While it is true, states 2 and 4 ignore
   * all keys; clearRegistered resets it.
   */
  private boolean registered = false;
  /**
   * Chooses which account sub-form commandAction checks under item 5 of state 4: 0 change
   * password, 1 bind, 2 recover, 3 unbind. It is set through setFormMode.
   */
  private byte formMode = 0;

  /**
   * Command types 4 and 2 are the MIDP OK and BACK types. commandAction tells the two commands
   * apart by object identity.
   */
  private Command okCommand = new Command("\u786E\u5B9A", 4, 1);
  private Command backCommand = new Command("\u8FD4\u56DE", 2, 1);

  /**
   * The flower animation. It is also animSprite's only animation, drawn under the selected
   * character and under the role preview.
   */
  private LoadedResource loginAnim = null;
  private Actor animSprite = null;
  /**
   * Base x of the role creation layout; the race, job and centre columns are offsets from it, and
   * the preview is drawn at half of it.
   */
  private int avatarBaseX = 76;
  /**
   * True while a character list is awaited. State 9 then ignores keys and shows a waiting caption
   * in place of the carousel.
   */
  private boolean charListReady = false;
  /**
   * True while the action list of the selected slot is open. Left and right turn the carousel only
   * while it is false.
   */
  private boolean selecting = false;
  private byte selectedSlot = 0;
  /**
   * Row in the slot action list: 0..1 for a role marked by autoRoute, 0..2 for any other role.
   */
  private byte slotAction = 0;
  /**
   * Three character slots. A null entry is an empty slot, and confirming it opens role creation.
   */
  private PlayerRole[] characters = new PlayerRole[3];
  private PlayerRole previewChar = null;
  /**
   * Owner registry passed to every resource load in this class. releaseResources destroys it.
   */
  public ObjectRegistry session = new ObjectRegistry();
  private byte characterCount = 0;

  /**
   * Static saved credentials shared by every screen. Item 2 of the account screen flips
   * rememberPassword and saves it.
   */
  public static boolean rememberPassword = true;
  public static String savedAccount = "";
  public static String savedPassword = "";
  /**
   * User id sent by the server in login, register and auto-register replies, and passed back with
   * register and auth requests. It is -1 until the first such reply.
   */
  public static long userId = -1L;

  /**
   * Selection shared by states 4 and 16. commandAction reads it to tell which form was confirmed,
   * so it must not change while a form is open.
   */
  private byte menuSelection = 0;

  /**
   * Box under the carousel in which the selected character's details are printed.
   */
  private int infoX = 0;
  private int infoY = 0;
  private int infoWidth = 0;
  private int infoHeight = 0;

  // Next selection for up, down, left and right on the account screen.
  private byte[][] navTable = { { 7, 1, 7, 1 }, { 0, 2, 0, 2 }, { 1, 3, 1, 3 }, { 2, 4, 2, 4 }, { 3, 6, 5, 5 }, { 3, 7, 4, 4 }, { 4, 0, 7, 7 }, { 5, 0, 6, 6 } };

  /**
   * Servers from the last 306 reply. Each ItemInfo carries the name, the host in description, the
   * port in price, a role count in flagA and a load flag in flagB.
   */
  private ObjectList serverList = new ObjectList();
  /**
   * Session id from the server list reply, sent back with the account name once a server is
   * chosen.
   */
  private long sessionId = 0L;
  /**
   * serverIndex is the highlighted row within the visible window and serverScroll the first
   * visible entry, so the chosen entry is serverScroll + serverIndex.
   */
  private byte serverIndex = 0;
  private byte serverScroll = 0;
  /**
   * Rows that fit into 249 pixels. For example, a line height of 16 gives 15 rows and a list 15 *
   * 16 + 4 = 244 pixels tall.
   */
  private final int visibleRows = 249 / UiPainter.lineHeight;
  private final int listHeight = this.visibleRows * UiPainter.lineHeight + 4;
  /**
   * Tick counter for every animation. It wraps to 0 after 100000, which is a multiple of 32, 8, 5
   * and 4, so the cycles stay in step across the wrap.
   */
  private int frameTick = 0;

  /**
   * Leaves state at -1 with nothing queued, so render returns at once and update runs no screen.
   */
  public LoginState()
  {
  }

  /**
   * Loads both logos and queues state 0. logoImages[0] is shown first, and logoImages[1] is shown
   * second and reused as the header of state 14.
   */
  public LoginState(ItemPanel panel)
  {
    this.logoImages = new Image[2];
    this.logoImages[0] = GameUtils.loadImage("/logo2.png");
    this.logoImages[1] = GameUtils.loadImage("/logo1.png");
    this.logoStep = 0;
    this.logoWait = 0;
    setNextState(0);
  }

  /**
   * Loads every image the login screens draw, plus the flower animation, then works out the layout
   * from the fixed 240x320 screen. States 1 and 12 call it before their first frame that uses
   * these fields.
   */
  private void loadLoginImages()
  {
    uiImages = new Image[imageKeys.length];
    for (int i = 0; i < uiImages.length; i++) {
      uiImages[i] = GameUtils.loadImage(new StringBuffer().append("/login/temp/w_").append(imageKeys[i]).append(".png").toString());
    }
    bgOverlay = GameUtils.loadImage("/login/beijing2.png");
    bgImage = GameUtils.loadImage("/login/beijing.png");
    choiceBg = GameUtils.loadImage("/login/choose_background.png");
    choiceMark = GameUtils.loadImage("/login/choose.png");
    selectFrame = GameUtils.loadImage("/login/temp/w_select.png");
    flowerBack = GameUtils.loadImage("/login/lianhua_houmian.png");

    // Resource descriptor of type 2, holding the animation path and count 1. This is the same
    // shape showPreviewAnims builds for role bodies.
    ItemStack storeRef = new ItemStack(2, "/anim/login_lianhua.anim", 1);
    loginAnim = (LoadedResource) ResourceLoader.getInstance().loadResource(this.session, storeRef);

    animSprite = new Actor();
    animSprite.animations = new LoadedResource[1];
    animSprite.animation = (animSprite.animations[0] = loginAnim);
    // Starts the flower animation looping; its frames advance through animSprite.nextFrame in
    // states 9 and 11.
    animSprite.setAnimationLoop(1, true, true);

    dotSmall = GameUtils.loadImage("/login/xiaoliangdian.png");
    dotBig = GameUtils.loadImage("/login/daliangdian.png");
    genderIcons = GameUtils.loadImage("/login/nannv.png");
    jobIcons = GameUtils.loadImage("/login/zhiye.png");
    raceIcons = GameUtils.loadImage("/login/zhongzu.png");
    cursorA = GameUtils.loadImage("/login/guangbiao2.png");
    cursorB = GameUtils.loadImage("/login/guangbiao1.png");
    buttonNormal = GameUtils.loadImage("/login/zhucaidananniu1.png");
    buttonSelected = GameUtils.loadImage("/login/zhucaidananniu2.png");
    deleteIcon = GameUtils.loadImage("/login/shanchu_xiaoheiren.png");

    // Info box from y 206 with height 300 - 206 - 10 = 84. The creation panel below uses
    // panelHeight = 300 - 190 - 5 = 105.
    infoX = 35;
    infoY = 206;
    infoWidth = 170;
    infoHeight = 300 - infoY - 10;

    // raceX is 82, jobX 93 and centerX 96. The rows sit at genderY 90, raceY 65 and jobY 40, so
    // job is on top and gender lowest. The name box goes below gender by half the gender sheet
    // height plus 16.
    raceX = avatarBaseX + 6;
    jobX = raceX + 11;
    centerX = raceX + 14;
    genderY = 90;
    raceY = genderY - 25;
    jobY = genderY - 50;
    nameBoxY = genderY + (genderIcons.getHeight() >> 1) + 6 + 10;
    nameBoxWidth = 120;
    nameBoxX = 80;
    panelX = infoX;
    panelY = 190;
    panelWidth = infoWidth;
    panelHeight = 300 - panelY - 5;

    // Gives state 11 a blank preview role before refreshPreview builds a real one.
    this.previewChar = new PlayerRole(this.session);
  }

  /**
   * Runs one tick: counters and the queued state first, then dot effects, then the logic of the
   * current screen, and finally frameTick. Key checks use GameCanvas.isKeyPressed, with 1, 4, 8
   * and 2 matching the up, down, left and right columns of navTable.
   */
  public final void update()
  {
    // While a dialog or menu widget holds input, only UiResources ticks. Screen logic, the message
    // timer and queued states all pause until disconnected is cleared.
    if (GameManager.disconnected) {
      UiResources.getInstance().update();
      return;
    }

    if (this.messageTimer > 0) {
      this.messageTimer -= 1;
    }

    // Applying the queued state here means a change asked for during the previous tick takes
    // effect on this one.
    if (this.pendingState >= 0) {
      this.state = this.pendingState;
      this.pendingState = -1;
    }

    if (this.state >= 0) {
      // frameTick & 0x1F is zero every 32 ticks, so a new dot appears that often on every screen
      // from 0 upward.
      if ((this.frameTick & 0x1F) == 0) {
        this.effects.add(new Projectile());
      }

      if (this.effects != null) {
        for (int i = 0; i < this.effects.size(); i++) {
          Projectile p = (Projectile) this.effects.get(i);
          if (p.update())
            this.effects.removeAt(i);
        }
      }
    }
    switch (this.state) {
    case 0:
      // Trace: the first tick sets logoWait to 20 and logoStep to 1, the next 20 ticks count down,
      // then the second logo gets 20 more. On the tick after that, logoStep equals 2 and the state
      // moves to loading.
      if (this.logoWait <= 0) {
        if (this.logoStep < logoDelays.length) {
          this.logoWait = logoDelays[this.logoStep];
          this.logoStep++;
          break;
        }
        setNextState(1);
        break;
      }
      this.logoWait--;
      break;
    case 1:
      // Runs once loadingTicks passes 3. Any scene left from play is wound up: enterWorld is
      // called with the world id if a world exists, and its resources are released before the
      // scene reference is dropped.
      if (this.loadingTicks > 3) {
        if (GameManager.getInstance().scene != null) {
          if (GameManager.getInstance().world != null) {
            ((BattleScene) GameManager.getInstance().scene).enterWorld(GameManager.getInstance().world.lastTime);
          }

          if ((GameManager.getInstance().sceneLoader != null) && (GameManager.getInstance().scene.key != null)) {
            ResourceLoader.getInstance();
            GameManager.getInstance().sceneLoader.release(GameManager.getInstance().scene.key);
          }

          GameManager.getInstance().scene = null;
        }
        // Prepares save record 0, then builds the UI singletons, colours, layout and login images.
        // These must exist before state 14 draws, because render reads uiImages there.
        GameManager.ensureSaveRecord();
        GameManager.manageSaveRecord(0, 0);
        this.soundPromptTicks = 0;
        UiResources.createInstance();
        UiResources.initColorTables();
        UiResources.loadImages();
        UiPainter.initLayout();
        loadLoginImages();
        BattleScene.init();
        GameManager.getInstance().saveSettings();
        setNextState(14);
        // The sound prompt measures its 6 s address wait from this moment.
        this.stateStartTime = System.currentTimeMillis();
      }

      this.loadingTicks++;
      break;
    case 2:
      // Phase one of state 2: wait 200 ms, start the PhoneNumberFetcher on its own thread, then
      // wait for loginType to change or for 10 s to pass. The menu below only runs once
      // networkActive is false.
      if (this.networkActive) {
        if (this.connecting) {
          if (System.currentTimeMillis() - this.stateStartTime >= 200L) {
            this.connectTask = new PhoneNumberFetcher(true);
            this.connectTask.setRequestType((byte) 0);
            new Thread(this.connectTask).start();
            this.stateStartTime = System.currentTimeMillis();
            this.connecting = false;
          }
          break;
        }
        // With loginType still 0 after 10 s, the wait is given up and the menu is shown. In that
        // case connectTask is left as it is.
        if (loginType == 0 && System.currentTimeMillis() - this.stateStartTime >= 10000L) {
          this.networkActive = false;
          break;
        }
        // Values 1 and 2 both end the wait through stopConnectTask, which also drops the task.
        if (loginType == 1) {
          stopConnectTask();
          break;
        }
        if (loginType == 2) {
          stopConnectTask();
        }
        break;
      }
      // Menu phase: up and down wrap over three rows. For example, up from row 0 gives -1 and
      // wraps to 2. The confirm codes 131072 and 8192 act on the row, and 262144 asks to exit.
      if (!this.registered) {
        if (GameCanvas.isKeyPressed(1)) {
          this.menuIndex = (--this.menuIndex < 0 ? 2 : this.menuIndex);
        } else if (GameCanvas.isKeyPressed(4)) {
          this.menuIndex = (++this.menuIndex >= 3 ? 0 : this.menuIndex);
        } else if ((!GameCanvas.isKeyPressed(131072)) && (!GameCanvas.isKeyPressed(8192))) {
          if (GameCanvas.isKeyPressed(262144)) {
            confirmExit();
          }
        } else if (!this.spinning) {
          switch (this.menuIndex) {
          case 0:
            // Auto register: reconnect if there is no socket, then send the user id, the device
            // values from PhoneNumberFetcher and the loginType-derived value. The 10-tick cooldown
            // keeps a held key from sending twice in a row.
            if (this.cooldown <= 0) {
              if (GameManager.getInstance().getSocket() == null) {
                try {
                  GameManager.getInstance().connection.release();
                  GameManager.getInstance().connect(GameManager.serverHost, GameManager.serverPort);
                  GameManager.getInstance().getSocket().onOpen();
                } catch (Exception localException1) {
                  GameUtils.logException(localException1);
                }
              }
              GameManager.manageSaveRecord(0, 0);
              // Picks the last register argument: loginType 0 gives "3", 2 gives "2", anything
              // else the fetched mobile number.
              String ivr = loginType == 0 ? "3" : loginType == 2 ? "2" : PhoneNumberFetcher.mobileNumber;

              GameManager.getInstance().connection.sendAutoRegister(userId, PhoneNumberFetcher.imei, PhoneNumberFetcher.userAgent, ivr);
              this.cooldown = 10;
            }
            break;
          // Opens the registration form with account, password and confirm fields. commandAction
          // handles its OK under state 2.
          case 1:
            this.form.deleteAll();
            this.accountField.setString("");
            this.accountField.setLabel("\u8D26\u53F7 : ");
            this.passwordField.setString("");
            this.passwordField.setLabel("\u5BC6\u7801 : ");
            this.confirmPasswordField.setString("");
            this.confirmPasswordField.setLabel("\u786E\u8BA4\u5BC6\u7801 : ");
            this.messageItem.setText("");
            this.messageItem.setLabel("");
            this.form.append(this.accountField);
            this.form.append(this.passwordField);
            this.form.append(this.confirmPasswordField);
            this.form.append(this.messageItem);
            this.form.addCommand(okCommand);
            this.form.addCommand(backCommand);
            this.form.setCommandListener(this);
            Display.getDisplay(GameMIDlet.instance).setCurrent(this.form);
            break;
          case 2:
            setNextState(16);
            break;
          default:
            break;
          }
        }

        // The cooldown only counts down while not registered, the same condition that lets the
        // menu accept keys.
        if (this.cooldown > 0)
          this.cooldown -= 1;
      }
      break;
    // Account screen. Each arrow key looks up the next item in navTable; for example, down from
    // item 3 (login) goes to 4, and left or right on 4 goes to 5. Only one key is handled per
    // tick.
    case 4:
      if (!this.registered) {
        if (GameCanvas.isKeyPressed(1)) {
          this.menuSelection = this.navTable[this.menuSelection][0];
          break;
        }
        if (GameCanvas.isKeyPressed(4)) {
          this.menuSelection = this.navTable[this.menuSelection][1];
          break;
        }
        if (GameCanvas.isKeyPressed(8)) {
          this.menuSelection = this.navTable[this.menuSelection][2];
          break;
        }
        if (GameCanvas.isKeyPressed(2)) {
          this.menuSelection = this.navTable[this.menuSelection][3];
          break;
        }
        if (GameCanvas.isKeyPressed(262144)) {
          confirmExit();
          break;
        }
        if ((!GameCanvas.isKeyPressed(131072)) && (!GameCanvas.isKeyPressed(8192))) {
          break;
        }
        // Items 0 and 1 open the same account and password form, prefilled with the saved values.
        // commandAction stores its fields without contacting the server.
        switch (this.menuSelection) {
        case 0:
        case 1:
          this.form.deleteAll();
          this.messageItem.setText("");
          this.messageItem.setLabel("");
          this.accountField.setString(savedAccount == null ? "" : savedAccount);
          this.accountField.setLabel("\u8D26\u53F7 : ");
          this.passwordField.setString(savedPassword == null ? "" : savedPassword);
          this.passwordField.setLabel("\u5BC6\u7801 : ");
          this.form.append(this.accountField);
          this.form.append(this.passwordField);
          this.form.append(this.messageItem);
          this.form.addCommand(okCommand);
          this.form.addCommand(backCommand);
          this.form.setCommandListener(this);
          Display.getDisplay(GameMIDlet.instance).setCurrent(this.form);
          break;
        case 2:
          // Flips remember-password and rewrites save record 0 at once.
          rememberPassword = !rememberPassword;
          GameManager.manageSaveRecord(0, 1);
          break;
        case 3:
          // Login: reconnect if needed, then send the saved account and password with the fixed
          // client version string and the user id.
          if (GameManager.getInstance().getSocket() == null) {
            try {
              GameManager.getInstance().connection.release();
              GameManager.getInstance().connect(GameManager.serverHost, GameManager.serverPort);
              GameManager.getInstance().getSocket().onOpen();
            } catch (Exception localException2) {
              GameUtils.logException(localException2);
            }
          }
          GameManager.getInstance().connection.sendAuthRequest(savedAccount, savedPassword, "1.0.1.2", userId);
          break;
        case 4:
          this.form.deleteAll();
          this.accountField.setString("");
          this.accountField.setLabel("\u8D26\u53F7 : ");
          this.passwordField.setString("");
          this.passwordField.setLabel("\u5BC6\u7801 : ");
          this.confirmPasswordField.setString("");
          this.confirmPasswordField.setLabel("\u786E\u8BA4\u5BC6\u7801 : ");
          this.messageItem.setText("");
          this.messageItem.setLabel("");
          this.form.append(this.accountField);
          this.form.append(this.passwordField);
          this.form.append(this.confirmPasswordField);
          this.form.append(this.messageItem);
          this.form.addCommand(okCommand);
          this.form.addCommand(backCommand);
          this.form.setCommandListener(this);
          Display.getDisplay(GameMIDlet.instance).setCurrent(this.form);
          break;
        case 5: {
          // Setting disconnected hands input to the new widget. update stops running this screen
          // until it is cleared again.
          GameManager.disconnected = true;
          SelectMenu menu1 = (SelectMenu) UiResources.getInstance().createWidget(104);
          menu1.setItems(new String[] { "1.\u4FEE\u6539\u5BC6\u7801", "2.\u8D26\u53F7\u7ED1\u5B9A", "3.\u627E\u56DE\u8D26\u53F7", "4.\u89E3\u9664\u7ED1\u5B9A" });
          menu1.addListener(new AccountMenuListener(this, menu1));
          break;
        }
        case 6:
          GameManager.disconnected = true;
          UiResources.getInstance().createWidget(504);
          break;
        case 7: {
          GameManager.disconnected = true;
          SelectMenu menu = (SelectMenu) UiResources.getInstance().createWidget(104);
          menu.setItems(new String[] { "1.\u6E38\u620F\u5E2E\u52A9", "2.\u4FEE\u590D\u6E38\u620F" });
          menu.addListener(new HelpMenuListener(this, menu));
          break;
        }
        default:
          showMessage("\u6B64\u529F\u80FD\u6682\u672A\u5F00\u653E!");
          break;
        }
      }
      break;
    case 9:
      // Character carousel. Nothing here runs while a list is awaited. Left and right start a turn
      // only when no action list is open and no turn is under way.
      if (!this.charListReady) {
        if (GameCanvas.isKeyPressed(8)) {
          if ((!this.selecting) && (!this.spinning)) {
            this.spinning = true;
            this.slideLeft = false;
          }
        } else if (GameCanvas.isKeyPressed(2)) {
          if ((!this.selecting) && (!this.spinning)) {
            this.spinning = true;
            this.slideLeft = true;
          }
        } else if (GameCanvas.isKeyPressed(1)) {
          if ((!this.spinning) && (this.selecting)) {
            // A role marked by autoRoute gets a two-row action list (0..1); other roles get three
            // rows (0..2). Up from row 0 wraps to the last row.
            if (this.characters[this.selectedSlot].autoRoute) {
              this.slotAction = (--this.slotAction < 0 ? (byte) 1 : this.slotAction);
            } else {
              this.slotAction = (--this.slotAction < 0 ? (byte) 2 : this.slotAction);
            }
          }
        } else if (GameCanvas.isKeyPressed(4)) {
          if ((!this.spinning) && (this.selecting)) {
            if (this.characters[this.selectedSlot].autoRoute) {
              this.slotAction = (++this.slotAction > 1 ? (byte) 0 : this.slotAction);
            } else {
              this.slotAction = (++this.slotAction > 2 ? (byte) 0 : this.slotAction);
            }
          }
        } else if (GameCanvas.isKeyPressed(262144)) {
          // Back first closes an open action list. With no list open it closes the socket, resets
          // the selection and returns to the account screen.
          if (this.selecting) {
            this.selecting = false;
          } else {
            GameManager.getInstance().flushSocket();
            GameManager.getInstance().closeSocket();
            this.menuSelection = 0;
            this.slotAction = 0;
            this.selecting = false;
            this.selectedSlot = 0;
            setNextState(4);
          }
        } else if ((!GameCanvas.isKeyPressed(131072)) && (!GameCanvas.isKeyPressed(8192))) {
          // Key code 16384 calls connection.readRecord.
          if (GameCanvas.isKeyPressed(16384)) {
            GameManager.getInstance().connection.readRecord();
          }
        } else if (!this.spinning) {
          // Confirm on a marked role: row 0 sends sendCancelAction with the role id and row 1
          // closes the list. On any other role: row 0 sends sendIdRequest, row 1 sendOpenWindow,
          // and row 2 closes the list.
          if (this.selecting) {
            if (this.characters[this.selectedSlot] != null) {
              if (this.characters[this.selectedSlot].autoRoute) {
                switch (this.slotAction) {
                case 0:
                  GameManager.getInstance().connection.sendCancelAction(this.characters[this.selectedSlot].lastTime);
                  break;
                case 1:
                  this.slotAction = 0;
                  this.selecting = false;
                  break;
                default:
                  break;
                }
              } else {
                switch (this.slotAction) {
                case 0:
                  GameManager.getInstance().connection.sendIdRequest(this.characters[this.selectedSlot].lastTime);
                  break;
                case 1:
                  GameManager.getInstance().connection.sendOpenWindow(this.characters[this.selectedSlot].lastTime);
                  break;
                case 2:
                  this.slotAction = 0;
                  this.selecting = false;
                  break;
                default:
                  break;
                }
              }
            }
          } else if (this.characters[this.selectedSlot] != null) {
            this.selecting = true;
            this.slotAction = 0;
          } else {
            // An empty slot opens role creation with a random gender, race and job and the name
            // row focused. The role created there is later stored in this selectedSlot.
            this.genderIndex = GameUtils.randomInt(0, 1);
            this.raceIndex = GameUtils.randomInt(0, 3);
            this.jobIndex = GameUtils.randomInt(0, 2);
            this.editMode = 3;
            this.newRoleName = "";
            refreshPreview();
            setNextState(11);
          }
        }

        // Moves 30 units per tick and stops on a multiple of 120. Trace: from offset 0 going left,
        // -30, -60, -90, -120 stops and selectedSlot goes from 0 to 1. The negation keeps the
        // remainder test positive for negative offsets.
        if (this.spinning) {
          if (this.slideLeft) {
            this.carouselOffset -= 30;
            if (-this.carouselOffset % 120 == 0) {
              this.spinning = false;
              this.selectedSlot = (++this.selectedSlot >= 3 ? (byte) 0 : this.selectedSlot);
            }
          } else {
            this.carouselOffset += 30;
            if (this.carouselOffset % 120 == 0) {
              this.spinning = false;
              this.selectedSlot = (--this.selectedSlot < 0 ? (byte) 2 : this.selectedSlot);
            }
          }
        }
      }
      // The flower under the selected role animates only for a loaded role that is not marked by
      // autoRoute, which is also the only case drawn with animSprite.
      if ((characters[selectedSlot] != null) && (!characters[selectedSlot].autoRoute)) {
        animSprite.nextFrame();
      }
      break;
    // Server list. Up and down move through UiPainter.stepCursor, which returns the new window row
    // and scroll. The confirm codes and 262144 all select the highlighted server.
    case 10: {
      if (GameCanvas.isKeyPressed(1)) {
        if (this.serverList != null) {
          // stepCursor returns the new highlight row first and the scroll offset second.
          byte[] result = UiPainter.stepCursor(this.serverIndex, this.serverScroll, this.serverList.size(), this.visibleRows, true);
          this.serverIndex = result[0];
          this.serverScroll = result[1];
        }
        break;
      }
      if (GameCanvas.isKeyPressed(4)) {
        if (this.serverList != null) {
          byte[] result = UiPainter.stepCursor(this.serverIndex, this.serverScroll, this.serverList.size(), this.visibleRows, false);
          this.serverIndex = result[0];
          this.serverScroll = result[1];
        }
        break;
      }
      if ((!GameCanvas.isKeyPressed(131072)) && (!GameCanvas.isKeyPressed(8192)) && (!GameCanvas.isKeyPressed(262144))) {
        break;
      }
      // Any old socket is flushed before connecting to the chosen server's host and port. The
      // account name and server session id follow at once on the new connection.
      if (GameManager.getInstance().getSocket() != null) {
        GameManager.getInstance().flushSocket();
      }

      ItemInfo server = (ItemInfo) this.serverList.get(this.serverScroll + this.serverIndex);
      GameManager.getInstance().statusText = server.name;
      try {
        new StringBuffer().append("\u91CD\u65B0\u94FE\u63A5 : ").append(server.description).append(" : ").append(server.price).toString();
        GameManager.getInstance().connect(server.description, server.price);
        GameManager.getInstance().getSocket().onOpen();
      } catch (Exception localException4) {
        GameUtils.logException(localException4);
      }
      GameManager.getInstance().connection.sendNameAndId(savedAccount, this.sessionId);
      break;
    }
    // Role creation. Up and down cycle focus over the six rows and rebuild the preview, except on
    // the profile panel (5), where they scroll first.
    case 11:
      if (GameCanvas.isKeyPressed(1)) {
        // On the panel, up scrolls back until offset 0 and only then moves focus to the create
        // button. This move skips refreshPreview, so the scroll offset is kept.
        if (this.editMode == 5) {
          if (this.scrollOffset == 0) {
            this.editMode = (--this.editMode < 0 ? 5 : this.editMode);
          } else {
            this.scrollOffset -= 1;
          }
        } else {
          this.editMode = (--this.editMode < 0 ? 5 : this.editMode);
          refreshPreview();
        }
      } else if (GameCanvas.isKeyPressed(4)) {
        if (this.editMode == 5) {
          int linesPerPage;
          // linesPerPage = (panelHeight - 8) / lineHeight; for example, (105 - 8) / 16 = 6. Down
          // scrolls only when the lines outnumber a page and the last page is not yet shown, and
          // otherwise wraps focus to row 0.
          if (((linesPerPage = (this.panelHeight - 8) / UiPainter.lineHeight) < this.profileLines.length) && (this.scrollOffset != this.profileLines.length - linesPerPage)) {
            this.scrollOffset += 1;
          } else {
            this.editMode = (++this.editMode >= 6 ? 0 : this.editMode);
          }
        } else {
          this.editMode = (++this.editMode >= 6 ? 0 : this.editMode);
          refreshPreview();
        }
      } else if ((!GameCanvas.isKeyPressed(131072)) && (!GameCanvas.isKeyPressed(8192))) {
        if (GameCanvas.isKeyPressed(262144)) {
          setNextState(9);
        } else if (GameCanvas.isKeyPressed(8)) {
          // Left and right change the value of the focused row with wrap-around, for example job 0
          // left gives 2. Each change rebuilds the preview, which also resets the profile scroll.
          if (this.editMode == 2) {
            this.genderIndex = (--this.genderIndex < 0 ? 1 : this.genderIndex);
            refreshPreview();
          } else if (this.editMode == 0) {
            this.jobIndex = (--this.jobIndex < 0 ? 2 : this.jobIndex);
            refreshPreview();
          } else if (this.editMode == 1) {
            this.raceIndex = (--this.raceIndex < 0 ? 3 : this.raceIndex);
            refreshPreview();
          }
        } else if (GameCanvas.isKeyPressed(2)) {
          if (this.editMode == 2) {
            this.genderIndex = (++this.genderIndex >= 2 ? 0 : this.genderIndex);
            refreshPreview();
          } else if (this.editMode == 0) {
            this.jobIndex = (++this.jobIndex >= 3 ? 0 : this.jobIndex);
            refreshPreview();
          } else if (this.editMode == 1) {
            this.raceIndex = (++this.raceIndex >= 4 ? 0 : this.raceIndex);
            refreshPreview();
          }
        }
      } else if ((this.editMode == 4) && (this.newRoleName != null) && (!this.newRoleName.equals(""))) {
        GameManager.getInstance().connection.sendPlayerInfo(this.newRoleName, (byte) (this.genderIndex + 1), (byte) (this.jobIndex + 1), (byte) (this.raceIndex + 1));
      } else if (this.editMode == 3) {
        this.form.deleteAll();
        this.accountField.setString("");
        this.messageItem.setText("");
        this.messageItem.setLabel("");
        this.accountField.setLabel("\u6635\u79F0 : ");
        this.form.append(this.accountField);
        this.form.append(this.messageItem);
        this.form.addCommand(okCommand);
        this.form.addCommand(backCommand);
        this.form.setCommandListener(this);
        Display.getDisplay(GameMIDlet.instance).setCurrent(this.form);
      }
      // Advances the flower under the preview every tick while a preview exists.
      if (this.previewChar != null)
        animSprite.nextFrame();
      break;
    case 12:
      // Waits for an idle connection on more than three ticks, counted by frameCounter. It then
      // releases the scene, reloads the login images and asks for the list, marking it as awaited
      // before the reply can arrive.
      if (!GameManager.getInstance().connection.isActive() && ++this.frameCounter > 3) {
        if (GameManager.getInstance().scene != null) {
          ResourceLoader.getInstance();
          GameManager.getInstance().sceneLoader.release(GameManager.getInstance().scene.key);
          GameManager.getInstance().scene = null;
        }
        loadLoginImages();
        this.charListReady = true;
        setNextState(9);
        GameManager.getInstance().connection.requestCharacterList();
      }
      break;
    case 14:
      // First phase: wait up to 6 s for GameMIDlet.ipConfigured, then set it anyway so the prompt
      // can proceed. Keys are ignored during the wait.
      if (!GameMIDlet.ipConfigured) {
        if (System.currentTimeMillis() - this.stateStartTime >= 6000L) {
          GameMIDlet.ipConfigured = true;
        }
        break;
      }
      // The confirm codes turn sound on (systemSettings[0] = 1). Back or the 50-tick timeout turn
      // it off. Every path selects track 0, writes record 0 and calls startLogin.
      if ((!GameCanvas.isKeyPressed(131072)) && (!GameCanvas.isKeyPressed(8192))) {
        if (GameCanvas.isKeyPressed(262144)) {
          GameManager.systemSettings[0] = 0;
          MusicPlayer.getInstance().setTrack(0);
          GameManager.getInstance().writeRecord((byte) 0, true, false);
          startLogin();
          break;
        }
        if (++this.soundPromptTicks > this.soundPromptTimeout) {
          GameManager.systemSettings[0] = 0;
          MusicPlayer.getInstance().setTrack(0);
          GameManager.getInstance().writeRecord((byte) 0, true, false);
          startLogin();
        }
        break;
      }
      GameManager.systemSettings[0] = 1;
      MusicPlayer.getInstance().setTrack(0);
      GameManager.getInstance().writeRecord((byte) 0, true, false);
      startLogin();
      break;
    case 16:
      // Three-row menu reached from state 2. Back returns to state 2. Rows 0 and 1 open the
      // account form, and row 2 logs in with the saved credentials.
      if (GameCanvas.isKeyPressed(1)) {
        this.menuSelection = (--this.menuSelection < 0 ? (byte) 2 : this.menuSelection);
        break;
      }
      if (GameCanvas.isKeyPressed(4)) {
        this.menuSelection = (++this.menuSelection > 2 ? (byte) 0 : this.menuSelection);
        break;
      }
      if (GameCanvas.isKeyPressed(262144)) {
        setNextState(2);
        break;
      }
      if ((!GameCanvas.isKeyPressed(131072)) && (!GameCanvas.isKeyPressed(8192))) {
        break;
      }
      switch (this.menuSelection) {
      case 0:
      case 1:
        this.form.deleteAll();
        this.messageItem.setText("");
        this.messageItem.setLabel("");
        this.accountField.setString(savedAccount == null ? "" : savedAccount);
        this.accountField.setLabel("\u8D26\u53F7 : ");
        this.passwordField.setString(savedPassword == null ? "" : savedPassword);
        this.passwordField.setLabel("\u5BC6\u7801 : ");
        this.form.append(this.accountField);
        this.form.append(this.passwordField);
        this.form.append(this.messageItem);
        this.form.addCommand(okCommand);
        this.form.addCommand(backCommand);
        this.form.setCommandListener(this);
        Display.getDisplay(GameMIDlet.instance).setCurrent(this.form);
        break;
      case 2:
        if (GameManager.getInstance().getSocket() == null) {
          try {
            GameManager.getInstance().connection.release();
            GameManager.getInstance().connect(GameManager.serverHost, GameManager.serverPort);
            GameManager.getInstance().getSocket().onOpen();
          } catch (Exception localException5) {
            GameUtils.logException(localException5);
          }
        }
        GameManager.getInstance().connection.sendAuthRequest(savedAccount, savedPassword, "1.0.1.2", userId);
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
    // Wraps before the int can grow large; see frameTick for why 100000 keeps the cycles aligned.
    if (++frameTick > 100000)
      frameTick = 0;
  }

  /**
   * Retries animation loads for each character slot. Slot 0 is loaded when empty or when its
   * loaded key does not equal the descriptor, and slot 1 only when empty. A load is kept only if
   * the resource reports loaded, so calling this again later fills in resources that were still
   * pending.
   */
  public final void refreshCharacterAnims()
  {
    synchronized (this.characters) {
      if (this.characters != null) {
        int len = this.characters.length;
        for (int i = 0; i < len; i++) {
          if ((this.characters[i] != null) && (this.characters[i].resources != null)) {
            ItemStack[] res = this.characters[i].resources;
            LoadedResource[] eff = this.characters[i].animations;
            if (res[0] != null) {
              if (eff[0] == null) {
                LoadedResource r = (LoadedResource) ResourceLoader.getInstance().loadResource(this.session, res[0]);
                if ((r != null) && (r.loaded)) {
                  this.characters[i].animations[0] = r;
                  this.characters[i].animation = this.characters[i].animations[0];
                  this.characters[i].setAnimationFrame(2, 0);
                }
              }
              else if (!eff[0].key.equals(res[0])) {
                LoadedResource r = (LoadedResource) ResourceLoader.getInstance().loadResource(this.session, res[0]);
                if ((r != null) && (r.loaded)) {
                  this.characters[i].animations[0] = r;
                  this.characters[i].animation = this.characters[i].animations[0];
                  this.characters[i].setAnimationFrame(2, 0);
                }
              }
            }
            if ((res[1] != null) && (eff[1] == null)) {
              LoadedResource r = (LoadedResource) ResourceLoader.getInstance().loadResource(this.session, res[1]);
              if ((r != null) && (r.loaded)) {
                this.characters[i].animations[1] = r;
                this.characters[i].setAnimationFrame(2, 0);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Chooses the first account screen after the sound prompt. With save record 0 present it opens
   * the account screen with login (item 3) focused; otherwise it opens the first-run screen and
   * restarts its timer.
   */
  private void startLogin()
  {
    if (GameManager.hasSaveRecord(0)) {
      menuSelection = 3;
      setNextState(4);
      return;
    }
    setNextState(2);
    stateStartTime = System.currentTimeMillis();
    new StringBuffer().append("m_currtime=").append(stateStartTime).toString();
  }

  /**
   * Does nothing when no task is held. Otherwise it ends the network wait of state 2, clears the
   * task and drops it, so a second call is harmless.
   */
  private void stopConnectTask()
  {
    if (this.connectTask != null) {
      this.networkActive = false;
      this.connectTask.clearState();
      this.connectTask = null;
    }
  }

  /**
   * Rebuilds the preview role and the profile lines from the current indices. Every change on the
   * creation screen calls it, and it resets the profile scroll to the top.
   */
  private void refreshPreview() {
    String resKey = new StringBuffer().append(genderPrefixes[this.genderIndex]).append(racePrefixes[this.raceIndex]).append(jobPrefixes[this.jobIndex]).append(nameSuffixes[0]).toString();

    if (this.previewChar != null) {
      // The old preview is released before the new one is made, so resources do not pile up as the
      // player cycles through choices.
      this.previewChar.release();
      this.previewChar = null;
    }
    this.previewChar = new PlayerRole(this.session);
    previewChar.posX = 120;
    previewChar.posY = 150;
    showPreviewAnims(previewChar, resKey, null);

    this.profileLines = null;
    // The panel is wrapped 10 pixels narrower than its width. Four header lines (name, gender,
    // job, race) come before the wrapped text.
    String[] descLines = UiPainter.wrapText(this.profileText, this.panelWidth - 10);
    this.profileLines = new String[descLines.length + 4];
    this.profileLines[0] = new StringBuffer().append("\u540D\u5B57 : ").append(this.newRoleName).toString();
    profileLines[1] = new StringBuffer().append("\u6027\u522B : ").append(genderNames[this.genderIndex]).toString();
    profileLines[2] = new StringBuffer().append("\u804C\u4E1A : ").append(jobNames[this.jobIndex]).toString();
    profileLines[3] = new StringBuffer().append("\u79CD\u65CF : ").append(raceNames[this.raceIndex]).toString();
    for (int i = 0; i < descLines.length; i++) {
      profileLines[(i + 4)] = descLines[i];
    }
    this.scrollOffset = 0;
  }

  /**
   * Opens a yes/no exit dialog and hands input to it; ExitConfirmListener receives the choice.
   */
  public final void confirmExit()
  {
    MessageDialog messageBox = (MessageDialog) UiResources.getInstance().createWidget(102);
    GameManager.disconnected = true;
    messageBox.show("\u63D0\u793A", "\u662F\u5426\u786E\u5B9A\u8981\u9000\u51FA\u6E38\u620F?");
    messageBox.addListener(new ExitConfirmListener(this, messageBox));
  }

  /**
   * Draws the current state on a fixed 240x320 screen. States 0, 1, 12 and 14 return early with
   * their own full-screen frames. The other states share the background, then draw their screen,
   * and finally the message, dots, widgets and connection spinner on top.
   */
  public final void render(Graphics g) {
    if (this.state < 0)
      return;
    if (this.state == 0) {
      // Draws only while a logo is running. Within this range logoStep is 1 or 2, so the fill is
      // black and logoImages[logoStep - 1] is centred.
      if ((this.logoStep <= logoDelays.length) && (this.logoStep > 0)) {
        g.setClip(0, 0, 240, 320);
        UiPainter.fillColorRect(g, 0, 0, 240, 320, this.logoStep == 3 ? -1 : -16777216);
        g.drawImage(this.logoImages[(this.logoStep - 1)], 120, 160, 3);
      }
      return;
    }
    if ((this.state == 1) || (this.state == 12)) {
      g.setClip(0, 0, 240, 320);
      UiPainter.fillColorRect(g, 0, 0, 240, 320, -16777216);
      UiPainter.drawStringColored(g, "\u52A0\u8F7D\u4E2D...", 120, 160, -1, 17);
      return;
    }
    // Sound prompt: black screen, second logo at the top, wrapped prompt lines below it, and the
    // captions uiImages[2] and [3] at the soft-key corners. The spinner shows until the address
    // wait ends.
    if (this.state == 14) {
      g.setColor(-16777216);
      g.setClip(0, 0, 240, 320);
      g.fillRect(0, 0, 240, 320);

      if ((this.logoImages != null) && (this.logoImages.length > 1) && (this.logoImages[1] != null)) {
        g.drawImage(this.logoImages[1], 120, 20, 17);

        if (this.noticeLines != null) {
          for (int i = 0; i < this.noticeLines.length; i++) {
            drawText(g, this.noticeLines[i], 120, this.logoImages[1].getHeight() + 60 + i * GameCanvas.fontHeight, -1, 17);
          }
        }
      }

      drawFrame(g, 0, 299, 50, 20, 2, true);
      drawFrame(g, 189, 299, 50, 20, 3, true);

      if (!GameMIDlet.ipConfigured) {
        PacketSender.drawSpriteFrame(g, GameManager.getInstance().baguaImage, 120, 160, this.frameTick & 0x3);
      }
      return;
    }
    int bgColor = -8355712;

    g.setColor(bgColor);
    g.setClip(0, 0, 240, 320);
    g.fillRect(0, 0, 240, 320);

    if (this.bgImage != null) {
      g.drawImage(this.bgImage, 0, 0, 20);
    }

    // State 2 adds the overlay image at the top centre over the background.
    if ((this.state == 2) && (this.logoImages != null) && (this.logoImages.length > 1) && (this.logoImages[1] != null)) {
      g.drawImage(this.bgOverlay, 120, 0, 17);
    }

    switch (this.state) {
    case 2:
      // The highlighted row uses buttonNormal, with its caption 3 pixels lower than the button
      // top. The other rows use buttonSelected, with the caption level with the top.
      if (this.menuIndex == 0) {
        g.drawImage(this.buttonNormal, 120, 203, 17);
        g.drawImage(uiImages[10], 120, 206, 17);
      } else {
        g.drawImage(this.buttonSelected, 120, 203, 17);
        g.drawImage(uiImages[10], 120, 203, 17);
      }

      if (this.menuIndex == 1) {
        g.drawImage(this.buttonNormal, 120, 232, 17);
        g.drawImage(uiImages[11], 120, 235, 17);
      } else {
        g.drawImage(this.buttonSelected, 120, 232, 17);
        g.drawImage(uiImages[11], 120, 232, 17);
      }

      if (this.menuIndex == 2) {
        g.drawImage(this.buttonNormal, 120, 261, 17);
        g.drawImage(uiImages[12], 120, 264, 17);
      } else {
        g.drawImage(this.buttonSelected, 120, 261, 17);
        g.drawImage(uiImages[12], 120, 261, 17);
      }

      drawFooter(g, true, true);
      // The spinner marks the network wait, which is also the time when state 2 ignores keys.
      if (this.networkActive)
        PacketSender.drawSpriteFrame(g, GameManager.getInstance().baguaImage, 120, 160, this.frameTick & 0x3);
      break;
    case 4:
      // Account screen: account and password boxes, the remember checkbox, the login button, and
      // four buttons in two columns. Every frame is highlighted when menuSelection matches its
      // navTable index.
      drawPanel(g, 0, 0, 240, 320, 20);

      if (this.uiImages != null) {
        Image item;
        if ((item = this.uiImages[8]) != null) {
          // Input box 10 pixels right of the caption frame. When the row is selected, a halo three
          // pixels larger is drawn first and the 120-wide box is painted over its middle.
          int boxX = 24 + item.getWidth() + this.itemPadX + 10;
          drawFrame(g, 24, 64, item.getWidth() + this.itemPadX, item.getHeight() + this.itemPadY, 8, true);

          if (this.menuSelection == 0) {
            g.setColor(3809296);
            g.drawRect(boxX - 3, 61, 126, item.getHeight() + this.itemPadY + 6);
            g.setColor(16120700);
            g.fillRect(boxX - 2, 62, 125, item.getHeight() + this.itemPadY + 5);
          }

          g.setColor(3809296);
          g.fillRect(boxX, 64, 120, item.getHeight() + this.itemPadY);
          g.setColor(15461259);
          g.drawRect(boxX, 64, 120, item.getHeight() + this.itemPadY);

          if (savedAccount != null) {
            // (h + pad - fontHeight) >> 1 centres the text vertically, because the shift binds
            // after the subtraction.
            drawText(g, savedAccount, boxX + 6, 64 + (item.getHeight() + this.itemPadY - GameCanvas.fontHeight >> 1), -1, 20);
          }
        }

        if ((item = this.uiImages[9]) != null) {
          int boxX = 24 + item.getWidth() + this.itemPadX + 10;
          drawFrame(g, 24, 96, item.getWidth() + this.itemPadX, item.getHeight() + this.itemPadY, 9, true);

          if (this.menuSelection == 1) {
            g.setColor(3809296);
            g.drawRect(boxX - 3, 93, 126, item.getHeight() + this.itemPadY + 6);
            g.setColor(16120700);
            g.fillRect(boxX - 2, 94, 125, item.getHeight() + this.itemPadY + 5);
          }

          g.setColor(3809296);
          g.fillRect(boxX, 96, 120, item.getHeight() + this.itemPadY);
          g.setColor(15461259);
          g.drawRect(boxX, 96, 120, item.getHeight() + this.itemPadY);

          // Shows one '*' per character of the saved password. Nothing is drawn for an empty
          // password.
          if ((savedPassword != null) && (savedPassword != null) && (!savedPassword.equals(""))) {
            String starText = "";
            for (int i = 0; i < savedPassword.length(); i++) {
              starText = new StringBuffer().append(starText).append("*").toString();
            }
            drawText(g, starText, boxX + 6, 98 + (item.getHeight() + this.itemPadY - GameCanvas.fontHeight >> 1), -1, 20);
          }
        }

        if ((item = this.uiImages[19]) != null) {
          // The checkbox sits left of the caption, which is centred at 120, at y 128 + itemPadY.
          // When selected it gets a halo sized from the checkbox image.
          int checkX = 110 - (item.getWidth() >> 1);
          int checkY = 128 + this.itemPadY;

          if (this.menuSelection == 2) {
            g.setColor(3809296);
            g.drawRect(checkX - 2 - (this.choiceBg.getWidth() >> 1), checkY - 2 - (this.choiceBg.getHeight() >> 1), this.choiceBg.getWidth() + 3, this.choiceBg.getHeight() + 3);
            g.setColor(16120700);
            g.fillRect(checkX - 1 - (this.choiceBg.getWidth() >> 1), checkY - 1 - (this.choiceBg.getHeight() >> 1), this.choiceBg.getWidth() + 2, this.choiceBg.getHeight() + 2);
          }

          g.drawImage(item, 120, checkY, 3);

          if (this.choiceBg != null) {
            g.drawImage(this.choiceBg, checkX, checkY, 3);
            if ((rememberPassword) && (choiceMark != null)) {
              g.drawImage(choiceMark, checkX, checkY, 3);
            }
          }
        }

        // A false last argument highlights a frame, so each button uses false only when
        // menuSelection is its own index: 3 login, 4 register, then 5..7 for the other three.
        if ((item = this.uiImages[12]) != null) {
          if (this.menuSelection == 3)
            drawFrame(g, 120 - (item.getWidth() + this.itemPadX >> 1), 160, item.getWidth() + this.itemPadX, item.getHeight() + this.itemPadY, 12, false);
          else
            drawFrame(g, 120 - (item.getWidth() + this.itemPadX >> 1), 160, item.getWidth() + this.itemPadX, item.getHeight() + this.itemPadY, 12, true);
        }

        if ((item = this.uiImages[11]) != null) {
          if (this.menuSelection == 4)
            drawFrame(g, 80 - (item.getWidth() + this.itemPadX >> 1), 192, item.getWidth() + this.itemPadX, item.getHeight() + this.itemPadY, 11, false);
          else
            drawFrame(g, 80 - (item.getWidth() + this.itemPadX >> 1), 192, item.getWidth() + this.itemPadX, item.getHeight() + this.itemPadY, 11, true);
        }

        if ((item = this.uiImages[14]) != null) {
          if (this.menuSelection == 5)
            drawFrame(g, 160 - (item.getWidth() + this.itemPadX >> 1), 192, item.getWidth() + this.itemPadX, item.getHeight() + this.itemPadY, 14, false);
          else
            drawFrame(g, 160 - (item.getWidth() + this.itemPadX >> 1), 192, item.getWidth() + this.itemPadX, item.getHeight() + this.itemPadY, 14, true);
        }

        if ((item = this.uiImages[13]) != null) {
          if (this.menuSelection == 6)
            drawFrame(g, 80 - (item.getWidth() + this.itemPadX >> 1), 224, item.getWidth() + this.itemPadX, item.getHeight() + this.itemPadY, 13, false);
          else
            drawFrame(g, 80 - (item.getWidth() + this.itemPadX >> 1), 224, item.getWidth() + this.itemPadX, item.getHeight() + this.itemPadY, 13, true);
        }

        if ((item = this.uiImages[15]) != null) {
          if (this.menuSelection == 7)
            drawFrame(g, 160 - (item.getWidth() + this.itemPadX >> 1), 224, item.getWidth() + this.itemPadX, item.getHeight() + this.itemPadY, 15, false);
          else
            drawFrame(g, 160 - (item.getWidth() + this.itemPadX >> 1), 224, item.getWidth() + this.itemPadX, item.getHeight() + this.itemPadY, 15, true);
        }
        drawFooter(g, true, true);
      }
      break;
    case 9:
      drawCharacterList(g);
      break;
    case 10:
      drawServerList(g);
      break;
    case 11:
      drawCharacterSelect(g);
      break;
    case 16:
      drawMainMenu(g);
      break;
    default:
      break;
    }

    // The message is drawn in white with a black outline at y 106 while its timer runs, above
    // every screen.
    if (this.messageTimer > 0) {
      g.setClip(0, 0, 240, 320);
      GameUtils.drawStrokedText(g, -1, -16777216, this.message, 120, 106, 17);
    }

    // Dots are drawn after the screen, so they float over it.
    if (this.effects != null) {
      g.setClip(0, 0, 240, 320);

      for (int i = 0; i < this.effects.size(); i++) {
        Projectile e = (Projectile) this.effects.get(i);
        if (e.kind == 0) {
          e.draw(g, dotSmall);
        } else {
          e.draw(g, dotBig);
        }
      }
    }
    // Widgets paint last, so a dialog covers the whole screen. The spinner shows on top whenever
    // the connection reports active.
    UiResources.getInstance().paint(g);
    if (GameManager.getInstance().connection.isActive())
      PacketSender.drawSpriteFrame(g, GameManager.getInstance().baguaImage, 120, 160, this.frameTick % 4);
  }

  /**
   * Layout of the state 16 menu. It uses the same boxes as the first three rows of the account
   * screen, with padding fixed at 20 and 10, and a single login button that is highlighted at
   * selection 2.
   */
  private void drawMainMenu(Graphics g)
  {
    drawPanel(g, 0, 0, 240, 320, 20);

    if (this.uiImages == null) return;
    Image item;
    if ((item = this.uiImages[8]) != null) {
      int boxX = 24 + item.getWidth() + 20 + 10;
      drawFrame(g, 24, 64, item.getWidth() + 20, item.getHeight() + 10, 8, true);

      if (this.menuSelection == 0) {
        g.setColor(3809296);
        g.drawRect(boxX - 3, 61, 126, item.getHeight() + 10 + 6);
        g.setColor(16120700);
        g.fillRect(boxX - 2, 62, 125, item.getHeight() + 10 + 5);
      }

      g.setColor(3809296);
      g.fillRect(boxX, 64, 120, item.getHeight() + 10);
      g.setColor(15461259);
      g.drawRect(boxX, 64, 120, item.getHeight() + 10);

      if (savedAccount != null) {
        drawText(g, savedAccount, boxX + 6, 64 + (item.getHeight() + 10 - GameCanvas.fontHeight >> 1), -1, 20);
      }
    }

    if ((item = this.uiImages[9]) != null) {
      int boxX = 24 + item.getWidth() + 20 + 10;
      drawFrame(g, 24, 96, item.getWidth() + 20, item.getHeight() + 10, 9, true);

      if (this.menuSelection == 1) {
        g.setColor(3809296);
        g.drawRect(boxX - 3, 93, 126, item.getHeight() + 10 + 6);
        g.setColor(16120700);
        g.fillRect(boxX - 2, 94, 125, item.getHeight() + 10 + 5);
      }

      g.setColor(3809296);
      g.fillRect(boxX, 96, 120, item.getHeight() + 10);
      g.setColor(15461259);
      g.drawRect(boxX, 96, 120, item.getHeight() + 10);

      if ((savedPassword != null) && (savedPassword != null) && (!savedPassword.equals(""))) {
        String starText = "";
        for (int i = 0; i < savedPassword.length(); i++) {
          starText = new StringBuffer().append(starText).append("*").toString();
        }
        drawText(g, starText, boxX + 6, 98 + (item.getHeight() + 10 - GameCanvas.fontHeight >> 1), -1, 20);
      }
    }

    if ((item = this.uiImages[12]) != null) {
      if (this.menuSelection == 2)
        drawFrame(g, 120 - (item.getWidth() + 20 >> 1), 160, item.getWidth() + 20, item.getHeight() + 10, 12, false);
      else
        drawFrame(g, 120 - (item.getWidth() + 20 >> 1), 160, item.getWidth() + 20, item.getHeight() + 10, 12, true);
    }

    drawFooter(g, true, true);
  }

  /**
   * Role creation layout: preview with bob on the left, profile panel below, three label rows with
   * icon strips, the name box and the create button. The focused row gets the animated cursor or a
   * border.
   */
  private void drawCharacterSelect(Graphics g)
  {
    drawPanel(g, 0, 0, 240, 320, 16);
    if (this.uiImages == null) {
      return;
    }
    if (this.previewChar != null) {
      // bob runs 0..3 every eight ticks and picks the offset from bobTable. The role is drawn 15
      // pixels above the flower so it stands on it.
      int bob = this.frameTick % 8 / 2;
      animSprite.posX = this.avatarBaseX >> 1;
      animSprite.posY = 115 + bobTable[bob];
      animSprite.paint(g, 0, 0);
      previewChar.posX = this.avatarBaseX >> 1;
      previewChar.posY = animSprite.posY - 15;
      previewChar.paintBody(g);
    }
    drawPanelFrame(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
    if (this.profileLines != null) {
      // Draws one page of profile lines from scrollOffset, with page size (panelHeight - 8) /
      // lineHeight.
      UiPainter.drawLines(g, this.profileLines, this.panelX + 4, this.panelY + 3, this.scrollOffset, (this.panelHeight - 8) / UiPainter.lineHeight, UiResources.getColor(5));
      int hiddenLines;
      // The scroll bar appears only when lines overflow a page. Its position is scrollOffset * 100
      // / hidden lines, so an offset of 3 with 3 hidden lines gives 100.
      if ((hiddenLines = this.profileLines.length - (this.panelHeight - 8) / UiPainter.lineHeight) > 0) {
        UiPainter.drawScrollBarKeepClip(g, this.panelX + this.panelWidth, this.panelY, this.panelHeight, this.scrollOffset * 100 / (this.profileLines.length - (this.panelHeight - 8) / UiPainter.lineHeight));
      }
    }
    Image label;
    // The width and height of caption 4 size all three label frames and the name label, so the
    // rows line up.
    int labelWidth = (label = this.uiImages[4]).getWidth() + this.itemPadX;
    int labelHeight = label.getHeight() + this.itemPadY;
    drawFrame(g, this.centerX - (labelWidth >> 1), this.genderY, labelWidth, labelHeight, 4, true);
    drawFrame(g, this.centerX - (labelWidth >> 1), this.jobY, labelWidth, labelHeight, 5, true);
    drawFrame(g, this.centerX - (labelWidth >> 1), this.raceY, labelWidth, labelHeight, 6, true);
    drawPanelFrame(g, this.centerX + (labelWidth >> 1) + 5, this.genderY, 100, labelHeight + 1);
    drawPanelFrame(g, this.centerX + (labelWidth >> 1) + 5, this.jobY, 100, labelHeight + 1);
    drawPanelFrame(g, this.centerX + (labelWidth >> 1) + 5, this.raceY, 100, labelHeight + 1);
    // Job and race icons sit 24 pixels apart (cell width plus 4), and gender icons sit 40 apart.
    // Half the sheet height is one cell row, which is what centres the icons in the row.
    for (int i = 0; i < 3; i++) {
      drawClippedImage(g, this.jobIcons, this.jobX + labelWidth + (this.cellWidth + 4) * i, this.jobY + (labelHeight + 1 - (this.jobIcons.getHeight() >> 1) >> 1), this.cellWidth, this.cellHeight, i, this.jobIndex == i ? 0 : 1);
    }
    for (int i = 0; i < 4; i++) {
      drawClippedImage(g, this.raceIcons, this.raceX + labelWidth + (this.cellWidth + 4) * i, this.raceY + (labelHeight + 1 - (this.raceIcons.getHeight() >> 1) >> 1), this.cellWidth, this.cellHeight, i, this.raceIndex == i ? 0 : 1);
    }
    for (int i = 0; i < 2; i++) {
      drawClippedImage(g, this.genderIcons, this.centerX + labelWidth + (this.cellWidth << 1) * i, this.genderY + (labelHeight + 1 - (this.genderIcons.getHeight() >> 1) >> 1), this.cellWidth, this.cellHeight, i, this.genderIndex == i ? 0 : 1);
    }
    g.setClip(0, 0, 240, 320);
    drawFrame(g, this.nameBoxX - labelWidth, this.nameBoxY, labelWidth, labelHeight, 7, true);
    drawPanelFrame(g, this.nameBoxX + 3, this.nameBoxY, this.nameBoxWidth, labelHeight + 1);
    drawText(g, this.newRoleName, this.nameBoxX + 8, this.nameBoxY + (labelHeight - GameCanvas.fontHeight >> 1), -1, 20);
    // The cursor sits 4 pixels left of and 2 above the chosen icon. The name and profile rows are
    // marked with a three-colour border; the name row also shows a hint at the bottom centre.
    switch (this.editMode) {
    case 0:
      drawCursor(g, this.jobX + labelWidth - 4 + (this.cellWidth + 4) * this.jobIndex, this.jobY - 2);
      break;
    case 1:
      drawCursor(g, this.raceX + labelWidth - 4 + (this.cellWidth + 4) * this.raceIndex, this.raceY - 2);
      break;
    case 2:
      drawCursor(g, this.centerX + labelWidth - 4 + (this.cellWidth << 1) * this.genderIndex, this.genderY - 2);
      break;
    case 3:
      drawBorder(g, this.nameBoxX + 1, this.nameBoxY - 1, this.nameBoxWidth + 3, labelHeight + 3, 5573120, 15990134, 15990134);
      drawText(g, "\u8F93\u5165\u540D\u5B57", 120, 320, -1, 33);
      break;
    case 5:
      drawBorder(g, this.panelX - 1, this.panelY - 1, this.panelWidth + 1, this.panelHeight + 1, 5573120, 15990134, 15990134);
      break;
    default:
      break;
    }
    g.setClip(0, 0, 240, 320);
    Image button;
    // Create button with caption 18, centred 10 pixels below the name box and highlighted when
    // editMode is 4.
    int buttonWidth = (button = this.uiImages[18]).getWidth() + this.itemPadX;
    if (this.editMode == 4) {
      drawFrame(g, 120 - (buttonWidth >> 1), this.nameBoxY + labelHeight + 10, buttonWidth, labelHeight, 18, false);
    } else {
      drawFrame(g, 120 - (buttonWidth >> 1), this.nameBoxY + labelHeight + 10, buttonWidth, labelHeight, 18, true);
    }
    g.setClip(0, 0, 240, 320);
    drawFooter(g, true, true);
  }

  /**
   * Shows one cell of a sprite sheet: the clip limits drawing to w x h, and the sheet is shifted
   * so column col, row row lands in it. For example, col 1, row 0 with w 20 draws the sheet at x -
   * 20.
   */
  private static void drawClippedImage(Graphics g, Image image, int x, int y, int w, int h, int col, int row)
  {
    g.setClip(x, y, w, h);
    g.drawImage(image, x - col * w, y - row * h, 20);
  }

  /**
   * Alternates two cursor images every tick and changes the transform every two ticks: idx 0..7
   * picks cursorA on even and cursorB on odd values, with cursorOffsets[idx >> 1] giving 0, 5, 3,
   * 6. The clip uses cursorA's size for both images.
   */
  private void drawCursor(Graphics g, int x, int y)
  {
    g.setClip(x, y, this.cursorA.getWidth(), cursorA.getHeight());
    int idx;
    if ((idx = frameTick % 8) % 2 == 0) {
      GameUtils.drawImageRegion(g, cursorA, x, y, this.cursorOffsets[(idx >> 1)], 20);
      return;
    }
    GameUtils.drawImageRegion(g, this.cursorB, x, y, this.cursorOffsets[(idx >> 1)], 20);
  }

  /**
   * Character list: info box for the selected role, server name at the top, then either the
   * waiting caption or the three-slot carousel, plus a hint line and the footer.
   */
  private void drawCharacterList(Graphics g)
  {
    drawPanel(g, 0, 0, 240, 320, 17);
    g.setClip(0, 0, 240, 320);
    drawPanelFrame(g, this.infoX, this.infoY, this.infoWidth, this.infoHeight);

    // The info box prints only once professions are set. The job shown is the last entry of
    // professions, and the race comes from battleMode.
    if ((this.characters[this.selectedSlot] != null) && (this.characters[this.selectedSlot].professions != null)) {
      PlayerRole role = this.characters[this.selectedSlot];
      drawText(g, new StringBuffer().append("\u540D\u79F0 : ").append(role.roleName).toString(), this.infoX + 5, this.infoY + 3, -1, 20);

      drawText(g, new StringBuffer().append("\u7B49\u7EA7 : ").append(role.level).append(", \u6027\u522B : ").append(PlayerRole.genderNames[role.gender]).toString(), this.infoX + 5, this.infoY + 23, -1, 20);

      drawText(g, new StringBuffer().append("\u79CD\u65CF : ").append(PlayerRole.raceNames[role.battleMode]).append(", \u804C\u4E1A : ").append(PlayerRole.classNames[role.professions[(role.professions.length - 1)]]).toString(), this.infoX + 5, this.infoY + 43, -1, 20);

      drawText(g, new StringBuffer().append("\u79BB\u7EBF\u573A\u666F : ").append(role.guildName).toString(), this.infoX + 5, this.infoY + 63, -1, 20);
    }

    drawText(g, new StringBuffer().append("\u670D\u52A1\u5668\u540D\u79F0 : ").append(GameManager.getInstance().statusText).toString(), 120, 22, 16313481, 17);

    if (this.charListReady) {
      g.drawImage(uiImages[25], 120, 106, 3);
    } else {
      // Slots sit on an ellipse rotated by the carousel offset.
      for (int i = 0; i < this.characters.length; i++) {
        // Slot i sits at angle i * 120 + carouselOffset, shifted 6 bits before the sine and cosine
        // lookup. The products are shifted back, spreading slots 80 wide and 30 high around (123,
        // 130); at offset 0, slot 0 is at angle 0 and x 123.
        int x = 123 - (GameUtils.sin(i * 120 + this.carouselOffset << 6) * 80 >> 6);
        int y = 130 + (GameUtils.cos(i * 120 + this.carouselOffset << 6) * 30 >> 6);

        PlayerRole role = this.characters[i];

        // The selected slot shows an empty flower with the create label, a marked role with its
        // days left, or an active role with animated flower and bob. Other slots draw a flower and
        // a still role, or the empty marker.
        if (i == this.selectedSlot) {
          if (role == null) {
            g.drawImage(flowerBack, x, y, 3);
            g.drawImage(deleteIcon, x, y, 33);
            drawText(g, "\u521B\u5EFA\u89D2\u8272", 123, 80, -1, 17);
          } else {
            drawText(g, role.roleName, x, y - 80, -1, 17);
            if (role.autoRoute) {
              g.drawImage(flowerBack, x, y, 3);
              g.drawImage(deleteIcon, x, y, 33);
              drawText(g, new StringBuffer().append("\u4FDD\u7559\u5269\u4F59\u5929\u6570 : ").append(role.flagCount).toString(), x, y + 20, -1, 17);
            } else {
              int bob = this.frameTick % 8 / 2;
              animSprite.posX = x;
              animSprite.posY = y + 15 + bobTable[bob];
              animSprite.paint(g, 0, 0);

              role.posX = x;
              role.posY = y + bobTable[bob];
              role.paintBody(g);
            }
            // Action list, centred. Marked roles show captions 24 then 23; others show 21, 22, 23.
            // The last caption is the close row, which matches update's rows 1 and 2.
            if (this.selecting) {
              if (role.autoRoute) {
                Image img;
                int w = (img = this.uiImages[24]).getWidth() + this.itemPadX;
                int h = img.getHeight() + this.itemPadY;
                // The shift binds last: px = (240 - w) / 2 and py = (320 - 3h) / 2, so both lists
                // share the top of a three-row list. The yellow bar moves down by slotAction * h.
                int px = 240 - w >> 1;
                int py = 320 - h * 3 >> 1;
                drawPanelFrame(g, px, py, w, h << 1);
                g.setColor(-256);
                g.fillRect(px + 3, py + 3 + this.slotAction * h, w - 6, h - 6);

                g.drawImage(this.uiImages[24], px + (this.itemPadX >> 1), py + (this.itemPadY >> 1), 20);
                g.drawImage(this.uiImages[23], px + (this.itemPadX >> 1), py + (this.itemPadY >> 1) + h, 20);
              } else {
                Image img;
                int w = (img = this.uiImages[21]).getWidth() + this.itemPadX;
                int h = img.getHeight() + this.itemPadY;
                int px = 240 - w >> 1;
                int py = 320 - h * 3 >> 1;
                drawPanelFrame(g, px, py, w, h * 3);
                g.setColor(-256);
                g.fillRect(px + 3, py + 3 + this.slotAction * h, w - 6, h - 6);

                g.drawImage(this.uiImages[21], px + (this.itemPadX >> 1), py + (this.itemPadY >> 1), 20);
                g.drawImage(this.uiImages[22], px + (this.itemPadX >> 1), py + (this.itemPadY >> 1) + h, 20);
                g.drawImage(this.uiImages[23], px + (this.itemPadX >> 1), py + (this.itemPadY >> 1) + (h << 1), 20);
              }
            }
          }
        } else if (role == null) {
          g.drawImage(flowerBack, x, y, 3);
          g.drawImage(deleteIcon, x, y, 33);
        } else {
          drawText(g, role.roleName, x, y - 80, -1, 17);
          if (role.autoRoute) {
            g.drawImage(flowerBack, x, y, 3);
            g.drawImage(deleteIcon, x, y, 33);
          } else {
            g.drawImage(flowerBack, x, y, 3);
            role.posX = x;
            role.posY = y;
            role.paintBody(g);
          }
        }
      }
    }
    drawText(g, "#\u952E\u9009\u62E9\u670D\u52A1\u5668", 120, 320, 16313481, 33);

    drawFooter(g, true, true);
  }

  /**
   * Server table in three bordered columns: name, role count and a two-way status label chosen by
   * flagB being 0. It shows visibleRows entries from serverScroll and outlines the highlighted
   * row.
   */
  private void drawServerList(Graphics g)
  {
    drawPanel(g, 0, 0, 240, 320, 26);
    g.setClip(0, 0, 240, 320);

    drawText(g, "\u670D\u52A1\u5668", 70, 38, 16313481, 33);
    drawText(g, "\u89D2\u8272", 152, 38, 16313481, 33);
    drawText(g, "\u72B6\u6001", 194, 38, 16313481, 33);
    if (this.serverList == null) {
      return;
    }
    // A scroll bar appears only when the list is longer than the window. Its position is the
    // absolute index over size - 1, so the last entry gives 100.
    if (this.serverList.size() > this.visibleRows) {
      UiPainter.drawScrollBar(g, 215, 45, this.listHeight, (this.serverIndex + this.serverScroll) * 100 / (this.serverList.size() - 1));
    }

    // Clips the table so rows beyond the window cannot overdraw.
    g.setClip(10, 45, 205, this.listHeight);

    drawBorder(g, 10, 45, 121, this.listHeight, -16777216, 13684876, 799286);
    drawBorder(g, 132, 45, 41, this.listHeight, -16777216, 13684876, 799286);
    drawBorder(g, 174, 45, 41, this.listHeight, -16777216, 13684876, 799286);

    for (int i = this.serverScroll; i < this.serverList.size(); i++) {
      if (i - this.serverScroll < this.visibleRows) {
        ItemInfo item = (ItemInfo) this.serverList.get(i);
        // Row y is 45 + (i - serverScroll) * lineHeight + 2, so the first visible entry always
        // sits at the top.
        int y = 45 + (i - this.serverScroll) * UiPainter.lineHeight + 2;

        if (this.serverIndex == i - this.serverScroll) {
          g.setColor(-1);
          UiPainter.drawSelectorFrame(g, 10, y, 205, UiPainter.lineHeight);
        } else {
          g.setColor(16313481);
        }
        g.drawString(item.name, 18, y, 20);
        g.drawString(Integer.toString(item.flagA), 152, y, 17);
        g.drawString(item.flagB == 0 ? "\u6D41\u7545" : "\u7206\u6EE1", 194, y, 17);
      }
    }

    drawFooter(g, true, true);
  }

  // Dims the screen and draws the title bar with the given caption image.
  private void drawPanel(Graphics g, int x, int y, int w, int h, int imageIndex) {
    // Title bar: the middle image is tiled between two end caps. Tiles = gap / tile width + 1, so
    // a 180-pixel gap with 50-pixel tiles gets 4 tiles. The right cap, drawn after them with
    // transform 2, covers the overrun.
    UiPainter.fillRectPolygon(g, 0, 0, 240, 320, -1724177387);
    g.setClip(0, 0, 240, 320);
    int fillWidth;
    if ((fillWidth = 240 - (UiResources.titleSmallImage.getWidth() << 1)) > 0) {
      int tiles = fillWidth / UiResources.titleMiddleImage.getWidth() + 1;
      for (int i = 0; i < tiles; i++) {
        g.drawImage(UiResources.titleMiddleImage, UiResources.titleSmallImage.getWidth() + i * UiResources.titleMiddleImage.getWidth(), 0, 20);
      }
    }
    g.drawImage(UiResources.titleSmallImage, 0, 0, 20);
    GameUtils.drawImageRegion(g, UiResources.titleSmallImage, 240 - UiResources.titleSmallImage.getWidth(), 0, 2, 20);
    // The caption is centred on the bar and skipped when the index is past the array or the image
    // is missing.
    if ((this.uiImages != null) && (imageIndex < this.uiImages.length) && (this.uiImages[imageIndex] != null)) {
      g.drawImage(this.uiImages[imageIndex], 120, UiResources.titleSmallImage.getHeight() >> 1, 3);
    }
  }

  /**
   * Three nested one-pixel rectangles, outer to inner in c1, c2, c3. drawRect(w - 1, h - 1) covers
   * exactly w x h pixels.
   */
  private static void drawBorder(Graphics g, int x, int y, int w, int h, int c1, int c2, int c3) {
    g.setColor(c1);
    g.drawRect(x, y, w - 1, h - 1);
    g.setColor(c2);
    g.drawRect(x + 1, y + 1, w - 3, h - 3);
    g.setColor(c3);
    g.drawRect(x + 2, y + 2, w - 5, h - 5);
  }

  /**
   * A filled box with a three-line border whose inner line matches the fill.
   */
  private void drawPanelFrame(Graphics g, int x, int y, int w, int h) {
    g.setColor(3809296);
    g.fillRect(x, y, w, h);
    drawBorder(g, x, y, w, h, 131072, 13684876, 3809296);
  }

  /**
   * Draws the soft-key captions uiImages[0] and [1] at the bottom corners, clip reset first.
   */
  private void drawFooter(Graphics g, boolean leftBtn, boolean rightBtn) {
    g.setClip(0, 0, 240, 320);
    drawFrame(g, 0, 299, 50, 20, 0, true);
    drawFrame(g, 189, 299, 50, 20, 1, true);
  }

  /**
   * Reads the server list body: session id long, count byte, then for each server UTF name, UTF
   * host, short port, byte role count and byte status. It replaces the old list and opens the
   * server screen. A count above 127 reads as negative and gives an empty list.
   */
  private void readServerList(DataInputStream dis) throws IOException {
    this.sessionId = dis.readLong();
    byte count = dis.readByte();
    new StringBuffer().append("\u5BF9\u8BDD\u6807\u8BC6 : ").append(this.sessionId).toString();
    new StringBuffer().append("\u670D\u52A1\u5668\u6570\u91CF : ").append(count).toString();
    this.serverList.clear();
    for (byte i = 0; i < count; i++) {
      ItemInfo item = new ItemInfo();
      item.name = dis.readUTF();
      new StringBuffer().append("\u670D\u52A1\u5668\u540D\u5B57 : ").append(item.name).toString();
      item.description = dis.readUTF();
      new StringBuffer().append("\u670D\u52A1\u5668IP : ").append(item.description).toString();
      item.price = dis.readShort();
      new StringBuffer().append("\u670D\u52A1\u5668port : ").append(item.price).toString();
      item.flagA = dis.readByte();
      new StringBuffer().append("\u670D\u52A1\u5668\u89D2\u8272\u6570\u91CF : ").append(item.flagA).toString();
      item.flagB = dis.readByte();
      new StringBuffer().append("\u670D\u52A1\u5668\u72B6\u6001 : ").append(item.flagB).toString();
      this.serverList.add(item);
    }
    setNextState(10);
  }

  /**
   * Handles one decoded server message. Each case reads its fields in order from the payload and
   * updates dialogs, slots, saved credentials or the state. Any exception is logged and leaves the
   * rest of the body unread.
   */
  public final void onMessage(byte[] payload)
  {
    // The command number comes from NetworkThread.protocolType, not from the payload. The payload holds
    // only the body, which each case reads field by field.
    int command = NetworkThread.protocolType;
    new StringBuffer().append("\u63A5\u6536\u5230\u6307\u4EE4\u53F7 : ").append(command).toString();
    // release() is called on the connection before every message is decoded, and again if decoding
    // throws.
    GameManager.getInstance().connection.release();
    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(payload);
      DataInputStream dis = new DataInputStream(bais);

      // Commands 31 to 34 and 36 show a dialog of kind 0 to 3 and 5 with the text stripped of
      // markup. Command 35 goes to BattleScene.
      switch (command) {
      case 31:
        GameManager.getInstance().showDialog(0, MarkupText.stripMarkup(dis.readUTF()));
        break;
      case 32:
        GameManager.getInstance().showDialog(1, MarkupText.stripMarkup(dis.readUTF()));
        break;
      case 33:
        GameManager.getInstance().showDialog(2, MarkupText.stripMarkup(dis.readUTF()));
        break;
      case 34:
        GameManager.getInstance().showDialog(3, MarkupText.stripMarkup(dis.readUTF()));
        break;
      case 35:
        BattleScene.readGameData(dis);
        break;
      case 36:
        GameManager.getInstance().showDialog(5, MarkupText.stripMarkup(dis.readUTF()));
        break;
      case 110:
      // Login result: status byte, server name, user id, one skipped byte, then an int server mode
      // unless the status is 8. Status 8 instead ends with an update URL, read in the message
      // switch below, so the read order depends on the status.
      case 302: {
        byte state = dis.readByte();
        new StringBuffer().append("state = ").append(state).toString();
        GameManager.getInstance().statusText = dis.readUTF();
        new StringBuffer().append("\u670D\u52A1\u5668\u540D\u79F0 : ").append(GameManager.getInstance().statusText).toString();

        userId = dis.readLong();
        dis.readByte();

        if (state != 8) {
          GameManager.getInstance().mode = dis.readInt();
          new StringBuffer().append("\u670D\u52A1\u5668ID : ").append(GameManager.getInstance().mode).toString();
        }

        // Status 1 saves the record and opens a dialog whose KickOnlineSessionAction gets the
        // answer. Status 2 marks the list as awaited before moving to state 9 and asking for the
        // list.
        if (state == 1) {
          GameManager.disconnected = true;
          GameManager.manageSaveRecord(0, 1);
          MessageDialog messageBox = (MessageDialog) UiResources.getInstance().createWidget(102);
          new StringBuffer().append("messageBox : ").append(messageBox).toString();
          messageBox.show("\u63D0\u793A", "\u8D26\u53F7\u5DF2\u7ECF\u5728\u7EBF,\u662F\u5426\u5C06\u5BF9\u65B9\u8E22\u4E0B\u7EBF?");
          messageBox.addListener(new KickOnlineSessionAction(this, messageBox));
        } else if (state == 2) {
          this.charListReady = true;
          setNextState(9);
          GameManager.getInstance().connection.requestCharacterList();
        }

        // Every status from 1 to 8 shows its own message. Status 2 also saves record 0, and status
        // 8 stores the URL and opens the exit dialog.
        switch (state) {
        case 1:
          showMessage("\u5DF2\u7ECF\u767B\u5F55!");
          break;
        case 2:
          GameManager.manageSaveRecord(0, 1);
          showMessage("\u767B\u5F55\u6210\u529F!");
          break;
        case 3:
          showMessage("\u5BC6\u7801\u9519\u8BEF!");
          break;
        case 4:
          showMessage("\u7528\u6237\u540D\u9519\u8BEF!");
          break;
        case 5:
          showMessage("\u8D26\u53F7\u9501\u5B9A!");
          break;
        case 6:
          showMessage("\u8D26\u53F7\u51BB\u7ED3!");
          break;
        case 7:
          showMessage("\u5176\u4ED6\u5931\u8D25!");
          break;
        case 8:
          showMessage("\u8BF7\u66F4\u65B0\u5BA2\u6237\u7AEF!");
          GameMIDlet.exitUrl = dis.readUTF();
          confirmExit();
          break;
        default:
          break;
        }
        break;
      }
      case 304:
        readCharacterList(dis);
        break;
      // Role creation result: 0 is an error message, 1 carries the new id and a model name, and 2
      // and 3 are name errors shown as messages.
      case 305: {
        byte state6 = dis.readByte();
        if (state6 == 0) {
          showMessage("\u672A\u77E5\u9519\u8BEF!");
          break;
        }
        if (state6 == 1) {
          long id = dis.readLong();
          String modelName = dis.readUTF();

          // The reply carries no role details, so the slot is filled from the creation screen's
          // choices, stored 1-based, at level 1, before returning to the carousel.
          this.characters[this.selectedSlot] = new PlayerRole(this.session);
          this.characters[this.selectedSlot].lastTime = id;
          this.characters[this.selectedSlot].roleName = this.newRoleName;
          this.characters[this.selectedSlot].gender = (byte) (this.genderIndex + 1);
          this.characters[this.selectedSlot].battleMode = (byte) (this.raceIndex + 1);
          this.characters[this.selectedSlot].professions = new byte[1];
          this.characters[this.selectedSlot].professions[0] = (byte) (this.jobIndex + 1);
          this.characters[this.selectedSlot].level = 1;
          this.characters[this.selectedSlot].guildName = "\u65E0";
          setNextState(9);
          new StringBuffer().append("\u521B\u5EFA\u89D2\u8272URL : ").append(modelName).toString();
          // The animation key is GameManager.getPartKey(gender, race) followed by the model name,
          // loaded like a listed role's body.
          String animKey = new StringBuffer().append(GameManager.getPartKey(this.characters[this.selectedSlot].gender, this.characters[this.selectedSlot].battleMode)).append(modelName).toString();
          showPreviewAnims(this.characters[this.selectedSlot], animKey, null);
          break;
        }
        if (state6 == 2) {
          showMessage("\u6635\u79F0\u5B58\u5728\u975E\u6CD5\u5B57\u7B26!");
          break;
        }
        if (state6 == 3) {
          showMessage("\u6635\u79F0\u91CD\u590D!");
        }
        break;
      }
      case 306:
        readServerList(dis);
        break;
      case 307: {
        byte state2 = dis.readByte();
        new StringBuffer().append("\u72B6\u6001 : ").append(state2).toString();
        // On status 1 a long follows and is skipped. When failsToAcquire returns false, a message
        // (3, 0, 131) holding a single int 0 is sent straight on the socket.
        if (state2 == 1) {
          dis.readLong();
          PacketSender client = GameManager.getInstance().connection;
          if (!client.failsToAcquire()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
              dos.writeInt(0);
              GameManager.getInstance().getSocket().sendMessage(3, 0, 131, baos.toByteArray());
              dos.close();
              baos.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          break;
        }
        showMessage(new StringBuffer().append("\u9009\u62E9\u4EBA\u7269\u8FD4\u56DE\u72B6\u6001 : ").append(state2).toString());
        break;
      }
      // Status of a request on the selected slot. Status 1 is followed by an int day count: the
      // role is marked with autoRoute, the count is stored in flagCount, and the action list
      // closes.
      case 317: {
        byte state4 = dis.readByte();
        showMessage(new StringBuffer().append("\u5220\u9664\u89D2\u8272\u72B6\u6001 : ").append(state4).toString());

        if (state4 == 1) {
          int day = dis.readInt();
          this.characters[this.selectedSlot].autoRoute = true;
          this.characters[this.selectedSlot].flagCount = day;
          this.slotAction = 0;
          this.selecting = false;
        }
        break;
      }
      // Status 1 clears the autoRoute mark on the selected slot and closes the action list. Any
      // status is shown as a message.
      case 318: {
        byte state5 = dis.readByte();
        showMessage(new StringBuffer().append("\u53D6\u6D88\u5220\u9664\u89D2\u8272\u72B6\u6001 : ").append(state5).toString());

        if (state5 == 1) {
          this.characters[this.selectedSlot].autoRoute = false;
          this.slotAction = 0;
          this.selecting = false;
        }
        break;
      }
      // Registration result. Failures are written into the open form's message item. Success reads
      // the user id, saves, blocks the menus through registered, returns to the canvas and opens a
      // dialog handled by VersionSyncSimpleAction.
      case 366: {
        byte state7 = dis.readByte();
        if (state7 == 0) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u672A\u77E5\u9519\u8BEF!");
        } else if (state7 == 1) {
          this.registered = true;
          this.spinning = false;
          this.slideLeft = false;
          userId = dis.readLong();
          GameManager.manageSaveRecord(0, 1);
          GameManager.disconnected = true;
          Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);

          MessageDialog messageBox = (MessageDialog) UiResources.getInstance().createWidget(102);
          messageBox.show("\u63D0\u793A", "\u6CE8\u518C\u6210\u529F,\u662F\u5426\u8FDB\u5165\u6E38\u620F?");
          messageBox.addListener(new VersionSyncSimpleAction(this, messageBox));
        } else if (state7 == 2) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u8D26\u53F7\u975E\u6CD5\u5B57\u7B26!");
        } else if (state7 == 3) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u975E\u6CD5\u8D26\u53F7\u957F\u5EA6!");
        } else if (state7 == 4) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u6B64\u8D26\u53F7\u5DF2\u5B58\u5728!");
        } else if (state7 == 5) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u5BC6\u7801\u975E\u6CD5\u5B57\u7B26!");
        } else if (state7 == 6) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u6CE8\u518C\u8D26\u53F7\u8FC7\u591A!");
        }
        break;
      }
      // Auto-register result. Status 1 carries the new account, password and user id; the dialog
      // shows the account and password, and VersionSyncConfirmAction handles its answer.
      case 367: {
        byte state8 = dis.readByte();
        new StringBuffer().append("\u81EA\u52A8\u6CE8\u518C\u72B6\u6001 : ").append(state8).toString();
        if (state8 == 0) {
          showMessage("\u5176\u4ED6\u9519\u8BEF");
        } else if (state8 == 1) {
          this.accountName = dis.readUTF();
          this.accountPassword = dis.readUTF();
          userId = dis.readLong();
          new StringBuffer().append("\u81EA\u52A8\u6CE8\u518C\u8D26\u53F7 : ").append(this.accountName).toString();
          new StringBuffer().append("\u81EA\u52A8\u6CE8\u518C\u5BC6\u7801 : ").append(this.accountPassword).toString();
          new StringBuffer().append("\u81EA\u52A8\u6CE8\u518C\u7528\u6237ID : ").append(this.accountName).toString();

          registered = true;
          spinning = false;
          slideLeft = false;
          GameManager.disconnected = true;
          Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);

          MessageDialog messageBox = (MessageDialog) UiResources.getInstance().createWidget(102);
          messageBox.show("\u63D0\u793A", new StringBuffer().append("\u6CE8\u518C\u6210\u529F`\u8D26\u53F7:").append(this.accountName).append('`').append("\u5BC6\u7801:").append(this.accountPassword).append('`').append("\u662F\u5426\u8FDB\u5165\u6E38\u620F?").toString());
          messageBox.addListener(new VersionSyncConfirmAction(this, messageBox));
        }
        break;
      }
      // Enter-world result. Status 1 makes a fresh world role tied to the scene loader, reads its
      // id and switches the game status to 4; any other status shows a failure message.
      case 379: {
        byte state3 = dis.readByte();
        new StringBuffer().append("select world : ").append(state3).toString();
        if (state3 == 1) {
          GameManager.getInstance().world = new PlayerRole(GameManager.getInstance().sceneLoader);
          GameManager.getInstance().world.allocateLists();
          GameManager.getInstance().world.lastTime = dis.readLong();
          new StringBuffer().append("\u89D2\u8272ID : ").append(GameManager.getInstance().world.lastTime).toString();
          GameManager.getInstance().setGameStatus(4);
          break;
        }
        showMessage("\u8FDB\u5165\u4E16\u754C\u5931\u8D25!");
        break;
      }
      // Password change result. Success stores the new password sent by the server, saves it,
      // leaves the form and closes the socket. Errors go to the form's message item.
      case 381: {
        byte state9 = dis.readByte();
        if (state9 == 0) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u672A\u77E5\u9519\u8BEF!");
        } else if (state9 == 1) {
          savedPassword = dis.readUTF();
          GameManager.manageSaveRecord(0, 1);
          Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
          showMessage("\u4FEE\u6539\u5BC6\u7801\u6210\u529F!");
          GameManager.getInstance().flushSocket();
          GameManager.getInstance().closeSocket();
        } else if (state9 == 2) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u8D26\u53F7\u9519\u8BEF!");
        } else if (state9 == 3) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u5BC6\u7801\u9519\u8BEF!");
        }
        break;
      }
      // Bind (382) and unbind (383) results share one layout: success returns to the canvas and
      // closes the socket, and statuses 0, 2, 3 and 4 write form errors.
      case 382: {
        byte state11 = dis.readByte();
        if (state11 == 0) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u672A\u77E5\u9519\u8BEF!");
        } else if (state11 == 1) {
          Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
          showMessage("\u7ED1\u5B9A\u6210\u529F!");
          GameManager.getInstance().flushSocket();
          GameManager.getInstance().closeSocket();
        } else if (state11 == 2) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u8D26\u53F7\u9519\u8BEF!");
        } else if (state11 == 3) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u5BC6\u7801\u9519\u8BEF!");
        } else if (state11 == 4) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u5DF2\u7ECF\u7ED1\u5B9A\u8FC7!");
        }
        break;
      }
      case 383: {
        byte state12 = dis.readByte();
        if (state12 == 0) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u672A\u77E5\u9519\u8BEF!");
        } else if (state12 == 1) {
          Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
          showMessage("\u89E3\u7ED1\u6210\u529F!");
          GameManager.getInstance().flushSocket();
          GameManager.getInstance().closeSocket();
        } else if (state12 == 2) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u8D26\u53F7\u9519\u8BEF!");
        } else if (state12 == 3) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u5BC6\u7801\u9519\u8BEF!");
        } else if (state12 == 4) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u5DF2\u7ECF\u7ED1\u5B9A\u8FC7!");
        }
        break;
      }
      // Recovery result. Success returns to the canvas and closes the socket; statuses 0, 5 and 6
      // write form errors. Other statuses change nothing.
      case 388: {
        byte state10 = dis.readByte();
        if (state10 == 0) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u672A\u77E5\u9519\u8BEF!");
        } else if (state10 == 1) {
          Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
          GameManager.getInstance().flushSocket();
          GameManager.getInstance().closeSocket();
        } else if (state10 == 5) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u4E0E\u7ED1\u5B9A\u7684\u624B\u673A\u53F7\u7801\u4E0D\u4E00\u81F4!");
        } else if (state10 == 6) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u4E0E\u7ED1\u5B9A\u7684\u90AE\u7BB1\u4E0D\u4E00\u81F4!");
        }
        break;
      }
      default:
        break;
      }

      // The streams are closed only after a case completes without throwing.
      dis.close();
      bais.close();
    } catch (Exception e) {
      GameManager.getInstance().connection.release();
      GameUtils.logException(e);
    }
  }

  /**
   * Reads the character list body: count byte, then that many role records. The old slots are
   * released and replaced by a fresh array of three before reading.
   */
  private void readCharacterList(DataInputStream in) throws IOException
  {
    this.characterCount = in.readByte();
    this.selectedSlot = 0;
    new StringBuffer().append("\u89D2\u8272\u6570\u91CF = ").append(this.characterCount).toString();
    if (this.characters != null) {
      for (int i = 0; i < this.characters.length; i++) {
        if (this.characters[i] != null) {
          this.characters[i].release();
          this.characters[i] = null;
        }
      }
      this.characters = null;
      this.characters = new PlayerRole[3];
    }
    // At most three roles are read. Records past the third stay unread in the stream.
    if (this.characterCount > 3) {
      this.characterCount = 3;
    }
    if (this.characterCount > 0) {
      for (byte i = 0; i < this.characterCount; i++) {
        this.characters[i] = new PlayerRole(this.session);
        readCharacter(in, this.characters[i]);
      }
    } else {
      this.genderIndex = GameUtils.randomInt(0, 1);
      this.raceIndex = GameUtils.randomInt(0, 3);
      this.jobIndex = GameUtils.randomInt(0, 2);
      this.editMode = 3;
      this.newRoleName = "";
      refreshPreview();
      setNextState(11);
    }
    // Resets the rotation and clears the waiting flag, so state 9 shows the carousel from slot 0.
    this.carouselOffset = 0;
    this.charListReady = false;
  }

  /**
   * Builds the body and optional hair animations for a role from keys wrapped as
   * "/anim/<key>.anim". A hair key that is null or empty leaves slot 1 empty. A body that does not
   * load falls back to a fixed body animation; if that also fails, slot 0 is null.
   */
  private void showPreviewAnims(PlayerRole character, String bodyResRef, String hairResRef) {
    character.animations = new LoadedResource[2];
    character.resources = new ItemStack[2];
    if ((hairResRef != null) && (!hairResRef.equals(""))) {
      character.resources[1] = new ItemStack();
      character.resources[1].type = 2;
      character.resources[1].name = "/anim/".concat(hairResRef).concat(".anim");
      character.resources[1].count = 1;
      LoadedResource res = (LoadedResource) ResourceLoader.getInstance().loadResource(this.session, character.resources[1]);

      if ((res != null) && (res.loaded))
        character.animations[1] = res;
      else
        character.animations[1] = null;
    }
    character.resources[0] = new ItemStack();
    character.resources[0].type = 2;
    character.resources[0].name = "/anim/".concat(bodyResRef).concat(".anim");
    character.resources[0].count = 1;
    LoadedResource bodyRes = (LoadedResource) ResourceLoader.getInstance().loadResource(this.session, character.resources[0]);

    if ((bodyRes != null) && (bodyRes.loaded)) {
      character.animations[0] = bodyRes;
    } else {
      String fallback = "/anim/".concat("heim_dk_r_1").concat(".anim");
      ItemStack fallbackRes = new ItemStack(2, fallback, 1);
      LoadedResource loaded = (LoadedResource) ResourceLoader.getInstance().loadResource(this.session, fallbackRes);

      if ((loaded != null) && (loaded.loaded))
        character.animations[0] = loaded;
      else
        character.animations[0] = null;
    }
    // The body becomes the current animation, then setAnimationFrame(2, 0) is applied on the role.
    character.animation = character.animations[0];
    character.setAnimationFrame(2, 0);
  }

  /**
   * Reads one role record: long id, UTF name, int level, byte gender, byte race, short profession
   * count and that many bytes, UTF body path, UTF hair path, UTF last scene, a deletion-mark byte,
   * and an int day count only when that byte is non-zero. An IOException is logged and leaves the
   * role partly filled.
   */
  private void readCharacter(DataInputStream in, PlayerRole character) {
    try {
      character.lastTime = in.readLong();
      new StringBuffer().append("ID : ").append(character.lastTime).toString();
      character.roleName = in.readUTF();
      new StringBuffer().append("\u540D\u79F0 : ").append(character.roleName).toString();
      character.level = in.readInt();
      new StringBuffer().append("\u7B49\u7EA7 : ").append(character.level).toString();
      character.gender = in.readByte();
      new StringBuffer().append("\u6027\u522B : ").append(character.gender).toString();
      character.battleMode = in.readByte();
      new StringBuffer().append("\u79CD\u65CF : ").append(character.battleMode).toString();

      short classCount = in.readShort();
      new StringBuffer().append("\u804C\u4E1A\u8F6C\u6570 : ").append(classCount).toString();
      character.professions = new byte[classCount];
      for (short i = 0; i < classCount; i++) {
        character.professions[i] = in.readByte();
      }
      new StringBuffer().append("\u804C\u4E1A : ").append(character.professions[(character.professions.length - 1)]).toString();

      String bodyResPath = in.readUTF();
      new StringBuffer().append("\u8D44\u6E90\u5730\u5740 : ").append(bodyResPath).toString();
      String hairResPath = in.readUTF();
      new StringBuffer().append("\u88C5\u5907\u8D44\u6E90\u5730\u5740 : ").append(hairResPath).toString();
      character.guildName = in.readUTF();
      new StringBuffer().append("\u4E0B\u7EBF\u573A\u666F : ").append(character.guildName).toString();
      character.autoRoute = (in.readByte() != 0);
      new StringBuffer().append("\u662F\u5426\u88AB\u5220\u9664 : ").append(character.autoRoute).toString();
      if (character.autoRoute) {
        character.flagCount = in.readInt();
        new StringBuffer().append("\u4FDD\u7559\u5269\u4F59\u5929\u6570 : ").append(character.flagCount).toString();
      }
      // The body key is GameManager.getPartKey(gender, race) followed by the body path; the hair
      // path is used as given.
      showPreviewAnims(character, new StringBuffer().append(GameManager.getPartKey(character.gender, character.battleMode)).append(bodyResPath).toString(), hairResPath);
    }
    catch (IOException e) {
      GameUtils.logException(e);
    }
  }

  /**
   * Draws a caption frame. Passing false highlights the box and adds two arrows that move 0, 1, 2,
   * 2, 1 pixels over five ticks. The left arrow is right-anchored at the box's left edge; the
   * right arrow uses transform 2 at the right edge.
   */
  private void drawFrame(Graphics g, int x, int y, int w, int h, int index, boolean disabled)
  {
    UiPainter.drawColoredBox(g, x, y, w, h, !disabled);

    if (!disabled) {
      int offset;
      if ((offset = frameTick % 5) >= 3) {
        offset = 5 - offset;
      }
      g.drawImage(selectFrame, x - offset + 6, y + (h >> 1) + 1, 10);
      GameUtils.drawImageRegion(g, selectFrame, x + w + offset - 5, y + (h >> 1) + 1, 2, 6);
    }

    // The caption is centred in the frame and skipped when its image is missing.
    if ((this.uiImages != null) && (index < this.uiImages.length) && (this.uiImages[index] != null))
      g.drawImage(this.uiImages[index], x + (w >> 1), y + (h >> 1), 3);
  }

  private static void drawText(Graphics g, String text, int x, int y, int color, int anchor)
  {
    g.setColor(color);
    g.drawString(text, x, y, anchor);
  }

  /**
   * Replaces any current message and shows it for 20 update ticks.
   */
  public final void showMessage(String msg) {
    this.message = msg;
    this.messageTimer = 20;
  }

  /**
   * Only queues the change; update applies it at the start of the next tick.
   */
  public final void setNextState(int newState) {
    this.pendingState = newState;
    new StringBuffer().append("setNextState : ").append(newState).toString();
    // Entering state 2 stops any carousel turn, which otherwise blocks that menu's confirm.
    if (newState == 2) {
      this.spinning = false;
      this.slideLeft = false;
    }
  }

  /**
   * Back returns to the game canvas and leaves the form untouched. OK is routed by state, then
   * menuSelection, then formMode, so the branch must match the form that was opened. Every branch
   * shows its first failed check in messageItem and stays on the form.
   */
  public final void commandAction(Command cmd, Displayable d) {
    if (cmd == backCommand) {
      Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
      return;
    }
    if (cmd == okCommand) {
      new StringBuffer().append("user state = ").append(this.state).append(" : ").append(this.menuSelection).append(" : ").append(this.formMode).toString();

      switch (this.state) {
      // Registration opened from state 2: account, then password, then the confirm field must
      // equal the password. Only then does it reconnect if needed, clear the message, prepare
      // record 0 and send the request with the user id and device values.
      case 2: {
        this.accountName = this.accountField.getString();
        this.accountPassword = this.passwordField.getString();
        this.confirmPassword = this.confirmPasswordField.getString();

        String warn = validateAccount(this.accountField.getString());
        String warn2 = validatePassword(this.passwordField.getString());

        if (warn != null) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText(warn);
          return;
        }
        if (warn2 != null) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText(warn2);
          return;
        }
        if (!this.confirmPassword.equals(this.accountPassword)) {
          this.messageItem.setLabel("\u63D0\u793A :");
          this.messageItem.setText("\u4E8C\u6B21\u5BC6\u7801\u4E0E\u5BC6\u7801\u4E0D\u7B26!");
          return;
        }
        if (GameManager.getInstance().getSocket() == null) {
          try {
            GameManager.getInstance().connection.release();
            GameManager.getInstance().connect(GameManager.serverHost, GameManager.serverPort);
            GameManager.getInstance().getSocket().onOpen();
          } catch (Exception localException1) {
            GameUtils.logException(localException1);
          }
        }
        this.messageItem.setLabel("");
        this.messageItem.setText("");
        GameManager.manageSaveRecord(0, 0);
        String ivr = loginType == 0 ? "3" : loginType == 2 ? "2" : PhoneNumberFetcher.mobileNumber;

        GameManager.getInstance().connection.sendRegister(userId, this.accountName, this.accountPassword, PhoneNumberFetcher.imei, PhoneNumberFetcher.userAgent, ivr);
        break;
      }
      case 4:
        // Items 0 and 1 only check and store the account and password, then return to the canvas.
        // Login happens later through item 3.
        switch (this.menuSelection) {
        case 0:
        case 1: {
          String accountText = validateAccount(this.accountField.getString());
          String password = validatePassword(this.passwordField.getString());
          if (accountText != null) {
            this.messageItem.setLabel("\u63D0\u793A :");
            this.messageItem.setText(accountText);
          } else if (password != null) {
            this.messageItem.setLabel("\u63D0\u793A :");
            this.messageItem.setText(password);
          } else {
            savedAccount = this.accountField.getString();
            savedPassword = this.passwordField.getString();
            Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
          }
          break;
        }
        // The same registration flow as in state 2, opened from item 4 of the account screen.
        case 4: {
          this.accountName = this.accountField.getString();
          this.accountPassword = this.passwordField.getString();
          this.confirmPassword = this.confirmPasswordField.getString();

          String accountText = validateAccount(this.accountName);
          String password = validatePassword(this.accountPassword);

          if (accountText != null) {
            this.messageItem.setLabel("\u63D0\u793A :");
            this.messageItem.setText(accountText);
          } else if (password != null) {
            this.messageItem.setLabel("\u63D0\u793A :");
            this.messageItem.setText(password);
          } else if (!this.confirmPassword.equals(this.accountPassword)) {
            this.messageItem.setLabel("\u63D0\u793A :");
            this.messageItem.setText("\u4E8C\u6B21\u5BC6\u7801\u4E0E\u5BC6\u7801\u4E0D\u7B26!");
          } else {
            if (GameManager.getInstance().getSocket() == null) {
              try {
                GameManager.getInstance().connection.release();
                GameManager.getInstance().connect(GameManager.serverHost, GameManager.serverPort);
                GameManager.getInstance().getSocket().onOpen();
              } catch (Exception localException2) {
                GameUtils.logException(localException2);
              }
            }
            this.messageItem.setLabel("");
            this.messageItem.setText("");
            GameManager.manageSaveRecord(0, 0);
            String ivr = loginType == 0 ? "3" : loginType == 2 ? "2" : PhoneNumberFetcher.mobileNumber;

            GameManager.getInstance().connection.sendRegister(userId, this.accountName, this.accountPassword, PhoneNumberFetcher.imei, PhoneNumberFetcher.userAgent, ivr);
          }
          break;
        }
        case 5:
          switch (this.formMode) {
          // Change password: passwordField holds the current password, confirmPasswordField the
          // new one and confirmNewPasswordField its repeat. All are checked, the two new entries
          // must match, and the new one must differ from the current one before
          // sendChangePassword.
          case 0: {
            String content = this.confirmPasswordField.getString();
            String successMsg = this.confirmNewPasswordField.getString();
            String warningMsg = this.passwordField.getString();
            String accountText = validateAccount(this.accountField.getString());
            String password = validatePassword(this.passwordField.getString());
            String res = validatePassword(content);
            String warn3 = validatePassword(successMsg);
            if (accountText != null) {
              this.messageItem.setLabel("\u63D0\u793A :");
              this.messageItem.setText(accountText);
            } else if (password != null) {
              this.messageItem.setLabel("\u63D0\u793A :");
              this.messageItem.setText(password);
            } else if (res != null) {
              this.messageItem.setLabel("\u63D0\u793A :");
              this.messageItem.setText(res);
            } else if (warn3 != null) {
              this.messageItem.setLabel("\u63D0\u793A :");
              this.messageItem.setText(warn3);
            } else if (!content.equals(successMsg)) {
              this.messageItem.setLabel("\u63D0\u793A :");
              this.messageItem.setText("\u4E24\u6B21\u65B0\u5BC6\u7801\u4E0D\u7B26!");
            } else if (warningMsg.equals(content)) {
              this.messageItem.setLabel("\u63D0\u793A :");
              this.messageItem.setText("\u65E7\u5BC6\u7801\u4E0E\u65B0\u5BC6\u7801\u76F8\u540C!");
            } else {
              if (GameManager.getInstance().getSocket() == null) {
                try {
                  GameManager.getInstance().connection.release();
                  GameManager.getInstance().connect(GameManager.serverHost, GameManager.serverPort);
                  GameManager.getInstance().getSocket().onOpen();
                } catch (Exception localException3) {
                  GameUtils.logException(localException3);
                }
              }
              this.messageItem.setLabel("\u63D0\u793A :");
              this.messageItem.setText("\u670D\u52A1\u8BF7\u6C42\u4E2D...");
              GameManager.getInstance().connection.sendChangePassword(this.accountField.getString(), userId, warningMsg, content);
            }
            break;
          }
          // Bind: the account and password must pass, and at least one of phone and email must be
          // filled. An 11-character phone number is sent with an empty email. Otherwise a filled
          // email is sent with an empty phone, and with neither a format message is shown.
          case 1: {
            String accountText = validateAccount(this.accountField.getString());
            String password = validatePassword(this.passwordField.getString());
            String res = this.phoneField.getString();
            String warn3 = this.emailField.getString();

            if (accountText != null) {
              this.messageItem.setLabel("\u63D0\u793A :");
              this.messageItem.setText(accountText);
              break;
            }
            if (password != null) {
              this.messageItem.setLabel("\u63D0\u793A :");
              this.messageItem.setText(password);
              break;
            }
            if (((res != null) && (!res.equals(""))) || ((warn3 != null) && (!warn3.equals("")))) {
              if ((res != null) && (res.length() == 11)) {
                if ((warn3 != null) && (!warn3.equals(""))) {
                  if (GameManager.getInstance().getSocket() == null) {
                    try {
                      GameManager.getInstance().connection.release();
                      GameManager.getInstance().connect(GameManager.serverHost, GameManager.serverPort);
                      GameManager.getInstance().getSocket().onOpen();
                    } catch (Exception localException4) {
                      GameUtils.logException(localException4);
                    }
                  }
                  this.messageItem.setLabel("\u63D0\u793A :");
                  this.messageItem.setText("\u670D\u52A1\u8BF7\u6C42\u4E2D...");
                  GameManager.getInstance().connection.sendBindAccount(this.accountField.getString(), this.passwordField.getString(), res, "");
                } else if (res.length() == 11) {
                  if (GameManager.getInstance().getSocket() == null) {
                    try {
                      GameManager.getInstance().connection.release();
                      GameManager.getInstance().connect(GameManager.serverHost, GameManager.serverPort);
                      GameManager.getInstance().getSocket().onOpen();
                    } catch (Exception localException5) {
                      GameUtils.logException(localException5);
                    }
                  }
                  this.messageItem.setLabel("\u63D0\u793A :");
                  this.messageItem.setText("\u670D\u52A1\u8BF7\u6C42\u4E2D...");
                  GameManager.getInstance().connection.sendBindAccount(this.accountField.getString(), this.passwordField.getString(), res, "");
                } else {
                  this.messageItem.setLabel("\u63D0\u793A :");
                  this.messageItem.setText("\u90AE\u7BB1\u4E0D\u80FD\u4E3A\u7A7A!");
                }
              } else if ((warn3 != null) && (!warn3.equals(""))) {
                if (GameManager.getInstance().getSocket() == null) {
                  try {
                    GameManager.getInstance().connection.release();
                    GameManager.getInstance().connect(GameManager.serverHost, GameManager.serverPort);
                    GameManager.getInstance().getSocket().onOpen();
                  } catch (Exception localException6) {
                    GameUtils.logException(localException6);
                  }
                }
                this.messageItem.setLabel("\u63D0\u793A :");
                this.messageItem.setText("\u670D\u52A1\u8BF7\u6C42\u4E2D...");
                GameManager.getInstance().connection.sendBindAccount(this.accountField.getString(), this.passwordField.getString(), "", warn3);
              } else {
                this.messageItem.setLabel("\u63D0\u793A :");
                this.messageItem.setText("\u624B\u673A\u53F7\u7801\u683C\u5F0F\u4E0D\u6B63\u786E!");
              }
            } else {
              this.messageItem.setLabel("\u63D0\u793A :");
              this.messageItem.setText("\u624B\u673A\u53F7\u4E0E\u90AE\u7BB1\u9700\u8981\u586B\u5199\u4E00\u9879!");
            }
            break;
          }
          // Recover: with both fields filled nothing is sent. A phone number alone must be 11
          // characters. Either way the request carries both fields, one of them empty.
          case 2: {
            String res = this.phoneField.getString();
            String res2 = this.emailField.getString();
            if ((res != null) && (!res.equals(""))) {
              // Both filled in: nothing is sent.
              if ((res2 != null) && (!res2.equals(""))) {
                return;
              }
              if ((res != null) && (!res.equals(""))) {
                if (res.length() != 11) {
                  this.messageItem.setLabel("\u63D0\u793A :");
                  this.messageItem.setText("\u624B\u673A\u53F7\u957F\u5EA6\u4E0D\u6B63\u786E!");
                  break;
                }
                if (GameManager.getInstance().getSocket() == null) {
                  try {
                    GameManager.getInstance().connection.release();
                    GameManager.getInstance().connect(GameManager.serverHost, GameManager.serverPort);
                    GameManager.getInstance().getSocket().onOpen();
                  } catch (Exception localException7) {
                    GameUtils.logException(localException7);
                  }
                }
                this.messageItem.setLabel("\u63D0\u793A :");
                this.messageItem.setText("\u670D\u52A1\u8BF7\u6C42\u4E2D...");
                GameManager.getInstance().connection.sendRecoverPassword(res, res2);
                break;
              }
              this.messageItem.setLabel("\u63D0\u793A :");
              this.messageItem.setText("\u624B\u673A\u53F7\u4E0E\u90AE\u7BB1\u9700\u8981\u586B\u5199\u4E00\u9879!");
              return;
            }
            if ((res2 != null) && (!res2.equals(""))) {
              if (GameManager.getInstance().getSocket() == null) {
                try {
                  GameManager.getInstance().connection.release();
                  GameManager.getInstance().connect(GameManager.serverHost, GameManager.serverPort);
                  GameManager.getInstance().getSocket().onOpen();
                } catch (Exception localException8) {
                  GameUtils.logException(localException8);
                }
              }
              this.messageItem.setLabel("\u63D0\u793A :");
              this.messageItem.setText("\u670D\u52A1\u8BF7\u6C42\u4E2D...");
              GameManager.getInstance().connection.sendRecoverPassword(res, res2);
              break;
            }
            this.messageItem.setLabel("\u63D0\u793A :");
            this.messageItem.setText("\u624B\u673A\u53F7\u4E0E\u90AE\u7BB1\u9700\u8981\u586B\u5199\u4E00\u9879!");
            break;
          }
          // Unbind needs the account and password to pass the usual checks before the request is
          // sent.
          case 3: {
            String accountText = validateAccount(this.accountField.getString());
            String password = validatePassword(this.passwordField.getString());
            if (accountText != null) {
              this.messageItem.setLabel("\u63D0\u793A :");
              this.messageItem.setText(accountText);
              break;
            }
            if (password != null) {
              this.messageItem.setLabel("\u63D0\u793A :");
              this.messageItem.setText(password);
              break;
            }

            if (GameManager.getInstance().getSocket() == null) {
              try {
                GameManager.getInstance().connection.release();
                GameManager.getInstance().connect(GameManager.serverHost, GameManager.serverPort);
                GameManager.getInstance().getSocket().onOpen();
              } catch (Exception localException9) {
                GameUtils.logException(localException9);
              }
            }
            this.messageItem.setLabel("\u63D0\u793A :");
            this.messageItem.setText("\u670D\u52A1\u8BF7\u6C42\u4E2D...");
            GameManager.getInstance().connection.sendUnbindAccount(this.accountField.getString(), this.passwordField.getString());
            break;
          }
          default:
            break;
          }
          break;
        default:
          break;
        }
        return;
      case 11: {
        String accountText;
        if (((accountText = this.accountField.getString()) != null) && (!accountText.equals(""))) {
          if (accountText.length() > 6) {
            this.messageItem.setLabel("\u63D0\u793A :");
            this.messageItem.setText("\u6635\u79F0\u4E0D\u5F97\u9AD8\u4E8E6\u4F4D!");
            return;
          }
          if (accountText.length() < 2) {
            this.messageItem.setLabel("\u63D0\u793A :");
            this.messageItem.setText("\u6635\u79F0\u4E0D\u5F97\u5C11\u4E8E\u4E24\u4F4D!");
            return;
          }
          this.newRoleName = this.accountField.getString();
          if (this.profileLines != null) {
            this.profileLines[0] = new StringBuffer().append("\u540D\u5B57 : ").append(this.newRoleName).toString();
          }
          Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
          return;
        }
        this.messageItem.setLabel("\u63D0\u793A :");
        this.messageItem.setText("\u6635\u79F0\u4E0D\u80FD\u4E3A\u7A7A!");
        return;
      }
      // Same store-only handling as items 0 and 1 of the account screen.
      case 16:
        switch (this.menuSelection) {
        case 0:
        case 1: {
          String res = validateAccount(this.accountField.getString());
          String warn3 = validatePassword(this.passwordField.getString());
          if (res != null) {
            this.messageItem.setLabel("\u63D0\u793A :");
            this.messageItem.setText(res);
          } else if (warn3 != null) {
            this.messageItem.setLabel("\u63D0\u793A :");
            this.messageItem.setText(warn3);
          } else {
            savedAccount = this.accountField.getString();
            savedPassword = this.passwordField.getString();
            Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
          }
          break;
        }
        default:
          break;
        }
        return;
      default:
        break;
      }
    }
  }

  /**
   * Returns null for an account of 6 to 11 characters whose bytes hold no '?'. Otherwise it
   * returns a message for the first failed check: empty, too short, too long, then invalid
   * characters.
   */
  private String validateAccount(String account)
  {
    if ((account == null) || (account.equals("")))
      return "\u8D26\u53F7\u4E0D\u80FD\u4E3A\u7A7A!";
    if (account.length() < 6)
      return "\u8D26\u53F7\u4E0D\u80FD\u5C11\u4E8E6\u4E2A\u5B57\u7B26!";
    if (account.length() > 11)
      return "\u8D26\u53F7\u4E0D\u80FD\u8D85\u8FC711\u4E2A\u5B57\u7B26!";
    if (hasInvalidChars(account))
      return "\u8D26\u53F7\u4E0D\u80FD\u4E3A\u4E2D\u6587";
    return null;
  }

  /**
   * Same order of checks as validateAccount, with a length range of 4 to 11 characters.
   */
  private String validatePassword(String password)
  {
    if ((password == null) || (password.equals("")))
      return "\u5BC6\u7801\u4E0D\u80FD\u4E3A\u7A7A!";
    if (password.length() < 4)
      return "\u5BC6\u7801\u4E0D\u5F97\u5C11\u4E8E4\u4F4D!";
    if (password.length() > 11)
      return "\u5BC6\u7801\u4E0D\u5F97\u9AD8\u4E8E11\u4F4D!";
    if (hasInvalidChars(password))
      return "\u5BC6\u7801\u4E0D\u80FD\u4E3A\u4E2D\u6587!";
    return null;
  }

  // Characters the default encoding cannot represent come out as '?'.
  private static boolean hasInvalidChars(String text)
  {
    // A literal '?' typed by the player fails this check as well.
    byte[] bytes = text.getBytes();
    for (int i = 0; i < bytes.length; i++) {
      if (bytes[i] == 63)
        return true;
    }
    return false;
  }

  /**
   * Drops every login image, unloads all role slots and the preview, disposes the flower animation
   * and destroys the session registry. Afterwards characters, previewChar, loginAnim and session
   * are null.
   */
  public final synchronized void releaseResources()
  {
    this.flowerBack = null;
    this.selectFrame = null;
    this.choiceBg = null;
    this.choiceMark = null;
    this.bgImage = null;
    this.bgOverlay = null;
    if (this.uiImages != null) {
      for (int i = 0; i < this.uiImages.length; i++) {
        this.uiImages[i] = null;
      }
      this.uiImages = null;
    }
    this.dotSmall = null;
    this.dotBig = null;
    this.genderIcons = null;
    this.jobIcons = null;
    this.raceIcons = null;
    this.cursorA = null;
    this.cursorB = null;
    this.buttonNormal = null;
    this.buttonSelected = null;
    if (this.characters != null) {
      for (int i = 0; i < this.characters.length; i++) {
        if (this.characters[i] != null) {
          this.characters[i].unload();
          this.characters[i] = null;
        }
      }
      this.characters = null;
    }
    if (this.previewChar != null) {
      this.previewChar.unload();
      this.previewChar = null;
    }
    if (loginAnim != null) {
      loginAnim.dispose();
      loginAnim = null;
    }
    if (this.session != null) {
      this.session.destroyAll();
      this.session = null;
    }
  }

  /**
   * Opens an information dialog with only a back button; CloseServiceInfoAction gets its answer.
   */
  static void showServiceInfo(LoginState state) {
    MessageDialog infoDialog = (MessageDialog) UiResources.getInstance().createWidget(102);
    infoDialog.showWithButtons("\u6E29\u99A8\u63D0\u793A", null, "\u8FD4\u56DE", "\u5BA2\u670D\u8054\u7CFB\u65B9\u5F0F\uFF1A`\u53EF\u901A\u8FC7\u6E38\u620F\u5185--\u7CFB\u7EDF--\u670D\u52A1--\u8054\u7CFB\u5BA2\u670D\uFF0C\u4E0E\u5BA2\u670D\u8FDB\u884C\u90AE\u4EF6\u6C9F\u901A\u3002`\u5BA2\u670D\u4F1A\u5728\u6BCF\u65E5\u5DE5\u4F5C\u65F6\u95F4\u6BB5\u5185\uFF0C\u901A\u8FC7\u5BA2\u670D\u90AE\u4EF6\u56DE\u7B54\u4F60\u7684\u95EE\u9898\u3002`\u90AE\u7BB1\uFF1Asupport@mail.example`\u5BA2\u670D\u7535\u8BDD\uFF1A4000000000");
    infoDialog.addListener(new CloseServiceInfoAction(state, infoDialog));
  }

  /**
   * Opens a confirm/back dialog; ResetRecordStoreAction gets the answer.
   */
  static void showRepairDialog(LoginState state) {
    MessageDialog repairDialog = (MessageDialog) UiResources.getInstance().createWidget(102);
    repairDialog.showWithButtons("\u6E38\u620F\u4FEE\u590D", "\u786E\u5B9A", "\u8FD4\u56DE", "\u662F\u5426\u786E\u5B9A\u4FEE\u590D\u6E38\u620F?");
    repairDialog.addListener(new ResetRecordStoreAction(state, repairDialog));
  }

  /**
   * Lets other classes set formMode before opening a sub-form, and returns the mode it set.
   */
  static byte setFormMode(LoginState state, byte mode) {
    state.formMode = mode;
    return mode;
  }

  /**
   * Change-password form prefilled with the saved account and password, with empty new-password
   * and repeat fields; commandAction reads it as formMode 0.
   */
  static void showChangePasswordForm(LoginState state) {
    state.form.deleteAll();
    state.accountField.setLabel("\u5F53\u524D\u8D26\u53F7 : ");
    state.accountField.setString(savedAccount == null ? "" : savedAccount);
    state.passwordField.setLabel("\u5F53\u524D\u5BC6\u7801 : ");
    state.passwordField.setString(savedPassword == null ? "" : savedPassword);
    state.confirmPasswordField.setLabel("\u65B0\u5BC6\u7801 : ");
    state.confirmPasswordField.setString("");
    state.confirmNewPasswordField.setLabel("\u786E\u8BA4\u65B0\u5BC6\u7801 : ");
    state.confirmNewPasswordField.setString("");
    state.messageItem.setText("");
    state.messageItem.setLabel("");
    state.form.append(state.accountField);
    state.form.append(state.passwordField);
    state.form.append(state.confirmPasswordField);
    state.form.append(state.confirmNewPasswordField);
    state.form.append(state.messageItem);
    state.form.addCommand(state.okCommand);
    state.form.addCommand(state.backCommand);
    state.form.setCommandListener(state);
    Display.getDisplay(GameMIDlet.instance).setCurrent(state.form);
  }

  /**
   * Bind form prefilled with the saved account and password, with empty phone and email fields and
   * a fixed hint item.
   */
  static void showBindForm(LoginState state) {
    state.form.deleteAll();
    state.accountField.setLabel("\u8D26\u53F7 : ");
    state.accountField.setString(savedAccount == null ? "" : savedAccount);
    state.passwordField.setLabel("\u5BC6\u7801 : ");
    state.passwordField.setString(savedPassword == null ? "" : savedPassword);
    state.phoneField.setLabel("\u7ED1\u5B9A\u624B\u673A\u53F7 : ");
    state.phoneField.setString("");
    state.emailField.setLabel("\u7ED1\u5B9A\u90AE\u7BB1 : ");
    state.emailField.setString("");
    state.messageItem.setText("");
    state.messageItem.setLabel("");
    state.hintItem.setText("\u7ED1\u5B9A\u624B\u673A\u53F7\u65B9\u4FBF\u60A8\u627E\u56DE\u81EA\u5DF1\u7684\u8D26\u53F7\u5BC6\u7801\u3002\u8BF7\u4ED4\u7EC6\u786E\u8BA4\u8F93\u5165\u624B\u673A\u53F7\u548C\u90AE\u7BB1\u7684\u6B63\u786E\u6027\u3002");
    state.form.append(state.accountField);
    state.form.append(state.passwordField);
    state.form.append(state.phoneField);
    state.form.append(state.emailField);
    state.form.append(state.messageItem);
    state.form.append(state.hintItem);
    state.form.addCommand(state.okCommand);
    state.form.addCommand(state.backCommand);
    state.form.setCommandListener(state);
    Display.getDisplay(GameMIDlet.instance).setCurrent(state.form);
  }

  /**
   * Form with only the account and password prefilled from the saved values, as used for
   * unbinding.
   */
  static void showAccountForm(LoginState state) {
    state.form.deleteAll();
    state.accountField.setLabel("\u8D26\u53F7 : ");
    state.accountField.setString(savedAccount == null ? "" : savedAccount);
    state.passwordField.setLabel("\u5BC6\u7801 : ");
    state.passwordField.setString(savedPassword == null ? "" : savedPassword);
    state.messageItem.setText("");
    state.messageItem.setLabel("");
    state.form.append(state.accountField);
    state.form.append(state.passwordField);
    state.form.append(state.messageItem);
    state.form.addCommand(state.okCommand);
    state.form.addCommand(state.backCommand);
    state.form.setCommandListener(state);
    Display.getDisplay(GameMIDlet.instance).setCurrent(state.form);
  }

  /**
   * Recover form with empty phone and email fields and a fixed hint item; commandAction reads it
   * as formMode 2.
   */
  static void showRecoverForm(LoginState state) {
    state.form.deleteAll();
    state.phoneField.setLabel("\u5DF2\u7ED1\u5B9A\u7684\u624B\u673A\u53F7 : ");
    state.phoneField.setString("");
    state.emailField.setLabel("\u5DF2\u7ED1\u5B9A\u7684\u90AE\u7BB1 : ");
    state.emailField.setString("");
    state.messageItem.setText("");
    state.messageItem.setLabel("");
    state.hintItem.setText("\u9009\u62E9\u624B\u673A\u53F7\u6216\u8005\u90AE\u7BB1\u4E00\u79CD\u8F93\u5165\u3002\u5C31\u53EF\u4EE5\u6536\u5230\u8D26\u53F7\u5BC6\u7801\u4FE1\u606F\u3002");
    state.form.append(state.phoneField);
    state.form.append(state.emailField);
    state.form.append(state.messageItem);
    state.form.append(state.hintItem);
    state.form.addCommand(state.okCommand);
    state.form.addCommand(state.backCommand);
    state.form.setCommandListener(state);
    Display.getDisplay(GameMIDlet.instance).setCurrent(state.form);
  }

  /**
   * Gives other classes the account last taken from a form or an auto-register reply.
   */
  static String getAccountName(LoginState state) {
    return state.accountName;
  }

  static String getAccountPassword(LoginState state) {
    return state.accountPassword;
  }

  /**
   * Clears registered, so the keys of states 2 and 4 work again. It returns false whatever enabled
   * is.
   */
  static boolean clearRegistered(LoginState state, boolean enabled) {
    state.registered = false;
    return false;
  }
}
