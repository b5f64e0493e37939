package telsavex.DemoCricketPractice;

import java.util.ArrayList;

/**
 * The bat face in the screen plane, built vertex by vertex, with the box its vertices span.
 */
public class Polygon {
	public final ArrayList<Point> vertex_list;
	private float min_x, max_x, min_y, max_y;

	private Polygon(ArrayList<Point> vertices) {
		// This is the builder's own list, so vertices added after build() are in vertex_list but
		// outside the box.
		vertex_list = vertices;
		// The box starts inverted so the first vertex sets all four bounds; with no vertices
		// inBoundingBox is always false.
		min_x = min_y = Float.MAX_VALUE;
		max_x = max_y = -Float.MAX_VALUE;
		for (Point p : vertices) {
			min_x = Math.min(min_x, p.x);
			max_x = Math.max(max_x, p.x);
			min_y = Math.min(min_y, p.y);
			max_y = Math.max(max_y, p.y);
		}
	}

	public static Builder Builder() {
		return new Builder();
	}

	public static class Builder {
		private final ArrayList<Point> vertices = new ArrayList<Point>();

		public Builder addVertex(Point p) {
			vertices.add(p);
			return this;
		}

		public Polygon build() {
			return new Polygon(vertices);
		}
	}

	/**
	 * True when p lies within the box spanned by the vertices, edges included.
	 */
	public boolean inBoundingBox(Point p) {
		return p.x >= min_x && p.x <= max_x && p.y >= min_y && p.y <= max_y;
	}
}
