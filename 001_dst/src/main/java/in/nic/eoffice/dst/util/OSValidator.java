package in.nic.eoffice.dst.util;

/**
 * Tells the operating system apart from the os.name system property.
 */
public class OSValidator {

	/**
	 * Read and lowercased once when the class loads, so later changes to os.name have no effect.
	 */
	private static String OS = System.getProperty("os.name").toLowerCase();

	public static boolean isWindows() {
		return OS.contains("win");
	}

	public static boolean isMac() {
		return OS.contains("mac");
	}

	public static boolean isUnix() {
		return OS.contains("nix") || OS.contains("nux") || OS.contains("aix");
	}
}
