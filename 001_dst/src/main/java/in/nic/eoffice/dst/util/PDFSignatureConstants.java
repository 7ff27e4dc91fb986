/*
 * Holds the layout numbers and message texts for visible PDF signatures: default box size, start
 * offsets for left or right alignment, the gap between boxes, the chunk length for wrapped text,
 * and the font, text positions and canvas size of the rendered signature image.
 */
package in.nic.eoffice.dst.util;

public class PDFSignatureConstants {

	public static final String LEFT_ALIGN = "LEFT";
	public static final String RIGHT_ALIGN = "RIGHT";
	public static final int ZOOM_PERCENTAGE = -30;
	public static final int LEFT_X = 5;
	public static final int LEFT_Y = 55;
	public static final int RIGHT_X = 105;
	public static final int RIGHT_Y = 55;
	public static final int SIGNATURE_MARGIN_X = 10;
	public static final float DEFAULT_WIDTH = 100;
	public static final float DEFAULT_HEIGHT = 45;
		
	public static final String INVALID_COORDINTAES_MSG = "Invalid Coordinates provided.";
	public static final String INVALID_PAGE_MSG = "Invalid page number provided.";
	/**
	 * Longest piece, in characters, that a drawn text line is cut into.
	 */
	public static final int MAX_CHARS = 35;
	
	public static final String SIGNATURE_REASON_HEADING = "Reason";
	public static final String SIGNATURE_FONT = "Arial";
	public static final int SIGNATURE_FONT_SIZE = 18;
	public static final int SIGNATURE_TEXT_START_POSITION = 33;
	public static final int SIGNATURE_REASON_START_POSITION_Y = 66;
	public static final int SIGNATURE_REASON_START_POSITION_X = 70;
	public static final int SIGNATURE_IAMGE_WIDTH = 1920;
	public static final int SIGNATURE_IAMGE_HEIGHT = 1080;

	
	
}
