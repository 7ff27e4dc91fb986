package in.nic.eoffice.dst.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	/**
	 * Wraps one line of text into pieces of at most maxChars characters, breaking between words
	 * where it can and inside a word only when the word alone is longer than maxChars.
	 */
	public static List<String> splitIntoLines(String text, int maxChars) {
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split(" ")) {
			// The 1 is the joining space. With maxChars 10, "hello" plus "world" needs 11, so a
			// new line starts.
			if (line.length() > 0 && line.length() + 1 + word.length() > maxChars) {
				lines.add(line.toString());
				line.setLength(0);
			}
			// maxChars must be positive, or this never ends. The remainder of a cut word starts
			// the next line.
			while (word.length() > maxChars) {
				lines.add(word.substring(0, maxChars));
				word = word.substring(maxChars);
			}
			if (line.length() > 0) {
				line.append(' ');
			}
			line.append(word);
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		return lines;
	}
}
