/*
 * Checks what the verify form shows for single files and folders, and what ShowSignature returns,
 * on PDFs signed straight through PdfUtil.signAndSave. start reads the token's certificates once
 * into the static map keyed by alias: the lookup is started through Fx.later and only waited on
 * after enterPin has answered the PIN window it raises, since the load needs that answer. Each
 * test then signs its own PDFs under its temporary folder, and close shuts whatever window the
 * test opened.
 */
package in.nic.eoffice.dst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;

import javafx.stage.Stage;

import in.nic.eoffice.dst.model.CrlInfo;
import in.nic.eoffice.dst.model.DSCertificate;
import in.nic.eoffice.dst.model.SignatureProperties;
import in.nic.eoffice.dst.util.DSTUtil;
import in.nic.eoffice.dst.util.PdfUtil;
import in.nic.eoffice.dst.util.ShowSignature;

import java.security.cert.X509Certificate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The verify tab's form through its FXML, and ShowSignature, on PDFs signed with the token's two signers. */
class VerifyTest {

	@TempDir
	File dir;
	private final Stage[] stage = new Stage[1];
	private ValidatePdfSignatureWindowController form;
	/**
	 * Static because start fills it once for all tests; keys are DSCertificate aliases, matching
	 * Signing.SIGNER and Signing.REVOKED.
	 */
	private static final Map<String, DSCertificate> certificates = new HashMap<>();

	@BeforeAll
	static void start() throws Exception {
		Fx.start();
		FutureTask<List<DSCertificate>> all = Fx.later(() -> {
			// The key store is opened before certificates are listed from it.
			DSTUtil.initKeyStore();
			return DSTUtil.getAllCertificates();
		});
		Signing.enterPin();
		// get waits for the list; an alias seen twice keeps its last certificate.
		all.get().forEach(cert -> certificates.put(cert.getAlias(), cert));
	}

	@AfterEach
	void close() throws Exception {
		// Only a test that opened a form has a window to close.
		if (stage[0] != null) {
			Fx.run(stage[0]::close);
		}
	}

	/** Signs as the signing forms do, also with the revoked signer that they refuse. */
	private File sign(File pdf, File outDir, String alias, String password) throws Exception {
		outDir.mkdirs();
		// outDir is created first; signing runs inside Fx.call and the output path comes back as a
		// String.
		return new File(Fx.call(() -> PdfUtil.signAndSave(pdf, outDir, certificates.get(alias), null, 0, "", "single", password, true)));
	}

	private File signedPdf(String name, String alias, String password) throws Exception {
		// Source goes to dir/src and output to dir; createDirectories accepts an existing folder,
		// so repeated calls work.
		return sign(Signing.pdf(Files.createDirectories(dir.toPath().resolve("src")).toFile(), name, 1, password), dir, alias, password);
	}

	private String verify(File pdf) throws Exception {
		form = Signing.load("/fxml/ValidatePdfSignatureWindow.fxml", stage);
		// selectedFile is set directly, as no file chooser runs.
		form.selectedFile = pdf;
		Signing.type(stage[0], "pdfFilePathTxtFld", pdf.getPath());
		Fx.click(Fx.lookup(stage[0], "validateFileBtn"));
		return Fx.dialog();
	}

	@Test
	void oneSignedPdfShowsItsSignerAndThatTheSignatureIsValid() throws Exception {
		String shown = verify(signedPdf("valid.pdf", Signing.SIGNER, null));
		X509Certificate signer = certificates.get(Signing.SIGNER).getCertificate();
		// The form shows the serial in hex and the dates in Date.toString form.
		for (String line : new String[] { "Signer 1 Detail...", "Serial No : " + signer.getSerialNumber().toString(16),
				"Issued To : Test Signer", "Issued By : Test Sub CA", "Valid From : " + signer.getNotBefore(),
				"valid Upto : " + signer.getNotAfter(), "Locality : New Delhi", "OU : Test Unit",
				"Organisation : Test Organisation", "State : Delhi", "Country : IN", "Signature is valid." }) {
			assertTrue(shown.contains(line), line + " in " + shown);
		}
	}

	@Test
	void revokedUnsignedProtectedAndMissingFiles() throws Exception {
		// A PDF signed with the revoked certificate still opens, and the form marks its signature
		// invalid.
		assertTrue(verify(signedPdf("revoked.pdf", Signing.REVOKED, null)).contains("Signature is invalid due to the Certificate is Revoked."));
		assertEquals("Selected PDF is not Digitally Signed.", verify(Signing.pdf(dir, "plain.pdf", 1, null)));

		File locked = signedPdf("locked.pdf", Signing.SIGNER, "pass123");
		// A protected file asks for its password after the validate click, so that window is
		// answered before the dialog is read.
		form = Signing.load("/fxml/ValidatePdfSignatureWindow.fxml", stage);
		form.selectedFile = locked;
		Signing.type(stage[0], "pdfFilePathTxtFld", locked.getPath());
		Fx.click(Fx.lookup(stage[0], "validateFileBtn"));
		Signing.enterPdfPassword("pass123");
		String shown = Fx.dialog();
		assertTrue(shown.contains("Issued To : Test Signer") && shown.contains("Signature is valid."), shown);

		Fx.run(stage[0]::close);
		// A fresh form with no selected file gets the prompt.
		form = Signing.load("/fxml/ValidatePdfSignatureWindow.fxml", stage);
		Fx.click(Fx.lookup(stage[0], "validateFileBtn"));
		assertEquals("Please select a signed file to view signature details.", Fx.dialog());
	}

	@Test
	void aFolderIsCountedAndLogged() throws Exception {
		File folder = new File(dir, "folder");
		File src = Files.createDirectories(dir.toPath().resolve("src")).toFile();
		sign(Signing.pdf(src, "good.pdf", 1, null), folder, Signing.SIGNER, null);
		sign(Signing.pdf(src, "bad.pdf", 1, null), folder, Signing.REVOKED, null);
		// The folder holds two signed PDFs, one unsigned PDF and a text file.
		Signing.pdf(folder, "unsigned.pdf", 1, null);
		Files.writeString(folder.toPath().resolve("notes.txt"), "not a PDF");
		// A run that stops on a protected PDF leaves nothing counted for the run after it.
		File locked = Signing.pdf(folder, "lock.pdf", 1, "pass123");
		form = Signing.load("/fxml/ValidatePdfSignatureWindow.fxml", stage);
		Signing.type(stage[0], "pdfFolderPathTextBox1", folder.getPath());
		Fx.click(Fx.lookup(stage[0], "validateFileBtn1"));
		// The run meets lock.pdf and stops with this message; the file is deleted before the next
		// run.
		assertEquals("Incorrect password provided", Fx.dialog());
		Files.delete(locked.toPath());

		Signing.type(stage[0], "pdfFolderPathTextBox1", folder.getPath());
		Fx.click(Fx.lookup(stage[0], "validateFileBtn1"));
		String summary = Fx.dialog();
		// Three PDFs, since the text file is not counted: good is valid, bad, signed by the
		// revoked certificate, cannot be validated, and unsigned is not signed.
		assertTrue(summary.startsWith("Total No. of PDF Files to be validated : 3") && summary.contains("with valid signatures : 1")
				&& summary.contains("could not be validated : 1") && summary.contains("which are not signed : 1"), summary);
		String log = Signing.log(folder);
		assertTrue(log.indexOf("good_Sign.pdf") < log.indexOf("bad_Sign.pdf") && log.indexOf("bad_Sign.pdf") < log.indexOf("unsigned.pdf"), log);
		assertFalse(log.contains("notes.txt") || log.contains("No Unsuccesfull Files."), log);

		// A second click without retyping the folder gets the same prompt as an empty single-file
		// form.
		Fx.click(Fx.lookup(stage[0], "validateFileBtn1"));
		assertEquals("Please select a signed file to view signature details.", Fx.dialog());
	}

	@Test
	void showSignatureGivesOneEntryPerSignatureWithTheChainItCarries() throws Exception {
		File once = signedPdf("twice.pdf", Signing.SIGNER, null);
		// The once-signed file is signed again by the revoked signer into dir/second, giving two
		// signatures.
		File twice = sign(once, new File(dir, "second"), Signing.REVOKED, null);
		List<SignatureProperties> signatures = new ShowSignature().showSignature(twice, null);
		// Entries come in signing order: the first signer, then the revoked one.
		assertEquals(2, signatures.size());

		X509Certificate first = certificates.get(Signing.SIGNER).getCertificate();
		X509Certificate second = certificates.get(Signing.REVOKED).getCertificate();
		// Entry 1 of the signer's chain is the issuing sub CA; its decimal serial is a map key,
		// like the signers' own serials below.
		String subCa = ((X509Certificate) certificates.get(Signing.SIGNER).getCertChain()[1]).getSerialNumber().toString();
		assertEquals(first.getSerialNumber(), signatures.get(0).getSerialNumber());
		assertEquals("Test Signer", signatures.get(0).getCommonName());
		assertEquals(second.getSerialNumber(), signatures.get(1).getSerialNumber());
		assertEquals("Revoked Signer", signatures.get(1).getCommonName());
		assertEquals(second.getNotAfter(), signatures.get(1).getValidUpto());

		Map<String, CrlInfo> firstChain = signatures.get(0).getCertChainRevocationStatus();
		// Each chain map has exactly the signer and its sub CA, keyed by decimal serial.
		assertEquals(Set.of(first.getSerialNumber().toString(), subCa), firstChain.keySet());
		assertTrue(firstChain.values().stream().allMatch(info -> info.getCrlMsg().equals("Not Revoked")));
		Map<String, CrlInfo> secondChain = signatures.get(1).getCertChainRevocationStatus();
		// Only the revoked signer's own entry says Revoked; the sub CA above it does not.
		assertEquals("Revoked", secondChain.get(second.getSerialNumber().toString()).getCrlMsg());
		assertEquals("Not Revoked", secondChain.get(subCa).getCrlMsg());
	}
}
