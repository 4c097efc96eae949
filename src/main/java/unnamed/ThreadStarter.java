/*
 * The constructor starts a new thread that runs SocketConnection.writeLoop for the given
 * connection; an InterruptedException simply ends that thread.
 */
package unnamed;

final class ThreadStarter implements Runnable
{
	@Override
	public final void run()
	{
		try
		{
			SocketConnection.writeLoop(socketconnection);
		}
		catch (InterruptedException interruptedexception)
		{
			return;
		}
	}
	
	private final SocketConnection socketconnection;
	
	ThreadStarter(SocketConnection socketconnection1)
	{
		socketconnection = socketconnection1;
		(new Thread(this)).start();
	}
}
