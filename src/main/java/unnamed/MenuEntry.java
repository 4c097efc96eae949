/*
 * Describes one quick-menu entry by its numeric id and routes it to a game action. The constructor
 * maps the id to an icon code. drawIcon and drawLabel paint that icon and a text box for the id,
 * and performAction runs the id's command against the shared GameManager state by sending packets
 * or opening widgets. createAll builds the default entry list, and the static block queues the
 * icon image when the class loads.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

import javax.microedition.lcdui.Graphics;

public final class MenuEntry
{

    /**
     * The long id is cast to short before the switch, so only its low 16 bits count; ids with no
     * case keep code 0.
     */
    public MenuEntry(long id) 
    {
        this.id = (short)id;
        switch(this.id) 
        {
        default:
            break;

        case 1:
            code = 7;
            break;

        case 2:
            code = 9;
            break;

        case 3:
            code = 1;
            break;

        case 4:
            code = 91;
            break;

        case 5:
            code = 92;
            break;

        case 6:
            code = 11;
            break;

        case 7:
            code = 93;
            break;

        case 8:
            code = 2;
            break;

        case 9:
            code = 94;
            break;

        case 10:
            code = 95;
            break;

        case 11:
            code = 96;
            break;

        case 12:
            code = 97;
            break;

        case 13:
            code = 98;
            break;

        case 14:
            code = 99;
            break;

        case 15:
            code = 104;
            break;

        case 16:
            code = 100;
            break;

        case 17:
            code = 101;
            break;

        case 18:
            code = 103;
            break;

        case 19:
            code = 102;
            break;

        case 20:
            code = 105;
            break;

        case 21:
            code = 14;
            break;

        case 22:
            code = 77;
            break;

        // Ids 23 to 26 share one icon and are told apart by the badge number that drawIcon adds.
        case 23:
        case 24:
        case 25:
        case 26:
            code = 82;
            break;

        case 27:
            code = 17;
            break;
        }
    }

    public static MenuEntry[] createAll() 
    {
        // Twenty-two ids are listed. Ids 11, 12, 14, 17 and 22 are left out of the default list,
        // though the other methods still handle them.
        short ids[] = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 
            13, 15, 16, 18, 19, 20, 21, 23, 24, 25, 
            26, 27
        };
        // Entries keep the order of ids.
        MenuEntry entries[] = new MenuEntry[ids.length];
        for(int i = 0; i < ids.length; i++)
            entries[i] = new MenuEntry(ids[i]);
        return entries;
    }

    public final int getId() 
    {
        return id;
    }

    public final void drawIcon(Graphics g, int x, int y) 
    {
        // code is 1-based, so the sheet index is code - 1, laid out row by row with iconSize[2]
        // icons per row. For example, code 91 with 10 per row is index 90: column 0, row 9, drawn
        // from (0, 9 × iconSize[1]).
        short index = (short)(code - 1);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the icon's top-left corner.
        GameCanvas.drawClippedRegion(g, BattleScene.iconSheet, (index % BattleScene.iconSize[2]) * BattleScene.iconSize[0], (index / BattleScene.iconSize[2]) * BattleScene.iconSize[1], BattleScene.iconSize[0], BattleScene.iconSize[1], 0, x, y, 20);
        // Only the combo ids 23 to 26 get a badge, numbered 1 to 4.
        switch(id) 
        {
        default:
            break;

        case 23:
            drawBadge(g, x, y, 1);
            break;

        case 24:
            drawBadge(g, x, y, 2);
            break;

        case 25:
            drawBadge(g, x, y, 3);
            break;

        case 26:
            drawBadge(g, x, y, 4);
            break;
        }
    }

    private static void drawBadge(Graphics g, int x, int y, int num) 
    {
        int w = BattleScene.iconSize[0];
        int h = BattleScene.iconSize[1];
        if(num == -1)
        {
            return;
        }
        else
        {
            // The number is placed at the icon's bottom-right corner, (x + w, y + h).
            GameUtils.drawIntImageNumber(g, BattleScene.digitImage, (x + w), (y + h), 5, 7, num, 0, 40, false);
            return;
        }
    }

    public final void drawLabel(Graphics graphics, int x, int y) 
    {
        String label;
        // Ids without a case leave label null, which skips drawing entirely.
        switch(id) 
        {
        default:
            label = null;
            break;

        case 1:
            label = "\u67e5\u770b\u5c5e\u6027";
            break;

        case 2:
            label = "\u67e5\u770b\u80cc\u5305";
            break;

        case 3:
            label = "\u67e5\u770b\u4efb\u52a1";
            break;

        case 4:
            label = "\u67e5\u770b\u6d1e\u5e9c";
            break;

        case 5:
            label = "\u804a\u5929\u9891\u9053";
            break;

        case 6:
            label = "\u67e5\u770b\u90ae\u4ef6";
            break;

        case 7:
            label = "\u67e5\u770b\u597d\u53cb";
            break;

        case 8:
            label = "\u67e5\u770b\u5730\u56fe";
            break;

        case 9:
            label = "\u9644\u8fd1\u73a9\u5bb6";
            break;

        case 10:
            label = "\u6211\u7684\u961f\u4f0d";
            break;

        case 11:
            label = "\u5143\u5b9d\u5546\u57ce";
            break;

        case 12:
            label = "\u5143\u5b9d\u5145\u503c";
            break;

        case 13:
            label = "\u67e5\u770b\u6d3b\u52a8";
            break;

        case 14:
            label = "\u62cd\u5356";
            break;

        case 15:
            label = "\u8bbe\u7f6e\u5feb\u6377\u680f";
            break;

        case 16:
            label = "\u67e5\u770b\u6280\u80fd";
            break;

        case 17:
            label = "\u9644\u8fd1\u961f\u4f0d";
            break;

        case 18:
            label = "\u52a0\u5165\u961f\u4f0d";
            break;

        case 19:
            label = "\u6dfb\u52a0\u597d\u53cb";
            break;

        case 20:
            label = "\u6dfb\u52a0\u4ec7\u654c";
            break;

        case 21:
            label = "\u663e\u793a\u4f18\u5148\u7ea7";
            break;

        case 22:
            label = "\u9a91\u5ba0";
            break;

        case 23:
            label = "\u8fde\u62db1";
            break;

        case 24:
            label = "\u8fde\u62db2";
            break;

        case 25:
            label = "\u8fde\u62db3";
            break;

        case 26:
            label = "\u8fde\u62db4";
            break;

        case 27:
            label = "\u653b\u7565";
            break;
        }
        String str = label;
        if(str == null)
        {
            return;
        }
        else
        {
			// The box is 100 wide and the font height plus 6 tall; the three outlines and the fill
			// are layered in call order, and the text goes on last.
			int h = GameCanvas.fontHeight + 6;
			final int w = 100;
			UiPainter.drawRectOutline(graphics,x,y,w,h,2105889,0);
			UiPainter.drawRectOutline(graphics,x,y,w,h,15724428,1);
			UiPainter.drawRectOutline(graphics,x,y,w,h,1589834,2);
			UiPainter.fillRectInset(graphics,x,y,w,h,9202522,3);
			graphics.setColor(16773003);
			// MIDP treats anchor 0 as TOP | LEFT, so the text starts at (x + 3, y + 3).
			graphics.drawString(str, x + 3, y + 3, 0);
			return;
        }
    }

    /**
     * Takes the same id as the constructor and truncates it to short the same way; ids without a
     * case do nothing.
     */
    public static void performAction(long id) 
    {
        switch((short)id)
        {
        case 1:
            // The request goes out only while widget 503 is absent, so a second copy is not
            // opened. Cases 2 and 5 guard the same way with 303 and 507.
            if (UiResources.getInstance().findWidgetById(503) == null)
            {
                GameManager.getInstance().connection.sendCmd145(GameManager.getInstance().world.lastTime);
            }
            break;
        case 2:
            if (UiResources.getInstance().findWidgetById(303) == null)
            {
                ItemBagScreen.openBagAtStart();
            }
            break;
        case 3:
            GameManager.getInstance().connection.sendCmd555();
            break;
		case 4:
			GameManager.getInstance().connection.sendGiftRequest(GameManager.getInstance().world.lastTime);
			break;
        case 5:
            if (UiResources.getInstance().findWidgetById(507) == null)
            {
                UiResources.getInstance().createWidget(507);
            }
            break;
        case 6:
            MailListScreen.showFolderMenu();
            break;
        case 7:
            SocialPage.refreshList((byte)0);
            break;
        case 8:
            MainMenu.openMap();
            break;
        case 9:
            // Cases 9, 11, 12, 13, 17 and 20 all show the same type-1 dialog and have no other
            // effect.
            GameManager.getInstance().showDialog(1, "\u6682\u4E0D\u5F00\u542F");
            break;
        case 10:
            {
                PacketSender.sendTeamCancel();
                UiResources.getInstance().createWidget(601);
                break;
            }
        case 11:
            GameManager.getInstance().showDialog(1, "\u6682\u4E0D\u5F00\u542F");
            break;
        case 12:
            GameManager.getInstance().showDialog(1, "\u6682\u4E0D\u5F00\u542F");
            break;
        case 13:
            GameManager.getInstance().showDialog(1, "\u6682\u4E0D\u5F00\u542F");
            break;
        case 14:
            MarketMenuScreen.show();
            break;
        case 15:
            ShortcutSettings.openSkillSettings();
            break;
        case 16:
            SkillTreeScreen.openLearnMode();
            break;
        case 17:
            GameManager.getInstance().showDialog(1, "\u6682\u4E0D\u5F00\u542F");
            break;
        case 18:
            // With no target, as with a combo, nothing is sent.
            if (GameManager.getInstance().world.target != null)
                PacketSender.sendRequestTeam(GameManager.getInstance().world.target.lastTime);
            break;
        case 19:
            if (GameManager.getInstance().world.target != null)
                PacketSender.sendAddPlayerTypeByName((byte)0, GameManager.getInstance().world.target.roleName);
            break;
        case 20:
            GameManager.getInstance().showDialog(1, "\u6682\u4E0D\u5F00\u542F");
            break;
        case 21:
            // Cycles setting 6 through 0, 1 and 2: 0 becomes 1, 1 becomes 2, and 2 or anything
            // above resets to 0. A negative value just increments.
            if (GameManager.systemSettings[6] < 2) {
                GameManager.systemSettings[6]++;
            } else {
                GameManager.systemSettings[6] = 0;
            }
            // Each resulting value shows its own type-0 dialog, and the switch returns instead of
            // breaking.
            switch (GameManager.systemSettings[6]) {
                case 0:
                    GameManager.getInstance().showDialog(0, "\u6240\u6709\u73A9\u5BB6\u4E0D\u663E\u793A");
                    return;
                case 1:
                    GameManager.getInstance().showDialog(0, "\u663E\u793A\u90e8\u5206\u73a9\u5bb6");
                    return;
                case 2:
                    GameManager.getInstance().showDialog(0, "\u663E\u793A\u6240\u6709\u73a9\u5bb6");
                    return;
                default:
                    return;
            }
        case 22:
            // While riding, a dismount happens only when rideState is -1: it sets rideState to 1,
            // clears riding locally and sends a refresh. In any other ride state this id does
            // nothing. When not riding it calls quickMount.
            if (GameManager.getInstance().world.riding)
            {
                if (GameManager.getInstance().world.rideState == -1)
                {
                    GameManager.getInstance().world.rideState = 1;
                    GameManager.getInstance().world.setRiding(false, null, (byte)-1);
                    PacketSender.sendRefresh();
                }
            }
            else
            {
                GameManager.getInstance().world.quickMount();
            }
            break;
        case 23:
        case 24:
        case 25:
        case 26:
            // Combo ids map to macro slots 0 to 3 by id - 23, so id 25 uses macros[2]. Nothing
            // happens when the player cannot operate, macros is null or the slot lies beyond its
            // length.
            PlayerRole player = GameManager.getInstance().world;
            if (player.canOperate()) {
                SlotBar[] macros;
                if ((macros = GameManager.getInstance().world.macros) != null && id - 23L < macros.length) {
                    SlotBar macro;
                    // A missing or complete macro shows a type-0 dialog instead of starting.
                    if ((macro = macros[(int) (id-23L)]) == null || macro.isComplete()) {
                        GameManager.getInstance().showDialog(0, "\u8bf7\u5148\u8bbe\u7f6e\u8fde\u62db!");
                        return;
                    }
                    // With no target, or a friendly one, it returns silently and leaves the macro
                    // untouched.
                    if (player.target == null || player.isFriendly(player.target)) {
                        return;
                    }
                    // The macro is rewound to its first slot before macroIndex is recorded and
                    // macroRunning is set.
                    macro.currentSlot = 0;
                    GameManager.getInstance().world.macroIndex = (byte)(id-23L);
                    GameManager.getInstance().world.macroRunning = true;
                    return;
                }
            }
            break;
        case 27: //攻略
            GameManager.getInstance().connection.sendCmd23000();
            break;
        }
    }

    /**
     * 1-based icon position in the sheet, set only by the constructor; it is 0 when the id has no
     * case.
     */
    private short code;
    /**
     * Public and writable, so a later change to id alters the label and badge but not the icon
     * code fixed at construction.
     */
    public short id;

    /**
     * Runs once at class initialization and passes an ItemStack for the icon image to the resource
     * loader through GameManager's secondary loader.
     */
    static 
    {
        ItemStack r = new ItemStack(1, "/img/80tubiao.png", 1);
        ResourceLoader.getInstance().loadResource(GameManager.getInstance().secondaryLoader, r);
    }
}
