/*
 * Drives the single-file signing form as a user would: each test opens its FXML with a PDF and
 * destination set, clicks signature, answers the PIN and certificate windows, then reads the
 * dialog and checks the output through Signing. The stage array is shared by open, which closes
 * any earlier window, and by close after each test. Tests cover a visible stamp after the CRLs are
 * fetched, an invisible signature on a protected PDF, a rectangle picked in the page preview, the
 * refusals, OCSP deciding when the CRL is hidden, and the signature limit.
 */
package in.nic.eoffice.dst;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import in.nic.eoffice.dst.util.CommonUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Single-file signing through the form's FXML, on the SoftHSM token and the local CA servers. */
class SingleFileSigningTest {

	/**
	 * A new folder per test; the output lands here because open types it into saveToTextBox.
	 */
	@TempDir
	File dir;
	private final Stage[] stage = new Stage[1];
	private SingleFileSigningFormController form;

	@BeforeAll
	static void start() throws Exception {
		Fx.start();
	}

	@AfterEach
	void close() throws Exception {
		Fx.closeAndForgetSettings(stage[0]);
	}

	/** Opens the form with a PDF chosen, as the file chooser leaves it. */
	private void open(File pdf) throws Exception {
		if (stage[0] != null) {
			Fx.run(stage[0]::close);
		}
		form = Signing.load("/fxml/SingleFileSigningForm.fxml", stage);
		// selectedFile is set directly since no file chooser runs; the path box is filled too so
		// the two agree.
		form.selectedFile = pdf;
		Signing.type(stage[0], "selectFileTextBox", pdf.getPath());
		Signing.type(stage[0], "saveToTextBox", dir.getPath());
	}

	private void apply(String alias) throws Exception {
		Fx.click(Fx.lookup(stage[0], "signatureButton"));
		// The PIN window comes before the certificate list, so the order of these calls matters.
		Signing.enterPin();
		Signing.chooseCertificate(alias);
	}

	private File signed(String name) {
		// letter.pdf becomes letter_Sign.pdf in dir; replace acts on every ".pdf" in the name.
		return new File(dir, name.replace(".pdf", "_Sign.pdf"));
	}

	@Test
	void signsWithAVisibleStampAfterTheCrlCheck() throws Exception {
		File pdf = Signing.pdf(Files.createDirectory(dir.toPath().resolve("in")).toFile(), "letter.pdf", 2, null);
		open(pdf);
		Signing.type(stage[0], "remarkTextBox", "Approved");
		apply(Signing.SIGNER);
		Stage done = Fx.window(Fx::isDialog);
		File signed = signed("letter.pdf");
		// The build gives the tests no program that opens PDFs, so the link gives the error and resets the form.
		Fx.followLink(done);
		// The message holds the signed file's URI, showing the link pointed at the output.
		assertEquals("Failed to show URI:" + signed.toURI(), Fx.dialogOver(done));
		assertEquals("", Fx.call(() -> ((TextArea) Fx.lookup(stage[0], "remarkTextBox")).getText()));
		String shown = Fx.dialog(done);
		assertTrue(shown.contains("Selected File Successfully Digitally Signed.") && shown.contains(signed.getPath()), shown);
		// The remark typed before signing becomes the signature's reason.
		assertEquals("Approved", Signing.assertSignedBy(signed, null, "Test Signer").getReason());
		float[] stamp = Signing.widget(signed, null, 2);
		assertTrue(stamp[2] > 0 && stamp[3] > 0);
		// The CRL check leaves both CRLs, non-empty, under DST/CRL in the home folder.
		File crls = new File(System.getProperty("user.home"), "DST/CRL");
		assertTrue(new File(crls, "subca.crl").length() > 0 && new File(crls, "root.crl").length() > 0);
	}

	@Test
	void protectedPdfAsksItsPasswordAndSignsInvisibly() throws Exception {
		open(Signing.pdf(dir, "secret.pdf", 1, "pass123"));
		// Unchecking the box gives an invisible signature, hence the zero width checked at the
		// end.
		Fx.run(() -> ((CheckBox) Fx.lookup(stage[0], "visibleSignatureChkBox")).setSelected(false));
		apply(Signing.SIGNER);
		Stage passwordWindow = Fx.windowWith("passwordinfoLabel");
		assertTrue(Fx.call(() -> ((Label) Fx.lookup(passwordWindow, "passwordinfoLabel")).getText()).contains("secret.pdf"));
		Signing.enterPdfPassword("pass123");
		assertTrue(Fx.dialog().contains("Successfully Digitally Signed"));
		Signing.assertSignedBy(signed("secret.pdf"), "pass123", "Test Signer");
		assertEquals(0f, Signing.widget(signed("secret.pdf"), "pass123", 1)[2]);
	}

	@Test
	void signsAtTheRectangleCapturedOnTheChosenPage() throws Exception {
		// signingType is static, so the value set here stays for tests that run after this one.
		ControlFormController.signingType = "single";
		open(Signing.pdf(Files.createDirectory(dir.toPath().resolve("in")).toFile(), "two.pdf", 2, null));
		Fx.click(Fx.lookup(stage[0], "coordinateButton"));
		Stage view = Fx.windowWith("pdfPagePreview");
		ImageView preview = Fx.lookup(view, "pdfPagePreview");
		assertEquals(" of 2", Fx.call(() -> ((Label) Fx.lookup(view, "totalPages")).getText()));
		// 612 is the letter page's width in points, so the preview is drawn at one pixel per
		// point.
		assertEquals(612.0, Fx.call(() -> preview.getImage().getWidth()));
		Signing.type(view, "pageNumberTextField", "2");
		// Capturing a second time, after showing the page again, gives the same result as once.
		for (int capture = 0; capture < 2; capture++) {
			Fx.click(Fx.lookup(view, "DisplayPdfButton"));
			Fx.click(Fx.lookup(view, "captureButton"));
		}
		// Press at (100, 200) and release at (250, 280) give width 150 and height 80; x comes back
		// as 95, five less than the press.
		Fx.mouse(preview, MouseEvent.MOUSE_PRESSED, 100, 200);
		Fx.mouse(preview, MouseEvent.MOUSE_RELEASED, 250, 280);
		Fx.click(Fx.lookup(view, "backButton"));
		Fx.run(() -> { });
		assertFalse(Fx.call(view::isShowing));
		assertEquals(2, form.getPageNo());
		// The press and release handlers start from an empty page size, so the flip mirrors y
		// from 0: the top edge 200 comes back as 200 + 55.
		assertEquals(new Rectangle(95, 255, 150, 80), form.getPageCoordinate());

		apply(Signing.SIGNER);
		assertTrue(Fx.dialog().contains("Successfully Digitally Signed"));
		Signing.assertSignedBy(signed("two.pdf"), null, "Test Signer");
		// PDF y runs up from the bottom: 792 - 255 - 80 = 457 turns the top-down rectangle into
		// the widget's lower-left corner.
		assertArrayEquals(new float[] { 95, 792 - 255 - 80, 150, 80 }, Signing.widget(signed("two.pdf"), null, 2));
	}

	@Test
	void refusesWhatTheChecksFind() throws Exception {
		File in = Files.createDirectory(dir.toPath().resolve("in")).toFile();
		open(Signing.pdf(in, "plain.pdf", 1, null));
		// An empty destination is refused before any PIN window is answered.
		Signing.type(stage[0], "saveToTextBox", "");
		Fx.click(Fx.lookup(stage[0], "signatureButton"));
		assertEquals("Either Source or Destination is not Provided", Fx.dialog());

		open(Signing.pdf(in, "plain.pdf", 1, null));
		apply(Signing.REVOKED);
		assertEquals("CRL Validation Failed. The Selected Certificate is Revoked by CA.", Fx.dialog());

		open(Signing.pdf(in, "plain.pdf", 1, null));
		// dir/missing is never created, so writing the output fails and the file-not-found message
		// is shown as it is.
		Signing.type(stage[0], "saveToTextBox", new File(dir, "missing").getPath());
		apply(Signing.SIGNER);
		// Signing fails on the worker thread, and the form says why.
		assertEquals(new File(dir, "missing/plain_Sign.pdf").getPath() + " (No such file or directory)", Fx.dialog());

		open(Signing.pdf(in, "locked.pdf", 1, "pass123"));
		apply(Signing.SIGNER);
		Signing.enterPdfPassword("wrong");
		assertEquals("Incorrect password provided", Fx.dialog());
		assertFalse(signed("locked.pdf").exists());
	}

	@Test
	void withoutTheCrlOcspDecidesAndTheSignatureLimitHolds() throws Exception {
		// dst.ca.dir names the folder the CRL is served from; renaming crl/subca.crl hides it, and
		// deleting the cached copy under DST/CRL leaves no CRL anywhere, so revocation has to come
		// from OCSP.
		File served = new File(System.getProperty("dst.ca.dir"), "crl/subca.crl");
		File hidden = new File(served.getPath() + ".hidden");
		Files.deleteIfExists(new File(System.getProperty("user.home"), "DST/CRL/subca.crl").toPath());
		assertTrue(served.renameTo(hidden));
		try {
			open(Signing.pdf(dir, "ocsp.pdf", 1, null));
			apply(Signing.REVOKED);
			// The OCSP wording differs from the CRL one, showing which check decided.
			assertEquals("The certificate has been revoked. ", Fx.dialog());

			open(Signing.pdf(dir, "ocsp.pdf", 1, null));
			apply(Signing.SIGNER);
			assertTrue(Fx.dialog().contains("Successfully Digitally Signed"));
			Signing.assertSignedBy(signed("ocsp.pdf"), null, "Test Signer");
		} finally {
			// Renamed back in finally so later tests find the CRL even if an assertion fails.
			hidden.renameTo(served);
		}

		// The limit is written through CommonUtil before the already signed ocsp_Sign.pdf is
		// opened as the source, so one more signature would exceed it.
		new CommonUtil().updateProperties("max.number.of.signature", "1");
		open(signed("ocsp.pdf"));
		Signing.type(stage[0], "saveToTextBox", Files.createDirectory(dir.toPath().resolve("again")).toString());
		apply(Signing.SIGNER);
		assertEquals("PDF can Not Be Signed More than 1 Times.", Fx.dialog());
	}
}
