package in.nic.eoffice.dst;

import java.awt.Point;

public class FindOverlap {

	// Checks whether two rectangles, each given by its top-left (l) and
	// bottom-right (r) corner with y growing upwards, overlap; touching edges count

	public boolean doOverlap(Point l1, Point r1, Point l2, Point r2) {
		// (0,10)-(10,0) and (10,5)-(20,-5) share the edge x = 10, so they count as overlapping.
		if (l1.x <= r2.x && l2.x <= r1.x) {
			if (l1.y >= r2.y && l2.y >= r1.y) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
