/*
 * Signs a PDF with a certificate through PDFBox and puts a signature widget on every page.
 * copySignatureOnAllPages loads the file and draws a text image with createImageWithText. That
 * image becomes a visible-signature template, and one PDSignature gets a widget on each page
 * through addSignatureField. The method then saves incrementally and has DSTUtil.sign produce the
 * signature over the bytes PDFBox hands back. setVisibleSignDesigner must run before
 * setVisibleSignatureProperties, because the latter links the designer kept in a static field, and
 * both statics carry over between calls. copySignatureOnAllPages1 instead stamps the same text
 * image as a picture on every page and saves to a temporary file.
 */
package in.nic.eoffice.dst;

import in.nic.eoffice.dst.model.DSCertificate;
import in.nic.eoffice.dst.util.CommonUtil;
import in.nic.eoffice.dst.util.DSTUtil;
import in.nic.eoffice.dst.util.PDFSignatureConstants;
import in.nic.eoffice.dst.util.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import javafx.scene.control.Alert;

import javax.imageio.ImageIO;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSigProperties;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSignDesigner;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.util.Hex;

public class CopySignatureAllPagesTest {

	/**
	 * Supplies the pdf.signature.alignment setting that copySignatureOnAllPages reads.
	 */
	static CommonUtil cmnUtil = new CommonUtil();

	/**
	 * Replaced on each call to setVisibleSignDesigner, then read by setVisibleSignatureProperties.
	 */
	private static PDVisibleSignDesigner visibleSignDesigner;

	/**
	 * One instance kept for all calls; its builder methods overwrite earlier values before
	 * buildSignature makes the template.
	 */
	private static PDVisibleSigProperties visibleSignatureProperties = new PDVisibleSigProperties();

	/**
	 * Writes "<name>_Sign.<ext>" into the folder given by outputFilePath; for example report.pdf
	 * becomes report_Sign.pdf. On any exception it shows a JavaFX error dialog and returns the
	 * computed path, or null if the failure came before that path was set.
	 */
	public static String copySignatureOnAllPages(File inputFilePath, File outputFilePath, DSCertificate cert,
			Rectangle coOrdinates, int pageNo, String remarks, String password, boolean signOnAllPages) {

		String signedFilePath = null;
		PDDocument document = null;
		FileOutputStream fout = null;
		RandomAccessFile rf = null;
		PDSignature signature = null;

		int x = 0;
		int y = 0;

		int pageWidth = 0;
		int pageHeight = 0;
		float width = 0;
		float height = 0;

		int selectedPage = 0;
		try {

			String sourceFileName = inputFilePath.getName();
			String folderLocation = outputFilePath.getAbsolutePath().concat(System.getProperty("file.separator"));
			// The source name must contain a dot; otherwise lastIndexOf gives -1, substring
			// throws, and the catch block reports it.
			String signedFileName = sourceFileName.substring(0, sourceFileName.lastIndexOf(".")).concat("_Sign")
					.concat(sourceFileName.substring(sourceFileName.lastIndexOf(".")));
			signedFilePath = folderLocation.concat(signedFileName);

			try (InputStream fis = new FileInputStream(inputFilePath)) {
				// A null password loads the file without one; the try block closes the input
				// stream once the document is in memory.
				document = password == null ? PDDocument.load(fis) : PDDocument.load(fis, password);
			}

			// A document without a form gets a new AcroForm so that signature fields have
			// somewhere to live.
			PDAcroForm acroForm = document.getDocumentCatalog().getAcroForm();
			if (acroForm == null) {
				document.getDocumentCatalog().setAcroForm(acroForm = new PDAcroForm(document));
			}
			acroForm.setSignaturesExist(true);
			acroForm.setAppendOnly(true);
			// A direct form dictionary is written inline in the catalog rather than as a separate
			// object.
			acroForm.getCOSObject().setDirect(true);

			// The page count doubles as the 1-based number of the last page, whose media box sizes
			// the placement; a document with no pages makes getPage(-1) throw.
			selectedPage = document.getNumberOfPages();
			pageWidth = (int) document.getPage(selectedPage - 1).getMediaBox().getWidth();
			pageHeight = (int) document.getPage(selectedPage - 1).getMediaBox().getHeight();



			String alignment = null;
			// Only the exact, case-sensitive value "Right" selects right alignment; any other
			// value falls to left.
			if (cmnUtil.readProperties("pdf.signature.alignment").equals("Right")) {
				alignment = PDFSignatureConstants.RIGHT_ALIGN;
			} else {
				alignment = PDFSignatureConstants.LEFT_ALIGN;
			}


			
			PDRectangle rectangle = null;
			// The same position goes to the designer (the template) and to rectangle (the per-page
			// widgets). For right alignment on an 842-high page, y is 842 minus RIGHT_Y and x is
			// the page width minus RIGHT_X.
			if (alignment == null || alignment.trim().isEmpty()) {
				setVisibleSignDesigner(document, PDFSignatureConstants.LEFT_X, pageHeight - PDFSignatureConstants.LEFT_Y,
						PDFSignatureConstants.DEFAULT_WIDTH, PDFSignatureConstants.DEFAULT_HEIGHT,
						createImageWithText(Calendar.getInstance(), cert.getAlias(), remarks != null ? remarks : ""),
						selectedPage);
				rectangle = new PDRectangle(PDFSignatureConstants.LEFT_X, pageHeight - PDFSignatureConstants.LEFT_Y,
						PDFSignatureConstants.DEFAULT_WIDTH, PDFSignatureConstants.DEFAULT_HEIGHT);
			} else {
				if (alignment.trim().equalsIgnoreCase(PDFSignatureConstants.RIGHT_ALIGN)) {
					setVisibleSignDesigner(document, pageWidth - PDFSignatureConstants.RIGHT_X,
							pageHeight - PDFSignatureConstants.RIGHT_Y, PDFSignatureConstants.DEFAULT_WIDTH,
							PDFSignatureConstants.DEFAULT_HEIGHT,
							createImageWithText(Calendar.getInstance(), cert.getAlias(),
									remarks != null ? remarks : ""),
							selectedPage);
					rectangle = new PDRectangle(pageWidth - PDFSignatureConstants.RIGHT_X,
							pageHeight - PDFSignatureConstants.RIGHT_Y, PDFSignatureConstants.DEFAULT_WIDTH,
							PDFSignatureConstants.DEFAULT_HEIGHT);
				} else if (alignment.trim().equalsIgnoreCase(PDFSignatureConstants.LEFT_ALIGN)) {
					setVisibleSignDesigner(document, PDFSignatureConstants.LEFT_X,
							pageHeight - PDFSignatureConstants.LEFT_Y, PDFSignatureConstants.DEFAULT_WIDTH,
							PDFSignatureConstants.DEFAULT_HEIGHT,
							createImageWithText(Calendar.getInstance(), cert.getAlias(),
									remarks != null ? remarks : ""),
							selectedPage);
					rectangle = new PDRectangle(PDFSignatureConstants.LEFT_X, pageHeight - PDFSignatureConstants.LEFT_Y,
							PDFSignatureConstants.DEFAULT_WIDTH, PDFSignatureConstants.DEFAULT_HEIGHT);
				} else {
					throw new Exception(PDFSignatureConstants.INVALID_COORDINTAES_MSG);
				}
			}

			// Preferred size 0, with the page set to the last page.
			setVisibleSignatureProperties(cert.getAlias(), remarks, 0, selectedPage, true);

			signature = new PDSignature();
			// Detached PKCS#7 under the Adobe filter: the PDF stores only the signature, and it
			// covers the byte ranges outside /Contents.
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			signature.setName(cert.getAlias());
			if (remarks != null && !remarks.equals("")) {
				signature.setReason(remarks);
			}
			signature.setSignDate(Calendar.getInstance());

			// buildSignature turns the designer linked just above into the template stream that
			// SignatureOptions carries.
			visibleSignatureProperties.buildSignature();
			SignatureOptions signatureOptions = new SignatureOptions();
			signatureOptions.setVisualSignature(visibleSignatureProperties.getVisibleSignature());

			// Registers the signature with its visual template; each field added in the loop below
			// points at this same PDSignature.
			document.addSignature(signature, signatureOptions);
			fout = new FileOutputStream(signedFilePath);


			for (PDPage pdPage : document.getPages()) {
				addSignatureField(document, pdPage, rectangle, signature);
			}

			// Writes the document to fout with a placeholder reserved for /Contents; getContent
			// yields the bytes in the byte ranges that must be signed.
			ExternalSigningSupport externalSigning = document.saveIncrementalForExternalSigning(fout);
			InputStream pdfStream = externalSigning.getContent();

			rf = new RandomAccessFile(new File(signedFilePath), "rw");

			byte[] envelopedSignature = DSTUtil.sign(pdfStream, cert);

			// write the hex-encoded signature into the reserved /Contents placeholder
			int offset = signature.getByteRange()[1] + 1;
			// byteRange[1] is the length of the first range, which ends just before the "<" that
			// opens the hex string, so adding 1 lands on the first hex digit.
			rf.seek(offset);
			rf.write(Hex.getBytes(envelopedSignature));

			// Hands PDFBox the same signature bytes to write into the placeholder and finish the
			// incremental save.
			externalSigning.setSignature(envelopedSignature);
			signatureOptions.close();
			rf.close();
			fout.close();

			return signedFilePath;

		} catch (Exception ex) {
			ex.printStackTrace();
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("Error");
			alert.setHeaderText(null);
			alert.setGraphic(null);
			if (ex.getMessage() != null) {
				if (ex.getMessage().contains("the password is incorrect")) {
					alert.setContentText("Either PDF Password is Not Provided or Wrong Password Provided.");
				}
				if (ex.getMessage().contains("PDF header signature not found.")) {
					alert.setContentText("Selected PDF is Invalid.");
				}
			} else {
				alert.setContentText("Unknown Error");
			}
			alert.showAndWait();
			ex.printStackTrace();
		} finally {
			// Closes everything again without raising errors, which covers both the failure path
			// and the normal path where the streams are already closed.
			IOUtils.closeQuietly(rf);
			IOUtils.closeQuietly(fout);
			IOUtils.closeQuietly(document);
		}
		return signedFilePath;
	}

	
	/**
	 * Adds one signature field bound to the shared pdSignature, places its widget on pdPage at
	 * rectangle, and gives it its own appearance: a yellow fill with three fixed lines of
	 * Helvetica text. It then flags the page chain so the incremental save includes it.
	 */
	static void addSignatureField(final PDDocument pdDocument, PDPage pdPage, PDRectangle rectangle,
			final PDSignature pdSignature) throws IOException {

		PDSignatureField pdSignatureField;

		PDAcroForm acroForm = pdDocument.getDocumentCatalog().getAcroForm();
		List<PDField> acroFormFields = acroForm.getFields();
		
		// create signature field and add it to the document
		pdSignatureField = new PDSignatureField(acroForm);
		// set signature on the field
		pdSignatureField.setSignature(pdSignature);
		// A new PDSignatureField comes with a single widget, which get(0) takes.
		PDAnnotationWidget widget = pdSignatureField.getWidgets().get(0);
		acroFormFields.add(pdSignatureField);
		// Add widget to page
		widget.setRectangle(rectangle);
		widget.setPage(pdPage);

		// The appearance form's bounding box starts at the origin and takes the rectangle's width
		// and height, so the stream draws in widget-local coordinates.
		PDStream stream = new PDStream(pdDocument);
		PDFormXObject form = new PDFormXObject(stream);
		PDResources res = new PDResources();
		form.setResources(res);
		form.setFormType(1);

		// take the height of the appearance content stream from the bounding
		// box of the signature rectangle, as this is where the stream will be painted
		final PDRectangle bbox = new PDRectangle(rectangle.getWidth(), rectangle.getHeight());
		float height = bbox.getHeight();
		form.setBBox(bbox);

		PDFont font = PDType1Font.HELVETICA;

		PDResources resources = new PDResources();
		resources.put(COSName.getPDFName("Helv"), font);

		// Appearance stream
		PDAppearanceDictionary appearance = new PDAppearanceDictionary();
		appearance.getCOSObject().setDirect(true);
		PDAppearanceStream appearanceStream = new PDAppearanceStream(form.getCOSObject());
		appearance.setNormalAppearance(appearanceStream);
		widget.setAppearance(appearance);

		try (PDPageContentStream cs = new PDPageContentStream(pdDocument, appearanceStream)) {
			// fill the appearance background yellow
			cs.setNonStrokingColor(Color.yellow);
			// The oversized rectangle fills whatever the box size is, and painting is clipped to
			// the bounding box.
			cs.addRect(-5000, -5000, 10000, 10000);
			cs.fill();

			float fontSize = 10;

			// add to form AP
			// add some spacing around the text of 1 "line" (of the AP)
			float leading = fontSize * 1.5f;
			cs.beginText();
			cs.setFont(font, fontSize);
			cs.setNonStrokingColor(Color.black);
			// Text starts one font size in from the left and one leading (15) below the top. With
			// a height of 50, the three baselines fall at 35, 20 and 5.
			cs.newLineAtOffset(fontSize, height - leading);
			cs.setLeading(leading);

			cs.showText("Signature text");
			cs.newLine();

			cs.showText("some additional Information");
			cs.newLine();

			cs.showText("let's keep talking");
			cs.endText();
		}

		// The field is already in the AcroForm; adding the widget to the page's annotations is
		// what makes it appear on the page.
		pdPage.getAnnotations().add(widget);

		// mark the page and its ancestors as changed so the incremental save writes them
		COSDictionary pageTreeObject = pdPage.getCOSObject();
		// Climbs the Parent chain to the root Pages node and stops when no Parent entry remains.
		while (pageTreeObject != null) {
			pageTreeObject.setNeedToBeUpdated(true);
			pageTreeObject = (COSDictionary) pageTreeObject.getDictionaryObject(COSName.PARENT);
		}
	}

	/**
	 * Draws the signer line and the date line (Date.toString format) in black on a transparent
	 * ARGB image. When a reason is given, it adds a heading and the reason at fixed positions.
	 */
	private static BufferedImage createImageWithText(final Calendar signingTime, final String userName,
			final String reason) {

		String text1 = null;
		String text2 = null;

		text1 = "Digitally signed by " + userName + "  \n";
		text2 = "Date:" + signingTime.getTime().toString() + "\n";

		BufferedImage img = new BufferedImage(PDFSignatureConstants.SIGNATURE_IAMGE_WIDTH,
				PDFSignatureConstants.SIGNATURE_IAMGE_HEIGHT, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = img.createGraphics();

		Font font = new Font(PDFSignatureConstants.SIGNATURE_FONT, Font.BOLD, PDFSignatureConstants.SIGNATURE_FONT_SIZE);
		Font font2 = new Font(PDFSignatureConstants.SIGNATURE_FONT, Font.PLAIN, PDFSignatureConstants.SIGNATURE_FONT_SIZE);
		int y = 0;

		// rendering quality hints, including anti-aliasing
		g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

		// With the scale transform each drawing unit becomes 6 pixels, so text laid out in small
		// logical units fills the larger image at a higher resolution.
		g2d.setTransform(AffineTransform.getScaleInstance(6, 6));
		g2d.setColor(Color.BLACK);
		g2d.setFont(font);
		FontMetrics fm = g2d.getFontMetrics();
		// The returned baseline of the last signer line becomes the starting y for the date line,
		// so the date sits directly below.
		y = drawString(g2d, text1, 0, 0, fm);

		g2d.setFont(font2);
		FontMetrics fm2 = g2d.getFontMetrics();
		y = drawString(g2d, text2, 0, y, fm2);

		if (reason != null && !reason.isEmpty()) {
			g2d.setFont(font);
			// drawString measures line height from the graphics' current font, so the setFont
			// before each call sets the spacing; the reason block ignores y and uses fixed
			// constants.
			drawString(g2d, PDFSignatureConstants.SIGNATURE_REASON_HEADING + ": ", 0,
					PDFSignatureConstants.SIGNATURE_REASON_START_POSITION_Y, fm);

			g2d.setFont(font2);
			drawString(g2d, reason, PDFSignatureConstants.SIGNATURE_REASON_START_POSITION_X,
					PDFSignatureConstants.SIGNATURE_REASON_START_POSITION_Y, fm2);
		}
		g2d.dispose();
		return img;
	}

	/**
	 * Draws the text line by line, wrapping at 35 characters, and returns the
	 * baseline of the last line drawn.
	 */
	private static int drawString(final Graphics g, final String text, final int x, final int y,
			final FontMetrics fm) {
		// Each wrapped line first moves down by the font height and is then drawn. With a height
		// of 15 and y of 0, two lines get baselines 15 and 30, and 30 is returned; String.split
		// drops trailing empty lines.
		int height = y;
		for (String line : text.split("\n")) {
			List<String> wrappedLines = StringUtils.splitIntoLines(line, PDFSignatureConstants.MAX_CHARS);
			for (String str : wrappedLines) {
				height += g.getFontMetrics().getHeight();
				g.drawString(str, x, height);
			}

		}
		return height;
	}

	/**
	 * Private method to set visible sign designer properties
	 */
	private static void setVisibleSignDesigner(PDDocument document, int x, int y, float width, float height,
			BufferedImage imageStream, int page) throws IOException {
		// The page number is 1-based, and x and y give the template's position on that page.
		visibleSignDesigner = new PDVisibleSignDesigner(document, imageStream, page);
		visibleSignDesigner.xAxis(x).yAxis(y).width(width).height(height);
	}

	/**
	 * Private method to set visible sign properties
	 */
	private static void setVisibleSignatureProperties(String name, String reason, int preferredSize, int page,
			boolean visualSignEnabled) {
		// Links the designer built by setVisibleSignDesigner, so that method has to run first.
		visibleSignatureProperties.signerName(name).signatureReason(reason).preferredSize(preferredSize).page(page)
				.visualSignEnabled(visualSignEnabled).setPdVisibleSignature(visibleSignDesigner);
	}
	
	
	/**
	 * Loads the PDF, encodes the text image as PNG bytes, and draws it on every page at one
	 * position taken from the last page. The result is saved to a temporary file, which is then
	 * reloaded and closed.
	 */
	public static String copySignatureOnAllPages1(File inputFilePath, File outputFilePath, DSCertificate cert,
			Rectangle coOrdinates, int pageNo, String remarks, String password, boolean signOnAllPages)
			throws Exception, IOException

	{
		String signedFilePath = null;

		PDDocument document = null;
		try (InputStream fis = new FileInputStream(inputFilePath)) {
			if (password == null) {
				document = PDDocument.load(fis);
			} else {
				document = PDDocument.load(fis, password);
			}
		}

		// Create the stamped PDF as a temporary file
		File tempStampedFile = File.createTempFile("temp_stamped", ".pdf");

		byte[] signedFileBytes = null;
		byte[] imageFileBytes = null;
		File tempSignatureImageFile = File.createTempFile("temp_signed", ".pdf");

		int startX = 0;
		int startY = 0;

		// The last page's size places the image, as in copySignatureOnAllPages.
		float pageWidth = document.getPage(document.getNumberOfPages() - 1).getMediaBox().getWidth();
		float pageHeight = document.getPage(document.getNumberOfPages() - 1).getMediaBox().getHeight();

		// Offsets from the top-right of the last page: a 595 x 842 page gives a start of (390,
		// 787).
		startX = (int) (pageWidth - 205);
		startY = (int) (pageHeight - 55);

		BufferedImage image = createImageWithText(Calendar.getInstance(), cert.getAlias(),
				remarks != null ? remarks : "");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG keeps the image's transparency, which the JPEG writer refuses.
		ImageIO.write(image, "png", baos);
		baos.flush();
		byte[] imageInByte = baos.toByteArray();

		// stamp the image on every page
		for (int i = 1; i <= document.getNumberOfPages(); i++) {

			// Page numbers run from 1; addImageToPage subtracts 1 to get the index.
			addImageToPage(document, i, startX, startY, 10, imageInByte);
		}

		document.save(tempStampedFile);
		document.close();
		tempSignatureImageFile.delete();

		document = PDDocument.load(tempStampedFile);
		document.close();

		return signedFilePath;
	}

	private static void addImageToPage(PDDocument document, int pdfpage, int x, int y, float ratio,
			byte[] imageFileBytes) throws IOException {

		// The .png suffix lets createFromFileByExtension choose the PNG decoder; the file is
		// deleted once the image object exists.
		File tempSigImageFile = File.createTempFile("sigImage", ".png");
		Files.write(tempSigImageFile.toPath(), imageFileBytes);

		PDImageXObject ximage = PDImageXObject.createFromFileByExtension(tempSigImageFile, document);

		PDPage page = document.getDocumentCatalog().getPages().get(pdfpage - 1);
		// APPEND with compression draws over the existing content. (x, y) is the image's
		// lower-left corner, and its pixel size is multiplied by ratio.
		PDPageContentStream contentStream = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true);
		contentStream.drawImage(ximage, x, y, ximage.getWidth() * ratio, ximage.getHeight() * ratio);
		contentStream.close();

		tempSigImageFile.delete();
	}

}
