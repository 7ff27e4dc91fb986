package in.nic.eoffice.dst.util;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

/**
 * Undecorated-window helper: wraps a node and lets the user move the owning stage by dragging
 * anywhere on this pane.
 */
public class FormDecorator extends AnchorPane {
	
	 /* x,y co-ordinates of window. Will be updated on mouse click action*/
	
	private double xOffset = 0;
    private double yOffset = 0;
    
    private Stage primaryStage;
    
    public FormDecorator(Stage primaryStage, Node childAnchor) {
    	this.primaryStage = primaryStage;
    	
    	setPadding(new Insets(0, 0, 0, 0));
    	
        this.getChildren().addAll(childAnchor);
        
        // Remember where inside the scene the press happened, so the drag keeps that same point
        // under the cursor instead of jumping the window corner to it.
        setOnMousePressed((MouseEvent event) -> {
            xOffset = event.getSceneX();
            yOffset = event.getSceneY();
        });

        // Screen position minus the press offset gives the stage's top-left corner. Example: press
        // at scene (40,10), drag to screen (500,300), stage moves to (460,290).
        setOnMouseDragged((MouseEvent event) -> {
        	// Find new primarystage position(x,y co-ordinates) and set it to window.
            this.primaryStage.setX(event.getScreenX() - xOffset);
            this.primaryStage.setY(event.getScreenY() - yOffset);
        });
        
    }

}
