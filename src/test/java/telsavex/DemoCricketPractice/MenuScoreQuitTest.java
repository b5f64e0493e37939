/*
 * Drives the between-balls menu, the screens it opens, and the ways of leaving. The menu offers
 * about, mute and score; the score screen mirrors and changes settings held on MainActivity and
 * BaseApplication. Two Back presses between balls, or a pause from outside, finish the activity
 * and save settings to SharedPreferences and to a cell file in sd_path, which the next start must
 * read back. Two Back presses on a level screen end the game with the game-over screen.
 */
package telsavex.DemoCricketPractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuScoreQuitTest {
	private MainActivity a;
	private BaseApplication app;

	@Before
	public void start() {
		a = Game.start();
		app = (BaseApplication) a.getApplication();
	}

	@After
	public void stop() {
		Game.stopTimers(a);
	}

	@Test
	public void tapBetweenBallsOpensTheMenuWithAboutMuteAndScore() {
		PopupWindow menu = Game.tap(a);
		assertTrue(menu.isShowing());
		assertEquals(a.getString(R.string.menu_about), ((TextView) menu.getContentView().findViewById(R.id.pop_about)).getText());
		menu.getContentView().findViewById(R.id.pop_mute).performClick();
		assertTrue(a.isMute);
		// Choosing an item closes the menu; Game.menu taps again to reopen it.
		assertFalse(menu.isShowing());
		Game.menu(a, R.id.pop_mute);
		assertFalse(a.isMute);

		Game.menu(a, R.id.pop_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		// Contact closes the dialog and opens a share chooser.
		about.findViewById(R.id.contact).performClick();
		assertFalse(about.isShowing());
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// no menu while a ball is in play
		Game.set(a, "PopUp", null);
		// PopUp is cleared first, so the null below shows no new menu was made.
		a.bSwingBreak = false;
		assertNull(Game.tap(a));
	}

	@Test
	public void scoreScreenShowsPointsAndSettingsAndBackAppliesThem() {
		app.points = 123;
		app.fromstart = false;
		a.isMuteCrowd = true;
		Game.menu(a, R.id.pop_score);
		Intent i = shadowOf(a).getNextStartedActivity();
		ScoreActivity s = Robolectric.buildActivity(ScoreActivity.class, i).setup().get();
		assertEquals(a.getString(R.string.app_name), s.getTitle().toString());
		assertEquals(a.getString(R.string.score) + "123", ((TextView) s.findViewById(R.id.score)).getText().toString());
		CheckBox startset = s.findViewById(R.id.startset), muteset = s.findViewById(R.id.muteset);
		// startset shows the inverse of fromstart; muteset shows the crowd mute.
		assertTrue(startset.isChecked());
		assertTrue(muteset.isChecked());
		// With the demo limit in place these three buttons are hidden.
		for (int id : new int[] { R.id.downgrade, R.id.single, R.id.dumbai })
			assertEquals(View.GONE, s.findViewById(id).getVisibility());
		// the buttons are sized once, however often the window's focus comes and goes
		s.onWindowFocusChanged(true);
		int height = s.findViewById(R.id.single).getLayoutParams().height;
		s.onWindowFocusChanged(false);
		s.onWindowFocusChanged(true);
		assertEquals(height, s.findViewById(R.id.single).getLayoutParams().height);

		muteset.setChecked(false);
		// Each box applies to the game as soon as it changes.
		assertFalse(a.isMuteCrowd);
		startset.setChecked(false);
		assertTrue(app.fromstart);
		app.failedlevel = 5;
		s.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
		// With fromstart now set, leaving the screen resets the failed level from 5 to 1.
		assertEquals(1, app.failedlevel);
	}

	private void changeSettings() {
		a.isMute = true;
		a.isMuteCrowd = true;
		app.points = 4321;
		app.fromstart = false;
		app.failedlevel = 6;
		app.leveldown = true;
		app.failtimes = 2;
		((char[]) Game.get(a, "rectjp_lst"))[3] = 77;
		// Besides the angle entry saved as "recent angle3", cell 7's blocked count is changed so
		// the data file can be checked.
		Game.<List<MainActivity.AIRecords>>get(a, "crkai_list").get(7).blocked = 9;
	}

	private void assertSettingsSaved() throws Exception {
		SharedPreferences p = a.getSharedPreferences("DemoCricketPractice", 0);
		// Mute is stored as 1 for true.
		assertEquals(1, p.getInt("Mute", 0));
		assertEquals(4321, p.getInt("Total Points", 0));
		assertEquals(77, p.getInt("recent angle3", 0));
		try (RandomAccessFile f = new RandomAccessFile(new File(app.sd_path, "DemoCricketBattingPractice.dat"), "r")) {
			// Cell 7's blocked count is read as an int at byte 7 * 8 = 56.
			f.seek(7 * 8);
			assertEquals(9, f.readInt());
		}
		// a new start reads them back
		app.points = 0;
		app.fromstart = true;
		app.failedlevel = 0;
		app.leveldown = false;
		app.failtimes = 0;
		MainActivity again = Game.start();
		Game.stopTimers(again);
		assertTrue(again.isMute);
		assertTrue(again.isMuteCrowd);
		assertEquals(4321, app.points);
		assertFalse(app.fromstart);
		assertEquals(6, app.failedlevel);
		assertTrue(app.leveldown);
		assertEquals(2, app.failtimes);
		assertEquals(77, ((char[]) Game.get(again, "rectjp_lst"))[3]);
		assertEquals(9, Game.<List<MainActivity.AIRecords>>get(again, "crkai_list").get(7).blocked);
	}

	@Test
	public void backTwiceBetweenBallsQuitsAndSavesSettings() throws Exception {
		Game.render(a, 800, 480);
		changeSettings();
		a.bSwingBreak = false;
		// While a ball is in play Back is ignored, so no toast shows.
		a.onBackPressed();
		assertNull(ShadowToast.getLatestToast());
		a.bSwingBreak = true;
		a.onBackPressed();
		// The first press between balls only warns.
		assertEquals(a.getString(R.string.escape_again), ShadowToast.getTextOfLatestToast());
		// After 2.1 s the warning has lapsed, so the next press warns again instead of quitting.
		Game.idleFor(2100);
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		// Two presses close together finish the activity.
		assertTrue(a.isFinishing());
		assertSettingsSaved();
	}

	@Test
	public void leavingTheAppFromOutsideSavesSettings() throws Exception {
		Game.render(a, 800, 480);
		changeSettings();
		// the music volume the player had before the game, which the game halved
		Game.set(a, "cur_volume", 3);
		// A pause finishes the game, puts the music volume back to 3 and saves settings.
		Game.controller.pause();
		assertTrue(a.isFinishing());
		assertEquals(3, ((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		assertSettingsSaved();
	}

	@Test
	public void backTwiceOnTheLevelScreenStopsTheGame() {
		Game.menu(a, R.id.pop_start);
		TransparentActivity level = Robolectric.buildActivity(TransparentActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		level.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertFalse(level.isFinishing());
		// The first Back only warns.
		assertEquals(a.getString(R.string.escape_again), ShadowToast.getTextOfLatestToast());
		level.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(level.isFinishing());
		// Teardown only covers a, so the level screen's timers are cancelled here.
		Game.stopTimers(level);
		// A game-over screen, type 0, is started; the ball timer is gone and bSwingBreak is set.
		Intent over = shadowOf(a).getNextStartedActivity();
		assertEquals(TransparentActivity.class.getName(), over.getComponent().getClassName());
		assertEquals(0, over.getIntExtra("type", -1));
		assertTrue(a.bSwingBreak);
		assertNull(Game.get(a, "mBallTimer"));
	}
}
