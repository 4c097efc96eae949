/*
 * On key 0x20000 or 0x2000 it closes the confirmation dialog and, unless the connection reports
 * busy, sends message 6003 with the item's id and count. Key 0x40000 only closes the dialog.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class SendRefineRequest
    implements Action
{

    SendRefineRequest(ItemBagScreen itemBagScreen, MessageDialog messageDialog, Item2 item)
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
            int count = thisItem.count;
            // When the connection is busy, nothing is sent and nothing is retried, though the
            // dialog is already gone.
            if(!connection.isBusy())
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                try
                {
                    // The payload is 9 bytes: a 0 byte, then id and count as big-endian ints. For
                    // example, id 7 with count 3 gives 00 00000007 00000003.
                    out.writeByte(0);
                    out.writeInt(index);
                    out.writeInt(count);
                    GameManager.getInstance().getSocket().sendMessageNoTag(0, 6003, bytes.toByteArray());
                }
                catch(IOException e)
                {
                    // A write failure prints the stack trace and drops the request.
                    e.printStackTrace();
                }
                finally
                {
                    // Each stream is closed in its own try, so a failure on one does not skip the
                    // other.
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
