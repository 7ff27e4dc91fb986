/*
 * Starts the desktop window: loads the ControlForm FXML layout, wraps it in FormDecorator on a
 * transparent, undecorated stage, adds the stylesheet and icon, and shows a window sized to its
 * content.
 */
package in.nic.eoffice.dst;

import in.nic.eoffice.dst.util.FormDecorator;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class MainApp extends Application {

	public void start(Stage stage) throws Exception {
		Parent root = FXMLLoader.load(getClass().getResource("/fxml/ControlForm.fxml"));
		// initStyle must come before the stage is shown, or JavaFX throws.
		stage.initStyle(StageStyle.TRANSPARENT);
		FormDecorator decorator = new FormDecorator(stage, root);
		Scene scene = new Scene(decorator);
		scene.getStylesheets().add(getClass().getResource("/styles/Styles.css").toExternalForm());
		stage.getIcons().add(new Image("/images/dsc_ico(1).png"));
		stage.setResizable(true);
		stage.setTitle("Disgital Signing Tool");
		stage.setScene(scene);
		// This later call overrides the earlier setResizable(true), so the window cannot be
		// resized.
		stage.setResizable(false);
		stage.sizeToScene();
		stage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}

}
