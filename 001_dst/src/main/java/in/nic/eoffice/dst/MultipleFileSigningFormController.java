/*
 * Drives a JavaFX form that signs every PDF in one chosen folder with one certificate, and writes
 * the signed copies and a summary log to a destination folder. applySignature validates the form,
 * opens the certificate list window and waits for it, then checks the chosen certificate's
 * validity and revocation: CRL first, and OCSP when a CRL answer is unclear. It then hands the
 * file loop to a background Task. The Task's succeeded handler reads static success and failure
 * counters that logData fills, writes DscLog.txt, shows the totals and clears the counters and the
 * form. The signature position comes from pageCoordinate and pageNo; without a rectangle the page
 * is forced to 0.
 */
package in.nic.eoffice.dst;

import in.nic.eoffice.dst.model.CertDetails;
import in.nic.eoffice.dst.model.CrlInfo;
import in.nic.eoffice.dst.model.DSCertificate;
import in.nic.eoffice.dst.util.CommonUtil;
import in.nic.eoffice.dst.util.DSTUtil;
import in.nic.eoffice.dst.util.FormDecorator;
import in.nic.eoffice.dst.util.OCSPManager;
import in.nic.eoffice.dst.util.OSValidator;
import in.nic.eoffice.dst.util.PdfUtil;

import java.awt.Desktop;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class MultipleFileSigningFormController implements Initializable {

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
    private CheckBox signatureVisibleCheckbox;

    @FXML
    private CheckBox copySigOnAllPageChkbox;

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

    public File selectedFile;

    @FXML
    private Label sourceFolderLabel;

    @FXML
    private Label destinationFolderLabel;

    @FXML
    private Label remarksLabel;

    @FXML
    private Label wordsLimitLabel;

    @FXML
    private Label signOptLabel;

    private ControlFormController controlFormController;
    /**
     * Character cap on the remarks box, kept by the length listener in initialize; it is separate
     * from the word count checked in applySignature.
     */
    int LIMIT = 500;
    CommonUtil cmnUtil = new CommonUtil();
    OCSPManager ocspManager = new OCSPManager();
    /**
     * Set to true when a CRL entry carries a message other than Revoked or Not Revoked; nothing
     * here sets it back to false, so once set, later batches on the same form instance also query
     * OCSP.
     */
    private boolean ocspCheck = false;

    /**
     * Static, so it is shared by all instances of this form; injectCertificateListController sets
     * it, resetForm clears it, and applySignature reads the selected certificate from it once the
     * certificate window closes.
     */
    private static CertificateListController certListControllerInstance;

    public static void injectCertificateListController(CertificateListController certListController) {
        MultipleFileSigningFormController.certListControllerInstance = certListController;
    }
    /**
     * Signature rectangle used for each file; null means none was captured, and applySignature
     * then sets pageNo to 0 before signing. resetForm leaves both this and pageNo as they are, so
     * a captured position carries into the next batch.
     */
    Rectangle pageCoordinate = null;
    int pageNo;
    String language;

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

    private Desktop desktop = Desktop.getDesktop();

    /**
     * Set to the source folder when the coordinate capture window is opened; being static, the
     * last folder opened by any instance is the one held.
     */
    static String folderPath = "";

    /**
     * Batch totals shared by every instance: logData adds one to a counter and the file name to
     * the matching list, and succeeded reports them. succeeded and the over-limit branch replace
     * them with zero and new empty lists, while failed and cancelled leave them untouched.
     */
    static int successLogFile = 0;
    static int unsuccesfulFile = 0;
    static List<String> successfulFilesList = new ArrayList<>();
    static List<String> unSuccessfulFilesList = new ArrayList<>();

    /**
     * Fills the source box with the chosen folder and proposes a bulk subfolder inside it as the
     * destination; a cancelled chooser returns null and leaves both boxes untouched. Example:
     * choosing /data/in gives /data/in/bulk where the separator is a slash.
     */
    @FXML
    public void handleSelctFromEvent(MouseEvent event) {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Choose Folder To Sign");
        Stage stage = (Stage) browseFileButton.getScene().getWindow();
        File selectedDirectory = directoryChooser.showDialog(stage);
        if (selectedDirectory != null) {
            selectFileTextBox.setText(selectedDirectory.getAbsolutePath());
            saveToTextBox.setText(selectedDirectory.getAbsolutePath() + System.getProperty("file.separator") + "bulk");
        }

    }

    /**
     * Only replaces the destination box, overriding any bulk folder proposed by the source
     * chooser; a cancelled chooser changes nothing.
     */
    @FXML
    public void saveToDirectoryEvent(MouseEvent event) {

        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Choose Folder");
        Stage stage = (Stage) saveToBrowseButton.getScene().getWindow();
        File selectedDirectory = directoryChooser.showDialog(stage);
        if (selectedDirectory != null) {
            saveToTextBox.setText(selectedDirectory.getAbsolutePath());
        }

    }

    /**
     * Runs on the JavaFX thread until the Task starts, so every alert and the certificate window
     * block this handler; exceptions thrown before the Task starts land in the outer catch, but
     * those inside the Task never do.
     */
    @FXML
    public void applySignature(MouseEvent event) throws Exception {

        Map<String, CrlInfo> certChainCdpPoints;
        Map<String, CrlInfo> certChainRevocationStatus = new HashMap<>();
        boolean isRevoked = true;
        CertDetails certDetails;
        String crlStatusMsg;
        String crlMsg;
        // No captured rectangle means no page either, so a page number left from an earlier
        // setPageNo call is discarded.
        if (getPageCoordinate() == null) {
            setPageNo(0);
        }

        try {
            if (selectFileTextBox.getText().isEmpty() || saveToTextBox.getText().isEmpty()) {
                String msg = "";
                if (language.equals("Hindi")) {
                    msg = cmnUtil.readLanguageProperties("source.dest.not.provided.hi");
                } else {
                    msg = "Either Source or Destination is Not Provided. ";
                }
                alertBox("ERROR", msg, "/images/error_icon.gif");
                return;

            }
            // Counts words by trimming and splitting on runs of whitespace, so "a  b\tc" counts as
            // 3; a remark of only spaces trims to an empty string and yields 1, which passes.
            if (!remarkTextBox.getText().isEmpty() && remarkTextBox.getText().trim().split("\\s+").length > 500) {
                String msg = "";
                if (language.equals("Hindi")) {
                    msg = cmnUtil.readLanguageProperties("remarks.note.validation.hi");
                } else {
                    msg = "Remark note can not exceed than 100 words";
                }
                alertBox("ERROR", msg, "/images/error_icon.gif");
                resetForm();
                return;
            }

            Date tmpDate = new Date();
            CommonUtil commonUtil = new CommonUtil();
            String certInitializationError;
            System.out.println("Attempting to read the certificate at " + tmpDate);
            // The keystore is initialised before the certificate window opens, and showAndWait
            // below blocks this handler until that window is closed.
            DSTUtil.initKeyStore();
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

            // A null reference here means no certificate list controller was injected since
            // resetForm last cleared it, and the batch stops without a message.
            if (certListControllerInstance == null) {
                resetForm();
                return;
            }

            certDetails = certListControllerInstance.selectedCertDeatail;
            // The stored serial is parsed as a decimal BigInteger; a string that is not decimal
            // throws NumberFormatException, which reaches the outer catch and is shown by its
            // message.
            DSCertificate cert = DSTUtil.findBySerialNumber(new BigInteger(certDetails.getCertSerial()));

            if (cert == null) {
                certInitializationError = "";

                if (language.equals("Hindi")) {
                    certInitializationError = cmnUtil.readLanguageProperties("signing.fail.error.msg.hi");
                } else {
                    certInitializationError = "Signing failed due to client certificate initialization error due to one of the following reasons:\n\n"
                            + " 1. No DSC is plugged in the system.\n2.The plugged DSC already has been revoked.\n3.The system has not been restarted after installation of DSC driver.";
                }
                alertBox("ERROR", certInitializationError, "/images/error_icon.gif");
                resetForm();
                return;
            }

            if (!DSTUtil.isCerificateValid(cert, new Date())) {
                String msg = "The certificate [" + cert.getSerialNumber() + "] is no more valid. The certificate is either expired or revoked.";
                alertBox("ERROR", msg, "/images/error_icon.gif");
                resetForm();
                return;
            }

            certChainCdpPoints = DSTUtil.getCertChainCdpPoints(cert);
            // When the status map is null the whole revocation step is skipped and signing goes
            // ahead.
            certChainRevocationStatus = DSTUtil.getCertChainRevocationStatus(certChainCdpPoints);
            if (certChainRevocationStatus != null) {
                crlStatusMsg = "";
                // Map iteration order decides which entry is met first. A Revoked or Not Revoked
                // message whose status flag is true supplies the error text and stops the loop; a
                // false flag moves on; any other message stops the loop and asks for OCSP.
                // Example: entries Not Revoked/false then Revoked/true stop on the second with its
                // status text.
                for (Map.Entry<String, CrlInfo> entry : certChainRevocationStatus.entrySet()) {
                    CrlInfo crlInfo = entry.getValue();
                    crlMsg = crlInfo.getCrlMsg();

                    if (crlMsg.equals("Revoked") || crlMsg.equals("Not Revoked")) {
                        if (crlInfo.getCrlStatus()) {
                            crlStatusMsg = crlInfo.getCrlStatusMsg();
                            break;
                        } else {
                            continue;
                        }
                    } else {
                        // CRL status could not be determined, fall back to OCSP
                        ocspCheck = true;
                        break;
                    }
                }

                // Only the keys REVOKED and UNKNOWN set an error; any other key leaves
                // crlStatusMsg as it was, and a null map is treated as an undetermined status.
                if (ocspCheck) {
                    Map<String, String> revocationStatusMap = ocspManager.getOCSPResponse(cert, new Date());
                    if (revocationStatusMap != null) {
                        for (Map.Entry<String, String> ocspEntry : revocationStatusMap.entrySet()) {
                            if (ocspEntry.getKey().equals("REVOKED")) {
                                crlStatusMsg = "The certificate has been revoked. ";
                                break;
                            }
                            if (ocspEntry.getKey().equals("UNKNOWN")) {
                                crlStatusMsg = "The OCSP responder does not know the status of the certificate. ";
                                break;
                            }

                        }
                    } else {
                        crlStatusMsg = "The revocation status of the certificate could not be determined. ";
                    }

                }
                // An empty message means the checks passed; any text stops the batch before the
                // destination folder is created.
                if (!crlStatusMsg.equals("")) {
                    alertBox("ERROR", crlStatusMsg, "/images/error_icon.gif");
                    resetForm();
                    return;
                }

            }
            // The destination folder is created before the file count is checked, so it exists
            // even when the batch is then refused.
            File saveTo = commonUtil.createBulkDirectory(saveToTextBox.getText());
            // listFiles returns null when the source path is not a readable directory; reading
            // length then throws, which ends in the outer catch.
            File[] filesList = new File(selectFileTextBox.getText()).listFiles();
            // The limit counts every entry of the folder, not only PDFs: with max.file.to.sign at
            // 50, 40 PDFs plus 15 other files give 55 and the batch is refused.
            int maxDocLimit = Integer.parseInt(commonUtil.readProperties("max.file.to.sign"));

            // Only a folder whose single entry is a subfolder is refused here; a folder with no
            // entries has length 0, passes, and the Task runs zero iterations.
            if (filesList.length == 1 && (filesList[0]).isDirectory()) {
                String msg = "Selected Folder is Empty or PDF File are not there.";
                alertBox("ERROR", msg, "/images/error_icon.gif");
                resetForm();
                return;

            }

            if (filesList.length <= maxDocLimit) {
                // The remarks and visibility are read here, on the JavaFX thread, so every file of
                // the batch gets the same ones.
                String remarks = remarkTextBox.getText();
                boolean visible = signatureVisibleCheckbox.isSelected();
                // call returns the index the loop stopped at, which equals the file count when no
                // signing call threw.
                Task<Integer> task = new Task<Integer>() {
                    @Override
                    protected Integer call() throws Exception {
                        int iterations;
                        for (iterations = 0; iterations < filesList.length; iterations++) {
                            if (isCancelled()) {
                                break;
                            }

                            updateMessage("Signing: " + filesList[iterations].getName());
                            String mimeType = URLConnection.guessContentTypeFromName(filesList[iterations].getName());
                            // Only regular files whose name maps to application/pdf are signed;
                            // other entries are skipped but still advance the progress.
                            if (mimeType != null && filesList[iterations].isFile() && mimeType.equals("application/pdf")) {

                                try {
                                    // pageCoordinate and pageNo are read from the fields on this
                                    // worker thread at each call, unlike remarks and visibility,
                                    // which were copied before the Task began.
                                    PdfUtil.signAndSave(filesList[iterations], saveTo, cert, pageCoordinate, pageNo, remarks, "multiple", null, visible);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // One failed signature ends the loop, so the remaining files
                                    // are not attempted; call still returns normally and succeeded
                                    // runs with whatever the counters hold.
                                    break;
                                }
                            }
                            // Progress is set to the index just handled, so it trails by one: with
                            // 4 files the last step reports 3 of 4, and succeeded then sets 4 of
                            // 4.
                            updateProgress(iterations, filesList.length);
                        }
                        return iterations;
                    }

                    @Override
                    protected void succeeded() {
                        super.succeeded();
                        // The message is built before the counters are cleared below; its total is
                        // the sum of the two counters rather than the folder's entry count.
                        String message = "Total No. of PDF Files : " + (successLogFile + unsuccesfulFile)
                                + "\n Total No. Of Files Signed  Successfully : " + successLogFile + "\n Total No. Of Files that could not be Signed : " + unsuccesfulFile
                                + "\n For Further Details Check the Log File(DscLog.txt) in \n\n " + saveTo;
                        try {
                            updateProgress(filesList.length, filesList.length);
                            File file = new File(saveTo + File.separator + "DscLog.txt");

                            if (!file.exists()) {
                                file.createNewFile();
                            }

                            // FileWriter without the append flag replaces any earlier DscLog.txt
                            // in the destination folder.
                            FileWriter fw = new FileWriter(file.getAbsoluteFile());
                            BufferedWriter bw = new BufferedWriter(fw);

                            bw.write("Total No. of PDF Files : " + (successLogFile + unsuccesfulFile));
                            bw.newLine();

                            bw.write("Total No. Of Files Signed  Successfully : " + successLogFile);
                            bw.newLine();

                            bw.write("Total No. Of Files that could not be Signed : " + unsuccesfulFile);
                            bw.newLine();
                            bw.write("List of Signed Files  : \n");

                            for (int i = 0; i < successfulFilesList.size(); i++) {
                                bw.write("\n" + successfulFilesList.get(i) + "\n");
                                bw.newLine();
                            }
                            bw.newLine();
                            bw.write("List of Files that could not be signed : \n");
                            bw.newLine();
                            for (int i = 0; i < unSuccessfulFilesList.size(); i++) {
                                bw.write("\n" + unSuccessfulFilesList.get(i) + "\n");

                                bw.newLine();
                            }
                            bw.newLine();
                            // The no-failure line is written only when the failure list is empty.
                            if (unSuccessfulFilesList.size() <= 0) {
                                bw.write("No Unsuccesfull Files. \n");
                                bw.newLine();
                            }

                            bw.close();

                            // alertBox waits for the user to close the dialog, so the counters are
                            // cleared and the folder opened only afterwards.
                            alertBox("INFORMATION", message, "/images/info_icon.png");
                            updateMessage("Done!");
                            successLogFile = 0;
                            unsuccesfulFile = 0;
                            successfulFilesList = new ArrayList<>();
                            unSuccessfulFilesList = new ArrayList<>();
                            // On Linux, Desktop.open on the JavaFX thread deadlocks on the GTK lock, so it runs
                            // on a thread of its own.
                            new Thread(() -> { try { desktop.open(saveTo); } catch (IOException e) { e.printStackTrace(); } }).start();
                            resetForm();
                            pb.setVisible(false);
                            pi.setVisible(false);
                            pl.setVisible(false);
                            signProcessMsg.setVisible(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // A failed log write still ends the batch: the user is told, and the
                            // counters and the form start afresh.
                            alertBox("ERROR", ex.getMessage(), "/images/error_icon.gif");
                            successLogFile = unsuccesfulFile = 0;
                            successfulFilesList = new ArrayList<>(); unSuccessfulFilesList = new ArrayList<>();
                            resetForm();
                            pb.setVisible(false);
                            pi.setVisible(false);
                            pl.setVisible(false);
                            signProcessMsg.setVisible(false);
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
                        resetForm();
                        pb.setVisible(false);
                        pi.setVisible(false);
                        pl.setVisible(false);
                        signProcessMsg.setVisible(false);
                    }
                };

                // The controls are bound to the Task's properties before the thread starts, so
                // updates made in call reach them on the JavaFX thread.
                pb.setVisible(true);
                pi.setVisible(true);
                pi.setStyle("-fx-font-weight: bold;");
                pl.setText("File Signing Status :");
                pl.setVisible(true);
                pb.progressProperty().bind(task.progressProperty());
                pi.progressProperty().bind(task.progressProperty());
                signProcessMsg.textProperty().bind(task.messageProperty());
                signProcessMsg.setVisible(true);
                // A plain thread runs the Task; applySignature returns at once while signing
                // continues.
                new Thread(task).start();

            } else {
                pb.setVisible(false);
                pi.setVisible(false);
                pl.setVisible(false);
                signProcessMsg.setVisible(false);
                alertBox("INFORMATION", "Total Number of Files Should Be Less Than or Equals to " + maxDocLimit, "/images/info_icon.png");
                successLogFile = 0;
                unsuccesfulFile = 0;
                successfulFilesList = new ArrayList<>();
                unSuccessfulFilesList = new ArrayList<>();
                // Even when the batch is refused, the counters are cleared and the destination
                // folder is opened.
                // On Linux, Desktop.open on the JavaFX thread deadlocks on the GTK lock, so it runs
                // on a thread of its own.
                new Thread(() -> { try { desktop.open(saveTo); } catch (IOException e) { e.printStackTrace(); } }).start();
                resetForm();

            }

        } catch (Exception e) {
            resetForm();
            String msg = "";
            if (e.getMessage() != null) {
                if (e.getMessage().contains("the password is incorrect")) {
                    msg = "Incorrect Password Provided";
                } else if ((e.getMessage()).contains("PDF header signature not found.")) {
                    msg = "Selected PDF is Invalid.";
                } else {
                    msg = e.getMessage();
                }
            } else {
                msg = "Some Exception has been occured.";
            }

            alertBox("ERROR", msg, "/images/error_icon.gif");

            e.printStackTrace();
        }

    }

    /**
     * A non-zero status counts as signed, zero as failed. Example: logData(1, "a.pdf") then
     * logData(0, "b.pdf") leaves one name in each list and both counters at 1. Nothing here resets
     * the static totals.
     */
    public static void logData(int status, String fileName) {

        if (status != 0) {
            successLogFile += 1;
            successfulFilesList.add(fileName);
        } else {
            unsuccesfulFile += 1;
            unSuccessfulFilesList.add(fileName);
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Reacts only when the length grows, so the truncating setText, which shrinks it, does not
        // trigger another cut. Example: pasting up to 520 characters fires with 520 above the old
        // length and the text is cut to its first 500.
        remarkTextBox.lengthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                if (newValue.intValue() > oldValue.intValue()) {
                    if (remarkTextBox.getText().length() >= LIMIT) { // cut the text back to LIMIT characters
                        remarkTextBox.setText(remarkTextBox.getText().substring(0, LIMIT));
                    }
                }
            }
        });
        remarkTextBox.setWrapText(true);

        try {
            // language is assigned before the labels are read, so a failing property read still
            // leaves it Hindi; if ControlFormController.language is null, the equals call throws
            // first and language stays null, and any language.equals call in applySignature then
            // throws into its own catch.
            if (ControlFormController.language.equals("Hindi")) {
                language = "Hindi";
                sourceFolderLabel.setText(cmnUtil.readLanguageProperties("source.folder.hi"));
                destinationFolderLabel.setText(cmnUtil.readLanguageProperties("destination.folder.hi"));
                remarksLabel.setText(cmnUtil.readLanguageProperties("remarks.hi"));
                wordsLimitLabel.setText(cmnUtil.readLanguageProperties("maximum.words.allowed.hi"));
                signOptLabel.setText(cmnUtil.readLanguageProperties("signatire.option.hi"));
                signatureVisibleCheckbox.setText(cmnUtil.readLanguageProperties("signature.visibility.hi"));
                copySigOnAllPageChkbox.setText(cmnUtil.readLanguageProperties("copy.signature.hi"));
                browseFileButton.setText(cmnUtil.readLanguageProperties("browse.hi"));
                saveToBrowseButton.setText(cmnUtil.readLanguageProperties("browse.hi"));
                signatureButton.setText(cmnUtil.readLanguageProperties("apply.signature.hi"));
                coordinateButton.setText(cmnUtil.readLanguageProperties("capture.coordinates.hi"));
            } else {
                language = "English";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The progress controls start hidden and are shown only while a batch runs; the
        // copy-on-all-pages box is hidden and applySignature never reads it.
        pb.setVisible(false);
        pi.setVisible(false);
        pl.setVisible(false);
        signProcessMsg.setVisible(false);
        signatureVisibleCheckbox.setSelected(true);
        copySigOnAllPageChkbox.setVisible(false);
        browseFileButton.getStyleClass().add("btn-all");
        saveToBrowseButton.getStyleClass().add("btn-all");
        signatureButton.getStyleClass().add("btn-sign");
        coordinateButton.getStyleClass().add("btn-capture");

        // Hands this instance to PdfImageViewController through its static injector.
        PdfImageViewController.injectMultipleFormController(this);

        // On macOS coordinate capture is disabled here, so batches there run with the rectangle as
        // last set, and with pageNo 0 when it is null.
        if (OSValidator.isMac()) {
            coordinateButton.setDisable(true);
        }

    }

    @FXML
    private void openMouseCaptureForm(MouseEvent event) throws IOException {
        if (!selectFileTextBox.getText().isEmpty() && !saveToTextBox.getText().isEmpty()) {
            File[] filesList = new File(selectFileTextBox.getText()).listFiles();
            if (filesList.length == 1 && (filesList[0]).isDirectory()) {
                String msg = "Selected Folder is Empty or PDF File are there.";
                alertBox("ERROR", msg, "/images/error_icon.gif");
                return;

            } else {
                String message = "Kindly insure that all the documents should be of the same type and structure,So that the signature"
                        + " will be placed uniformly in all documents";
                alertBox("INFORMATION", message, "/images/info_icon.png");
            }

            folderPath = selectFileTextBox.getText();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/PdfImageView.fxml"));
            Parent root = loader.load();
            PdfImageViewController pdfImageViewController = loader.getController();
            pdfImageViewController.setSelectFolder(selectFileTextBox.getText());
            pdfImageViewController.setFileType("multiple");
            Stage stage = new Stage();
            stage.initStyle(StageStyle.TRANSPARENT);
            Scene scene = new Scene(new FormDecorator(stage, root));
            scene.getStylesheets().add(getClass().getResource("/styles/Styles.css").toExternalForm());
            stage.getIcons().add(new Image("/images/dsc_ico(1).png"));
            stage.setTitle("Digital Signing Tool");
            stage.setScene(scene);
            stage.show();
        } else {
            String msg = "Either Source or Destination is not Provided.";
            alertBox("ERROR", msg, "/images/error_icon.gif");
        }
    }

    /**
     * A null type or any case of "error" gives an error dialog titled Error; any other type gives
     * an information dialog. A null or blank message is replaced by fallback text, and the icon is
     * added only for a non-blank path. Example: alertBox("warning", "  ", null) shows an
     * Information dialog with the fallback text. The call blocks until closed.
     */
    public void alertBox(String alertType, String alertMsg, String alertIconUrl) {
        Alert alert = (alertType != null) ? ((alertType.equalsIgnoreCase("error")) ? new Alert(Alert.AlertType.ERROR) : new Alert(Alert.AlertType.INFORMATION)) : new Alert(Alert.AlertType.ERROR);
        String title = (alertType != null) ? ((alertType.equalsIgnoreCase("error")) ? "Error" : "Information") : "Error";
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setGraphic(null);

        if (alertIconUrl != null && !alertIconUrl.trim().equalsIgnoreCase("")) {
            ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(new Image(alertIconUrl));
        }

        alert.setContentText((alertMsg != null) ? ((!alertMsg.trim().equalsIgnoreCase("")) ? alertMsg : "Some exception has occured.") : "Some exception has occured.");
        alert.showAndWait();
    }

    /**
     * Clears both folder boxes, the remarks and the certificate list reference; the checkboxes,
     * page coordinate and page number are kept.
     */
    public void resetForm() {
        this.selectFileTextBox.setText("");
        this.saveToTextBox.setText("");
        // Writing through this still sets the static field, so every instance loses the reference,
        // and the next applySignature needs it injected again.
        this.certListControllerInstance = null;
        this.remarkTextBox.setText("");

    }

}
