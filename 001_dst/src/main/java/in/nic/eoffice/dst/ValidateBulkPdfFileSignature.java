/*
 * Validates the signatures of every PDF in a folder the user chooses, and reports the totals in an
 * alert and in a DscLog.txt file. The folder picker fills a text box, and the validate handler
 * lists that folder and keeps entries whose name maps to application/pdf. It asks PdfUtil for each
 * file's signatures and sorts each result into valid, not validated or unsigned, using the
 * certificate chain's CRL status. Results accumulate in static counters and lists, which are
 * written out and then reset, so each run starts from zero. After the summary, the output folder
 * is opened with the desktop's file handler.
 */
package in.nic.eoffice.dst;

import in.nic.eoffice.dst.model.CrlInfo;
import in.nic.eoffice.dst.model.SignatureProperties;
import in.nic.eoffice.dst.util.CommonUtil;
import in.nic.eoffice.dst.util.PdfUtil;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

public class ValidateBulkPdfFileSignature implements Initializable {

    @FXML
    private AnchorPane validateWindowPane1;
    @FXML
    private Button selectFolderBtn1;
    @FXML
    private Button validateFileBtn1;
    @FXML
    private Button cancelBtn1;
    @FXML
    private TextField pdfFolderPathTextBox1;

    /**
     * Instance flag reused for each signature: it is set back to false before that signature's
     * chain is checked, and set to true by the first chain entry that fails the CRL check.
     */
    private boolean revoked = false;
    /**
     * Read by the password dialog controller to name the file in its prompt, when this controller
     * has been injected there.
     */
    public File selectedFile1;
    static String folderPath = "";
    /**
     * Counters and lists are static and shared by all instances; they are reset after a run's
     * summary alert, or after its error alert.
     */
    static int successfulFile = 0;
    static int unsuccesfulFile = 0;
    static int unsignedFile = 0;

    static List<String> successfulFilesList = new ArrayList<>();
    static List<String> unSuccessfulFilesList = new ArrayList<>();
    static List<String> unSignedFilesList = new ArrayList<>();

    /**
     * Obtained once when the controller is built. Desktop.getDesktop throws if the platform has no
     * desktop support, which would stop the controller from being created.
     */
    private Desktop desktop = Desktop.getDesktop();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        selectFolderBtn1.getStyleClass().add("btn-all");
        validateFileBtn1.getStyleClass().add("btn-verify");
    }

    @FXML
    public void openSelectFolder1(MouseEvent event) {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Choose Folder");
        Stage stage = (Stage) selectFolderBtn1.getScene().getWindow();
        // showDialog returns null when the user cancels, in which case the text box keeps its
        // previous path.
        File selectedDirectory = directoryChooser.showDialog(stage);
        if (selectedDirectory != null) {
            pdfFolderPathTextBox1.setText(selectedDirectory.getAbsolutePath());
        }
    }

    @FXML
    public void validateFile1(MouseEvent event) {
        try {

            // The path is taken from the text box, so a path typed by hand works just as well as
            // one picked with the chooser.
            if (pdfFolderPathTextBox1.getText() != null && !pdfFolderPathTextBox1.getText().isEmpty()) {
                // listFiles returns null when the path is not a readable directory, which leads to
                // the 'No file found' alert below. An existing but empty folder gives an empty
                // array and runs through to a summary of zeros.
                File[] filesList = new File(pdfFolderPathTextBox1.getText()).listFiles();
                // Only a folder holding exactly one entry that is itself a directory is rejected
                // here. A folder with several subfolders and no PDFs passes this check and reports
                // zero totals.
                if (filesList != null && filesList.length == 1 && filesList[0].isDirectory()) {
                    Alert alert = new Alert(AlertType.INFORMATION);
                    alert.setTitle("ERROR");
                    alert.setGraphic(null);
                    alert.setHeaderText(null);
                    alert.setContentText("Selected Folder is Empty or PDF File are not there.");
                    alert.showAndWait();
                    return;
                }
                if (filesList != null) {
                    CommonUtil commonUtil = new CommonUtil();
                    // The returned location is where DscLog.txt is written and is the folder
                    // opened at the end.
                    File folderLocation = commonUtil.createBulkDirectory(pdfFolderPathTextBox1.getText());

                    for (int i = 0; i < filesList.length; i++) {
                        File signedFile = filesList[i];
                        // The type is guessed from the file name alone, so a file named x.pdf
                        // counts as a PDF whatever its content. Names with an unknown extension
                        // give null and are skipped.
                        String mimeType = URLConnection.guessContentTypeFromName(signedFile.getName());
                        if (mimeType != null) {
                            if (filesList[i].isFile() && mimeType.equals("application/pdf")) {
                                List<SignatureProperties> signedFileProps = null;
                                // No password is passed here. Any exception thrown for a file ends
                                // the whole run in the catch block below, and the files after it
                                // are not checked.
                                signedFileProps = PdfUtil.verifyPdfSignature(signedFile, null);
                                // A null or empty list marks the file as unsigned.
                                if (signedFileProps != null && signedFileProps.size() > 0) {

                                    // Counting happens per signature, not per file. A PDF with two
                                    // valid signatures adds 2 to successfulFile and puts its name
                                    // in the list twice, so the reported total can exceed the
                                    // number of PDFs.
                                    for (SignatureProperties sigProp : signedFileProps) {

                                        revoked = false;
                                        Map<String, CrlInfo> certChainRevocationStatus = sigProp.getCertChainRevocationStatus();

                                        StringBuilder invalidMsg = new StringBuilder();
                                        for (Map.Entry<String, CrlInfo> entry : certChainRevocationStatus.entrySet()) {
                                            CrlInfo crlInfo = entry.getValue();
                                            // A true CRL status marks that certificate as failing.
                                            // The message depends on whether the status text
                                            // mentions 'Revoked', and the loop stops at the first
                                            // failing entry.
                                            if (crlInfo.getCrlStatus()) {
                                                revoked = true;
                                                if (crlInfo.getCrlStatusMsg().contains("Revoked")) {
                                                    invalidMsg.append(
                                                            "Signature is invalid due to the Certificate is Revoked.\n\n\n");
                                                } else {
                                                    invalidMsg.append(
                                                            "Signature could not be validated, "
                                                            + "either the Certificate Revocation List is not available or "
                                                            + "could not be downloaded from " + sigProp.getIssuedBy()
                                                            + ".\n\n\n");
                                                }
                                                break;
                                            }
                                        }
                                        // Example: take three PDFs, one with a single signature
                                        // whose chain passes, one whose signer certificate is
                                        // revoked, and one unsigned. They end with successfulFile
                                        // 1, unsuccesfulFile 1 and unsignedFile 1, so the message
                                        // reports 3 in total.
                                        if (revoked) {
                                            unsuccesfulFile++;
                                            unSuccessfulFilesList.add(signedFile.getName());
                                        } else {
                                            successfulFile++;
                                            successfulFilesList.add(signedFile.getName());
                                        }

                                    }

                                } else {
                                    unsignedFile++;
                                    unSignedFilesList.add(signedFile.getName());
                                }

                            }

                        }//Allow only pdf files

                    }//for loop having all files

                    String message = "Total No. of PDF Files to be validated : " + (successfulFile + unsuccesfulFile + unsignedFile)
                            + "\n Total No. Of Files with valid signatures : " + successfulFile
                            + "\n Total No. Of Files whose Signatures could not be validated : " + unsuccesfulFile
                            + "\n Total No. Of Files which are not signed : " + unsignedFile
                            + "\n For Further Details Check the Log File(DscLog.txt) in \n\n "
                            + folderLocation;

                    File file = new File(folderLocation + File.separator + "DscLog.txt");
                    // if file doesnt exists, then create it 
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    // FileWriter is opened without append, so an earlier DscLog.txt at this
                    // location is overwritten with this run's results only.
                    FileWriter fw = new FileWriter(file.getAbsoluteFile());
                    BufferedWriter bw = new BufferedWriter(fw);

                    bw.write("Total No. of PDF Files to be validated  : " + (successfulFile + unsuccesfulFile + unsignedFile));
                    bw.newLine();
                    bw.write("Total No. Of Files with valid signatures : " + successfulFile);
                    bw.newLine();
                    bw.write("Total No. Of Files whose Signatures could not be validated : " + unsuccesfulFile);
                    bw.newLine();
                    bw.write("Total No. Of Files which are not signed : " + unsignedFile);
                    bw.newLine();
                    bw.write("List of Files having valid Signatures  : \n");
                    bw.newLine();
                    for (int i = 0; i < successfulFilesList.size(); i++) {
                        // Each name is wrapped in newlines and followed by newLine, so names in
                        // the log are separated by blank lines.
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
                    // This note is written only when no signature failed, and it covers only the
                    // not-validated group.
                    if (unSuccessfulFilesList.size() <= 0) {
                        bw.write("No Unsuccesfull Files. \n");
                        bw.newLine();
                    }

                    // If anything above throws, the writer is never closed.
                    bw.close();
                    // The counters are read into the message before this alert is built; the reset
                    // below happens only after the user dismisses it.
                    Alert alert = new Alert(AlertType.INFORMATION);
                    alert.setTitle("Information");
                    alert.setGraphic(null);
                    alert.setHeaderText(null);
                    alert.setContentText(message);
                    ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(new Image("/images/info_icon.png"));
                    alert.showAndWait();

                    // Clearing the static state here, and again in the catch block, keeps one
                    // run's results out of the next run's totals.
                    successfulFile = 0;
                    unsuccesfulFile = 0;
                    unsignedFile = 0;

                    successfulFilesList = new ArrayList<>();
                    unSuccessfulFilesList = new ArrayList<>();
                    unSignedFilesList = new ArrayList<>();

                    // On Linux, Desktop.open on the JavaFX thread deadlocks on the GTK lock, so it runs
                    // on a thread of its own.
                    new Thread(() -> { try { desktop.open(folderLocation); } catch (IOException e) { e.printStackTrace(); } }).start();

                } else {
                    // Reached when listFiles returned null, for example for a path that does not
                    // exist or is not a directory.
                    Alert alert = new Alert(AlertType.INFORMATION);
                    alert.setTitle("Information");
                    alert.setGraphic(null);
                    alert.setHeaderText(null);
                    alert.setContentText("No file found in the directory.");
                    ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(new Image("/images/info_icon.gif"));
                    alert.showAndWait();
                }
            } else {
                // Shown when the folder text box is empty or null.
                Alert alert = new Alert(AlertType.ERROR);
                alert.setTitle("Error");
                alert.setGraphic(null);
                alert.setHeaderText(null);
                alert.setContentText("Please select a signed file to view signature details.");
                ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(new Image("/images/error_icon.gif"));
                alert.showAndWait();
            }

        } catch (Exception e) {
            // Any exception during the run lands here, including a failure while writing the log.
            // No summary appears in that case, and the partial counts are discarded below.
            Alert alert = new Alert(AlertType.ERROR);
            alert.setTitle("Error");
            alert.setHeaderText(null);
            alert.setGraphic(null);
            ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(new Image("/images/error_icon.gif"));
            // When the message is null or neither text matches, the alert shows no content text.
            if (e.getMessage() != null && e.getMessage().contains("the password is incorrect")) {
                alert.setContentText("Incorrect password provided");
            }
            // Checked after the password case, so if a message held both texts this one wins.
            if (e.getMessage() != null && e.getMessage().contains("PDF header signature not found.")) {
                alert.setContentText("Invalid or corrupted PDF provided.");
            }
            alert.showAndWait();
            e.printStackTrace();
            successfulFile = unsuccesfulFile = unsignedFile = 0;
            successfulFilesList = new ArrayList<>(); unSuccessfulFilesList = new ArrayList<>(); unSignedFilesList = new ArrayList<>();
        }
    }

    /**
     * Closes the window without touching the static counters or lists.
     */
    @FXML
    public void closeWindow(MouseEvent event) {
        Stage stage = (Stage) cancelBtn1.getScene().getWindow();
        stage.close();

    }

}
