package in.nic.eoffice.dst;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.FutureTask;

import in.nic.eoffice.dst.model.DSCertificate;
import in.nic.eoffice.dst.util.DSTUtil;
import in.nic.eoffice.dst.util.ShowSignature;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CopySignatureAllPagesTest.copySignatureOnAllPages with the token's certificate. */
class CopySignatureOnAllPagesTest {

	@TempDir
	File dir;

	@BeforeAll
	static void start() throws Exception {
		Fx.start();
	}

	@Test
	void oneSignatureShowsOnEveryPage() throws Exception {
		FutureTask<DSCertificate> certificate = Fx.later(() -> {
			DSTUtil.initKeyStore();
			return DSTUtil.getAllCertificates().stream().filter(c -> c.getAlias().equals(Signing.SIGNER)).findFirst().get();
		});
		Signing.enterPin();
		DSCertificate cert = certificate.get();
		File pdf = Signing.pdf(dir, "three.pdf", 3, null);
		String signed = Fx.call(() -> CopySignatureAllPagesTest.copySignatureOnAllPages(pdf, dir, cert, null, 0, "All pages", null, true));

		assertEquals(new File(dir, "three_Sign.pdf").getPath(), signed);
		Signing.assertSignedBy(new File(signed), null, "Test Signer");
		assertEquals(1, new ShowSignature().showSignature(new File(signed), null).size());
		try (PDDocument document = PDDocument.load(new File(signed))) {
			for (PDPage page : document.getPages()) {
				// Each page shows one 100 x 45 widget of the one signature.
				List<PDAnnotation> stamps = page.getAnnotations().stream().filter(a -> a.getRectangle().getWidth() == 100f).collect(Collectors.toList());
				assertEquals(1, stamps.size());
				assertEquals(document.getSignatureDictionaries().get(0).getCOSObject(), stamps.get(0).getCOSObject().getCOSDictionary(COSName.V));
			}
		}
	}
}
