/*
 * Plays a level's last ball from chosen counters and checks what follows: the points added, the
 * next level, which end screen starts with which type extra, and the failure records in
 * BaseApplication. Started screens are run until they close themselves, and each object holding a
 * Timer is collected so teardown can cancel it.
 */
package telsavex.DemoCricketPractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndOfRoundTest {
	private MainActivity a;
	private BaseApplication app;
	/**
	 * Objects whose Timer fields are cancelled at teardown; the main activity is added in stop.
	 */
	private final List<Object> timers = new ArrayList<Object>();

	@Before
	public void start() {
		a = Game.start();
		app = (BaseApplication) a.getApplication();
	}

	@After
	public void stop() {
		timers.add(a);
		Game.stopTimers(timers.toArray());
	}

	/** Plays out the 20th ball of a level with the given blocks and points. */
	private void lastBall(int level, int blocks, int points) {
		Game.set(a, "play_level", level);
		// swung counts balls already bowled, so 19 makes this swing the twentieth and last.
		Game.set(a, "swung", 19);
		Game.set(a, "block_count", blocks);
		Game.set(a, "level_points", points);
		a.SwingBreakAction();
	}

	private Intent next(int type) {
		// Each call takes the next started intent off one queue, so calls must follow the order
		// screens were started in; type is 2 after a pass, 0 after a failure and 1 after the last
		// level.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type, i.getIntExtra("type", -1));
		return i;
	}

	/** Shows the started screen and waits until it has closed itself. */
	private Activity runOut(Class<? extends Activity> screen, Intent i) {
		Activity s = Robolectric.buildActivity(screen, i).setup().get();
		// For a TurnPageActivity its page view, not the activity, is what teardown scans for Timer
		// fields.
		timers.add(s instanceof TurnPageActivity ? s.findViewById(R.id.turnpageview) : s);
		Game.waitFor(s::isFinishing, 10000);
		return s;
	}

	private static String text(Activity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	@Test
	public void passingLevelAddsPointsAndTurnsThePageToTheNextLevelScreen() {
		app.points = 100;
		lastBall(1, 6, 50);
		// Passing level 1 with 50 level points adds 5, so 100 becomes 105.
		assertEquals(105, app.points);
		assertEquals(2, (int) Game.get(a, "play_level"));
		assertEquals(0, (int) Game.get(a, "swung"));
		assertEquals("6/20", Game.get(Game.get(a, "renderer"), "attached_str"));
		runOut(TurnPageActivity.class, next(2));
		// The level screen's intent is queued after the page-turn screen has run out.
		Intent level = next(2);
		assertEquals(TransparentActivity.class.getName(), level.getComponent().getClassName());
		assertEquals(2, level.getIntExtra("level", -1));
	}

	@Test
	public void failingShowsGameOverThenEndsTheRoundAndRecordsTheFailure() {
		app.fromstart = false;
		app.leveldown = true;
		lastBall(3, 9, 40);
		assertEquals(3, app.failedlevel);
		assertEquals(1, app.failtimes);
		assertNull(Game.get(a, "mBallTimer"));
		Activity over = runOut(TransparentActivity.class, next(0));
		assertEquals(a.getString(R.string.GameOver_String), text(over, R.id.gameover_text));
		// The score line ends with the failed level, 3.
		assertTrue(text(over, R.id.score_text).endsWith("3"));
		// FinalCallEvents
		assertEquals(View.GONE, a.findViewById(R.id.speed_up).getVisibility());
		assertNull(Game.get(Game.get(a, "renderer"), "attached_str"));
		assertEquals(0, (int) Game.get(a, "block_count"));
	}

	@Test
	public void passingTheDemosLastLevelShowsCongratulationsAndRestartsFromLevelOne() {
		app.fromstart = false;
		app.failedlevel = 5;
		lastBall(7, 18, 0);
		runOut(TurnPageActivity.class, next(1));
		Intent fin = next(1);
		assertEquals(7, fin.getIntExtra("level", -1));
		Activity last = runOut(TransparentActivity.class, fin);
		assertTrue(text(last, R.id.gameover_text).startsWith(a.getString(R.string.Congratulation_String)));
		// After the final screen the failed level goes from 5 back to 1.
		assertEquals(1, app.failedlevel);
	}

	@Test
	public void lastLevelIsSevenInTheDemoAndEightyFourInTheFullVersion() {
		lastBall(7, 18, 0);
		// Only each turn-page intent is checked; those screens never run, and lastBall resets the
		// counters each time.
		next(1);
		// Without the demo limit level 7 leads on (type 2) and level 84 is the last.
		app.bDemo = false;
		lastBall(7, 18, 0);
		next(2);
		lastBall(84, 11, 0);
		next(1);
	}

	private boolean passes(int level, int blocks) {
		Game.set(a, "play_level", level);
		Game.set(a, "block_count", blocks);
		Game.set(a, "level_points", 0);
		return Game.call(a, "CheckPass");
	}

	@Test
	public void checkPassNeedsEachLevelsBlocksAndAddsWeightedPoints() {
		// level: the fewest blocks that pass, one case for each part of the table
		int[][] table = { { 1, 6 }, { 7, 18 }, { 22, 8 }, { 28, 5 }, { 43, 9 }, { 64, 10 }, { 8, 11 },
				{ 29, 11 }, { 50, 12 }, { 77, 9 }, { 15, 13 }, { 36, 13 }, { 57, 14 }, { 84, 11 } };
		for (int[] t : table) {
			assertFalse("level " + t[0], passes(t[0], t[1] - 1));
			assertTrue("level " + t[0], passes(t[0], t[1]));
		}
		app.points = 0;
		// block_count is still 11 from the table's last case.
		Game.set(a, "play_level", 30);
		Game.set(a, "level_points", 200);
		Game.call(a, "CheckPass");
		// With 200 level points at level 30 the total goes from 0 to 600.
		assertEquals(600, app.points);
		a.isSinglePlay = true;
		// In single play CheckPass gives no pass, even with 20 blocks at level 1.
		assertFalse(passes(1, 20));
	}
}
