/*
 * Loads the bulk signing form with Signing.load and fills both folder fields as the folder chooser
 * would. It then clicks through a signing run: PIN, certificate choice and the dialog that ends
 * it. The close after each test also deletes Config.properties, so the limit lowered in
 * refusesMoreFilesThanTheLimit does not reach the other tests.
 */
package in.nic.eoffice.dst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import in.nic.eoffice.dst.util.CommonUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bulk signing of a folder through the form's FXML, on the SoftHSM token and the local CA servers. */
class MultipleFileSigningTest {

	@TempDir
	File dir;
	/**
	 * One-element array so Signing.load can hand back the Stage it opens; it stays null if open
	 * never ran.
	 */
	private final Stage[] stage = new Stage[1];
	private MultipleFileSigningFormController form;

	@BeforeAll
	static void start() throws Exception {
		Fx.start();
	}

	@AfterEach
	void close() throws Exception {
		Fx.closeAndForgetSettings(stage[0]);
	}

	/** Opens the form with the folder chosen, as the folder chooser leaves it, destination <folder>/bulk. */
	private void open() throws Exception {
		form = Signing.load("/fxml/MultipleFileSigningForm.fxml", stage);
		Signing.type(stage[0], "selectFileTextBox", dir.getPath());
		Signing.type(stage[0], "saveToTextBox", dir.getPath() + File.separator + "bulk");
	}

	@Test
	void signsEveryPdfOfTheFolderIntoBulkWithALog() throws Exception {
		Signing.pdf(dir, "a.pdf", 1, null);
		Signing.pdf(dir, "d.pdf", 2, null);
		// Three PDFs, one locked with a password the form is never given, and a text file that the
		// count leaves out.
		Signing.pdf(dir, "locked.pdf", 1, "pass123");
		Files.writeString(dir.toPath().resolve("notes.txt"), "not a PDF");
		open();
		Fx.click(Fx.lookup(stage[0], "signatureButton"));
		Signing.enterPin();
		Signing.chooseCertificate(Signing.SIGNER);
		String summary = Fx.dialog();
		assertTrue(summary.contains("Total No. of PDF Files : 3") && summary.contains("Signed  Successfully : 2")
				&& summary.contains("could not be Signed : 1"), summary);

		File bulk = new File(dir, "bulk");
		// Only the signed copies, named with _Sign, and the log land in bulk; the locked file is
		// named in the log by its source path, with the reason.
		assertEquals(List.of("DscLog.txt", "a_Sign.pdf", "d_Sign.pdf"), Signing.names(bulk));
		Signing.assertSignedBy(new File(bulk, "a_Sign.pdf"), null, "Test Signer");
		Signing.assertSignedBy(new File(bulk, "d_Sign.pdf"), null, "Test Signer");
		String log = Signing.log(bulk);
		assertTrue(log.contains(new File(bulk, "a_Sign.pdf").getPath()) && log.contains(new File(bulk, "d_Sign.pdf").getPath())
				&& log.contains(new File(dir, "locked.pdf").getPath() + " | Reason : Either PDF Password is Not Provided or Wrong Password Provided."), log);
	}

	@Test
	void refusesMoreFilesThanTheLimit() throws Exception {
		// Set to 1 so the two PDFs exceed the limit.
		new CommonUtil().updateProperties("max.file.to.sign", "1");
		Signing.pdf(dir, "a.pdf", 1, null);
		Signing.pdf(dir, "b.pdf", 1, null);
		open();
		Fx.click(Fx.lookup(stage[0], "signatureButton"));
		Signing.enterPin();
		Signing.chooseCertificate(Signing.SIGNER);
		assertEquals("Total Number of Files Should Be Less Than or Equals to 1", Fx.dialog());
		assertEquals(List.of(), Signing.names(new File(dir, "bulk")));
	}

	@Test
	void capturedRectangleAndPageComeBackToTheFolderForm() throws Exception {
		// A static field, set here because an earlier test in the same JVM may have left another
		// value.
		ControlFormController.signingType = "multiple";
		// An earlier run's output folder, which this filesystem lists before two.pdf: the page
		// shown comes from the PDF all the same.
		Files.createDirectory(dir.toPath().resolve("bulk"));
		Signing.pdf(dir, "two.pdf", 2, null);
		open();
		Fx.click(Fx.lookup(stage[0], "coordinateButton"));
		assertTrue(Fx.dialog().startsWith("Kindly insure that all the documents"));
		Stage view = Fx.windowWith("pdfPagePreview");
		ImageView preview = Fx.lookup(view, "pdfPagePreview");
		assertEquals(792.0, Fx.call(() -> preview.getImage().getHeight()));
		Signing.type(view, "pageNumberTextField", "2");
		Fx.click(Fx.lookup(view, "DisplayPdfButton"));
		assertEquals("Kindly make sure that all the documents should have same number of pages.", Fx.dialog());
		Fx.click(Fx.lookup(view, "captureButton"));
		// Dragging from 300,100 to 180,160 gives width 300 - 180 = 120 and height 160 - 100 = 60;
		// the form gets the corner 175,155, which is 5 less than the release point on each axis.
		Fx.mouse(preview, MouseEvent.MOUSE_PRESSED, 300, 100);
		Fx.mouse(preview, MouseEvent.MOUSE_RELEASED, 180, 160);
		Fx.click(Fx.lookup(view, "closeButton"));
		// An empty task queued after the close click, so it returns only once the click's handler
		// has run on the FX thread.
		Fx.run(() -> { });
		assertEquals(2, form.getPageNo());
		assertEquals(new Rectangle(175, 155, 120, 60), form.getPageCoordinate());
	}
}
