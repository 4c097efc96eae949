/*
 * Runs the client's main loop and ties its subsystems together behind one shared instance that
 * create() builds and getInstance() returns. startThread() runs run() on its own thread. Each pass
 * of run() dispatches on gameStatus to a screen loop, and each screen loop spins while drawing is
 * true, so setGameStatus() ends it and hands control back to run(). Incoming packets reach
 * onPacket(), which handles clock sync, downloaded resources and server notices itself and passes
 * the rest to the login state, the scene or the login flow according to gameStatus. The class also
 * keeps the eight system settings and the saved login data in record stores, and it queues toasts
 * and scrolling banner messages that are drawn one frame at a time.
 */
package com.zalvetor.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.BattleScene;
import unnamed.ChatMessage;
import unnamed.DataList;
import unnamed.EquipmentItem;
import unnamed.FamilyScreen;
import unnamed.GameUtils;
import unnamed.WorldMapScreen;
import unnamed.Item2;
import unnamed.ItemFactory;
import unnamed.ItemPanel;
import unnamed.ItemStack;
import unnamed.KeyCodeMask;
import unnamed.LoginFlow;
import unnamed.LoginState;
import unnamed.MarkupText;
import unnamed.MessageDialog;
import unnamed.NetworkThread;
import unnamed.NoviceGuideScreen;
import unnamed.ObjectList;
import unnamed.ObjectRegistry;
import unnamed.PacketSender;
import unnamed.PhoneNumberFetcher;
import unnamed.PlayerRole;
import unnamed.ResourceList;
import unnamed.ResourceLoader;
import unnamed.Skill;
import unnamed.SkillScreen;
import unnamed.TaskScreen;
import unnamed.UiPainter;
import unnamed.UiResources;

/**
 * Implements Runnable so that startThread() can run the status dispatch loop on a separate thread.
 * Most state is public or static, and nothing in this class synchronizes on it.
 */
public final class GameManager
implements Runnable {
    /**
     * Set by create() and cleared when run() leaves its loop, so getInstance() returns null before
     * create() and after shutdown.
     */
    private static GameManager instance;
    public GameCanvas canvas;
    public LoginState login;
    public PacketSender connection;
    public LoginFlow gameState;
    /**
     * Starts at -1, and onPacket() sets it back to -1 whenever it equals the current protocol
     * type.
     */
    private int lastMessageType = -1;
    /**
     * Current scene. run() calls its runLoop() in status 2, and onPacket() routes messages to it
     * in that status. handleResourceList() sets it from a downloaded type-8 resource while it is
     * still null.
     */
    public GameScene scene;
    public String loginName = null;
    /**
     * When loading finishes, runLoadingProgress() copies this value into the scene's sceneName.
     */
    public String loginPassword = null;
    public DataList stringPool = new DataList();
    public DataList listPool = new DataList();
    public LoadedResource battleManager = new LoadedResource();
    public ItemStack resourceName = new ItemStack();
    /**
     * The player's role. runLoadingProgress() picks loading tips by its level, showDialog() mode 2
     * adds chat to it, and runGameScene() replaces it with a role built from generated data.
     */
    public PlayerRole world = null;
    public int pendingCount;
    public int pendingIndex;
    public Vector pendingMessages = new Vector();
    public Image[] images;
    public Image logoImage;
    public Image backgroundImage;
    public Image frameImage;
    public Image iconImage;
    public Image cursorImage;
    public int mode;
    public String statusText;
    public boolean ready;
    /**
     * Static, so it outlives the instance. It is set when the login loop sees the connection drop
     * and again inside onConnectionLost().
     */
    public static boolean disconnected;
    public Image baguaImage;
    /**
     * Indexed [gender][group][part]: two genders, three groups and four parts. Each name begins
     * with the prefix that getPartKey() returns for that gender and part; for example,
     * animNames[1][2][0] starts with "f_x_", which is getPartKey(2, 1).
     */
    public static final String[][][] animNames = new String[][][]{{{"m_x_jk_1", "m_y_jk_1", "m_r_jk_1", "m_g_jk_1"}, {"m_x_dk_1", "m_y_dk_1", "m_r_dk_1", "m_g_dk_1"}, {"m_x_fs_1", "m_y_fs_1", "m_r_fs_1", "m_g_fs_1"}}, {{"f_x_jk_1", "f_y_jk_1", "f_r_jk_1", "f_g_jk_1"}, {"f_x_dk_1", "f_y_dk_1", "f_r_dk_1", "f_g_dk_1"}, {"f_x_fs_1", "f_y_fs_1", "f_r_fs_1", "f_g_fs_1"}}};
    /**
     * Selects what run() does on each pass: -1 test scene, 1 login, 2 scene loop, 4 loading, 5
     * reset to login, 6 UI scene with generated data, 100 wheel. Any other value only idles for
     * the pass. Starts at 1.
     */
    public int gameStatus;
    public boolean portalPending;
    /**
     * Eight setting bytes shared across instances. saveSettings() creates them with defaults and
     * must run before applySettings() or settingsChanged(), since both read this array's length.
     * In writeRecord(), index 0 toggles music and index 2 sends a flag to the server.
     */
    public static byte[] systemSettings;
    /**
     * Name of the record store that holds the settings as record 1.
     */
    private String settingsKey;
    private static long serverTime = 0L;
    /**
     * Value added to the local clock to estimate server time. onPacket() sets it from protocol 101
     * and 303 packets.
     */
    public static long timeOffset = 0L;
    /**
     * run() keeps looping while this is true. Clearing it, as manageSaveRecord() can, ends the
     * loop after the current pass and shuts the app down.
     */
    public static boolean looping = true;
    private static boolean saveLoaded = false;
    public TaskScreen taskScreen;
    public WorldMapScreen skillData;
    private SkillScreen gearScreen;
    public FamilyScreen familyScreen;
    public int loadProgress;
    /**
     * Frame counter for the loading dots; it wraps to 0 once it passes one million.
     */
    private static int animTick = 0;
    private static String[] tipLines = null;
    /**
     * Top y of the first wrapped tip line on the loading screen.
     */
    private static int tipsY = 160;
    private static int tipIndex = 0;
    public boolean drawing;
    private boolean waiting;
    private Thread gameThread;
    private boolean disconnectShown;
    /**
     * Pending toast strings, which drawToasts() shows one at a time.
     */
    private ObjectList toastQueue;
    /**
     * The toast on screen; drawToasts() paints it while toastDelay counts down.
     */
    public MessageDialog dialog;
    /**
     * Frames left for the current toast. A new toast is taken only once this reaches 0.
     */
    private int toastDelay;
    /**
     * Banner messages for updateChat(). The list is created by the first queueChat() call. Once
     * the head message is measured, it may be replaced in place by a MarkupText.
     */
    private ObjectList chatQueue;
    /**
     * Left edge of the scrolling banner text. It starts at the 240-pixel screen width and
     * clearChat() puts it back there.
     */
    private int textX;
    /**
     * Banner image x. The value -1000 means the current message has no sliding banner, and -2
     * means the slide-in has finished.
     */
    private int bannerX;
    /**
     * Pixel width of the head message. A value of 0 means it has not been measured yet, which
     * makes updateChat() prepare it.
     */
    private int textWidth;
    /**
     * Height of the banner panel: one font line plus 6 pixels, fixed at construction.
     */
    private final int panelY;
    /**
     * Five panel colours, chosen by a message's two-digit prefix from 00 to 04.
     */
    private final int[] stageFlags;
    private int stageIndex;
    private int stageColor;
    /**
     * Scratch buffer for record data. Most save-record paths set it back to null after use, but
     * hasSaveRecord() leaves the record it read in it.
     */
    private static byte[] rmsBuffer;
    /**
     * Registries used to load scene resources. handleResourceList() reloads a downloaded resource
     * into whichever of the two has it pinned.
     */
    public ObjectRegistry sceneLoader;
    public ObjectRegistry secondaryLoader;
    /**
     * Counts down once per tickKeepAlive() call. At 0 the socket's onClose() runs and the counter
     * reloads from keepAliveInterval.
     */
    private int keepAliveCounter;
    /**
     * 300 ticks. The screen loops tick once per frame, and each frame takes at least 100 ms, so
     * this comes to roughly every 30 seconds or more.
     */
    private int keepAliveInterval;
    /**
     * Created by connect(). It is null until then and again after closeSocket().
     */
    protected NetworkThread socket;
    private static boolean offlineMode = false;
    /**
     * Default host and port, which connect() writes to the ipaddress record store when that store
     * does not exist yet.
     */
    public static String serverHost = "203.0.113.10";
    public static int serverPort = 23590;
    /**
     * General loading tips, always included after any level-specific ones. runLoadingProgress()
     * wraps the chosen tip at '^' separators and a width of 180 pixels.
     */
    private static String[] tipsDefault = new String[]{"按“#”键可切换本人与队友；按“*”键则可以在NPC之间切换", "背包只有一个，但可按装备、消耗、材料、其他分类显示", "怪物掉落的装备及道具，只要走近，就会被自动捡拾到背包中", "宝石有红黄蓝绿四种颜色，只能镶嵌到对应颜色的插槽之中", "可以使用提取道具，将镶嵌的宝石逐一取下。如果选择一次全部取下来，会毁掉原先的装备", "三块同样的宝石就可以合成更高一级的宝石", "加入家族就可以使用贡献值每日抽奖，随着家族级别越高，抽奖机会会越多，得到的奖励也会越来越好", "参加战场的每日活动可以取得战功，使用战功可以在战功商店购买物资", "装备强化在+3段以前，不会失败", "装备强化在+4段以后，会有一定几率失败，失败的话将会降低装备的强化段数", "装备强化在+12段以后，属性会得到飞跃性提升，但是强化失败的话，装备会被毁坏掉，不过可以使用保护符", "拍卖是个好地方，可以买到超值物品和出售道具。", "当你不知道自己该如何继续游戏时，系统界面中的攻略会给您指引。"};
    /**
     * Tips for levels 1 to 6. tipsLevel7 covers levels 7 to 18, tipsLevel19 covers 19 to 30,
     * tipsLevel30 covers 31 to 40 and tipsLevel40 covers 41 to 50. These ranges hold because
     * runLoadingProgress() tests them in this order and the first match wins.
     */
    private static String[] tipsNewPlayer = new String[]{"点击任务目标中的NPC链接，就开始自动寻路", "可以在主菜单的“任务”选项中看到目前所有任务", "右上角的小地图中，玩家为白色，NPC为黄色，怪物为红色，传送门为蓝色"};
    private static String[] tipsLevel7 = new String[]{"右上角的小地图中，玩家为白色，NPC为黄色，怪物为红色", "有些任务需要进行多次的互动操作才能完成", "只有好友才能为你的摇钱树浇水，摇钱树每天可以收获一次，收获的银票非常有用", "善用“连招”，可以让战斗变得更为轻松", "达到18级后，玩家就可以进行转职，转职后不仅可学习更多的战斗技能，还可以获得额外的属性提升", "为家族捐赠生活材料可以获得贡献值，家族则获得经验值"};
    private static String[] tipsLevel19 = new String[]{"有些任务需要进行多次的互动操作才能完成", "只有好友才能为你的摇钱树浇水，摇钱树每天可以收获一次，收获的银票非常有用", "善用“连招”，可以让战斗变得更为轻松", "达到18级后，玩家就可以进行转职，转职后不仅可学习更多的战斗技能，还可以获得额外的属性提升", "为家族捐赠生活材料可以获得贡献值，家族则获得经验值", "每天有10次每日任务机会，提供大量的升级经验值", "家族达到升级人数及约定经验值后就会自动升级"};
    private static String[] tipsLevel30 = new String[]{"每天有10次每日任务机会，提供大量的升级经验值", "杀死你的非同门派玩家会自动成为你的/”仇敌/”", "家族达到升级人数及约定经验值后就会自动升级"};
    private static String[] tipsLevel40 = new String[]{"杀死你的非同门派玩家会自动成为你的/”仇敌/”"};
    /**
     * Four phase texts chosen by progress: below 10, below 30, below 80, then up to 100. Each ends
     * in three characters that drawLoadingProgress() reveals one at a time as an animation.
     */
    private static final String[] loadingTexts = new String[]{"正在释放资源...", "正在加载人物信息...", "正在加载场景资源...", "正在初始化场景..."};
    /**
     * Part and slot data, which resetData() clears together.
     */
    public boolean partsReady;
    public String[][] keyNames;
    public int[][] slotA;
    public int[][] slotB;
    public int[][] slotC;
    public byte[] slotBytes;
    public int slotCount;

    /**
     * Private, so instances come only from create(). panelY is read from GameCanvas.fontHeight
     * here, so a later font change does not resize the banner panel.
     */
    private GameManager() {
        new ObjectList();
        this.images = null;
        this.logoImage = null;
        this.backgroundImage = null;
        this.frameImage = null;
        this.iconImage = null;
        this.cursorImage = null;
        this.mode = 0;
        this.statusText = null;
        this.ready = false;
        this.baguaImage = null;
        this.gameStatus = 1;
        this.settingsKey = "set_system";
        this.taskScreen = null;
        this.skillData = null;
        this.gearScreen = null;
        this.familyScreen = null;
        new KeyCodeMask(0, 240, 320, -16777216, -16777216, -1, 0);
        this.loadProgress = 0;
        this.waiting = false;
        this.disconnectShown = false;
        new ObjectList();
        this.toastQueue = new ObjectList();
        this.textX = 240;
        this.bannerX = -1000;
        this.panelY = GameCanvas.fontHeight + 6;
        this.stageFlags = new int[]{-1442285447, -1427233166, -1426128896, -1442840576, -1442840321};
        // The banner colour starts at the first entry until a message chooses another.
        this.stageColor = this.stageFlags[0];
        this.keepAliveCounter = 0;
        this.keepAliveInterval = 300;
        this.sceneLoader = new ObjectRegistry();
        this.secondaryLoader = new ObjectRegistry();
    }

    /**
     * Builds the shared instance with its login state and packet sender, creates the login flow
     * and loads the bagua image. Calling it again replaces the instance that getInstance()
     * returns.
     */
    public static GameManager create(GameCanvas gameCanvas) {
        instance = new GameManager();
        instance.canvas = gameCanvas;
        // The canvas is passed on as an ItemPanel, so the cast throws unless the GameCanvas given
        // to create() is also an ItemPanel.
        instance.login = new LoginState((ItemPanel)instance.canvas);
        instance.connection = new PacketSender();
        instance.gameState = new LoginFlow();
        instance.baguaImage = GameUtils.loadImage("/login/bagua.png");
        return instance;
    }

    public static GameManager getInstance() {
        return instance;
    }

    public final GameCanvas getCanvas() {
        return this.canvas;
    }

    /**
     * Both arguments are 1-based: 1 is male, anything else is female, and parts 1 to 4 map to x_,
     * y_, r_, g_. For example, (1, 3) gives "m_r_", a prefix of the animNames entries. An
     * out-of-range part leaves the gender prefix in string, so (1, 9) gives "m_m_".
     */
    public static String getPartKey(int n, int n2) {
        --n;
        --n2;
        StringBuffer stringBuffer = new StringBuffer();
        String string = 0 == n ? "m_" : "f_";
        stringBuffer.append(string);
        switch (n2) {
            case 0: {
                string = "x_";
                break;
            }
            case 1: {
                string = "y_";
                break;
            }
            case 2: {
                string = "r_";
                break;
            }
            case 3: {
                string = "g_";
                break;
            }
            default: {
                break;
            }
        }
        stringBuffer.append(string);
        String string2 = stringBuffer.toString();
        return string2;
    }

    /**
     * Clearing drawing makes the running screen loop, which spins while drawing is true, exit
     * after its current frame. run() then dispatches on the new status on its next pass.
     */
    public final void setGameStatus(int n) {
        this.gameStatus = n;
        this.drawing = false;
    }

    /**
     * Stops the scene's loop and moves to status 5. On its next pass, run() turns that into a
     * fresh login screen.
     */
    public final void resetScene(int n) {
        GameManager.instance.scene.running = false;
        this.setGameStatus(5);
    }

    /**
     * Loads or seeds the settings. Defaults are built if none are held, and a stored record 1 of
     * the same length replaces them. A stored record of another length, or no record, is
     * overwritten with the held values. The final save always runs, so the store ends up holding
     * whatever is current. For example, a stored 8-byte record is adopted and written back, while
     * a stored 6-byte record is replaced.
     */
    public final void saveSettings() {
        byte[] byArray;
        if (GameManager.systemSettings == null) {
            GameManager.systemSettings = new byte[8];
            GameManager.systemSettings[0] = 1;
            GameManager.systemSettings[1] = 1;
            GameManager.systemSettings[2] = 1;
            GameManager.systemSettings[3] = 1;
            GameManager.systemSettings[4] = 1;
            GameManager.systemSettings[5] = 1;
            GameManager.systemSettings[6] = 2;
            GameManager.systemSettings[7] = 1;
        }
        // If the store does not exist, nothing is read and the held values are simply written at
        // the end.
        if (GameUtils.hasRecordStore(this.settingsKey)) {
            byArray = GameUtils.loadRecord(this.settingsKey, 1);
            if (byArray != null) {
                int n = byArray.length;
                if (GameManager.systemSettings.length == n) {
                    GameManager.systemSettings = byArray;
                } else {
                    GameUtils.saveRecord(GameManager.systemSettings, this.settingsKey, 1);
                }
            } else {
                GameUtils.saveRecord(GameManager.systemSettings, this.settingsKey, 1);
            }
        }
        GameUtils.saveRecord(GameManager.systemSettings, this.settingsKey, 1);
    }

    /**
     * Copies only the bytes that differ and runs writeRecord() for each one, so its side effect
     * (music or server flag) happens and the store is saved after every change. An array of
     * another length is ignored. A byte counter is enough because the length has to match the
     * eight settings.
     */
    public final void applySettings(byte[] byArray) {
        int n2 = byArray.length;
        if (n2 == GameManager.systemSettings.length) {
            for (byte by = 0; by < n2; ++by) {
                if (GameManager.systemSettings[by] != byArray[by]) {
                    GameManager.systemSettings[by] = byArray[by];
                    this.writeRecord(by, true, false);
                }
            }
        }
    }

    /**
     * Returns true at the first differing byte. An array of another length counts as unchanged.
     */
    public static boolean settingsChanged(byte[] byArray) {
        int n2 = byArray.length;
        if (n2 == GameManager.systemSettings.length) {
            for (byte by = 0; by < n2; ++by) {
                if (GameManager.systemSettings[by] != byArray[by]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies one setting by index, then saves all of them. At index 0, a value of 0 stops the
     * music and any other value starts it and plays the background track. At index 2, a value of 0
     * sends sendFlag1(7) and any other value sends sendFlag0(7). Other indexes are only saved.
     */
    public final void writeRecord(byte by, boolean bl, boolean bl2) {
        int n = 0;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("GameManger setSystem:type=").append(by);
        String string = stringBuffer.toString();
        switch (by) {
            case 0: {
                n = GameManager.systemSettings[0] == 0 ? 0 : 1;
                if (1 == n) {
                    MusicPlayer.getInstance().start();
                    MusicPlayer.getInstance().play("/sound_bg.bin", MusicPlayer.getInstance().getTrack());
                    MusicPlayer.getInstance().update();
                    break;
                }
                MusicPlayer.getInstance().stop();
                break;
            }
            case 2: {
                if (GameManager.systemSettings[by] == 0) {
                    GameManager.instance.connection.sendFlag1((byte)7);
                    break;
                }
                GameManager.instance.connection.sendFlag0((byte)7);
                break;
            }
            default: {
                break;
            }
        }
        GameUtils.saveRecord(GameManager.systemSettings, this.settingsKey, 1);
    }

    /**
     * Thread body. Each pass runs the handler for gameStatus, then logs and swallows any exception
     * so the loop survives it. It then waits until at least 100 ms have passed since the pass
     * began. Most handlers are loops of their own that return only when drawing is cleared. When
     * looping turns false, it clears the instance and destroys the MIDlet.
     */
    public final void run() {
        while (looping) {
            long l = System.currentTimeMillis() + 100L;
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("m_gameStatus : ").append(this.gameStatus);
            String string = stringBuffer.toString();
            try {
                switch (this.gameStatus) {
                    case -1: {
                        this.runTestScene();
                        break;
                    }
                    case 1: {
                        this.runLoginScreen();
                        break;
                    }
                    case 2: {
                        this.scene.runLoop();
                        break;
                    }
                    case 4: {
                        this.runLoadingProgress();
                        break;
                    }
                    // Reset: builds a login state if there is none and rewinds the login flow
                    // step. It also resets the login screen counters and the magic animation
                    // values, then switches back to status 1.
                    case 5: {
                        if (this.login == null) {
                            this.login = new LoginState();
                        }
                        this.gameState.step = 0;
                        this.login.state = 12;
                        this.login.frameCounter = 0;
                        this.setGameStatus(1);
                        NoviceGuideScreen.magicOffset = 0;
                        NoviceGuideScreen.magicState = 1;
                        NoviceGuideScreen.magicBaseX = 240;
                        break;
                    }
                    case 6: {
                        this.runGameScene();
                        break;
                    }
                    case 100: {
                        this.runWheelGame();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            catch (Exception exception) {
                GameUtils.logException(exception);
                StringBuffer stringBuffer2 = new StringBuffer();
                stringBuffer2.append("run exception : ").append(exception.toString());
                String string2 = stringBuffer2.toString();
                StringBuffer stringBuffer3 = new StringBuffer();
                stringBuffer3.append("run message : ").append(exception.getMessage());
                string2 = stringBuffer3.toString();
            }
            // Busy-waits with yield until the deadline. This paces the passes, so a handler that
            // returns at once, such as an unknown status, still takes 100 ms.
            while (System.currentTimeMillis() < l) {
                Thread.yield();
            }
        }
        GameManager.instance = null;
        GameMIDlet.instance.destroyApp(true);
        GameMIDlet.instance = null;
    }

    /**
     * Spinning wheel of 20 numbered slots. Key mask 8192 starts a spin with a random target from 0
     * to 19, and the selection steps every frame. Pressing the key again lets the speed rise by
     * one every 10 ticks, up to 7, and the selection then steps every speed + 1 ticks. The wheel
     * stops once speed is at least 4 and the selection lands on the target. The loop runs until
     * drawing is cleared.
     */
    private void runWheelGame() {
        Graphics graphics = this.canvas.getBufferGraphics();
        this.drawing = true;
        int selected = 0;
        int speed = 0;
        int tick = 0;
        int target = 0;
        int keyReady = 1;
        int spinning = 0;
        while (this.drawing) {
            long l = System.currentTimeMillis() + 100L;
            GameCanvas.updateKeyPressed();
            graphics.setColor(-1);
            graphics.fillRect(0, 0, 240, 320);
            String string = null;
            int n9 = 0;
            int n10 = 0;
            for (int n11 = 0; n11 < 20; ++n11) {
                // Slot angle is 18 times the index, scaled by 64, so the 20 slots cover 360 units.
                // The offsets multiply sin and cos by 100 and 120 and shift right by 6, placing
                // the slots on a ring around (123, 160) that is taller than it is wide.
                int n12 = 18 * n11 << 6;
                n9 = 123 + (GameUtils.sin(n12) * 100 >> 6);
                n10 = 160 - (GameUtils.cos(n12) * 120 >> 6);
                string = new StringBuffer().append("").append(n11).toString();
                graphics.setColor(-16777216);
                graphics.fillRect(n9 - 10, n10 - 16, 20, 32);
                graphics.setColor(-1);
                graphics.drawString(string, n9 - (GameCanvas.font.stringWidth(string) >> 1), n10 - (GameCanvas.fontHeight >> 1), 20);
                if (n11 == selected) {
                    graphics.setColor(-256);
                    graphics.drawRect(n9 - 5, n10 - 8, 10, 16);
                }
                graphics.setColor(-16777216);
                if (spinning != 0) {
                    graphics.drawString("\u505c\u6b62", 120, 160 - (GameCanvas.fontHeight >> 1), 17);
                } else {
                    graphics.drawString("\u5f00\u59cb", 120, 160 - (GameCanvas.fontHeight >> 1), 17);
                }
            }
            if (spinning != 0) {
                if (keyReady != 0) {
                    if (GameCanvas.isKeyPressed(8192)) {
                        keyReady = 0;
                    }
                } else if (tick % 10 == 0 && speed < 7) {
                    ++speed;
                }
                // Example: at speed 3 the selection advances on ticks divisible by 4, and after
                // slot 19 it wraps back to 0.
                if (tick % (speed + 1) == 0 && ++selected >= 20) {
                    selected = 0;
                }
                // Four speed steps happen on ticks that are multiples of 10, so stopping comes at
                // least 31 to 40 ticks after the second press.
                if (speed >= 4 && selected == target) {
                    spinning = 0;
                    keyReady = 1;
                }
            } else if (keyReady != 0 && GameCanvas.isKeyPressed(8192)) {
                spinning = 1;
                speed = 0;
                target = GameUtils.randomInt(0, 19);
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("\u672c\u6b21\u7ed3\u679c : ").append(target);
                String string2 = stringBuffer.toString();
            }
            this.tickKeepAlive();
            this.canvas.repaintNow();
            GameCanvas.clearKeyReleased();
            while (l > System.currentTimeMillis()) {
                Thread.yield();
            }
            // The tick counter wraps once it passes 100000.
            if (++tick > 100000) {
                tick = 0;
            }
        }
    }

    /**
     * Builds a role filled with generated items and skills, then paints and updates the UI
     * resources each frame until drawing is cleared. Key mask 131072 queues a fixed banner
     * message.
     */
    private void runGameScene() {
        int n;
        UiResources.createInstance();
        UiResources.initColorTables();
        UiResources.loadImages();
        UiPainter.initLayout();
        BattleScene.init();
        Graphics graphics = this.canvas.getBufferGraphics();
        this.drawing = true;
        this.world = new PlayerRole();
        this.world.equipItems = new Item2[12];
        for (n = 0; n < 12; ++n) {
            this.world.equipItems[n] = Item2.createSample((byte)1, n);
        }
        this.world.bagItems = new Item2[108];
        for (n = 0; n < 10; ++n) {
            this.world.bagItems[n] = Item2.createSample((byte)0, n);
        }
        this.world.money = 100L;
        new Random();
        Skill[][] skillArray = new Skill[2][3];
        for (int i = 0; i < skillArray.length; ++i) {
            for (int j = 0; j < skillArray[i].length; ++j) {
                skillArray[i][j] = new Skill();
                skillArray[i][j].skillId = (short)GameUtils.randomInt(0, 80);
                skillArray[i][j].level = (short)GameUtils.randomInt(0, 80);
            }
        }
        GameManager.instance.world.skillLists = skillArray;
        GameManager.instance.world.animation = new LoadedResource();
        GameManager.instance.world.animation.key = new ItemStack();
        GameManager.instance.world.animation.key.name = "";
        long[][][] lArray = new long[2][8][2];
        for (n = 0; n < lArray.length; ++n) {
            for (int i = 0; i < lArray[n].length; ++i) {
                lArray[n][i][0] = 0L;
                lArray[n][i][1] = 0L;
            }
        }
        GameManager.instance.world.skillSlots = lArray;
        // Replaces the 2x3 skill lists set above. Row 0 gets 49 random skills and row 1 stays
        // null.
        GameManager.instance.world.skillLists = new Skill[2][];
        for (n = 0; n < 1; ++n) {
            GameManager.instance.world.skillLists[n] = new Skill[49];
            for (int i = 0; i < GameManager.instance.world.skillLists[n].length; ++i) {
                Skill[] skillArray2 = GameManager.instance.world.skillLists[n];
                Skill skill = new Skill();
                skill.skillId = (short)GameUtils.randomInt(0, 1000000);
                skill.frontIcon = (short)GameUtils.randomInt(0, 80);
                skill.level = (short)GameUtils.randomInt(0, 80);
                skill.name = new StringBuffer().append("Skill ").append(GameUtils.randomInt(0, 100)).toString();
                skillArray2[i] = skill;
            }
        }
        GameManager.instance.world.roleName = "name_player";
        EquipmentItem item = new EquipmentItem();
        item.starLevels = new byte[8];
        item.starFilled = new boolean[8];
        for (int i = 0; i < 8; ++i) {
            item.starLevels[i] = 2;
            item.starFilled[i] = true;
        }
        item.name = "testEquip";
        item.specialBonus = 2;
        item.secondaryBonus = 3;
        item.primaryBonus = 40;
        item.type = 1;
        item.subType = 1;
        // The hand-built equipment goes into bag slot 0, replacing the generated item there.
        GameManager.instance.world.bagItems[0] = item;
        BattleScene.init();
        // This reads skillLists[0][2], so row 0 needs at least three entries.
        NoviceGuideScreen.setSkillId = this.world.skillLists[0][2].skillId;
        while (this.drawing) {
            long l = System.currentTimeMillis() + 100L;
            GameCanvas.updateKeyPressed();
            UiResources.getInstance().paint(graphics);
            UiResources.getInstance().update();
            if (GameCanvas.isKeyPressed(131072)) {
                GameManager.instance.queueChat("dsdsadsadasdsa");
            }
            this.canvas.repaintNow();
            GameCanvas.clearKeyReleased();
            while (l > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
    }

    /**
     * Login loop. Each frame it checks the connection, draws and then updates the login state,
     * draws the connection overlay on top and ticks the keep-alive. It runs until drawing is
     * cleared.
     */
    private void runLoginScreen() {
        Graphics graphics = this.canvas.getBufferGraphics();
        this.drawing = true;
        while (this.drawing) {
            long l = System.currentTimeMillis() + 100L;
            GameCanvas.updateKeyPressed();
            // The dropped connection is checked before drawing, so the lost-connection dialog is
            // created in the same frame. onConnectionLost() shows it only once.
            if (this.connection != null && this.connection.isDisconnected()) {
                disconnected = true;
                this.onConnectionLost();
            }
            this.login.render(graphics);
            this.login.update();
            if (this.connection != null) {
                this.connection.paint(graphics);
            }
            this.tickKeepAlive();
            this.canvas.repaintNow();
            GameCanvas.clearKeyReleased();
            while (l > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
    }

    /**
     * Loading screen. It picks one tip, then each frame advances the progress counter and draws
     * it. This continues until the scene and its tile map report loaded; then it creates any
     * missing screens and switches to status 2.
     */
    private void runLoadingProgress() {
        String[] stringArray;
        Graphics graphics = this.canvas.getBufferGraphics();
        int n = 1;
        this.loadProgress = 0;
        if (this.world == null) {
            stringArray = tipsDefault;
        } else {
            String[] stringArray2;
            // The ranges are tested in order, so level 30 gets tipsLevel19 and level 40 gets
            // tipsLevel30. A level of 0, or above 50, falls back to the general tips alone.
            if (this.world.level >= 1 && this.world.level <= 6) {
                stringArray2 = tipsNewPlayer;
            } else if (this.world.level >= 7 && this.world.level <= 18) {
                stringArray2 = tipsLevel7;
            } else if (this.world.level >= 19 && this.world.level <= 30) {
                stringArray2 = tipsLevel19;
            } else if (this.world.level >= 30 && this.world.level <= 40) {
                stringArray2 = tipsLevel30;
            } else if (this.world.level >= 40 && this.world.level <= 50) {
                stringArray2 = tipsLevel40;
            } else {
                stringArray2 = null;
            }
            if (stringArray2 == null) {
                stringArray = tipsDefault;
            } else {
                // level tips first, then the general tips
                int n2 = stringArray2.length;
                int n3 = tipsDefault.length;
                stringArray = new String[n2 + n3];
                for (int i = 0; i < n2; ++i) {
                    stringArray[i] = stringArray2[i];
                }
                for (int i = 0; i < n3; ++i) {
                    stringArray[n2 + i] = tipsDefault[i];
                }
            }
        }
        // Picks one random tip from the combined list, splits it at '^' and wraps it to 180
        // pixels. The result stays in tipLines for drawLoadingProgress().
        tipLines = GameUtils.wrapTextBySeparator(stringArray[GameUtils.randomInt(0, stringArray.length - 1)], GameCanvas.font, '^', 180);
        while (n != 0) {
            long l = System.currentTimeMillis() + 100L;
            GameCanvas.updateKeyPressed();
            // When the login flow advances, progress creeps up by one per frame from 90 to 99.
            // Finishing needs a value of 99 and an existing scene.
            if (this.gameState.advance()) {
                if (this.loadProgress >= 90 && this.loadProgress < 99) {
                    ++this.loadProgress;
                }
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("\u7f3a\u5931\u6570\u91cf=").append(ResourceLoader.getInstance().getMissingCount());
                String string = stringBuffer.toString();
                if (this.loadProgress >= 99 && GameManager.instance.scene != null) {
                    this.scene.checkLoaded();
                    // Both the scene and its tile map must be loaded. Until then the loop keeps
                    // waiting at 99.
                    if (this.scene.loaded && this.scene.tileMap.loaded) {
                        this.loadProgress = 100;
                        if (GameManager.instance.taskScreen == null) {
                            GameManager.instance.taskScreen = (TaskScreen)ItemFactory.create(901);
                        }
                        if (GameManager.instance.skillData == null) {
                            GameManager.instance.skillData = (WorldMapScreen)ItemFactory.create(900);
                        }
                        if (GameManager.instance.gearScreen == null) {
                            GameManager.instance.gearScreen = (SkillScreen)ItemFactory.create(902);
                        }
                        if (GameManager.instance.familyScreen == null) {
                            GameManager.instance.familyScreen = (FamilyScreen)ItemFactory.create(904);
                        }
                        // The scene name is taken from loginPassword at this point.
                        GameManager.instance.scene.sceneName = GameManager.instance.loginPassword;
                        // The status changes before initMap() runs. Setting n to 0 ends this loop,
                        // and the flow step is then set to 16.
                        GameManager.instance.setGameStatus(2);
                        this.scene.initMap();
                        n = 0;
                        this.gameState.step = 16;
                    }
                }
            } else if (ResourceLoader.getInstance().progress > 0 && ResourceLoader.getInstance().progress < 100) {
                // While the resource loader reports a value from 1 to 99, each frame adds 35% of
                // that value, capped at 65. Example: with the loader at 40, each frame adds 14, so
                // the counter goes from 0 to 56 in four frames and is capped at 65 on the fifth.
                this.loadProgress += ResourceLoader.getInstance().progress * 35 / 100;
                if (this.loadProgress > 65) {
                    this.loadProgress = 65;
                }
            }
            GameManager.drawLoadingProgress(graphics, this.loadProgress);
            if (++animTick > 1000000) {
                animTick = 0;
            }
            this.tickKeepAlive();
            this.canvas.repaintNow();
            GameCanvas.clearKeyReleased();
            while (l > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
    }

    /**
     * Draws the loading screen for a percentage from 0 to 100 and draws nothing for any other
     * value. tipLines must already be set. The bar is 180 pixels wide starting at x = 24, so a
     * value of 50 fills 90 pixels and centres the marker at x = 114. Anchors 17, 3 and 36 are
     * TOP|HCENTER, HCENTER|VCENTER and BOTTOM|LEFT.
     */
    private static void drawLoadingProgress(Graphics graphics, int n) {
        Font font = GameCanvas.font;
        if (n < 0 || n > 100) {
            return;
        }
        graphics.setColor(0);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0xFFFFFF);
        for (int i = 0; i < tipLines.length; ++i) {
            graphics.drawString(tipLines[i], 120, tipsY + font.getHeight() * i, 17);
        }
        graphics.drawImage(BattleScene.leftImage, 120, 320 - BattleScene.leftImage.getHeight() - GameCanvas.fontHeight, 17);
        graphics.drawImage(BattleScene.rightImage, 24 + n * 180 / 100, 320 - BattleScene.leftImage.getHeight() - GameCanvas.fontHeight + 16, 3);
        graphics.setColor(0x2CC8D9);
        graphics.fillRect(24, 320 - BattleScene.leftImage.getHeight() - GameCanvas.fontHeight + 15, n * 180 / 100, 3);
        graphics.setColor(-1);
        String string2 = "";
        if (n < 10) {
            string2 = loadingTexts[0];
        } else if (n < 30) {
            string2 = loadingTexts[1];
        } else if (n < 80) {
            string2 = loadingTexts[2];
        } else if (n <= 100) {
            string2 = loadingTexts[3];
        }
        // animated trailing dots
        int n3 = animTick % 24 / 6;
        // n3 cycles from 0 to 3 every 24 ticks, six ticks per step. The last 3 - n3 characters are
        // cut, so between 0 and 3 dots show.
        String string3 = string2.substring(0, string2.length() - (3 - n3));
        // Centring uses the width of the text without its last three characters, so the text does
        // not shift while the dots appear.
        int n4 = GameCanvas.font.stringWidth(string2.substring(0, string2.length() - 3)) >> 1;
        StringBuffer stringBuffer = new StringBuffer();
        // Example: at 45 with n3 = 2, this draws "(45)" followed by the phase text minus its last
        // character.
        stringBuffer.append("(").append(n).append(")").append(string3);
        graphics.drawString(stringBuffer.toString(), 120 - n4, 320, 36);
    }

    /**
     * Loads a fixed scene file as a type-8 resource through sceneLoader. Then, each frame, it
     * updates the camera, sorts the actors, ticks them and draws the scene, in that order, until
     * drawing is cleared.
     */
    private void runTestScene() {
        Graphics graphics = this.canvas.getBufferGraphics();
        ItemStack itemStack = new ItemStack();
        new BattleScene();
        itemStack.type = 8;
        itemStack.name = "/scene/stest.scn";
        BattleScene battleScene = (BattleScene)ResourceLoader.getInstance().loadResource(this.sceneLoader, itemStack);
        battleScene.initMap();
        this.drawing = true;
        while (this.drawing) {
            long l = System.currentTimeMillis() + 100L;
            GameCanvas.updateKeyPressed();
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, 240, 320);
            ((GameScene)battleScene).updateCamera();
            ((GameScene)battleScene).sortActors();
            battleScene.tickActors();
            battleScene.drawScene(graphics);
            GameCanvas.clearKeyReleased();
            this.canvas.repaintNow();
            while (l > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
    }

    /**
     * Blocks the calling thread for about l milliseconds, yielding while it spins.
     */
    public static void busyWait(long l) {
        long l2 = l + System.currentTimeMillis();
        while (l2 > System.currentTimeMillis()) {
            Thread.yield();
        }
    }

    /**
     * Blocks until any key is held, polling every 100 ms and ticking the keep-alive in the
     * meantime. The shared instance must exist.
     */
    public static void waitForAnyKey() {
        GameCanvas.clearKeyReleased();
        GameCanvas.updateKeyPressed();
        while (!GameCanvas.isAnyKeyHeld()) {
            GameCanvas.updateKeyPressed();
            Thread.yield();
            GameCanvas.clearKeyReleased();
            GameManager.busyWait(100L);
            instance.tickKeepAlive();
        }
    }

    /**
     * Same polling as waitForAnyKey(), but it gives up after l milliseconds.
     */
    public static void waitForKeyTimeout(long l) {
        GameCanvas.clearKeyReleased();
        GameCanvas.updateKeyPressed();
        long l2 = l + System.currentTimeMillis();
        while (!GameCanvas.isAnyKeyHeld() && System.currentTimeMillis() < l2) {
            GameCanvas.updateKeyPressed();
            Thread.yield();
            GameCanvas.clearKeyReleased();
            GameManager.busyWait(100L);
            instance.tickKeepAlive();
        }
    }

    /**
     * Returns true as soon as key mask n is pressed, clearing released keys first. Returns false
     * after l milliseconds. The keep-alive ticks once per 100 ms poll.
     */
    public static boolean waitForKey(long l, int n) {
        GameCanvas.clearKeyReleased();
        GameCanvas.updateKeyPressed();
        long l2 = l + System.currentTimeMillis();
        while (System.currentTimeMillis() < l2) {
            GameCanvas.updateKeyPressed();
            if (GameCanvas.isKeyPressed(n)) {
                GameCanvas.clearKeyReleased();
                return true;
            }
            Thread.yield();
            GameCanvas.clearKeyReleased();
            GameManager.busyWait(100L);
            instance.tickKeepAlive();
        }
        return false;
    }

    /**
     * Starts run() on a new thread; each call creates another thread.
     */
    public final void startThread() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Packet entry point. Type 4081 means the link was lost, whatever the body, and a null body is
     * dropped. Otherwise, dispatch uses the static NetworkThread.protocolType, not n, which is
     * only passed on to the scene. Protocols 101, 303, 315, 714 and 8001 are handled here in any
     * status. The rest go by gameStatus to the login state (1), the scene (2) or the login flow
     * (4), and are dropped in other statuses. Always returns false.
     */
    public final boolean onPacket(int n, byte[] byArray) {
        int n2 = NetworkThread.protocolType;
        if (n == 4081) {
            this.onConnectionLost();
            return false;
        }
        if (byArray == null) {
            return false;
        }
        switch (n2) {
            case 101: {
                try {
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
                    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                    // A bare server time: the offset is server time minus local time, with no
                    // allowance for transit.
                    serverTime = dataInputStream.readLong();
                    timeOffset = serverTime - System.currentTimeMillis();
                    dataInputStream.close();
                    byteArrayInputStream.close();
                }
                catch (Exception exception) {
                    GameUtils.logException(exception);
                }
                break;
            }
            case 303: {
                try {
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
                    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                    // Example: sent at 1000, server time 5000, received at 1200. The offset is
                    // 5000 - 1200 + 100 = 3900, so receipt time plus offset gives 5100: the server
                    // time moved on by half of the 200 ms trip.
                    long sentTime = dataInputStream.readLong();
                    serverTime = dataInputStream.readLong();
                    long now = System.currentTimeMillis();
                    // correct by half of the round trip
                    timeOffset = serverTime - now + (now - sentTime) / 2L;
                    dataInputStream.close();
                    byteArrayInputStream.close();
                }
                catch (Exception exception) {
                    GameUtils.logException(exception);
                }
                break;
            }
            case 315: {
                this.handleResourceList(byArray);
                break;
            }
            case 714: {
                byte[] byArray2 = byArray;
                ByteArrayInputStream byteArrayInputStream = null;
                DataInputStream dataInputStream = null;
                try {
                    byteArrayInputStream = new ByteArrayInputStream(byArray2);
                    dataInputStream = new DataInputStream(byteArrayInputStream);
                    if (byArray2 != null) {
                        // Reads an id and a text. The connection's release() in the finally block
                        // runs whether or not parsing succeeds.
                        int n3 = dataInputStream.readInt();
                        String string = dataInputStream.readUTF();
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append("recvErrSystemMessage : id = ").append(n3).append(" infos = ").append(string);
                        String string2 = stringBuffer.toString();
                    }
                }
                catch (Exception exception) {
                }
                finally {
                    GameManager.instance.connection.release();
                    try {
                        dataInputStream.close();
                    }
                    catch (IOException iOException) {
                        GameUtils.logException(iOException);
                    }
                    try {
                        byteArrayInputStream.close();
                    }
                    catch (IOException iOException) {
                        GameUtils.logException(iOException);
                    }
                }
                break;
            }
            case 8001: {
                this.showServerMessage(byArray);
                break;
            }
            default: {
                switch (this.gameStatus) {
                    case 1: {
                        this.login.onMessage(byArray);
                        break;
                    }
                    case 2: {
                        this.scene.handleMessage(n, byArray);
                        break;
                    }
                    case 4: {
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append("recv m_gameStatus : ").append(this.gameStatus);
                        String string = stringBuffer.toString();
                        this.gameState.handlePacket(byArray);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
        }
        if (this.lastMessageType == NetworkThread.protocolType) {
            this.lastMessageType = -1;
        }
        return false;
    }

    /**
     * Shows the lost-connection dialog once. disconnectShown blocks repeats until
     * clearPendingFlag() resets it. The connection is released and disconnected is set before the
     * dialog is built, and a ResetGameHandler listens to the dialog.
     */
    public final void onConnectionLost() {
        if (!this.disconnectShown) {
            this.disconnectShown = true;
            this.connection.release();
            disconnected = true;
            MessageDialog dialog = (MessageDialog)UiResources.getInstance().createWidget(102);
            String string = "\u7f51\u7edc\u8fde\u63a5\u88ab\u65ad\u5f00!";
            dialog.show("\u63d0\u793a", string);
            dialog.addListener(new ResetGameHandler(this));
        }
    }

    /**
     * Reads one UTF string and shows it in a dialog with an InputPollHandler listener. On a read
     * error, the body is walked byte by byte and the exception is logged.
     */
    private void showServerMessage(byte[] byArray) {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            String string = dataInputStream.readUTF();
            MessageDialog dialog = (MessageDialog)UiResources.getInstance().createWidget(102);
            dialog.show("\u63d0\u793a", string);
            dialog.addListener(new InputPollHandler(this, dialog));
            byteArrayInputStream.close();
            dataInputStream.close();
        }
        catch (IOException iOException) {
            if (byArray != null) {
                for (int n = 0; n < byArray.length; ++n) {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("body[").append(n).append("]=").append(byArray[n]);
                    String string = stringBuffer.toString();
                }
            }
            GameUtils.logException(iOException);
        }
    }

    /**
     * Appends a toast unless it is null or equals the last queued entry. The duplicate test
     * applies only when at least two entries are waiting, so with one entry queued an identical
     * string is still added.
     */
    public final void queueToast(String string) {
        if (string == null) {
            return;
        }
        int n = this.toastQueue.size();
        if (n > 1 && string.equals((String)this.toastQueue.get(n - 1))) {
            return;
        }
        this.toastQueue.add(string);
    }

    /**
     * Called once per frame. While toastDelay is positive, it counts down and the current dialog
     * is painted. When the delay is 0 and a toast is waiting, the head is removed and shown in a
     * new dialog for 10 frames. Each toast is therefore painted on 10 frames, and the next one is
     * taken in the same call that reaches 0.
     */
    public final void drawToasts() {
        Graphics graphics = this.canvas.getBufferGraphics();
        if (this.toastDelay > 0) {
            --this.toastDelay;
            if (this.dialog != null) {
                this.dialog.paintBounded(graphics);
            }
        }
        if (this.toastQueue.size() > 0 && this.toastDelay == 0) {
            String string = (String)this.toastQueue.get(0);
            this.toastQueue.removeAt(0);
            this.dialog = (MessageDialog)ItemFactory.create(102);
            this.dialog.deactivate(false);
            this.dialog.showWithButtons(null, null, null, string);
            this.dialog.addListener(new DelayedRemovalHandler(this));
            this.toastDelay = 10;
        }
    }

    /**
     * Advances the banner by one frame. The head message is prepared once, while textWidth is 0:
     * it is measured, given a colour and banner mode from its prefix, stripped of that prefix and,
     * if it has markup, wrapped as MarkupText. Without a banner the text moves 5 pixels per frame.
     * With a banner, the banner first slides 4 pixels per frame until it rests at -2, and the text
     * then moves 3 pixels per frame. The message is removed once its right edge passes x = 0.
     */
    public final void updateChat() {
        if (this.chatQueue == null) {
            return;
        }
        if (this.chatQueue.size() == 0) {
            return;
        }
        if (this.textWidth == 0) {
            String string = (String)this.chatQueue.get(0);
            if (string == null) {
                return;
            }
            // The width is the plain text plus 2 pixels, plus 16 pixels per embedded picture.
            // Example: 100 pixels of text and one picture give 118. A no-banner message starting
            // at 240 then scrolls for about 72 frames, since it must reach -118 at 5 pixels per
            // frame.
            this.textWidth = GameCanvas.font.stringWidth(MarkupText.stripMarkup(string)) + 2;
            this.textWidth += MarkupText.countPics(string) << 4;
            // Prefix 00 keeps the no-banner layout but still picks colour 0 and is stripped.
            // Prefixes 01 to 04 slide a banner in from 120 minus the bar image width. Without a
            // valid prefix, colour 0 is used and the text is kept as it is.
            this.stageIndex = this.parseStageIndex(string);
            if (this.stageIndex == -1) {
                this.stageColor = this.stageFlags[0];
                this.bannerX = -1000;
            } else if (this.stageIndex == 0) {
                this.bannerX = -1000;
                this.stageColor = this.stageFlags[this.stageIndex];
                this.bannerX = -1000;
            } else {
                this.bannerX = 120 - UiResources.barImage.getWidth();
                this.stageColor = this.stageFlags[this.stageIndex];
            }
            // strip the two-digit stage prefix
            String text = this.stageIndex == -1 ? string : string.substring(2, string.length());
            // Storing the MarkupText in place of the head lets later frames reuse the laid-out
            // text instead of parsing it again.
            if (MarkupText.hasMarkup(text)) {
                MarkupText markupText = MarkupText.create(text, this.textWidth, this.panelY);
                this.chatQueue.setFirst(markupText, 0);
            } else {
                this.chatQueue.setFirst(text, 0);
            }
        }
        Object object = this.chatQueue.get(0);
        if (this.bannerX == -1000) {
            this.textX -= 5;
            this.drawChatBubble(this.canvas.getBufferGraphics(), object);
            if (this.textX <= -this.textWidth) {
                this.clearChat();
                return;
            }
        } else {
            // The clamp makes bannerX land exactly on -2, which is the value that starts the text
            // scroll below.
            if (this.bannerX > -2) {
                this.bannerX -= 4;
            } else {
                this.bannerX = -2;
            }
            this.drawChatBubble(this.canvas.getBufferGraphics(), object);
            if (this.bannerX == -2) {
                this.textX -= 3;
                if (this.textX <= -this.textWidth) {
                    this.clearChat();
                }
            }
        }
    }

    /**
     * Draws the panel and the head message with the clip set to the whole screen, then restores
     * the caller's clip. The text inset is 6 pixels, or 8 when a banner is showing. The banner
     * panel starts at bannerX plus the inset and is mirrored, so its width is 240 minus twice that
     * start. Outlines are drawn once per scroll colour, and the text is clipped to the inset panel
     * with its top lowered by the number of outline colours.
     */
    private void drawChatBubble(Graphics graphics, Object object) {
        int[] nArray;
        int n;
        int n2;
        int n3 = graphics.getClipX();
        int n4 = graphics.getClipY();
        int n5 = graphics.getClipWidth();
        int n6 = graphics.getClipHeight();
        graphics.setClip(0, 0, 240, 320);
        int n7 = (this.bannerX == -1000 ? 0 : 2) + 6;
        if (this.bannerX > -1000) {
            n2 = this.bannerX + n7;
            UiPainter.fillRectPolygon(graphics, n2, 48, 240 - (n2 << 1), this.panelY, this.stageColor);
            nArray = UiResources.getScrollColors();
            n = nArray.length;
            for (int i = 0; i < n; ++i) {
                UiPainter.drawRectOutline(graphics, n2, 48, 240 - (n2 << 1), this.panelY, nArray[i], i);
            }
            GameUtils.drawImageRegion(graphics, UiResources.barImage, this.bannerX, 48 + this.panelY + 8, 3, 36);
            // The two bar images sit at mirrored x positions, bannerX and 240 - bannerX, so they
            // move apart as the banner slides open.
            GameUtils.drawImageRegion(graphics, UiResources.barImage, 240 - this.bannerX, 40, 0, 24);
        } else {
            UiPainter.fillRectPolygon(graphics, 0, 48, 240, this.panelY, this.stageColor);
            nArray = UiResources.getScrollColors();
            n = nArray.length;
            for (int i = 0; i < n; ++i) {
                UiPainter.drawRectOutline(graphics, 0, 48, 240, this.panelY, nArray[i], i);
            }
        }
        graphics.setClip(n7, 48, 240 - (n7 << 1), this.panelY);
        n2 = this.textX;
        int n8 = 48 + UiResources.getScrollColors().length;
        // The head is either a plain String or a MarkupText, as prepared by updateChat().
        if (object instanceof String) {
            graphics.setColor(UiResources.getColor(6));
            graphics.drawString((String)object, n2, n8, 0);
        } else {
            MarkupText markupText = (MarkupText)object;
            markupText.paintWithClip(graphics, n2, n8);
        }
        graphics.setClip(n3, n4, n5, n6);
    }

    /**
     * Creates the banner queue on first use.
     */
    private void queueChat(String string) {
        if (this.chatQueue == null) {
            this.chatQueue = new ObjectList(10, 5);
        }
        this.chatQueue.add(string);
    }

    /**
     * Reads the first two characters as a number. Anything that cannot be parsed, is too short, or
     * falls outside -1 to 4 gives -1. Example: "03Hello" gives 3, while "7x" and "99abc" give -1.
     */
    private int parseStageIndex(String string) {
        int n = -1;
        try {
            n = Integer.parseInt(string.substring(0, 2));
        }
        catch (Exception exception) {
        }
        if (n >= -1 && n < this.stageFlags.length) {
            return n;
        }
        return -1;
    }

    /**
     * Drops the head message and resets its width and position, so the next updateChat() call
     * prepares the next message at the right edge.
     */
    private void clearChat() {
        if (this.chatQueue == null) {
            return;
        }
        if (this.chatQueue.size() > 0) {
            this.chatQueue.removeAt(0);
        }
        this.textWidth = 0;
        this.textX = 240;
    }

    /**
     * Routes a message by mode: 0 to the scene as an on-screen message, 1 to the toast queue, 2 to
     * the role's chat, 3 to a dialog, 4 to the banner queue. Modes 0 and 3 do nothing without a
     * scene, mode 2 needs world to be set, and other modes are ignored.
     */
    public final void showDialog(int n, String string) {
        switch (n) {
            case 0: {
                if (this.scene != null) {
                    ((BattleScene)this.scene).showMessage(string, -65536, -16777216);
                    return;
                }
                break;
            }
            case 1: {
                this.queueToast(string);
                return;
            }
            case 2: {
                ChatMessage chatMessage = ChatMessage.create((byte)0, -1L, "", "", string);
                this.world.addChat(chatMessage);
                return;
            }
            case 3: {
                if (this.scene != null) {
                    MessageDialog dialog = (MessageDialog)UiResources.getInstance().createWidget(102);
                    dialog.show("\u63d0\u793a", string);
                    dialog.addListener(new ConditionalRemovalHandler(this, dialog));
                    return;
                }
                break;
            }
            case 4: {
                this.queueChat(string);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Makes sure the login store holds a record. An empty store gets one record with no data,
     * which in a new store is record 1, the id the other save methods look for. On an exception,
     * GameUtils closes the store.
     */
    public static final void ensureSaveRecord() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("User_v1.0", true);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            if (!recordEnumeration.hasNextElement()) {
                for (int n = 0; n < 1; ++n) {
                    recordStore.addRecord(null, 0, 0);
                }
            }
            recordEnumeration.destroy();
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            GameUtils.closeRecordStore(recordStore);
        }
    }

    /**
     * Reads (n2 = 0), writes (1) or empties (2) record 1 of the login store. The record layout is
     * a boolean remember flag, two UTF strings and a long user id. When GameUtils.isTenMillion()
     * reports true for the available store size, the method closes the store and clears drawing
     * and looping, which ends the game loop and the app.
     */
    public static void manageSaveRecord(int n, int n2) {
        RecordStore recordStore = null;
        try {
            int n5;
            recordStore = RecordStore.openRecordStore("User_v1.0", true);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            int n6 = recordStore.getSizeAvailable();
            Runtime.getRuntime().totalMemory();
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("RMS PC: ");
            stringBuffer.append(recordStore.getSizeAvailable());
            String string = stringBuffer.toString();
            stringBuffer = new StringBuffer();
            stringBuffer.append("MEM PC: ");
            stringBuffer.append(Runtime.getRuntime().totalMemory());
            string = stringBuffer.toString();
            if (GameUtils.isTenMillion((long)n6)) {
                recordEnumeration.destroy();
                recordStore.closeRecordStore();
                GameManager.instance.drawing = false;
                looping = false;
                return;
            }
            while (recordEnumeration.hasNextElement()) {
                n5 = recordEnumeration.nextRecordId();
                stringBuffer = new StringBuffer();
                stringBuffer.append("manage rms : ").append(n5);
                string = stringBuffer.toString();
                if (n5 != 1) continue;
                if (n2 == 0) {
                    rmsBuffer = recordStore.getRecord(n5);
                    stringBuffer = new StringBuffer();
                    stringBuffer.append("manage rms read : ").append(rmsBuffer);
                    string = stringBuffer.toString();
                    if (rmsBuffer != null) {
                        try {
                            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(rmsBuffer));
                            LoginState.rememberPassword = dataInputStream.readBoolean();
                            stringBuffer = new StringBuffer();
                            stringBuffer.append("rms read m_save_name : ").append(LoginState.rememberPassword);
                            string = stringBuffer.toString();
                            // When the flag is false, the two strings are still read and
                            // discarded, so the user id that follows is read from the right
                            // position.
                            if (LoginState.rememberPassword) {
                                LoginState.savedAccount = dataInputStream.readUTF();
                                LoginState.savedPassword = dataInputStream.readUTF();
                                stringBuffer = new StringBuffer();
                                stringBuffer.append("rms read m_login_name : ").append(LoginState.savedAccount);
                                string = stringBuffer.toString();
                                stringBuffer = new StringBuffer();
                                stringBuffer.append("rms read m_login_password : ").append(LoginState.savedPassword);
                                string = stringBuffer.toString();
                            } else {
                                stringBuffer = new StringBuffer();
                                stringBuffer.append("rms read m_login_name : ").append(dataInputStream.readUTF());
                                string = stringBuffer.toString();
                                stringBuffer = new StringBuffer();
                                stringBuffer.append("rms read m_login_password : ").append(dataInputStream.readUTF());
                                string = stringBuffer.toString();
                            }
                            LoginState.userId = dataInputStream.readLong();
                            stringBuffer = new StringBuffer();
                            stringBuffer.append("rms read m_user_id : ").append(LoginState.userId);
                            string = stringBuffer.toString();
                            dataInputStream.close();
                        }
                        catch (Exception exception) {
                            GameUtils.logException(exception);
                        }
                    }
                    rmsBuffer = null;
                    continue;
                }
                if (n2 == 1) {
                    try {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                        dataOutputStream.writeBoolean(LoginState.rememberPassword);
                        dataOutputStream.writeUTF(LoginState.savedAccount);
                        dataOutputStream.writeUTF(LoginState.savedPassword);
                        dataOutputStream.writeLong(LoginState.userId);
                        stringBuffer = new StringBuffer();
                        stringBuffer.append("rms write m_save_name : ").append(LoginState.rememberPassword);
                        string = stringBuffer.toString();
                        stringBuffer = new StringBuffer();
                        stringBuffer.append("rms write m_login_name : ").append(LoginState.savedAccount);
                        string = stringBuffer.toString();
                        stringBuffer = new StringBuffer();
                        stringBuffer.append("rms write m_login_password : ").append(LoginState.savedPassword);
                        string = stringBuffer.toString();
                        stringBuffer = new StringBuffer();
                        stringBuffer.append("rms write m_user_id : ").append(LoginState.userId);
                        string = stringBuffer.toString();
                        dataOutputStream.flush();
                        rmsBuffer = byteArrayOutputStream.toByteArray();
                        dataOutputStream.close();
                        byteArrayOutputStream.close();
                    }
                    catch (Exception exception) {
                        GameUtils.logException(exception);
                    }
                    // The new bytes replace record 1 in place.
                    recordStore.setRecord(n5, rmsBuffer, 0, rmsBuffer.length);
                    rmsBuffer = null;
                    continue;
                }
                // Mode 2 keeps record 1 but leaves it with no data, which hasSaveRecord() then
                // reports as no save.
                if (n2 != 2) continue;
                rmsBuffer = null;
                recordStore.setRecord(n5, rmsBuffer, 0, 0);
            }
            recordEnumeration.destroy();
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            GameUtils.logException(exception);
            GameUtils.closeRecordStore(recordStore);
        }
    }

    /**
     * True only when record 1 exists and holds data. RecordStore.getRecord() returns null for a
     * record with no data, so an empty record from ensureSaveRecord() or from manageSaveRecord()
     * mode 2 counts as no save. The data read is left in rmsBuffer.
     */
    public static boolean hasSaveRecord(int n) {
        RecordStore recordStore = null;
        try {
            int n2;
            recordStore = RecordStore.openRecordStore("User_v1.0", true);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            while (recordEnumeration.hasNextElement()) {
                n2 = recordEnumeration.nextRecordId();
                if (n2 != 1) continue;
                rmsBuffer = null;
                rmsBuffer = recordStore.getRecord(n2);
                recordEnumeration.destroy();
                recordStore.closeRecordStore();
                if (rmsBuffer == null) {
                    return false;
                }
                return true;
            }
            recordEnumeration.destroy();
            recordStore.closeRecordStore();
            return false;
        }
        catch (Exception exception) {
            GameUtils.logException(exception);
            GameUtils.closeRecordStore(recordStore);
            return false;
        }
    }

    /**
     * Asks the server for one resource: a count of 1, then the type byte and the UTF name, sent
     * through the socket as message 901. These are the fields that handleResourceList() reads at
     * the start of each entry. socket must be set, and a null argument sends nothing.
     */
    public final void sendRequest(ItemStack itemStack) {
        if (itemStack != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            try {
                dataOutputStream.writeShort(1);
                dataOutputStream.writeByte(itemStack.type);
                dataOutputStream.writeUTF(itemStack.name);
                GameManager.instance.socket.sendMessage(8, 0, 901, byteArrayOutputStream.toByteArray());
                dataOutputStream.close();
                byteArrayOutputStream.close();
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
    }

    /**
     * Stores each downloaded resource and reloads it wherever it is in use. Each entry is a type
     * byte, a UTF name, an int length and that many bytes. A length that is negative or longer
     * than the remaining data throws, which skips the rest of the packet. An error while reloading
     * a single entry is logged and the loop moves on, because that entry's bytes have already been
     * consumed.
     */
    private void handleResourceList(byte[] byArray) {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            short s = dataInputStream.readShort();
            for (int i = 0; i < s; ++i) {
                byte by3 = dataInputStream.readByte();
                String string = dataInputStream.readUTF();
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("\u63a5\u6536\u5230\u7f3a\u5931\u8d44\u6e90\u540d\uff1a").append(string);
                String string2 = stringBuffer.toString();
                ItemStack itemStack = new ItemStack(by3, string, 1);
                int n = dataInputStream.readInt();
                if (n < 0 || n > dataInputStream.available()) {
                    throw new IOException("invalid resource length: " + n);
                }
                byte[] byArray2 = new byte[n];
                // The length was checked against available() just above, so this read from the
                // in-memory stream fills the whole array.
                dataInputStream.read(byArray2);
                ResourceLoader.getInstance().removeMissing(itemStack);
                ResourceLoader.getInstance().saveResource(itemStack, byArray2);
                try {
                    ResourceList resourceList;
                    // During login, only the login session's pinned copy is replaced and the
                    // character animations are refreshed. In other statuses, each loader that pins
                    // the resource gets a reloaded copy and the scene's extra sprites are told
                    // about it. If there is no scene, a type-8 resource becomes the scene.
                    if (this.gameStatus == 1) {
                        if (GameManager.instance.login.session.isPinned(itemStack)) {
                            resourceList = ResourceLoader.getInstance().loadResourceWithData(GameManager.instance.login.session, itemStack, byArray2);
                            GameManager.instance.login.session.replaceKey(itemStack, resourceList);
                            GameManager.instance.login.refreshCharacterAnims();
                        }
                    } else {
                        if (this.sceneLoader.isPinned(itemStack)) {
                            resourceList = ResourceLoader.getInstance().loadResourceWithData(this.sceneLoader, itemStack, byArray2);
                            this.sceneLoader.replaceKey(itemStack, resourceList);
                        }
                        if (this.secondaryLoader.isPinned(itemStack)) {
                            resourceList = ResourceLoader.getInstance().loadResourceWithData(this.secondaryLoader, itemStack, byArray2);
                            this.secondaryLoader.replaceKey(itemStack, resourceList);
                        }
                        if (this.scene != null) {
                            resourceList = ResourceLoader.getInstance().loadResourceWithData(this.sceneLoader, itemStack, byArray2);
                            for (int j = 0; j < this.scene.extraSprites.size(); ++j) {
                                ((Actor)this.scene.extraSprites.elementAt(j)).onResourceLoaded(itemStack, resourceList);
                            }
                        } else if (itemStack.type == 8) {
                            GameManager.instance.scene = (BattleScene)ResourceLoader.getInstance().loadResourceWithData(GameManager.instance.sceneLoader, itemStack, byArray2);
                        }
                    }
                }
                catch (Exception exception) {
                    GameUtils.logException(exception);
                }
            }
            byteArrayInputStream.close();
            dataInputStream.close();
        }
        catch (IOException iOException) {
            if (byArray != null) {
                for (int n = 0; n < byArray.length; ++n) {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("body[").append(n).append("]=").append(byArray[n]);
                    String string = stringBuffer.toString();
                }
            }
            GameUtils.logException(iOException);
        }
    }

    /**
     * Zeroing the counter makes the next tickKeepAlive() call run onClose() at once.
     */
    public final void resetKeepAlive() {
        this.keepAliveCounter = 0;
    }

    /**
     * While a socket exists, each call counts down; at 0 it calls the socket's onClose() and
     * reloads the interval. Example: starting from 0, the first call fires, the next 300 calls
     * only count down, and the 302nd call fires again. Returns whether a socket exists.
     */
    public final boolean tickKeepAlive() {
        if (this.socket != null) {
            if (this.keepAliveCounter > 0) {
                --this.keepAliveCounter;
            } else {
                this.socket.onClose();
                this.keepAliveCounter = this.keepAliveInterval;
            }
            return true;
        }
        return false;
    }

    public final NetworkThread getSocket() {
        return this.socket;
    }

    /**
     * Calls close2() on the socket if there is one, and keeps the reference.
     */
    public final void flushSocket() {
        if (this.socket != null) {
            this.socket.close2();
        }
    }

    /**
     * Drops the reference only; nothing is called on the socket.
     */
    public final void closeSocket() {
        this.socket = null;
    }

    /**
     * On first run, records the default host and port in the ipaddress store. It then opens a
     * connection to the given host and port, which need not be the defaults.
     */
    public final void connect(String string, int n) {
        if (!GameUtils.hasRecordStore("ipaddress")) {
            PhoneNumberFetcher.saveIpAddress(serverHost, serverPort);
        }
        this.socket = NetworkThread.create(string, n, GameManager.instance);
    }

    /**
     * Clears the part and slot data so it can be filled again.
     */
    public final void resetData() {
        this.partsReady = false;
        this.keyNames = null;
        this.slotA = null;
        this.slotB = null;
        this.slotC = null;
        this.slotBytes = null;
        this.slotCount = 0;
    }

    /**
     * Same result as getInstance(), with package access.
     */
    static GameManager currentInstance() {
        return instance;
    }

    /**
     * Clears disconnectShown so the next lost connection shows its dialog again. Returns false
     * whatever flag is passed.
     */
    static boolean clearPendingFlag(GameManager manager, boolean flag) {
        manager.disconnectShown = false;
        return false;
    }
}
