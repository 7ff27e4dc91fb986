/*
 * Drives a JavaFX form that digitally signs one PDF. The user picks a source file and an output
 * folder, may type a remark, and may open a page view to capture where a visible signature goes.
 * applySignature runs its checks in order on the JavaFX thread: inputs, remark length, token
 * certificates, certificate choice, validity, CRL then OCSP revocation, PDF password and existing
 * signature count. It then hands the signing to a background Task whose progress and message are
 * bound to the form's progress widgets. Page rectangle, page number and capture password sit in
 * fields that other controllers set through the public setters and that signing reads.
 */
package in.nic.eoffice.dst;

import in.nic.eoffice.dst.model.CertDetails;
import in.nic.eoffice.dst.model.CrlInfo;
import in.nic.eoffice.dst.model.DSCertificate;
import in.nic.eoffice.dst.util.CommonUtil;
import in.nic.eoffice.dst.util.DSTUtil;
import in.nic.eoffice.dst.util.FormDecorator;
import in.nic.eoffice.dst.util.OCSPManager;
import in.nic.eoffice.dst.util.PdfUtil;

import java.awt.Desktop;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.pdfbox.pdmodel.PDDocument;

public class SingleFileSigningFormController implements Initializable {

    @FXML
    private TextField selectFileTextBox;

    @FXML
    private Button browseFileButton;

    @FXML
    private TextField saveToTextBox;

    @FXML
    private Button saveToBrowseButton;

    @FXML
    private TextArea remarkTextBox;

    @FXML
    private CheckBox visibleSignatureChkBox;

    @FXML
    private Button signatureButton;

    @FXML
    private Button coordinateButton;

    @FXML
    private ProgressBar pb;

    @FXML
    private ProgressIndicator pi;

    @FXML
    private Label pl;

    @FXML
    private Label signProcessMsg;

    @FXML
    private Label selectFileLabel;

    @FXML
    private Label saveToLabel;

    @FXML
    private Label remarksLabel;

    @FXML
    private Label wordsLimitLabel;

    @FXML
    private Label signOptLabel;

    /**
     * Last file picked in the open dialog, or null if that dialog was cancelled; signing reads the
     * source path from the text box, not from this field.
     */
    public File selectedFile;
    /**
     * Password given while capturing coordinates; when it is non-empty, applySignature and the
     * signing task use it instead of prompting again.
     */
    public String captureCoordinatePassword;
    /**
     * Password used to open and sign a protected PDF; it is rewritten by applySignature, by the
     * signing task and by openMouseCaptureForm.
     */
    public String pdfPassword;
    /**
     * Signature rectangle picked on the page view. Null means no coordinates were captured, and
     * then applySignature forces the page number to 0. The signing task clears it after a
     * successful signAndSave.
     */
    private Rectangle pageCoordinate;
    private int pageNo;
    /**
     * Static so the certificate list controller can hand itself in while its window is open;
     * resetForm sets it back to null, and applySignature stops if it is still null once the list
     * window closes.
     */
    private static CertificateListController certListControllerInstance;
    /**
     * Controller of the last password window opened by applySignature; the signing task reads the
     * password from it again when no capture password is set.
     */
    PdfPasswordWindowController pdfPassController = null;
    private ControlFormController controlFormController;
    OCSPManager ocspManager = new OCSPManager();
    /**
     * Set when any certificate in the chain gets an indeterminate CRL message; that switches the
     * revocation check over to an OCSP query.
     */
    private boolean ocspCheck = false;
    boolean isSucess;
    /**
     * Set once in initialize to "Hindi" or "English"; the validation messages in applySignature
     * pick their text by this value.
     */
    String language;
    CommonUtil cmnUtil = new CommonUtil();

    public String getCaptureCoordinatePassword() {
        return captureCoordinatePassword;
    }

    public void setCaptureCoordinatePassword(String captureCoordinatePassword) {
        this.captureCoordinatePassword = captureCoordinatePassword;
    }

    public Rectangle getPageCoordinate() {
        return pageCoordinate;
    }

    public void setPageCoordinate(Rectangle pageCoordinate) {
        this.pageCoordinate = pageCoordinate;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * Static hook through which the certificate list controller registers itself; applySignature
     * reads the selected certificate from it after the list window closes.
     */
    public static void injectCertificateListController(CertificateListController certListController) {
        certListControllerInstance = certListController;
    }

    /**
     * Maximum number of characters kept in the remark box.
     */
    int LIMIT = 500;

    /**
     * Caps the remark box and localizes the labels when the shared language is Hindi. It also
     * hides the progress widgets until signing starts, ticks the visible-signature box by default
     * and registers this controller with the page view controller.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        remarkTextBox.lengthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

                // Only growth is checked, so deletions never rewrite the text. Pasting up to 600
                // characters cuts the text to its first 500. The setText call fires this listener
                // again with a smaller length, which this test skips.
                if (newValue.intValue() > oldValue.intValue()) {

                    // Truncate the text once it reaches LIMIT characters
                    if (remarkTextBox.getText().length() >= LIMIT) {
                        remarkTextBox.setText(remarkTextBox.getText().substring(0, LIMIT));
                    }
                }
            }
        });
        remarkTextBox.setWrapText(true);

        try {
            // A failure reading the language properties is only printed, and the labels not yet
            // set keep their FXML text.
            if (ControlFormController.language.equals("Hindi")) {

                this.language = "Hindi";
                selectFileLabel.setText(cmnUtil.readLanguageProperties("selectFile.hi"));
                saveToLabel.setText(cmnUtil.readLanguageProperties("saveTo.hi"));
                remarksLabel.setText(cmnUtil.readLanguageProperties("remarks.hi"));
                wordsLimitLabel.setText(cmnUtil.readLanguageProperties("maximum.words.allowed.hi"));
                signOptLabel.setText(cmnUtil.readLanguageProperties("signatire.option.hi"));
                visibleSignatureChkBox.setText(cmnUtil.readLanguageProperties("signature.visibility.hi"));
                browseFileButton.setText(cmnUtil.readLanguageProperties("browse.hi"));
                saveToBrowseButton.setText(cmnUtil.readLanguageProperties("browse.hi"));
                signatureButton.setText(cmnUtil.readLanguageProperties("apply.signature.hi"));
                coordinateButton.setText(cmnUtil.readLanguageProperties("capture.coordinates.hi"));

            } else {
                this.language = "English";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Progress bar, indicator and status labels stay hidden until applySignature starts a
        // signing task.
        pb.setVisible(false);
        pi.setVisible(false);
        pl.setVisible(false);
        signProcessMsg.setVisible(false);
        visibleSignatureChkBox.setSelected(true);
        browseFileButton.getStyleClass().add("btn-all");
        saveToBrowseButton.getStyleClass().add("btn-all");
        signatureButton.getStyleClass().add("btn-sign");
        coordinateButton.getStyleClass().add("btn-capture");
        // Hands this controller to the page view controller that openMouseCaptureForm opens.
        PdfImageViewController.injectSigningFormController(this);
    }

    /**
     * Opens a PDF-only file chooser. On a pick it fills the source path and defaults the output
     * folder to the file's own directory. Cancelling sets selectedFile to null but leaves both
     * text boxes unchanged.
     */
    @FXML
    protected void handleSelctFileEvent(MouseEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Select PDF");
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("PDF Files (*.pdf)", "*.pdf");
        fileChooser.getExtensionFilters().add(extFilter);

        Stage stage = (Stage) browseFileButton.getScene().getWindow();
        selectedFile = fileChooser.showOpenDialog(stage);

        if (selectedFile != null) {
            selectFileTextBox.setText(selectedFile.getAbsolutePath());
            saveToTextBox.setText(selectedFile.getParent());
        }
    }

    /**
     * Lets the user override the output folder; cancelling keeps the current value.
     */
    @FXML
    protected void saveToDirectoryEvent(MouseEvent event) {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Choose Folder");

        Stage stage = (Stage) saveToBrowseButton.getScene().getWindow();
        File selectedDirectory = directoryChooser.showDialog(stage);

        if (selectedDirectory != null) {
            saveToTextBox.setText(selectedDirectory.getAbsolutePath());
        }
    }

    /**
     * Runs every pre-signing check on the JavaFX thread and returns at the first failure after
     * showing an error, then starts a background Task to sign. Missing paths, a revoked
     * certificate, no certificate chosen and the signature limit also reset the form. A long
     * remark, no certificates, an invalid certificate or a bad password keep the user's entries.
     * Exceptions from the checks end in the outer catch.
     */
    @FXML
    private void applySignature(MouseEvent event) throws Exception {
        Map<String, CrlInfo> certChainRevocationStatus = new HashMap<>();
        boolean isRevoked = true;
        try {

            // Both paths are required; the text boxes, not the selectedFile field, are what
            // signing uses.
            if (selectFileTextBox.getText().isEmpty() || saveToTextBox.getText().isEmpty()) {
                String msg = "";
                if (language.equals("Hindi")) {
                    msg = cmnUtil.readLanguageProperties("source.dest.not.provided.hi");
                } else {
                    msg = "Either Source or Destination is not Provided";
                }
                alertBox("ERROR", msg, "/images/error_icon.gif");
                resetForm();
                return;
            }

            if (!remarkTextBox.getText().isEmpty()) {
                // Counts whitespace-separated words of the trimmed remark; a remark of 501 words
                // is rejected, 500 passes.
                if (remarkTextBox.getText().trim().split("\\s+").length > 500) {
                    String msg = "";

                    if (language.equals("Hindi")) {
                        msg = cmnUtil.readLanguageProperties("remarks.note.validation.hi");
                    } else {
                        msg = "Remark note can not exceed than 500 words";
                    }
                    alertBox("ERROR", msg, "/images/error_icon.gif");
                    return;
                }
            }
            Date tmpDate = new Date();
            System.out.println("Attempting to read the certificate at " + tmpDate);

            // The key store is initialized before listing; a null or empty list means no token
            // certificate could be read.
            DSTUtil.initKeyStore();
            List<DSCertificate> certList = DSTUtil.getAllCertificates();

            if (certList == null || certList.isEmpty() || certList.size() == 0) {
                String msg = "";
                if (language.equals("Hindi")) {
                    msg = cmnUtil.readLanguageProperties("signing.fail.error.msg.hi");
                } else {
                    msg = "Signing failed due to client certificate initialization error due to one of the following reasons:\n\n"
                            + " 1. No DSC is plugged in the system.\n"
                            + "2.The plugged DSC already has been revoked.\n"
                            + "3.The system has not been restarted after installation of DSC driver.";
                }
                alertBox("ERROR", msg, "/images/error_icon.gif");
                return;
            }

            // The certificate list is modal: showAndWait blocks here until the user closes it, and
            // the choice is then read from the statically injected controller.
            FXMLLoader certListLoader = new FXMLLoader(getClass().getResource("/fxml/CertificateList.fxml"));
            Parent certListRoot = certListLoader.load();

            Stage certListStage = new Stage();
            certListStage.initStyle(StageStyle.TRANSPARENT);
            Scene certListScene = new Scene(new FormDecorator(certListStage, certListRoot));
            certListScene.getStylesheets().add(getClass().getResource("/styles/Styles.css").toExternalForm());
            certListStage.getIcons().add(new Image("/images/dsc_ico(1).png"));
            certListStage.setTitle("Digital Signing Tool");
            certListStage.setScene(certListScene);
            certListStage.showAndWait();

            // Null means no list controller registered since the last resetForm, so signing stops
            // and the form is cleared.
            if (certListControllerInstance == null) {
                resetForm();
                return;
            }

            CertDetails certDetails = certListControllerInstance.selectedCertDeatail;
            // The chosen serial string is parsed as a decimal BigInteger to look the certificate
            // up again; a non-numeric serial throws and is reported by the outer catch.
            DSCertificate cert = DSTUtil.findBySerialNumber(new BigInteger(certDetails.getCertSerial()));
            CommonUtil commonUtil = new CommonUtil();

            if (cert == null) {
                String msg = "Signing Failed Due to Client Certificate Initialization Error Due to One of The Following Reasons:\n\n"
                        + "1. No DSC is Plugged in The System.\n"
                        + "2.The System Has Not been Restarted After Installation of DSC Driver.";
                alertBox("ERROR", msg, "/images/error_icon.gif");
                return;
            }

            // Validity is checked against the current time; the message names expiry and
            // revocation together without telling which applied.
            boolean certValidity = DSTUtil.isCerificateValid(cert, new Date());
            if (false == certValidity) {
                String msg = "The certificate [" + cert.getSerialNumber()
                        + "] is no more valid. The certificate is either expired or revoked.";
                alertBox("ERROR", msg, "/images/error_icon.gif");
                return;
            }

            //Here For Checking CDP Points For Revocation Status
            Map<String,CrlInfo> certChainCdpPoints = DSTUtil.getCertChainCdpPoints(cert);
            // Maps each chain entry to its CRL outcome; a null result skips both the CRL and OCSP
            // handling and lets signing go on.
            certChainRevocationStatus = DSTUtil.getCertChainRevocationStatus(certChainCdpPoints);

            if (certChainRevocationStatus != null) {
                String msg = "";
                for (Map.Entry<String, CrlInfo> entry : certChainRevocationStatus.entrySet()) {
                    CrlInfo crlInfo = entry.getValue();
                    // The loop stops at the first entry with an indeterminate CRL message, meaning
                    // anything other than "Revoked" that does not contain "Not Revoked", and turns
                    // on OCSP. It also stops at the first entry whose status flag is true and
                    // takes its status message as the error. Entries with a definite message and a
                    // false flag are passed over.
                    if (!crlInfo.getCrlMsg().equals("Revoked") && !crlInfo.getCrlMsg().contains("Not Revoked")) {
                        ocspCheck = true;
                        break;
                    } else if (crlInfo.getCrlStatus()) {
                        msg = crlInfo.getCrlStatusMsg();
                        break;
                    }
                } //End of for loop

                // OCSP result keys are scanned: a REVOKED or UNKNOWN key sets the error, and any
                // other key or a null map lets signing continue.
                if (ocspCheck) {
                    Map<String, String> revocationStatusMap = ocspManager.getOCSPResponse(cert, new Date());
                    if (revocationStatusMap != null) {
                        for (Map.Entry<String, String> entry : revocationStatusMap.entrySet()) {
                            if (entry.getKey().equals("REVOKED")) {
                                msg = "The certificate has been revoked. ";
                                break;
                            } else if (entry.getKey().equals("UNKNOWN")) {
                                msg = "The OCSP responder does not know the status of the certificate. ";
                                break;
                            }
                        }
                    }
                }

                // An empty message means neither the CRL nor the OCSP check found a problem.
                if (!msg.equals("")) {
                    alertBox("ERROR", msg, "/images/error_icon.gif");
                    resetForm();
                    return;
                }
            }

            System.out.println("Successfully read the certificate at " + new Date() + " . "
                    + (new Date().getTime() - tmpDate.getTime()) + " taken ");

            // Password protection is tested on the path in the source text box.
            boolean isProtected = PdfUtil.isPdfPasswordProtected(new File(selectFileTextBox.getText()));

            int numberOfSignature = 0;

            // Without a captured rectangle the page number goes back to 0, so a page number from
            // an earlier capture is not used in this signing.
            if (getPageCoordinate() == null) {
                setPageNo(0);
            }

            if (isProtected) {
                // A password already given during coordinate capture is reused. Otherwise a modal
                // password window asks for one, and a null password from it stops signing.
                if (getCaptureCoordinatePassword() == null || getCaptureCoordinatePassword().isEmpty()) {
                    PdfPasswordWindowController.injectSingleFileController(this);
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/PdfPasswordWindow.fxml"));
                    Parent root = loader.load();
                    pdfPassController = loader.getController();
                    Stage stage = new Stage();
                    stage.initStyle(StageStyle.TRANSPARENT);
                    Scene scene = new Scene(new FormDecorator(stage, root));
                    scene.getStylesheets().add(getClass().getResource("/styles/Styles.css").toExternalForm());
                    stage.getIcons().add(new Image("/images/dsc_ico(1).png"));
                    stage.setTitle("Digital Signing Tool");
                    stage.setScene(scene);
                    stage.showAndWait();
                    if (pdfPassController.getPassword() == null) {
                        return;
                    } else {
                        pdfPassword = pdfPassController.getPassword();
                    }

                } else {
                    pdfPassword = getCaptureCoordinatePassword();
                }

                // Opening and closing the document once checks the password before any counting.
                // PDFBox messages for a wrong password and a missing PDF header are turned into
                // shorter text; other messages leave the alert text unset.
                try {
                    PDDocument.load(new File(selectFileTextBox.getText()), pdfPassword).close();

                } catch (Exception e) {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Error");
                    alert.setHeaderText(null);
                    alert.setGraphic(null);
                    ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons()
                            .add(new Image("/images/error_icon.gif"));

                    if (e.getMessage().contains("the password is incorrect")) {
                        alert.setContentText("Incorrect password provided");
                    }

                    if (e.getMessage().contains("PDF header signature not found.")) {
                        alert.setContentText("Invalid or corrupted PDF provided.");
                    }
                    alert.showAndWait();
                    e.printStackTrace();
                    return;
                }

                // Existing signature fields are counted with the same password that opened the
                // document.
                numberOfSignature = PdfUtil.countPdfSignatureFields(new File(selectFileTextBox.getText()), pdfPassword);
            } else {

                numberOfSignature = PdfUtil.countPdfSignatureFields(new File(selectFileTextBox.getText()), null);
            }
            // The limit comes from the properties file. With a limit of 3, a PDF with 3 signature
            // fields is rejected and one with 2 goes on to signing. A non-numeric value throws and
            // is reported by the outer catch.
            int maxSigLimit = Integer.parseInt(commonUtil.readProperties("max.number.of.signature"));
            if (numberOfSignature >= maxSigLimit) {
                String msg = "PDF can Not Be Signed More than " + maxSigLimit + " Times.";
                alertBox("ERROR", msg, "/images/error_icon.gif");
                resetForm();
                return;
            }

            try {
                // The task runs signAndSave off the JavaFX thread. Its succeeded, cancelled and
                // failed callbacks run back on the JavaFX thread, so they may update the form and
                // show alerts.
                Task<Integer> task = new Task<Integer>() {
                    String signedFilePath = null;

                    @Override
                    protected Integer call() throws Exception {
                        updateMessage("Signing: " + selectFileTextBox.getText());
                        // The password is picked again inside the task by the same rule as before:
                        // the capture password first, then the password window's value.
                        if (isProtected) {
                            if (getCaptureCoordinatePassword() != null && !getCaptureCoordinatePassword().isEmpty()) {
                                pdfPassword = getCaptureCoordinatePassword();
                            } else {
                                pdfPassword = pdfPassController.getPassword();
                            }

                            signedFilePath = PdfUtil.signAndSave(new File(selectFileTextBox.getText()),
                                    new File(saveToTextBox.getText()), cert, getPageCoordinate(), getPageNo(),
                                    remarkTextBox.getText(), "single", pdfPassword, visibleSignatureChkBox.isSelected());
                        } else {
                            // Unprotected files pass a null password; both branches sign in
                            // "single" mode with the current visible-signature checkbox state.
                            signedFilePath = PdfUtil.signAndSave(new File(selectFileTextBox.getText()),
                                    new File(saveToTextBox.getText()), cert, getPageCoordinate(), getPageNo(),
                                    remarkTextBox.getText(), "single", null, visibleSignatureChkBox.isSelected());

                        }

                        // Clears the captured rectangle so the next signing starts without
                        // coordinates unless they are captured again; this happens only when
                        // signAndSave returns without throwing.
                        setPageCoordinate(null);

                        // Progress goes straight from indeterminate to complete, since signing
                        // reports no steps in between.
                        updateProgress(1, 1);
                        return 1;
                    }

                    @Override
                    protected void succeeded() {
                        super.succeeded();
                        File signed = new File(signedFilePath);
                        if (signed.exists() && signed.length() > 0) {
                            Alert alert = new Alert(Alert.AlertType.INFORMATION);
                            alert.setTitle("Information");
                            alert.setHeaderText(null);
                            alert.setGraphic(null);
                            ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons()
                                    .add(new Image("/images/info_icon.png"));
                            
                            Hyperlink link = new Hyperlink();
                            link.setStyle("-fx-text-fill: #00008B");
                            link.setText(signedFilePath);
                            link.setOnAction(new EventHandler<ActionEvent>() {
                                public void handle(ActionEvent e) {
                                    // On Linux, Desktop.open on the JavaFX thread deadlocks on the GTK lock, so it
                                    // runs on a thread of its own and the dialogs are handled back on the JavaFX thread.
                                    new Thread(() -> {
                                    try {

                                        Desktop.getDesktop().open(signed);
                                        // Closes the success dialog once the file has opened;
                                        // runLater is needed because this code runs on the helper
                                        // thread.
                                        Platform.runLater(alert::close);
                                    } catch (IOException ioException) {
                                        // Errors from opening the file are reported on the JavaFX
                                        // thread, and the form is reset with the progress widgets
                                        // hidden.
                                        Platform.runLater(() -> {
                                        String msg = ioException.getMessage();
                                        alertBox("ERROR", msg, "/images/error_icon.gif");
                                        ioException.printStackTrace();
                                        resetForm();
                                        pb.setVisible(false);
                                        pi.setVisible(false);
                                        pl.setVisible(false);
                                        signProcessMsg.setVisible(false);
                                        return;
                                        });
                                    }
                                    }).start();
                                }

                            });
                            
                            // The dialog's content is replaced by this label stacked above the
                            // link, so no default content text is shown.
                            Label alertLabel = new Label();
                            alertLabel.setText(" Selected File Successfully Digitally Signed. Click to View. \n\n");
                            alert.getDialogPane().setContent(new VBox(alertLabel, link));

                            ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons()
                                    .add(new Image("/images/info_icon.png"));
                            // Blocks until the user closes the dialog; only then are the form
                            // reset and the progress widgets hidden.
                            alert.showAndWait();
                            
                            resetForm();
                            pb.setVisible(false);
                            pi.setVisible(false);
                            pl.setVisible(false);
                            signProcessMsg.setVisible(false);
                        } else {
                            updateMessage("Done!");
                        }
                    }

                    @Override
                    protected void cancelled() {
                        super.cancelled();
                        updateMessage("Cancelled!");
                    }

                    @Override
                    protected void failed() {
                        super.failed();
                        updateMessage("Failed!");
                        alertBox("ERROR", getException().getMessage(), "/images/error_icon.gif");
                        pb.setVisible(false);
                        pi.setVisible(false);
                        pl.setVisible(false);
                        signProcessMsg.setVisible(false);
                        resetForm();
                    }
                };

                // The widgets are bound to the task before it starts, so its first progress and
                // message updates are shown.
                pb.setVisible(true);
                pi.setVisible(true);
                pi.setStyle("-fx-font-weight: bold;");
                pl.setText("File Signing Status :");
                pl.setVisible(true);
                pb.progressProperty().bind(task.progressProperty());
                pi.progressProperty().bind(task.progressProperty());
                signProcessMsg.textProperty().bind(task.messageProperty());
                signProcessMsg.setVisible(true);

                // A plain thread runs the task; applySignature returns at once and the outcome
                // arrives through the task callbacks.
                new Thread(task).start();
            } catch (Exception e) {
                // Covers errors while building or starting the task: the rectangle is cleared, the
                // message is mapped the same way as the password check, and the form is reset.
                setPageCoordinate(null);
                String msg = "";
                if (e.getMessage().contains("the password is incorrect")) {
                    msg = "Incorrect Password Provided";
                } else if (e.getMessage().contains("PDF header signature not found.")) {
                    msg = "Selected PDF is Invalid.";
                } else {
                    msg = e.getMessage();
                }
                alertBox("ERROR", msg, "/images/error_icon.gif");
                resetForm();
                return;
            }
        } catch (Exception e) {
            // Catches everything thrown by the checks, including key store, loader and property
            // errors; a null message gets a generic text. The form is not reset here.
            String msg = "";
            if (e.getMessage() != null) {
                if (e.getMessage().contains("the password is incorrect")) {
                    msg = "Incorrect Password Provided";
                } else if (e.getMessage().contains("PDF header signature not found.")) {
                    msg = "Selected PDF is Invalid.";
                } else {
                    msg = e.getMessage();
                }
            } else {
                msg = "Some Exception has been occured.";
            }
            alertBox("ERROR", msg, "/images/error_icon.gif");
            e.printStackTrace();
            return;

        }
    }

    /**
     * Opens a non-modal page view of the source PDF for choosing signature coordinates, asking for
     * and checking a password first when the PDF is protected. The password collected here goes
     * into pdfPassword, while applySignature skips its own prompt only when
     * captureCoordinatePassword is non-empty.
     */
    @FXML
    private void openMouseCaptureForm(MouseEvent event) throws IOException {
        // code for mouse coordinates
        if (selectFileTextBox.getText().isEmpty() || saveToTextBox.getText().isEmpty()) {
            String msg = "Either Source or Destination is Not Provided";
            alertBox("ERROR", msg, "/images/error_icon.gif");

        } else {
            boolean isProtected = PdfUtil.isPdfPasswordProtected(new File(selectFileTextBox.getText()));
            if (isProtected) {
                // A local variable holds this password controller, leaving the field used by
                // applySignature and its task untouched.
                PdfPasswordWindowController pdfPassController = null;
                PdfPasswordWindowController.injectSingleFileController(this);
                FXMLLoader pdfLoader = new FXMLLoader(getClass().getResource("/fxml/PdfPasswordWindow.fxml"));
                Parent pdfRoot = pdfLoader.load();
                pdfPassController = pdfLoader.getController();
                System.err.println("SingleFileControllerObject in SingleFileController :: " + this);
                Stage pdfStage = new Stage();
                pdfStage.initStyle(StageStyle.TRANSPARENT);
                Scene pdfScene = new Scene(new FormDecorator(pdfStage, pdfRoot));
                pdfScene.getStylesheets().add(getClass().getResource("/styles/Styles.css").toExternalForm());
                pdfStage.getIcons().add(new Image("/images/dsc_ico(1).png"));
                pdfStage.setTitle("Digital Signing Tool");
                pdfStage.setScene(pdfScene);
                pdfStage.showAndWait();
                if (pdfPassController.getPassword() == null) {
                    return;
                } else {
                    pdfPassword = pdfPassController.getPassword();
                }
                try {
                    // Same check as in applySignature: a wrong password or broken file stops here,
                    // before the page view opens.
                    PDDocument.load(new File(selectFileTextBox.getText()), pdfPassword).close();
                } catch (Exception e) {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Error");
                    alert.setHeaderText(null);
                    alert.setGraphic(null);
                    ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons()
                            .add(new Image("/images/error_icon.gif"));

                    if (e.getMessage().contains("the password is incorrect")) {
                        alert.setContentText("Incorrect password provided");
                    }

                    if (e.getMessage().contains("PDF header signature not found.")) {
                        alert.setContentText("Invalid or corrupted PDF provided.");
                    }
                    alert.showAndWait();
                    e.printStackTrace();
                    return;
                }
            }
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/PdfImageView.fxml"));
            Parent root = loader.load();
            PdfImageViewController pdfImageViewController = loader.getController();
            // The page view gets the source path and the "single" mode. It is opened with show
            // rather than showAndWait, so this method returns while the user picks coordinates.
            pdfImageViewController.setPdfFile(selectFileTextBox.getText());
            pdfImageViewController.setFileType("single");

            Stage stage = new Stage();
            stage.initStyle(StageStyle.TRANSPARENT);
            Scene scene = new Scene(new FormDecorator(stage, root));
            scene.getStylesheets().add(getClass().getResource("/styles/Styles.css").toExternalForm());
            stage.getIcons().add(new Image("/images/dsc_ico(1).png"));
            stage.setTitle("Digital Signing Tool");
            stage.setScene(scene);
            stage.setResizable(true);
            stage.sizeToScene();
            stage.show();

        }

    }
//code for displaying alertbox
//alertType: ie Error or INFO or any matching
//alertIconUrl : resource path of the image

    public void alertBox(String alertType, String alertMsg, String alertIconUrl) {
        // A type of "error" in any case, or a null type, gives an ERROR alert titled Error; any
        // other type gives an INFORMATION alert titled Information.
        Alert alert = (alertType != null) ? ((alertType.equalsIgnoreCase("error")) ? new Alert(Alert.AlertType.ERROR)
                : new Alert(Alert.AlertType.INFORMATION)) : new Alert(Alert.AlertType.ERROR);
        String title = (alertType != null) ? ((alertType.equalsIgnoreCase("error")) ? "Error" : "Information") : "Error";
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setGraphic(null);
        // The icon is loaded as a resource path; a null or blank path keeps the dialog's default
        // window icon.
        if (alertIconUrl != null && !(alertIconUrl.trim().equalsIgnoreCase(""))) {
            ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(new Image(alertIconUrl));

        }

        // A null or whitespace-only message is replaced by a generic text, so the dialog never
        // shows empty; showAndWait then blocks until it is closed.
        alert.setContentText(((alertMsg != null) ? ((alertMsg.trim().equalsIgnoreCase("")) ? "Some exception has occured."
                : alertMsg) : "Some exception has occured."));
        alert.showAndWait();

    }

    /**
     * Clears both paths and the remark, drops the certificate list controller so the next signing
     * needs a fresh choice, and re-enables the coordinate button. Page rectangle, page number,
     * passwords and selectedFile keep their values.
     */
    public void resetForm() {

        selectFileTextBox.setText("");
        saveToTextBox.setText("");

        remarkTextBox.setText("");
        certListControllerInstance = null;
        coordinateButton.setDisable(false);
    }

    /**
     * Switches only the three main labels between the Hindi and English property keys. Other
     * controls and the language field used by the validation messages keep what initialize set,
     * and read errors are only printed.
     */
    public void changeLanguage(String language) {

        try {
            if (language.equals("Hindi")) {

                selectFileLabel.setText(cmnUtil.readLanguageProperties("selectFile.hi"));
                saveToLabel.setText(cmnUtil.readLanguageProperties("saveTo.hi"));
                remarksLabel.setText(cmnUtil.readLanguageProperties("remarks.hi"));

            } else {
                selectFileLabel.setText(cmnUtil.readLanguageProperties("selectFile.en"));
                saveToLabel.setText(cmnUtil.readLanguageProperties("saveTo.en"));
                remarksLabel.setText(cmnUtil.readLanguageProperties("remarks.en"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
