/*
 * Stand-in for JPedal's PdfDecoder, of which no build is served: opens a PDF and renders one page
 * to an image through PDFBox's renderer, at 72 dpi so that one pixel is one PDF point.
 */
package org.jpedal;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfDecoder {

	private PDDocument document;

	public void openPdfFile(String fileName) throws IOException {
		openPdfFile(fileName, null);
	}

	public void openPdfFile(String fileName, String password) throws IOException {
		closePdfFile();
		document = password == null ? PDDocument.load(new File(fileName)) : PDDocument.load(new File(fileName), password);
	}

	/**
	 * Renders the page with the given 1-based number.
	 */
	public BufferedImage getPageAsImage(int pageNumber) throws IOException {
		return new PDFRenderer(document).renderImage(pageNumber - 1);
	}

	public void closePdfFile() throws IOException {
		if (document != null) {
			document.close();
			document = null;
		}
	}
}
