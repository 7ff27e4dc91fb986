/*
 * Carries one parsed gateway reply from Util.parseResponse to Main, which logs it and writes its
 * status, request id, raw text and response time to the request's row.
 */
package in.nic.eoffice.ems;

import java.util.Date;

public class SmsResponse {

	/**
	 * Left null when there is no reply or when the parsed id is one character or shorter.
	 */
	private String requestId;
	private String gatewayResp;
	/**
	 * True only when the reply text contains API000, and false for empty or missing replies.
	 */
	private boolean status;
	/**
	 * parseResponse sets this in every case: the gateway's yyyy/MM/dd/HH/mm time, or the current
	 * time if there is no reply or the time can't be parsed.
	 */
	private Date responseTime;
	private Date updatedOn;
	private int httpStatus;

	public SmsResponse() {
	}

	public SmsResponse(String requestId, String gatewayResp, boolean status, Date responseTime, Date updatedOn) {
		this.requestId = requestId;
		this.gatewayResp = gatewayResp;
		this.status = status;
		this.responseTime = responseTime;
		this.updatedOn = updatedOn;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getGatewayResp() {
		return gatewayResp;
	}

	public void setGatewayResp(String gatewayResp) {
		this.gatewayResp = gatewayResp;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public Date getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(Date responseTime) {
		this.responseTime = responseTime;
	}

	public Date getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(Date updatedOn) {
		this.updatedOn = updatedOn;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}

	/**
	 * What Main logs for each reply.
	 */
	@Override
	public String toString() {
		// Leaves out httpStatus and updatedOn.
		return "SmsResponse [requestId=" + requestId + ", status=" + status + ", responseTime=" + responseTime
				+ ", gatewayResp=" + gatewayResp + "]";
	}
}
