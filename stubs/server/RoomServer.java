/*
 * Stand-in for the KTV room server and the central server, which command the room's players and
 * can't be had here. It speaks NetWorker's protocol on one TCP port: a request is "AD01" followed by
 * the upper-case hex of DES/CBC/PKCS5 (key and IV as PubStaticFunc holds them) of the UTF-8 message
 * VERSION "#" FDBM "@" COMMAND ["@" args...]; the answer is one UTF-8 line. Answers are computed
 * from the data file and from each room's state (queue, song playing, player settings).
 *
 * Run: java stubs/server/RoomServer.java PORT DATAFILE   (sample data: stubs/server/rooms.txt)
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RoomServer {
	private static final byte[] DES_KEY = "CHANGEME".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] DES_IV = "CHANGEME".getBytes(StandardCharsets.US_ASCII);
	private static final String[] ATMOSPHERES = {"鼓掌", "欢呼", "倒彩", "祝福"};

	/** A room's state as the commands change it. */
	public static class Room {
		public final String name;
		public final List<String> queue = new ArrayList<String>();
		public String current;
		public boolean playing;
		public boolean original = true;
		public int micVolume = 5, ampVolume = 5;
		public String atmosphere, marquee;
		public int serviceCalls;

		Room(String name) {
			this.name = name;
		}
	}

	private final Map<String, String[]> branches = new LinkedHashMap<String, String[]>();
	private final Map<String, Room> rooms = new HashMap<String, Room>();
	private final Map<String, String[]> songs = new LinkedHashMap<String, String[]>();
	private final Map<String, List<String>> hits = new HashMap<String, List<String>>();
	private final List<String[]> ringbacks = new ArrayList<String[]>();
	private final List<String[]> promotions = new ArrayList<String[]>();
	private ServerSocket serverSocket;
	private Thread acceptor;

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java stubs/server/RoomServer.java PORT DATAFILE");
			System.exit(2);
		}
		RoomServer server = new RoomServer(Paths.get(args[1]));
		int port = server.start(Integer.parseInt(args[0]));
		System.out.println("RoomServer listening on port " + port);
	}

	/**
	 * Loads the data file: one record per line, fields separated by "|", "#" starts a comment.
	 * Records: branch|fwbm|name|innerHost:port|outerHost:port, room|VODNUM|name,
	 * song|gqbm|name|singer, jqph|gqbm..., xgsf|gqbm..., ringback|gqbm|name|singer|exid,
	 * promotion|cs|fdmc|fdbm|yhnr|xturl|dturl.
	 */
	public RoomServer(Path dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "branch":
				String[] inner = f[3].split(":"), outer = f[4].split(":");
				branches.put(f[1], new String[] {f[2], inner[0], inner[1], outer[0], outer[1]});
				break;
			case "room":
				rooms.put(f[1], new Room(f[2]));
				break;
			case "song":
				songs.put(f[1], new String[] {f[1], f[2], f[3]});
				break;
			case "jqph":
			case "xgsf":
				hits.put(f[0], List.of(f).subList(1, f.length));
				break;
			case "ringback":
				ringbacks.add(new String[] {f[1], f[2], f[3], f[4]});
				break;
			case "promotion":
				promotions.add(new String[] {f[1], f[2], f[3], f[4], f[5], f[6]});
				break;
			default:
				throw new IOException("unknown record: " + line);
			}
		}
	}

	/** Listens on this machine's loopback address (0 picks a free port); returns the port. */
	public int start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "RoomServer");
		acceptor.start();
		return serverSocket.getLocalPort();
	}

	/** Returns once the port is free again: a pending accept holds it until it has returned. */
	public void stop() throws IOException, InterruptedException {
		serverSocket.close();
		acceptor.join();
	}

	public synchronized Room room(String vodnum) {
		return rooms.get(vodnum);
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(10000);
			InputStream in = s.getInputStream();
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			String message = null;
			int n;
			while (message == null && (n = in.read(buf)) > 0) {
				request.write(buf, 0, n);
				message = decrypt(request.toString(StandardCharsets.US_ASCII));
			}
			if (message == null) return;
			OutputStream out = s.getOutputStream();
			out.write((answer(message) + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			// the client went away
		}
	}

	/** The message, once the hex after "AD01" is whole and decrypts; null until then. */
	static String decrypt(String request) {
		if (!request.startsWith("AD01")) return null;
		String hex = request.substring(4);
		if (hex.isEmpty() || hex.length() % 16 != 0) return null;
		byte[] data = new byte[hex.length() / 2];
		try {
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY)),
					new IvParameterSpec(DES_IV));
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** Answers one message: VERSION "#" FDBM "@" COMMAND ["@" args...]. */
	public synchronized String answer(String message) {
		String[] f = message.substring(message.indexOf('#') + 1).split("@", -1);
		String command = f.length > 1 ? f[1] : "";
		String arg = f.length > 2 ? f[2] : "";
		switch (command) {
		case "test":
			return "0@连接正常";
		case "hqfwdz":
			return branch(f[0]);
		case "gxfw":
			return rows(branchRows());
		case "hqyhxx":
			return rows(promotions);
		case "jqph":
		case "xgsf":
			return rows(hitRows(command));
		case "ssgq":
			return rows(songRows(arg, false));
		case "gxgq":
			return rows(songRows(arg, true));
		case "gxlb":
			return rows(singerRows(arg));
		case "dgzf":
			return rows(ringbackRows(arg));
		case "dgzffs":
			return ringbackSend(arg, f.length > 3 ? f[3] : "", f.length > 4 ? f[4] : "");
		default:
			Room room = rooms.get(arg);
			if (!isRoomCommand(command)) return "1@未知命令:" + command;
			if (room == null) return "2@包厢编号错误:" + arg;
			return roomCommand(room, command, f);
		}
	}

	private static boolean isRoomCommand(String command) {
		return List.of("bxbd", "dbgq", "bf", "ztbf", "qhyc", "qhbc", "fwl", "dqbfgq", "dbkzqg",
				"dbkzqf", "mkfj", "mkfz", "gfj", "gfz", "dbkzpmd", "ydgq", "ydgqzd", "ydgqsc")
				.contains(command);
	}

	private String roomCommand(Room room, String command, String[] f) {
		String value = f.length > 3 ? f[3] : "";
		switch (command) {
		case "bxbd":
			return "0@绑定成功@" + room.name;
		case "dbgq":
			int ordered = 0;
			for (String code : value.split("#")) {
				if (songs.containsKey(code)) {
					room.queue.add(code);
					ordered++;
				}
			}
			return ordered == 0 ? "1@歌曲不存在" : "0@已点" + ordered + "首";
		case "bf":
			if (room.current == null && !room.queue.isEmpty()) room.current = room.queue.remove(0);
			room.playing = room.current != null;
			return room.playing ? "0@开始播放" + songName(room.current) : "1@没有可播放的歌曲";
		case "ztbf":
			room.playing = false;
			return "0@已暂停";
		case "dbkzqg":
			room.current = room.queue.isEmpty() ? null : room.queue.remove(0);
			room.playing = room.current != null;
			return room.playing ? "0@切到" + songName(room.current) : "0@已切歌，没有待播歌曲";
		case "dqbfgq":
			return room.current == null ? "0@没有正在播放的歌曲" : "0@正在播放@" + songName(room.current);
		case "qhyc":
		case "qhbc":
			room.original = command.equals("qhyc");
			return "0@已切换到" + (room.original ? "原唱" : "伴唱");
		case "fwl":
			room.serviceCalls++;
			return "0@已呼叫服务员(" + room.serviceCalls + ")";
		case "dbkzqf":
			int n = value.matches("[0-3]") ? Integer.parseInt(value) : -1;
			if (n < 0) return "1@气氛编号错误:" + value;
			room.atmosphere = ATMOSPHERES[n];
			return "0@气氛:" + room.atmosphere;
		case "mkfj":
		case "mkfz":
			room.micVolume = Math.max(0, Math.min(10, room.micVolume + (command.equals("mkfz") ? 1 : -1)));
			return "0@麦克风音量" + room.micVolume;
		case "gfj":
		case "gfz":
			room.ampVolume = Math.max(0, Math.min(10, room.ampVolume + (command.equals("gfz") ? 1 : -1)));
			return "0@功放音量" + room.ampVolume;
		case "dbkzpmd":
			room.marquee = value;
			return "0@跑马灯:" + value;
		case "ydgq":
			List<String[]> queued = new ArrayList<String[]>();
			for (String code : room.queue) queued.add(songs.get(code));
			return rows(queued);
		default: // ydgqzd, ydgqsc
			if (!room.queue.remove(value)) return "1@歌曲不在已点列表:" + value;
			if (command.equals("ydgqzd")) room.queue.add(0, value);
			return command.equals("ydgqzd") ? "0@已置顶" + songName(value) : "0@已删除" + songName(value);
		}
	}

	/** The branch record for a code sent as a number ("3" finds branch "03"). */
	private String branch(String code) {
		for (Map.Entry<String, String[]> e : branches.entrySet()) {
			if (e.getKey().equals(code) || (code.matches("\\d+") && e.getKey().matches("\\d+")
					&& Integer.parseInt(e.getKey()) == Integer.parseInt(code))) {
				return String.join("@", e.getValue()) + "@";
			}
		}
		return "1@分店不存在:" + code;
	}

	private List<String[]> branchRows() {
		List<String[]> result = new ArrayList<String[]>();
		for (Map.Entry<String, String[]> e : branches.entrySet()) {
			String[] b = e.getValue();
			result.add(new String[] {e.getKey(), b[0], b[1], b[2]});
		}
		return result;
	}

	private List<String[]> hitRows(String list) {
		List<String[]> result = new ArrayList<String[]>();
		for (String code : hits.getOrDefault(list, List.of())) {
			if (songs.containsKey(code)) result.add(songs.get(code));
		}
		return result;
	}

	/** Songs whose name or singer contains text, or, bySinger, whose singer is text. */
	private List<String[]> songRows(String text, boolean bySinger) {
		List<String[]> result = new ArrayList<String[]>();
		for (String[] song : songs.values()) {
			if (bySinger ? song[2].equals(text) : song[1].contains(text) || song[2].contains(text)) {
				result.add(song);
			}
		}
		return result;
	}

	private List<String[]> singerRows(String text) {
		Set<String> singers = new LinkedHashSet<String>();
		for (String[] song : songs.values()) {
			if (song[2].contains(text)) singers.add(song[2]);
		}
		List<String[]> result = new ArrayList<String[]>();
		for (String singer : singers) result.add(new String[] {singer});
		return result;
	}

	private List<String[]> ringbackRows(String text) {
		List<String[]> result = new ArrayList<String[]>();
		for (String[] item : ringbacks) {
			if (item[1].contains(text) || item[2].contains(text)) result.add(item);
		}
		return result;
	}

	private String ringbackSend(String exid, String sendNumber, String receiveNumber) {
		for (String[] item : ringbacks) {
			if (item[3].equals(exid)) return "0@已从" + sendNumber + "向" + receiveNumber + "送出" + item[1];
		}
		return "1@祝福编号错误:" + exid;
	}

	private String songName(String code) {
		String[] song = songs.get(code);
		return song == null ? code : song[1];
	}

	/** Rows joined by "@@", each row's fields by "@"; the answer ends with "@@". */
	private static String rows(List<String[]> rows) {
		StringBuilder sb = new StringBuilder();
		for (String[] row : rows) sb.append(String.join("@", row)).append("@@");
		return sb.toString();
	}
}
