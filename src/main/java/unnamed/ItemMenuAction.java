/*
 * Dispatches the choice made in an item's context menu in the bag. On key 0x20000 or 0x2000 it
 * reads the selected index, closes the menu and compares the chosen label with a fixed set of
 * label literals. It then calls the matching ItemBagScreen helper with the owner and the target
 * item. The split entry instead builds a count-entry Form and hands control to a
 * SplitCountListener. Key 0x40000 only closes the menu.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

final class ItemMenuAction implements Action {

    /**
     * labels must line up with the menu's entries, because the selected index is used to look one
     * up.
     */
    ItemMenuAction(final ItemBagScreen owner, final SelectMenu item, final String[] labels, final Item2 target) {
        this.owner = owner;
        this.item = item;
        this.labels = labels;
        this.target = target;
    }

    /**
     * When a confirm key and 0x40000 are both down, only the confirm branch runs.
     */
    public final void execute() {
        if (GameCanvas.isKeyPressed(0x20000) || GameCanvas.isKeyPressed(0x2000)) {
            final int index = item.getSelected();
            UiResources.getInstance().removeWidget(item);
            // An index outside labels throws ArrayIndexOutOfBoundsException, and by then the menu
            // has already been removed.
            final String label = labels[index];
            // Matching uses != and ==, which compare String references, so a label matches only
            // when it is the same object as the literal here. Identical compile-time literals are
            // interned, so labels built from these constants match. The first literal, and any
            // label that matches none of them, does nothing beyond closing the menu.
            if (label != "\u8fd4\u56de") {
                if (label != "\u4f7f\u7528") {
                    if (label != "\u79fb\u52a8\u7269\u54c1") {
                        if (label != "\u9a91\u4e0a\u5750\u9a91") {
                            if (label != "\u53d6\u6d88\u5750\u9a91") {
                                if (label != "\u8be6\u7ec6\u8bf4\u660e") {
                                    if (label != "\u88c5\u5907") {
                                        if (label != "\u5378\u8f7d") {
                                            if (label != "\u62c6\u5206\u7269\u54c1") {
                                                if (label != "\u5206\u89e3") {
                                                    if (label != "\u8d60\u9001\u4ed6\u4eba") {
                                                        if (label != "\u9500\u6bc1") {
                                                            if (label != "\u89e3\u7ed1") {
                                                                if (label != "\u63d0\u53d6\u5b9d\u77f3") {
                                                                    if (label != "\u9576\u5d4c") {
                                                                        if (label == "\u5408\u6210") {
                                                                            ItemBagScreen.showMergeForm(owner, target);
                                                                        }
                                                                    } else {
                                                                        ItemBagScreen.startEquipItem(owner, target);
                                                                    }
                                                                } else {
                                                                    ItemBagScreen.showExtractMenu(owner, target);
                                                                }
                                                            } else {
                                                                ItemBagScreen.sendDecompose(owner, target);
                                                            }
                                                        } else {
                                                            ItemBagScreen.confirmDestroy(owner, target);
                                                        }
                                                    } else {
                                                        ItemBagScreen.openItemDetail(owner, target);
                                                    }
                                                } else {
                                                    ItemBagScreen.sendRefine(owner, target);
                                                }
                                            } else {
                                                // Only this branch checks for a null target; the
                                                // others hand target to their helper as it is.
                                                if (target == null) {
                                                    return;
                                                }
                                                // A stack of one or fewer cannot be split, so a
                                                // dialog is shown instead of the form.
                                                if (target.count <= 1) {
                                                    GameManager.getInstance().showDialog(1, "\u9053\u5177\u6570\u76ee\u4e0d\u8db3\u4ee5\u62c6\u5206");
                                                } else {
                                                    final Form form = new Form("\u8f93\u5165\u62c6\u5206\u9053\u5177\u6570\u76ee");
                                                    form.append((new StringBuffer())
                                                            .append("\u5f53\u524d\u9053\u5177\u6700\u5927\u6570\u76ee :")
                                                            .append(target.count).toString());
                                                    // The default text is one less than the stack, for
                                                    // example 4 for a count of 5. Maximum size 3 limits
                                                    // input to three characters, and constraint 2 is
                                                    // TextField.NUMERIC.
                                                    final TextField field = new TextField("\u8bf7\u8f93\u5165\u6570\u76ee",
                                                            (new StringBuffer()).append(target.count - 1).append("").toString(), 3, 2);
                                                    final StringItem stringItem = new StringItem("", "");
                                                    // Command types 4 and 3 are Command.OK and
                                                    // Command.CANCEL, both with priority 1.
                                                    final Command outTeamCommand = new Command("\u786e\u5b9a", 4, 1);
                                                    final Command calcelCommand = new Command("\u8fd4\u56de", 3, 1);
                                                    form.append(field);
                                                    form.append(stringItem);
                                                    form.addCommand(outTeamCommand);
                                                    form.addCommand(calcelCommand);
                                                    // The listener receives both commands, the field,
                                                    // the extra item and the target, so it is what acts
                                                    // on the entered count.
                                                    form.setCommandListener(new SplitCountListener(outTeamCommand, field, stringItem, target, calcelCommand));
                                                    // Makes the form the current displayable and returns
                                                    // at once; the split only happens later, through the
                                                    // listener.
                                                    Display.getDisplay(GameMIDlet.instance).setCurrent(form);
                                                }
                                            }
                                        } else {
                                            ItemBagScreen.confirmUnequip(owner, target);
                                        }
                                    } else {
                                        ItemBagScreen.sendUseItem(owner, target);
                                    }
                                } else {
                                    ItemBagScreen.sendRemoveItem(owner, target);
                                }
                            } else {
                                // The cast throws ClassCastException when target is not a
                                // RideItem; the other ride branch casts the same way.
                                ItemBagScreen.handleDialogClose(owner, (RideItem) target);
                            }
                        } else {
                            ItemBagScreen.forwardEvent(owner, (RideItem) target);
                        }
                    } else {
                        ItemBagScreen.startMoveItem(owner, target);
                    }
                } else {
                    ItemBagScreen.useItem(owner, target);
                }
            }
        } else if (GameCanvas.isKeyPressed(0x40000)) {
            UiResources.getInstance().removeWidget(item);
        }
    }

    private final ItemBagScreen owner;
    private final SelectMenu item;
    private final String[] labels;
    private final Item2 target;
}
