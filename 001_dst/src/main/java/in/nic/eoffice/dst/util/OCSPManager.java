/*
 * Checks a signer certificate's revocation status with the OCSP responder named in the certificate
 * and returns a map keyed by the status name (GOOD, REVOKED or UNKNOWN), with the Base64 of the
 * response's text form as the value. Chain position 1 serves as both issuer and responder
 * certificate, the date defaults to now, and any failure is printed and rethrown wrapped in a new
 * Exception.
 */
package in.nic.eoffice.dst.util;

import in.nic.eoffice.dst.model.DSCertificate;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

import sun.security.provider.certpath.OCSP;

public class OCSPManager {
	
	public Map<String, String> getOCSPResponse(DSCertificate cert, Date OCSPEffectiveDate) throws Exception {
		Map<String, String> revocationStatusMap=new HashMap<String, String>();
		try {
            /* Get the OCSP responder's address from the certificate */
			URI ocspUri = OCSP.getResponderURI(cert.getCertificate());
		    /* Check certificate revocation status at the specified date (X509Certificate object). */ 
			OCSP.RevocationStatus rs = OCSP.check(cert.getCertificate(), (X509Certificate)cert.getCertChain()[1], ocspUri, (X509Certificate)cert.getCertChain()[1], OCSPEffectiveDate != null ? OCSPEffectiveDate :new Date() );
			// The status matches at most one of these three names, so the map holds at most one
			// entry.
			if(rs.getCertStatus().name().equals("GOOD")){
				revocationStatusMap.put("GOOD", Base64.encodeBase64String(rs.toString().getBytes()));
			}
			if(rs.getCertStatus().name().equals("REVOKED")){
				revocationStatusMap.put("REVOKED", Base64.encodeBase64String(rs.toString().getBytes()));
			}
			if(rs.getCertStatus().name().equals("UNKNOWN")){
				revocationStatusMap.put("UNKNOWN", Base64.encodeBase64String(rs.toString().getBytes()));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			revocationStatusMap.put("NETWORK ISSUE", Base64.encodeBase64String(e.getMessage().getBytes()));
			throw new Exception(e);
		}	
		return revocationStatusMap;	
	}	
}
