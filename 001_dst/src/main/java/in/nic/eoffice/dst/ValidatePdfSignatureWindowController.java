/*
 * Validates the digital signatures of PDF files, either one chosen file or every PDF in a chosen
 * folder, and reports the results in JavaFX alerts. Both paths get signature data from
 * PdfUtil.verifyPdfSignature and walk each signature's certificate-chain CRL results to decide
 * whether it is revoked or could not be checked. The single-file path also asks OCSPManager when
 * the CRL could not be checked, and it opens a password window for protected files. The folder
 * path adds up results in static counters and lists, writes them to DscLog.txt, shows a summary
 * and then opens the output folder. Every path ends with resetForm, which clears both path fields.
 */
package in.nic.eoffice.dst;

import in.nic.eoffice.dst.model.CrlInfo;
import in.nic.eoffice.dst.model.DSCertificate;
import in.nic.eoffice.dst.model.SignatureProperties;
import in.nic.eoffice.dst.util.CommonUtil;
import in.nic.eoffice.dst.util.DSTUtil;
import in.nic.eoffice.dst.util.FormDecorator;
import in.nic.eoffice.dst.util.OCSPManager;
import in.nic.eoffice.dst.util.PdfUtil;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Controller for the validation window, with one text field and button set for a single file and a
 * second set, with names ending in 1, for a folder.
 */
public class ValidatePdfSignatureWindowController implements Initializable {

    @FXML
    private AnchorPane validateWindowPane;
    @FXML
    private Button selectFileBtn;
    @FXML
    private Button validateFileBtn;
    @FXML
    private Button cancelBtn;
    @FXML
    private TextField pdfFilePathTxtFld;
    /**
     * Holds the result for the signature being processed. It is set back to false before each
     * signature's CRL scan, so a result never carries over to the next signer or file.
     */
    private boolean revoked = false;
    /**
     * Set by openSelectFile even when the chosen file is empty. validateFile reads the path from
     * the text field, not from this field, so it is not cleared by resetForm.
     */
    public File selectedFile;

    @FXML
    private Button selectFolderBtn1;
    @FXML
    private Button validateFileBtn1;
    @FXML
    private Button cancelBtn1;
    @FXML
    private TextField pdfFolderPathTextBox1;

    @FXML
    private Label selectFileLabel;
    @FXML
    private Label selectFolderLabel;

    /**
     * These counters and lists are static, so they are shared by every instance of this window.
     * They return to zero after a folder run's summary alert, or after its error alert.
     */
    static String folderPath = "";
    static int successfulFile = 0;
    static int unsuccesfulFile = 0;
    static int unsignedFile = 0;
    static List<String> successfulFilesList = new ArrayList<>();
    static List<String> unSuccessfulFilesList = new ArrayList<>();
    static List<String> unSignedFilesList = new ArrayList<>();

    /**
     * Desktop.getDesktop runs when the controller is built, so it throws at construction on a
     * platform without desktop support.
     */
    private Desktop desktop = Desktop.getDesktop();
    /**
     * Used only by the single-file path, as the OCSP fallback when a CRL could not be checked.
     */
    OCSPManager ocspManager = new OCSPManager();
    
    private ControlFormController controlFormController;

    /**
     * Reads the Hindi label and button texts in initialize.
     */
    CommonUtil cmnUtil = new CommonUtil();

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // The static language setting is read once, when the window loads. For any other value
            // the texts set in the FXML stay as they are.
            if (ControlFormController.language.equals("Hindi")) {
                
                selectFileLabel.setText(cmnUtil.readLanguageProperties("select.pdf.file.label.text.hi"));
                selectFolderLabel.setText(cmnUtil.readLanguageProperties("select.pdf.folder.label.text.hi"));
                
                selectFileBtn.setText(cmnUtil.readLanguageProperties("select.file.hi"));
                validateFileBtn.setText(cmnUtil.readLanguageProperties("view.hi"));
                
                selectFolderBtn1.setText(cmnUtil.readLanguageProperties("select.folder.hi"));
                validateFileBtn1.setText(cmnUtil.readLanguageProperties("view.hi"));
            }
        } catch (Exception e) {
            // A failed property read is only printed, so the style classes below are still applied
            // with whatever texts were set.
            e.printStackTrace();
        }

        selectFileBtn.getStyleClass().add("btn-all");
        validateFileBtn.getStyleClass().add("btn-verify");

        selectFolderBtn1.getStyleClass().add("btn-all");
        validateFileBtn1.getStyleClass().add("btn-verify");
    }

    @FXML
    public void openSelectFile(MouseEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Select PDF");
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("PDF Files (*.pdf)", "*.pdf");
        fileChooser.getExtensionFilters().add(extFilter);
        Stage stage = (Stage) selectFileBtn.getScene().getWindow();
        selectedFile = fileChooser.showOpenDialog(stage);
        // A zero-length file leaves the text field unchanged, so the path shown is the one from
        // the previous choice, or empty. A cancelled dialog gives null and is handled the same
        // way.
        if (selectedFile != null && selectedFile.length() > 0) {
            pdfFilePathTxtFld.setText(selectedFile.getAbsolutePath());
        }
    }

    @FXML
    public void validateFile(MouseEvent event) {

        try {
            // The text field is the only input checked. A path typed or left there is used even if
            // it no longer exists, and any failure then goes to the catch block.
            if (pdfFilePathTxtFld.getText() == null || pdfFilePathTxtFld.getText().isEmpty()) {
                Alert alert = new Alert(AlertType.ERROR);
                alert.setTitle("Error");
                alert.setGraphic(null);
                alert.setHeaderText(null);
                alert.setContentText("Please select a signed file to view signature details.");
                ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(new Image("/images/error_icon.gif"));
                alert.showAndWait();
                resetForm();
            } else {
                File signedFile = new File(pdfFilePathTxtFld.getText());
                // The protection check comes first because the password, if any, must be given to
                // verifyPdfSignature.
                boolean isProtected = PdfUtil.isPdfPasswordProtected(signedFile);
                String pdfPassword = null;
                List<SignatureProperties> signedFileProps = null;
                if (isProtected) {
                    PdfPasswordWindowController pdfPassController = null;
                    // The password controller gets this instance through a static injector before
                    // the FXML is loaded, so the new controller can find it while it is set up.
                    PdfPasswordWindowController.injectValidatePdfSignatureWindowController(this);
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
                    // showAndWait blocks until the password window closes, so getPassword is read
                    // only after the user has entered a password or cancelled.
                    stage.showAndWait();
                    if (pdfPassController.getPassword() != null) {
                        pdfPassword = pdfPassController.getPassword();
                        signedFileProps = PdfUtil.verifyPdfSignature(signedFile, pdfPassword);
                    } else {
                        // A null password means the window was closed without a password. The
                        // method then returns with no alert and without clearing the form.
                        return;
                    }
                } else {
                    signedFileProps = PdfUtil.verifyPdfSignature(signedFile, null);
                }

                // An empty list means no signatures were found, so the else branch reports the
                // file as not signed.
                if (signedFileProps.size() > 0) {
                    Alert alert = new Alert(AlertType.INFORMATION);
                    alert.setTitle("Information");
                    alert.setHeaderText("Signed PDF signature details...");
                    alert.setGraphic(null);
                    ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(new Image("/images/info_icon.png"));

                    StringBuilder message = new StringBuilder();
                    // One block of text is built per signer, numbered from 1, and each block ends
                    // with that signer's validity line.
                    for (int i = 0; i < signedFileProps.size(); i++) {
                        int signerIndex = i + 1;
                        // The serial number is shown in hexadecimal, so a serial of 255 is shown
                        // as ff.
                        message.append("Signer " + signerIndex + " Detail... \n"
                                + "Serial No : " + signedFileProps.get(i).getSerialNumber().toString(16) + "\n"
                                + "Issued To : " + signedFileProps.get(i).getCommonName() + "\n"
                                + "Issued By : " + signedFileProps.get(i).getIssuedBy() + "\n"
                                + "Signed Date : " + signedFileProps.get(i).getSignedDate().toString() + "\n"
                                + "Valid From : " + signedFileProps.get(i).getValidFrom() + "\n"
                                + "valid Upto : " + signedFileProps.get(i).getValidUpto() + "\n"
                                + "Locality : " + signedFileProps.get(i).getLocality() + "\n"
                                + "OU : " + signedFileProps.get(i).getOrgUnit() + "\n"
                                + "Organisation : " + signedFileProps.get(i).getOrganisation() + "\n"
                                + "State : " + signedFileProps.get(i).getState() + "\n"
                                + "Country : " + signedFileProps.get(i).getCountry() + "\n");
                        // Each map entry holds the CRL result for one certificate in the signer's
                        // chain.
                        Map<String, CrlInfo> certChainRevocationStatus = signedFileProps.get(i).getCertChainRevocationStatus();

                        revoked = false;
                        StringBuilder invalidMsg = new StringBuilder();
                        // The scan stops at the first chain entry whose CRL status is true. A
                        // status message containing Revoked gives the revoked text, and any other
                        // message gives the could-not-validate text naming the issuer.
                        for (Map.Entry<String, CrlInfo> entry : certChainRevocationStatus.entrySet()) {
                            CrlInfo crlInfo = entry.getValue();
                            if (crlInfo.getCrlStatus()) {
                                revoked = true;
                                if (crlInfo.getCrlStatusMsg().contains("Revoked")) {
                                    invalidMsg.append("Signature is invalid due to the Certificate is Revoked.\n\n\n");
                                } else {
                                    invalidMsg.append("Signature could not be validated, either the Certificate Revocation List is not available or could not be downloaded from " + signedFileProps.get(i).getIssuedBy() + ".\n\n\n");
                                }
                                break;
                            }
                        }
                        if (revoked) {
                            // The Revoked marker is looked for in the built text, not in the CRL
                            // message, to choose between reporting revocation and trying OCSP.
                            if (invalidMsg.indexOf("Revoked") != -1) {
                                message.append(invalidMsg);
                            } else {
                                // CRL could not be checked, fall back to OCSP
                                String msg = "";
                                // The OCSP query needs the signer's certificate, found by serial
                                // number through DSTUtil, together with the current date.
                                DSCertificate cert = DSTUtil.findBySerialNumber(signedFileProps.get(i).getSerialNumber());
                                // The OCSP result is keyed by status name: GOOD, REVOKED and
                                // UNKNOWN each produce text here. If the map is null or has none
                                // of them, msg stays empty and only the separator is added.
                                Map< String, String> revocationStatusMap = ocspManager.getOCSPResponse(cert, new Date());
                                if (revocationStatusMap != null) {
                                    for (Map.Entry<String, String> entry : revocationStatusMap.entrySet()) {
                                        if (entry.getKey().equals("REVOKED")) {
                                            msg = "The certificate has been revoked. ";
                                            break;
                                        } else if (entry.getKey().equals("UNKNOWN")) {
                                            msg = "The OCSP responder does not know the status of the certificate. ";
                                            break;
                                        } else if (entry.getKey().equals("GOOD")) {
                                            msg = "Signature is valid.";
                                            break;
                                        }
                                    }
                                }
                                // The separator is added even when msg is empty, so each signer
                                // block stays apart from the next one.
                                message.append(msg).append("\n\n\n");
                            }
                        } else {
                            // Reached only when no chain entry had a true CRL status.
                            message.append("Signature is valid.\n\n\n");
                        }
                    }

                    // The details go in a read-only wrapping text area because a signature list
                    // with several signers can be longer than the alert's content text can show
                    // well.
                    TextArea textArea = new TextArea(message.toString());
                    textArea.setEditable(false);
                    textArea.setWrapText(true);

                    textArea.setMaxWidth(Double.MAX_VALUE);
                    textArea.setMaxHeight(Double.MAX_VALUE);
                    GridPane.setVgrow(textArea, Priority.ALWAYS);
                    GridPane.setHgrow(textArea, Priority.ALWAYS);

                    GridPane expContent = new GridPane();
                    expContent.setMaxWidth(Double.MAX_VALUE);
                    // The text area is the grid's only child, so the row index 10 only places it
                    // and leaves the rows above it empty.
                    expContent.add(textArea, 0, 10);

                    // The expandable content starts open, so the details are shown without the
                    // user clicking to expand them.
                    alert.getDialogPane().setExpanded(true);
                    alert.getDialogPane().setExpandableContent(expContent);

                    alert.showAndWait();
                    // The form is cleared only after the user closes the details alert, because
                    // showAndWait blocks until then.
                    resetForm();
                } else {
                    Alert alert = new Alert(AlertType.INFORMATION);
                    alert.setTitle("Information");
                    alert.setGraphic(null);
                    alert.setHeaderText(null);
                    alert.setContentText("Selected PDF is not Digitally Signed.");
                    alert.showAndWait();
                    resetForm();
                }
            }
        } catch (Exception e) {
            // Every failure in the single-file path ends here, including a bad path, a PDF that
            // cannot be read and a failed password window load.
            Alert alert = new Alert(AlertType.ERROR);
            alert.setTitle("Error");
            alert.setHeaderText(null);
            alert.setGraphic(null);
            ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(new Image("/images/error_icon.gif"));
            // Both checks run, so if a message matched both texts the second would win. If neither
            // matches, the alert shows no content text.
            if (e.getMessage() != null && e.getMessage().contains("the password is incorrect")) {
                alert.setContentText("Incorrect password provided");
            }
            if (e.getMessage() != null && e.getMessage().contains("PDF header signature not found.")) {
                alert.setContentText("Invalid or corrupted PDF provided.");
            }
            alert.showAndWait();
            e.printStackTrace();
            resetForm();
        }
    }

    @FXML
    public void openSelectFolder1(MouseEvent event) {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Choose Folder");
        Stage stage = (Stage) selectFolderBtn1.getScene().getWindow();
        File selectedDirectory = directoryChooser.showDialog(stage);

        // Cancelling the chooser gives null, and the previous folder path is then kept.
        if (selectedDirectory != null) {
            pdfFolderPathTextBox1.setText(selectedDirectory.getAbsolutePath());
        }
    }

    @FXML
    public void validateFile1(MouseEvent event) {
        try {
            if (pdfFolderPathTextBox1.getText() == null || pdfFolderPathTextBox1.getText().isEmpty()) {
                Alert alert = new Alert(AlertType.ERROR);
                alert.setTitle("Error");
                alert.setGraphic(null);
                alert.setHeaderText(null);
                alert.setContentText("Please select a signed file to view signature details.");
                ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(new Image("/images/error_icon.gif"));
                alert.showAndWait();
                resetForm();

            } else {
                File folder = new File(pdfFolderPathTextBox1.getText());
                // listFiles returns null when the path is not a directory or cannot be read. That
                // case goes to the else branch with the no-file message.
                File[] filesList = folder.listFiles();

                // A folder whose only entry is a subdirectory is reported as holding no PDFs, and
                // the form is not cleared in this case.
                if (filesList != null && filesList.length == 1 && filesList[0].isDirectory()) {
                    Alert alert = new Alert(AlertType.INFORMATION);
                    alert.setTitle("ERROR");
                    alert.setGraphic(null);
                    alert.setHeaderText(null);
                    alert.setContentText("Selected Folder is Empty or PDF File are not there.");
                    alert.showAndWait();
                } else {
                    String fileName = "";
                    if (filesList != null) {

                        CommonUtil commonUtil = new CommonUtil();
                        // The returned folder receives DscLog.txt and is opened once the summary
                        // has been shown.
                        File folderLocation = commonUtil.createBulkDirectory(pdfFolderPathTextBox1.getText());
                        for (int i = 0; i < filesList.length; i++) {
                            File signedFile = filesList[i];
                            // The type is guessed from the file name only, so a file named
                            // notes.txt, or one with no extension, is skipped and not counted at
                            // all.
                            String mimeType = URLConnection.guessContentTypeFromName(signedFile.getName());
                            if (mimeType != null && filesList[i].isFile() && mimeType.equals("application/pdf")) {
                                List<SignatureProperties> signedFileProps = null;

                                // No password is passed in the folder path. Any exception from
                                // verifyPdfSignature ends the whole run in the catch block, where
                                // all counts gathered so far are discarded.
                                signedFileProps = PdfUtil.verifyPdfSignature(signedFile, null);
                                // A null or empty result counts the file as not signed.
                                if (signedFileProps != null && signedFileProps.size() > 0) {
                                    for (SignatureProperties sigProp : signedFileProps) {
                                        Map<String, CrlInfo> certChainRevocationStatus = sigProp.getCertChainRevocationStatus();
                                        // Each signature in a file gets the same CRL scan as in
                                        // the single-file path, with no OCSP fallback.
                                        revoked = false;
                                        StringBuilder invalidMsg = new StringBuilder();
                                        for (Map.Entry<String, CrlInfo> entry : certChainRevocationStatus.entrySet()) {
                                            CrlInfo crlInfo = entry.getValue();
                                            if (crlInfo.getCrlStatus()) {
                                                revoked = true;
                                                if (crlInfo.getCrlStatusMsg().contains("Revoked")) {
                                                    invalidMsg.append("Signature is invalid due to the Certificate is Revoked.\n\n\n");
                                                } else {
                                                    invalidMsg.append("Signature could not be validated, either the Certificate Revocation List is not available or could not be downloaded from " + sigProp.getIssuedBy() + ".\n\n\n");
                                                }
                                                break;
                                            }
                                        }

                                        // fileName holds the name of the last file counted, so a
                                        // file with several signatures is counted once. Because of
                                        // that, the first signature's result sets the file's
                                        // category. For example, with a.pdf holding a valid
                                        // signature and then a revoked one, a.pdf counts as valid.
                                        if (!fileName.equals(signedFile.getName())) {
                                            if (revoked) {
                                                unsuccesfulFile++;
                                                unSuccessfulFilesList.add(signedFile.getName());
                                            } else {
                                                successfulFile++;
                                                successfulFilesList.add(signedFile.getName());
                                            }
                                        }
                                        // Set after every signature, so the check above is false
                                        // for every signature after the first in the same file.
                                        fileName = signedFile.getName();
                                    }

                                } else {
                                    unsignedFile++;
                                    unSignedFilesList.add(signedFile.getName());
                                }
                            }

                        }
                        // The total is the sum of the three counters. For a.pdf with a valid
                        // signature, b.pdf unsigned and notes.txt, this shows a total of 2, with 1
                        // valid, 0 could not be validated and 1 not signed.
                        String message = "Total No. of PDF Files to be validated : "
                                + String.valueOf((successfulFile + unsuccesfulFile + unsignedFile))
                                + "\n"
                                + " Total No. Of Files with valid signatures : " + successfulFile
                                + "\n"
                                + " Total No. Of Files whose Signatures could not be validated : " + unsuccesfulFile
                                + "\n"
                                + " Total No. Of Files which are not signed : " + unsignedFile
                                + "\n For Further Details Check the Log File(DscLog.txt) in \n\n "
                                + folderLocation;

                        //creating file that having extentions .txt
                        File file = new File(folderLocation + File.separator + "DscLog.txt");

                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        // FileWriter without the append flag truncates the file, so the log holds
                        // only this run's results.
                        FileWriter fw = new FileWriter(file.getAbsoluteFile());
                        BufferedWriter bw = new BufferedWriter(fw);

                        bw.write("Total No. of PDF Files to be validated  : "
                                + String.valueOf((successfulFile + unsuccesfulFile + unsignedFile)));
                        bw.newLine();
                        bw.write("Total No. Of Files with valid signatures : " + successfulFile);
                        bw.newLine();
                        bw.write("Total No. Of Files whose Signatures could not be validated : " + unsuccesfulFile);
                        bw.newLine();
                        bw.write("Total No. Of Files which are not signed : " + unsignedFile);
                        bw.newLine();
                        // Each name is written with a newline before and after it and then
                        // newLine, so the names in the log are separated by blank lines.
                        bw.write("List of Files having valid Signatures  : \n");
                        bw.newLine();
                        for (int i = 0; i < successfulFilesList.size(); i++) {
                            bw.write("\n" + successfulFilesList.get(i) + "\n");
                            bw.newLine();
                        }
                        bw.newLine();
                        bw.write("List of signed Files whose Signatures could not be validated due to some reasons : \n");
                        bw.newLine();
                        for (int i = 0; i < unSuccessfulFilesList.size(); i++) {
                            bw.write("\n" + unSuccessfulFilesList.get(i) + "\n");
                            bw.newLine();
                        }
                        bw.newLine();
                        bw.write("List of Files which are not signed : \n");
                        bw.newLine();

                        for (int i = 0; i < unSignedFilesList.size(); i++) {
                            bw.write("\n" + unSignedFilesList.get(i) + "\n");
                            bw.newLine();
                        }
                        bw.newLine();
                        // Written only when the list of files that could not be validated is
                        // empty, after all three lists.
                        if (unSuccessfulFilesList.size() <= 0) {
                            bw.write("No Unsuccesfull Files. \n");
                            bw.newLine();
                        }
                        // The writer is closed only on this path. An exception while writing goes
                        // to the catch block and leaves it open.
                        bw.close();

                        Alert alert = new Alert(AlertType.INFORMATION);
                        alert.setTitle("Information");
                        alert.setGraphic(null);
                        alert.setHeaderText(null);
                        alert.setContentText(message);
                        ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(new Image("/images/info_icon.png"));
                        alert.showAndWait();
                        // The counters and lists are static, so they must be reset here. If they
                        // were not, the next folder run, from this or any other instance of the
                        // window, would add to these totals.
                        successfulFile = 0;
                        unsuccesfulFile = 0;
                        unsignedFile = 0;
                        successfulFilesList = new ArrayList<>();
                        unSuccessfulFilesList = new ArrayList<>();
                        unSignedFilesList = new ArrayList<>();
                        // The output folder is opened with the desktop's default file manager once
                        // the user has closed the summary alert.
                        // On Linux, Desktop.open on the JavaFX thread deadlocks on the GTK lock, so it runs
                        // on a thread of its own.
                        new Thread(() -> { try { desktop.open(folderLocation); } catch (IOException e) { e.printStackTrace(); } }).start();
                        resetForm();
                    } else {
                        // Reached only when listFiles returned null.
                        Alert alert = new Alert(AlertType.INFORMATION);
                        alert.setTitle("Information");
                        alert.setGraphic(null);
                        alert.setHeaderText(null);
                        alert.setContentText("No file found in the directory.");
                        ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(new Image("/images/info_icon.gif"));
                        alert.showAndWait();
                        resetForm();
                    }
                }
            }
        } catch (Exception e) {
            // Same message mapping as the single-file catch block. The folder path also resets the
            // static counters, because a run that fails partway has already added to them.
            Alert alert = new Alert(AlertType.ERROR);
            alert.setTitle("Error");
            alert.setHeaderText(null);
            alert.setGraphic(null);
            ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(new Image("/images/error_icon.gif"));
            if (e.getMessage() != null && e.getMessage().contains("the password is incorrect")) {
                alert.setContentText("Incorrect password provided");
            }
            if (e.getMessage() != null && e.getMessage().contains("PDF header signature not found.")) {
                alert.setContentText("Invalid or corrupted PDF provided.");
            }
            alert.showAndWait();
            e.printStackTrace();
            successfulFile = unsuccesfulFile = unsignedFile = 0;
            successfulFilesList = new ArrayList<>(); unSuccessfulFilesList = new ArrayList<>(); unSignedFilesList = new ArrayList<>();
            resetForm();
        }
    }

    /**
     * Closes whichever stage holds cancelBtn1.
     */
    @FXML
    public void closeWindow(MouseEvent event) {
        Stage stage = (Stage) cancelBtn1.getScene().getWindow();
        stage.close();
    }

    /**
     * Clears both path fields whichever path ran, so a finished single-file check also clears any
     * folder path already entered.
     */
    public void resetForm() {
        pdfFolderPathTextBox1.setText("");
        pdfFilePathTxtFld.setText("");
    }
}
