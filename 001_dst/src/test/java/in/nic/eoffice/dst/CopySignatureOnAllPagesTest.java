/*
 * Calls the all-pages signing methods of CopySignatureAllPagesTest directly, without a form, with
 * the certificate whose alias is Signing.SIGNER, then reads the output back with PDFBox and
 * ShowSignature. Each test fetches that certificate anew. Loading the key store opens the modal
 * PIN window, so the load starts through Fx.later and is awaited only after Signing.enterPin has
 * answered the window.
 */
package in.nic.eoffice.dst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.concurrent.FutureTask;

import in.nic.eoffice.dst.model.DSCertificate;
import in.nic.eoffice.dst.util.DSTUtil;
import in.nic.eoffice.dst.util.ShowSignature;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CopySignatureAllPagesTest.copySignatureOnAllPages with the token's certificate. */
class CopySignatureOnAllPagesTest {

	/**
	 * A new folder per test holds the input and the signed output.
	 */
	@TempDir
	File dir;

	@BeforeAll
	static void start() throws Exception {
		Fx.start();
	}

	private static DSCertificate certificate() throws Exception {
		FutureTask<DSCertificate> certificate = Fx.later(() -> {
			DSTUtil.initKeyStore();
			// get throws when no certificate has that alias, which fails the test.
			return DSTUtil.getAllCertificates().stream().filter(c -> c.getAlias().equals(Signing.SIGNER)).findFirst().get();
		});
		Signing.enterPin();
		return certificate.get();
	}

	@Test
	void oneSignatureShowsOnEveryPage() throws Exception {
		DSCertificate cert = certificate();
		File pdf = Signing.pdf(dir, "three.pdf", 3, null);
		String signed = Fx.call(() -> CopySignatureAllPagesTest.copySignatureOnAllPages(pdf, dir, cert, null, 0, "All pages", null, true));

		// _Sign goes before the extension in the same folder: three.pdf gives three_Sign.pdf.
		assertEquals(new File(dir, "three_Sign.pdf").getPath(), signed);
		Signing.assertSignedBy(new File(signed), null, "Test Signer");
		// One signature although it shows on three pages; ShowSignature skips a dictionary it has
		// already seen.
		assertEquals(1, new ShowSignature().showSignature(new File(signed), null).size());
		try (PDDocument document = PDDocument.load(new File(signed))) {
			for (PDPage page : document.getPages()) {
				// Each page shows a 100 x 45 widget of the one signature, and the first page also the
				// designed image.
				List<PDAnnotation> stamps = page.getAnnotations().stream().filter(a -> a.getRectangle().getWidth() == 100f).collect(Collectors.toList());
				// Pages are compared by COS dictionary, since the page from the loop and the one
				// from getPage are separate wrapper objects.
				assertEquals(page.getCOSObject() == document.getPage(0).getCOSObject() ? 2 : 1, stamps.size());
				for (PDAnnotation stamp : stamps) {
					// Each widget's V entry is the one signature dictionary.
					assertEquals(document.getSignatureDictionaries().get(0).getCOSObject(), stamp.getCOSObject().getCOSDictionary(COSName.V));
				}
			}
			// The designed image, the first page's first widget, draws the signer's text.
			BufferedImage page = new PDFRenderer(document).renderImage(0);
			PDRectangle box = document.getPage(0).getAnnotations().get(0).getRectangle();
			// PDF y grows upward and image y downward, so on this 792-point page rendered at scale
			// 1 the box's rows run from 792 minus its top to 792 minus its bottom; a blue value
			// under 128 means something dark is drawn.
			assertTrue(IntStream.range((int) box.getLowerLeftX(), (int) box.getUpperRightX())
					.flatMap(x -> IntStream.range(792 - (int) box.getUpperRightY(), 792 - (int) box.getLowerLeftY()).map(y -> page.getRGB(x, y) & 0xff))
					.anyMatch(blue -> blue < 128));
		}
	}

	@Test
	void stampedCopyHasTheImageAtTheTopRightOfEveryPage() throws Exception {
		DSCertificate cert = certificate();
		File pdf = Signing.pdf(dir, "two.pdf", 2, null);
		CopySignatureAllPagesTest.copySignatureOnAllPages1(pdf, dir, cert, null, 0, "Stamp", null, true);

		// The newest temp_stamped file in the system temp folder is taken, since earlier runs can
		// leave others there.
		File stamped = Arrays.stream(new File(System.getProperty("java.io.tmpdir")).listFiles((d, name) -> name.startsWith("temp_stamped")))
				.max(Comparator.comparingLong(File::lastModified)).get();
		try (PDDocument document = PDDocument.load(stamped)) {
			for (PDPage page : document.getPages()) {
				// On a 612 x 792 page the image starts at 612 - 205, 792 - 55.
				assertTrue(new String(page.getContents().readAllBytes()).contains(" 407 737 cm"));
			}
		}
		stamped.delete();
	}

	@Test
	void protectedPdfIsSignedWithItsPassword() throws Exception {
		DSCertificate cert = certificate();
		File pdf = Signing.pdf(dir, "locked.pdf", 2, "pw");
		String signed = Fx.call(() -> CopySignatureAllPagesTest.copySignatureOnAllPages(pdf, dir, cert, null, 0, null, "pw", true));

		Signing.assertSignedBy(new File(signed), "pw", "Test Signer");
	}
}
