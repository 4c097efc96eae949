/*
 * Handles a mail list screen's action menu. On confirm it takes the chosen entry of actionNames
 * and applies it either to the mail under the cursor or to the marked mails on the visible page,
 * then closes the menu. View sends a read request and sets the mail's kind to 2 locally. The mark
 * actions flip enabled flags, delete waits behind a confirmation dialog, and moving to favorites
 * sends the ids right away and requests the page again. Every mail access goes through
 * MailListScreen's static accessors.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class MailListMenuAction implements Action {
    private final MailListScreen mailList;
    private final SelectMenu event;
    private final String[] actionNames;

    MailListMenuAction(MailListScreen mailList, SelectMenu event, String[] actionNames) {
        this.mailList = mailList;
        this.event = event;
        this.actionNames = actionNames;
    }

    @Override
    public void execute() {
        if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
            if (GameCanvas.isKeyPressed(262144)) {
                UiResources.getInstance().removeWidget(this.event);
            }
            return;
        }

        int selected = this.event.getSelected();
        String action = this.actionNames[selected];

        // Action names are compared by reference, so they match only when actionNames holds these
        // same constant instances; an equal string built at run time matches no branch and the
        // menu just closes.
        if (action == "查看") {
            int cursor = MailListScreen.getCursorOf(this.mailList);
            // The cursor is used directly as an array index, so it must lie inside the mails array
            // and point at a non-null entry.
            DateStamp mail = MailListScreen.getMailsOf(this.mailList)[cursor];
            GameManager.getInstance().connection.sendCmd459(mail.id);
            mail.kind = 2;
        } else if (action == "标记") {
            MailListScreen.getMailsOf(this.mailList)[MailListScreen.getCursorOf(this.mailList)].enabled = true;
        } else if (action == "标记全部") {
            this.setAllSelected(true);
        } else if (action == "取消全部") {
            this.setAllSelected(false);
        } else if (action == "取消标记") {
            MailListScreen.getMailsOf(this.mailList)[MailListScreen.getCursorOf(this.mailList)].enabled = false;
        } else if (action == "删除") {
            int cursor = MailListScreen.getCursorOf(this.mailList);
            new StringBuffer().append("actionDeleteSel index = ").append(cursor).toString();
            long id = MailListScreen.getMailsOf(this.mailList)[cursor].id;
            this.deleteItems(new long[]{id});
        } else if (action == "删除选中") {
            // selectedIds returns null when no mail on the page is marked, and both deleteItems
            // and moveToFavorites then return without acting.
            long[] ids = this.selectedIds();
            this.deleteItems(ids);
        } else if (action == "移往收藏夹") {
            int cursor = MailListScreen.getCursorOf(this.mailList);
            long id = MailListScreen.getMailsOf(this.mailList)[cursor].id;
            this.moveToFavorites(new long[]{id});
        } else if (action == "收藏选中") {
            long[] ids = this.selectedIds();
            this.moveToFavorites(ids);
        }

        UiResources.getInstance().removeWidget(this.event);
    }

    // Gather selected mail ids
    private long[] selectedIds() {
        // Only the visible window is scanned: page size entries from the scroll offset, stopping
        // at the end of the array. With offset 10, page size 5 and 12 mails, only indices 10 and
        // 11 are checked.
        ObjectList selected = new ObjectList();

        int i = 0;
        while (i < MailListScreen.getPageSizeOf(this.mailList)) {
            int index = i + MailListScreen.getScrollOffsetOf(this.mailList);
            if (index >= MailListScreen.getMailsOf(this.mailList).length) {
                break;
            }
            if (MailListScreen.getMailsOf(this.mailList)[index] != null && MailListScreen.getMailsOf(this.mailList)[index].enabled) {
                selected.add(MailListScreen.getMailsOf(this.mailList)[index]);
            }
            i++;
        }

        int count = selected.size();
        if (count == 0) {
            // Returns null rather than an empty array; callers treat null as nothing to do.
            return null;
        }

        long[] ids = new long[count];
        for (int j = 0; j < count; j++) {
            ids[j] = ((DateStamp) selected.get(j)).id;
        }
        return ids;
    }

    // Set enabled state for all visible items
    private void setAllSelected(boolean enabled) {
        // Uses the same visible window as selectedIds, so marks on mails outside the page are left
        // as they are.
        int i = 0;
        while (i < MailListScreen.getPageSizeOf(this.mailList)) {
            int index = i + MailListScreen.getScrollOffsetOf(this.mailList);
            if (index >= MailListScreen.getMailsOf(this.mailList).length) {
                break;
            }
            if (MailListScreen.getMailsOf(this.mailList)[index] != null) {
                MailListScreen.getMailsOf(this.mailList)[index].enabled = enabled;
            }
            i++;
        }
    }

    // Confirm and delete the given mails
    private void deleteItems(long[] ids) {
        if (ids == null) {
            return;
        }

        // Nothing is sent here; the ids go to an ApplyArrayAction listener attached to the dialog.
        MessageDialog dialog = (MessageDialog) UiResources.getInstance().createWidget(102);
        dialog.show("提示", "是否删除邮件?");
        dialog.addListener(new ApplyArrayAction(this, ids, dialog));
    }

    // Move the given mails to favorites
    private void moveToFavorites(long[] ids) {
        if (ids == null) {
            return;
        }

        // After sending, the page is requested again and the screen's loaded flag is set to true.
        GameManager.getInstance().connection.sendCmd461(ids);
        this.mailList.requestPage();
        MailListScreen.setLoaded(this.mailList, true);
    }

    /**
     * Package-level accessor for the screen this handler acts on.
     */
    static MailListScreen getMailList(MailListMenuAction handler) {
        return handler.mailList;
    }
}
