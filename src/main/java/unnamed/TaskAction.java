/*
 * Runs entries of a two-item team menu. Key 16 sends a secret message to the team members and key
 * 256 disbands the team; a confirm key does the same by getSelected index 0 or 1 and closes the
 * menu for any index. Keys 32768 and 262144 close it without acting.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class TaskAction
  implements Action
{
  private final SelectMenu window;
  private final TeamPanel owner;

  TaskAction(TeamPanel owner, SelectMenu window)
  {
    this.owner = owner;
    this.window = window;
  }

  public final void execute()
  {
    if (GameCanvas.isKeyPressed(16))
    {
      TeamPanel.sendSecretMessage(owner, TeamPanel.getMembers(owner));
      UiResources.getInstance().removeWidget(window);
    } else if (GameCanvas.isKeyPressed(256))
    {
      PacketSender.sendTeamDisband();
      UiResources.getInstance().removeWidget(window);
    }
    else if (GameCanvas.isKeyPressed(32768)) {
      UiResources.getInstance().removeWidget(window);
    } else if ((!GameCanvas.isKeyPressed(131072)) && (!GameCanvas.isKeyPressed(8192))) {
      if ((GameCanvas.isKeyPressed(262144)) || (GameCanvas.isKeyPressed(32768)))
        UiResources.getInstance().removeWidget(window);
    }
    else {
      switch (window.getSelected())
      {
      case 0:
        TeamPanel.sendSecretMessage(owner, TeamPanel.getMembers(owner));

        break;
      case 1:
        PacketSender.sendTeamDisband();
      }
      UiResources.getInstance().removeWidget(window);
    }
  }
}
