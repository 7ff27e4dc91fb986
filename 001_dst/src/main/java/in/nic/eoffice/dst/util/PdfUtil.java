/*
 * Signs a PDF with a DSCertificate, optionally drawing a visible signature box, and offers helpers
 * that count form fields, list existing signatures and test whether a file opens without a
 * password. signAndSave loads the file, chooses the page and box position, renders the signer text
 * into an image, stores the box in the static designer and properties fields, then saves
 * incrementally for external signing and patches the detached signature into the reserved byte
 * range. Those static fields are shared by every call and overwritten each time, so the designer
 * has to be set before the properties that read it.
 */
package in.nic.eoffice.dst.util;

import in.nic.eoffice.dst.MultipleFileSigningFormController;
import in.nic.eoffice.dst.model.DSCertificate;
import in.nic.eoffice.dst.model.SignatureProperties;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.Security;
import java.util.Calendar;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.Alert;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.io.RandomAccessFile;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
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
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class PdfUtil implements Serializable {

	private static final long serialVersionUID = 1L;
	static
	{
		// Registered once at class load, so the Bouncy Castle provider is installed before any
		// signing call runs.
		Security.addProvider(new BouncyCastleProvider());
	}
	
	/**
	 * Reads the pdf.signature.alignment setting that picks left or right placement.
	 */
	static CommonUtil cmnUtil = new CommonUtil();
	/**
	 * Holds only the box from the latest setVisibleSignDesigner call;
	 * setVisibleSignatureProperties reads it, so it must be set first.
	 */
	private static PDVisibleSignDesigner visibleSignDesigner;
	/**
	 * A single instance reused by every call; each signAndSave overwrites its signer, reason, page
	 * and visibility before building.
	 */
	private static PDVisibleSigProperties visibleSignatureProperties = new PDVisibleSigProperties();

	
	/**
	 * Returns the path of the signed file. On failure that path is still returned, and the error
	 * is logged for batches or shown in a dialog for single files; off the JavaFX thread a single
	 * file's error is thrown instead.
	 */
	public static String signAndSave(File inputFilePath,File outputFilePath,DSCertificate cert, Rectangle coOrdinates, int pageNo, String remarks, String fileType, String password, boolean optVisibility){
		
	        PDDocument document = null;
	        PDSignature signature = null;
	        FileOutputStream fout = null;
	        InputStream fis = null;
	        RandomAccessFile rf = null;
	        SignatureOptions signatureOptions = null;
	        int x = 0, y = 0;
	        int pageWidth = 0;
	        int pageHeight = 0;
	        float width = 0;
	        float height = 0;
	        int selectedPage = 0;
	        String signedFilePath = null;
			try 
			{				
				String sourceFileName = inputFilePath.getName();
				String folderLocation = outputFilePath.getAbsolutePath().concat(System.getProperty("file.separator"));
				// Appends _Sign before the last dot, so report.pdf becomes report_Sign.pdf in the
				// output folder; a name without a dot makes substring throw, which lands in the
				// catch with signedFilePath still null.
				String signedFileName = sourceFileName.substring(0, sourceFileName.lastIndexOf(".")).concat("_Sign").concat(sourceFileName.substring(sourceFileName.lastIndexOf(".")));
				signedFilePath =folderLocation + signedFileName;
				fis = new FileInputStream(inputFilePath);               
				PDFont font = PDType1Font.HELVETICA;
				PDResources resources = new PDResources();
				// Helvetica is registered under the resource name Helv for the appearance stream
				// built below.
				resources.put(COSName.getPDFName("Helv"), font);
		        
				// load document
				if( document == null )
				{

					// A null password loads the file as unencrypted; any other value is passed to
					// PDFBox to open an encrypted file.
					if(password == null)
					{
						document = PDDocument.load(fis);				
					}
					else
					{
						document = PDDocument.load(fis, password);
					}
				}

				// Counts every field in the AcroForm, of any type, and this count decides how far
				// along the row the new box goes.
				int totalSignature=0;
				
				PDAcroForm acroForm = document.getDocumentCatalog().getAcroForm();
				
				List<PDSignatureField> signatures = document.getSignatureFields();

				// Prints the first signature field's rectangle for diagnosis only; it has no
				// effect on placement.
				if(signatures != null && signatures.size() > 0)
				{
					System.out.println("Height = "+signatures.get(0).getWidget().getRectangle().getHeight());
					System.out.println("Width = "+signatures.get(0).getWidget().getRectangle().getWidth());
					
					System.out.println("Lower Left X = "+signatures.get(0).getWidget().getRectangle().getLowerLeftX());
					System.out.println("Lower Left Y ="+signatures.get(0).getWidget().getRectangle().getLowerLeftY());
					
					System.out.println("Upper Right X = "+signatures.get(0).getWidget().getRectangle().getUpperRightX());
					System.out.println("Upper Right Y = "+signatures.get(0).getWidget().getRectangle().getUpperRightY());
				}

				if (acroForm != null)
				{
					List<PDField> acroFormFields = acroForm.getFields();
					totalSignature=acroFormFields.size();
					// With no fields the NeedAppearances flag is removed; otherwise it is left as
					// is and only a notice is printed.
					if (acroForm.getFields().isEmpty())
					{
						acroForm.getCOSObject().removeItem(COSName.NEED_APPEARANCES);
					}
					else
					{
						System.out.println("/NeedAppearances is set, signature may be ignored by Adobe Reader");
					}


				}
						
				PDAppearanceDictionary appearanceDictionary = new PDAppearanceDictionary();
				PDAppearanceStream appearanceStream = new PDAppearanceStream(document);        
				appearanceStream.setResources(resources);  
				appearanceDictionary.setNormalAppearance(appearanceStream);
						
				// A detached PKCS#7 signature with the Adobe PPKLite filter, so the bytes written
				// later are a CMS structure over the covered byte ranges rather than embedded
				// content.
				signature = new PDSignature();
				signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
				signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
				signature.setName(cert.getAlias());

				// The reason is set only for a non-empty remark; the drawn image gets an empty
				// string when remarks is null.
				if(remarks != null && !remarks.equals(""))
				{
					signature.setReason(remarks);					
				}

				signature.setSignDate(Calendar.getInstance());
				
				// If the page number is not provided assign last page number to selectedPage 
				if(pageNo == 0)
				{
					// A page number of 0 means the last page; page numbers are 1-based.
					selectedPage = document.getNumberOfPages();
				}
				else
				{
					// If the invalid Page number is provided throw exception
					if(pageNo > document.getNumberOfPages())
					{
						// Numbers beyond the page count raise the invalid-page message, which the
						// catch turns into a log line or a dialog.
						throw new Exception(PDFSignatureConstants.INVALID_PAGE_MSG);
					}
					selectedPage = pageNo;  
				}
				
				
				// getPage is 0-based while selectedPage is 1-based; the media box size is
				// truncated, so an A4 page of 595.28 by 841.89 points gives 595 by 841.
				pageWidth = (int) document.getPage(selectedPage-1).getMediaBox().getWidth();
				pageHeight = (int) document.getPage(selectedPage-1).getMediaBox().getHeight();

				String alignment = null;

				// Only the exact value Right selects right alignment; any other value, including
				// right in lower case, gives left.
				if(cmnUtil.readProperties("pdf.signature.alignment").equals("Right"))
				{
					alignment = PDFSignatureConstants.RIGHT_ALIGN;
				}
				else
				{
					alignment = PDFSignatureConstants.LEFT_ALIGN;
				}


				// Without coordinates the box is placed automatically: boxes of 100 by 45 with a
				// gap of 10 run along a row, offset by the field count, and wrap to lower rows
				// when the page is too narrow.
				if(coOrdinates == null)
				{	
					if(alignment != null && !alignment.trim().isEmpty())
					{	
						if(alignment.trim().equalsIgnoreCase(PDFSignatureConstants.RIGHT_ALIGN))
						{
							// Here startX is a distance from the right edge, later turned into
							// pageWidth - startX; with 2 fields startX = 105 + 100*2 + 10*2 = 325,
							// so on a 595-wide page the box starts at x 270.
							int startX = totalSignature == 0 ? PDFSignatureConstants.RIGHT_X : PDFSignatureConstants.RIGHT_X + ((int)PDFSignatureConstants.DEFAULT_WIDTH * totalSignature + PDFSignatureConstants.SIGNATURE_MARGIN_X * totalSignature);

							int startY = pageHeight - PDFSignatureConstants.RIGHT_Y ;

							// Logic to check width
							if (startX + PDFSignatureConstants.DEFAULT_WIDTH + PDFSignatureConstants.SIGNATURE_MARGIN_X > pageWidth)
							{
								// On overflow, newLineSignatures is the box's slot in its row and
								// lines the number of full rows above it; both are found with
								// left-edge spacing, and each row moves the box down by 45 + 10.
								int newLineSignatures = findNewLineSignatures(pageWidth, totalSignature);
								int lines = findNoOfLines(pageWidth, totalSignature, true);
								startX = newLineSignatures == 0 ? PDFSignatureConstants.RIGHT_X : PDFSignatureConstants.RIGHT_X + ((int)PDFSignatureConstants.DEFAULT_WIDTH * newLineSignatures + PDFSignatureConstants.SIGNATURE_MARGIN_X * newLineSignatures);
								startY = (int) (pageHeight - (PDFSignatureConstants.RIGHT_Y + PDFSignatureConstants.DEFAULT_HEIGHT * lines + PDFSignatureConstants.SIGNATURE_MARGIN_X * lines));
								
							}
							setVisibleSignDesigner(document, pageWidth - startX,  startY, PDFSignatureConstants.DEFAULT_WIDTH, PDFSignatureConstants.DEFAULT_HEIGHT, createImageWithText(Calendar.getInstance(), cert.getAlias(), remarks != null ? remarks : ""), selectedPage);
						}
						else if(alignment.trim().equalsIgnoreCase(PDFSignatureConstants.LEFT_ALIGN))
						{
							// Boxes step 110 to the right per existing field from the margin of 5;
							// with 2 fields startX is 225 and startY is 841 - 55 = 786 on A4.
							int startX = totalSignature == 0 ? PDFSignatureConstants.LEFT_X : (int)PDFSignatureConstants.DEFAULT_WIDTH * totalSignature + PDFSignatureConstants.SIGNATURE_MARGIN_X * totalSignature + PDFSignatureConstants.LEFT_X;

							int startY = pageHeight - PDFSignatureConstants.LEFT_Y ;

							// Logic to check width
							if (startX + PDFSignatureConstants.DEFAULT_WIDTH + PDFSignatureConstants.SIGNATURE_MARGIN_X > pageWidth)
							{
								// Example on A4 with 6 fields: startX 665 overflows, five boxes
								// fit in a row, so newLineSignatures is 6 - 5 = 1 and lines is 6 /
								// 5 = 1, giving startX 115 and startY 841 - 110 = 731.
								int newLineSignatures = findNewLineSignatures(pageWidth, totalSignature);
								int lines = findNoOfLines(pageWidth, totalSignature, true);
								startX = newLineSignatures == 0 ? PDFSignatureConstants.LEFT_X : (int)PDFSignatureConstants.DEFAULT_WIDTH * newLineSignatures + PDFSignatureConstants.SIGNATURE_MARGIN_X * newLineSignatures + PDFSignatureConstants.LEFT_X;
								startY = (int) (pageHeight - (PDFSignatureConstants.LEFT_Y + PDFSignatureConstants.DEFAULT_HEIGHT * lines + PDFSignatureConstants.SIGNATURE_MARGIN_X * lines));
								
							}
							setVisibleSignDesigner(document, startX,  startY, PDFSignatureConstants.DEFAULT_WIDTH, PDFSignatureConstants.DEFAULT_HEIGHT, createImageWithText(Calendar.getInstance(), cert.getAlias(), remarks != null ? remarks : ""), selectedPage);
						}
						else
						{
							throw new Exception(PDFSignatureConstants.INVALID_PAGE_MSG);
						}
					}
					else
					{
						// Reached when alignment is blank; uses the same left-edge layout as the
						// LEFT branch.
						int startX = totalSignature == 0 ? PDFSignatureConstants.LEFT_X : (int)PDFSignatureConstants.DEFAULT_WIDTH * totalSignature + PDFSignatureConstants.SIGNATURE_MARGIN_X * totalSignature + PDFSignatureConstants.LEFT_X;

						int startY = pageHeight - PDFSignatureConstants.LEFT_Y ;

						// Logic to check width
						if (startX + PDFSignatureConstants.DEFAULT_WIDTH + PDFSignatureConstants.SIGNATURE_MARGIN_X > pageWidth)
						{
							int newLineSignatures = findNewLineSignatures(pageWidth, totalSignature);
							int lines = findNoOfLines(pageWidth, totalSignature, true);
							startX = newLineSignatures == 0 ? PDFSignatureConstants.LEFT_X : (int)PDFSignatureConstants.DEFAULT_WIDTH * newLineSignatures + PDFSignatureConstants.SIGNATURE_MARGIN_X * newLineSignatures + PDFSignatureConstants.LEFT_X;
							startY = (int) (pageHeight - (PDFSignatureConstants.LEFT_Y + PDFSignatureConstants.DEFAULT_HEIGHT * lines + PDFSignatureConstants.SIGNATURE_MARGIN_X * lines));
							
						}
						setVisibleSignDesigner(document, startX,  startY, PDFSignatureConstants.DEFAULT_WIDTH, PDFSignatureConstants.DEFAULT_HEIGHT, createImageWithText(Calendar.getInstance(), cert.getAlias(), remarks != null ? remarks : ""), selectedPage);

					}					
				}
				else
				{
					// Validate Co-ordinates
					x = (int) coOrdinates.getX();
					y = (int) coOrdinates.getY();
					width = (float) coOrdinates.getWidth();
					height = (float) coOrdinates.getHeight();
									
					// Boxes smaller than 100 by 45 are enlarged to that size, so a 60 by 30
					// request becomes 100 by 45.
					width = (width >= PDFSignatureConstants.DEFAULT_WIDTH) ? width : PDFSignatureConstants.DEFAULT_WIDTH;
					
					height = (height >= PDFSignatureConstants.DEFAULT_HEIGHT) ? height : PDFSignatureConstants.DEFAULT_HEIGHT;
					
					int xDiff = 0;
					int yDiff = 0;
					
					// A box running past the right edge is shifted left to end at it: x 550 with
					// width 100 on a 595 page gives xDiff 55 and x 495. The same is done for y
					// against the page height.
					if (x+width>pageWidth)
					{						
						xDiff = (int)(x  + width - pageWidth);
						x = x - xDiff;
					}
					if (y+height>pageHeight)
					{
						yDiff = (int)(y  + height - pageHeight);
						y = y - yDiff;
					}
							
					setVisibleSignDesigner(document, x,  y, width, height, createImageWithText(Calendar.getInstance(), cert.getAlias(), remarks != null ? remarks : ""), selectedPage);
						
				}
					
				// Must follow setVisibleSignDesigner, as it links the static designer just built;
				// the preferred size 0 is passed as is.
				setVisibleSignatureProperties(cert.getAlias(), remarks, 0, selectedPage, optVisibility);

				// The image and designer are built either way, but only a visible signature gets
				// them attached; the page is turned back to 0-based for SignatureOptions.
				if(optVisibility)
				{
					visibleSignatureProperties.buildSignature();
					signatureOptions = new SignatureOptions();
					signatureOptions.setVisualSignature(visibleSignatureProperties.getVisibleSignature());
					signatureOptions.setPage(visibleSignatureProperties.getPage() - 1);
				}
				else
				{
					signatureOptions = new SignatureOptions();
				}
				// Adds the signature dictionary and, when visible, its appearance on the chosen
				// page; the Contents placeholder is reserved when the document is saved.
				document.addSignature(signature,signatureOptions);
				
				fout = new FileOutputStream(signedFilePath);
				// Writes the document with an empty signature placeholder to fout; getContent
				// streams just the bytes the byte range covers, which is what gets signed.
				ExternalSigningSupport externalSigning = document.saveIncrementalForExternalSigning(fout);
				InputStream pdfStream = externalSigning.getContent();
				// Opened on the same file fout writes, so the signature can be patched in place
				// after the save.
				rf = new RandomAccessFile(new File(signedFilePath), "rw");            
				// Sign the PDF content and write the signature into the reserved byte range
				byte[] envelopedSignature = DSTUtil.sign(pdfStream, cert);

				// ByteRange[1] is the length of the first covered part, which ends at the '<'
				// opening the Contents hex string, so +1 points at the first hex digit; the
				// signature is written there as hex and also handed to setSignature, which
				// completes the incremental save through fout.
				int offset = signature.getByteRange()[1] + 1;
				rf.seek(offset);
				rf.write(Hex.getBytes(envelopedSignature));			            
				externalSigning.setSignature(envelopedSignature);
				rf.close();
				fout.close();
				
				// Batch runs log success with code 1 and the signed path; single files log nothing
				// here.
				if(!fileType.equals("single"))
				{
					MultipleFileSigningFormController.logData(1, signedFilePath);
				}
							
			}
			catch (Exception e) 
			{
				e.printStackTrace();				
				// If file type is multiple log error file else show error message on UI.
				if(!fileType.equals("single"))
				{
					String message = null;
					// Known PDFBox messages become plain text, other messages are kept, a null
					// message becomes Unknown Error, and the failure is logged with code 0 against
					// the input path.
					if(e.getMessage() != null)
					{
						if (e.getMessage().contains("the password is incorrect")) 
						{
							message = "Either PDF Password is Not Provided or Wrong Password Provided.";
						}
						else if (e.getMessage().contains("PDF header signature not found.")) 
						{
							message = "Selected PDF is Invalid.";
						}
						else
						{
							message = e.getMessage();
						}
						
					}
					else
					{
						message = "Unknown Error.";
					}
					MultipleFileSigningFormController.logData(0, inputFilePath.getAbsolutePath() + " | Reason : "+message);					
				}
				else
				{
					// No dialog can be built off the JavaFX thread, as when the single-file form
					// signs on its worker thread; the error then goes to the caller, which shows it.
					if (!Platform.isFxApplicationThread())
					{
						throw new IllegalStateException(e.getMessage(), e);
					}
					// Error dialog
					Alert alert = new Alert(Alert.AlertType.ERROR);
					alert.setTitle("Error");
					alert.setHeaderText(null);
					alert.setGraphic(null);
					// The two checks are separate ifs; any other non-null message leaves the
					// content text unset, so the dialog shows only its title.
					if(e.getMessage() != null)
					{
						if (e.getMessage().contains("the password is incorrect")) 
						{
							alert.setContentText("Either PDF Password is Not Provided or Wrong Password Provided.");
						} 
						if (e.getMessage().contains("PDF header signature not found.")) 
						{
							alert.setContentText("Selected PDF is Invalid.");
						} 
					}
					else 
					{
						alert.setContentText("Unknown Error");
					}

					// Blocks the FX thread until the user closes the dialog.
					alert.showAndWait();
				}					
				e.printStackTrace();
			}
			finally
			{
				// Closed on success and on failure alike, so no file stays open or locked.
				IOUtils.closeQuietly(rf);
				IOUtils.closeQuietly(fout);
				IOUtils.closeQuietly(signatureOptions);
				IOUtils.closeQuietly(document);
				IOUtils.closeQuietly(fis);
			}
			// Null only when the failure came before the path was built, as with a file name
			// without a dot.
			return signedFilePath;
		}
		
		
		
		/**
		 * Counts every top-level AcroForm field, not only signature fields, the same way
		 * signAndSave does for placement. The stream is closed once loading finishes, the
		 * NeedAppearances change is made in memory only and never saved, and a load failure such
		 * as a wrong password goes to the caller.
		 */
		public static int countPdfSignatureFields(File sourceFile, String password) throws Exception
		{
			int sigFields = 0;
			PDDocument document = null;

			try (InputStream fis = new FileInputStream(sourceFile))
			{
				if(password == null)
				{
					document = PDDocument.load(fis);				
				}
				else
				{
					document = PDDocument.load(fis, password);
				}
			}

			PDAcroForm acroForm = document.getDocumentCatalog().getAcroForm();
			if (acroForm != null)
			{
				List<PDField> acroFormFields = acroForm.getFields();
				System.out.println(String.format("found %d acroFrom fields", acroFormFields.size()));
				sigFields = acroFormFields.size();
				if (acroForm.getFields().isEmpty())
				{
					acroForm.getCOSObject().removeItem(COSName.NEED_APPEARANCES);
				}
				else
				{
					System.out.println("/NeedAppearances is set, signature may be ignored by Adobe Reader");
				}
			}
			document.close();

			return sigFields;	
		}
		
		/**
		 * This will get the digital signatures on the given pdf document.
		 * @throws Exception
		 */
		public static List<SignatureProperties> verifyPdfSignature(File pdfFile, String pdfPassword) throws Exception 
        {
        	// Calling Show Signature method to get signature details
        	ShowSignature showSignature = new ShowSignature();
        	// Delegates to ShowSignature, passing the file and password along.
        	List<SignatureProperties> sigPropList = showSignature.showSignature(pdfFile, pdfPassword);
        	
        	return sigPropList;		
        }
        
        
       /**
        * Tries to load without a password; any exception, not only one from encryption, counts as
        * protected, so a damaged or non-PDF file also returns true.
        */
       public static boolean isPdfPasswordProtected(File srcFile) throws IOException
	   {
    	    boolean isProtected = false;
    	    try
    	    {
	    	    PDDocument.load(srcFile).close();
    	    }
    	    catch(Exception ex)
    	    {
    	    	isProtected = true;
    	    }
    	    return isProtected;
	    }
        

		/**
		 * Creates an Image visible signature with the signer name, the signing date and the reason.
		 * 
		 * @return BufferedImage
		 */
		private static BufferedImage createImageWithText(Calendar signingTime, String userName, String reason)
		{
			
			String text1 = null, text2 = null;
			text1 = "Digitally signed by "+ userName +"  \n";
			// The date comes from the Calendar passed in, a separate instance from the signature's
			// sign date, so the two can differ by the time between the calls.
			text2 = "Date:"+signingTime.getTime().toString() + "\n";
			
			// A transparent 1920 by 1080 canvas; with the 6x scale below, text is laid out on a
			// 320 by 180 grid.
			BufferedImage img = new BufferedImage(PDFSignatureConstants.SIGNATURE_IAMGE_WIDTH, PDFSignatureConstants.SIGNATURE_IAMGE_HEIGHT, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = img.createGraphics();
			Font font = new Font(PDFSignatureConstants.SIGNATURE_FONT, Font.BOLD, PDFSignatureConstants.SIGNATURE_FONT_SIZE);
			Font font2 = new Font(PDFSignatureConstants.SIGNATURE_FONT, Font.PLAIN, PDFSignatureConstants.SIGNATURE_FONT_SIZE);

			//Extra Code for Font Rendering
			g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
			g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
			// Every coordinate and font size after this is multiplied by 6, so the 18-point font
			// is drawn 108 pixels tall.
			g2d.setTransform(AffineTransform.getScaleInstance(6, 6));   

			// Font Rendering
			g2d.setColor(Color.BLACK);
			g2d.setFont(font);
			FontMetrics fm = g2d.getFontMetrics();

			// The date starts right below the last name line, because drawString returns the
			// baseline it finished on.
			int y = drawString(g2d, text1, 0, 0, fm);
			
			g2d.setFont(font2);
			FontMetrics fm2 = g2d.getFontMetrics();
			drawString(g2d, text2, 0, y, fm2);
			
			
			// The reason goes at fixed spots, the heading at x 0 and the text at x 70, both
			// starting at y 66, regardless of how many lines the name and date took.
			if(reason != null && !reason.isEmpty()) 
			{	
				g2d.setFont(font);
				drawString(g2d, PDFSignatureConstants.SIGNATURE_REASON_HEADING + ": ", 0, PDFSignatureConstants.SIGNATURE_REASON_START_POSITION_Y, fm);
		
				g2d.setFont(font2);
				drawString(g2d, reason, PDFSignatureConstants.SIGNATURE_REASON_START_POSITION_X, PDFSignatureConstants.SIGNATURE_REASON_START_POSITION_Y, fm2);
		
				g2d.dispose();		
			}		
			return img;
		}
		
			

		/**
		 * Draw a string with multiple lines.
		 * 
		 * @param g graphics handle
		 * @param text the string
		 * @param x the x coordinate
		 * @param y the y coordinate
		 */

		private static int drawString(Graphics g, String text, int x, int y, FontMetrics fm) {
			// Starts at y and adds the current font's line height before each piece, so the first
			// baseline lies one line below y and the return value is the last baseline drawn.
			int height = y;
			for (String line : text.split("\n"))
			{
				// Each line is cut into pieces of at most 35 characters, each drawn on its own
				// baseline.
				List<String> list = StringUtils.splitIntoLines(line,PDFSignatureConstants.MAX_CHARS );        
				for(String str : list)
				{
					// Increase y value according to font height
					height = height + g.getFontMetrics().getHeight();
					g.drawString(str, x, height);
				}  
			}
			return height;

		}
		
		
		
		private static void setVisibleSignDesigner(PDDocument document,int x, int y, float width, float height, BufferedImage imageStream, int page) throws IOException
		{
			// A new designer each call, tied to this document, image and 1-based page; it replaces
			// the previous static one.
			visibleSignDesigner = new PDVisibleSignDesigner(document, imageStream, page);
			visibleSignDesigner.xAxis(x).yAxis(y).width(width).height(height);
		}
		
		private static void setVisibleSignatureProperties(String name,String reason, int preferredSize, int page, boolean visualSignEnabled) 
		{
			// Links the designer set just before; buildSignature later reads all of these values.
			visibleSignatureProperties.signerName(name).signatureReason(reason).preferredSize(preferredSize).page(page).visualSignEnabled(visualSignEnabled).setPdVisibleSignature(visibleSignDesigner);
		}
		
		/**
		 * Finds how many boxes fit in a row (i, the last step before startX passes pageWidth,
		 * capped at totalSignature + 1) and returns totalSignature / i, the number of full rows
		 * already used. With pageWidth 595 and left spacing, steps 1 to 5 give 115 to 555, step 6
		 * gives 665 and stops, so i is 5 and 12 fields give 2 rows.
		 */
		private static int findNoOfLines(int pageWidth, int totalSignature, boolean isLeft) 
		{
			int i = 1;
			int lines = 1;
			int startX = 0;
			for(i=1; i <= totalSignature+1; i++)
			{	
			   if(isLeft)
			   {
				   startX = totalSignature ==0?PDFSignatureConstants.LEFT_X : (int)PDFSignatureConstants.DEFAULT_WIDTH*i + PDFSignatureConstants.SIGNATURE_MARGIN_X*i + PDFSignatureConstants.LEFT_X;
			   }
			   else
			   {
				   startX = totalSignature == 0 ? PDFSignatureConstants.RIGHT_X : PDFSignatureConstants.RIGHT_X + ((int)PDFSignatureConstants.DEFAULT_WIDTH * i + PDFSignatureConstants.SIGNATURE_MARGIN_X * i);
			   }
				
				if(startX>pageWidth)
				{
					break;
				}
			}
			i=i-1;
			// Integer division: 6 fields at 5 per row give 1.
			lines = totalSignature/i;

			return lines;
		}
		
		/**
		 * Returns the new box's slot in its row: totalSignature minus whole rows, the remainder of
		 * totalSignature by the row capacity found with left spacing as in findNoOfLines; 12
		 * fields at 5 per row give 2.
		 */
		private static int findNewLineSignatures(int pageWidth, int totalSignature) 
		{
			int i = 1;
			int remainingSignature = totalSignature;
			int startX = 0;
			for(i=1; i <= totalSignature+1; i++)
			{
				startX = totalSignature == 0 ? PDFSignatureConstants.LEFT_X : (int)PDFSignatureConstants.DEFAULT_WIDTH * i + PDFSignatureConstants.SIGNATURE_MARGIN_X * i + PDFSignatureConstants.LEFT_X;

				if(startX > pageWidth)
				{
					break;
				}
			}
			
			i=i-1;

			// Subtract max signatures in one line from total signature. When not even one box fits
			// in a row, nothing is subtracted.
			while(i > 0 && remainingSignature >= i )
			{
				remainingSignature = remainingSignature - i;
			}

			return remainingSignature;
		}
}
