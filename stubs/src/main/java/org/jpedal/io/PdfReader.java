/*
 * Stand-in for JPedal's PdfReader, of which no build is served: its callers only open a file with
 * it, so it checks that the file can be read.
 */
package org.jpedal.io;

import java.io.File;
import java.io.FileNotFoundException;

public class PdfReader {

	public PdfReader(String fileName) throws FileNotFoundException {
		if (!new File(fileName).canRead()) {
			throw new FileNotFoundException(fileName);
		}
	}
}
