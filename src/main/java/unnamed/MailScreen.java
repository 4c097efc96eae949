/*
 * Implements a mail panel that composes mail, views a received mail and picks items to attach,
 * drawn on the game canvas and driven by key polls each frame. The integer state selects the mode.
 * State 1 is a normal compose, and states 4 and 5 are the fixed-recipient composes opened by
 * openFamilyMail and openGmMail. State 2 views a received mail, and state 3 is the attachment
 * picker entered from a compose. computeX and computeY turn a flat selection index into a group
 * and row, handleInput branches on state and focused group, text is typed on separate LCDUI forms,
 * and server replies arrive through handleMailMessage and readMail.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The public getters further down report values that depend on the focused group and, in state 3,
 * on the item picker.
 */
public final class MailScreen extends BaseScreen implements SelectionSource {
    /**
     * Type byte read by readMail; in the view state it picks which fixed list of menu entries the
     * confirm key offers, for values 0, 1 or 2.
     */
    private byte mailType;
    /**
     * Server id of a received mail, used by readMail to find and mark the matching mailbox entry.
     */
    private long mailId;
    private String title = "";
    private String recipient = "";
    private String body = "";
    private String[] bodyLines;
    private String sender = "";
    /**
     * Money amount held as one long; splitId breaks it into three parts for the amount form.
     */
    private long amount;
    /**
     * Attachment slots of the mail; each assignment in this class makes a one-slot array, and
     * paintAttachments draws only index 0.
     */
    private Item2[] attachments;
    /**
     * Working copy of attachments that exists only in state 3; edits land here and are copied back
     * to attachments on commit.
     */
    private Item2[] savedAttachments;
    /**
     * Bag array taken from the world's bag items at construction; items placed in a slot are
     * cleared from it so they cannot be picked twice.
     */
    private Item2[] bag;
    /**
     * Working copy of bag for state 3, indexed by item id and returned by getOptions.
     */
    private Item2[] bagItems;
    private ItemTabBar itemPicker;
    /**
     * Attachment slot under the cursor, copied from selectedY when an attachment group has focus.
     */
    private int selectedSlot;
    /**
     * Panel caption, set in onStateChanged and drawn by paintContent.
     */
    private String heading;
    private final int rowHeight = UiPainter.bigPad;
    /**
     * Header box height: two rows of rowHeight plus 3 px padding above and below and one extra
     * pixel, so bigPad 20 gives 20*2+6+1 = 47.
     */
    private final int boxHeight = (UiPainter.bigPad << 1) + 6 + 1;
    /**
     * Attachment box height: two rows of smallPad, each padded by 3, so smallPad 16 gives (16+3)*2
     * = 38.
     */
    private final int attachBoxHeight = (UiPainter.smallPad + 3) << 1;
    /**
     * Width left for value boxes after one fixed label and 2 px per panel colour; with a 36 px
     * label and 4 colours this is 197-36-8 = 153.
     */
    private final int fieldWidth = 197 - GameCanvas.font.stringWidth("\u53d1\u4ef6\u4eba") - (UiResources.getPanelColors().length << 1);
    private final int buttonWidth = (GameCanvas.charWidth << 1) + 8;
    /**
     * Recipient box width; the add button sits 3 px after it, so inputWidth + 3 + buttonWidth
     * equals fieldWidth and both header rows end at the same x.
     */
    private final int inputWidth = this.fieldWidth - this.buttonWidth - 3;
    /**
     * The body box takes what remains of listHeight after the header and attachment boxes and
     * their 3 px gaps.
     */
    private int bodyHeight = UiPainter.listHeight - (this.boxHeight + 3) - (this.attachBoxHeight + 3);

    /**
     * Each screen starts with one empty attachment slot and a bag array built by
     * PlayerRole.copyItems from the world's bag items.
     */
    public MailScreen(int id) {
        super(id);
        this.attachments = new Item2[1];
        this.bag = PlayerRole.copyItems(GameManager.getInstance().world.bagItems);
        this.setBounds(12, 12, 216, 285);
    }

    /**
     * Maps a flat selection index to a group id for the current state. In states 1, 4 and 5,
     * indices 0 and 1 fall in group 1, indices 2 to 5 map to groups 2 to 5, and 6 or more to group
     * 6. State 2 has only group 4. In state 3, indices below 2 give group 8, 2 to 6 give group 9,
     * and 7 upward give group 10. Any other state gives 10.
     */
    public final int computeX(int section) {
        switch (this.state) {
            case 1:
            case 4:
            case 5: {
                if (section < 2) {
                    return 1;
                }
                if (section < 3) {
                    return 2;
                }
                if (section < 4) {
                    return 3;
                }
                if (section < 5) {
                    return 4;
                }
                if (section < 6) {
                    return 5;
                }
                return 6;
            }
            case 2: {
                return 4;
            }
            case 3: {
                if (section < 2) {
                    return 8;
                }
                if (section < 7) {
                    return 9;
                }
                return 10;
            }
        }
        return 10;
    }

    /**
     * Gives the row inside a group from the group id and the flat index. Single-row groups give 0,
     * group 4 in the compose states counts from index 4, and in state 3 groups 8, 9 and 10 count
     * from indices 1, 2 and 7. For example, index 9 in state 3 is in group 10 at row 9-7 = 2.
     * Unknown groups give row 1.
     */
    public final int computeY(int section, int y) {
        switch (this.state) {
            case 1:
            case 4:
            case 5: {
                switch (section) {
                    case 1: 
                    case 2: 
                    case 3: 
                    case 5: 
                    case 6: {
                        return 0;
                    }
                    case 4: {
                        return y - 4;
                    }
                }
                return 1;
            }
            case 2: {
                return 0;
            }
            case 3: {
                switch (section) {
                    case 8: {
                        return y - 1;
                    }
                    case 9: {
                        return y - 2;
                    }
                    case 10: {
                        return y - 7;
                    }
                }
                return 1;
            }
        }
        return 1;
    }

    /**
     * Keeps selectedSlot in step with the row when an attachment group has focus, which is group 4
     * in compose state 1 and group 8 in the picker. Other groups leave selectedSlot unchanged, and
     * the picker is refreshed whenever one exists.
     */
    @Override
    public final void onSelectionChanged() {
        switch (this.state) {
            case 1: {
                switch (this.selectedX) {
                    case 4: {
                        this.selectedSlot = this.selectedY;
                    }
                }
                break;
            }
            case 3: {
                switch (this.selectedX) {
                    case 8: {
                        this.selectedSlot = this.selectedY;
                    }
                }
                break;
            }
        }
        if (this.itemPicker != null) {
            this.itemPicker.refresh();
        }
    }

    /**
     * Entering state 3 copies attachments and bag into working arrays, so handleFire can later
     * commit or drop the picker's edits. Every other state discards those copies and the picker.
     * Selection 7 puts state 3 in group 10 by computeX.
     */
    @Override
    public final void onStateChanged() {
        switch (this.state) {
            case 1: {
                this.itemPicker = null;
                this.savedAttachments = null;
                this.bagItems = null;
                this.heading = "\u5199\u90ae\u4ef6";
                break;
            }
            case 2: {
                this.itemPicker = null;
                this.savedAttachments = null;
                this.bagItems = null;
                this.heading = "\u6536\u4ef6\u7bb1";
                break;
            }
            case 3: {
                this.savedAttachments = PlayerRole.copyItems(this.attachments);
                this.bagItems = PlayerRole.copyItems(this.bag);
                this.itemPicker = new ItemTabBar(this);
                this.itemPicker.setSelected(0);
                this.setSelection(7);
                this.heading = "\u5199\u90ae\u4ef6";
                break;
            }
            case 4: {
                this.itemPicker = null;
                this.savedAttachments = null;
                this.bagItems = null;
                this.heading = "\u7fa4\u90ae\u4ef6";
                break;
            }
            case 5: {
                this.itemPicker = null;
                this.savedAttachments = null;
                this.bagItems = null;
                this.heading = "\u8054\u7cfb\u5ba2\u670d";
                break;
            }
        }
    }

    /**
     * Gets screen 305 from createWidget and replaces its attachments with a one-slot array holding
     * item. It then switches to compose state 1 with index 1, which computeX places in the title
     * group 1.
     */
    public static final void attachItem(Item2 item) {
        MailScreen mail = (MailScreen)UiResources.getInstance().createWidget(305);
        mail.attachments = new Item2[1];
        mail.attachments[0] = item;
        mail.setState(1);
        mail.setSelection(1);
    }

    public static final void openFamilyMail() {
        MailScreen.openMail("\u5168\u4f53\u5bb6\u65cf\u6210\u5458", 4, 1);
    }

    public static final void openGmMail() {
        MailScreen.openMail("GM", 5, 1);
    }

    public static final void openMailTo(String recipient) {
        MailScreen.openMail(recipient, 1, 1);
    }

    /**
     * Reuses an open screen 305 if findWidgetById returns one, otherwise builds one and registers
     * it only after setup. Title and body are cleared on both paths, while attachments and amount
     * keep whatever a reused screen held.
     */
    private static void openMail(String recipient, int state, int selection) {
        boolean recycle = true;
        MailScreen mail = (MailScreen)UiResources.getInstance().findWidgetById(305);
        if (mail == null) {
            recycle = false;
            mail = (MailScreen)ItemFactory.create(305);
        }
        mail.title = "";
        mail.body = "";
        // With an empty body, setBody also clears bodyLines, so no stale text is painted.
        mail.setBody(mail.body);
        mail.sender = GameManager.getInstance().world.roleName;
        mail.recipient = recipient;
        mail.setState(state);
        mail.setSelection(selection);
        if (!recycle) {
            UiResources.getInstance().addWidget(mail);
        }
    }

    /**
     * Returns the working bag copy, which is null outside state 3.
     */
    public final Object[] getOptions() {
        return this.bagItems;
    }

    /**
     * Group 9 gives selectedSlot plus one, group 10 gives the picker's selected id, and any other
     * group falls back to 1.
     */
    public final int getChoice() {
        switch (this.selectedX) {
            case 9: {
                return 1 + this.selectedSlot;
            }
            case 10: {
                return this.itemPicker.getSelectedId();
            }
        }
        new StringBuffer().append("\u65e0\u6b64\u7ec4Id = ").append(this.selectedX).toString();
        return 1;
    }

    /**
     * Group 9 reports 7 and group 10 reports the picker's selected id, as getChoice does; other
     * groups report 1.
     */
    public final int getCount() {
        switch (this.selectedX) {
            case 9: {
                return 7;
            }
            case 10: {
                return this.itemPicker.getSelectedId();
            }
        }
        new StringBuffer().append("\u65e0\u6b64\u7ec4Id = ").append(this.selectedX).toString();
        return 1;
    }

    /**
     * Index 1 maps to 2 and index 2 maps to 7; any other index gives 1.
     */
    public final int getValue(int index) {
        switch (index) {
            case 1: {
                return 2;
            }
            case 2: {
                return 7;
            }
        }
        new StringBuffer().append("\u65e0\u6b64\u7ec4Id = ").append(this.selectedX).toString();
        return 1;
    }

    public final int getLevel() {
        return this.selectedY;
    }

    public final int getCost() {
        return this.selectedIndex;
    }

    /**
     * Wraps the body into lines at most 194 px wide, the same width as the clip used when
     * painting. A null or empty body sets bodyLines to null, so paintContent draws no text.
     */
    private void setBody(String text) {
        this.body = text;
        if (this.body == null || this.body.equals("")) {
            this.bodyLines = null;
            return;
        }
        this.bodyLines = GameUtils.wrapTextByBacktick(this.body, GameCanvas.font, 194);
    }

    /**
     * Runs each frame and acts on at most one key for the current state and focused group. The
     * labelled block block0 lets any branch end all further handling once a key is acted on.
     */
    @Override
    protected final void handleInput() {
        block0: {
            switch (this.state) {
                case 1: {
                    MailScreen mail = this;
                    // sendMail handles the close and send keys first; when it returns true, no
                    // navigation runs this frame.
                    if (mail.sendMail()) break block0;
                    switch (mail.selectedX) {
                        // Title group: key 1 jumps to the amount group 5, key 4 goes to the
                        // recipient group 2, keys 8 and 2 go to the add button group 3, and key
                        // 8192 opens the text form.
                        case 1: {
                            if (GameCanvas.isKeyPressed(1)) {
                                mail.setSelection(5);
                                break block0;
                            }
                            if (GameCanvas.isKeyPressed(4)) {
                                mail.setSelection(2);
                                break block0;
                            }
                            if (GameCanvas.isKeyPressed(8)) {
                                mail.setSelection(3);
                                break block0;
                            }
                            if (GameCanvas.isKeyPressed(2)) {
                                mail.setSelection(3);
                                break block0;
                            }
                            if (!GameCanvas.isKeyPressed(8192)) break;
                            mail.openEditForm();
                            break block0;
                        }
                        // Recipient group: key 1 goes back to group 1, key 4 goes to the
                        // attachment group 4, and keys 8 and 2 go to the add button group 3.
                        case 2: {
                            if (GameCanvas.isKeyPressed(1)) {
                                mail.setSelection(1);
                            } else if (GameCanvas.isKeyPressed(4)) {
                                mail.setSelection(4);
                            } else if (GameCanvas.isKeyPressed(8)) {
                                mail.setSelection(3);
                            } else if (GameCanvas.isKeyPressed(2)) {
                                mail.setSelection(3);
                            } else if (GameCanvas.isKeyPressed(8192)) {
                                switch (mail.state) {
                                    case 4: {
                                        GameManager.getInstance().showDialog(1, "\u53ea\u80fd\u53d1\u90ae\u4ef6\u7ed9\u5168\u4f53\u6210\u5458\uff0c\u6536\u4ef6\u4eba\u4e0d\u80fd\u4fee\u6539");
                                        break;
                                    }
                                    case 5: {
                                        GameManager.getInstance().showDialog(1, "\u53ea\u80fd\u53d1\u90ae\u4ef6\u7ed9GM\uff0c\u6536\u4ef6\u4eba\u4e0d\u80fd\u4fee\u6539");
                                        break;
                                    }
                                    default: {
                                        mail.openEditForm();
                                    }
                                }
                            }
                            // the recipient row also shares the confirm-key handling of row 6
                            if (GameCanvas.isKeyPressed(8192)) {
                                mail.openEditForm();
                            }
                            break block0;
                        }
                        // Add button: key 8192 opens a select menu of three fixed entries, and
                        // ConfirmMenuAction receives both this screen and the menu.
                        case 3: {
                            if (GameCanvas.isKeyPressed(1)) {
                                mail.setSelection(5);
                                break block0;
                            }
                            if (GameCanvas.isKeyPressed(4)) {
                                mail.setSelection(5);
                                break block0;
                            }
                            if (GameCanvas.isKeyPressed(8)) {
                                mail.setSelection(2);
                                break block0;
                            }
                            if (GameCanvas.isKeyPressed(2)) {
                                mail.setSelection(2);
                                break block0;
                            }
                            if (!GameCanvas.isKeyPressed(8192)) break block0;
                            switch (mail.state) {
                                case 4: {
                                    GameManager.getInstance().showDialog(1, "\u53ea\u80fd\u53d1\u90ae\u4ef6\u7ed9\u5168\u4f53\u6210\u5458\uff0c\u4e0d\u80fd\u53bb\u793e\u4ea4\u5217\u8868\u4e2d\u67e5\u627e\u6536\u4ef6\u4eba");
                                    break block0;
                                }
                                case 5: {
                                    GameManager.getInstance().showDialog(1, "\u53ea\u80fd\u53d1\u90ae\u4ef6\u7ed9GM\uff0c\u4e0d\u80fd\u53bb\u793e\u4ea4\u5217\u8868\u4e2d\u67e5\u627e\u6536\u4ef6\u4eba");
                                    break block0;
                                }
                            }
                            SelectMenu menu = (SelectMenu)UiResources.getInstance().createWidget(104);
                            menu.setItems(new String[]{"\u597d\u53cb", "\u4ec7\u654c", "\u8fd4\u56de"});
                            menu.addListener(new ConfirmMenuAction(mail, menu));
                            break block0;
                        }
                        // Attachment group: with a single slot, selectedY is 0, so keys 8 and 2
                        // keep the selection at index 4. Keys 131072 or 8192 enter the picker
                        // state 3.
                        case 4: {
                            if (GameCanvas.isKeyPressed(1)) {
                                mail.setSelection(2);
                                break block0;
                            }
                            if (GameCanvas.isKeyPressed(4)) {
                                mail.setSelection(5);
                                break block0;
                            }
                            if (GameCanvas.isKeyPressed(8)) {
                                if (mail.selectedY == 0) {
                                    mail.setSelection(4);
                                } else {
                                    mail.setSelection(mail.selectedIndex - 1);
                                }
                                break block0;
                            }
                            if (GameCanvas.isKeyPressed(2)) {
                                if (mail.selectedY == 0) {
                                    mail.setSelection(4);
                                } else {
                                    mail.setSelection(mail.selectedIndex + 1);
                                }
                                break block0;
                            }
                            if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) break;
                            if (mail.state == 4) {
                                GameManager.getInstance().showDialog(1, "\u4e0d\u652f\u6301\u7ed9\u5168\u5bb6\u65cf\u53d1\u9053\u5177");
                                break block0;
                            }
                            mail.setState(3);
                            break block0;
                        }
                        // Amount group: key 8192 opens a numeric form seeded with the current
                        // amount.
                        case 5: {
                            if (GameCanvas.isKeyPressed(1)) {
                                mail.setSelection(4);
                                break block0;
                            }
                            if (GameCanvas.isKeyPressed(4)) {
                                mail.setSelection(2);
                                break block0;
                            }
                            if (GameCanvas.isKeyPressed(8) || GameCanvas.isKeyPressed(2) || !GameCanvas.isKeyPressed(8192)) break;
                            if (mail.state == 4) {
                                GameManager.getInstance().showDialog(1, "\u4e0d\u652f\u6301\u7ed9\u5168\u5bb6\u65cf\u53d1\u91d1\u94b1");
                                break block0;
                            }
                            MailScreen _this = mail;
                            Form inputForm = new Form("\u8f93\u5165\u4ea4\u6613\u91d1\u989d");
                            // splitId breaks the long amount into three shorts, and a zero part is
                            // shown as an empty field rather than as 0.
                            short[] idSplit = PlayerRole.splitId(_this.amount);
                            // Constraint 2 is TextField.NUMERIC, and maximum sizes of 4, 2 and 2
                            // characters bound the three parts.
                            TextField goldField = new TextField("\u91d1\uff1a", idSplit[0] == 0 ? "" : String.valueOf(idSplit[0]), 4, 2);
                            TextField silverField = new TextField("\u94f6\uff1a", idSplit[1] == 0 ? "" : String.valueOf(idSplit[1]), 2, 2);
                            TextField copperField = new TextField("\u94dc\uff1a", idSplit[2] == 0 ? "" : String.valueOf(idSplit[2]), 2, 2);
                            inputForm.append(goldField);
                            inputForm.append(silverField);
                            inputForm.append(copperField);
                            // The player's own money is appended as a plain text line so it can be
                            // seen while typing.
                            short[] ownIdSplit = PlayerRole.splitId(GameManager.getInstance().world.money);
                            inputForm.append(new StringBuffer().append("\u5f53\u524d\u62e5\u6709\u91d1 : ").append(ownIdSplit[0]).append(" ,\u94f6 \uff1a").append(ownIdSplit[1]).append(" ,\u94dc \uff1a").append(ownIdSplit[2]).toString());
                            StringItem gap = new StringItem("", "");
                            inputForm.append(gap);
                            // Command type 4 is Command.OK and type 3 is Command.CANCEL, both with
                            // priority 1.
                            Command okCmd = new Command("\u786e\u5b9a", 4, 1);
                            Command backCmd = new Command("\u8fd4\u56de", 3, 1);
                            inputForm.addCommand(okCmd);
                            inputForm.addCommand(backCmd);
                            // AmountFormListener receives the three fields, the old split, the
                            // empty StringItem and both commands.
                            inputForm.setCommandListener(new AmountFormListener(_this, okCmd, goldField, gap, idSplit, silverField, copperField, backCmd));
                            Display.getDisplay(GameMIDlet.instance).setCurrent(inputForm);
                            break block0;
                        }
                        // Body group: key 8192 opens the text form.
                        case 6: {
                            if (!GameCanvas.isKeyPressed(8192)) break;
                            mail.openEditForm();
                            break block0;
                        }
                    }
                    break block0;
                }
                // View state: key 262144 closes the screen before anything else, and only group 4
                // reacts to other keys.
                case 2: {
                    MailScreen mail = this;
                    if (GameCanvas.isKeyPressed(262144)) {
                        mail.close();
                        break block0;
                    }
                    switch (mail.selectedX) {
                        case 4: {
                            // At the first or last row, the index is written straight to 4 rather
                            // than passed through setSelection.
                            if (GameCanvas.isKeyPressed(8)) {
                                if (mail.selectedY == 0) {
                                    mail.selectedIndex = 4;
                                    break block0;
                                }
                                mail.setSelection(mail.selectedIndex - 1);
                                break block0;
                            }
                            if (GameCanvas.isKeyPressed(2)) {
                                if (mail.selectedY == 1) {
                                    mail.selectedIndex = 4;
                                    break block0;
                                }
                                mail.setSelection(mail.selectedIndex + 1);
                                break block0;
                            }
                            if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
                                MailScreen _this = mail;
                                String[] items = null;
                                boolean hasItems = false;
                                // hasItems becomes true when any slot holds an item or when amount
                                // is non-zero; an empty or null array leaves it false.
                                if (_this.attachments != null) {
                                    for (int i = 0; i < _this.attachments.length; ++i) {
                                        if (_this.attachments[i] == null && _this.amount == 0) continue;
                                        hasItems = true;
                                        break;
                                    }
                                }
                                // Each mailType 0 to 2 has two fixed lists, and the longer list is
                                // used when hasItems is true. Any other mailType leaves items
                                // null.
                                switch (_this.mailType) {
                                    case 0: {
                                        if (hasItems) {
                                            items = new String[]{"\u9644\u4ef6\u5168\u6536", "\u5220\u9664", "\u8fd4\u56de"};
                                            break;
                                        }
                                        items = new String[]{"\u79fb\u5f80\u6536\u85cf\u5939", "\u8fd4\u56de"};
                                        break;
                                    }
                                    case 1: {
                                        if (hasItems) {
                                            items = new String[]{"\u9644\u4ef6\u5168\u6536", "\u5220\u9664", "\u56de\u4fe1", "\u8fd4\u56de"};
                                            break;
                                        }
                                        items = new String[]{"\u5220\u9664", "\u56de\u4fe1", "\u8fd4\u56de"};
                                        break;
                                    }
                                    case 2: {
                                        if (hasItems) {
                                            items = new String[]{"\u9644\u4ef6\u5168\u6536", "\u79fb\u5f80\u6536\u85cf\u5939", "\u5220\u9664", "\u56de\u4fe1", "\u8fd4\u56de"};
                                            break;
                                        }
                                        items = new String[]{"\u79fb\u5f80\u6536\u85cf\u5939", "\u5220\u9664", "\u56de\u4fe1", "\u8fd4\u56de"};
                                    }
                                }
                                // Mail whose sender equals this fixed string has one fixed entry
                                // removed from the list before it is shown.
                                if (_this.sender.equals("\u90ae\u4ef6\u7cfb\u7edf")) {
                                    items = GameUtils.removeString(items, "\u56de\u4fe1");
                                }
                                String[] menuItems = items;
                                SelectMenu menu = (SelectMenu)UiResources.getInstance().createWidget(104);
                                menu.setItems(menuItems);
                                // MailViewMenuAction receives the same array that the menu shows.
                                menu.addListener(new MailViewMenuAction(mail, menu, menuItems));
                                break block0;
                            }
                            if (!GameCanvas.isKeyPressed(262144)) break;
                            mail.close();
                            break block0;
                        }
                    }
                    break block0;
                }
                // The picker state passes all key handling to handleFire.
                case 3: {
                    this.handleFire();
                    break block0;
                }
                // Fixed-recipient states: apart from close and send, only key 8192 reacts, and it
                // opens the text form whichever group has focus.
                case 4: 
                case 5: {
                    MailScreen mail = this;
                    if (mail.sendMail()) break block0;
                    if (!GameCanvas.isKeyPressed(8192)) break block0;
                    mail.openEditForm();
                    break block0;
                }
            }
        }
    }

    /**
     * Handles close key 262144 and send key 131072 for the compose states. It returns true when
     * either key is pressed, even when validation fails and only a dialog appears, so the caller
     * skips navigation for that frame. Title is checked before recipient, so an empty title is
     * reported first.
     */
    private boolean sendMail() {
        if (GameCanvas.isKeyPressed(262144)) {
            this.close();
            return true;
        }
        if (GameCanvas.isKeyPressed(131072)) {
            if (this.title.equals("")) {
                GameManager.getInstance().showDialog(1, "\u8bf7\u8f93\u5165\u6807\u9898");
                return true;
            }
            if (this.recipient.equals("")) {
                GameManager.getInstance().showDialog(1, "\u8bf7\u8f93\u5165\u6536\u4ef6\u4eba\u540d\u79f0");
                return true;
            }
            // Non-null slots are gathered in order, and attachIds stays null rather than empty
            // when no slot holds an item.
            ObjectList attachList = new ObjectList();
            for (int i = 0; i < this.attachments.length; ++i) {
                if (this.attachments[i] == null) continue;
                attachList.add(this.attachments[i]);
            }
            int attachNum = attachList.size();
            int[] attachIds = null;
            if (attachNum != 0) {
                attachIds = new int[attachNum];
                for (int i = 0; i < attachNum; ++i) {
                    attachIds[i] = ((Item2)attachList.get(i)).id;
                }
            }
            switch (this.state) {
                case 4: {
                    PacketSender familyConn = GameManager.getInstance().connection;
                    String subject = this.title;
                    String content = this.body;
                    // The state-4 path sends only title and body as UTF strings under command
                    // 40018. It runs only when failsToAcquire returns false. The amount and
                    // attachments are not sent on this path.
                    if (!familyConn.failsToAcquire()) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(bos);
                        try {
                            // A null title or body is sent as an empty string, since
                            // DataOutputStream.writeUTF throws on null.
                            if (subject == null) {
                                subject = "";
                            }
                            if (content == null) {
                                content = "";
                            }
                            dos.writeUTF(subject);
                            dos.writeUTF(content);
                            GameManager.getInstance().getSocket().sendMessage(5, 0, 40018, bos.toByteArray());
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                        finally {
                            try {
                                dos.close();
                            }
                            catch (IOException e) {}
                            try {
                                bos.close();
                            }
                            catch (IOException iOException) {}
                        }
                    }
                    break;
                }
                default: {
                    // States other than 4 send recipient, title, body, amount and the ids through
                    // sendCmd7001. This method does not close the screen; handleMailMessage closes
                    // it on a successful 7001 reply.
                    GameManager.getInstance().connection.sendCmd7001(this.recipient, this.title, this.body, this.amount, attachIds);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Handles keys for picker state 3 using savedAttachments and bagItems. Key 131072 copies them
     * element by element into attachments and bag. Key 262144 leaves without copying, and
     * onStateChanged then drops the copies, so the edits are lost. Both keys return to compose
     * state 1 at index 4, the attachment group.
     */
    private void handleFire() {
        if (GameCanvas.isKeyPressed(131072)) {
            // The first loop needs savedAttachments to be at least as long as attachments, and the
            // second needs bag to be at least as long as bagItems.
            for (int i = 0; i < this.attachments.length; ++i) {
                this.attachments[i] = this.savedAttachments[i];
            }
            for (int i = 0; i < this.bagItems.length; ++i) {
                this.bag[i] = this.bagItems[i];
            }
            this.setState(1);
            this.setSelection(4);
            return;
        }
        if (GameCanvas.isKeyPressed(262144)) {
            this.setState(1);
            this.setSelection(4);
            return;
        }
        switch (this.selectedX) {
            // The returned index is selected; -1 keeps the current selection.
            case 9: {
                int slot = this.itemPicker.navigate(1);
                if (slot != -1) {
                    this.setSelection(slot);
                }
                return;
            }
            // Attachment group in the picker: key 8192 empties the current working slot, key 1
            // goes to index 2, and key 4 goes to the index given by the picker's selected id. Keys
            // 8 and 2 step the index by one, except that from index 1 they stay at 1.
            case 8: {
                if (GameCanvas.isKeyPressed(8192)) {
                    this.savedAttachments[this.selectedSlot] = null;
                    return;
                }
                if (GameCanvas.isKeyPressed(1)) {
                    this.setSelection(2);
                    return;
                }
                if (GameCanvas.isKeyPressed(4)) {
                    this.setSelection(this.itemPicker.getSelectedId());
                    return;
                }
                if (GameCanvas.isKeyPressed(8)) {
                    if (this.selectedIndex == 1) {
                        this.setSelection(1);
                    } else {
                        this.setSelection(this.selectedIndex - 1);
                    }
                    return;
                }
                if (!GameCanvas.isKeyPressed(2)) return;
                if (this.selectedIndex == 1) {
                    this.setSelection(1);
                    return;
                }
                this.setSelection(this.selectedIndex + 1);
                return;
            }
            case 10: {
                // navigate(2) gets the first chance at the key, and key 8192 is checked only when
                // it returns -1.
                int typeIndex = this.itemPicker.navigate(2);
                if (typeIndex != -1) {
                    this.setSelection(typeIndex);
                    return;
                }
                if (!GameCanvas.isKeyPressed(8192)) return;
                Item2 selectedItem = (Item2)this.itemPicker.getCurrentItem();
                if (selectedItem == null) return;
                // Bound items are refused with a dialog and never reach a slot.
                if (selectedItem.bound) {
                    GameManager.getInstance().showDialog(1, "\u7ed1\u5b9a\u7684\u9053\u5177\u4e0d\u80fd\u8d60\u9001\u7ed9\u4ed6\u4eba");
                    return;
                }
                // The item's id is also its index in bagItems, which is how slots and bag entries
                // are matched.
                int itemSlot = selectedItem.id;
                Item2 item = this.bagItems[itemSlot];
                if (item == null) {
                    return;
                }
                // An empty slot takes the item and its bag entry is cleared. An occupied slot
                // swaps: if the slot holds id 3 and id 5 is chosen, 5 goes in the slot, 3 returns
                // to bagItems[3], and bagItems[5] is cleared.
                if (this.savedAttachments[this.selectedSlot] == null) {
                    this.savedAttachments[this.selectedSlot] = item;
                    this.bagItems[itemSlot] = null;
                } else {
                    // swap: the previous attachment goes back to its bag slot
                    Item2 previous = this.savedAttachments[this.selectedSlot];
                    this.savedAttachments[this.selectedSlot] = item;
                    this.bagItems[previous.id] = previous;
                    this.bagItems[itemSlot] = null;
                    // The picker reloads so the returned item can be listed again.
                    this.itemPicker.reloadItems();
                }
                return;
            }
        }
    }

    /**
     * Opens an LCDUI form for the mail text. State 4 delegates to openSimpleEditForm, and state 5
     * gets title and body fields only because its recipient is fixed. Other states also get a
     * recipient field. Constraint 0 is TextField.ANY, with limits of 8 characters for the title, 6
     * for the recipient and 50 for the body.
     */
    private void openEditForm() {
        Command okCmd;
        Form editForm;
        switch (this.state) {
            case 4: 
            case 5: {
                MailScreen _this = this;
                editForm = new Form("\u8bf7\u8f93\u5165\u90ae\u4ef6\u4fe1\u606f");
                if (_this.state == 4) {
                    _this.openSimpleEditForm();
                    return;
                }
                TextField subjectField = new TextField("\u8bf7\u8f93\u5165\u6807\u9898", _this.title, 8, 0);
                TextField contentField = new TextField("\u8bf7\u8f93\u5165\u5185\u5bb9", _this.body, 50, 0);
                editForm.append(subjectField);
                editForm.append(contentField);
                StringItem gap = new StringItem("", "");
                editForm.append(gap);
                okCmd = new Command("\u786e\u5b9a", 4, 1);
                Command backCmd = new Command("\u8fd4\u56de", 3, 1);
                editForm.addCommand(okCmd);
                editForm.addCommand(backCmd);
                // TopicFormAltListener receives the title and body fields but no recipient field.
                editForm.setCommandListener(new TopicFormAltListener(_this, okCmd, subjectField, gap, contentField, backCmd));
                Display.getDisplay(GameMIDlet.instance).setCurrent(editForm);
                return;
            }
        }
        MailScreen _this = this;
        editForm = new Form("\u8bf7\u8f93\u5165\u90ae\u4ef6\u4fe1\u606f");
        if (_this.state == 4) {
            _this.openSimpleEditForm();
            return;
        }
        TextField subjectField = new TextField("\u8bf7\u8f93\u5165\u6807\u9898", _this.title, 8, 0);
        TextField recipientField = new TextField("\u8bf7\u8f93\u5165\u6536\u4ef6\u4eba\u540d\u79f0", _this.recipient, 6, 0);
        TextField contentField = new TextField("\u8bf7\u8f93\u5165\u5185\u5bb9", _this.body, 50, 0);
        editForm.append(subjectField);
        editForm.append(recipientField);
        editForm.append(contentField);
        StringItem gap = new StringItem("", "");
        editForm.append(gap);
        okCmd = new Command("\u786e\u5b9a", 4, 1);
        Command backCmd = new Command("\u8fd4\u56de", 3, 1);
        editForm.addCommand(okCmd);
        editForm.addCommand(backCmd);
        // MailComposeListener also receives the recipient field, placed between the title and body
        // fields in its arguments.
        editForm.setCommandListener(new MailComposeListener(_this, okCmd, subjectField, gap, recipientField, contentField, backCmd));
        Display.getDisplay(GameMIDlet.instance).setCurrent(editForm);
    }

    /**
     * Form for state 4: like the state-5 form but with a 6-character title limit, and handled by
     * TopicFormListener.
     */
    private void openSimpleEditForm() {
        Form editForm = new Form("\u8bf7\u8f93\u5165\u90ae\u4ef6\u4fe1\u606f");
        TextField subjectField = new TextField("\u8bf7\u8f93\u5165\u6807\u9898", this.title, 6, 0);
        TextField contentField = new TextField("\u8bf7\u8f93\u5165\u5185\u5bb9", this.body, 50, 0);
        editForm.append(subjectField);
        editForm.append(contentField);
        StringItem gap = new StringItem("", "");
        editForm.append(gap);
        Command okCmd = new Command("\u786e\u5b9a", 4, 1);
        Command backCmd = new Command("\u8fd4\u56de", 3, 1);
        editForm.addCommand(okCmd);
        editForm.addCommand(backCmd);
        editForm.setCommandListener(new TopicFormListener(this, okCmd, subjectField, gap, contentField, backCmd));
        Display.getDisplay(GameMIDlet.instance).setCurrent(editForm);
    }

    /**
     * Applies server replies for this screen. For tag 7001, a short of 1 shows a success dialog
     * and closes the screen; any other value is followed by a UTF message that is shown as is. For
     * tag 7002, a zero byte shows a dialog and leaves the mail unchanged. Otherwise the slot and
     * amount are reset, so hasItems is false on the next menu. Other tags read nothing.
     */
    public final void handleMailMessage(int tag, DataInputStream data) throws IOException {
        new StringBuffer().append("recvMessage mail orderID = ").append(tag).toString();
        switch (tag) {
            case 7001: {
                if (data.readShort() == 1) {
                    GameManager.getInstance().showDialog(1, "\u53d1\u9001\u6210\u529f");
                    this.close();
                    break;
                }
                String message = data.readUTF();
                GameManager.getInstance().showDialog(1, message);
                break;
            }
            case 7002: {
                if (data.readByte() == 0) {
                    GameManager.getInstance().showDialog(1, "\u80cc\u5305\u5df2\u6ee1");
                    return;
                }
                this.attachments = new Item2[1];
                this.amount = 0;
                GameManager.getInstance().showDialog(1, "\u83b7\u53d6\u9644\u4ef6\u6210\u529f");
            }
        }
    }

    /**
     * Builds a new view screen from a mail payload read in a fixed order. First come a status byte
     * (0 shows a failure dialog and stops), a type byte, the id as a long, then title, sender,
     * recipient and body as UTF, the amount as a long, and an int item count. Each item is a type
     * byte, a serial long, a name UTF, then level, count and quality ints. Type 1 adds a hole
     * count byte followed by that many byte and boolean pairs. Any change to this order misaligns
     * every later field.
     */
    public static void readMail(DataInputStream data) throws IOException {
        MailScreen mail;
        if (data.readByte() == 0) {
            GameManager.getInstance().showDialog(1, "\u83b7\u53d6\u90ae\u4ef6\u5931\u8d25");
            return;
        }
        mail = (MailScreen)ItemFactory.create(305);
        mail.mailType = data.readByte();
        mail.mailId = data.readLong();
        mail.title = data.readUTF();
        mail.sender = data.readUTF();
        mail.recipient = data.readUTF();
        mail.setBody(data.readUTF());
        mail.amount = data.readLong();
        int attachCount = data.readInt();
        for (int i = 0; i < attachCount; ++i) {
            Item2 item;
            byte itemType = data.readByte();
            // Type 1 becomes an EquipmentItem, which holds the hole data; every other type is a
            // plain Item2.
            switch (itemType) {
                case 1: {
                    item = new EquipmentItem();
                    break;
                }
                default: {
                    item = new Item2();
                }
            }
            item.type = itemType;
            item.serial = data.readLong();
            item.name = data.readUTF();
            item.level = data.readInt();
            item.count = data.readInt();
            item.quality = data.readInt();
            if (itemType == 1) {
                EquipmentItem equipItem = (EquipmentItem)item;
                byte holeCount = data.readByte();
                // A zero or negative hole count leaves starLevels and starFilled unset.
                if (holeCount > 0) {
                    equipItem.starLevels = new byte[holeCount];
                    equipItem.starFilled = new boolean[holeCount];
                    for (int j = 0; j < holeCount; ++j) {
                        equipItem.starLevels[j] = data.readByte();
                        equipItem.starFilled[j] = data.readBoolean();
                    }
                }
            }
            // Items are stored in the slot array that the constructor created.
            mail.attachments[i] = item;
        }
        // mark the matching mailbox entry as read
        DateStamp topic = MailListScreen.findMailById(mail.mailId);
        if (topic != null) {
            // Kinds 0 and 1 count toward DateStamp.counter, so the counter drops once when such an
            // entry becomes kind 2. An entry already at kind 2 does not lower it again.
            if (topic.kind == 0 || topic.kind == 1) {
                DateStamp.counter--;
            }
            topic.kind = 2;
        }
        // Opens in view state at index 4, which is the attachment group in state 2.
        mail.setState(2);
        mail.setSelection(4);
        // Unlike openMail, this builds a fresh screen and adds it without looking for an open one.
        UiResources.getInstance().addWidget(mail);
    }

    /**
     * Draws the panel and heading, then either the mail layout for states 1, 2, 4 and 5, or for
     * state 3 the picker with the attachment box 150 px below its top.
     */
    @Override
    protected final void paintContent(Graphics g) {
        UiPainter.drawTitledPanel(g, this.x, this.y, this.width, this.height, this.heading);
        int y = this.y + UiPainter.headerHeight;
        int x = 8 + this.x;
        switch (this.state) {
            case 1: 
            case 2: 
            case 4: 
            case 5: {
                UiPainter.drawRingFrame(g, x, y, 200, this.boxHeight);
                int x2 = x + 3;
                int y2 = y + 3;
                g.setColor(UiResources.getColor(5));
                g.drawString("\u6807\u9898", x2, y2, 0);
                y2 += this.rowHeight;
                g.setColor(UiResources.getColor(5));
                // The second row shows the sender in view state and the recipient in the other
                // states, in both its label and its value box.
                if (this.state == 2) {
                    g.drawString("\u53d1\u4ef6\u4eba", x2, y2, 0);
                } else {
                    g.drawString("\u6536\u4ef6\u4eba", x2, y2, 0);
                }
                // Both rows' value boxes start at the width of one fixed label plus 5 px, so the
                // title and second rows line up.
                int x3 = x2 + (GameCanvas.font.stringWidth("\u53d1\u4ef6\u4eba") + 5);
                int y3 = y2 - this.rowHeight;
                UiPainter.drawClippedLabeledBox(g, x3, y3, this.fieldWidth, this.rowHeight, this.title, this.selectedX == 1);
                y3 += this.rowHeight;
                if (this.state == 2) {
                    UiPainter.drawClippedLabeledBox(g, x3, y3, this.inputWidth, this.rowHeight, this.sender, this.selectedX == 2);
                } else {
                    UiPainter.drawClippedLabeledBox(g, x3, y3, this.inputWidth, this.rowHeight, this.recipient, this.selectedX == 2);
                }
                x3 += this.inputWidth;
                // The add button is highlighted when group 3 has focus, which matches the group
                // ids from computeX.
                boolean selected = this.selectedX == 3;
                int btnX = x3 += 3;
                int btnY = y3;
                UiPainter.drawClippedLabeledBox(g, btnX, btnY, this.buttonWidth, this.rowHeight, "\u6dfb\u52a0", selected);
                y += this.boxHeight + 3;
                UiPainter.drawRingFrame(g, x, y, 200, this.bodyHeight);
                if (this.bodyLines != null) {
                    int x4;
                    // The clip is saved so the body text can be cut to the box, then restored for
                    // the drawing that follows.
                    int sx = g.getClipX();
                    int sy = g.getClipY();
                    int sw = g.getClipWidth();
                    int sh = g.getClipHeight();
                    int y4 = y + 3;
                    // Lines past the box height are cut off by the clip; no scroll offset is
                    // applied.
                    g.setClip(x4 = x + 3, y4, 194, this.bodyHeight - 6);
                    g.setColor(UiResources.getColor(5));
                    for (int i = 0; i < this.bodyLines.length; ++i) {
                        // Null entries are skipped without moving y down.
                        if (this.bodyLines[i] == null) continue;
                        g.drawString(this.bodyLines[i], x4, y4, 0);
                        y4 += GameCanvas.fontHeight;
                    }
                    g.setClip(sx, sy, sw, sh);
                }
                y += this.bodyHeight + 3;
                this.paintAttachments(g, x, y);
                break;
            }
            case 3: {
                // The picker's top is set before each draw so its position follows the panel.
                this.itemPicker.setTop(y);
                this.itemPicker.paintBackground(g);
                this.itemPicker.drawIcons(g);
                this.itemPicker.paintBar(g);
                this.itemPicker.drawScroll(g);
                this.itemPicker.drawCursor(g);
                this.paintAttachments(g, x, y += 150);
            }
        }
    }

    /**
     * Draws the attachment box: a label, one item frame, the attached item's name and the money
     * counter. The focused group id is 8 in the picker and 4 otherwise, matching computeX, and in
     * the picker the working copy savedAttachments is shown.
     */
    private void paintAttachments(Graphics g, int x, int y) {
        UiPainter.drawRingFrame(g, x, y, 200, this.attachBoxHeight);
        int x2 = x + 3;
        int y2 = y + 3;
        g.setColor(UiResources.getColor(5));
        g.drawString("\u9644\u4ef6", x2, y2, 0);
        int attachSlotId = this.state == 3 ? 8 : 4;
        int slotX = x2 + 65;
        int slotY = y2;
        boolean groupSelected = this.selectedX == attachSlotId;
        Item2[] slots = this.state == 3 ? this.savedAttachments : this.attachments;
        // Only slot 0 is drawn; slotX then moves past the slot image plus 2 px so the name appears
        // to its right.
        for (int i = 0; i < 1; ++i) {
            Item2 slotItem = null;
            if (slots != null) {
                slotItem = slots[i];
            }
            UiPainter.drawItemFrame(g, slotX, slotY, slotItem, true, groupSelected && this.selectedY == i, true);
            slotX += UiResources.itemSlotImage.getWidth() + 2;
        }
        if (slots != null && slots[0] != null) {
            g.setColor(UiResources.getColor(5));
            g.drawString(slots[0].name, slotX, slotY, 0);
        }
        y2 += UiPainter.smallPad;
        g.setColor(UiResources.getColor(5));
        // The money label for view state differs from the one used in the compose states.
        if (this.state == 2) {
            g.drawString("\u91d1\u94b1", x2, y2, 0);
        } else {
            g.drawString("\u6dfb\u52a0\u91d1\u94b1", x2, y2, 0);
        }
        // The counter is anchored 3 px inside the box's right and bottom edges, then drawn one
        // more pixel inward.
        x2 = x + 200 - 3;
        y2 = y + this.attachBoxHeight - 3;
        UiPainter.drawTripleCounter(g, x2 - 1, y2 - 1, this.amount, this.selectedX == 5);
    }

    /**
     * These package-private static helpers read and write private fields of the given screen from
     * other classes in the package.
     */
    static Item2[] getAttachmentsOf(MailScreen screen) {
        return screen.attachments;
    }

    static long getMailId(MailScreen screen) {
        return screen.mailId;
    }

    /**
     * Asks mailbox screen 304 to request a page if it is open; if not, nothing happens.
     */
    static void notifyMailbox(MailScreen screen) {
        MailListScreen mailbox = (MailListScreen)UiResources.getInstance().findWidgetById(304);
        if (mailbox != null) {
            mailbox.requestPage();
        }
    }

    static void resetView(MailScreen screen) {
        screen.close();
    }

    static void clearView(MailScreen screen) {
        screen.close();
    }

    static String getSender(MailScreen screen) {
        return screen.sender;
    }

    /**
     * Sets the title and returns the same text.
     */
    static String setTitle(MailScreen screen, String text) {
        screen.title = text;
        return text;
    }

    /**
     * Sets the recipient and returns the same text.
     */
    static String setRecipient(MailScreen screen, String text) {
        screen.recipient = text;
        return text;
    }

    /**
     * Goes through setBody so the wrapped lines are rebuilt along with the body.
     */
    static void setBodyText(MailScreen screen, String text) {
        screen.setBody(text);
    }

    /**
     * Sets the amount and returns the same value.
     */
    static long setAmount(MailScreen screen, long amount) {
        screen.amount = amount;
        return amount;
    }
}
