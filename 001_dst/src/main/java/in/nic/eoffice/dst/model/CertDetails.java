/*
 * Plain holder of six text values with one getter and one setter each; nothing is checked or
 * converted, so each value is whatever string the caller set, and null until set.
 */
package in.nic.eoffice.dst.model;

/**
 * One row of the certificate list shown before signing.
 */
public class CertDetails {

	private String serail;
	private String certSerial;
	private String issuedTo;
	private String issuedBy;
	private String certType;
	/**
	 * Kept as text rather than a date, so sorting or comparing it goes by characters, not by time.
	 */
	private String expiryDate;

	public String getSerail() {
		return serail;
	}

	public void setSerail(String serail) {
		this.serail = serail;
	}

	public String getCertSerial() {
		return certSerial;
	}

	public void setCertSerial(String certSerial) {
		this.certSerial = certSerial;
	}

	public String getIssuedTo() {
		return issuedTo;
	}

	public void setIssuedTo(String issuedTo) {
		this.issuedTo = issuedTo;
	}

	public String getIssuedBy() {
		return issuedBy;
	}

	public void setIssuedBy(String issuedBy) {
		this.issuedBy = issuedBy;
	}

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
}
