/*
 * Asks the user for a PDF password in a small dialog whose prompt names the file in question. A
 * caller first passes its own controller through one of the static inject methods. Initialize then
 * reads that controller's selected file to build the label, and clears the reference so the next
 * dialog starts clean. OK stores the typed text and hides the window, while Cancel closes it
 * without storing anything, so getPassword returns either the typed text or null.
 */
package in.nic.eoffice.dst;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

/**
 * FXML Controller class
 */
public class PdfPasswordWindowController implements Initializable {

    @FXML
    private Label passwordinfoLabel;
    @FXML
    private PasswordField passwordField;
    @FXML
    private Button okButton;
    @FXML
    private Button cancelButton;

    /**
     * Stays null until OK is clicked; the Cancel path never sets it.
     */
    private String password;

    /**
     * These are static so they can be set before FXML loading creates the controller instance;
     * initialize reads each one and then sets it back to null.
     */
    private static SingleFileSigningFormController singleFileController;
    private static MultipleFileSigningFormController multipleFileController;
    private static PdfImageViewController pdfImageViewController;
    private static ValidatePdfSignatureWindowController validatePdfSignatureWindowController;
    private static ValidateBulkPdfFileSignature validateBulkPdfSignatureWindowController;

    public static void injectSingleFileController(SingleFileSigningFormController singleFileController) {
        PdfPasswordWindowController.singleFileController = singleFileController;
    }

    public static void injectMultipleFileController(MultipleFileSigningFormController multipleFileController) {
        PdfPasswordWindowController.multipleFileController = multipleFileController;
    }

    public static void injectPdfImageViewController(PdfImageViewController pdfImageViewController) {
        PdfPasswordWindowController.pdfImageViewController = pdfImageViewController;
    }

    public static void injectValidatePdfSignatureWindowController(ValidatePdfSignatureWindowController validatePdfSignatureWindowController) {
        PdfPasswordWindowController.validatePdfSignatureWindowController = validatePdfSignatureWindowController;
    }

    public static void injectValidateBulkPdfSignatureWindowController(ValidateBulkPdfFileSignature validateBulkPdfSignatureWindowController) {
        PdfPasswordWindowController.validateBulkPdfSignatureWindowController = validateBulkPdfSignatureWindowController;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        okButton.getStyleClass().add("btn-all");
        cancelButton.getStyleClass().add("btn-cancle");

        // The five checks run in order and each one overwrites the label. If several references
        // were set, the last non-null one (bulk validation) decides the text, and all of them are
        // cleared.
        if (singleFileController != null) {
            passwordinfoLabel.setText("Please provide password for \n'" + singleFileController.selectedFile.getName() + "'");
            singleFileController = null;
        }
        if (multipleFileController != null) {
            passwordinfoLabel.setText("Please provide password for \n' " + multipleFileController.selectedFile.getName() + " '");
            multipleFileController = null;
        }
        if (pdfImageViewController != null) {
            passwordinfoLabel.setText("Please provide password for \n' " + pdfImageViewController.SingleFile.getName() + " '");
            pdfImageViewController = null;
        }
        if (validatePdfSignatureWindowController != null) {
            passwordinfoLabel.setText("Please provide password for \n' " + validatePdfSignatureWindowController.selectedFile.getName() + " '");
            validatePdfSignatureWindowController = null;
        }
        if (validateBulkPdfSignatureWindowController != null) {
            passwordinfoLabel.setText("Please provide password for \n' " + validateBulkPdfSignatureWindowController.selectedFile1.getName() + " '");
            validateBulkPdfSignatureWindowController = null;
        }
    }

    @FXML
    public void getPdfPassword(MouseEvent event) {
        password = passwordField.getText();

        // Stage.close simply calls hide, so OK and Cancel both dismiss the window; the only
        // difference is that OK has stored the password first.
        Stage stage = (Stage) passwordField.getScene().getWindow();
        stage.hide();

    }

    @FXML
    public void closePasswordWindow(MouseEvent event) {
        Stage stage = (Stage) cancelButton.getScene().getWindow();
        stage.close();
    }

    /**
     * Returns the text from the last OK click. That is an empty string if OK was clicked with an
     * empty field, or null if OK was never clicked.
     */
    public String getPassword() {
        return password;
    }

}
