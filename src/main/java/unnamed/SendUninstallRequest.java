/*
 * Follows the same confirm flow as the refine request but sends message 6007 with only the item's
 * id. On key 0x20000 or 0x2000 it closes the dialog and sends, unless the connection reports busy;
 * key 0x40000 only closes the dialog.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class SendUninstallRequest
    implements Action
{

    SendUninstallRequest(ItemBagScreen itemBagScreen, MessageDialog messageDialog, Item2 item)
    {
        activeDialog = messageDialog;
        thisItem = item;
    }

    public final void execute()
    {
        if(GameCanvas.isKeyPressed(0x20000) || GameCanvas.isKeyPressed(0x2000))
        {
            UiResources.getInstance().removeWidget(activeDialog);
            PacketSender connection = GameManager.getInstance().connection;
            int index = thisItem.id;
            (new StringBuffer()).append("\u5378\u8f7d\u9053\u5177 sendActorItemUninstall layer = ").append(1)
                    .append(" index = ").append(index).toString();
            // A busy connection drops the request after the dialog has already closed, and nothing
            // retries it.
            if(!connection.isBusy())
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                try
                {
                    // The payload is 5 bytes: a 1 byte, then the id as a big-endian int, so id 7
                    // gives 01 00000007. The refine request writes 0 here and adds the count.
                    out.writeByte(1);
                    out.writeInt(index);
                    GameManager.getInstance().getSocket().sendMessageNoTag(0, 6007, bytes.toByteArray());
                }
                catch(IOException e)
                {
                    // a failed write drops the request
                }
                finally
                {
                    // Separate try blocks mean a failed close of one stream still lets the other
                    // close.
                    try
                    {
                        out.close();
                    }
                    catch(IOException e) {}
                    try
                    {
                        bytes.close();
                    }
                    catch(IOException e) {}
                }
            }
        } else
        if(GameCanvas.isKeyPressed(0x40000))
            UiResources.getInstance().removeWidget(activeDialog);
    }

    private final MessageDialog activeDialog;
    private final Item2 thisItem;
}
