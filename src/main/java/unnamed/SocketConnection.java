/*
 * Runs a socket connection for the engine. onOpen connects through Connector, reports success
 * (4080) or failure (4081) to the engine, and starts a thread whose run() hands queued outgoing
 * blocks to sendBytes 60 ms apart until close2 sets closed. readLoop polls the input, reads a
 * 10-byte header and then a body, and queues each block it receives; writeLoop writes queued byte
 * arrays. The closed flag separates a requested shutdown from a failure: only while it is false do
 * loop exits report 4081 and read errors call notifyError.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

public final class SocketConnection extends NetworkThread {
	private boolean closed;

	public SocketConnection(String host, int port,
			com.zalvetor.engine.GameManager engine) {
		this.engine = engine;
		int portValue = port;
		String pathValue = host;
		NetworkThread self = this;
		self.path = pathValue;
		self.port = portValue;
		StringBuffer sb;
		(sb = new StringBuffer()).append("socket://");
		sb.append(self.path);
		sb.append(":");
		sb.append(self.port);
		self.host = sb.toString();
		running = false;
	}

	public final void onOpen() {
		super.onOpen();
		closed = false;
		NetworkThread self = this;
		boolean flag = false;
		try {
			try {
				self.connection = (StreamConnection) Connector
						.open(self.host);
			} catch (SecurityException e) {
				self.engine.onPacket(4081, null);
				flag = true;
			}
			if (!flag) {
				self.input = ((InputConnection) self.connection)
						.openDataInputStream();
				self.output = ((OutputConnection) self.connection)
						.openDataOutputStream();
				self.running = true;
				self.engine.onPacket(4080, null);
			}
		} catch (IOException e) {
			self.engine.onPacket(4081, null);
		}
		BackgroundRunner runner = new BackgroundRunner(this);

		ThreadStarter starter = new ThreadStarter(this);

		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * closed is set before the superclass closes, so loops ending because of the close report
	 * nothing.
	 */
	public final void close2() {
		closed = true;
		super.close2();
	}

	public final void onClose() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeLong(System.currentTimeMillis());
			// The message has type 3 and seed 103, and its payload is the current time in
			// milliseconds as an 8-byte long.
			sendMessage(3, 0, 103, bytes.toByteArray());
			out.close();
			bytes.close();
		} catch (IOException e) {
			IOException error = e;
			GameUtils.logException(e);
		}
	}

	/**
	 * flags is not used; sendMessageNoTag below always builds type 4 whatever msgType it gets.
	 */
	public final boolean sendMessage(int msgType, int flags, int seed,
			byte[] data) {
		enqueueBytes(NetworkThread.buildPacket(msgType, seed, data));
		return true;
	}

	public final boolean sendMessageNoTag(int msgType, int seed, byte[] data) {
		enqueueBytes(NetworkThread.buildPacket(4, seed, data));
		return true;
	}

	public final void run() {
		try {
			while (!closed) {
				ByteBlock block;
				if ((block = takeMessage()) != null) {
					// The block's length is recorded in protocolType before sending, and its data
					// is dropped afterwards.
					protocolType = block.length;
					sendBytes(block.data);
					ByteBlock block2 = block;
					block.data = null;
					pause(60);
				}
			}
		} catch (InterruptedException e) {
			InterruptedException error = e;
			GameUtils.logException(e);
		}
		return;
	}

	private void notifyError() {
		running = false;
		if (engine != null) {
			engine.onPacket(4082, null);
		}
	}

	private boolean hasData() {
		int available;
		try {
			if ((available = input.available()) > 0) {
				return true;
			}
		} catch (IOException e) {
			IOException error = e;
			GameUtils.logException(e);
			notifyError();
		}
		return false;
	}

	/**
	 * Reads exactly length bytes in chunks of at most 1024; for example 2500 bytes takes at least
	 * three reads. Length 0 returns an empty array, and a negative length or an early end of
	 * stream throws IOException.
	 */
	private static byte[] readFully(InputStream stream, int length)
			throws IOException {
		if (length < 0) {
			throw new IOException();
		}
		int total = 0;
		int read = 0;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(
				length, 1024));
		byte[] chunk = new byte[Math.min(length, 1024)];
		while (total < length) {
			read = stream.read(chunk, 0, Math.min(chunk.length, length - total));
			// end of stream before the block was complete
			if (read < 0) {
				throw new IOException();
			}
			buffer.write(chunk, 0, read);
			total += read;
		}
		return buffer.toByteArray();
	}

	private static void pause(int ms) {
		try {
			if (ms > 0) {
				Thread.sleep(ms);
			}
			Thread.yield();
		} catch (InterruptedException e) {
			InterruptedException error = e;
			GameUtils.logException(e);
		}
	}

	static void readLoop(SocketConnection socket) {
		SocketConnection self = socket;
		while (self.running) {
			if (!self.hasData()) {
				pause(100);
			} else {
				SocketConnection conn = self;
				try {
					// The body length comes from NetworkThread.lastSeq and the block tag from
					// NetworkThread.sentCount, both read right after parseHeader accepts the
					// header; a rejected header aborts this read.
					if (!conn.parseHeader(readFully(conn.input, 10))) {
						throw new Exception();
					}
					byte[] bs = readFully(conn.input, NetworkThread.lastSeq);
					conn.enqueueMessage(new ByteBlock(conn,
							NetworkThread.sentCount, bs));
				} catch (Exception e) {
					String str = new StringBuffer().append("issueRead 异常 : ")
							.append(e.toString()).toString();
					// notifyError clears running, so an unrequested error also ends this loop.
					if (!conn.closed) {
						conn.notifyError();
					}
				}
			}
		}
		if (!self.closed) {
			self.engine.onPacket(4081, null);
		}
	}

	static void writeLoop(SocketConnection socket) throws InterruptedException {
		SocketConnection self = socket;
		while (self.running) {
			byte[] bs;
			if ((bs = self.takeBytes()) != null) {
				byte[] bs1 = bs;
				NetworkThread network = self;
				try {
					if (bs1 != null) {
						network.output.write(bs1);
						network.output.flush();
						// 4082 goes to the engine after each flushed write; a write exception
						// clears running instead, which ends the loop.
						network.engine.onPacket(4082, null);
					}
				} catch (Exception e) {
					SocketConnection conn = (SocketConnection) network;
					network.running = false;
				}
				pause(200);
			}
		}
		if (!self.closed) {
			self.engine.onPacket(4081, null);
		}
	}
}
