/*
 * Builds test PDFs with PDFBox, opens FXML windows, answers the windows a signing run raises and
 * checks a signed PDF's CMS signature with Bouncy Castle. It keeps no state of its own: each
 * method gets the stage, file or alias it works on. Tests call the window helpers in the order the
 * form raises them, enterPin before chooseCertificate and enterPdfPassword only for a protected
 * source, then check the output with assertSignedBy and widget.
 */
package in.nic.eoffice.dst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;

import in.nic.eoffice.dst.model.CertDetails;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * Test helper for the signing jobs on the SoftHSM token that stubs/ca.sh makes: test PDFs, the
 * windows a signing run opens, and a check of the signature a signed PDF holds.
 */
final class Signing {

	/**
	 * Certificate aliases; chooseCertificate matches them exactly, case included, against the
	 * Issued To column, and the tests look certificates up by them.
	 */
	static final String SIGNER = "test signer";
	static final String REVOKED = "revoked signer";

	/** Letter-size pages with a line of text each, protected with a user password when one is given. */
	static File pdf(File dir, String name, int pages, String password) throws Exception {
		File file = new File(dir, name);
		try (PDDocument document = new PDDocument()) {
			for (int i = 1; i <= pages; i++) {
				PDPage page = new PDPage(PDRectangle.LETTER);
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					content.beginText();
					content.setFont(PDType1Font.HELVETICA, 14);
					// 72 points in from the left and 700 up from the bottom of the 792-point-high
					// letter page.
					content.newLineAtOffset(72, 700);
					content.showText("Test page " + i);
					content.endText();
				}
			}
			if (password != null) {
				// PDFBox applies the policy when the document is saved, so protect must come
				// before save; the owner password is fixed and the given one becomes the user
				// password.
				document.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
			}
			document.save(file);
		}
		return file;
	}

	static <T> T load(String fxml, Stage[] stage) throws Exception {
		return Fx.call(() -> {
			// Loading, building the stage and showing it all happen inside the call; the stage
			// goes out through the one-element array because a lambda cannot assign the caller's
			// local, and the controller's type comes from the caller's assignment.
			FXMLLoader loader = new FXMLLoader(Signing.class.getResource(fxml));
			Parent root = loader.load();
			stage[0] = new Stage();
			stage[0].setScene(new Scene(root));
			stage[0].show();
			return loader.getController();
		});
	}

	static void type(Stage stage, String id, String text) throws Exception {
		Fx.run(() -> ((TextInputControl) Fx.lookup(stage, id)).setText(text));
	}

	/** Answers the token PIN window. */
	static void enterPin() throws Exception {
		// The PIN and PDF-password windows both hold #passwordField, so only a window without
		// #passwordinfoLabel is taken as the PIN window.
		Stage pin = Fx.window(s -> s.getScene().lookup("#passwordField") != null && s.getScene().lookup("#passwordinfoLabel") == null);
		type(pin, "passwordField", "1234");
		Fx.click(Fx.lookup(pin, "okButton"));
	}

	/** Picks the certificate whose Issued To is the alias in the certificate list. */
	@SuppressWarnings("unchecked")
	static void chooseCertificate(String alias) throws Exception {
		Stage list = Fx.windowWith("certificateTableView");
		Fx.run(() -> {
			TableView<CertDetails> table = Fx.lookup(list, "certificateTableView");
			// Selects each row whose Issued To equals the alias; with no match nothing is selected
			// and OK is still clicked.
			table.getItems().stream().filter(row -> row.getIssuedTo().equals(alias)).forEach(table.getSelectionModel()::select);
		});
		Fx.click(Fx.lookup(list, "okButton"));
	}

	/** Answers the PDF password window. */
	static void enterPdfPassword(String password) throws Exception {
		Stage window = Fx.windowWith("passwordinfoLabel");
		type(window, "passwordField", password);
		Fx.click(Fx.lookup(window, "okButton"));
	}

	/** Checks that the PDF holds one signature (which several fields may show) whose CMS verifies over its byte range with the signer's certificate, and returns it. */
	static PDSignature assertSignedBy(File signed, String password, String commonName) throws Exception {
		// The raw bytes are kept because the byte range offsets and the /Contents hex both point
		// into the file as saved.
		byte[] bytes = Files.readAllBytes(signed.toPath());
		try (PDDocument document = password == null ? PDDocument.load(signed) : PDDocument.load(signed, password)) {
			List<PDSignature> signatures = document.getSignatureDictionaries();
			// Counts distinct signature dictionaries, so several widgets sharing one dictionary
			// count once.
			assertEquals(1, signatures.stream().map(PDSignature::getCOSObject).distinct().count());
			PDSignature signature = signatures.get(0);
			int[] range = signature.getByteRange();
			// The byte range is offset, length, offset, length; the signed content is the two
			// pieces joined, skipping the gap that holds /Contents. For example {0, 1000, 9000,
			// 500} gives 1500 bytes: 0 to 999, then 9000 to 9499.
			byte[] signedContent = new byte[range[1] + range[3]];
			System.arraycopy(bytes, range[0], signedContent, 0, range[1]);
			System.arraycopy(bytes, range[2], signedContent, range[1], range[3]);
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signedContent), signature.getContents(bytes));
			// Only the first signer is checked; its SID picks the matching certificate from those
			// the CMS carries.
			SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
			X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next();
			X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(holder);
			assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
			// getName gives the RFC 2253 form, so the CN shows up as a substring; the full name is
			// the failure message.
			assertTrue(certificate.getSubjectX500Principal().getName().contains("CN=" + commonName), certificate.getSubjectX500Principal().getName());
			// getMatches(null) returns every certificate, so the CMS must carry exactly three.
			assertEquals(3, cms.getCertificates().getMatches(null).size());
			return signature;
		}
	}

	static float[] widget(File signed, String password, int page) throws Exception {
		try (PDDocument document = password == null ? PDDocument.load(signed) : PDDocument.load(signed, password)) {
			// The page number is 1-based; the first annotation's rectangle comes back as x, y,
			// width, height in PDF units with y from the bottom, and the tests expect width 0 for
			// an invisible signature.
			PDRectangle rect = document.getPage(page - 1).getAnnotations().get(0).getRectangle();
			return new float[] { rect.getLowerLeftX(), rect.getLowerLeftY(), rect.getWidth(), rect.getHeight() };
		}
	}

	static String log(File folder) throws Exception {
		return String.join("\n", Files.readAllLines(new File(folder, "DscLog.txt").toPath()));
	}

	static List<String> names(File folder) {
		// folder must be an existing directory, since list returns null otherwise and sort then
		// throws.
		String[] names = folder.list();
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
