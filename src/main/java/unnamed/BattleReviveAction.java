/*
 * Runs the respawn countdown while BattleScreen reports respawning. Each execute lowers the
 * countdown by one. If a dialog exists, it shows countdown / 10 with integer division (57 shows
 * 5), or is removed once the count reaches zero or below.
 */
package unnamed;

final class BattleReviveAction implements Action {
   public final void execute() {
      if (BattleScreen.isRespawning()) {
         BattleScreen.decrementCountdown();
         // With no dialog the countdown still drops, but respawning is not cleared here.
         if (BattleScreen.getDialog() != null) {
            if (BattleScreen.getCountdown() <= 0) {
               BattleScreen.clearRespawning(false);
               BattleScreen.resetCountdown(0);
               UiResources.getInstance().removeWidget(BattleScreen.getDialog());
            } else {
               BattleScreen.getDialog().showWithButtons("战场提示", (String)null, (String)null, "你被" + BattleScreen.getKillerName() + "杀死,你将在" + BattleScreen.getCountdown() / 10 + "秒后自动复活!");
            }
         }

      }
   }
}
