/*
 * Stand-in for the HUD device: a plain Java program that speaks the app's protocol. It sends the UDP
 * discovery 2001 to the app's port 2423, connects to the app's TCP port 60000 when the app answers 2002,
 * answers the app's handshake 2001 with 2002 and its version, then answers what the app asks and keeps
 * what it is sent (rpm display, lights, hotspot, firmware), leaving 50 ms between two packets it sends
 * (the app takes one packet from each read). It prints one line for every packet it receives.
 * Run: java -cp target/classes standin.HudDevice [app address] [version]
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class HudDevice {

	public static final int APP_UDP_PORT = 2423;
	public static final int APP_TCP_PORT = 60000;
	public static final String DEFAULT_VERSION = "HUD_C3_GARDA_261101";
	private static final Charset GB2312 = Charset.forName("GB2312");

	/** one packet the HUD received: command, type (signed 16 bits) and payload */
	public static class Packet {
		public final int cmd;
		public final int type;
		public final byte[] data;

		Packet(int cmd, int type, byte[] data) {
			this.cmd = cmd;
			this.type = type;
			this.data = data;
		}

		public int getInt(int offset) {
			return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		}

		public double getDouble(int offset) {
			return ByteBuffer.wrap(data, offset, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
		}

		public String getText(int offset, int length) {
			return new String(data, offset, length, GB2312);
		}

		@Override
		public String toString() {
			return cmd + " type " + type + ": " + decode();
		}

		/** the payload as the command carries it: 4-byte ints, 8-byte doubles or GB2312 text */
		private String decode() {
			if (data.length == 0) {
				return "";
			}
			switch (cmd) {
			case 2004:
				if (type == 1 || type == 2 || type == 5) {
					return getText(0, data.length);
				}
				return type == 16 || type == 17 ? String.valueOf(getDouble(0)) : ints(0, data.length);
			case 2009:
			case 2013:
				return getText(8, getInt(0)) + " " + getText(8 + getInt(0), getInt(4));
			case 2015:
				return getInt(0) + " " + getText(8, getInt(4));
			case 2100:
				return ints(0, 8) + " " + getText(8, data.length - 8);
			case 2005:
			case 2102:
				return type == -2 ? ints(0, data.length) : data.length + " bytes";
			default:
				return data.length % 4 == 0 ? ints(0, data.length) : getText(0, data.length);
			}
		}

		private String ints(int from, int to) {
			StringBuilder sb = new StringBuilder();
			for (int i = from; i + 4 <= to; i += 4) {
				sb.append(i > from ? " " : "").append(getInt(i));
			}
			return sb.toString();
		}
	}

	private final String appAddress;
	private final String version;
	/** false plays a HUD that stops answering the time sync (2012) with its heartbeat (2028) */
	public volatile boolean answerTimeSync = true;
	/** the status it answers the settings (2014, 2019, 2023) with: 0 done, otherwise failed */
	public volatile int answerStatus;
	/** rpm display switch: 0 hide, 1 show */
	public volatile int rpm = 1;
	public volatile int lightMode;
	/** by 2022 type: 0 auto light, 1 high/low beam light, 2 light, 3 backlight */
	public final int[] lights = { 50, 0, 60, 70 };
	public volatile String ssid;
	public volatile String key;
	private byte[] firmware;
	private int firmwareStart;
	private volatile byte[] firmwareDone;

	private final List<Packet> received = new ArrayList<Packet>();
	private volatile Socket socket;
	private long lastSent;
	private volatile boolean stopped;
	private Thread thread;
	private int seq;

	public HudDevice(String appAddress, String version) {
		this.appAddress = appAddress;
		this.version = version;
	}

	public static void main(String[] args) throws Exception {
		HudDevice hud = new HudDevice(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? args[1] : DEFAULT_VERSION);
		hud.start();
		hud.thread.join();
	}

	public void start() {
		thread = new Thread("hud") {
			@Override
			public void run() {
				try {
					discover();
					serve();
				} catch (IOException e) {
					if (!stopped) {
						System.out.println("HUD: " + e);
					}
				}
				System.out.println("HUD: link ended");
			}
		};
		thread.start();
	}

	/** ends the link, as a HUD that is switched off */
	public void stop() {
		stopped = true;
		closeSocket();
	}

	public boolean isLinked() {
		return socket != null && !socket.isClosed();
	}

	public synchronized List<Packet> received() {
		return new ArrayList<Packet>(received);
	}

	/** the firmware the app sent, once 2104 has ended the transfer */
	public byte[] firmware() {
		return firmwareDone;
	}

	/** waits for the first received packet of that command (and type, unless null) */
	public synchronized Packet waitFor(int cmd, Integer type, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		for (int from = 0;; ) {
			for (; from < received.size(); from++) {
				Packet p = received.get(from);
				if (p.cmd == cmd && (type == null || p.type == type)) {
					return p;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
	}

	private void discover() throws IOException {
		DatagramSocket udp = new DatagramSocket();
		try {
			udp.setSoTimeout(1000);
			byte[] buffer = new byte[1024];
			while (!stopped) {
				byte[] msg = pack(2001, -1, new byte[0]);
				udp.send(new DatagramPacket(msg, msg.length, InetAddress.getByName(appAddress), APP_UDP_PORT));
				try {
					DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
					udp.receive(reply);
					if (reply.getLength() >= 17 && (buffer[11] & 0xFF | (buffer[12] & 0xFF) << 8) == 2002) {
						System.out.println("HUD: found the app, connecting");
						socket = new Socket(appAddress, APP_TCP_PORT);
						socket.setTcpNoDelay(true);
						return;
					}
				} catch (SocketTimeoutException e) {
					// ask again
				}
			}
		} finally {
			udp.close();
		}
	}

	private void serve() throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		while (!stopped) {
			byte[] head = new byte[11];
			in.readFully(head);
			int length = head[8] & 0xFF | (head[9] & 0xFF) << 8;
			byte[] body = new byte[length + (length > 0 ? 2 : 1)];
			in.readFully(body);
			if ((head[0] & 0xFF) != 0xAA || (head[1] & 0xFF) != 0xBB || xor(head, 0, 10) != head[10]
					|| (length > 0 && xor(body, 0, length) != body[length])) {
				System.out.println("HUD: damaged packet dropped");
				continue;
			}
			ByteBuffer seg = ByteBuffer.wrap(body, 0, length).order(ByteOrder.LITTLE_ENDIAN);
			int cmd = seg.getShort() & 0xFFFF;
			int type = seg.getShort();
			byte[] data = new byte[seg.getShort() & 0xFFFF];
			seg.get(data);
			Packet packet = new Packet(cmd, type, data);
			System.out.println("HUD <- " + packet);
			synchronized (this) {
				received.add(packet);
				notifyAll();
			}
			answer(packet);
		}
	}

	private void answer(Packet p) throws IOException {
		switch (p.cmd) {
		case 2001:
			send(2002, version.getBytes(GB2312));
			break;
		case 2012:
			if (answerTimeSync) {
				send(2028, new byte[0]);
			}
			break;
		case 2016:
			send(2017, ints(rpm));
			break;
		case 2018:
			if (answerStatus == 0) {
				rpm = p.getInt(0);
			}
			send(2019, ints(answerStatus));
			break;
		case 2020:
			send(2021, ints(lightMode, lights[0], lights[1], lights[2], lights[3]));
			break;
		case 2022:
			if (answerStatus == 0) {
				lights[p.getInt(0)] = p.getInt(4);
			}
			send(2023, ints(answerStatus));
			break;
		case 2013:
			if (answerStatus == 0) {
				ssid = p.getText(8, p.getInt(0));
				key = p.getText(8 + p.getInt(0), p.getInt(4));
			}
			send(2014, ints(answerStatus));
			break;
		case 2100:
			firmwareStart = p.getInt(0);
			firmware = new byte[p.getInt(4)];
			send(2101, ints(0));
			break;
		case 2102:
			int address = p.getInt(0);
			System.arraycopy(p.data, 4, firmware, address - firmwareStart, Math.min(p.data.length - 4, firmware.length - (address - firmwareStart)));
			send(2103, ints(address, 0));
			break;
		case 2104:
			firmwareDone = firmware;
			send(2105, ints(0));
			break;
		case 2030:
		case 2031:
			closeSocket();
			break;
		default:
			break;
		}
	}

	private void closeSocket() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	private synchronized void send(int cmd, byte[] data) throws IOException {
		long gap = lastSent + 50 - System.currentTimeMillis();
		if (gap > 0) {
			try {
				Thread.sleep(gap);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		OutputStream out = socket.getOutputStream();
		out.write(pack(cmd, -1, data));
		out.flush();
		lastSent = System.currentTimeMillis();
	}

	/** AA BB | 01 | seq | 4 reserved | length | head XOR | cmd type len payload | data XOR | FF */
	private byte[] pack(int cmd, int type, byte[] payload) {
		ByteArrayOutputStream msg = new ByteArrayOutputStream();
		ByteBuffer seg = ByteBuffer.allocate(6 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		seg.putShort((short) cmd).putShort((short) type).putShort((short) payload.length).put(payload);
		byte[] data = seg.array();
		byte[] head = { (byte) 0xAA, (byte) 0xBB, 1, (byte) seq++, 0, 0, 0, 0, (byte) data.length, (byte) (data.length >> 8), 0 };
		head[10] = xor(head, 0, 10);
		msg.write(head, 0, head.length);
		msg.write(data, 0, data.length);
		msg.write(xor(data, 0, data.length));
		msg.write(0xFF);
		return msg.toByteArray();
	}

	private static byte xor(byte[] b, int from, int to) {
		byte x = 0;
		for (int i = from; i < to; i++) {
			x ^= b[i];
		}
		return x;
	}

	private static byte[] ints(int... values) {
		ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : values) {
			b.putInt(v);
		}
		return b.array();
	}
}
