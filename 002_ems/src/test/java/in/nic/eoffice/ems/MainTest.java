/*
 * Seeds gims.sms_request_log, starts an HTTP server on a free port whose filter records each raw
 * query and answers one number with a 500, points ems.gateway.primary at it and runs Main.main
 * once. The checks then compare the recorded queries with the rows: which were sent, how each
 * reply was written back, and which rows were left as they were. The queries list is filled by the
 * server's threads while main runs and read only after it returns.
 */
package in.nic.eoffice.ems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.SmsGateway;

/**
 * Runs the job through Main.main against the PostgreSQL that .ci/run starts and the stand-in
 * gateway, on rows seeded here.
 */
class MainTest {

	private final List<String> queries = new ArrayList<>();

	@Test
	void resendsUnsentRowsOfTheAppInRangeAndWritesEachReplyBack() throws Exception {
		// Port 0 lets the system pick a free port, read back with getAddress().getPort().
		HttpServer gateway = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		gateway.createContext("/", SmsGateway::handle).getFilters().add(new Filter() {
			@Override
			public void doFilter(HttpExchange exchange, Chain chain) throws java.io.IOException {
				queries.add(exchange.getRequestURI().getRawQuery());
				// The raw query is matched, so the digits appear as they were sent.
				if (exchange.getRequestURI().getRawQuery().contains("mnumber=9000000002")) {
					// A gateway error: sendRequest gives null for this one send.
					exchange.sendResponseHeaders(500, -1);
					exchange.close();
					return;
				}
				// Any other request goes on to SmsGateway.handle, whose replies give the codes
				// asserted below.
				chain.doFilter(exchange);
			}

			@Override
			public String description() {
				return "records each query";
			}
		});
		gateway.start();
		// Each recorded query starts right after this ?.
		System.setProperty("ems.gateway.primary", "http://localhost:" + gateway.getAddress().getPort() + "/failsafe/MLink?");

		try (Connection con = DriverManager.getConnection(System.getProperty("ems.db.url"), "eoffice", "DB_PASSWORD")) {
			// Emptied first so the counts below see only the rows seeded here.
			con.createStatement().execute("truncate gims.sms_request_log");
			// The first five rows are unsent, of application 2 and inside the range; the last
			// three are kept out by date, by already being sent and by application.
			long refused = insert(con, "12345", "2026-03-10", 2, false);
			long failed = insert(con, "9000000002", "2026-03-10", 2, false);
			long sp1 = insert(con, "9876543210", "2026-03-10", 2, false);
			long sp2 = insert(con, "9123456780", "2026-03-11", 2, false);
			long sp3 = insert(con, "9000000001", "2026-03-12", 2, false);
			long outOfRange = insert(con, "9876543211", "2026-04-01", 2, false);
			long alreadySent = insert(con, "9876543212", "2026-03-10", 2, true);
			long otherApp = insert(con, "9876543213", "2026-03-10", 3, false);

			Main.main(new String[] { "1", "true", "4", "2026-03-01", "2026-03-31", "sp" });

			// Only four of the five eligible rows go out: sp3, the last inserted of them, is left
			// untouched.
			assertEquals(4, queries.size());
			for (String query : queries) {
				// "sp" picks app 2 and its own template, whose names are mnumber and dlt_template_id.
				assertTrue(query.startsWith("username=SPARROW_USERNAME&pin=SPARROW_PIN&mnumber="), query);
				assertTrue(query.contains("&dlt_template_id=T-") && query.endsWith("&dlrtype=5&prty=0"), query);
			}
			// The refused row gets its reply and request id written back but stays unsent.
			assertSent(con, refused, false, "code=API002");
			// The failed send is written back as unsent and the rest of the batch still goes out.
			ResultSet rs = row(con, failed);
			assertFalse(rs.getBoolean("status"));
			assertNull(rs.getString("sms_gw_response"));
			assertNotNull(rs.getTimestamp("updated_on"));
			assertSent(con, sp1, true, "code=API000");
			assertSent(con, sp2, true, "code=API000");
			assertUntouched(con, sp3, false);
			assertUntouched(con, outOfRange, false);
			assertUntouched(con, alreadySent, true);
			assertUntouched(con, otherApp, false);
		} finally {
			gateway.stop(0);
		}
	}

	private long insert(Connection con, String mobile, String createdOn, long appId, boolean status) throws Exception {
		PreparedStatement stat = con.prepareStatement("insert into gims.sms_request_log (mnumber, message, template_id, status, created_on, application_id_fk)"
				+ " values (?, ?, ?, ?, ?::timestamp, ?)", Statement.RETURN_GENERATED_KEYS);
		stat.setString(1, mobile);
		// All rows share one message text, with characters that must be escaped in a URL query.
		stat.setString(2, "OTP: 4711 for file & note");
		// A template id per row, so the query check can find T- followed by the number.
		stat.setString(3, "T-" + mobile);
		stat.setBoolean(4, status);
		stat.setString(5, createdOn + " 10:15");
		stat.setLong(6, appId);
		stat.executeUpdate();
		ResultSet keys = stat.getGeneratedKeys();
		keys.next();
		return keys.getLong(1);
	}

	private ResultSet row(Connection con, long id) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(
				"select status, request_id, sms_gw_response, response_time, updated_on from gims.sms_request_log where sms_req_id = " + id);
		// Fails if the row is gone; otherwise the result set stays on that row for the caller.
		assertTrue(rs.next());
		return rs;
	}

	private void assertSent(Connection con, long id, boolean status, String code) throws Exception {
		ResultSet rs = row(con, id);
		assertEquals(status, rs.getBoolean("status"));
		assertTrue(rs.getString("request_id").matches("[0-9]+"));
		// The stored reply starts with the same request id, then ~ and the gateway code.
		assertTrue(rs.getString("sms_gw_response").startsWith("Request ID=" + rs.getString("request_id") + "~" + code));
		assertNotNull(rs.getTimestamp("response_time"));
		assertNotNull(rs.getTimestamp("updated_on"));
	}

	private void assertUntouched(Connection con, long id, boolean status) throws Exception {
		// A row the job never touched keeps its status and has all reply columns still null.
		ResultSet rs = row(con, id);
		assertEquals(status, rs.getBoolean("status"));
		assertNull(rs.getString("request_id"));
		assertNull(rs.getString("sms_gw_response"));
		assertNull(rs.getTimestamp("response_time"));
		assertNull(rs.getTimestamp("updated_on"));
	}
}
