/*
 * Checks the apps content provider on its own and the full version's use of it. Rows hold a game's
 * name and score; a full start adds this game's row and reads its score into app.points. Single
 * play spends those points, or points taken from other games' rows, to buy a chosen level. The
 * score screen's dumb-AI button clears the learned pitch counts. Rows are written through the
 * resolver before a start so that the start sees them.
 */
package telsavex.DemoCricketPractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FullVersionTest {
	/**
	 * The table's directory URI; a row's URI adds its _id as the last path segment.
	 */
	private static final Uri APPS = Uri.parse("content://telsavex.games.all.provider/apps");
	private MainActivity a;
	private BaseApplication app;

	private final ContentResolver db = RuntimeEnvironment.getApplication().getContentResolver();

	@After
	public void stop() {
		// Tests that use only the provider never start the activity, so a can be null here.
		if (a != null)
			Game.stopTimers(a);
	}

	/**
	 * The same text goes into all three name columns; the returned URI ends with the new row's
	 * _id.
	 */
	private Uri row(String name, String score) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("name_tw", name);
		v.put("name_cn", name);
		v.put("score", score);
		return db.insert(APPS, v);
	}

	private String score(Uri row) {
		// A row URI gives a cursor over that one row.
		try (Cursor c = db.query(row, null, null, null, null)) {
			c.moveToFirst();
			return c.getString(c.getColumnIndex("score"));
		}
	}

	/** Starts the full version: only a test lifts the demo limit. */
	private void startFull() {
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.bDemo = false;
		a = Game.start();
	}

	@Test
	public void providerInsertsQueriesUpdatesAndDeletesRows() {
		// Bowling is inserted first, Archery second.
		Uri b = row("Bowling", "7"), c = row("Archery", "3");
		assertEquals("vnd.android.cursor.dir/vnd.example.apps", db.getType(APPS));
		assertEquals("vnd.android.cursor.item/vnd.example.apps", db.getType(b));
		// With no sort order Archery still comes first although it was inserted second.
		try (Cursor all = db.query(APPS, null, null, null, null)) {
			assertEquals(2, all.getCount());
			all.moveToFirst();
			assertEquals("Archery", all.getString(all.getColumnIndex("name")));
		}
		try (Cursor desc = db.query(APPS, null, null, null, "name DESC")) {
			desc.moveToFirst();
			assertEquals("Bowling", desc.getString(desc.getColumnIndex("name")));
		}
		assertEquals("7", score(b));
		ContentValues v = new ContentValues();
		v.put("score", "9");
		// A selection on _id updates just that row.
		assertEquals(1, db.update(APPS, v, "_id=?", new String[] { c.getLastPathSegment() }));
		assertEquals("9", score(c));
		// one row by its URI: the URI's id is bound ahead of the caller's own selection arguments
		Uri d = row("Chess", "5"), e = row("Darts", "2");
		v.put("score", "4");
		assertEquals(1, db.update(d, v, null, null));
		// e's own id plus name Chess matches no row, so nothing changes.
		assertEquals(0, db.update(e, v, "name=?", new String[] { "Chess" }));
		assertEquals(1, db.update(e, v, "name=?", new String[] { "Darts" }));
		assertEquals("4", score(d));
		assertEquals("4", score(e));
		assertEquals("9", score(c));
		// Delete binds the row URI's id the same way: row d is not Darts.
		assertEquals(0, db.delete(d, "name=?", new String[] { "Darts" }));
		assertEquals(1, db.delete(d, "name=?", new String[] { "Chess" }));
		assertEquals(1, db.delete(e, null, null));
		assertEquals(1, db.delete(APPS, "_id=?", new String[] { b.getLastPathSegment() }));
		// deleteAll empties the table without going through the resolver.
		AppsProvider.deleteAll();
		try (Cursor none = db.query(APPS, null, null, null, null)) {
			assertEquals(0, none.getCount());
		}
		Uri unknown = Uri.parse("content://telsavex.games.all.provider/games");
		// Each call on an unknown path must throw IllegalArgumentException; one that returns hits
		// the AssertionError, which the catch does not take.
		for (Runnable call : new Runnable[] { () -> db.query(unknown, null, null, null, null),
				() -> db.delete(unknown, null, null), () -> db.update(unknown, v, null, null), () -> db.getType(unknown) })
			try {
				call.run();
				throw new AssertionError("unknown URI accepted");
			} catch (IllegalArgumentException expected) {
				// an unknown URI throws
			}
	}

	@Test
	public void fullStartAddsTheDemoAndThisAppsRowsOrReadsThisAppsScore() {
		// With an empty table a full start adds two rows, named by R.string.data_appname and
		// R.string.demo_used, in that order.
		startFull();
		try (Cursor c = db.query(APPS, null, null, null, null)) {
			assertEquals(2, c.getCount());
			c.moveToFirst();
			assertEquals(a.getString(R.string.data_appname), c.getString(c.getColumnIndex("name")));
			c.moveToNext();
			assertEquals(a.getString(R.string.demo_used), c.getString(c.getColumnIndex("name")));
		}
		ContentValues v = new ContentValues();
		v.put("score", "500");
		// Sets this game's score by name, then restarts so that the new start reads 500 into
		// app.points.
		db.update(APPS, v, "name=?", new String[] { a.getString(R.string.data_appname) });
		// The first activity's timers are cancelled before the second start.
		Game.stopTimers(a);
		a = Game.start();
		assertEquals(500, app.points);
	}

	/**
	 * Row URIs of this game and of another game, set by singlePlay.
	 */
	private Uri mine, theirs;

	/**
	 * Seeds three rows, starts the full version, opens single play from the score screen's single
	 * button and returns it; ours is the score the start reads into app.points.
	 */
	private SinglePlayActivity singlePlay(String ours, String other) {
		row("Demo Used", "0");
		theirs = row("Other Game", other);
		mine = row("Cricket Batting Practice", ours);
		startFull();
		Game.menu(a, R.id.pop_score);
		ScoreActivity s = Robolectric.buildActivity(ScoreActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The downgrade button shows in the full version; the demo hides it.
		assertEquals(View.VISIBLE, s.findViewById(R.id.downgrade).getVisibility());
		Game.touch(s.findViewById(R.id.single), MotionEvent.ACTION_DOWN);
		// Touching single closes the score screen and starts single play.
		assertTrue(s.isFinishing());
		SinglePlayActivity p = Robolectric.buildActivity(SinglePlayActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		// The second data_list entry is this game's row.
		assertEquals(mine.getLastPathSegment(), a.data_list.get(1).str_id);
		return p;
	}

	private static String text(Activity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	private static void aiTier(SinglePlayActivity p, int tier) {
		// setProgress alone does not call onStopTrackingTouch, so the listener, read from
		// SeekBar's private field, is called by hand as a finished drag would.
		SeekBar ai = p.findViewById(R.id.ai_seekbar);
		ai.setProgress(tier);
		((SeekBar.OnSeekBarChangeListener) Game.get(ai, "mOnSeekBarChangeListener")).onStopTrackingTouch(ai);
	}

	@Test
	public void singlePlayPricesTheLevelTakesThePointsAndPlaysIt() {
		SinglePlayActivity p = singlePlay("100", "50");
		Button confirm = p.findViewById(R.id.level_firm);
		// The start state prices level 1 at 16 points.
		assertEquals(p.getString(R.string.level_sel, 1, 16), text(p, R.id.sel_leveltxt));
		assertTrue(confirm.isEnabled());
		((CheckBox) p.findViewById(R.id.leftspin_check)).setChecked(true);
		((CheckBox) p.findViewById(R.id.straight_check)).setChecked(false);
		// Left spin alone is level 2 at 24 points.
		assertEquals(p.getString(R.string.level_sel, 2, 24), text(p, R.id.sel_leveltxt));
		((CheckBox) p.findViewById(R.id.leftspin_check)).setChecked(false);
		// With no ball type ticked, confirm is off.
		assertFalse(confirm.isEnabled());
		((CheckBox) p.findViewById(R.id.leftspin_check)).setChecked(true);
		aiTier(p, 1);
		// AI tier 1 makes left spin level 23 at 192, more than the 100 points held, so confirm
		// stays off.
		assertEquals(p.getString(R.string.level_sel, 23, 192), text(p, R.id.sel_leveltxt));
		assertFalse(confirm.isEnabled());
		// with nothing ticked the level keeps its ball type, and the AI tier is counted once
		((CheckBox) p.findViewById(R.id.leftspin_check)).setChecked(false);
		assertEquals(p.getString(R.string.level_sel, 23, 192), text(p, R.id.sel_leveltxt));
		((CheckBox) p.findViewById(R.id.leftspin_check)).setChecked(true);
		p.findViewById(R.id.fast_radio).performClick();
		aiTier(p, 0);
		// left spin, fast: level 16
		assertEquals(p.getString(R.string.level_sel, 16, 136), text(p, R.id.sel_leveltxt));
		// 136 is more than the 100 points held.
		assertFalse(confirm.isEnabled());
		p.findViewById(R.id.slow_radio).performClick();
		// Slow left spin at tier 0 is again the 24-point level, which 100 covers.
		assertTrue(confirm.isEnabled());

		Game.touch(confirm, MotionEvent.ACTION_DOWN);
		// 100 − 24 = 76, kept both in app.points and in this game's provider row.
		assertEquals(76, app.points);
		assertEquals("76", score(mine));
		Intent level = shadowOf(a).getNextStartedActivity();
		assertEquals(2, level.getIntExtra("level", -1));
		// Type 2, as after a passed level, opens the bought level.
		assertEquals(2, level.getIntExtra("type", -1));
		assertTrue(a.isSinglePlay);
		assertTrue(p.isFinishing());
	}

	private Intent request;
	private SinglePlayActivity p;

	/** Single play of level 23 (left spin, slow, AI 1: 192 points) with 100 points of ours and 150 of another game's, then its score_source list. */
	private AppsScoreLstVwActivity otherScores() {
		p = singlePlay("100", "150");
		// performClick toggles the boxes: straight off, left spin on.
		p.findViewById(R.id.straight_check).performClick();
		p.findViewById(R.id.leftspin_check).performClick();
		aiTier(p, 1);
		Game.touch(p.findViewById(R.id.score_source), MotionEvent.ACTION_DOWN);
		// The request is kept so its result can be handed back to single play later.
		Intent i = request = shadowOf(p).getNextStartedActivityForResult().intent;
		// The list screen is given the full price, 192, not the shortfall.
		assertEquals(192, i.getIntExtra("decrease_points", -1));
		AppsScoreLstVwActivity l = Robolectric.buildActivity(AppsScoreLstVwActivity.class, i).setup().get();
		ListView list = l.findViewById(R.id.appsScorelstView);
		// A ListView makes row views only on layout, so it is measured and laid out for getChildAt
		// to return rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 600, 800);
		return l;
	}

	private static EditText decrease(AppsScoreLstVwActivity l, int row) {
		// row counts from the list's first child, a header.
		return ((ListView) l.findViewById(R.id.appsScorelstView)).getChildAt(row).findViewById(R.id.decrease_edit);
	}

	@Test
	public void pointsFromOtherGamesCoverTheCostAndAreTakenFromTheirRows() {
		AppsScoreLstVwActivity l = otherScores();
		ListView list = l.findViewById(R.id.appsScorelstView);
		// A header and two data rows; row 1 is this game's, as data_list shows.
		assertEquals(3, list.getChildCount());
		assertEquals(a.getString(R.string.game_title), ((TextView) list.getChildAt(0).findViewById(R.id.app_nametxtvw)).getText());
		assertEquals("Other Game", ((TextView) list.getChildAt(2).findViewById(R.id.app_nametxtvw)).getText());
		// The amount still to cover starts at the full 192.
		assertEquals("192", text(l, R.id.decrease_score));
		Button confirm = l.findViewById(R.id.decrease_firm);
		assertFalse(confirm.isEnabled());
		decrease(l, 2).setText("200");
		// Typing 200 into the other game's field leaves 20 in it.
		assertEquals("20", decrease(l, 2).getText().toString());
		decrease(l, 2).setText("150");
		decrease(l, 1).setText("42");
		// 150 from the other game plus 42 of ours covers 192 exactly.
		assertEquals("0", text(l, R.id.decrease_score));
		assertTrue(confirm.isEnabled());
		Game.touch(confirm, MotionEvent.ACTION_DOWN);
		assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());

		// back in single play with no ball type ticked, confirm stays off until one is
		CheckBox leftspin = p.findViewById(R.id.leftspin_check);
		leftspin.setChecked(false);
		// Handing back RESULT_OK hides the score-source button now that the cost is covered.
		shadowOf(p).receiveResult(request, Activity.RESULT_OK, new Intent());
		assertEquals(View.INVISIBLE, p.findViewById(R.id.score_source).getVisibility());
		Button go = p.findViewById(R.id.level_firm);
		// Confirm still needs a ball type.
		assertFalse(go.isEnabled());
		leftspin.setChecked(true);
		assertTrue(go.isEnabled());
		Game.touch(go, MotionEvent.ACTION_DOWN);
		// 100 − 42 = 58 of ours is left; the other game's row goes from 150 to 0.
		assertEquals(58, app.points);
		assertEquals("0", score(theirs));
		assertEquals("58", score(mine));
		// The bought level, 23, starts.
		assertEquals(23, shadowOf(a).getNextStartedActivity().getIntExtra("level", -1));
	}

	@Test
	public void shortfallFromOtherGamesShowsTheWarning() {
		AppsScoreLstVwActivity l = otherScores();
		// as the list scrolls it hands a row's view to another row: an edit goes to the row shown
		ListView list = l.findViewById(R.id.appsScorelstView);
		// getView(1, row 2's view) fills the other game's view with this game's row, as a recycled
		// row would be.
		View mineRow = list.getAdapter().getView(1, list.getChildAt(2), list);
		((EditText) mineRow.findViewById(R.id.decrease_edit)).setText("100");
		// The edit lands in row 1's entry, not row 2's.
		assertEquals("100", a.data_list.get(1).decrease);
		assertEquals("0", a.data_list.get(2).decrease);
		// the header's view handed to a data row shows that row's empty field in black
		EditText field = list.getAdapter().getView(2, list.getChildAt(0), list).findViewById(R.id.decrease_edit);
		// Row 2's decrease of "0" shows as an empty field.
		assertEquals("", field.getText().toString());
		assertEquals(Color.BLACK, field.getCurrentTextColor());
		assertEquals("0", a.data_list.get(2).decrease);
		// 192 − 100 = 92 still to find.
		assertEquals("92", text(l, R.id.decrease_score));
		shadowOf(p).receiveResult(request, Activity.RESULT_OK, new Intent());
		// Returning with a shortfall opens a dialog naming the 92 points lacking.
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(warning);
		assertTrue(warning.isShowing());
		assertEquals(p.getString(R.string.more_score, 92), ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, p.findViewById(R.id.score_source).getVisibility());
		// score_source stays visible and confirm stays off.
		assertFalse(p.findViewById(R.id.level_firm).isEnabled());
	}

	@Test
	public void dumbAIButtonResetsEveryCell() {
		startFull();
		List<MainActivity.AIRecords> cells = Game.get(a, "crkai_list");
		// One write at (0.3, 1.0) counts in cell 380.
		a.writeCrkAIListData(0.3f, 1.0f);
		Game.menu(a, R.id.pop_score);
		ScoreActivity s = Robolectric.buildActivity(ScoreActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		Game.touch(s.findViewById(R.id.dumbai), MotionEvent.ACTION_DOWN);
		assertTrue(s.isFinishing());
		// After the button the cell reads 0 blocked of total 1.
		assertEquals(0, cells.get(380).blocked);
		assertEquals(1, cells.get(380).total);
	}
}
