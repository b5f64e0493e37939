/*
 * Checks the 25 × 25 grid of pitch points in which the game counts blocked balls: which cell a
 * point maps to, the order AISort builds, the counts kept across a quit and restart, where AI
 * levels pitch, and the reset by makeAIStupid. The cell of a point is ((int)(x * 10) + 12) * 25 +
 * round((y − 0.5) * 10).
 */
package telsavex.DemoCricketPractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LearningAITest {
	private MainActivity a;

	@Before
	public void start() {
		a = Game.start();
	}

	@After
	public void stop() {
		Game.stopTimers(a);
	}

	private static List<MainActivity.AIRecords> cells(MainActivity m) {
		return Game.get(m, "crkai_list");
	}

	private static List<MainActivity.AIRecords> sorted(MainActivity m) {
		return Game.get(m, "crksortai_list");
	}

	@Test
	public void blockedCellsAreCountedSortedSavedAtQuitAndReadBackAtStart() {
		a.writeCrkAIListData(0.3f, 1.0f);
		a.writeCrkAIListData(0.3f, 1.0f);
		a.writeCrkAIListData(-1.2f, 0.5f);
		// (0.3, 1.0) maps to (3 + 12) * 25 + round(0.5 * 10) = 375 + 5 = 380; (−1.2, 0.5) maps to
		// cell 0.
		MainActivity.AIRecords cell = cells(a).get(380);
		assertEquals(2, cell.blocked);
		assertEquals(3, cell.total);
		Game.call(a, "AISort");
		List<MainActivity.AIRecords> order = sorted(a);
		// Sorted by fewest blocks: cell 0, with one, is next to last and cell 380, with two, is
		// last.
		assertEquals(0, order.get(0).blocked);
		assertEquals(0, (int) order.get(623).index);
		assertEquals(380, (int) order.get(624).index);

		// quit with Back twice between balls, then start again
		Game.render(a, 800, 480);
		a.onBackPressed();
		a.onBackPressed();
		assertTrue(a.isFinishing());
		MainActivity again = Game.start();
		Game.stopTimers(again);
		// The restart reads all 625 cells back with their counts, and rebuilds the sorted list.
		assertEquals(625, cells(again).size());
		assertEquals(2, cells(again).get(380).blocked);
		assertEquals(3, cells(again).get(380).total);
		assertEquals(1, cells(again).get(0).blocked);
		assertEquals(380, (int) sorted(again).get(624).index);
	}

	private boolean allPitchesAmongFirst150Cells(int level) {
		Game.set(a, "play_level", level);
		for (int i = 0; i < 60; i++) {
			float[] xy = Game.call(a, "generateXYValue");
			// x gives one of 25 columns from −1.2 to 1.2 and y one of 25 rows from 0.5 to 2.9, so
			// an index below 150 means one of the first six columns.
			int index = ((int) (xy[0] * 10) + 12) * 25 + Math.round((xy[1] - .5f) * 10);
			if (index >= 150)
				return false;
		}
		return true;
	}

	@Test
	public void aiLevelsPitchAtTheLeastBlockedCellsAndDumbAIForgetsThem() {
		// Only cells 0 to 149 are left without blocks.
		for (MainActivity.AIRecords r : cells(a))
			if (r.index >= 150)
				r.blocked = r.total = 5;
		Game.call(a, "AISort");
		// Level 64 pitches only at the least blocked cells; level 21's pitches reach others.
		assertTrue(allPitchesAmongFirst150Cells(64));
		assertFalse(allPitchesAmongFirst150Cells(21));

		a.makeAIStupid();
		for (MainActivity.AIRecords r : cells(a)) {
			assertEquals(0, r.blocked);
			assertEquals(1, r.total);
		}
		assertEquals(625, sorted(a).size());
		assertEquals(0, sorted(a).get(624).blocked);
	}

	@Test
	public void pitchPointAndCellIndexMapBothWays() {
		for (int index = 0; index < 625; index++) {
			float[] xy = Game.call(a, "transferCrkIndex2XY", index);
			a.writeCrkAIListData(xy[0], xy[1]);
			assertEquals("cell " + index, 1, cells(a).get(index).blocked);
		}
		float[] corner = Game.call(a, "transferCrkIndex2XY", 624);
		// The last cell, 624 = 24 * 25 + 24, is at (1.2, 2.9).
		assertEquals(1.2f, corner[0], 1e-6);
		assertEquals(2.9f, corner[1], 1e-6);
	}
}
