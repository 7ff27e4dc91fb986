/*
 * Edits three persisted settings: the maximum number of files to sign, the maximum signatures per
 * document, and the signature alignment, all through CommonUtil property reads and updates.
 * initialize switches label texts to Hindi strings when ControlFormController.language is "Hindi".
 * It then groups the two radio buttons, reads the current and default values with fallbacks, and
 * writes them into three status labels. saveCount validates and writes each non-empty field and
 * the selected alignment one after another, returning at the first rejected value. The cached
 * current limits are what saveCount compares new input against; both saveCount and resetValues set
 * them to "0".
 */
package in.nic.eoffice.dst;

import in.nic.eoffice.dst.util.CommonUtil;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class ConfigurationController implements Initializable {

	@FXML
	private TextField docCount;

	@FXML
	private TextField signCount;

	@FXML
	private Button saveButton;

	@FXML
	private Label maxSignLabel;

	@FXML
	private Label maxPdfSignLabel;

	@FXML
	private RadioButton left;

	@FXML
	private RadioButton right;

	@FXML
	private Label signatureAlignmentLabel;

	@FXML
	private Button cancelButton;
	
	@FXML
	private Label maxDocNo;
	
	@FXML
	private Label maxSignNo;
	
	@FXML
	private Label signAlign;
	
	/**
	 * Assigned to both radio buttons in initialize, which makes Left and Right mutually exclusive;
	 * without it both could be selected and the later Left write would win.
	 */
	ToggleGroup group = new ToggleGroup();
	CommonUtil cmnUtil = new CommonUtil();
	private ControlFormController controlFormController;
	
	/**
	 * These hold the values read in initialize; maxPdfSignLimit and maxSignLimit are later parsed
	 * in saveCount to reject a value equal to the current one.
	 */
	String maxPdfSignLimit = null;
	String maxSignLimit = null;
	String signatureAlignment = null;
	String defaultPdfSignLimit = null;
	String defaultSignLimit = null;
	String defaultSignatureAlignment = null;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		
		try {
			if (ControlFormController.language.equals("Hindi")) {
				maxDocNo.setText(cmnUtil.readLanguageProperties("max.doc.allowed.hi"));
				maxSignNo.setText(cmnUtil.readLanguageProperties("max.sign.allowed.hi"));
				signAlign.setText(cmnUtil.readLanguageProperties("sign.align.hi"));
				left.setText(cmnUtil.readLanguageProperties("left.hi"));
				right.setText(cmnUtil.readLanguageProperties("right.hi"));
				saveButton.setText(cmnUtil.readLanguageProperties("save.hi"));
				cancelButton.setText(cmnUtil.readLanguageProperties("reset.hi"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// group radio buttons
		left.setToggleGroup(group);
		right.setToggleGroup(group);

		// set the button style
		saveButton.getStyleClass().add("btn-save");
		cancelButton.getStyleClass().add("btn-cancle");
		try {
			// Each key is read twice, once to test for null and once for the value; a missing key
			// falls back to the literal shown. If a read throws, that field and every field after
			// it stay null, and the labels then show "null".
			maxPdfSignLimit = cmnUtil.readProperties("max.file.to.sign") != null
					? cmnUtil.readProperties("max.file.to.sign")
					: "5000";

			maxSignLimit = cmnUtil.readProperties("max.number.of.signature") != null
					? cmnUtil.readProperties("max.number.of.signature")
					: "10";

			// The current alignment is read from "pdf.signature.alignment", the key saveCount
			// writes and PdfUtil reads.
			signatureAlignment = cmnUtil.readProperties("pdf.signature.alignment") != null
					? cmnUtil.readProperties("pdf.signature.alignment")
					: "Right";

			defaultPdfSignLimit = cmnUtil.readProperties("default.file.to.sign") != null
					? cmnUtil.readProperties("default.file.to.sign")
					: "5000";

			defaultSignLimit = cmnUtil.readProperties("default.number.of.signature") != null
					? cmnUtil.readProperties("default.number.of.signature")
					: "10";

			defaultSignatureAlignment = cmnUtil.readProperties("default.signature.alignment") != null
					? cmnUtil.readProperties("default.signature.alignment")
					: "Right";
		} catch (Exception e) {
			e.printStackTrace();
		}

		// show current and default values
		maxPdfSignLabel
				.setText(" Current limit is : " + maxPdfSignLimit + "  (Default limit is " + defaultPdfSignLimit + ")");
		maxSignLabel.setText(" Current limit is : " + maxSignLimit + "  (Default limit is " + defaultSignLimit + ")");
		signatureAlignmentLabel.setText(" Current alignment is : " + signatureAlignment + "  (Default alignment is "
				+ defaultSignatureAlignment + ")");
		
		
		if (ControlFormController.language.equals("Hindi")) {
			try {
				String cAlign = null;
				// Any stored alignment other than exactly "Right", including "Left", is shown with
				// the Hindi text for left.
				if (signatureAlignment.equals("Right")) {
					cAlign = cmnUtil.readLanguageProperties("right.hi");
				} else {
					cAlign = cmnUtil.readLanguageProperties("left.hi");
				}
				
				String dAlign = null;
				if (defaultSignatureAlignment.equals("Right")) {
					dAlign = cmnUtil.readLanguageProperties("right.hi");
				} else {
					dAlign = cmnUtil.readLanguageProperties("left.hi");
				}
				
				// These replace the English label texts set just above, so the order of the two
				// blocks matters.
				maxPdfSignLabel
						.setText(cmnUtil.readLanguageProperties("current.limit.hi") + maxPdfSignLimit + "  (" + cmnUtil.readLanguageProperties("default.limit.hi") + defaultPdfSignLimit + ")");
				maxSignLabel.setText(cmnUtil.readLanguageProperties("current.limit.hi")+ maxSignLimit + "  (" + cmnUtil.readLanguageProperties("default.limit.hi") + defaultSignLimit + ")");
				signatureAlignmentLabel.setText(cmnUtil.readLanguageProperties("current.alignment.hi")+ cAlign + "  (" + cmnUtil.readLanguageProperties("default.alignment.hi") + dAlign
						+ ")");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@FXML
	public void saveCount(MouseEvent event) throws NumberFormatException, Exception {
		String updatedDocvale = null;
		String updatedSignvale = null;
		try {
			updatedDocvale = this.docCount.getText();
			updatedSignvale = this.signCount.getText();
			int maxDocCount = 0;
			int maxSignCount = 0;
			// The error appears only when every input is blank and no radio button is selected;
			// any single filled input or selection is enough to go on.
			if (updatedDocvale.isEmpty() && updatedSignvale.isEmpty() && !right.isSelected() && !left.isSelected()) {
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("Error");
				alert.setHeaderText(null);
				alert.setGraphic(null);
				Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
				alertStage.getIcons().add(new Image("/images/error_icon.gif"));
				alert.setContentText("Either one of field may not be empty.");
				alert.showAndWait();
				return;
			}

			if (!updatedDocvale.isEmpty()) {
				// Non-numeric text such as "abc" makes parseInt throw; the catch below turns that
				// into the "numeric values only" message.
				maxDocCount = Integer.parseInt(updatedDocvale);
				// The file count runs from 1 to 10000, both accepted.
				if (maxDocCount > 10000 || maxDocCount <= 0) {
					Alert alert = new Alert(Alert.AlertType.INFORMATION);
					alert.setTitle("Info");
					alert.setHeaderText(null);
					alert.setGraphic(null);
					// For example, 0 gives the minimum message and 10001 gives the maximum
					// message; in both cases nothing is saved and the field is cleared.
					alert.setContentText(maxDocCount > 10000 ? "Maximum allowed PDF limit is 10000." : "Minimum allowed PDF limit is 1.");
					Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
					alertStage.getIcons().add(new Image("/images/info_icon.png"));
					alert.showAndWait();
					docCount.setText("");
					return;
				}

				int existingDocCount = Integer.parseInt(maxPdfSignLimit);
				if (maxDocCount == existingDocCount) {
					Alert alert = new Alert(Alert.AlertType.INFORMATION);
					alert.setTitle("Info");
					alert.setHeaderText(null);
					alert.setGraphic(null);
					alert.setContentText("Exisiting limit of Max PDF Count is same as given. ");
					Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
					alertStage.getIcons().add(new Image("/images/info_icon.png"));
					docCount.setText("");
					alert.showAndWait();
					return;
				}

				// The file limit is written before the signature count is checked, so a later
				// rejected signature count returns with this new file limit already saved.
				cmnUtil.updateProperties("max.file.to.sign", updatedDocvale);
				maxPdfSignLabel.setText(" Current limit is : " + updatedDocvale + "  (Default limit is "
						+ defaultPdfSignLimit + ")");
			}

			if (!updatedSignvale.isEmpty()) {
				maxSignCount = Integer.parseInt(updatedSignvale);
				// Only values above 10 are rejected here; 0 or a negative count goes on to the
				// comparison and can be saved.
				if (maxSignCount > 10) {
					Alert alert = new Alert(Alert.AlertType.INFORMATION);
					alert.setTitle("Info");
					alert.setHeaderText(null);
					alert.setGraphic(null);
					alert.setContentText("Only 10 signatures are allowed in a single document. ");
					Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
					alertStage.getIcons().add(new Image("/images/info_icon.png"));
					signCount.setText("");
					alert.showAndWait();
					return;
				}

				int existingSignCount = Integer.parseInt(maxSignLimit);
				if (maxSignCount == existingSignCount) {
					Alert alert = new Alert(Alert.AlertType.INFORMATION);
					alert.setTitle("Info");
					alert.setHeaderText(null);
					alert.setGraphic(null);
					alert.setContentText("Exisiting limit of Max Sign Count is same as given. ");
					Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
					alertStage.getIcons().add(new Image("/images/info_icon.png"));
					signCount.setText("");
					alert.showAndWait();
					return;
				}

				cmnUtil.updateProperties("max.number.of.signature", updatedSignvale);
				maxSignLabel.setText(" Current limit is : " + updatedSignvale + "  (Default limit is "
						+ defaultSignLimit + ")");

			}

			// The alignment is written whenever a radio button is selected, even if it matches the
			// stored value; there is no same-value check as there is for the counts.
			if (right.isSelected()) {
				right.setSelected(true);
				cmnUtil.updateProperties("pdf.signature.alignment", "Right");
				signatureAlignmentLabel.setText(
						" Current alignment is : " + "Right" + " (Default alignment is  " + defaultSignatureAlignment + ")");
			}
			if (left.isSelected()) {
				left.setSelected(true);
				cmnUtil.updateProperties("pdf.signature.alignment", "Left");
				signatureAlignmentLabel.setText(
						" Current alignment is : " + "Left" + " (Default alignment is  " + defaultSignatureAlignment + ")");
			}

			// clear after save
			docCount.setText("");
			// After a save the cached limits become "0", so a later same-value check in this
			// dialog compares against 0 rather than the value just saved.
			maxPdfSignLimit = "0";
			signCount.setText("");
			maxSignLimit = "0";

		} catch (Exception e) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("Error");
			alert.setHeaderText(null);
			alert.setGraphic(null);
			Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
			alertStage.getIcons().add(new Image("/images/error_icon.gif"));
			// parseInt failures on text like "12a" carry a message beginning "For input string:";
			// any other exception shows its own message.
			if (e.getMessage().contains("For input string:")) {
				alert.setContentText("Please provide numeric values only.");
			} else {
				alert.setContentText(e.getMessage());
			}

			alert.showAndWait();
			return;
		}

	}

	/**
	 * Clears the inputs and both radio selections and zeroes the cached limits; the status labels
	 * and the stored properties are left as they were.
	 */
	@FXML
	public void resetValues() {
		docCount.setText("");
		maxPdfSignLimit = "0";
		signCount.setText("");
		maxSignLimit = "0";
		// With neither button selected, the next saveCount does not write an alignment.
		right.setSelected(false);
		left.setSelected(false);
	}

}
