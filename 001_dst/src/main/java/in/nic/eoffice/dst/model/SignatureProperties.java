/*
 * ShowSignature.showSignature makes one of these per signature and sets every field: the name
 * fields from DSTUtil.retriveCertDetails, the serial number and validity dates from the signer
 * certificate, the signed date from the PDF signature dictionary, and the revocation map from the
 * chain's distribution points. The class only stores and returns values; the Date getters hand out
 * the stored objects themselves, so changing one changes this record.
 */
package in.nic.eoffice.dst.model;

import java.math.BigInteger;
import java.util.Date;
import java.util.Map;

/**
 * Details of one signature found in a PDF: the signer certificate's fields and the revocation
 * status of the chain the signature carries.
 */
public class SignatureProperties {

	/**
	 * BigInteger because certificate serial numbers can be longer than a long holds.
	 */
	private BigInteger serialNumber;
	private String commonName;
	private String issuedBy;
	/**
	 * Read from the PDF signature dictionary, not from the certificate, so nothing here keeps it
	 * within validFrom and validUpto.
	 */
	private Date signedDate;
	private Date validFrom;
	private Date validUpto;
	private String locality;
	private String orgUnit;
	private String organisation;
	private String state;
	private String country;
	/**
	 * As returned by DSTUtil.getCertChainRevocationStatus; what the keys name is decided there.
	 */
	private Map<String, CrlInfo> certChainRevocationStatus;

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public String getIssuedBy() {
		return issuedBy;
	}

	public void setIssuedBy(String issuedBy) {
		this.issuedBy = issuedBy;
	}

	public Date getSignedDate() {
		return signedDate;
	}

	public void setSignedDate(Date signedDate) {
		this.signedDate = signedDate;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidUpto() {
		return validUpto;
	}

	public void setValidUpto(Date validUpto) {
		this.validUpto = validUpto;
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public String getOrgUnit() {
		return orgUnit;
	}

	public void setOrgUnit(String orgUnit) {
		this.orgUnit = orgUnit;
	}

	public String getOrganisation() {
		return organisation;
	}

	public void setOrganisation(String organisation) {
		this.organisation = organisation;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public Map<String, CrlInfo> getCertChainRevocationStatus() {
		return certChainRevocationStatus;
	}

	public void setCertChainRevocationStatus(Map<String, CrlInfo> certChainRevocationStatus) {
		this.certChainRevocationStatus = certChainRevocationStatus;
	}
}
