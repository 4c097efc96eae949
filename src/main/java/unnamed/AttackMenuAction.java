/*
 * Runs entries of a member menu either from direct keys 16 to 1024, one per entry, or from a
 * confirm key acting on getSelected index 0–7 in the same order: track, kick, not yet open,
 * follow, promote, set subMode 1, attack, close. Every handled key closes the menu. Keys 32768 and
 * 262144 close it without acting.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class AttackMenuAction
  implements Action
{
  private final SelectMenu window;
  private final SocialPage owner;

  AttackMenuAction(SocialPage owner, SelectMenu window)
  {
    this.owner = owner;
    this.window = window;
  }

  public final void execute()
  {
    if (GameCanvas.isKeyPressed(16))
    {
      SocialPage.trackSelected(owner);
      UiResources.getInstance().removeWidget(window);
    } else if (GameCanvas.isKeyPressed(32))
    {
      PacketSender.sendTeamKick(SocialPage.selectedIdOf(owner));
      UiResources.getInstance().removeWidget(window);
    } else if (GameCanvas.isKeyPressed(64))
    {
      GameManager.getInstance().showDialog(1, "此功能占未开放");
      UiResources.getInstance().removeWidget(window);
    } else if (GameCanvas.isKeyPressed(128))
    {
      PacketSender.sendTeamFollow(SocialPage.selectedIdOf(owner));
      UiResources.getInstance().removeWidget(window);
    } else if (GameCanvas.isKeyPressed(256))
    {
      PacketSender.sendTeamPromote(SocialPage.selectedIdOf(owner));
      UiResources.getInstance().removeWidget(window);
    } else if (GameCanvas.isKeyPressed(512))
    {
      owner.subMode = 1;
      UiResources.getInstance().removeWidget(window);
    } else if (GameCanvas.isKeyPressed(1024))
    {
      // Attacking needs a positive remaining count from rankOf and the current time at or past
      // stampOf; otherwise a dialog explains which check failed.
      if (SocialPage.rankOf(owner) > 0) {
        long now = System.currentTimeMillis();
        if (now >= SocialPage.stampOf(owner)) {
          GameManager.getInstance().connection.sendNamedAction(SocialPage.selectedIdOf(owner), SocialPage.selectedNameOf(owner));
        }
        else
          GameManager.getInstance().showDialog(1, new StringBuffer().append("攻伐冷却时间还剩：").append((SocialPage.stampOf(owner) - now + 59999L) / 60000L).append("分钟").toString());
      }
      else {
        GameManager.getInstance().showDialog(1, "您的攻伐剩余次数为0");
      }

      UiResources.getInstance().removeWidget(window);
    }
    else if ((GameCanvas.isKeyPressed(32768)) || (GameCanvas.isKeyPressed(262144))) {
      UiResources.getInstance().removeWidget(window);
    } else if ((GameCanvas.isKeyPressed(8192)) || (GameCanvas.isKeyPressed(131072))) {
      switch (window.getSelected())
      {
      case 0:
        SocialPage.trackSelected(owner);

        break;
      case 1:
        PacketSender.sendTeamKick(SocialPage.selectedIdOf(owner));

        break;
      case 2:
        GameManager.getInstance().showDialog(1, "此功能占未开放");

        break;
      case 3:
        PacketSender.sendTeamFollow(SocialPage.selectedIdOf(owner));

        break;
      case 4:
        PacketSender.sendTeamPromote(SocialPage.selectedIdOf(owner));

        break;
      case 5:
        owner.subMode = 1;

        break;
      case 6:
        if (SocialPage.rankOf(owner) > 0) {
          long now = System.currentTimeMillis();
          if (now >= SocialPage.stampOf(owner)) {
            GameManager.getInstance().connection.sendNamedAction(SocialPage.selectedIdOf(owner), SocialPage.selectedNameOf(owner));
          }
          else
            GameManager.getInstance().showDialog(1, new StringBuffer().append("攻伐冷却时间还剩：").append((SocialPage.stampOf(owner) - now + 59999L) / 60000L).append("分钟").toString());
        }
        else
        {
          GameManager.getInstance().showDialog(1, "您的攻伐剩余次数为0");
        }break;
      case 7:
        UiResources.getInstance().removeWidget(window);
      }
      UiResources.getInstance().removeWidget(window);
    }
  }
}
