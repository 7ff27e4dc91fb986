/*
 * Rectangles are passed as top-left then bottom-right corners with y growing upward, so the first
 * one spans x 0 to 10 and y 0 to 10.
 */
package in.nic.eoffice.dst;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;

import org.junit.jupiter.api.Test;

class FindOverlapTest {

	private final FindOverlap findOverlap = new FindOverlap();

	@Test
	void touchingEdgesOverlap() {
		// These touch only along x = 10, then only along y = 10.
		assertTrue(findOverlap.doOverlap(new Point(0, 10), new Point(10, 0), new Point(10, 5), new Point(20, -5)));
		assertTrue(findOverlap.doOverlap(new Point(0, 10), new Point(10, 0), new Point(5, 20), new Point(8, 10)));
	}

	@Test
	void apartDoesNotOverlap() {
		// One unit apart: x starts at 11, then y reaches only -1.
		assertFalse(findOverlap.doOverlap(new Point(0, 10), new Point(10, 0), new Point(11, 5), new Point(20, -5)));
		assertFalse(findOverlap.doOverlap(new Point(0, 10), new Point(10, 0), new Point(2, -1), new Point(8, -9)));
	}
}
