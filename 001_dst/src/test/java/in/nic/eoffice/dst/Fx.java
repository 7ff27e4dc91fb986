package in.nic.eoffice.dst;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Test helper: starts JavaFX once per JVM, with user.home in a temporary folder, and works the
 * windows as a user does: clicks, finds the window that opens, reads and closes dialogs.
 */
final class Fx {

	/**
	 * Guarded by the class lock in start. Platform.startup may be called only once per JVM.
	 */
	private static boolean started;

	static synchronized void start() throws Exception {
		if (!started) {
			System.setProperty("user.home", Files.createTempDirectory("dst-home").toString());
			CountDownLatch latch = new CountDownLatch(1);
			Platform.startup(latch::countDown);
			latch.await();
			// Otherwise closing the last test window would shut the FX platform down, and later
			// tests could open no windows.
			Platform.setImplicitExit(false);
			started = true;
		}
	}

	static <T> T call(Callable<T> callable) throws Exception {
		FutureTask<T> task = new FutureTask<>(callable);
		Platform.runLater(task);
		// A handler that hangs fails the test after 120 seconds instead of blocking the run.
		return task.get(120, TimeUnit.SECONDS);
	}

	static void run(Runnable runnable) throws Exception {
		call(() -> {
			runnable.run();
			return null;
		});
	}

	/** A mouse click on the node; it does not wait, since the handler may open a modal window. */
	static void click(Node node) {
		Platform.runLater(() -> node.fireEvent(mouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0)));
	}

	/** Starts the callable on the FX thread without waiting, for one that opens a modal window. */
	static <T> FutureTask<T> later(Callable<T> callable) {
		FutureTask<T> task = new FutureTask<>(callable);
		Platform.runLater(task);
		return task;
	}

	/** A mouse press or release at a point of the node, in its own coordinates. */
	static void mouse(Node node, EventType<MouseEvent> type, double x, double y) throws Exception {
		run(() -> {
			Point2D point = node.localToScene(x, y);
			node.fireEvent(mouseEvent(type, point.getX(), point.getY(), 0, 0));
		});
	}

	/** A primary-button mouse event at a point of the scene and of the screen. */
	static MouseEvent mouseEvent(EventType<MouseEvent> type, double sceneX, double sceneY, double screenX, double screenY) {
		// Click count 1, no modifier keys, primary button down, marked as synthesized, no pick
		// result.
		return new MouseEvent(type, sceneX, sceneY, screenX, screenY, MouseButton.PRIMARY, 1, false, false, false, false, true,
				false, false, true, false, false, null);
	}

	/** Closes a window a test opened and drops the settings it saved, so the next test starts from the defaults. */
	static void closeAndForgetSettings(Stage stage) throws Exception {
		if (stage != null) {
			run(stage::close);
		}
		// Same path as the settings file the forms write under the temporary user.home.
		Files.deleteIfExists(new File(System.getProperty("user.home"), "DST/config/Config.properties").toPath());
	}

	/** Waits for a showing window that matches. */
	static Stage window(Predicate<Stage> predicate) throws Exception {
		// Polls every 100 ms for up to 120 seconds. Each scan runs on the FX thread, which owns
		// the window list.
		long end = System.currentTimeMillis() + 120_000;
		while (System.currentTimeMillis() < end) {
			Stage stage = call(() -> {
				for (Window window : Window.getWindows()) {
					// Only showing stages count, so a dialog already closed is never picked again.
					if (window instanceof Stage && window.isShowing() && predicate.test((Stage) window)) {
						return (Stage) window;
					}
				}
				return null;
			});
			if (stage != null) {
				return stage;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no such window opened");
	}

	/** Waits for the window holding a node with this fx:id. */
	static Stage windowWith(String id) throws Exception {
		return window(stage -> stage.getScene().lookup("#" + id) != null);
	}

	@SuppressWarnings("unchecked")
	static <T extends Node> T lookup(Window window, String id) {
		return (T) window.getScene().lookup("#" + id);
	}

	/** Waits for a dialog, closes it with its first button and returns all the text it showed. */
	static String dialog() throws Exception {
		return dialog(window(Fx::isDialog));
	}

	static boolean isDialog(Stage stage) {
		// Alerts and dialogs have a DialogPane as scene root, which tells them apart from forms.
		return stage.getScene().getRoot() instanceof DialogPane;
	}

	/** Waits for a dialog that opens over this one, closes it and returns all the text it showed. */
	static String dialogOver(Stage under) throws Exception {
		return dialog(window(s -> s != under && isDialog(s)));
	}

	/** Closes this dialog with its first button and returns all the text it showed. */
	static String dialog(Stage stage) throws Exception {
		return call(() -> {
			DialogPane pane = (DialogPane) stage.getScene().getRoot();
			StringBuilder text = new StringBuilder(pane.getHeaderText() == null ? "" : pane.getHeaderText());
			text.append(pane.getContentText() == null ? "" : pane.getContentText());
			for (Node node : new Node[] { pane.getContent(), pane.getExpandableContent() }) {
				collect(node, text);
			}
			((Button) pane.lookupButton(pane.getButtonTypes().get(0))).fire();
			return text.toString();
		});
	}

	/** Clicks the link that a dialog shows below its text. */
	static void followLink(Stage dialog) throws Exception {
		// This assumes the dialog content is a Parent whose second child is the Hyperlink.
		run(() -> ((Hyperlink) ((Parent) ((DialogPane) dialog.getScene().getRoot()).getContent()).getChildrenUnmodifiable().get(1)).fire());
	}

	private static void collect(Node node, StringBuilder text) {
		if (node instanceof Labeled) {
			text.append(((Labeled) node).getText());
		} else if (node instanceof TextInputControl) {
			text.append(((TextInputControl) node).getText());
		}
		if (node instanceof Parent) {
			// A copy is walked, so a change to the children during the walk cannot break the loop.
			for (Node child : new ArrayList<>(((Parent) node).getChildrenUnmodifiable())) {
				collect(child, text);
			}
		}
	}
}
