/*
 * Drives the configuration form on the FX thread through Fx: each test loads the FXML into a fresh
 * shown Stage, types the two counts and clicks buttons. It then reads labels, the dialog that
 * follows, or the properties file under the temporary user.home that Fx.start sets. The close
 * after each test deletes that file, so every test starts from the defaults the labels name, 5000
 * and Right.
 */
package in.nic.eoffice.dst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The configuration tab's form, loaded from its FXML as the main window loads it. */
class ConfigurationTest {

	private Stage stage;

	@BeforeAll
	static void start() throws Exception {
		Fx.start();
	}

	private static File configFile() {
		return new File(System.getProperty("user.home"), "DST/config/Config.properties");
	}

	private Stage open() throws Exception {
		// FXML loading and showing must happen on the FX thread; Fx.call waits for it and returns
		// the Stage.
		stage = Fx.call(() -> {
			Parent root = FXMLLoader.load(getClass().getResource("/fxml/ConfigurationForm.fxml"));
			Stage s = new Stage();
			s.setScene(new Scene(root));
			s.show();
			return s;
		});
		return stage;
	}

	@AfterEach
	void close() throws Exception {
		Fx.closeAndForgetSettings(stage);
	}

	private String text(String id) throws Exception {
		return Fx.call(() -> ((Label) Fx.lookup(stage, id)).getText());
	}

	private void enter(String docCount, String signCount) throws Exception {
		Fx.run(() -> {
			((TextField) Fx.lookup(stage, "docCount")).setText(docCount);
			((TextField) Fx.lookup(stage, "signCount")).setText(signCount);
		});
	}

	/** Enters the two counts, saves, and returns what the dialog that follows says. */
	private String saveWith(String docCount, String signCount) throws Exception {
		enter(docCount, signCount);
		// Fx.dialog polls for the dialog this click opens, closes it and returns its text.
		Fx.click(Fx.lookup(stage, "saveButton"));
		return Fx.dialog();
	}

	@Test
	void saveWritesLimitsAndAlignmentAndTheNextOpenShowsThem() throws Exception {
		open();
		assertEquals(" Current alignment is : Right  (Default alignment is Right)", text("signatureAlignmentLabel"));
		enter("6000", "5");
		Fx.run(((RadioButton) Fx.lookup(stage, "left"))::fire);
		Fx.click(Fx.lookup(stage, "saveButton"));
		// startsWith because the label goes on to name the default; the labels change without
		// reopening the form.
		assertTrue(text("maxPdfSignLabel").startsWith(" Current limit is : 6000"));
		assertTrue(text("maxSignLabel").startsWith(" Current limit is : 5"));
		Properties saved = new Properties();
		saved.load(new FileInputStream(configFile()));
		assertEquals("6000", saved.getProperty("max.file.to.sign"));
		assertEquals("5", saved.getProperty("max.number.of.signature"));
		assertEquals("Left", saved.getProperty("pdf.signature.alignment"));

		Fx.run(stage::close);
		open();
		assertEquals(" Current alignment is : Left  (Default alignment is Right)", text("signatureAlignmentLabel"));
		assertEquals(" Current limit is : 6000  (Default limit is 5000)", text("maxPdfSignLabel"));
	}

	@Test
	void checksShowTheirMessagesAndResetClears() throws Exception {
		open();
		// Each case changes one input: 20000 is over the 10000 limit, 11 is over 10 signatures,
		// and 5000 equals the current default PDF limit.
		assertEquals("Either one of field may not be empty.", saveWith("", ""));
		assertEquals("Maximum allowed PDF limit is 10000.", saveWith("20000", ""));
		assertEquals("Only 10 signatures are allowed in a single document. ", saveWith("", "11"));
		assertEquals("Please provide numeric values only.", saveWith("abc", ""));
		assertEquals("Exisiting limit of Max PDF Count is same as given. ", saveWith("5000", ""));
		// File.length is 0 for a missing file too, so this checks that the file exists and has
		// content after the refused saves.
		assertFalse(configFile().length() == 0);

		enter("7000", "3");
		Fx.run(((RadioButton) Fx.lookup(stage, "right"))::fire);
		// Cancel resets the form without saving: both fields are empty and Right is no longer
		// selected.
		Fx.click(Fx.lookup(stage, "cancelButton"));
		assertEquals("", Fx.call(() -> ((TextField) Fx.lookup(stage, "docCount")).getText()));
		assertEquals("", Fx.call(() -> ((TextField) Fx.lookup(stage, "signCount")).getText()));
		assertFalse(Fx.call(() -> ((RadioButton) Fx.lookup(stage, "right")).isSelected()));
	}
}
