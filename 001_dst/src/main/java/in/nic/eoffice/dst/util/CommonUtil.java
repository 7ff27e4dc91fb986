/*
 * Checks a serial number against a CRL file on disk and manages the user's DST configuration file.
 * Both isCertificateRevoked overloads parse the file anew on each call. They accept it only while
 * the current time lies within its update window and map each outcome to a CertRevokedConstants
 * string. readProperties seeds ~/DST/config/Config.properties from the bundled default on first
 * use and reads it fresh on every call, updateProperties writes keys into that same file, and
 * language strings come only from the classpath.
 */
package in.nic.eoffice.dst.util;

import in.nic.eoffice.dst.model.CertRevokedConstants;
import in.nic.eoffice.dst.model.DSCertificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.configuration.PropertiesConfiguration;

public class CommonUtil {

	/**
	 * Method Name: isCertificateRevoked Method Purpose: This method is used to get revoked certificate detail.
	 * 
	 * @param DSCertificate
	 *            cert, File crlFile
	 * @return String
	 * 
	 */
	public String isCertificateRevoked(DSCertificate cert, File crlFile) {
		CertificateFactory certificateFactory = null;

		try {
			certificateFactory = CertificateFactory.getInstance("X.509");
			X509CRL crl;
			try (FileInputStream crlStream = new FileInputStream(crlFile)) {
				crl = (X509CRL) certificateFactory.generateCRL(crlStream);
			}
			Date todayDate = new Date(System.currentTimeMillis());
			// Inclusive window thisUpdate <= now <= nextUpdate: a CRL issued on day 1 with its
			// next update on day 8 passes on days 1 through 8, and on day 9 yields
			// CRL_FILE_NOT_UPDATED. A CRL without nextUpdate makes before(null) throw, which the
			// generic catch reports as code 008.
			if ((todayDate.after(crl.getThisUpdate()) || todayDate.equals(crl.getThisUpdate())) && (todayDate.before(crl.getNextUpdate()) || todayDate.equals(crl.getNextUpdate()))) {
				System.out.println("Congulations you can reveive exact revocation status");
				if (crl.getRevokedCertificate(cert.getSerialNumber()) != null) {

					System.out.println(" REVOKED...........");
					return CertRevokedConstants.REVOKED;
				} else {

					System.out.println(" NOT REVOKED...........");
					return CertRevokedConstants.NOT_REVOKED;
				}
			} else {
				System.out.println("CRL File is not updated ");
				return CertRevokedConstants.CRL_FILE_NOT_UPDATED;
			}

		} catch (CRLException e) {
			e.printStackTrace();
			System.out.println("Corrupted CRL File");
			return CertRevokedConstants.CORRUPTED_CRL_FILE;
		} catch (Exception e) {
			e.printStackTrace();
			return CertRevokedConstants.CRL_CHECK_NOT_PERFORMED_DUE_TO_EXCEPTION;
		}
	}

	/**
	 * Method Name: isCertificateRevoked Method Purpose: This method is used to get revoked certificate detail.
	 * 
	 * @param BigInteger
	 *            serialNumber, File crlFile
	 * @return String
	 * 
	 */
	public String isCertificateRevoked(BigInteger serialNumber, File crlFile) {
		CertificateFactory certificateFactory = null;

		try {
			certificateFactory = CertificateFactory.getInstance("X.509");
			X509CRL crl;
			try (FileInputStream crlStream = new FileInputStream(crlFile)) {
				crl = (X509CRL) certificateFactory.generateCRL(crlStream);
			}
			Date todayDate = new Date(System.currentTimeMillis());
			if ((todayDate.after(crl.getThisUpdate()) || todayDate.equals(crl.getThisUpdate())) && (todayDate.before(crl.getNextUpdate()) || todayDate.equals(crl.getNextUpdate()))) {
				System.out.println("Congulations you can reveive exact revocation status");
				if (crl.getRevokedCertificate(serialNumber) != null) {

					System.out.println(" REVOKED...........");
					return CertRevokedConstants.REVOKED;
				} else {

					System.out.println(" NOT REVOKED...........");
					return CertRevokedConstants.NOT_REVOKED;
				}
			} else {
				System.out.println("CRL File is not updated ");
				return CertRevokedConstants.CRL_FILE_NOT_UPDATED;
			}

		} catch (CRLException e) {
			e.printStackTrace();
			System.out.println("Corrupted CRL File");
			return CertRevokedConstants.CORRUPTED_CRL_FILE;
		} catch (Exception e) {
			e.printStackTrace();
			return CertRevokedConstants.CRL_CHECK_NOT_PERFORMED_DUE_TO_EXCEPTION;
		}
	}

	/**
	 * <b>Method Name : createBulkDirectory</b>
	 * <p>
	 * Creates the given directory if it does not exist yet.
	 * </p>
	 * 
	 * @param parentDirectory
	 * @return
	 */
	public File createBulkDirectory(String parentDirectory) {
		File newDirectory = null;
		try {
			newDirectory = new File(parentDirectory);
			if (!newDirectory.exists()) {
				newDirectory.mkdir();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return newDirectory;

	}
	
	 /**
	  * Returns the value for the key from the user's config file, or null if the key is absent.
	  * Any failure, including a missing bundled default, is printed and rethrown wrapped in a
	  * plain Exception.
	  */
	 public String readProperties(String property) throws Exception {
		  String propValue = null;
		   Properties prop = new Properties();
		   try {
                                     
                        // Built as user home, then DST, then config, joined by the platform
                        // separator.
                        File configPath = new File(System.getProperty("user.home")+System.getProperty("file.separator")+"DST"+System.getProperty("file.separator")+"config");
                        File configFile = new File(configPath+System.getProperty("file.separator")+"Config.properties");    
                        if(!configPath.exists()) {
                            boolean isCreated =configPath.mkdirs();
                            System.out.println("is created configPath "+isCreated);
                        }
                        
                        
                        // Seed the user config from the bundled default on first use
                        if(!configFile.exists()) {
                                 // Copied byte for byte, so the first run starts with the shipped
                                 // defaults. Later edits in the user file are kept because this
                                 // runs only when the file is missing.
                                 InputStream configStream = CommonUtil.class.getResourceAsStream("/config/Config.properties");
                                 byte[] buffer = configStream.readAllBytes();
                                 configStream.close();
                                 FileOutputStream outStream = new FileOutputStream(configFile);
                                 outStream.write(buffer);
                                 outStream.close();
                                
                        }
                        
                          try (FileInputStream configIn = new FileInputStream(configFile)) {
                              prop.load(configIn);
                          }
                          propValue = prop.getProperty(property);
             return propValue;
		  } catch (Exception ex) {
		   ex.printStackTrace();
		   throw new Exception(ex);
		  }
		 }
	 
	 
	 
	 
	 /**
	  * Writes the key into the same user config file through Commons Configuration and saves it at
	  * once; errors are printed and rethrown wrapped.
	  */
	 public void updateProperties(String key, String val) throws Exception {
		  try {
			  File configPath = new File(System.getProperty("user.home")+System.getProperty("file.separator")+"DST"+System.getProperty("file.separator")+"config"+System.getProperty("file.separator")+"Config.properties");
		   PropertiesConfiguration properties = new PropertiesConfiguration(configPath);
		   properties.setProperty(key, val);
		   properties.save();
		  } catch (Exception ex) {
		   ex.printStackTrace();
		   throw new Exception(ex);
		  }
		 }
    
	 /**
	  * Reads the language file from the classpath on every call and returns null when the resource
	  * or the key is missing; the user directory is never touched.
	  */
	 public String readLanguageProperties(String property) throws Exception {
		  String propValue = null;
		  Properties prop = new Properties();
		  try {
		   InputStream languageStream = CommonUtil.class.getResourceAsStream("/config/Language.properties");
		   if (languageStream != null) {
				  
		    prop.load(languageStream);
		    languageStream.close();

		    propValue = prop.getProperty(property);
		   }
		    return propValue;
		  } catch (Exception ex) {
		   ex.printStackTrace();
		   throw new Exception(ex);
		  }
		 }
	
}
