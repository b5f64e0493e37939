package telsavex.DemoCricketPractice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test helpers: start the game as the launcher does, wait on the main looper while the game's
 * timers run in real time, read the game's private state, and play the GL thread's part. Holds
 * the tests' stand-ins: a GL10 stand-in that draws nothing (gl) and the media info that
 * ShadowMediaPlayer is given for every sound (launch).
 */
final class Game {
	/** The controller of the last MainActivity launched, for the lifecycle steps a test takes. */
	static ActivityController<MainActivity> controller;

	private Game() {
	}

	/** Launches the manifest's launcher activity and waits until its loading dialog is gone. */
	static MainActivity start() {
		MainActivity a = launch();
		// Both the waiting flag and loadingTimer must clear. The game's timers run on real
		// threads, so the wait is in real time.
		waitFor(() -> !((BaseApplication) a.getApplication()).isWaiting() && get(a, "loadingTimer") == null, 20000);
		return a;
	}

	static MainActivity launch() {
		// MediaPlayer.create gives null under Robolectric unless the media is known.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The intent carries the launcher's action, category and manifest component, as a launch
		// from the home screen would.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// Kept so that a test can drive the lifecycle later, for example with pause().
		controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		return controller.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until cond holds; fails after ms milliseconds. */
	static void waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Posted work runs before each check, and the sleep gives the Timer threads time
			// between idles.
			idle();
			if (cond.getAsBoolean())
				return;
			// The condition is checked before the deadline, so a condition that holds at the
			// deadline still passes.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * A GL10 stand-in for tests: it answers every call with a default and draws nothing. When
	 * calls is given, it notes the name of each call there.
	 */
	static GL10 gl(List<String> calls) {
		return (GL10) Proxy.newProxyInstance(Game.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, m, args) -> {
					if (calls != null)
						calls.add(m.getName());
					// Returning null for a boolean or int result would throw on unboxing. Other
					// calls return void or an object.
					return m.getReturnType() == boolean.class ? Boolean.FALSE
							: m.getReturnType() == int.class ? Integer.valueOf(0) : null;
				});
	}

	/** Does the GL thread's part: the three renderer callbacks over a w x h surface. */
	static OpenGLRenderer render(MainActivity a, int w, int h) {
		OpenGLRenderer r = get(a, "renderer");
		GL10 gl = gl(null);
		r.onSurfaceCreated(gl, null);
		r.onSurfaceChanged(gl, w, h);
		r.onDrawFrame(gl);
		return r;
	}

	/** Cancels every Timer the objects hold, so that no test's timers reach the next test. */
	static void stopTimers(Object... objs) {
		for (Object o : objs)
			for (Class<?> c = o == null ? null : o.getClass(); c != null; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (f.getType() == Timer.class) {
						Timer t = get(o, f.getName());
						if (t != null)
							t.cancel();
					}
	}

	/** Taps the game's screen, as the player does between balls to open the menu, and gives the menu. */
	static PopupWindow tap(MainActivity a) {
		// The menu opens on the finger's lift, at (10, 10).
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		return get(a, "PopUp");
	}

	/** Opens the menu and clicks its button. */
	static void menu(MainActivity a, int button) {
		tap(a).getContentView().findViewById(button).performClick();
	}

	/** Sends a touch event of the given action to the view. */
	static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		try {
			// field searches superclasses, so inherited private fields can be reached too.
			return (T) field(o.getClass(), name).get(o);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls the object's own method of that name, private or not. */
	@SuppressWarnings("unchecked")
	static <T> T call(Object o, String name, Object... args) {
		// Only the object's own class is searched, and the first method with the name and argument
		// count is taken. Overloads of equal arity are not told apart.
		for (Method m : o.getClass().getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				try {
					m.setAccessible(true);
					return (T) m.invoke(o, args);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
		throw new AssertionError("no method " + name);
	}

	static void set(Object o, String name, Object value) {
		try {
			// Field.set unboxes, so an Integer can be stored in an int field.
			field(o.getClass(), name).set(o, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name) {
		for (; c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		throw new AssertionError("no field " + name);
	}
}
