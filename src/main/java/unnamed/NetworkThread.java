/*
 * Base for a connection thread whose subclass supplies run and the two send methods; create always
 * returns a SocketConnection. Two FIFO queues pass data between threads. Raw byte blocks go
 * through inbox, guarded by inboxLock, and ByteBlock messages go through messageQueue, guarded by
 * messageLock. Each taker waits on its lock while the queue is empty, until the matching enqueue
 * method notifies. buildPacket and parseHeader handle a 10-byte header, sendBytes forwards data to
 * the GameManager, and close2 releases the streams and connection and clears running.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

import com.zalvetor.engine.GameManager;

public abstract class NetworkThread implements Runnable {

	protected String host = null;
	protected String path = null;
	protected int port;
	protected boolean running;
	protected GameManager engine = null;
	protected StreamConnection connection = null;
	protected InputStream input;
	protected OutputStream output;
	/**
	 * Vector methods are synchronized, so each add and remove is atomic on its own. The byte-array
	 * locks exist only for wait and notifyAll.
	 */
	private Vector inbox = new Vector(5, 5);
	private Vector messageQueue = new Vector(5, 5);
	private byte[] inboxLock = new byte[0];
	private byte[] messageLock = new byte[0];
	public static int sentCount = 0;
	public static int protocolType = 0;
	private static byte protocolVersion = 1;
	public static int lastSeq = 0;

	public static NetworkThread create(String host, int port, GameManager engine) {
		NetworkThread t = null;
		SocketConnection sc = null;
		sc = new SocketConnection(host, port, engine);
		return t = sc;
	}

	protected NetworkThread() {
	}

	public void onOpen() {
	}

	/**
	 * Closes input, output and then the connection, nulling each. An exception on one is logged
	 * and the rest are still closed, and running is still set to false.
	 */
	public void close2() {
		try {
			if (this.input != null) {
				this.input.close();
				this.input = null;
			}
		} catch (Exception e) {
			GameUtils.logException(e);
		}
		try {
			if (this.output != null) {
				this.output.close();
				this.output = null;
			}
		} catch (Exception e) {
			GameUtils.logException(e);
		}
		try {
			if (this.connection != null) {
				this.connection.close();
				this.connection = null;
			}
		} catch (Exception e) {
			GameUtils.logException(e);
		}
		this.running = false;
	}

	public void onClose() {
	}

	protected final void enqueueBytes(byte[] block) {
		this.inbox.addElement(block);
		synchronized (this.inboxLock) {
			this.inboxLock.notifyAll();
		}
	}

	/**
	 * Waits at most once, and only while inbox is empty. If the queue is still empty after the
	 * wait ends, this returns null, so callers must handle null. Otherwise it removes and returns
	 * the oldest block at index 0.
	 */
	protected final byte[] takeBytes() throws InterruptedException {
		synchronized (this.inboxLock) {
			if (this.inbox.isEmpty()) {
				this.inboxLock.wait();
			}
		}
		byte[] block = null;
		if (!this.inbox.isEmpty()) {
			block = (byte[]) this.inbox.elementAt(0);
			this.inbox.removeElementAt(0);
		}
		return block;
	}

	protected final void enqueueMessage(ByteBlock msg) {
		this.messageQueue.addElement(msg);
		synchronized (this.messageLock) {
			this.messageLock.notifyAll();
		}
	}

	/**
	 * Same single-wait pattern as takeBytes: returns the oldest message, or null if the queue is
	 * still empty after the wait.
	 */
	protected final ByteBlock takeMessage() throws InterruptedException {
		synchronized (this.messageLock) {
			if (this.messageQueue.isEmpty()) {
				this.messageLock.wait();
			}
		}
		ByteBlock msg = null;
		if (!this.messageQueue.isEmpty()) {
			msg = (ByteBlock) this.messageQueue.elementAt(0);
			this.messageQueue.removeElementAt(0);
		}
		return msg;
	}

	public abstract boolean sendMessageNoTag(int messageId, int seq,
			byte[] payload);

	public abstract boolean sendMessage(int messageId, int flags, int seq,
			byte[] payload);

	/**
	 * The header is the version byte, the low 8 bits of messageId, a big-endian int seq and a
	 * big-endian int payload length, 10 bytes in all, followed by the payload. For example,
	 * messageId 5, seq 7 and a 3-byte payload give a 13-byte packet: 01 05 00 00 00 07 00 00 00
	 * 03, then the payload. A null payload throws NullPointerException before the try.
	 */
	public static byte[] buildPacket(int messageId, int seq, byte[] payload) {
		int totalLen = 10 + payload.length;
		byte[] packet = new byte[totalLen];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeByte(protocolVersion);
			dos.writeByte(messageId);
			dos.writeInt(seq);
			dos.writeInt(payload.length);
			byte[] header = baos.toByteArray();
			System.arraycopy(header, 0, packet, 0, 10);
			System.arraycopy(payload, 0, packet, 10, payload.length);
			dos.close();
			baos.close();
		} catch (IOException e) {
			GameUtils.logException(e);
		}
		return packet;
	}

	/**
	 * The layout read here differs from buildPacket: the first byte is skipped and the second must
	 * equal 1. The two ints are stored in the statics sentCount and lastSeq before the version
	 * check, so they change even when this returns false. Short input or a wrong version is logged
	 * and yields false.
	 */
	public final boolean parseHeader(byte[] data) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			dis.readByte();
			byte version = dis.readByte();
			sentCount = dis.readInt();
			lastSeq = dis.readInt();
			if (version != 1) {
				throw new Exception();
			}
			return true;
		} catch (Exception e) {
			GameUtils.logException(e);
			return false;
		}
	}

	/**
	 * Hands data to the engine with 0 as the first argument, and does nothing when no engine is
	 * set.
	 */
	public final void sendBytes(byte[] data) {
		if (this.engine != null) {
			this.engine.onPacket(0, data);
		}
	}

	public abstract void run();
}
