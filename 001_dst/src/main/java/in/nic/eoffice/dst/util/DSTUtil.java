/*
 * Loads the user's signing keystore and turns its entries into DSCertificate objects that can
 * sign. On Windows it opens the current user's certificate store through SunMSCAPI. On other
 * systems it configures a SunPKCS11 token provider and asks for a PIN in a JavaFX window.
 * initKeyStore must run before getAllCertificates or findBySerialNumber, because both read the
 * shared static keyStore. Candidates can be probed with a sign-and-verify round trip, their chains
 * mapped to CRL distribution URLs, and each chain certificate checked against CRL files cached
 * under the user's home, downloading them when needed. A detached CMS signature over a stream is
 * built with BouncyCastle.
 */
package in.nic.eoffice.dst.util;

import in.nic.eoffice.dst.PasswordWindowController;
import in.nic.eoffice.dst.model.CertRevokedConstants;
import in.nic.eoffice.dst.model.CrlInfo;
import in.nic.eoffice.dst.model.DSCertificate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignedObject;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

import sun.security.pkcs11.SunPKCS11;

/**
 * Static-only helper: every field is static, so keystore and revocation state are shared by all
 * callers in the process.
 */
public class DSTUtil {

	/**
	 * Null until initKeyStore runs; getAllCertificates then fails inside generateUniqueAliases,
	 * and that failure is rethrown wrapped.
	 */
	private static KeyStore keyStore = null;
	/**
	 * Fallback used by getSignature when the requested algorithm cannot be instantiated, and by
	 * sign(byte[]...) after a non-cancellation SignatureException.
	 */
	private static String DEFAULT_ALGORITHM = "SHA1withRSA";
	/**
	 * Written by getCertChainRevocationStatus and copied into each CrlInfo it records; its value
	 * persists between entries and between calls.
	 */
	private static boolean revocationStatus = false;
	/**
	 * Not cleared on the not-revoked paths, so such entries receive whatever message an earlier
	 * entry or call left here.
	 */
	private static String revocationStatusMsg = "";

	/**
	 * On non-Windows systems this opens a modal PIN window, so it must be called on the JavaFX
	 * application thread.
	 */
	public static void initKeyStore() throws Exception {
		keyStore = getKeyStore();
	}

	/**
	 * Returns a KeyStore object
	 * 
	 * @return
	 * @throws Exception
	 */
	public static KeyStore getKeyStore() throws Exception {
		KeyStore ks = null;
		char[] pk11pwd = null;
		Provider p = null;
		try {
			// The Windows-MY store is loaded with a null stream and password because Windows
			// itself controls key access.
			if (OSValidator.isWindows()) {
				System.out.println("OSValidator is windows");
				ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
				ks.load(null, null);
			
			} else {

				System.out.println("OSValidator is any other except windows");
				
				// Handling for any other platform other than Windows

				String config = null;

				// Unix is tested before Mac; on any other system config stays null and the
				// exception below is thrown.
				if (OSValidator.isUnix()) {
					config = "pkcs11cfg";
				} else if (OSValidator.isMac()) {
					config = "pkcs11cfg-mac1";
				}

				if (config == null) {
					 throw new Exception("No provider configuration found on this OS.");
				}

				// Null here means every configuration attempt in getProviderFromConfig failed.
				p = getProviderFromConfig(config);
				
				if (p == null) {
					 throw new Exception("Invalid or no library definition found for the provider in this OS.");
				}
			
				// The Stage is built and shown here, so the caller must already be on the JavaFX
				// thread.
				Stage stage = new Stage();
				Parent root = FXMLLoader
						.load(DSTUtil.class.getResource("/fxml/PasswordWindow.fxml"));
				stage.initStyle(StageStyle.TRANSPARENT);
				Scene scene = new Scene(new FormDecorator(stage, root));
				// Add style sheets
				scene.getStylesheets().add(DSTUtil.class.getResource("/styles/Styles.css").toExternalForm());
				stage.setTitle("Disgital Signing Tool");
				stage.getIcons().add(new Image("/images/dsc_ico(1).png"));
				// Open transparent form
				stage.setScene(scene);
				// showAndWait blocks until the PIN window closes, so the password read next is
				// whatever the controller held at that moment.
				stage.showAndWait();
				
				String pinCode="";
				 pinCode= PasswordWindowController.getPassword();
				 pk11pwd=pinCode.toCharArray();

				// Registration must precede getInstance("PKCS11") so the type lookup can find the
				// token provider. If a provider with the same name is already installed,
				// addProvider leaves the list unchanged.
				Security.addProvider(p);

				ks = KeyStore.getInstance("PKCS11");

				// Loading with a null stream and the PIN logs in to the token; a wrong PIN fails
				// here and is rethrown wrapped below.
				ks.load(null, pk11pwd);
			}
		} catch (Exception e) {

			e.printStackTrace();
			// Every failure, including the two configuration exceptions thrown above, reaches
			// callers as a new Exception whose cause is the original.
			throw new Exception( e);
		}
		return ks;
	}

	/**
	 * Gets provider object from a given library
	 * 
	 * @param config
	 * @return
	 */
	public static Provider getProviderFromConfig(final String config) {
		// Tries sources in order and stops at the first that configures: the name as a path
		// relative to the working directory, then the same with "./", then per-OS classpath
		// resources. Each failed attempt is silently swallowed, so the result is null when nothing
		// loads.
		SunPKCS11 pkcs = null;
		boolean loaded = false;
		try {
			pkcs = configure(config);
			loaded = true;
		} catch (Exception localException) {
		}

		if (!loaded) {
			try {
				pkcs = configure("./" + config);
				loaded = true;
			} catch (Exception localException1) {
			}
		}

		 // On Mac it tries the requested resource, then a fixed series of bundled configs, one per
		 // nested catch. A missing resource gives a null stream, and the resulting
		 // NullPointerException simply moves on to the next candidate. The logged config value is
		 // always the requested name, not the resource actually used.
		 if (!loaded && (OSValidator.isMac())) {

			// Configurations for MAC OS
			try {
				pkcs = configure(DSTUtil.class.getClassLoader().getResourceAsStream(config));
				loaded = true;
				System.out.println("loaded value for the gemalto token " + loaded);
				System.out.println("config value for the gemalto token " +  config);
			} catch (Exception e) {

				try {
					pkcs = configure(DSTUtil.class.getClassLoader().getResourceAsStream("pkcs11cfg-mac"));
					loaded = true;
					System.out.println("loaded value for new safesign token " + loaded);
					System.out.println("config value for new safesign token " + config);
				} catch (Exception e1) {

					try {
						pkcs = configure(DSTUtil.class.getClassLoader().getResourceAsStream("pkcs11cfg-mac2"));
						loaded = true;
						System.out.println("loaded value for new epass2003 token " + loaded);
						System.out.println("config value for new epass2003 token " + config);
					} catch (Exception e2) {
                     try {
						
						pkcs = configure(DSTUtil.class.getClassLoader().getResourceAsStream("pkcs11cfg-mac-eMudhra"));
						loaded = true;
						System.out.println("loaded value for new eMudhra token" + loaded);
						System.out.println("config value for new eMudhra token " + config);
					}catch(Exception e3) {
					
					try {
						
						pkcs = configure(DSTUtil.class.getClassLoader().getResourceAsStream("pkcs11cfg-mac5"));
						loaded = true;
						System.out.println("loaded value for ePass ncode Token " + loaded);
						System.out.println("config value for ePass ncode Token " + config);
					}catch(Exception e4) {
						
						try {
							// Aladdin eMudhra token
							pkcs = configure(DSTUtil.class.getClassLoader().getResourceAsStream("pkcs11cfg-mac-aladdin"));
							loaded = true;
							System.out.println("loaded value for Aladdin eMudhra " + loaded);
							System.out.println("config value for Aladdin eMudhra " + config);
						}catch(Exception e5) {
							
							try {
							    //Pro-Key Token
							pkcs = configure(DSTUtil.class.getClassLoader().getResourceAsStream("pkcs11cfg-mac6"));
							loaded = true;
							System.out.println("loaded value for Proxkey token " + loaded);
							System.out.println("config value for Proxkey token " + config);
						    } catch (Exception e6) {

						    }	
						}		
					  }
				    }
	              }
				}
			}
		   }
		// Same cascade for Unix with its own bundled configs; only the last failure is printed.
		if (!loaded && (OSValidator.isUnix())) {

			// Configurations for Linux OS
			try {
				pkcs = configure(DSTUtil.class.getClassLoader().getResourceAsStream(config));
				loaded = true;
			} catch (Exception e) {

				try {
					pkcs = configure(DSTUtil.class.getClassLoader().getResourceAsStream("pkcs11cfg-unix"));
					loaded = true;
				} catch (Exception e1) {
					try {
						pkcs = configure(
								DSTUtil.class.getClassLoader().getResourceAsStream("pkcs11cfg-unix-eMudhra"));
						loaded = true;
						System.out.println("loaded value for new eMudhra token -UNIX " + loaded);
						System.out.println("config value for new eMudhra token -UNIX " + config);
					} catch (Exception e2) {
						// ePass2003 token on UNIX
						try {
							pkcs = configure(
									DSTUtil.class.getClassLoader().getResourceAsStream("pkcs11cfg-unix-ePass2003"));
							loaded = true;
							System.out.println("loaded value for ePass2003 token -UNIX " + loaded);
							System.out.println("config value for ePass2003 token -UNIX " + config);
						} catch (Exception e3) {
							System.out.println("loaded value for unknown token -UNIX " + loaded);

							e3.printStackTrace();

						}
					}
				}
			}

		}

		return pkcs;
	}

	/**
	 * JDK 9 and later configure SunPKCS11 from a file name, or from inline text after "--".
	 */
	private static SunPKCS11 configure(String config) {
		// A configuration that cannot be parsed, or whose library cannot load, throws here; the
		// callers rely on that exception to try the next candidate.
		return (SunPKCS11) Security.getProvider("SunPKCS11").configure(config);
	}

	private static SunPKCS11 configure(InputStream config) throws IOException {
		// The whole stream is read and decoded with the platform default charset. The "--" prefix
		// makes configure treat the text as inline configuration rather than a file name.
		return configure("--" + new String(config.readAllBytes()));
	}

	/**
	 * Returns list of DSCertificates
	 * 
	 * @return
	 * @throws Exception
	 */
	public static List<DSCertificate> getAllCertificates() throws Exception {
		// Keeps only entries that have a certificate, an accessible private key, the
		// digitalSignature key-usage bit, a usable CDP URL and a chain longer than two. Skipped
		// entries are only logged, so the result can be empty.
		List<DSCertificate> certs = new ArrayList<DSCertificate>();
		try {

			// Must run before aliases() so the aliases enumerated below already carry the suffix
			// added to Windows-store entries.
			generateUniqueAliases(keyStore);

			Enumeration<String> enumAlias = keyStore.aliases();
			X509Certificate objX509Cert = null;

			// Declarations
			List<String> cdpUrls = null;

			// URL for status checking (different for each type of certificate)
			String hostUrl = null;

			if (enumAlias != null) {
				while (enumAlias.hasMoreElements()) {

					String alias = enumAlias.nextElement();

					objX509Cert = (X509Certificate) keyStore.getCertificate(alias);

					System.out.println("Reading the certificates for [" + alias + "]");

					if (objX509Cert == null) {
						System.out.println("No certificate found for [" + alias + "]");
						continue;
					}

					System.out.println("Certificate found for serial number [" + objX509Cert.getSerialNumber() + "]");

					CertPath certPath = null;
					try {
						// A failed path build is only logged; certPath stays null and the
						// certificate is still considered.
						certPath = getCertifcatePath(keyStore, alias);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					PrivateKey privateKey = null;
					try {
						// No password is passed; access relies on getKeyStore having loaded the
						// store and, for tokens, logged in with the PIN.
						privateKey = (PrivateKey) keyStore.getKey(alias, null);
					} catch (UnrecoverableKeyException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}

					if (privateKey == null) {

						System.out.println("The certificate found for [" + alias
								+ "] does not have a private key or may have been unplugged presently.");

						continue;
					}

					// getKeyUsage returns null when the extension is absent. Index 0 is
					// digitalSignature in the X.509 KeyUsage bit order.
					final boolean[] usage = objX509Cert.getKeyUsage();

					if (usage == null) {
						System.out.println("Invalid or No Usage Type is found for [" + alias + "].");
						continue;
					}

					// Rejects, for example, an encryption-only certificate whose key usage sets
					// only keyEncipherment (index 2).
					if (usage == null || usage.length == 0 || usage[0] != true) {
						System.out.println("The certificate found for [" + alias
								+ "] is not for digital signing or no usage type defined.");
						continue;
					}

					// For Getting the Host URL from Certificate for CRL Status Checking

					try {
						cdpUrls = getCDP(objX509Cert);
						if (cdpUrls != null && cdpUrls.size() > 0) {

							Object[] objs = cdpUrls.toArray();

							if (objs != null) {

								// The last URL wins: with two URIs listed, the second is used. The
								// single empty string getCDP returns for a certificate without the
								// extension makes the loop skip that certificate.
								hostUrl = (String) objs[objs.length - 1];

								if (hostUrl == null || hostUrl.isEmpty()) {
									continue;
								}

							}
						}
					} catch (Exception e) {
						System.out.println("Error occured in getCDP()");
						e.printStackTrace();
					}

					DSCertificate cert = new DSCertificate(alias, objX509Cert, certPath, privateKey, hostUrl);

					try {

						// A three-certificate chain (end entity, intermediate, root) is kept,
						// while a two-certificate chain skips the certificate. A null chain throws
						// in the length check, is caught below, and the certificate is added
						// without a chain.
						Certificate[] certChain = keyStore.getCertificateChain(alias);

						// Skip chains of two or fewer certificates
						if (certChain.length > 2) {
							cert.setCertChain(certChain);
						} else {
							continue;
						}

					} catch (Exception e) {
						System.out.println("Error in retrieving the certificate chain");
						e.printStackTrace();
					}

					certs.add(cert);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return certs;
	}

	/**
	 * Returns null for a null certificate, and a single empty string when the CRL distribution
	 * point extension is absent. Otherwise it returns the URIs from fullName distribution points
	 * in order, which may be an empty list. Relative names and non-URI general names are ignored.
	 */
	public static List<String> getCDP(final X509Certificate certificate) throws Exception {

		List<String> crlUrls = null;
		if (certificate != null) {

			byte[] crldpExt = certificate.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
			if (crldpExt != null) {
				// getExtensionValue returns the extension value wrapped in a DER OCTET STRING, so
				// one parse unwraps that layer and a second parses the CRLDistributionPoints
				// sequence inside.
				ASN1InputStream oAsnInStream = new ASN1InputStream(new ByteArrayInputStream(crldpExt));
				ASN1Primitive derObjCrlDP = oAsnInStream.readObject();
				DEROctetString dosCrlDP = (DEROctetString) derObjCrlDP;
				byte[] crldpExtOctets = dosCrlDP.getOctets();
				ASN1InputStream oAsnInStream2 = new ASN1InputStream(new ByteArrayInputStream(crldpExtOctets));
				ASN1Primitive derObj2 = oAsnInStream2.readObject();
				CRLDistPoint distPoint = CRLDistPoint.getInstance(derObj2);
				crlUrls = new ArrayList<String>();

				for (DistributionPoint dp : distPoint.getDistributionPoints()) {

					System.out.println(dp);
					DistributionPointName dpn = dp.getDistributionPoint();
					// Look for URIs in fullName
					if (dpn != null) {
						if (dpn.getType() == DistributionPointName.FULL_NAME) {
							GeneralName[] genNames = GeneralNames.getInstance(dpn.getName()).getNames();
							// Look for an URI
							for (int j = 0; j < genNames.length; j++) {

								// Only uniformResourceIdentifier names are kept, so directory or
								// DNS names in the same point are dropped.
								if (genNames[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
									String url = DERIA5String.getInstance(genNames[j].getName()).getString();

									crlUrls.add(url);

								}

							}
						}
					}
				}

			} else {
				// The empty-string entry tells callers there is no extension; getAllCertificates
				// skips such a certificate and getCertChainRevocationStatus skips its entry.
				crlUrls = new ArrayList<String>();
				crlUrls.add("");
			}

		}

		return crlUrls;

	}

	/**
	 * Uses reflection on JDK internals, and acts only when the keystore SPI is the Windows MY
	 * store. The entries live in the enclosing class as either a HashMap or a Collection, so both
	 * shapes are handled. Each entry's alias gets " - " plus the hash of its first certificate,
	 * e.g. "User" with hash 12345 becomes "User - 12345". The renaming happens in place, so every
	 * later call appends another suffix. A missing field or denied module access is wrapped and
	 * rethrown, which aborts getAllCertificates.
	 */
	private static void generateUniqueAliases(KeyStore objKeyStore) throws Exception {

		try {

			Field field = objKeyStore.getClass().getDeclaredField("keyStoreSpi");
			field.setAccessible(true);
			KeyStoreSpi keyStoreVeritable = (KeyStoreSpi) field.get(objKeyStore);

			if (!"sun.security.mscapi.KeyStore$MY".equals(keyStoreVeritable.getClass().getName())) {
				return;
			}

			field = keyStoreVeritable.getClass().getEnclosingClass().getDeclaredField("entries");
			field.setAccessible(true);

			field.get(keyStoreVeritable);

			if (field.get(keyStoreVeritable) instanceof HashMap) {

				HashMap entries = (HashMap) field.get(keyStoreVeritable);

				for (Iterator<Map.Entry<Object, Object>> i = entries.entrySet().iterator(); i.hasNext();) {
					Map.Entry<Object, Object> mapEntry = i.next();
					Object entry = mapEntry.getValue();
					field = entry.getClass().getDeclaredField("certChain");
					field.setAccessible(true);
					X509Certificate[] certificates = (X509Certificate[]) field.get(entry);
					// Certificate.hashCode is computed from the encoded form, so the same
					// certificate always gets the same suffix.
					String hashCode = Integer.toString(certificates[0].hashCode());
					field = entry.getClass().getDeclaredField("alias");
					field.setAccessible(true);
					String alias = (String) field.get(entry);

					alias += " - " + hashCode;
					if (!alias.equals(hashCode)) {
						field.set(entry, alias);
					}
				}

			} else {

				Collection entries = (Collection) field.get(keyStoreVeritable);

				for (Iterator i = entries.iterator(); i.hasNext();) {
					Object entry = i.next();
					field = entry.getClass().getDeclaredField("certChain");
					field.setAccessible(true);
					X509Certificate[] certificates = (X509Certificate[]) field.get(entry);
					String hashCode = Integer.toString(certificates[0].hashCode());
					field = entry.getClass().getDeclaredField("alias");
					field.setAccessible(true);
					String alias = (String) field.get(entry);

					alias += " - " + hashCode;
					if (!alias.equals(hashCode)) {
						field.set(entry, alias);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception( e);
		}
	}

	/**
	 * Returns the certificate path for an alias
	 * 
	 * @param objKeyStore
	 * @param strAlias
	 * @return
	 * @throws Exception
	 */
	private static CertPath getCertifcatePath(KeyStore objKeyStore, String strAlias) throws Exception {

		try {
			// The path lists certificates in the order the keystore returns the chain. A null
			// chain makes Arrays.asList throw, and that exception is rethrown wrapped.
			return CertificateFactory.getInstance("X.509")
					.generateCertPath(Arrays.asList(objKeyStore.getCertificateChain(strAlias)));
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception( e);
		}
	}

	/**
	 * Signs the current time in milliseconds with the private key and verifies it with the public
	 * key, proving the pair matches and the token can sign. A verification mismatch returns false.
	 * Any exception becomes either a user-cancelled message or a generic invalid-certificate
	 * message, depending on the message prefix.
	 */
	public static boolean isValidForSigning(final String algo, final PrivateKey privateKey, final PublicKey publicKey)
			throws Exception {
		final String time = String.valueOf(new Date().getTime());
		SignedObject obj = null;
		try {
			obj = sign(time, privateKey, algo);
			return verify(obj, publicKey);
		} catch (Exception e) {
			e.printStackTrace();
			String excep = e.getMessage();
			if (excep.startsWith("The action was cancelled")) {
				throw new Exception("The action was cancelled by the user. ");
			} else {
				throw new Exception(
						"The certificate inserted is not valid.\n Signature verification failed. Please contact the issuer orgnanization or the administrator");
			}
		}
	}

	/**
	 * Verify the signed object.
	 *
	 * @param signedObject
	 * @param publicKey
	 * @return
	 * @throws Exception
	 */
	public static boolean verify(final SignedObject signedObject, PublicKey publicKey) throws Exception {
		try {
			// The algorithm recorded inside the SignedObject is used, with getSignature's fallback
			// to the default if it cannot be instantiated.
			return signedObject.verify(publicKey, getSignature(signedObject.getAlgorithm()));
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception( e);
		}

	}

	/**
	 * Signs a string into a SignedObject
	 * 
	 * @param data
	 * @param privateKey
	 * @param signAlgo
	 * @return
	 * @throws Exception
	 */
	public static SignedObject sign(final String data, final PrivateKey privateKey, final String signAlgo)
			throws Exception {
		try {
			// The byte overload does the work; null is returned only if the UTF-8 encoding step
			// throws.
			return sign(data.getBytes("UTF-8"), privateKey, signAlgo);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 
	 * @param data
	 * @param privateKey
	 * @param signAlgo
	 * @return
	 * @throws Exception
	 */
	public static SignedObject sign(final byte[] data, final PrivateKey privateKey, final String signAlgo)
			throws Exception {
		// Tries the requested algorithm first. A SignatureException whose message starts with the
		// cancellation phrase aborts. Any other SignatureException leaves obj null, so the second
		// block retries with the default; e.g. a failure under SHA256withRSA is retried as
		// SHA1withRSA. Other exceptions fail at once with a generic message.
		SignedObject obj = null;
		try {
			obj = new SignedObject(data, privateKey, getSignature(signAlgo));

		} catch (SignatureException e) {
			e.printStackTrace();
			String excep = e.getMessage();
			if (excep.startsWith("The action was cancelled")) {
				throw new Exception("The action was cancelled by the user. ");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Signing failed due to interal application error.");
		}

		try {
			if (obj == null) {
				obj = new SignedObject(data, privateKey, getSignature(DEFAULT_ALGORITHM));
			}

			return obj;

		} catch (SignatureException e) {
			e.printStackTrace();
			throw new Exception("Signing failed due to invalid signature compatibility error.");
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Signing failed due to interal application error.");
		}
	}

	/**
	 * 
	 * @param algo
	 * @return
	 * @throws Exception
	 */
	public static Signature getSignature(final String algo) throws Exception {
		// Any failure to instantiate the requested name, including an unknown or null one, is
		// logged and replaced with DEFAULT_ALGORITHM. Only failure of that fallback as well is
		// thrown.
		Signature signature = null;
		try {
			signature = Signature.getInstance(algo);

			System.out.println("Signature object is created with " + algo);
		} catch (Exception e) {
			System.out.println("Could not create signature with " + algo);
			e.printStackTrace();
		}

		try {
			if (signature == null) {
				signature = Signature.getInstance(DEFAULT_ALGORITHM);
				System.out.println("Signature object is created with " + DEFAULT_ALGORITHM);
			}
			return signature;
		} catch (Exception e) {
			System.out.println("Could not create signature with " + DEFAULT_ALGORITHM);
			e.printStackTrace();
			throw new Exception(e);
		}
	}

	/**
	 * Returns a valid certificate from a list of DSCertificate
	 * 
	 * @param certList
	 * @return
	 * @throws Exception
	 */
	public static DSCertificate getValidCertificateForSigning(List<DSCertificate> certList) throws Exception {
		// Returns the first certificate with both keys that passes the sign-and-verify probe, or
		// null. A false verification moves on to the next certificate, but an exception from the
		// probe propagates and ends the search.
		DSCertificate cert = null;
		if (certList == null || certList.size() <= 0) {
			return null;
		}
		for (int i = 0; i < certList.size(); i++) {
			if (certList.get(i).getPublicKey() != null && certList.get(i).getPrivateKey() != null) {
				if (isValidForSigning(certList.get(i).getSigAlgName(), certList.get(i).getPrivateKey(),
						certList.get(i).getPublicKey())) {
					cert = certList.get(i);
					break;
				}
			}
		}
		return cert;
	}

	/**
	 * Validates a certificate for the given date
	 */
	public static boolean isCerificateValid(DSCertificate cert, Date date) {
		// Delegates to DSCertificate; a null cert throws NullPointerException.
		return cert.isValid(date);
	}

	/**
	 * 
	 * @param cert
	 * @return
	 */
	public static HashMap<String, String> retriveCertDetails(X509Certificate cert) {
		// Splits subject and issuer DNs on commas, then on "="; keys are trimmed but values are
		// not. For "CN=A, OU=R&D, Dept, C=IN" the piece " Dept" has no "=" and is dropped, so OU
		// becomes "R&D". A value containing "=" is dropped entirely, and a repeated attribute
		// keeps the last value. Absent attributes map to null, and "subject" holds the same email
		// value as "Email".
		HashMap<String, String> certDetails = null;
		if (cert == null) {
			System.out.println("User Certificate field is null");
			return null;
		}
		certDetails = new HashMap<String, String>();
		String issuedTo = cert.getSubjectDN().toString();
		String issuedBy = cert.getIssuerDN().toString();

		String[] issuedToInfo = issuedTo.split(",");
		Map<String, String> information = new HashMap<String, String>();
		for (String info : issuedToInfo) {
			String[] tempInformation = info.split("=");
			if (tempInformation.length == 2) {
				information.put(tempInformation[0].trim(), tempInformation[1]);
			}
		}

		String[] issuedByInfo = issuedBy.split(",");
		Map<String, String> informationIssueBy = new HashMap<String, String>();
		for (String info : issuedByInfo) {
			String[] tempInformationIssueBy = info.split("=");
			if (tempInformationIssueBy.length == 2) {
				informationIssueBy.put(tempInformationIssueBy[0].trim(), tempInformationIssueBy[1]);
			}
		}
		certDetails.put("commonName", information.get("CN"));
		certDetails.put("Email", information.get("EMAILADDRESS"));
		certDetails.put("Locality", information.get("L"));
		certDetails.put("state", information.get("ST"));
		certDetails.put("OU", information.get("OU"));
		certDetails.put("Org", information.get("O"));
		certDetails.put("country", information.get("C"));
		certDetails.put("subject", information.get("EMAILADDRESS"));
		certDetails.put("issuedBy", informationIssueBy.get("CN"));

		System.out.println(certDetails.get("commonName"));
		return certDetails;

	}

	/**
	 * Re-reads the whole keystore on every call, which also re-runs alias renaming, then matches
	 * the serialNumber property through findObject.
	 */
	public static DSCertificate findBySerialNumber(BigInteger serialNumber) throws Exception {
		List<DSCertificate> list = getAllCertificates();
		return (DSCertificate) findObject(list, "serialNumber", serialNumber);
	}

	/**
	 * Builds a getter name from field, e.g. "serialNumber" becomes "getSerialNumber", and looks it
	 * up as a public method on the first element's class. Values are compared as strings, so a
	 * BigInteger 255 matches a String "255". The first match is returned, otherwise null. An
	 * element whose getter call throws, such as a null entry, is logged and skipped.
	 */
	public static Object findObject(final List<DSCertificate> list, final String field, final Object value) {
		if (list == null || list.size() == 0 || list.get(0) == null || field == null || value == null) {
			return null;
		}
		Object obj = null;
		Method m = null;
		try {
			m = list.get(0).getClass()
					.getMethod("get" + field.substring(0, 1).toUpperCase() + field.substring(1));
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		if (m == null) {
			return null;
		}

		for (Object c : list) {
			try {
				if (String.valueOf(m.invoke(c)).equals(String.valueOf(value))) {
					obj = c;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	 * Maps each chain certificate's decimal serial to a CrlInfo holding its last CDP URL. A
	 * certificate without the extension gets an empty URL; one with the extension but no URIs is
	 * left out. Two certificates with equal serials share one key, so the later one wins.
	 */
	public static Map<String, CrlInfo> getCertChainCdpPoints(DSCertificate dsCertificate) {

		Map<String, CrlInfo> certChainCdpPoints = new HashMap<String, CrlInfo>();

		X509Certificate certChain[] = (X509Certificate[]) dsCertificate.getCertChain();

		for (int i = 0; i <= certChain.length - 1; i++) {

			X509Certificate objX509Cert = certChain[i];
			try {

				// Get The URLs From CDP (CRL)
				List<String> cdpUrls = getCDP(objX509Cert);

				if (cdpUrls != null && cdpUrls.size() > 0) {

					Object[] objs = cdpUrls.toArray();

					if (objs != null) {

						CrlInfo crlInfo = new CrlInfo();

						String cdpPoint = (String) objs[objs.length - 1];

						crlInfo.setSerialNo(objX509Cert.getSerialNumber());
						crlInfo.setCdpPoint(cdpPoint);

						certChainCdpPoints.put(objX509Cert.getSerialNumber().toString(), crlInfo);
					}
				}

			} catch (Exception e) {
				System.out.println("Error occured in getCDP()");
				e.printStackTrace();
			}

		}

		return certChainCdpPoints;
	}

	/**
	 * Same mapping as the DSCertificate overload, built directly from an array with extra logging.
	 */
	public static Map<String, CrlInfo> getCertChainCdpPoints(X509Certificate certChain[]) {

		Map<String, CrlInfo> certChainCdpPoints = new HashMap<String, CrlInfo>();

		System.out.println("cert chain start===length is===" + certChain.length);

		for (int i = 0; i <= certChain.length - 1; i++) {

			X509Certificate objX509Cert = certChain[i];

			System.out.println("serial no:" + i + " :" + objX509Cert.getSerialNumber());

			try {

				// Get The URLs From CDP (CRL)
				List<String> cdpUrls = getCDP(objX509Cert);

				if (cdpUrls != null && cdpUrls.size() > 0) {

					Object[] objs = cdpUrls.toArray();

					if (objs != null) {

						CrlInfo crlInfo = new CrlInfo();

						String cdpPoint = (String) objs[objs.length - 1];

						System.out.println("cdp point: " + cdpPoint);

						crlInfo.setSerialNo(objX509Cert.getSerialNumber());
						crlInfo.setCdpPoint(cdpPoint);

						certChainCdpPoints.put(objX509Cert.getSerialNumber().toString(), crlInfo);
					}
				}

			} catch (Exception e) {
				System.out.println("Error occured in getCDP()");
				e.printStackTrace();
			}

		}

		return certChainCdpPoints;
	}

	/**
	 * For each entry, checks the certificate's serial against a CRL file cached as ~/DST/CRL/<last
	 * URL segment>. A missing file is downloaded before the check, and a cached file reported as
	 * not updated is downloaded again and rechecked. Results are recorded per serial in a new map
	 * with status, message and a Revoked/Not Revoked/Unknown label. The static status fields are
	 * overwritten as it goes.
	 */
	public static Map<String, CrlInfo> getCertChainRevocationStatus(final Map<String, CrlInfo> certChainCdpPoints)
			throws Exception {

		CommonUtil commonUtil = new CommonUtil();

		CRLManager crlManager = new CRLManager();

		// Cert Chain Revocation Status
		Map<String, CrlInfo> crlRevocationInfo = new HashMap<String, CrlInfo>();

		File crlPath = new File(System.getProperty("user.home") + System.getProperty("file.separator") + "DST"
				+ System.getProperty("file.separator") + "CRL");

		// Checking The CRL Folder, If Found Not then Create
		// --------------------------------------------------
		if (!crlPath.exists()) {
			// mkdirs also creates the DST parent folder on first use.
			crlPath.mkdirs();
		}

		for (final Map.Entry<String, CrlInfo> entry : certChainCdpPoints.entrySet()) {

			String serialNo = entry.getKey();
			CrlInfo crlInfo = entry.getValue();
			String cdpPoint = crlInfo.getCdpPoint();

			// Takes the text after the last "/", e.g. a CDP ending in "/crl/sub.crl" gives
			// "sub.crl".
			String crlFileName = cdpPoint.substring(cdpPoint.lastIndexOf("/") + 1, cdpPoint.length());

			// Skips entries with no file name, such as the empty URL of a certificate without a
			// CDP extension or a URL ending in "/".
			if (crlFileName.equals("") && (crlFileName.isEmpty())) {
				continue;
			}

			// Checking CRL File in CRL Folder, If Not Found then Download From CDP
			// -----------------------------------------------------------------------------
			File crlFile = new File(crlPath + System.getProperty("file.separator") + crlFileName);

			if (crlFile.exists()) {

				// Status will be 001 - Certificate Not Revoked / 002 - Certificate is Revoked /
				// 007 - CRL file is not updated
				String revokedMessage = commonUtil.isCertificateRevoked(crlInfo.getSerialNo(), crlFile);

				if (!revokedMessage.equals(CertRevokedConstants.NOT_REVOKED)) {

					if (revokedMessage.equals(CertRevokedConstants.REVOKED)) {

						revocationStatus = true;

						revocationStatusMsg = "CRL Validation Failed. The Selected Certificate is Revoked by CA.";

						crlInfo.setCdpPoint(cdpPoint);
						crlInfo.setCrlStatus(revocationStatus);
						crlInfo.setCrlStatusMsg(revocationStatusMsg);
						crlInfo.setCrlMsg("Revoked");
						crlRevocationInfo.put(serialNo, crlInfo);

					} else if (revokedMessage.equals(CertRevokedConstants.CRL_FILE_NOT_UPDATED)) {

						// Only the exact "200:Downloaded" reply counts as success; any other
						// status takes the download-failure path.
						String status = crlManager.downLoadCrl(cdpPoint, crlFileName, crlPath);

						if (status.equals("200:Downloaded")) {

							// The same file path is re-read, so the freshly downloaded CRL
							// replaces the stale one for this check.
							String revokedMessageAfterDownload = commonUtil.isCertificateRevoked(crlInfo.getSerialNo(), crlFile);

							if (!revokedMessageAfterDownload.equals(CertRevokedConstants.NOT_REVOKED)) {

								if (revokedMessageAfterDownload.equals(CertRevokedConstants.REVOKED)) {

									revocationStatus = true;

									revocationStatusMsg = "CRL Validation Failed. The Selected Certificate is Revoked by CA.";

									crlInfo.setCdpPoint(cdpPoint);
									crlInfo.setCrlStatus(revocationStatus);
									crlInfo.setCrlStatusMsg(revocationStatusMsg);
									crlRevocationInfo.put(serialNo, crlInfo);
									crlInfo.setCrlMsg("Revoked");

								} else {

									revocationStatus = true;

									revocationStatusMsg = "CRL Validation Process Aborted." + revokedMessageAfterDownload;

									crlInfo.setCdpPoint(cdpPoint);
									crlInfo.setCrlStatus(revocationStatus);
									crlInfo.setCrlStatusMsg(revocationStatusMsg);
									crlRevocationInfo.put(serialNo, crlInfo);
									crlInfo.setCrlMsg("Unknown");
								}

							}

						} else {

							revocationStatus = true;

							// The message tells the user the exact file name, source URL and
							// folder, so placing the file there by hand lets the cached-file
							// branch run next time.
							revocationStatusMsg = "Unable to Download CRL File. Reasons may be  : \n\n"
									+ "1. Internet is Not Available. \n" + "2.CRL File Not Found at CA CDP Location. \n"
									+ "3.The CA Site May Not Be Working. \n\n" + " Please Download " + crlFileName
									+ " File Manually From " + cdpPoint + " and Put in " + crlPath + " Location."
									+ "\n\nNOTE: Without Availablity of CRL File Digital Signing of File(s) is Not Possible.";

							crlInfo.setCdpPoint(cdpPoint);
							crlInfo.setCrlStatus(revocationStatus);
							crlInfo.setCrlStatusMsg(revocationStatusMsg);
							crlRevocationInfo.put(serialNo, crlInfo);
							crlInfo.setCrlMsg("Unknown");

						}

					}

				} else {

					revocationStatus = false;

					crlInfo.setCdpPoint(cdpPoint);
					crlInfo.setCrlStatus(revocationStatus);
					crlInfo.setCrlStatusMsg(revocationStatusMsg);
					crlInfo.setCrlMsg("Not Revoked");
					crlRevocationInfo.put(serialNo, crlInfo);

				}

			} else {

				String status = crlManager.downLoadCrl(cdpPoint, crlFileName, crlPath);

				if (status.equals("200:Downloaded")) {

					// The downloaded file is written to crlFile's path by downLoadCrl, so the
					// check reads the file just fetched.
					String revokedMessage = commonUtil.isCertificateRevoked(crlInfo.getSerialNo(), crlFile);

					if (!revokedMessage.equals(CertRevokedConstants.NOT_REVOKED)) {

						if (revokedMessage.equals(CertRevokedConstants.REVOKED)) {

							revocationStatus = true;

							revocationStatusMsg = "CRL Validation Failed. The Selected Certificate is Revoked by CA.";

							crlInfo.setCdpPoint(cdpPoint);
							crlInfo.setCrlStatus(revocationStatus);
							crlInfo.setCrlStatusMsg(revocationStatusMsg);
							crlInfo.setCrlMsg("Revoked");
							crlRevocationInfo.put(serialNo, crlInfo);

						} else {

							revocationStatus = true;

							revocationStatusMsg = "CRL Validation Process Aborted." + revokedMessage;

							crlInfo.setCdpPoint(cdpPoint);
							crlInfo.setCrlStatus(revocationStatus);
							crlInfo.setCrlStatusMsg(revocationStatusMsg);
							crlInfo.setCrlMsg("Revoked");
							crlRevocationInfo.put(serialNo, crlInfo);

						}

					} else {

						revocationStatus = false;

						crlInfo.setCdpPoint(cdpPoint);
						crlInfo.setCrlStatus(revocationStatus);
						crlInfo.setCrlStatusMsg(revocationStatusMsg);
						crlInfo.setCrlMsg("Not Revoked");
						crlRevocationInfo.put(serialNo, crlInfo);

					}

				} else {

					revocationStatus = true;

					revocationStatusMsg = "Unable to Download CRL File. Reasons may be  : \n\n"
							+ "1. Internet is Not Available. \n" + "2.CRL File Not Found at CA CDP Location. \n"
							+ "3.The CA Site May Not Be Working. \n\n" + " Please Download " + crlFileName
							+ " File Manually From " + cdpPoint + " and Put in " + crlPath + " Location."
							+ "\n\nNOTE: Without Availablity of CRL File Digital Signing of File(s) is Not Possible.";

					crlInfo.setCdpPoint(cdpPoint);
					crlInfo.setCrlStatus(revocationStatus);
					crlInfo.setCrlStatusMsg(revocationStatusMsg);
					crlInfo.setCrlMsg("Unknown");
					crlRevocationInfo.put(serialNo, crlInfo);

				}

			}

		}

		return crlRevocationInfo;

	}

	/**
	 * Builds CMS SignedData with one signer from the certificate's own signature algorithm name
	 * and private key, and embeds the whole stored chain. generate is called with encapsulation
	 * off, so the output holds the signature but not the content. Security and operator-creation
	 * failures are rethrown as IOException, and other exceptions propagate unchanged.
	 */
	public static byte[] sign(InputStream content, DSCertificate dscCert) throws IOException, Exception {
		try {

			List<Certificate> certList = new ArrayList<Certificate>();
			// getCertChain must be non-null here; getAllCertificates sets it only for chains of
			// three or more certificates.
			certList.addAll(Arrays.asList(dscCert.getCertChain()));

			Store certs = new JcaCertStore(certList);

			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();

			// The JCA certificate is re-parsed into BouncyCastle's structure so
			// X509CertificateHolder can identify the signer in the SignerInfo.
			org.bouncycastle.asn1.x509.Certificate cert = org.bouncycastle.asn1.x509.Certificate
					.getInstance(dscCert.getCertificate().getEncoded());

			ContentSigner sha1Signer = new JcaContentSignerBuilder(dscCert.getSigAlgName())
					.build(dscCert.getPrivateKey());
			// The default digest calculator provider supplies the digest matching the signer's
			// algorithm.
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(sha1Signer, new X509CertificateHolder(cert)));
			gen.addCertificates(certs);
			CMSProcessableInputStream msg = new CMSProcessableInputStream(content);
			// The input stream is consumed during generate, so it cannot be reused for another
			// signature.
			CMSSignedData signedData = gen.generate(msg, false);

			return signedData.getEncoded();

		} catch (GeneralSecurityException | OperatorCreationException e) {
			throw new IOException(e);
		}
	}

}
