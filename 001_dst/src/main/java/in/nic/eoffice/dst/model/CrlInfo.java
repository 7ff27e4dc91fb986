/*
 * Serializable holder that pairs a certificate serial number with the outcome of a revocation
 * check: a status flag, a status message, the distribution point used and a further message. It
 * has no logic, and every field stays null until its setter is called.
 */
package in.nic.eoffice.dst.model;

import java.io.Serializable;
import java.math.BigInteger;

public class CrlInfo implements Serializable {

	private BigInteger serialNo;
	private Boolean crlStatus;
	private String crlStatusMsg;
	private String cdpPoint;
	private String crlMsg;

	public BigInteger getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(BigInteger serialNo) {
		this.serialNo = serialNo;
	}

	public Boolean getCrlStatus() {
		return crlStatus;
	}

	public void setCrlStatus(Boolean crlStatus) {
		this.crlStatus = crlStatus;
	}

	public String getCrlStatusMsg() {
		return crlStatusMsg;
	}

	public void setCrlStatusMsg(String crlStatusMsg) {
		this.crlStatusMsg = crlStatusMsg;
	}

	public String getCdpPoint() {
		return cdpPoint;
	}

	public void setCdpPoint(String cdpPoint) {
		this.cdpPoint = cdpPoint;
	}

	public String getCrlMsg() {
		return crlMsg;
	}

	public void setCrlMsg(String crlMsg) {
		this.crlMsg = crlMsg;
	}
}
