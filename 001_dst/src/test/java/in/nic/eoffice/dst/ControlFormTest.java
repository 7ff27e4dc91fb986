/*
 * Opens the main window once through MainApp.start and has every test work that same Stage, so a
 * test that changes shared state, such as the language, puts it back before it ends. Nodes are
 * found by fx:id and read on the FX thread through Fx.call. Expected Hindi texts are read by key
 * from the bundled Language.properties, so none are written into the test. The help tests use the
 * temporary user.home that Fx.start sets.
 */
package in.nic.eoffice.dst;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.Labeled;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The main window as MainApp opens it. */
class ControlFormTest {

	private static Stage stage;
	private static final Properties language = new Properties();

	@BeforeAll
	static void open() throws Exception {
		Fx.start();
		language.load(ControlFormTest.class.getResourceAsStream("/config/Language.properties"));
		stage = Fx.call(() -> {
			Stage s = new Stage();
			new MainApp().start(s);
			return s;
		});
	}

	@AfterAll
	static void close() throws Exception {
		// Closes only the window; Fx.start turned implicit exit off, so the toolkit stays up for
		// other test classes.
		Fx.run(stage::close);
	}

	private static List<String> tabTitles() throws Exception {
		TabPane tabPane = Fx.lookup(stage, "tabPane");
		return Fx.call(() -> tabPane.getTabs().stream().map(Tab::getText).collect(Collectors.toList()));
	}

	/**
	 * Searches only the tab's own content, because tabs reuse fx:ids: selectFileLabel is in both
	 * tab 0 and tab 2.
	 */
	private static String label(int tab, String id) throws Exception {
		TabPane tabPane = Fx.lookup(stage, "tabPane");
		return Fx.call(() -> ((Labeled) tabPane.getTabs().get(tab).getContent().lookup("#" + id)).getText());
	}

	/**
	 * The header image's file name differs by language, dst_header.jpg or header_Hindi.jpg, so its
	 * URL tells which is shown.
	 */
	private static String header() throws Exception {
		ImageView header = Fx.lookup(stage, "dstHeader");
		return Fx.call(() -> header.getImage().getUrl());
	}

	@Test
	void startShowsFourTabsInEnglishWithTheHeader() throws Exception {
		assertEquals(List.of("Single PDF Signing", "Bulk PDF Signing", "View / Verify Signature", "Configuration"), tabTitles());
		TabPane tabPane = Fx.lookup(stage, "tabPane");
		assertTrue(Fx.call(() -> tabPane.getTabs().stream().allMatch(tab -> tab.getContent() instanceof AnchorPane)));
		assertTrue(Fx.call(() -> ((RadioButton) Fx.lookup(stage, "english")).isSelected()));
		assertTrue(header().endsWith("/images/dst_header.jpg"));
		assertTrue(Fx.call(stage::isShowing));
	}

	@Test
	void draggingTheUndecoratedWindowMovesIt() throws Exception {
		Fx.run(() -> {
			Parent decorator = stage.getScene().getRoot();
			// Pressing at scene point 40,10 and dragging to screen point 500,300 should put the
			// window at 500 - 40 = 460 and 300 - 10 = 290, keeping the grabbed point under the
			// pointer.
			decorator.fireEvent(Fx.mouseEvent(MouseEvent.MOUSE_PRESSED, 40, 10, 0, 0));
			decorator.fireEvent(Fx.mouseEvent(MouseEvent.MOUSE_DRAGGED, 40, 10, 500, 300));
		});
		assertEquals(460.0, Fx.call(stage::getX));
		assertEquals(290.0, Fx.call(stage::getY));
	}

	@Test
	void hindiRelabelsTabsAndReloadsFormsAndEnglishRestoresThem() throws Exception {
		RadioButton hindi = Fx.lookup(stage, "hindi");
		// fire selects the button and runs its handler; Fx.run waits until that is done.
		Fx.run(hindi::fire);
		assertEquals(List.of(language.getProperty("single.pdf.sign.hi"), language.getProperty("bulk.pdf.sign.hi"),
				language.getProperty("view.verify.sign.hi"), language.getProperty("configuration.hi")), tabTitles());
		assertTrue(header().endsWith("/images/header_Hindi.jpg"));
		// One label per tab, so all four forms, not just the tab titles, change language.
		assertEquals(language.getProperty("selectFile.hi"), label(0, "selectFileLabel"));
		assertEquals(language.getProperty("source.folder.hi"), label(1, "sourceFolderLabel"));
		assertEquals(language.getProperty("select.pdf.file.label.text.hi"), label(2, "selectFileLabel"));
		assertEquals(language.getProperty("max.doc.allowed.hi"), label(3, "maxDocNo"));

		RadioButton english = Fx.lookup(stage, "english");
		Fx.run(english::fire);
		assertEquals(List.of("Single PDF Signing", "Bulk PDF Signing", "View / Verify Signature", "Configuration"), tabTitles());
		assertTrue(header().endsWith("/images/dst_header.jpg"));
		assertEquals("Select PDF File", label(0, "selectFileLabel"));
		assertEquals("Source Folder", label(1, "sourceFolderLabel"));
		assertEquals("Maximum PDF files to sign at once", label(3, "maxDocNo"));
	}

	@Test
	void theSigningFormsShowTheirLabelsAndBrowseButtonsWhole() throws Exception {
		TabPane tabPane = Fx.lookup(stage, "tabPane");
		String[][] ids = { { "selectFileLabel", "saveToLabel", "signOptLabel", "browseFileButton", "saveToBrowseButton" },
				{ "sourceFolderLabel", "destinationFolderLabel", "signOptLabel", "browseFileButton", "saveToBrowseButton" } };
		for (int tab = 0; tab < 2; tab++) {
			Parent form = (Parent) tabPane.getTabs().get(tab).getContent();
			for (String id : ids[tab]) {
				Region region = (Region) form.lookup("#" + id);
				assertTrue(Fx.call(() -> {
					// Layout first so the widths are current; a width of at least the preferred
					// width means the text or button is not cut short.
					form.layout();
					return region.getWidth() >= region.prefWidth(-1);
				}), id);
			}
		}
	}

	@Test
	void helpOnLinuxShowsThePathOfTheHelpFile() throws Exception {
		Fx.click(Fx.lookup(stage, "help"));
		String shown = Fx.dialog();
		// The path is built from user.home, which Fx.start moved into a temporary folder.
		assertTrue(shown.contains(System.getProperty("user.home") + File.separator + "DST" + File.separator + "help.pdf"), shown);
	}

	@Test
	void theHelpLinkOpensTheFileOffTheWindowThread() throws Exception {
		File helpFile = new File(System.getProperty("user.home"), "DST/help.pdf");
		// Deleted first so the check below proves the click writes the file.
		Files.deleteIfExists(helpFile.toPath());
		Fx.click(Fx.lookup(stage, "help"));
		// Found by polling, since the click returns before the dialog opens.
		Stage help = Fx.window(Fx::isDialog);
		// The help button writes the bundled help file where the link points.
		assertArrayEquals(getClass().getResourceAsStream("/files/help.pdf").readAllBytes(), Files.readAllBytes(helpFile.toPath()));
		Fx.followLink(help);
		// The build gives the tests no program that opens PDFs, so the error dialog comes up over the help dialog.
		assertEquals("Unable to open file, please contact administrator.", Fx.dialogOver(help));
		assertTrue(Fx.call(help::isShowing));
		// The help dialog is still open, so it is closed here with its first button.
		Fx.dialog(help);
	}
}
