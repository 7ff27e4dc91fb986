/*
 * Resends SMS requests still marked unsent in gims.sms_request_log and records each outcome. main
 * reads the run settings from its arguments, and getData loads up to one batch of unsent rows for
 * one application and date range. sendAlert then posts each row to the chosen gateway through
 * Util, and update writes the parsed reply back to that row. getData and update share the single
 * connection kept by Util, so it is closed once, after the whole batch.
 */
package in.nic.eoffice.ems;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Main {

	private static Logger logger = LogManager.getLogger(Main.class);

	/**
	 * Util.convertStringToQueryParam splits this on ';' and the first ':', drops '**' from keys,
	 * and fills each [#var] in turn from sendAlert's five values: mobile, message, template id,
	 * then dlrtype 5 and prty 0.
	 */
	private static final String sparrow = "username:SPARROW_USERNAME;pin:SPARROW_PIN;**mnumber:[#var];**message:[#var];signature:SPAROW;dlt_entity_id:DLT_ENTITY_ID;**dlt_template_id:[#var];**dlrtype:[#var];**prty:[#var]";

	private static final String eFile = "username:EFILE_USERNAME;pin:EFILE_PIN;**mobile:[#var];**message:[#var];signature:EOFICE;dlt_entity_id:DLT_ENTITY_ID;**templateId:[#var];**dlrtype:[#var];**prty:[#var]";

	/**
	 * Either URL can be replaced by a system property, and Util.sendRequest adds the encoded pairs
	 * as the query string.
	 */
	private static final String primaryGateway = System.getProperty("ems.gateway.primary", "https://smsgw.sms.gov.in/failsafe/MLink?");
	private static final String secondaryGateway = System.getProperty("ems.gateway.secondary", "https://hydgw.sms.gov.in/failsafe/MLink?");

	public static void main(String[] args) {
		logger.info("Sms Reattempt started.");
		// Six arguments are needed in this order: delay in ms, primary flag, batch size, from and
		// to dates as yyyy-mm-dd, then app name. Fewer fail here. Boolean.valueOf is true only for
		// "true" in any case, so any other flag picks the secondary gateway.
		int delay = Integer.parseInt(args[0]);
		boolean usePrimary = Boolean.valueOf(args[1]);
		int batchSize = Integer.parseInt(args[2]);
		String fromDate = args[3];
		String toDate = args[4];
		String appName = args[5];
		long appId = 0;
		// Matched case-insensitively, here and in sendAlert, so "sp" selects app id 2 and its
		// template.
		if (appName.equalsIgnoreCase("SP")) {
			appId = 2;
		} else {
			appId = 3;
		}

		List<MessageDto> messageList = getData(batchSize, fromDate, toDate, appId);
		sendAlert(messageList, batchSize, delay, usePrimary, appName);
		Util.closeConnection();
	}

	private static List<MessageDto> getData(int batchSize, String from, String to, long appId) {
		String query = "select sms_req_id ,mnumber, message, template_id from gims.sms_request_log where status = false and created_on::DATE between\r\n"
				+ "TO_DATE(?,'yyyy-mm-dd') and TO_DATE(?,'yyyy-mm-dd') and application_id_fk = ? limit ?;";
		logger.info("Query: {}", query);
		List<MessageDto> messages = new ArrayList<>();
		Connection con = Util.getConnection();
		ResultSet rs = null;
		try (PreparedStatement stat = con.prepareStatement(query)) {
			stat.setString(1, from);
			stat.setString(2, to);
			stat.setLong(3, appId);
			stat.setInt(4, batchSize);
			// Closing the statement closes its result set too.
			rs = stat.executeQuery();
			while (rs.next()) {
				long smsReqId = rs.getLong("sms_req_id");
				String mobile = rs.getString("mnumber");
				String message = rs.getString("message");
				String templateId = rs.getString("template_id");
				MessageDto messageDto = new MessageDto(smsReqId, mobile, message, templateId);
				messages.add(messageDto);
			}
			return messages;
		} catch (SQLException e) {
			logger.info("Error in Main:", e);
			e.printStackTrace();
		}
		return messages;
	}

	private static void sendAlert(List<MessageDto> list, int batchSize, int delay, boolean usePrimary,
			String appName) {
		String config = null;
		String url = null;
		if (appName.equalsIgnoreCase("SP")) {
			config = sparrow;
		} else {
			config = eFile;
		}
		if (usePrimary) {
			url = primaryGateway;
		} else {
			url = secondaryGateway;
		}

		for (MessageDto msg : list) {
			String data = Util.convertStringToQueryParam(config,
					new String[] { msg.getMobile(), msg.getMessage(), msg.getTemplateId(), "5", "0" });
			try {
				// Each send waits delay ms first, so 100 rows with a delay of 500 take at least 50
				// seconds.
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// sendRequest returns null on any exception; that send is then written back as unsent,
			// like an empty reply, and the batch goes on.
			Object[] resp = Util.sendRequest(url, data, "POST");
			if (resp == null) {
				// String.valueOf(null) gives "null", which parseResponse treats like an empty
				// reply: status false, response time now, HTTP status 0.
				resp = new Object[] { 0, null };
			}
			SmsResponse response = Util.parseResponse(String.valueOf(resp[1]), Integer.parseInt(String.valueOf(resp[0])));
			logger.info("Sms Req Id: {}, Respone: {}", msg.getSmsReqId(), response);
			update(response, msg.getSmsReqId());
		}

	}

	/**
	 * A failed update is logged and the loop moves to the next message. A count other than 1, such
	 * as 0 when no row has that id, is only logged.
	 */
	private static void update(SmsResponse resp, long smsReqId) {
		String query = "update gims.sms_request_log set status = ?, updated_on=now(), request_id=?, sms_gw_response=?, response_time=? where sms_req_id=?";
		Connection con = Util.getConnection();
		try (PreparedStatement stat = con.prepareStatement(query)) {
			stat.setBoolean(1, resp.isStatus());
			stat.setString(2, resp.getRequestId());
			stat.setString(3, resp.getGatewayResp());
			stat.setTimestamp(4, new java.sql.Timestamp(resp.getResponseTime().getTime()));
			stat.setLong(5, smsReqId);
			int result = stat.executeUpdate();
			
			if(result==1) {
				logger.info("Sms req id: {} updated.", smsReqId);
			}else {
				logger.info("Sms req id: {} not updated.", smsReqId);
			}
		} catch (SQLException e) {
			logger.info("Error while updating Sms req id: {}.", smsReqId, e);
		}
	}

}
