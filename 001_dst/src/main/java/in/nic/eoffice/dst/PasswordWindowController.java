package in.nic.eoffice.dst;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

/**
 * Controller of the token PIN window. DSTUtil.getKeyStore shows the window modally and then reads
 * the PIN through the static getPassword; Cancel leaves an empty PIN.
 */
public class PasswordWindowController implements Initializable {

    @FXML
    private PasswordField passwordField;
    @FXML
    private Button okButton;
    @FXML
    private Button cancelButton;

    /**
     * Static so DSTUtil.getKeyStore can read the PIN after the window has closed. Every instance
     * of this window shares the one value.
     */
    private static String password = "";

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        okButton.getStyleClass().add("btn-all");
        cancelButton.getStyleClass().add("btn-cancle");
        // Reset on each load so that closing the window without OK never returns the PIN typed
        // into an earlier window.
        password = "";
    }

    @FXML
    public void getTokenPassword(MouseEvent event) {
        password = passwordField.getText();
        ((Stage) passwordField.getScene().getWindow()).close();
    }

    @FXML
    public void closePasswordWindow(MouseEvent event) {
        password = "";
        ((Stage) cancelButton.getScene().getWindow()).close();
    }

    public static String getPassword() {
        return password;
    }
}
