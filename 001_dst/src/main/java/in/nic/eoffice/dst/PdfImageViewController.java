/*
 * Shows one page of a PDF as an image and lets the user drag a rectangle over it to choose where a
 * signature goes, then hands that rectangle and page number back to the single-file or
 * multiple-file signing controller. PDFBox loads each document to count pages and read crop box
 * sizes, and JPedal's PdfDecoder renders the page image. initialize reads the static signingType
 * and the injected controllers, so the injectors must run before the view loads, and setPdfFile,
 * setFileType and setSelectFolder must be called before display, capture or close. The handlers
 * share pageNumber, pageCoor, actualPageCoor and draw.
 */
package in.nic.eoffice.dst;

import in.nic.eoffice.dst.util.FormDecorator;
import in.nic.eoffice.dst.util.PdfUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.embed.swing.SwingFXUtils;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.jpedal.PdfDecoder;
import org.jpedal.io.PdfReader;

public class PdfImageViewController implements Initializable {

	@FXML
	private Button DisplayPdfButton;
	@FXML
	private Button captureButton;
	@FXML
	private Button closeButton;
	@FXML
	private Button backButton;
	
	@FXML
	private ImageView pdfPagePreview;
	@FXML
	private TextField pageNumberTextField;
	@FXML
	private Label totalPages;
	@FXML
	private AnchorPane ap;
	@FXML
	ScrollPane scrollPane;
	@FXML
	Label pageNo;
	/**
	 * The file previewed in single mode; initialize takes it from the single signing controller,
	 * and displayPdfPage replaces it with a File built from pdfFile.
	 */
	public File SingleFile;
	private String pdfPassword;
	public String getPdfPassword() {
		return pdfPassword;
	}

	public void setPdfPassword(String pdfPassword) {
		this.pdfPassword = pdfPassword;
	}
	/**
	 * Page count used by the single-file range check in displayPdfPage; initialize sets it from
	 * the first load in single mode.
	 */
	int numberOfPages = 0;
	String pdfFile;
	String fileType;
	String selectFolder;
	/**
	 * Current 1-based page. getPageSize converts it to a PDFBox index, and the close and back
	 * handlers report it to the signing controller.
	 */
	int pageNumber;
	public String getSelectFolder() {
		return selectFolder;
	}

	public void setSelectFolder(String selectFolder) {
		this.selectFolder = selectFolder;
	}


	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	/**
	 * is_capture records whether the mouse filters are already attached to the preview.
	 */
	boolean is_capture = false, is_img_display = false;
	/**
	 * pageCoor is the user's selection, first in view coordinates and then flipped into page
	 * coordinates. actualPageCoor holds the current page's crop box size from getPageSize. draw is
	 * the outline shown on ap.
	 */
	Rectangle pageCoor = null, actualPageCoor=new Rectangle(), draw=null;

	String signingType = "";
	String folderPath = "";
	String dummyFileName = "";
	String folderLocation = "";

	private ControlFormController controlFormController;

	public void setPdfFile(String pdfFile){
		this.pdfFile=pdfFile;
	}
	
	/**
	 * Static references filled by the two inject methods. initialize and the close and back
	 * handlers dereference them, so the matching controller must be injected before this view is
	 * loaded.
	 */
	private static SingleFileSigningFormController singleSiginingController;
	private static MultipleFileSigningFormController multipleSigningController;

	public static void injectSigningFormController(SingleFileSigningFormController signingContr){
		singleSiginingController=signingContr;
	}

	public static void injectMultipleFormController(MultipleFileSigningFormController multipleContr){
		multipleSigningController=multipleContr;
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		closeButton.getStyleClass().add("btn-close");
		DisplayPdfButton.getStyleClass().add("btn-all");
		captureButton.getStyleClass().add("btn-all");
		backButton.getStyleClass().add("btn-all");

		scrollPane.setVbarPolicy(ScrollBarPolicy.AS_NEEDED);
		scrollPane.setHbarPolicy(ScrollBarPolicy.AS_NEEDED);
		scrollPane.setFitToWidth(true);

		scrollPane.setContent(pdfPagePreview);
		// initialize chooses its branch from ControlFormController's static signingType, while the
		// later handlers use fileType set through setFileType.
		signingType=ControlFormController.signingType;
		System.out.println(signingType);
		int totalPage = 0;
		if(signingType.equals("multiple")){
			pageNumber = 1;
			folderPath = MultipleFileSigningFormController.folderPath;
			
			try
			{
			// In folder mode the preview uses the first entry that is neither password protected
			// nor a directory. getPageSize and displayPdfPage repeat this scan, so all three see
			// the same document.
			File[] filesList = new File(folderPath).listFiles();
			File file = null;
			for (int i = 0; i < filesList.length; i++) {
				if (!PdfUtil.isPdfPasswordProtected(filesList[i]) && !filesList[i].isDirectory()) {
					file = filesList[i];
					break;
				}
			}
			PDDocument document = PDDocument.load(file);
			totalPage = document.getNumberOfPages();
			// PDFBox pages are 0-based, so get(0) is the first page, while
			// PdfDecoder.getPageAsImage below takes the 1-based pageNumber.
			PDPage doc = document.getDocumentCatalog().getPages().get(0);
			
			int width = (int) doc.getCropBox().getWidth();
			int height = (int) doc.getCropBox().getHeight();
			
			document.close();
			PdfDecoder pdf = new PdfDecoder();

			pdf.openPdfFile(file.getAbsolutePath());
			BufferedImage img = pdf.getPageAsImage(pageNumber);
			Image i = SwingFXUtils.toFXImage(img, null);
			pdfPagePreview.setImage(i);
			// Sizing the view to the crop box in points puts mouse positions on it in the same
			// units as the page size that getPageSize reads later.
			pdfPagePreview.setFitHeight(height);
			pdfPagePreview.setFitWidth(width);
			// Clearing and then resetting the content makes the scroll pane lay out the resized
			// image again.
			scrollPane.setContent(null);
			scrollPane.setContent(pdfPagePreview);
			pdf.closePdfFile();
			
		}catch(Exception e){
			e.printStackTrace();
			// Any failure while listing the folder, loading or rendering ends here, for example a
			// folder path that is not a directory, where listFiles returns null and reading its
			// length throws.
			multipleSigningController.alertBox("ERROR", "Selected Folder is Empty or PDF File are there.", "/images/error_icon.gif");
		}
			
			
		}
		else
		{
			try {
				SingleFile=singleSiginingController.selectedFile;
				boolean isProtected=PdfUtil.isPdfPasswordProtected(SingleFile);
				PDDocument document=null;
				PdfReader reader=null;
				PdfPasswordWindowController pdfPassController=null;

				if(isProtected){
					
					// For a protected file, the password comes from the single signing controller.
					// Because it is stored in pdfPassword, the decoder below opens the file with
					// it.
					pdfPassword=singleSiginingController.pdfPassword;
					document=PDDocument.load(SingleFile,pdfPassword);
				}else{
					reader=new PdfReader(SingleFile.getAbsolutePath());
					document=PDDocument.load(SingleFile);
				}
				totalPage=document.getNumberOfPages();
				System.out.println(document.getDocumentCatalog().getPages());
				PDPage doc = document.getDocumentCatalog().getPages().get(0);
				int width = (int) doc.getCropBox().getWidth();
				int height = (int) doc.getCropBox().getHeight();
			
				document.close();
				numberOfPages = document.getNumberOfPages();

				pageNumber = 1;
				PdfDecoder pdf = new PdfDecoder();

				if (pdfPassword != null) {
					pdf.openPdfFile(SingleFile.getAbsolutePath(), pdfPassword);
				} else {
					pdf.openPdfFile(SingleFile.getAbsolutePath());
				}
				BufferedImage img = pdf.getPageAsImage(pageNumber);
				Image i = SwingFXUtils.toFXImage(img, null);
				pdfPagePreview.setFitHeight(height);
				pdfPagePreview.setFitWidth(width);
				pdfPagePreview.setImage(i);
				scrollPane.setContent(null);
				scrollPane.setContent(pdfPagePreview);
				pdf.closePdfFile();



			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// If loading failed, totalPage is still 0, so the label reads " of 0".
		totalPages.setText(" of " + totalPage);
		pageNumberTextField.setText("1");
	}

	@FXML
	private void displayPdfPage(MouseEvent event) throws Exception {
		// Showing a new page re-enables capture and removes any earlier outline, so a selection
		// drawn on another page does not stay on screen.
		captureButton.setDisable(false);
		ap.getChildren().remove(draw);
		draw=null;
		actualPageCoor=new Rectangle();
		try{
		if(signingType.equals("multiple")){
			Alert alert = new Alert(AlertType.INFORMATION);
			alert.setTitle("NOTE");
			alert.setHeaderText(null);
			alert.setGraphic(null);
			
			alert.setContentText("Kindly make sure that all the documents should have same number of pages.");
			((Stage) alert.getDialogPane().getScene().getWindow()).getIcons()
					.add(new Image("/images/info_icon.png"));
			alert.showAndWait();
			
		}
		String pageValue = pageNumberTextField.getText();
		int pageValueInt=-1;
		System.out.println("came in updatePageScreen() of MouseCaptureFrame... >> " + pageValue);

		// Single-file mode reloads pdfFile on every request, asking for the password again if the
		// file is protected.
		if (fileType.equals("single")) {
				System.out.println(pageNumberTextField.getText());
				System.out.println(pdfFile);
				try{
					// When parsing fails, pageValueInt stays -1 after the alert, so the range
					// check below fails and shows the second error instead of rendering.
					pageValueInt = Integer.parseInt(pageValue);
				}catch(Exception e){
					Alert alert = new Alert(AlertType.ERROR);
					alert.setTitle("Error");
					alert.setHeaderText(null);
					alert.setGraphic(null);
					
					
					alert.setContentText("Please provide integer values only.");
					((Stage) alert.getDialogPane().getScene().getWindow()).getIcons()
							.add(new Image("/images/error_icon.gif"));
					alert.showAndWait();
					
					e.printStackTrace();
				}

				SingleFile=new File(pdfFile);
				boolean isProtected=PdfUtil.isPdfPasswordProtected(SingleFile);
				PDDocument document=null;
				PdfReader reader=null;
				PdfPasswordWindowController pdfPassController=null;

				if(isProtected){

					// The password window receives this controller before it loads, so it can
					// reach this instance.
					PdfPasswordWindowController.injectPdfImageViewController(this);

					FXMLLoader loader=new FXMLLoader(getClass().getResource("/fxml/PdfPasswordWindow.fxml"));
					Parent root=loader.load();
					pdfPassController= loader.getController();
					System.err.println("SingleFileControllerObject in SingleFileController :: " + this);

					Stage stage=new Stage();
					stage.initStyle(StageStyle.TRANSPARENT);
					Scene scene=new Scene(new FormDecorator(stage, root));
					scene.getStylesheets().add(getClass().getResource("/styles/Styles.css").toExternalForm());
					stage.getIcons().add(new Image("/images/dsc_ico(1).png"));
					stage.setTitle("Digital Signing Tool");
					stage.setScene(scene);
					// showAndWait blocks until the password window closes, so the password is read
					// only after the user answers.
					stage.showAndWait();


					// A null password means the window was dismissed, and the request ends without
					// changing the page.
					if(pdfPassController.getPassword()==null){
						return;
					}else{
						pdfPassword=pdfPassController.getPassword();
					}
					document=PDDocument.load(new File(pdfFile),pdfPassword);
				}else{
					reader=new PdfReader(pdfFile);
					document=PDDocument.load(new File(pdfFile));
				}
				PDPage doc =null;
				System.out.println(document.getDocumentCatalog().getPages());
				// The page must lie in 1..numberOfPages. For example, with 5 pages, "6" and "0"
				// both reach the error alert and "3" renders the third page.
				if((pageValueInt > 0) && (pageValueInt <= numberOfPages)){
					doc = document.getDocumentCatalog().getPages().get(pageValueInt -1);
					document.close();
					numberOfPages = document.getNumberOfPages();
					pageNumber = pageValueInt;

					PdfDecoder pdf = new PdfDecoder();

					// pdfPassword stays set after this, so getPageSize and the hand-back to the
					// signing controller reuse it.
					if(pdfPassword!=null)
						pdf.openPdfFile(pdfFile,pdfPassword);
					else
						pdf.openPdfFile(pdfFile);

					BufferedImage img = pdf.getPageAsImage(pageNumber);
					Image i = SwingFXUtils.toFXImage(img, null);

					pdfPagePreview.setImage(i);
					scrollPane.setContent(null);
					scrollPane.setContent(pdfPagePreview);
					pdf.closePdfFile();
				}else{
					Alert alert = new Alert(AlertType.ERROR);
					alert.setTitle("Error");
					alert.setHeaderText(null);
					alert.setGraphic(null);
					
					((Stage) alert.getDialogPane().getScene().getWindow()).getIcons()
							.add(new Image("/images/error_icon.gif"));
					alert.setContentText("Please provide valid page numbers values only.");
					alert.showAndWait();
					document.close();
				}
		} else {
			try{
				pageValueInt = Integer.parseInt(pageValue);
			}catch(Exception e){
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("Error");
				alert.setHeaderText(null);
				alert.setGraphic(null);
				alert.setContentText("Please provide numeric values only.");
				((Stage) alert.getDialogPane().getScene().getWindow()).getIcons()
						.add(new Image("/images/error_icon.gif"));
				alert.showAndWait();
				
				e.printStackTrace();
			}
			// Folder mode renders from the first readable file and takes its page count for the
			// range check, which is why the alert above asks for equal page counts.
			File[] filesList = new File(selectFolder).listFiles();
			
			// The same file as initialize and getPageSize: the first one that is not protected and
			// not a directory.
			File file = null;
			for (int i = 0; i < filesList.length; i++) {
				if (!PdfUtil.isPdfPasswordProtected(filesList[i]) && !filesList[i].isDirectory()) {
					file = filesList[i];
					break;
				}
			}
			PDDocument document = PDDocument.load(file);
			numberOfPages = document.getNumberOfPages();
			PDPage doc = null;

			if (pageValueInt > 0 && pageValueInt <= numberOfPages) {
				doc = document.getDocumentCatalog().getPages().get(pageNumber-1);

				document.close();
				pageNumber = pageValueInt;
				PdfDecoder pdf = new PdfDecoder();

				pdf.openPdfFile(file.getAbsolutePath());
				BufferedImage img = pdf.getPageAsImage(pageNumber);
				Image i = SwingFXUtils.toFXImage(img, null);

				pdfPagePreview.setImage(i);
				scrollPane.setContent(null);
				scrollPane.setContent(pdfPagePreview);
				pdf.closePdfFile();
				
			} else {
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("Error");
				alert.setHeaderText(null);
				alert.setGraphic(null);
				
				alert.setContentText("Please provide valid page numbers values only.");
				((Stage) alert.getDialogPane().getScene().getWindow()).getIcons()
						.add(new Image("/images/error_icon.gif"));
				alert.showAndWait();
				document.close();
			}

		}

		}catch (Exception e) {
			e.printStackTrace();
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("Error");
			alert.setHeaderText(null);
			alert.setGraphic(null);
			((Stage) alert.getDialogPane().getScene().getWindow()).getIcons()
					.add(new Image("/images/error_icon.gif"));
			
			// Known parser messages become short user texts. Any other message is shown as is, and
			// an exception with no message leaves the alert without text.
			if(e.getMessage()!=null){
				if(e.getMessage().contains("the password is incorrect"))
					alert.setContentText("Incorrect password provided");
				else if(e.getMessage().contains("This may not be a PDF File") || e.getMessage().contains("PDF header signature not found."))
					alert.setContentText("Selected PDF is Invalid");
				else
					alert.setContentText(e.getMessage());
			}
			alert.showAndWait();
			
		}
		

	}
	@FXML
	private void captureCoordinate(MouseEvent event) throws Exception {
		// Capture stays disabled until the next page display, which enables it again.
		captureButton.setDisable(true);
		pageCoor=null;
		ap.getChildren().remove(draw);
		draw=null;
		actualPageCoor=new Rectangle();
		// getPageSize fills actualPageCoor for the current page before any release, and the
		// release handler depends on it to flip coordinates.
		getPageSize();

		// The filters are added on the first capture only; a later capture reuses them, so a
		// release is flipped once.
		if (is_capture) {
			return;
		}
		is_capture = true;

		// Consuming in a filter stops the event from travelling further along its route, while the
		// other filters on this same view still receive it.
		pdfPagePreview.addEventFilter(MouseEvent.ANY, new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent mouseEvent){
				mouseEvent.consume();
			}
		});
		// A press starts a new selection. It drops the old outline and keeps only the press point,
		// truncated to whole units.
		pdfPagePreview.addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent mouseEvent){
				pageCoor=null;
				ap.getChildren().remove(draw);
				draw=null;
				actualPageCoor=new Rectangle();
				if(pageCoor==null){
					pageCoor=new Rectangle();
				}
				pageCoor.setX((int)mouseEvent.getX());
				pageCoor.setY((int)mouseEvent.getY());
			}
		});

		pdfPagePreview.addEventFilter(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent mouseEvent){
				System.out.println("In the releaseMouseCapture() of MouseCaptureFrame....");

				ap.getChildren().remove(draw);
				draw=null;
				actualPageCoor=new Rectangle();
				double width=0,height=0;
				int x=(int)mouseEvent.getX();
				int y=(int)mouseEvent.getY();

				// Makes x and y the top-left corner with a positive width and height. For example,
				// press (200,150) and release (120,190) give x 120, width 80, y 150, height 40.
				if(x<pageCoor.getX())
				{
					width=pageCoor.getX()-x;
					pageCoor.setWidth(pageCoor.getX()-x);
					pageCoor.setX(x);
				}
				else
				{
					width=x-pageCoor.getX();
					pageCoor.setWidth(x-pageCoor.getX());
				}
				if(y<pageCoor.getY())
				{
					height=pageCoor.getY()-y;
					pageCoor.setHeight(pageCoor.getY()-y);
					pageCoor.setY(y);
				}
				else
				{
					height=y-pageCoor.getY();
					pageCoor.setHeight(y-pageCoor.getY());
				}
				double x1=0,y1=0;

				// The test reduces to pageCoor x greater than the scroll pane width. Then x1
				// becomes layoutX + paneWidth - width - 8, for example 10 + 600 - 80 - 8 = 522,
				// which keeps the outline inside the pane's right edge.
				if(scrollPane.getLayoutX() + pageCoor.getX() > scrollPane.getLayoutX()+scrollPane.getWidth())
				{
					double xNew=((scrollPane.getLayoutX()+pageCoor.getX())-(scrollPane.getLayoutX()+scrollPane.getWidth()));
					x1=((scrollPane.getLayoutX()+pageCoor.getX())-(xNew+pageCoor.getWidth()+8));
				}
				else
				{
					x1=(scrollPane.getLayoutX()+pageCoor.getX());
				}

				// Same clamp vertically, using 138 in place of 8: y1 becomes layoutY + paneHeight
				// - height - 138.
				if(scrollPane.getLayoutY() + pageCoor.getY() > scrollPane.getLayoutY()+scrollPane.getHeight())
				{
					double yNew=((scrollPane.getLayoutY()+pageCoor.getY())-(scrollPane.getLayoutY()+scrollPane.getHeight()));
					y1=((scrollPane.getLayoutY()+pageCoor.getY())-(yNew+pageCoor.getHeight()+138));
				}
				else
				{
					y1=(scrollPane.getLayoutY()+pageCoor.getY());
				}
				// The outline goes on ap in pane coordinates, with no fill so the page stays
				// visible under it.
				draw=new Rectangle(x1,y1,pageCoor.getWidth(),pageCoor.getHeight());
				draw.setFill(null);
				draw.setStroke(Color.BLACK);
				draw.setStrokeWidth(2.0);

				ap.getChildren().add(draw);
				

				// Flip the selection into page coordinates, measured from the bottom of the page
				pageCoor.setX((actualPageCoor.getWidth()-(actualPageCoor.getWidth()-pageCoor.getX()))-5);
				// With a page height of 800 and a top edge of 150, this gives 800 - 150 - 55 =
				// 595.
				pageCoor.setY((actualPageCoor.getHeight()-pageCoor.getY())-55);

				// A negative result is mirrored to positive, so an x of 3 becomes -2 and then 2.
				if(pageCoor.getX()<0){
					pageCoor.setX((-1)*pageCoor.getX());
				}
				if(pageCoor.getY()<0){
					pageCoor.setY((-1)*pageCoor.getY());
				}
				
			}
		});

	
	}
	
	@FXML
	private void closeCaptureFrame(MouseEvent event){
		Stage stage=(Stage) closeButton.getScene().getWindow();
		if (fileType.equals("single")) {
			// The selection is handed back only once a press has created pageCoor and a page is
			// set; the single-file controller also gets the password used to open the file.
			if (pageCoor != null && pageNumber != 0) {
				java.awt.Rectangle rect=new java.awt.Rectangle((int)pageCoor.getX(),(int)pageCoor.getY(),(int)pageCoor.getWidth(),(int)pageCoor.getHeight());

				singleSiginingController.setPageCoordinate(rect);
				singleSiginingController.setPageNo(pageNumber);
				singleSiginingController.setCaptureCoordinatePassword(pdfPassword);
				
			}
		} else {
			if (pageCoor != null && pageNumber != 0) {
				java.awt.Rectangle rect=new java.awt.Rectangle((int)pageCoor.getX(),(int)pageCoor.getY(),(int)pageCoor.getWidth(),(int)pageCoor.getHeight());

				multipleSigningController.setPageCoordinate(rect);
				multipleSigningController.setPageNo(pageNumber);

			}
		}
		// The stage closes whether or not a selection was handed back.
		stage.close();
	}

	/**
	 * Loads the same document that the preview shows and records the crop box size of page
	 * pageNumber in actualPageCoor, at origin 0,0.
	 */
	public  void getPageSize() throws FileNotFoundException, IOException,
	Exception {
		System.out.println("Entering in getPageSize() of MouseCaptureFrame");
		int pageNo = pageNumber;
		PDDocument document;
		File file=null;
		String fileName="";
		PdfReader reader=null;
		if (!fileType.equals("single")){
			File[] filesList = new File(selectFolder).listFiles();
			for (int i = 0; i < filesList.length; i++) {
				if (!PdfUtil.isPdfPasswordProtected(filesList[i]) && !filesList[i].isDirectory()) {
					file = filesList[i];
					break;
				}
			}
			document = PDDocument.load(file);
		}else{
			fileName=pdfFile;
			file=new File(fileName);
			// A null pdfPassword selects a plain load; otherwise the document is opened with the
			// stored password.
			if(pdfPassword==null){
				reader=new PdfReader(fileName);
				document = PDDocument.load(file);		
			}else{
				document=PDDocument.load(file, pdfPassword);
			}			
		}

			
		// pageNumber is 1-based, so 1 reads PDFBox index 0.
		PDPage doc = document.getDocumentCatalog().getPages().get(pageNo-1);
		
		actualPageCoor.setX(0);
		actualPageCoor.setY(0);
		actualPageCoor.setWidth(doc.getCropBox().getWidth());
		actualPageCoor.setHeight(doc.getCropBox().getHeight());
		
		
		// Only the two sizes are kept after the document is closed.
		document.close();
	}
	
	@FXML
	private void backButton(MouseEvent event){
		Stage stage=(Stage) closeButton.getScene().getWindow();
		if (fileType.equals("single")) {
			if (pageCoor != null && pageNumber != 0) {
				java.awt.Rectangle rect=new java.awt.Rectangle((int)pageCoor.getX(),(int)pageCoor.getY(),(int)pageCoor.getWidth(),(int)pageCoor.getHeight());

				singleSiginingController.setPageCoordinate(rect);
				singleSiginingController.setPageNo(pageNumber);
				singleSiginingController.setCaptureCoordinatePassword(pdfPassword);
				
			}
		} else {
			if (pageCoor != null && pageNumber != 0) {
				java.awt.Rectangle rect=new java.awt.Rectangle((int)pageCoor.getX(),(int)pageCoor.getY(),(int)pageCoor.getWidth(),(int)pageCoor.getHeight());

				multipleSigningController.setPageCoordinate(rect);
				multipleSigningController.setPageNo(pageNumber);

			}
		}
		stage.close();

	}
}
