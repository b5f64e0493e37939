/*
 * Launches MainActivity and follows its start-up: a loading dialog titled with the app name shows,
 * the meshes load, the AI file is written and read back, and the dialog closes. It then checks
 * which external files directory the application picks as its storage path.
 */
package telsavex.DemoCricketPractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest {

	@Test
	public void startShowsLoadingDialogLoadsMeshesAndAIFileThenClosesDialog() {
		MainActivity a = Game.launch();
		BaseApplication app = (BaseApplication) a.getApplication();
		Game.waitFor(app::isWaiting, 5000);
		Dialog dialog = app.mCustomizeDialog;
		assertTrue(dialog.isShowing());
		assertEquals(a.getString(R.string.app_name),
				((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());

		Game.waitFor(() -> !app.isWaiting(), 20000);
		assertFalse(dialog.isShowing());
		assertTrue((int) Game.get(a, "load_count") > 3);
		OpenGLRenderer r = Game.get(a, "renderer");
		for (String mesh : new String[] { "ball1_mesh", "bat_mesh", "cricketbat_mesh", "speaker_mesh",
				"cross_mesh", "pbox_mh", "bracket_mh", "ptube_mh" })
			assertNotNull(mesh, Game.get(r, mesh));
		// 5000 bytes yield 625 records, 8 bytes each, which is the 25 by 25 grid of cells.
		File ai = new File(app.sd_path, "DemoCricketBattingPractice.dat");
		assertEquals(5000, ai.length());
		assertEquals(625, ((java.util.List<?>) Game.get(a, "crkai_list")).size());

		// a device whose first storage is missing lists it as null: the other one is used
		File card = new File(app.sd_path, "card");
		// The first directory is reported as null, and AccessStoredFilePath must then set sd_path
		// to the second one.
		app.AccessStoredFilePath(new ContextWrapper(a) {
			@Override
			public File[] getExternalFilesDirs(String type) {
				return new File[] { null, card };
			}
		});
		assertEquals(card.getPath(), app.sd_path);
	}
}
