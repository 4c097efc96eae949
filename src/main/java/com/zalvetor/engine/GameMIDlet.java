/*
 * MIDlet entry point that creates the game canvas and the manager. On first start it shows the
 * canvas, starts the manager's thread and finds the server: a host and port stored in the record
 * store win, otherwise a background request asks a look-up service. Later starts only notify the
 * canvas again, pause hides it, and destroy clears the display and may pass a saved URL to the
 * platform before exiting.
 */
package com.zalvetor.engine;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.PhoneNumberFetcher;
import unnamed.ItemPanel;
import unnamed.GameUtils;

public class GameMIDlet extends MIDlet
{
	public static GameMIDlet instance;
	public static GameCanvas gameCanvas;
	public static boolean openUrlOnExit = false;
	public static String exitUrl = null;
	private PhoneNumberFetcher serverInfoRequest;
	public static boolean ipConfigured = false;
	
	public GameMIDlet()
	{
		instance = this;
		gameCanvas = new ItemPanel();
		GameManager.create(gameCanvas);
	}
	
	public void startApp()
	{
		// No current displayable means a first start; a resume with the canvas already shown takes
		// the else branch.
		if (Display.getDisplay(this).getCurrent() == null)
		{
			Display.getDisplay(this).setCurrent(gameCanvas);
			GameManager.serverHost = address(GameManager.serverHost);
			GameManager.getInstance().startThread();
			
			if (GameUtils.hasRecordStore("ipaddress"))
			{
				byte[] ipData = GameUtils.loadRecord("ipaddress", 1);
				try {
					if (ipData == null)
						throw new Exception();
					ByteArrayInputStream inputStream = new ByteArrayInputStream(ipData);
					DataInputStream dis = new DataInputStream(inputStream);
					// The record holds a UTF host followed by an int port. A missing or short
					// record keeps the current values and only prints the trace, and ipConfigured
					// is set either way.
					GameManager.serverHost = dis.readUTF();
					GameManager.serverPort = dis.readInt();
					inputStream.close();
					dis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				GameMIDlet.ipConfigured = true;
			}
			else
			{
				StringBuffer sb = new StringBuffer("service/findServerInfo?pcOrPh=1");

				// The look-up runs on its own thread, so startApp returns without waiting for the
				// network.
				serverInfoRequest = new PhoneNumberFetcher(sb.toString(), address("203.0.113.10") + ":8080", false);
				serverInfoRequest.setRequestType((byte) 1);
				new Thread(serverInfoRequest).start();
			}
		}
		else if (Display.getDisplay(this).getCurrent() == gameCanvas)
		{
			gameCanvas.showNotify();
		}
	}
	
	/**
	 * The system property Server-Host, when set, stands in for each fixed address the code names
	 * (service look-up, game server, carrier gateway); the ports stay the code's own.
	 */
	public static String address(String fixedHost)
	{
		String host = System.getProperty("Server-Host");
		return host == null ? fixedHost : host;
	}

	public void pauseApp()
	{
		gameCanvas.hideNotify();
	}
	
	public void destroyApp(boolean unconditional)
	{
		Display.getDisplay(this).setCurrent(null);
		
		if (openUrlOnExit)
		{
			try {
				String hotUrl = "打开URL : " + exitUrl;
				// platformRequest asks the device to open the URL; a ConnectionNotFoundException
				// is logged and exit goes on.
				if (exitUrl != null)
					platformRequest(exitUrl);
			} catch (ConnectionNotFoundException e) {
				GameUtils.logException(e);
			}
		}
		gameCanvas = null;
		notifyDestroyed();
	}

}
