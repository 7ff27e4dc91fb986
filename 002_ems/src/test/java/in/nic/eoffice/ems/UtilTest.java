/*
 * Checks Util against fixed inputs: building a query string from a key:value template whose [#var]
 * placeholders take values in order, reopening the connection after close, and parsing gateway
 * replies into SmsResponse objects.
 */
package in.nic.eoffice.ems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UtilTest {

	@Test
	void queryParamsFillPlaceholdersInOrderDropMarkersAndEncodeValues() {
		// The expected string shows each pair becoming key=value, joined by &, with the ** markers
		// dropped.
		String query = Util.convertStringToQueryParam("user:U;**mobile:[#var];**message:[#var];**templateId:[#var]",
				new String[] { "9876543210", "Time: 10:30 & more", "T1" });
		// Spaces become %20 and & becomes %26, so a value cannot split the query.
		assertEquals("user=U&mobile=9876543210&message=Time%3A%2010%3A30%20%26%20more&templateId=T1", query);
		// $ and \ in a value are text, not group references.
		assertEquals("message=Pay%20%245%20to%20C%3A%5Cfiles", Util.convertStringToQueryParam("**message:[#var]", new String[] { "Pay $5 to C:\\files" }));
	}

	@Test
	void connectionOpensAgainAfterClose() throws Exception {
		Util.getConnection();
		Util.closeConnection();
		// After close, getConnection must hand back an open connection, not the closed one.
		assertFalse(Util.getConnection().isClosed());
		Util.closeConnection();
	}

	@Test
	void acceptedReplyGivesStatusIdAndTime() throws Exception {
		SmsResponse response = Util.parseResponse("Request ID=4711~code=API000 & msg: Message accepted & Time = 2026/03/10/14/05", 200);
		assertTrue(response.isStatus());
		assertEquals("4711", response.getRequestId());
		assertEquals(Util.smsDateFormatter.parse("2026/03/10/14/05"), response.getResponseTime());
		assertEquals(200, response.getHttpStatus());
	}

	@Test
	void otherCodeGivesStatusFalse() {
		SmsResponse response = Util.parseResponse("Request ID=4712~code=API002 & msg: Invalid mobile number & Time = 2026/03/10/14/05", 200);
		// Only API000 counts as accepted, but the request id is still read from a rejected reply.
		assertFalse(response.isStatus());
		assertEquals("4712", response.getRequestId());
	}

	@Test
	void emptyOrNullReplyIsNotSent() {
		// The literal text "null" is handled like an empty or null reply.
		for (String reply : new String[] { "", "null", null }) {
			SmsResponse response = Util.parseResponse(reply, 0);
			assertFalse(response.isStatus());
			assertNull(response.getGatewayResp());
			assertNull(response.getRequestId());
			// The response time is still set when nothing was parsed.
			assertNotNull(response.getResponseTime());
		}
	}
}
