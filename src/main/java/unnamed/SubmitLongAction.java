/*
 * Confirms a request on the social page and sends it as message 551. Key 0x20000 or 0x2000 builds
 * the body from the page's selected id, name, a kind byte, a scaled amount and the joined options,
 * then resets the page and closes the dialog. Key 0x40000 only closes the dialog.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class SubmitLongAction implements Action
{
	public final void execute()
	{
		if (!GameCanvas.isKeyPressed(0x20000)
				&& !GameCanvas.isKeyPressed(0x2000))
		{
			if (GameCanvas.isKeyPressed(0x40000))
			{
				UiResources.getInstance().removeWidget(yesnodialog);
			}
			return;
		}
		String s = "";
		// The options are joined with no separator, so entries "a" and "b" become "ab".
		for (int i = 0; i < SocialPage.optionsOf(social).length; i++)
		{
			s = (new StringBuffer()).append(s)
					.append(SocialPage.optionsOf(social)[i]).toString();
		}
		PacketSender socketconnection = GameManager.getInstance().connection;
		long selectedId = SocialPage.selectedIdOf(social);
		String selectedName = SocialPage.selectedNameOf(social);
		byte zeroKind = SocialPage.zeroKind(social);
		// The page amount is multiplied by 10000 before sending, so an amount of 3 goes out as
		// 30000.
		long amount = SocialPage.amountOf(social) * 10000;
		if (!socketconnection.failsToAcquire())
		{
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			try
			{
				// Field order is long id, UTF name, byte kind, long amount and UTF options;
				// writeUTF puts a 2-byte length before each string.
				dataoutputstream
						.writeLong(selectedId);
				dataoutputstream.writeUTF(selectedName);
				dataoutputstream
						.writeByte(zeroKind);
				dataoutputstream
						.writeLong(amount);
				dataoutputstream.writeUTF(s);
				GameManager.getInstance()
						.getSocket()
						.sendMessage(
								(byte) 4,
								(byte) 0,
								(short) 551,
								bytearrayoutputstream
										.toByteArray());
				dataoutputstream.close();
				bytearrayoutputstream.close();
			}
			catch (IOException ioexception)
			{
				ioexception.printStackTrace();
			}
		}
		// The tab and subMode are reset even when failsToAcquire() blocked the send.
		SocialPage.resetTab(social, 0);
		social.subMode = 0;
		UiResources.getInstance().removeWidget(yesnodialog);
	}
	
	SubmitLongAction(SocialPage socialpage, MessageDialog messagedialog)
	{
		social = socialpage;
		yesnodialog = messagedialog;
	}
	
	private final MessageDialog yesnodialog;
	private final SocialPage social;
}
