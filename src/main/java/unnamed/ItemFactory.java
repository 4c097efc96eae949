/*
 * Builds the screen object for a numeric id, gives the id to its constructor and calls onEnter on
 * it before returning it. validIds is a separate list of ids, and create never reads it.
 * UiResources.refreshMusicState checks open widgets against validIds, and UiResources.createWidget
 * pushes each screen built here onto its stack.
 */
package unnamed;

public final class ItemFactory {
	/**
	 * refreshMusicState in UiResources checks each widget above the bottom one against this list,
	 * and followEnabled stays true only if every such id is in it.
	 */
	public static final int[] validIds = { 1, 101, 102, 103, 104, 105, 501 };

	/**
	 * Any id not listed in the switch, such as 0 or 307, throws IllegalArgumentException. The
	 * caller therefore gets either an entered screen or an exception, never null. Some classes
	 * serve several ids: 101 and 102 both build MessageDialog, and each instance keeps its own id.
	 */
	public static BaseScreen create(int id) {
		Object obj = null;
		switch (id) {
		case 1:
			obj = new NoviceGuideScreen(id);
			break;
		case 101:
			obj = new MessageDialog(id);
			break;
		case 102:
			obj = new MessageDialog(id);
			break;
		case 103:
			obj = new ScrollTextPanel(id);
			break;
		case 104:
			obj = new SelectMenu(id);
			break;
		case 105:
			obj = new DialogMenuPanel(id);
			break;
		case 301:
			obj = new TradeScreen(id);
			break;
		case 302:
			obj = new ItemShop(id);
			break;
		case 303:
			obj = new ItemBagScreen(id);
			break;
		case 304:
			obj = new MailListScreen(id);
			break;
		case 305:
			obj = new MailScreen(id);
			break;
		case 306:
			obj = new ItemDetailPanel(id);
			break;
		case 308:
			obj = new ShortcutSettings(id);
			break;
		case 309:
			obj = new ComboSettingsScreen(id);
			break;
		case 310:
			obj = new ItemSearchPage(id);
			break;
		case 311:
			obj = new AuctionListScreen(id);
			break;
		case 312:
			obj = new AuctionItemPanel(id);
			break;
		case 313:
			obj = new AuctionPanel(id);
			break;
		case 314:
			obj = new GemCombinePanel(id);
			break;
		case 315:
			obj = new EnhanceScreen(id);
			break;
		case 501:
			obj = new MainMenu(id);
			break;
		case 503:
			obj = new CharacterAttrPanel(id);
			break;
		case 504:
			obj = new SettingsScreen(id);
			break;
		case 505:
			obj = new SkillTreeScreen(id);
			break;
		case 506:
			obj = new SkillPanel(id);
			break;
		case 507:
			obj = new ChatPanel(id);
			break;
		case 508:
			obj = new ChatScreen(id);
			break;
		case 509:
			obj = new GiftShop(id);
			break;
		case 510:
			obj = new RechargeScreen(id);
			break;
		case 511:
			obj = new ItemPurchasePanel(id);
			break;
		case 512:
			obj = new StrategyScreen(id);
			break;
		case 601:
			obj = new TeamPanel(id);
			break;
		// These four ids fall through to one SocialPage constructor, so the page can only tell
		// them apart by the id it is given.
		case 610:
		case 611:
		case 612:
		case 626:
			obj = new SocialPage(id);
			break;
		case 621:
			obj = new CaveDwelling(id);
			break;
		case 630:
			obj = new RankPanel(id);
			break;
		case 801:
		case 802:
		case 803:
			obj = new BountyPage(id);
			break;
		case 804:
			obj = new DailyTaskPanel(id);
			break;
		case 805:
			obj = new AnnouncementPage(id);
			break;
		case 806:
			obj = new SkillDialog(id);
			break;
		case 807:
			obj = new ActivityWindow(id);
			break;
		case 900:
			obj = new WorldMapScreen(id);
			break;
		case 901:
			obj = new TaskScreen(id);
			break;
		case 902:
			obj = new SkillScreen(id);
			break;
		case 904:
			obj = new FamilyScreen(id);
			break;
		case 905:
			obj = new BattleScreen(id);
			break;
		case 906:
			obj = new CopyMenu(id);
			break;
		default:
			throw new IllegalArgumentException("None id = " + id);
		}
		((BaseScreen) obj).onEnter();
		// onEnter has already run by this point, so UiResources.createWidget adds a screen that
		// has already been entered.
		return ((BaseScreen) obj);
	}
}
