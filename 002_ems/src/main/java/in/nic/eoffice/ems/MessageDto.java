/*
 * Read-only holder of one message row's id, mobile number, text and template id, set once by the
 * constructor and exposed through getters.
 */
package in.nic.eoffice.ems;

/**
 * One unsent row of gims.sms_request_log, as read by Main.getData.
 */
public class MessageDto {

	/**
	 * A long, matching the sms_req_id key the test reads back with getLong.
	 */
	private long smsReqId;
	private String mobile;
	private String message;
	private String templateId;

	public MessageDto(long smsReqId, String mobile, String message, String templateId) {
		this.smsReqId = smsReqId;
		this.mobile = mobile;
		this.message = message;
		this.templateId = templateId;
	}

	public long getSmsReqId() {
		return smsReqId;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMessage() {
		return message;
	}

	public String getTemplateId() {
		return templateId;
	}
}
