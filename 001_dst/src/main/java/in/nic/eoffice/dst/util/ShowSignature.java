package in.nic.eoffice.dst.util;

import in.nic.eoffice.dst.model.SignatureProperties;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

/**
 * Reads every signature of a PDF: the signer certificate and its chain from the CMS in the
 * signature's contents, the signer's details and the revocation status of that chain.
 */
public class ShowSignature {

	/**
	 * Returns one entry per signature, in the order of the document's signature fields, or
	 * an empty list for an unsigned PDF. The password opens a protected PDF and may be null.
	 */
	public List<SignatureProperties> showSignature(File pdfFile, String password) throws Exception {
		List<SignatureProperties> sigPropList = new ArrayList<SignatureProperties>();
		// The whole file is read once because getContents cuts each CMS blob out of these same
		// bytes by the signature's byte range.
		byte[] pdfBytes = Files.readAllBytes(pdfFile.toPath());
		// Loaded from the bytes, not the file, so the document and getContents see identical
		// bytes.
		try (PDDocument document = password == null ? PDDocument.load(pdfBytes) : PDDocument.load(pdfBytes, password)) {
			Set<COSDictionary> seen = new HashSet<COSDictionary>();
			for (PDSignature signature : document.getSignatureDictionaries()) {
				// Fields that show one signature on several pages share its dictionary.
				if (!seen.add(signature.getCOSObject())) {
					continue;
				}
				// Contents that are not valid CMS SignedData throw here and abort the whole list,
				// not just this signature.
				CMSSignedData signedData = new CMSSignedData(signature.getContents(pdfBytes));
				// Only the first signer is read. A CMS with no signer throws
				// NoSuchElementException.
				SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
				@SuppressWarnings("unchecked")
				Collection<X509CertificateHolder> holders = signedData.getCertificates().getMatches(null);
				@SuppressWarnings("unchecked")
				X509CertificateHolder signerHolder = (X509CertificateHolder) signedData.getCertificates()
						.getMatches(signer.getSID()).iterator().next();
				X509Certificate[] certChain = buildChain(signerHolder, holders);
				X509Certificate signerCert = certChain[0];

				// The keys read below must match those retriveCertDetails writes. A key it does
				// not fill gives null.
				HashMap<String, String> certDetails = DSTUtil.retriveCertDetails(signerCert);
				SignatureProperties sigProp = new SignatureProperties();
				sigProp.setSerialNumber(signerCert.getSerialNumber());
				sigProp.setCommonName(certDetails.get("commonName"));
				sigProp.setIssuedBy(certDetails.get("issuedBy"));
				sigProp.setLocality(certDetails.get("Locality"));
				sigProp.setOrgUnit(certDetails.get("OU"));
				sigProp.setOrganisation(certDetails.get("Org"));
				sigProp.setState(certDetails.get("state"));
				sigProp.setCountry(certDetails.get("country"));
				// A PDF signature may omit its signing time. getSignDate then returns null and
				// this line throws.
				sigProp.setSignedDate(signature.getSignDate().getTime());
				sigProp.setValidFrom(signerCert.getNotBefore());
				sigProp.setValidUpto(signerCert.getNotAfter());
				sigProp.setCertChainRevocationStatus(
						DSTUtil.getCertChainRevocationStatus(DSTUtil.getCertChainCdpPoints(certChain)));
				sigPropList.add(sigProp);
			}
		}
		return sigPropList;
	}

	/**
	 * Orders the embedded certificates from the signer up, each followed by its issuer, until a
	 * self-signed certificate or one whose issuer is not embedded.
	 */
	private X509Certificate[] buildChain(X509CertificateHolder signer, Collection<X509CertificateHolder> holders)
			throws Exception {
		JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
		List<X509Certificate> chain = new ArrayList<X509Certificate>();
		X509CertificateHolder current = signer;
		// The size cap ends an issuer cycle. With 2 embedded certificates where A is issued by B
		// and B by A, the chain stops at A, B, A.
		while (current != null && chain.size() <= holders.size()) {
			chain.add(converter.getCertificate(current));
			// Issuer equal to subject is taken as the root. Its signature is not checked here.
			if (current.getIssuer().equals(current.getSubject())) {
				break;
			}
			X509CertificateHolder issuer = null;
			// No break, so when several embedded certificates carry the issuer's subject, the last
			// one wins.
			for (X509CertificateHolder holder : holders) {
				if (holder.getSubject().equals(current.getIssuer())) {
					issuer = holder;
				}
			}
			// Null when the issuer is not embedded, which ends the chain there.
			current = issuer;
		}
		return chain.toArray(new X509Certificate[0]);
	}
}
