/*
 * Wraps an X.509 certificate together with its private key, alias, chain and revocation flags. The
 * certificate constructor copies the serial, algorithm, public key, names, validity dates and key
 * usage into fields once. Those getters keep answering after serialization loses the transient
 * certificate and key. Validity, subject, type and version instead read the live certificate and
 * need it present. Key usage is decoded by indexing the usage array at EnumDSCUsage ordinals.
 */
package in.nic.eoffice.dst.model;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

public class DSCertificate implements Serializable {

    private static final long serialVersionUID = -3044552322015466511L;
    /**
     * Result codes of getUsageType; USAGE_INVALID covers both a missing key usage extension and
     * one with neither signing nor encipherment set.
     */
    public static int USAGE_SIGNING = 0;
    public static int USAGE_ENCRYPT = 1;
    public static int USAGE_SIGN_ENCRYPT = 2;
    public static int USAGE_INVALID = -1;
    /**
     * Not serialized, so after a round trip both are null and must be set again before calling
     * isValid, getSubjectName, getType or getVersion.
     */
    private transient X509Certificate certificate;
    private transient PrivateKey privateKey;
    private CertPath certPath;
    private String alias;
    private String sigAlgName;
    private BigInteger serialNumber;
    private PublicKey publicKey;
    private boolean revoked;
    private String issuer;
    private String issuedTo;
    private String cdpPoint;
    private Date notAfter;
    private Date notBefore;
    private boolean[] keyUsage;
    private Certificate[] certChain;
    /**
     * Only stored and returned here; nothing in this class sets it from a check.
     */
    private boolean isRevokedWSCheckStatus;
    
    

    public boolean isRevokedWSCheckStatus() {
		return isRevokedWSCheckStatus;
	}

	public void setRevokedWSCheckStatus(boolean isRevokedWSCheckStatus) {
		this.isRevokedWSCheckStatus = isRevokedWSCheckStatus;
	}

	public DSCertificate() {
    }

	/**
	 * Serial-only instance with no certificate, so setSerialNumber may still change the serial
	 * later.
	 */
	public DSCertificate(BigInteger serialNumber) {
	this.serialNumber=serialNumber;
	}

    /**
     * Values are copied here once; a later setCertificate call does not refresh the serial, names,
     * dates or key usage.
     */
    public DSCertificate(X509Certificate certificate) {
		this.certificate = certificate;
		this.serialNumber=certificate.getSerialNumber();
		this.sigAlgName = certificate.getSigAlgName();
		this.publicKey = certificate.getPublicKey();
		setIssuer(certificate.getIssuerDN().toString());
		setIssuedTo(certificate.getSubjectDN().toString());
		this.notAfter = certificate.getNotAfter();
		this.notBefore = certificate.getNotBefore();
		// Null when the certificate has no key usage extension, a case that getUsageType and
		// getUsageDescription handle.
		this.keyUsage = certificate.getKeyUsage();
	}

    public DSCertificate(String alias, X509Certificate certificate) {
        this(certificate);
        this.alias = alias;
    }

    public DSCertificate(String alias, X509Certificate certificate, CertPath certPath) {
        this(alias, certificate);
        this.certPath = certPath;
    }

    public DSCertificate(String alias, X509Certificate certificate, PrivateKey privateKey) {
        this(alias, certificate);
        this.privateKey = privateKey;
    }

    /**
     * Delegates to the constructor that takes the key and distribution point first, then adds the
     * certificate path.
     */
    public DSCertificate(String alias, X509Certificate certificate, CertPath certPath, PrivateKey privateKey,
            String cdpPoint) {
        this(alias, certificate, privateKey, cdpPoint);
        this.certPath = certPath;
    }

    public DSCertificate(String alias, X509Certificate certificate, PrivateKey privateKey, String cdpPoint) {
        this(alias, certificate, privateKey);
        setCdpPoint(cdpPoint);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public boolean[] getKeyUsage() {
        return keyUsage;
    }

    /**
     * Checks against the current clock using the live certificate, not the cached dates. An
     * expired or not-yet-valid certificate prints its exception and yields false.
     */
    public boolean isValid() {
        try {
            this.certificate.checkValidity(new Date());
            return true;
        } catch (CertificateExpiredException e) {
            e.printStackTrace();
        } catch (CertificateNotYetValidException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Same check, but against the given date instead of the local clock.
     */
    public boolean isValid(Date serverDate) {
        try {
            this.certificate.checkValidity(serverDate);
            return true;
        } catch (CertificateExpiredException e) {
            e.printStackTrace();
        } catch (CertificateNotYetValidException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True whenever a private key object is held; the key is not tested against the public key.
     */
    public boolean isAuthentic() {
        if (null != privateKey) {
            return true;
        }
        return false;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public void setRevoked(boolean revoked) {
        this.revoked = revoked;
    }

    /**
     * Bits 0 and 2 of the usage array are digitalSignature and keyEncipherment. For example,
     * [true,false,true,...] gives USAGE_SIGN_ENCRYPT and [false,false,true,...] gives
     * USAGE_ENCRYPT. The combined case is tested first so the single-bit branches do not shadow
     * it.
     */
    public int getUsageType() {
        // A certificate without the key usage extension has no usage array.
        if (getKeyUsage() == null) {
            return USAGE_INVALID;
        }
        if (getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()]
                && getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()]) {
            return USAGE_SIGN_ENCRYPT;
        } else if (getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()]) {
            return USAGE_ENCRYPT;
        } else if (getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()]) {
            return USAGE_SIGNING;
        }
        return USAGE_INVALID;
    }

    /**
     * Mirrors getUsageType branch for branch but returns labels. Both bits set gives "Digital
     * Signing & Key Encipherment", and no extension gives "Invalid Usage".
     */
    public String getUsageDescription() {
        if (getKeyUsage() == null) {
            return EnumDSCUsage.invalidUsage.getUsage();
        }
        if (getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()]
                && getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()]) {
            return EnumDSCUsage.digitalSignature.getUsage() + " & " + EnumDSCUsage.keyEncipherment.getUsage();
        } else if (getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()]) {
            return EnumDSCUsage.keyEncipherment.getUsage();
        } else if (getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()]) {
            return EnumDSCUsage.digitalSignature.getUsage();
        }
        return EnumDSCUsage.invalidUsage.getUsage();
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    // The serial number can only be overridden when no certificate is attached.
    public void setSerialNumber(final BigInteger serialNumber) {
        if(null == certificate){
        	this.serialNumber = serialNumber;
        }
    }

    public Date getNotAfter() {
        return notAfter;
    }

    public Date getNotBefore() {
        return notBefore;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getIssuedTo() {
        return issuedTo;
    }

    /**
     * Reads the live certificate with getName, whereas issuedTo was filled from toString, so the
     * two strings may differ in form.
     */
    public String getSubjectName() {
        return certificate.getSubjectDN().getName();
    }

    public String getType() {
        return certificate.getType();
    }

    public int getVersion() {
        return certificate.getVersion();
    }

    public CertPath getCertPath() {
        return certPath;
    }

    public void setCertPath(CertPath certPath) {
        this.certPath = certPath;
    }

    public String getSigAlgName() {
        return sigAlgName;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setIssuedTo(String issuedTo) {
        this.issuedTo = issuedTo;
    }

    public String getCdpPoint() {
        return cdpPoint;
    }

    public void setCdpPoint(String cdpPoint) {
        this.cdpPoint = cdpPoint;
    }

    public Certificate[] getCertChain() {
        return certChain;
    }

    public void setCertChain(Certificate[] certChain) {
        this.certChain = certChain;
    }

    /**
     * Leaves out the certificate and private key fields; the public key and chain are printed
     * through their own toString.
     */
    @Override
    public String toString() {
        return "DSCertificate [certPath=" + certPath + ", alias=" + alias + ", sigAlgName=" + sigAlgName
                + ", serialNumber=" + serialNumber + ", publicKey=" + publicKey + ", revoked=" + revoked + ", issuer="
                + issuer + ", issuedTo=" + issuedTo + ", cdpPoint=" + cdpPoint + ", notAfter=" + notAfter
                + ", notBefore=" + notBefore + ", keyUsage=" + Arrays.toString(keyUsage) + ", certChain="
                + Arrays.toString(certChain) + "]";
    }
}
