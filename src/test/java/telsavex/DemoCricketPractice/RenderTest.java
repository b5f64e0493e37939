/*
 * Loads the game, renders it through OpenGLRenderer at an 800x480 size, and counts the GL calls
 * that one frame makes. frame() hands Game.gl a list and returns the call names gathered in it, so
 * each test checks draws or texture deletes by counting those names.
 */
package telsavex.DemoCricketPractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {
	private MainActivity a;
	private OpenGLRenderer r;

	@Before
	public void loadAndRender() {
		a = Game.start();
		r = Game.render(a, 800, 480);
	}

	private List<String> frame() {
		List<String> calls = new ArrayList<String>();
		r.onDrawFrame(Game.gl(calls));
		return calls;
	}

	@Test
	public void callbacksTextureThePlanesAndMeshesAndDrawTheScene() {
		for (String plane : new String[] { "Back_plane", "cricket_plane" })
			assertNotNull(Game.get(Game.get(r, plane), "bitmap"));
		assertEquals(512, ((Bitmap) Game.get(Game.get(r, "Back_plane"), "bitmap")).getWidth());
		for (String mesh : new String[] { "ball1_mesh", "bat_mesh", "cricketbat_mesh", "pbox_mh", "bracket_mh", "ptube_mh" })
			assertEquals(mesh, 1, ((List<?>) Game.get(Game.get(r, mesh), "textures1")).size());
		assertNotNull(Game.get(r, "shadow_plane"));
		// the machine, tube, bracket, sign ball, ball and bat
		assertEquals(6, Collections.frequency(frame(), "glDrawElements"));
	}

	@Test
	public void backPlaneTextIsRedrawnOnlyWhileThereIsText() {
		r.SetAttachedString("3/5");
		// With attached text, each frame deletes one texture; once Obj3DInitial(null) has run, a
		// frame deletes none.
		assertEquals(1, Collections.frequency(frame(), "glDeleteTextures"));
		r.Obj3DInitial(null);
		assertEquals(0, Collections.frequency(frame(), "glDeleteTextures"));
	}

	@Test
	public void muteIconsAreDrawnOnlyWhileMuted() {
		a.isMute = true;
		// While muted, the frame draws two more elements than the usual six.
		assertEquals(8, Collections.frequency(frame(), "glDrawElements"));
		a.isMute = false;
		assertEquals(6, Collections.frequency(frame(), "glDrawElements"));
	}

	@Test
	public void captureFrameStoresTheSurfaceWithoutTheBat() {
		assertNull(a.startbp);
		r.bCapture = true;
		// A capture frame draws five, leaving out the bat, clears bCapture and stores a bitmap in
		// startbp at the size given to Game.render.
		assertEquals(5, Collections.frequency(frame(), "glDrawElements"));
		assertFalse(r.bCapture);
		assertEquals(800, a.startbp.getWidth());
		assertEquals(480, a.startbp.getHeight());
	}
}
