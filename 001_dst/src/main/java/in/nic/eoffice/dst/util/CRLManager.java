/*
 * Fetches certificate revocation lists over HTTP or HTTPS. loadCRL reads the certificate's CRL
 * distribution point extension, records each URI in cdp, and parses the CRL from the first one
 * through connectSSL. isCertRevoked turns that result into one of three status strings.
 * downLoadCrl works apart from these: it saves a CRL at a given URL to a file and reports the HTTP
 * outcome as text, while the factory built in the constructor is shared by all loads.
 */
package in.nic.eoffice.dst.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import sun.security.x509.CRLDistributionPointsExtension;
import sun.security.x509.DistributionPoint;
import sun.security.x509.GeneralName;
import sun.security.x509.GeneralNames;
import sun.security.x509.X509CRLImpl;
import sun.security.x509.X509CertImpl;

public class CRLManager {
	private CertificateFactory certificateFactory;
	/**
	 * Overwritten for every URI seen, so after loadCRL it holds the last URI listed, which need
	 * not be the one that was downloaded.
	 */
	private String cdp;

	public CRLManager() {
		try {
			// On failure the factory stays null, and a later generateCRL call fails inside
			// loadCRL's catch, surfacing as CRLException.
			this.certificateFactory = CertificateFactory.getInstance("x.509");

		} catch (CertificateException ce) {
			ce.printStackTrace();
		}
	}

	/******************************************************************************************
	 * Method Name: loadCRL Method Purpose: Loading CRL file.
	 * 
	 * @param X509Certificate
	 * @return X509CRLImpl
	 * 
	 * @throws CRLException
	 *********************************************************************************************/
	public X509CRLImpl loadCRL(X509Certificate certificate) throws CRLException {
		// The cast needs the JDK's own certificate implementation. Another provider's class throws
		// ClassCastException here, outside the try, so it is not turned into CRLException.
		X509CertImpl certificateImpl = (X509CertImpl) certificate;
		CRLDistributionPointsExtension crlDistributionPointsExtension = certificateImpl.getCRLDistributionPointsExtension();

		X509CRLImpl crlImpl = null;
		if (crlDistributionPointsExtension != null) {
			try {

				@SuppressWarnings("unchecked")
				List<DistributionPoint> distributionPoints = (List<DistributionPoint>) crlDistributionPointsExtension.get("points");

				for (DistributionPoint distributionPoint : distributionPoints) {

					GeneralNames generalNames = distributionPoint.getFullName();

					for (GeneralName generalName : generalNames.names()) {
						String generalNameString = generalName.toString();
						if (generalNameString.startsWith("URIName: ")) {
							// Nine characters strip the "URIName: " prefix, leaving the bare URL.
							String crlURLString = generalNameString.substring(9);
							setCdp(crlURLString);
							// Only the first reachable distribution point is downloaded
							if (crlImpl == null) {

								InputStream crlInputStream = connectSSL(crlURLString);

								try {
									crlImpl = (X509CRLImpl) certificateFactory.generateCRL(crlInputStream);
								} finally {
									crlInputStream.close();
								}
							}
						}
					}
				}

			} catch (Exception ex) {
				// Any failure, including an unreachable first URI, ends the whole load, and later
				// distribution points are not tried.
				throw new CRLException(ex);
			}
		}
		// Null when the certificate has no distribution point extension or no URI name in it.
		return crlImpl;
	}

	/**
	 * Method Name: connectSSL Method Purpose: This method is used to create https connection.
	 * 
	 * @param String
	 *            url.
	 * @return InputStream.
	 * @throws CRLException
	 * 
	 */
	public InputStream connectSSL(String url) throws CRLException {

		InputStream obIs = null;
		try {

			URL obUrl = new URL(url);
			// The test matches "https" anywhere in the string, not only as the scheme.
			if (url.contains("https")) {
				HttpsURLConnection urlConn = (HttpsURLConnection) obUrl.openConnection();
				urlConn.connect();
				obIs = urlConn.getInputStream();
			} else {

				URLConnection urlConn = obUrl.openConnection();
				urlConn.setDoInput(true);
				urlConn.connect();
				obIs = urlConn.getInputStream();

			}
			return obIs;
		} catch (IOException io) {
			io.printStackTrace();
			throw new CRLException(io);
		}

	}

	public String getCdp() {
		return cdp;
	}

	public void setCdp(String cdp) {
		this.cdp = cdp;
	}

	/**
	 * Returns "NOT REVOKED", "REVOKED" or "NETWORK ISSUE"; the last also covers parse failures and
	 * certificates without any CRL location.
	 */
	public String isCertRevoked(X509Certificate obCert) {
		try {
			X509CRLImpl obCrlImpl = this.loadCRL(obCert);
			// Without a CRL distribution point there is no CRL to check.
			if (obCrlImpl == null) {
				return "NETWORK ISSUE";
			}
			X509CRLEntry obCrlEntry = null;
			obCrlEntry = obCrlImpl.getRevokedCertificate(obCert);
			if (obCrlEntry == null) {
				return "NOT REVOKED";
			} else
				return "REVOKED";
		} catch (CRLException ce) {
			ce.printStackTrace();
			return "NETWORK ISSUE";

		}
	}

	/**
	 * <b>Method : downLoadCrl.</b>
	 * 
	 * @param cdpPoint
	 *            {@link String}
	 * @param crlFileName
	 *            {@link String}
	 * @param downloadLoaction
	 *            {@link File}
	 * @return
	 * @throws Exception
	 */
	public String downLoadCrl(String cdpPoint, String crlFileName, File downloadLoaction) throws Exception {
		FileOutputStream outputStream = null;
		HttpURLConnection connection = null;
		URL serverAddress = null;
		InputStream is = null;
		String crlFilePath = null;
		String status = null;
		try {
			serverAddress = new URL(cdpPoint);
			if (cdpPoint.contains("https")) {

				// This connection is only opened; getResponseCode below connects it implicitly,
				// with the default GET method and no read timeout.
				connection = getHttpsConnection(cdpPoint);
			} else {
				connection = (HttpURLConnection) serverAddress.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoOutput(true);
				// 30000 ms, so a stalled plain-HTTP read gives up after 30 seconds.
				connection.setReadTimeout(30000);
				connection.connect();
			}
			if (connection.getResponseCode() == 200) {
				crlFilePath = downloadLoaction + System.getProperty("file.separator") + crlFileName;
				// An existing file of the same name is overwritten.
				outputStream = new FileOutputStream(crlFilePath);
				is = connection.getInputStream();
				byte[] buffer = new byte[4096];
				int bytes = -1;
				// read returns -1 at the end of the stream, which stops the copy.
				while ((bytes = is.read(buffer)) > 0) {
					outputStream.write(buffer, 0, bytes);
				}
				status = String.valueOf(connection.getResponseCode()) + ":Downloaded";
				outputStream.close();
			} else {
				status = String.valueOf(connection.getResponseCode()) + ":Not Downloaded";
			}

		} catch (Exception ex) {
			if (null != outputStream) {
				outputStream.close();
			}
			ex.printStackTrace();
			if (ex instanceof SSLHandshakeException) {
				status = "You need to import the SSL certificate in Java KeyStore for " + serverAddress;
				throw new Exception(status, ex);
			} else {
				status = ex.getMessage() + ":Not Downloaded";
			}
		}
		return status;
	}

	/**
	 * <b>Method : getHttpsConnection. <b>
	 * 
	 * @param cdpPoint
	 * @return
	 */
	private HttpsURLConnection getHttpsConnection(String cdpPoint) {

		HttpsURLConnection connection = null;

		try {
			URL url = new URL(cdpPoint);
			// create the connection
			connection = (HttpsURLConnection) url.openConnection();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return connection;
	}
}
