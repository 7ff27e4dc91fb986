/*
 * Fixed status strings, each starting with a three-digit code, that the CRL checks in CommonUtil
 * return as their result; callers compare against these constants rather than parse the text.
 */
package in.nic.eoffice.dst.model;

public class CertRevokedConstants {

	public static final String NOT_REVOKED = "001 - Certificate Not Revoked";
	public static final String REVOKED = "002 - Certificate is Revoked";
	public static final String CRL_NOT_FOUND = "003 - CRL location not found";
	/**
	 * This value holds only its code, with no message after it.
	 */
	public static final String CRL_VERIFIER_WEB_SERVICE_NOT_CALLED = "004";
	public static final String CDP_POINT_DOES_NOT_EXIT = "005 - CDP point does not exist";
	public static final String CORRUPTED_CRL_FILE = "006 - CRL file is corrupted";
	public static final String CRL_FILE_NOT_UPDATED = "007 - CRL file is not updated";
	public static final String CRL_CHECK_NOT_PERFORMED_DUE_TO_EXCEPTION = "008 - Some Exception has been occured.";
}
