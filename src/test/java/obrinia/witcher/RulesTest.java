/*
 * Tests that call NetWorker's request and parse methods and DBfw directly, without any screen.
 * room() builds a NetWorker aimed at the test's room server, and answering() starts a one-shot
 * server that replies to each connection with the next given line, so that reply codes the room
 * server never sends can be tried. The checks cover how list replies become numbered row maps, how
 * a branch code sent as a number comes back, how reply codes map to string resource ids and how
 * the branch table keeps its rows.
 */
package obrinia.witcher;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import obrinia.witcher.db.DBfw;

/** The rules that the jobs rest on: NetWorker's parsers and error codes, and DBfw. */
public class RulesTest extends AppTest {
	/** These rules are called straight from the test, on the UI thread: no watch on it here. */
	@Before
	public void unwatchTheUiThread() {
		// Clears the JVM's default ProxySelector before each test.
		ProxySelector.setDefault(null);
	}

	private NetWorker room() {
		return new NetWorker(app.getVersion(), "12", "127.0.0.1", port, 3000);
	}

	/** A server on a free port that answers each connection with the next line. */
	private static int answering(String... lines) throws IOException {
		// Port 0 picks a free port on the loopback address, with a backlog of 50.
		ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket s = socket) {
				// Each line goes to one connection, in order. After writing, the server reads
				// until the client closes, so the socket is not closed under a client that is
				// still reading. With no lines the loop ends at once and the listening socket is
				// closed, so any connection is refused.
				for (String line : lines) {
					try (Socket client = s.accept()) {
						client.getOutputStream().write((line + "\n").getBytes(UTF_8));
						client.getInputStream().readAllBytes();
					}
				}
			} catch (IOException e) {
				// the test is over
			}
		}).start();
		return socket.getLocalPort();
	}

	@Test
	public void listRepliesBecomeNumberedRows() throws Exception {
		// Each hits row gets an "xh" number counted from 1, so the third row has "3".
		ArrayList<HashMap<String, String>> hits = room().getDataJQPH();
		assertEquals(3, hits.size());
		assertEquals("3", hits.get(2).get("xh"));
		assertEquals("1002", hits.get(2).get("gqbm"));
		assertEquals("甜蜜蜜", hits.get(2).get("gqmc"));
		assertEquals("邓丽君", hits.get(2).get("gx"));
		assertEquals("光良", room().getDataGX("光").get(0).get("value"));
		assertEquals("E1003", room().getDataDGZF("吻").get(0).get("exid"));
		// A search with no match gives an empty list, because the server's answer then has no
		// rows.
		assertTrue(room().getDataSSGQ("没有这首").isEmpty());
		HashMap<String, String> branch = room().getDataFW().get(1);
		assertEquals(Arrays.asList("03", "海岸店", "127.0.0.1"),
				Arrays.asList(branch.get("fwbm"), branch.get("fwmc"), branch.get("fwdz")));
		HashMap<String, String> promotion = room().getDataJPYH().get(1);
		assertEquals(Arrays.asList("广州", "海岸店", "03", "生日当天包厢免费", "xt03.png", "dt03.png"),
				Arrays.asList(promotion.get("cs"), promotion.get("fdmc"), promotion.get("fdbm"),
						promotion.get("yhnr"), promotion.get("xturl"), promotion.get("dturl")));
	}

	@Test
	public void centralBranchRecordKeepsTheTwoDigitCode() throws Exception {
		// The code goes out as the number 3; the room server matches it to the branch "03"
		// numerically, and the record keeps the two-digit code.
		HashMap<String, String> branch = new NetWorker().getDataFWDZ(3);
		assertEquals("03", branch.get("fwbm"));
		assertEquals("海岸店", branch.get("fwmc"));
		assertEquals(String.valueOf(port), branch.get("fwdk"));
		assertEquals("1", branch.get("wwdk"));
	}

	@Test
	public void commandRepliesMapToMessages() throws Exception {
		// The reply is split on "@": index 0 is the code, index 2 the message as a string resource
		// id, and index 3 the room name that the server appends after a successful bind.
		String[] bound = room().sendBXBD("120002");
		assertEquals(Arrays.asList("0", String.valueOf(R.string.bindok), "A02"),
				Arrays.asList(bound[0], bound[2], bound[3]));
		assertTrue(NetWorker.isBind);
		// An unknown room makes the server answer code 2, which gives vodnumerr. The three lines
		// after it get code 1: "9999" is no song, "1001" is not in the queue, and "7" is outside
		// the atmosphere numbers 0 to 3.
		assertEquals(String.valueOf(R.string.vodnumerr), room().sendBXBD("999999")[2]);
		assertEquals(String.valueOf(R.string.dbsb), room().sendDBGQ("120002", "9999#")[2]);
		assertEquals(String.valueOf(R.string.senderr), room().sendYDGQSC("120002", "1001")[2]);
		assertEquals(String.valueOf(R.string.senderr), room().sendDBKZQF("120002", "7")[2]);

		// answering() with no lines refuses the connection, so the send gives code "3" with
		// conerror, and CheckServer gives false.
		String[] down = new NetWorker(app.getVersion(), "12", "127.0.0.1", answering(), 3000).sendDBGQ("120002", "1001");
		assertEquals("3", down[0]);
		assertEquals(String.valueOf(R.string.conerror), down[2]);
		assertFalse(new NetWorker().CheckServer("12", "127.0.0.1", answering(), 3000));

		// Each call connects once and so takes the next line: code 4 gives connodeerr, 5 gives
		// conidcerr and 6 gives conivrerr, and the fourth line shows that code 4 means the same
		// for a bind.
		NetWorker odd = new NetWorker(app.getVersion(), "12", "127.0.0.1",
				answering("4@节点", "5@ID", "6@互拨", "4@节点"), 3000);
		assertEquals(String.valueOf(R.string.connodeerr), odd.sendDBKZQG("120002")[2]);
		assertEquals(String.valueOf(R.string.conidcerr), odd.sendDBKZQG("120002")[2]);
		assertEquals(String.valueOf(R.string.conivrerr), odd.sendDBKZQG("120002")[2]);
		assertEquals(String.valueOf(R.string.connodeerr), odd.sendBXBD("120002")[2]);
	}

	@Test
	public void branchTableKeepsOneRowPerCode() {
		DBfw fw = new DBfw();
		HashMap<String, String> record = new HashMap<String, String>();
		record.put("fwbm", "12");
		record.put("fwmc", "旧名");
		record.put("fwdz", "10.0.0.1");
		record.put("fwdk", "10011");
		record.put("wwdz", "10.0.0.2");
		record.put("wwdk", "10012");
		assertTrue(fw.insertFW(app, record));
		record.put("fwmc", "星光店");
		// A second insert with the same fwbm replaces the first row: the new name wins and only
		// one row remains.
		assertTrue(fw.insertFW(app, record));
		HashMap<String, String> key = new HashMap<String, String>();
		key.put("fwbm", "12");
		assertEquals("星光店", fw.QueryInfo(app, key).get("fwmc"));
		assertEquals("10012", fw.QueryInfo(app, key).get("wwdk"));
		assertEquals(1, fw.Query(app).size());

		HashMap<String, String> other = new HashMap<String, String>(record);
		other.put("fwbm", "03");
		// Update replaces the whole table with the given list, so the row for "12" is gone.
		assertTrue(fw.Update(app, new ArrayList<HashMap<String, String>>(Arrays.asList(other))));
		assertNull(fw.QueryInfo(app, key));
		assertFalse(fw.ExistData(app, key));
		key.put("fwbm", "03");
		// Rows written by Update come back with no outer address and an outer port of "0", even
		// though the map carried both.
		assertNull(fw.QueryInfo(app, key).get("wwdz"));
		assertEquals("0", fw.QueryInfo(app, key).get("wwdk"));
	}
}
