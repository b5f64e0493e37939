/*
 * Drives one level of the game under Robolectric, from the start menu through pitch, swing, aim
 * and a ball blocked by the bat. Each test starts from Game.start and reads or sets private fields
 * of MainActivity and its OpenGLRenderer by name through Game.get and Game.set. pitch() puts a
 * chosen level into the state that the ball timer's first tick leaves. Activities and views whose
 * timers a test started are collected in timers and passed to Game.stopTimers after each test.
 */
package telsavex.DemoCricketPractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayLevelTest {
	private MainActivity a;
	private OpenGLRenderer r;
	/**
	 * Filled only by the tests that create extra activities or views; stop() adds the main
	 * activity, since every test has one.
	 */
	private final List<Object> timers = new ArrayList<Object>();

	@Before
	public void start() {
		a = Game.start();
		r = Game.get(a, "renderer");
	}

	@After
	public void stop() {
		timers.add(a);
		Game.stopTimers(timers.toArray());
	}

	private int status() {
		// The tests look for 3 right after the pitch set-up tick and 1 later in the pitch.
		return Game.get(a, "ball_status");
	}

	private float bat(String name) {
		return Game.get(r, name);
	}

	/** Readies a level past the first (whose ball timer is left off) and sets up a pitch as the ball timer's first tick does. */
	private void pitch(int level) {
		// play_level is set before BreakBetweenLevels so that the break readies that level; the
		// direct call to the timer handler then does the first tick's work by hand.
		Game.set(a, "play_level", level);
		a.BreakBetweenLevels();
		a.TimerBallMessage(Message.obtain());
		assertEquals(3, status());
	}

	@Test
	public void startPlaysTheLevelScreenThenBallsWithAPageTurnBetween() {
		Game.menu(a, R.id.pop_start);
		// Start from the menu opens TransparentActivity with type 2, the level screen, whose text
		// names level 1 and its straight slow ball.
		Intent level = shadowOf(a).getNextStartedActivity();
		assertEquals(TransparentActivity.class.getName(), level.getComponent().getClassName());
		assertEquals(2, level.getIntExtra("type", -1));
		TransparentActivity screen = Robolectric.buildActivity(TransparentActivity.class, level).setup().get();
		timers.add(screen);
		assertEquals("Straight(Slow speed)", ((TextView) screen.findViewById(R.id.ballstyle_string)).getText().toString());
		assertEquals("Level   1", ((TextView) screen.findViewById(R.id.gameover_text)).getText().toString());

		// the level screen ends with BreakBetweenLevels, which starts the ball timer
		Game.waitFor(screen::isFinishing, 10000);
		// Once the level screen finishes, the swing break is off and the ball timer moves to
		// status 3, showing the swing and aim buttons, and then to status 1 with no fireball
		// counted.
		assertFalse(a.bSwingBreak);
		Game.waitFor(() -> status() == 3, 4000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.speed_up).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.go_crkup).getVisibility());
		Game.waitFor(() -> status() == 1, 6000);
		assertEquals(0, (int) Game.get(a, "fireball_count"));

		// After the ball, MainActivity opens TurnPageActivity with type 0, sets bSwingBreak and
		// shows blocks out of one ball on the renderer, for example "0/1" when nothing was
		// blocked.
		Game.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 30000);
		Intent turn = shadowOf(a).getNextStartedActivity();
		assertEquals(TurnPageActivity.class.getName(), turn.getComponent().getClassName());
		assertEquals(0, turn.getIntExtra("type", -1));
		assertTrue(a.bSwingBreak);
		assertEquals(Game.get(a, "block_count") + "/1", Game.get(r, "attached_str"));

		// Running the page to its end clears the break, and the next pitch reaches status 3 again.
		TurnPageActivity page = Robolectric.buildActivity(TurnPageActivity.class, turn).setup().get();
		timers.add(page.findViewById(R.id.turnpageview));
		Game.waitFor(page::isFinishing, 8000);
		assertFalse(a.bSwingBreak);
		Game.waitFor(() -> status() == 3, 4000);
	}

	@Test
	public void swingStartsAtTheLevelSpeedAndRepeatsSpeedItUpToFour() {
		pitch(8);
		View swing = a.findViewById(R.id.speed_up);
		assertTrue(swing.isEnabled());
		Game.touch(swing, MotionEvent.ACTION_DOWN);
		// bat_speed starts at 1 on touch down, and each 100 of idle time the bat timer adds one up
		// to 4. After that the button stays disabled until the swing ends, the bat timer is
		// dropped and isFinishSwing is set.
		assertEquals(1, (int) Game.get(r, "bat_speed"));
		assertFalse(a.isBatTimerNull());
		for (int speed = 2; speed <= 4; speed++) {
			Game.idleFor(100);
			assertEquals(speed, (int) Game.get(r, "bat_speed"));
		}
		assertFalse(swing.isEnabled());
		Game.waitFor(a::isBatTimerNull, 8000);
		assertTrue((boolean) Game.get(a, "isFinishSwing"));
		// the bat's tilt (-45) lies in the -44.9..-55 band, which follows through about x
		assertTrue(bat("crkbat_rotx") <= -60.0f);
	}

	@Test
	public void pitchedBallBouncesUpInAnArcAndComesDownToTheAimedHeight() {
		pitch(8);
		// Ticks are driven by hand: first until the ball is pitched (status 1), then until the
		// renderer flags that it touched the ground, when curve_lst holds the arc after the
		// bounce.
		while (status() != 1)
			a.TimerBallMessage(Message.obtain());
		while (!(boolean) Game.get(r, "btouch_ground"))
			a.TimerBallMessage(Message.obtain());
		List<OpenGLRenderer.Vector3Pt> path = Game.get(r, "curve_lst");
		// end is the arc's last height and top its highest; the arc must end at the aimed final_y
		// and rise more than 0.1 above it on the way.
		float top = -Float.MAX_VALUE, end = Game.get(path.get(path.size() - 1), "y");
		for (OpenGLRenderer.Vector3Pt p : path)
			top = Math.max(top, Game.<Float>get(p, "y"));
		assertEquals((float) Game.get(a, "final_y"), end, 1e-3);
		assertTrue(top > end + 0.1f);
	}

	/** Holds the button down through the given number of repeats, then lets it go. */
	private static void hold(View button, int repeats) {
		// Each idleFor(50) gives one repeat of the held button, which matches the steps checked in
		// the aim test.
		Game.touch(button, MotionEvent.ACTION_DOWN);
		for (int i = 0; i < repeats; i++)
			Game.idleFor(50);
		Game.touch(button, MotionEvent.ACTION_UP);
	}

	@Test
	public void aimButtonsMoveTheBatByGrowingStepsWithinTheLimits() {
		pitch(8);
		View up = a.findViewById(R.id.go_crkup), down = a.findViewById(R.id.go_crkdown);
		float rotz = bat("crkbat_rotz");
		// Holding up lowers rotz by growing steps: 0.6 on touch down, then 0.65, then 0.7, for
		// totals of 0.6, 1.25 and 1.95. After release the value stays put.
		Game.touch(up, MotionEvent.ACTION_DOWN);
		assertEquals(rotz - 0.6f, bat("crkbat_rotz"), 1e-4);
		Game.idleFor(50);
		assertEquals(rotz - 1.25f, bat("crkbat_rotz"), 1e-4);
		Game.idleFor(50);
		assertEquals(rotz - 1.95f, bat("crkbat_rotz"), 1e-4);
		Game.touch(up, MotionEvent.ACTION_UP);
		Game.idleFor(200);
		assertEquals(rotz - 1.95f, bat("crkbat_rotz"), 1e-4);

		// A step taken from just inside a limit lands past it, and the repeat then adds nothing:
		// -89.9 becomes -90.5, and -0.3 becomes 0.3. The sideways buttons step 0.025: 1.29 becomes
		// 1.315, and -0.89 becomes -0.915.
		Game.set(r, "crkbat_rotz", -89.9f);
		hold(up, 1);
		assertEquals(-90.5f, bat("crkbat_rotz"), 1e-4);
		Game.set(r, "crkbat_rotz", -0.3f);
		hold(down, 1);
		assertEquals(0.3f, bat("crkbat_rotz"), 1e-4);
		Game.set(r, "crkbat_shtx", 1.29f);
		hold(a.findViewById(R.id.go_crkleft), 1);
		assertEquals(1.315f, bat("crkbat_shtx"), 1e-4);
		Game.set(r, "crkbat_shtx", -0.89f);
		hold(a.findViewById(R.id.go_crkright), 1);
		assertEquals(-0.915f, bat("crkbat_shtx"), 1e-4);

		// tilting is frozen while a swing runs
		Game.set(r, "bSwingfinish", false);
		Game.set(r, "crkbat_rotz", -45f);
		hold(up, 0);
		hold(down, 0);
		assertEquals(-45f, bat("crkbat_rotz"), 1e-4);
	}

	@Test
	public void ballMeetingTheBatCountsAsABlockWithToastAndApplauseForItsGrade() throws Exception {
		// Records the offset of the last sound data handed to the player, so the test can tell
		// which applause resource played.
		final long[] played = { -1 };
		Game.set(a, "mediaPlayer", new MediaPlayer() {
			@Override
			public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
				played[0] = offset;
				super.setDataSource(fd, offset, length);
			}
		});
		pitch(8);
		// the swing's first step turns the bat square to the ball
		r.setSwingSpeed(1);
		for (int step = 0; bat("crkbat_roty") < 0; step++)
			r.CricketBatSwingTransformation(step);
		Polygon face = Game.get(r, "transform_poly");
		// The bounds in x and y of the bat face as transformed by the swing steps.
		float minx = Float.MAX_VALUE, miny = Float.MAX_VALUE, maxy = -Float.MAX_VALUE;
		for (Point p : face.vertex_list) {
			minx = Math.min(minx, p.x);
			miny = Math.min(miny, p.y);
			maxy = Math.max(maxy, p.y);
		}
		float[] depth = Game.get(r, "point_z");
		// The depth of the bat plane: the mean of the first and third corner depths plus the bat's
		// z and its z shift.
		float batz = (depth[0] + depth[2]) / 2 + bat("crkbat_z") + bat("crkbat_shtz");
		// the ball crosses the bat's plane inside the face, near its far edge
		ArrayList<OpenGLRenderer.Vector3Pt> path = new ArrayList<OpenGLRenderer.Vector3Pt>();
		for (int i = 0; i < 3; i++)
			path.add(new OpenGLRenderer.Vector3Pt(minx + 0.1f, (miny + maxy) / 2, -0.2f));
		Game.set(r, "curve_lst", path);
		Game.set(r, "ballinc_z", batz + 0.46f - 13.8f);
		// With status 1 and time_count 1 set, the single tick below is the one that tests the ball
		// against the bat.
		Game.set(a, "ball_status", 1);
		Game.set(a, "time_count", 1);

		a.TimerBallMessage(Message.obtain());

		// Grade 16 counts as a four: one block, 16 level points, the four toast and applause4. Its
		// offset is first shown to differ from applause6, so matching it names one sound.
		OpenGLRenderer.BallbeenHitValue hit = Game.get(a, "ball_value");
		assertEquals(1, (int) Game.get(a, "block_count"));
		assertEquals(16, hit.hit_grade);
		assertEquals(16, (int) Game.get(a, "level_points"));
		assertEquals(a.getString(R.string.four), ShadowToast.getTextOfLatestToast());
		long applause4 = a.getResources().openRawResourceFd(R.raw.applause4).getStartOffset();
		assertNotEquals(a.getResources().openRawResourceFd(R.raw.applause6).getStartOffset(), applause4);
		assertEquals(applause4, played[0]);
		// the AI learns that the pitch's cell was blocked
		float x = Game.get(a, "final_x"), y = Game.get(a, "final_y");
		List<MainActivity.AIRecords> cells = Game.get(a, "crkai_list");
		// The cell index is (truncated x*10 + 12)*25 + round((y - 0.5)*10) on a grid 25 wide. For
		// example, x = 0.5 and y = 1.0 give (5 + 12)*25 + 5 = 430.
		assertEquals(1, cells.get(((int) (x * 10) + 12) * 25 + Math.round((y - .5f) * 10)).blocked);
	}
}
