/*
 * Handles keys on a pop-up select menu opened for one auction list entry. Key 262144 only removes
 * the menu. Key 131072 or 8192 removes it and maps the chosen label to an action: a server command
 * for the entry, a list refresh, or a re-sort. Screen state is read and changed only through
 * AuctionListScreen's static accessors.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class AuctionMenuListener implements Action {

  private final SelectMenu menu;
  private final String[] options;
  private final PlayerRecord item;
  private final AuctionListScreen screen;

  AuctionMenuListener(AuctionListScreen screen, SelectMenu menu, String[] options, PlayerRecord item) {
    this.screen = screen;
    this.menu = menu;
    this.options = options;
    this.item = item;
  }

  public final void execute() {
    // Nothing is acted on unless key 131072 or 8192 is pressed; otherwise key 262144 just drops
    // the menu.
    if(!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
      if(GameCanvas.isKeyPressed(262144)) {
        UiResources.getInstance().removeWidget(this.menu);
      }

    } else {
      // The index is read before the menu is removed. It indexes options, so options must line up
      // one-to-one with the menu's entries.
      int index = this.menu.getSelected();
      UiResources.getInstance().removeWidget(this.menu);
      String option = this.options[index];
      if(option == "拍品信息") {
        GameManager.getInstance().connection.sendCmd466(this.item.startTime);
      } else if(option == "详细信息") {
        GameManager.getInstance().connection.sendCmd6008(this.item.item.serial);
      } else {
        if(option != "竞价") {
          if(option == "一口价") {
            GameManager.getInstance().connection.sendCmd468(this.item.startTime);
            AuctionListScreen.setBusy(this.screen, true);
          } else if(option == "刷新") {
            // Refresh goes back to page 0 and then re-requests with the current sort type, reading
            // the page index back so the request asks for page 0.
            AuctionListScreen.resetPageIndex(this.screen, (byte)0);
            GameManager.getInstance().connection.sendCmd470(2, AuctionListScreen.getPageIndex(this.screen), AuctionListScreen.visibleRows, AuctionListScreen.getSortType(this.screen), 2, 2, 2, 2, 2, 2, 2, "", "");
            AuctionListScreen.setBusy(this.screen, true);
          } else if(option == "按时间排序") {
            byte sortType;
            // Toggles between two modes: MODE_QUALITY becomes MODE_LEVEL, and any other current
            // type becomes MODE_QUALITY.
            if(AuctionListScreen.getSortType(this.screen) == ItemSearchPage.MODE_QUALITY) {
              sortType = ItemSearchPage.MODE_LEVEL;
            } else {
              sortType = ItemSearchPage.MODE_QUALITY;
            }

            AuctionListScreen.setSortType(this.screen, sortType);
            // The new sort type is sent with page 0, so a re-sort always shows the first page.
            GameManager.getInstance().connection.sendCmd470(2, 0, AuctionListScreen.visibleRows, AuctionListScreen.getSortType(this.screen), 2, 2, 2, 2, 2, 2, 2, "", "");
          } else if(option == "按价格排序") {
            byte sortType;
            // Same toggle for the other pair: 0 becomes MODE_CAREER, and any other value becomes
            // 0.
            if(AuctionListScreen.getSortType(this.screen) == 0) {
              sortType = ItemSearchPage.MODE_CAREER;
            } else {
              sortType = 0;
            }

            AuctionListScreen.setSortType(this.screen, sortType);
            GameManager.getInstance().connection.sendCmd470(2, 0, AuctionListScreen.visibleRows, AuctionListScreen.getSortType(this.screen), 2, 2, 2, 2, 2, 2, 2, "", "");
          } else if(option == "撤销") {
            GameManager.getInstance().connection.sendCmd469(this.item.startTime);
          }
        }

      }
    }
  }
}
