/*
 * Shows the certificates returned by DSTUtil.getAllCertificates in a JavaFX table and hands the
 * row the user picks back to the signing forms. initialize builds six text columns and fills the
 * rows through certTableView, which keeps only entries that carry both a public and a private key.
 * On OK, a selected row is stored in selectedCertDeatail, this controller is injected into both
 * SingleFileSigningFormController and MultipleFileSigningFormController, and the window is hidden.
 * With no selection an information alert asks for one instead, and Cancel shows an alert before
 * closing the window.
 */
package in.nic.eoffice.dst;

import in.nic.eoffice.dst.model.CertDetails;
import in.nic.eoffice.dst.model.DSCertificate;
import in.nic.eoffice.dst.util.DSTUtil;

import java.net.URL;
import java.security.cert.CertificateParsingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class CertificateListController implements Initializable {
	@FXML
	private Button cancelButton;
	@FXML
	private Button okButton;
	@FXML
	private TableView<CertDetails> certificateTableView;

	/**
	 * Stays null until getSelectedCertificate finds a selected row; it is set before the
	 * controller is injected into the forms, so they see the choice at injection time.
	 */
	public CertDetails selectedCertDeatail;

	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		okButton.getStyleClass().add("btn-all");
		cancelButton.getStyleClass().add("btn-cancle");
		List<DSCertificate> certList = null;
		try {
			// fetching all certificates
			certList = DSTUtil.getAllCertificates();

			// add serial to table
			TableColumn<CertDetails, String> serail = new TableColumn<>("#");
			// Each cell wraps the CertDetails string in a new property, so a cell shows the value
			// read when it was built and does not follow later changes to the object.
			serail.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSerail()));
			serail.setPrefWidth(29);

			// add certificate serial to table
			TableColumn<CertDetails, String> certSerial = new TableColumn<>("Serial No");
			certSerial.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getCertSerial()));
			certSerial.setPrefWidth(92);

			TableColumn<CertDetails, String> issuedTo = new TableColumn<>("Issued To");
			issuedTo.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getIssuedTo()));
			issuedTo.setPrefWidth(130);

			TableColumn<CertDetails, String> issuedBy = new TableColumn<>("Issued By");
			issuedBy.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getIssuedBy()));
			issuedBy.setPrefWidth(122);

			TableColumn<CertDetails, String> certType = new TableColumn<>("Type");
			certType.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getCertType()));
			certType.setPrefWidth(100);

			TableColumn<CertDetails, String> expiryDate = new TableColumn<>("Expiry Date");
			expiryDate.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getExpiryDate()));
			expiryDate.setPrefWidth(192);

			// add column to table view
			certificateTableView.getColumns().addAll(
					Arrays.asList(serail, certSerial, issuedTo, issuedBy, certType, expiryDate));
			// add rows to table view
			certificateTableView.getItems().addAll(certTableView(certList));

		} catch (Exception e) {
			// Failures are only printed: if fetching throws, the table gets no columns, and if row
			// building throws, the columns stay but no rows are added.
			e.printStackTrace();
		}

	}

	/**
	 * select certificate from table view
	 * 
	 * @param event
	 */
	@FXML
	void getSelectedCertificate(MouseEvent event) {
		if (certificateTableView.getSelectionModel().getSelectedItem() != null) {
			selectedCertDeatail = certificateTableView.getSelectionModel().getSelectedItem();

			// Both signing forms receive this controller whichever one opened the list, and this
			// happens before the window is hidden.
			SingleFileSigningFormController.injectCertificateListController(this);
			MultipleFileSigningFormController.injectCertificateListController(this);
			Stage stage = (Stage) okButton.getScene().getWindow();
			stage.hide();
		} else {
			Alert alert = new Alert(Alert.AlertType.INFORMATION);
			alert.setTitle("Information");
			alert.setHeaderText(null);
			alert.setGraphic(null);
			alert.setContentText("Please Select a Row and Press OK to continue.");
			alert.showAndWait();
		}
	}

	/**
	 * On Cancel of certificate list
	 * 
	 * @param event
	 */
	@FXML
	void cancelOperation(MouseEvent event) {
		Alert alert = new Alert(Alert.AlertType.INFORMATION);
		alert.setTitle("Information");
		alert.setHeaderText(null);
		alert.setGraphic(null);
		alert.setContentText("Action is Cancelled by User.");
		alert.showAndWait();
		Stage stage1 = (Stage) cancelButton.getScene().getWindow();
		stage1.close();

	}

	/**
	 * Adding rows to table view
	 * 
	 * @param certList
	 * @return
	 * @throws CertificateParsingException
	 */
	private List<CertDetails> certTableView(List<DSCertificate> certList) throws CertificateParsingException {
		List<CertDetails> certViewList = new ArrayList<CertDetails>();
		// A null or empty list gives an empty list, so the table is shown with columns but no
		// rows.
		if (certList != null && certList.size() > 0) {
			for (int i = 0; i < certList.size(); i++) {
				// Skipped entries still use up an index, so the "#" numbers can have gaps; for
				// example, if the second of three certificates has no private key, the rows are
				// numbered 1 and 3.
				if (certList.get(i).getPublicKey() != null && certList.get(i).getPrivateKey() != null) {
					CertDetails certDetail = new CertDetails();
					certDetail.setSerail(String.valueOf(i + 1));
					certDetail.setCertSerial(String.valueOf(certList.get(i).getSerialNumber()));
					certDetail.setIssuedTo(certList.get(i).getAlias());
					certDetail.setIssuedBy(certList.get(i).getIssuer());
					certDetail.setCertType(certList.get(i).getUsageDescription());
					// The expiry text is whatever toString gives for the value returned by
					// getNotAfter; no date formatting is applied.
					certDetail.setExpiryDate(certList.get(i).getNotAfter().toString());
					certViewList.add(certDetail);
				}
			}
			return certViewList;
		}
		return certViewList;
	}
}
