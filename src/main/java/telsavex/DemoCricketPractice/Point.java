package telsavex.DemoCricketPractice;

/**
 * A point in the bat's screen plane, as OpenGLRenderer builds the bat face and the ball outline.
 */
public class Point {
	/**
	 * Both coordinates are public and can be changed after construction.
	 */
	public float x;
	public float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
