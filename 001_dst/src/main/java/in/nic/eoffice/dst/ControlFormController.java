/*
 * Drives the main window. It records in static fields which signing tab is selected and which
 * language is chosen, so other code in the package can read them. When the language changes, it
 * relabels the four tabs, swaps the header image and rebuilds each tab's content from its FXML
 * form. The window buttons close or minimize the stage. The help button writes the bundled help
 * PDF once into a DST folder under the user's home directory, then opens it directly on Mac and
 * Windows, or through a link in an information dialog on other systems.
 */
package in.nic.eoffice.dst;

import in.nic.eoffice.dst.util.CommonUtil;
import in.nic.eoffice.dst.util.OSValidator;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.multipdf.Splitter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

/**
 * Controller for the main FXML window; JavaFX creates it and calls initialize only after the
 * annotated controls have been injected, so those fields are non-null there.
 */
public class ControlFormController implements Initializable {

    @FXML
    private TabPane tabPane;
    @FXML
    private Tab singlePdfSignPage;
    @FXML
    private Tab multiplePdfSignPage;
    @FXML
    private Tab verifyPdf;
    @FXML
    private Tab config;

    @FXML
    private Button minimize;
    @FXML
    private Button help;
    @FXML
    private Button close;
    @FXML
    private RadioButton english;
    @FXML
    private RadioButton hindi;
    @FXML
    ImageView dstHeader;
    /**
     * Holds both language radio buttons so only one can be selected at a time; its listener in
     * initialize drives the relabelling and reloading.
     */
    ToggleGroup group = new ToggleGroup();
    CommonUtil cmnUtil = new CommonUtil();

    private Stage signleFileSigningStage;
    private Stage multipleFileSigningStage;

    /**
     * These fields are static, so the values are shared across instances and readable by package
     * code; signingType stays empty until the user first switches to a signing tab.
     */
    static String signingType = "";
    /**
     * Starts as English to match the radio button that initialize selects.
     */
    static String language = "English";
    static int docCount = 1;
    static int signCount = 1;

    public ControlFormController() {
    }

    public Stage getSignleFileSigningStage() {
        return signleFileSigningStage;
    }

    public void setSignleFileSigningStage(Stage signleFileSigningStage) {
        this.signleFileSigningStage = signleFileSigningStage;
    }

    public Stage getMultipleFileSigningStage() {
        return multipleFileSigningStage;
    }

    public void setMultipleFileSigningStage(Stage multipleFileSigningStage) {
        this.multipleFileSigningStage = multipleFileSigningStage;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        minimize.getStyleClass().add("btn-min");
        help.getStyleClass().add("btn-help");
        close.getStyleClass().add("btn-close");
        english.setToggleGroup(group);
        english.setUserData("English");
        hindi.setToggleGroup(group);
        hindi.setUserData("Hindi");
        // Selected before either listener is added, so this initial choice fires no change: the
        // tabs keep the text, content and header defined in FXML until the user picks a language.
        english.setSelected(true);

        // Only the two signing tabs change signingType; moving to the verify or configuration tab
        // keeps the last value, so choosing single and then verify still reads single.
        tabPane.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == singlePdfSignPage) {
                signingType = "single";
            } else if (newValue == multiplePdfSignPage) {
                signingType = "multiple";
            }
        });

        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            public void changed(ObservableValue<? extends Toggle> ov, final Toggle old_toggle, final Toggle new_toggle) {
                // Skips the update when the group has no selected toggle, which would otherwise
                // throw a NullPointerException at getUserData.
                if (group.getSelectedToggle() != null) {
                    try {
                        // The user data set above is English or Hindi; any value other than Hindi
                        // takes the English branch.
                        language = group.getSelectedToggle().getUserData().toString();
                        if (language.equals("Hindi")) {
                            singlePdfSignPage.setText(cmnUtil.readLanguageProperties("single.pdf.sign.hi"));
                            multiplePdfSignPage.setText(cmnUtil.readLanguageProperties("bulk.pdf.sign.hi"));
                            verifyPdf.setText(cmnUtil.readLanguageProperties("view.verify.sign.hi"));
                            config.setText(cmnUtil.readLanguageProperties("configuration.hi"));
                            Image image = new Image("/images/header_Hindi.jpg");
                            dstHeader.setImage(image);
                            language = "Hindi";
                        } else {
                            singlePdfSignPage.setText(cmnUtil.readLanguageProperties("single.pdf.sign.en"));
                            multiplePdfSignPage.setText(cmnUtil.readLanguageProperties("bulk.pdf.sign.en"));
                            verifyPdf.setText(cmnUtil.readLanguageProperties("view.verify.sign.en"));
                            config.setText(cmnUtil.readLanguageProperties("configuration.en"));
                            Image image = new Image("/images/dst_header.jpg");
                            dstHeader.setImage(image);
                        }

                        // Each tab is rebuilt from its FXML only after language holds the new
                        // value, and the new content replaces the old, discarding whatever the
                        // previous forms held.
                        FXMLLoader loader1 = new FXMLLoader();
                        loader1.setLocation(getClass().getResource("/fxml/SingleFileSigningForm.fxml"));
                        AnchorPane tabAnchor1 = loader1.load();
                        singlePdfSignPage.setContent(tabAnchor1);

                        FXMLLoader loader2 = new FXMLLoader();
                        loader2.setLocation(getClass().getResource("/fxml/MultipleFileSigningForm.fxml"));
                        AnchorPane tabAnchor2 = loader2.load();
                        multiplePdfSignPage.setContent(tabAnchor2);

                        FXMLLoader loader3 = new FXMLLoader();
                        loader3.setLocation(getClass().getResource("/fxml/ValidatePdfSignatureWindow.fxml"));
                        AnchorPane tabAnchor3 = loader3.load();
                        verifyPdf.setContent(tabAnchor3);

                        FXMLLoader loader4 = new FXMLLoader();
                        loader4.setLocation(getClass().getResource("/fxml/ConfigurationForm.fxml"));
                        AnchorPane tabAnchor4 = loader4.load();
                        config.setContent(tabAnchor4);

                    } catch (Exception e) {
                        // A failure stops the sequence part way: if the second form fails to load,
                        // the first tab already has new content, the last two keep their old
                        // content, and the labels and header stay switched.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @FXML
    protected void handleClose(MouseEvent event) {
        // The window of the button's scene is the main stage, so closing it closes the whole
        // window.
        Stage stage = (Stage) close.getScene().getWindow();
        stage.close();
    }

    @FXML
    protected void handleMinimize(MouseEvent event) {
        Stage stage = (Stage) minimize.getScene().getWindow();
        // Iconifies rather than closes, so the stage and everything it holds stay in place.
        stage.setIconified(true);
    }

    @FXML
    protected void handleHelp(MouseEvent event) throws IOException, URISyntaxException {
        try {
            // Mac and Windows open the PDF straight away; every other system gets a dialog with a
            // link instead.
            if (OSValidator.isMac() || OSValidator.isWindows()) {
                File filePath = new File(System.getProperty("user.home") + System.getProperty("file.separator") + "DST");
                File pdfFile = new File(filePath + System.getProperty("file.separator") + "help.pdf");
                // mkdir creates only the DST folder itself and relies on the home directory
                // already existing.
                if (!filePath.exists()) {
                    filePath.mkdir();
                }
                // An existing help.pdf is opened as it is and never rewritten, so a newer bundled
                // copy only reaches users who delete the old file.
                if (!pdfFile.exists()) {
                    PDPageContentStream contentStream = null;
                    InputStream configStream = CommonUtil.class.getResourceAsStream("/files/help.pdf");
                    PDDocument document = PDDocument.load(configStream);
                    configStream.close();
                    Splitter splitter = new Splitter();
                    // The bundled PDF is split into single-page documents, and each page is opened
                    // for a content stream on the main document before the document is saved. Each
                    // stream but the last, and each split document, is closed within the loop.
                    List<PDDocument> Pages = splitter.split(document);
                    Iterator<PDDocument> iterator = Pages.listIterator();
                    while (iterator.hasNext()) {
                        PDDocument pd = iterator.next();
                        PDPage page = pd.getPage(0);
                        IOUtils.closeQuietly(contentStream);
                        contentStream = new PDPageContentStream(document, page);
                        pd.close();
                    }
                    // Saving writes the loaded document into the DST folder; the last content
                    // stream and the document are closed only after the save.
                    document.save(pdfFile);
                    contentStream.close();
                    document.close();
                }

                System.out.println(pdfFile.getAbsolutePath());
                // Desktop.open hands the file to the system's default PDF viewer, and here it runs
                // on the JavaFX thread.
                Desktop.getDesktop().open(pdfFile);
            } else {
                final String pdfPath = System.getProperty("user.home") + System.getProperty("file.separator")
                        + "DST" + System.getProperty("file.separator") + "help.pdf";
                // As on Mac and Windows, the bundled help file is written there once, so the link
                // below has a file to open.
                File helpPdf = new File(pdfPath);
                if (!helpPdf.exists()) {
                    // mkdirs creates DST along with any missing parent directories.
                    helpPdf.getParentFile().mkdirs();
                    // If the resource is absent the stream is null, Files.copy throws, and the
                    // outer catch shows the error dialog.
                    try (InputStream helpStream = CommonUtil.class.getResourceAsStream("/files/help.pdf")) {
                        Files.copy(helpStream, helpPdf.toPath());
                    }
                }
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setTitle("Information");
                // Clearing the header and graphic leaves only the content set further down.
                alert.setHeaderText(null);
                alert.setGraphic(null);
                final Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
                stage.getIcons().add(new Image("/images/info_icon.png"));
                //Hyperlink option for PDF file.
                final Hyperlink link = new Hyperlink();
                link.setStyle("-fx-text-fill: #00008B");
                // The link shows the full file path, so the user can also find the file by hand.
                link.setText(pdfPath);

                //Handle  event on Click
                link.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent e) {
                        // On Linux, Desktop.open on the JavaFX thread deadlocks on the GTK lock, so it
                        // runs on a thread of its own and the dialogs are handled back on the JavaFX thread.
                        new Thread(() -> {
                        try {
                            File helpFile = new File(pdfPath);
                            Desktop.getDesktop().open(helpFile);
                            // This close goes through runLater because dialogs may only be touched
                            // on the JavaFX thread; it ends the showAndWait below.
                            Platform.runLater(alert::close);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            // A new thread is started on every click, so repeated clicks can each
                            // open the file and each show their own error dialog.
                            Platform.runLater(() -> {
                            Alert alert = new Alert(Alert.AlertType.ERROR);
                            alert.setTitle("Error");
                            alert.setHeaderText(null);
                            alert.setGraphic(null);
                            Stage stage1 = (Stage) alert.getDialogPane().getScene().getWindow();
                            stage1.getIcons().add(new Image("/images/error_icon.gif"));
                            alert.setContentText("Unable to open file, please contact administrator.");
                            alert.showAndWait();
                            });
                        }
                        }).start();
                    }
                });
                //Create content of the Help alert.
                Label alertLabel = new Label();
                alertLabel.setText(" Kindly refer the Document. Click to View. \n\n");
                alert.getDialogPane().setContent(new VBox(alertLabel, link));
                stage.getIcons().add(new Image("/images/info_icon.png"));
                // showAndWait blocks this handler until the dialog closes, either by the user or
                // by a successful open from the link thread.
                alert.showAndWait();
            }

        } catch (Exception e) {
            // Any exception from either branch ends here, including one from writing the help file
            // or opening it on Mac and Windows, and shows a single generic error dialog on the
            // JavaFX thread.
            e.printStackTrace();
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error");
            alert.setHeaderText(null);
            alert.setGraphic(null);
            Stage stage1 = (Stage) alert.getDialogPane().getScene().getWindow();
            stage1.getIcons().add(new Image("/images/error_icon.gif"));
            alert.setContentText("Unable to open file, please contact administrator.");
            alert.showAndWait();
        }
    }
}
