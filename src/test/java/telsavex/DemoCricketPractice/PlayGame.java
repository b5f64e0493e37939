package telsavex.DemoCricketPractice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the game under Robolectric as the launcher would and
 * prints what its screen shows once loading is over. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {

	@Test
	public void play() {
		MainActivity a = Game.start();
		System.out.println("== " + a.getTitle() + ": loading done, dialog closed ==");
		print(a.getWindow().getDecorView(), "");
		System.out.println("== after a tap: the between-ball menu ==");
		print(Game.tap(a).getContentView(), "");
	}

	/**
	 * Hidden views are skipped with their whole subtree. Only views with an app id or text are
	 * printed, and unnamed containers add no indent, so the tree stays shallow.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Only ids whose top byte is 0x7f (the app's own package, e.g. 0x7f0a0012 >>> 24 == 0x7f)
		// are looked up by name. Framework and generated ids print without a name.
		String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (!name.isEmpty() || !text.isEmpty())
			System.out.println(indent + v.getClass().getSimpleName() + " " + name + text + " " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), name.isEmpty() ? indent : indent + "  ");
	}
}
