/*
 * Stand-in for the device that runs the app: under Robolectric it keeps the stack of activities the
 * app starts (start, for-result, clear-top, finish), runs the background tasks and the main looper
 * until the app is idle, refuses network calls on the main thread as a phone does, and draws the
 * screen in front into a PNG. Used by the start command (VisorHost) and by the tests; it is not part
 * of the app.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class Device {
	public static final int WIDTH = 480;
	public static final int HEIGHT = 800;

	private static class Entry {
		ActivityController<? extends Activity> controller;
		int requestCode;
		boolean resumed;
		boolean stopped;

		void pause() {
			if (resumed) {
				controller.pause();
				resumed = false;
			}
		}

		void close() {
			pause();
			if (!stopped) {
				controller.stop();
			}
			controller.destroy();
		}
	}

	private final List<Entry> stack = new ArrayList<Entry>();
	/** Told of every screen the app opens, once it is set up. */
	public java.util.function.Consumer<Activity> screenListener;
	/** Intents the app sent to other apps (browser, mail). */
	public final List<Intent> externalIntents = new ArrayList<Intent>();
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	public Device() {
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// As a phone does for an app that targets Android 3 or later: no network on the main thread.
		// The JVM's own selector is kept aside once: each Robolectric sandbox loads this class anew.
		Object network = System.getProperties().computeIfAbsent("host.network", k -> ProxySelector.getDefault());
		ProxySelector.setDefault(new MainThreadPolicy((ProxySelector) network));
	}

	private static class MainThreadPolicy extends ProxySelector {
		final ProxySelector network;

		MainThreadPolicy(ProxySelector theNetwork) {
			network = theNetwork;
		}

		@Override
		public List<Proxy> select(URI theUri) {
			// Only connections that ask the default ProxySelector, such as URL connections, are
			// refused here; Android's StrictMode also refuses DNS lookups and other socket use on
			// the main thread.
			if (Looper.getMainLooper().isCurrentThread()) {
				throw new NetworkOnMainThreadException();
			}
			return network.select(theUri);
		}

		@Override
		public void connectFailed(URI theUri, SocketAddress theAddress, IOException theFailure) {
			network.connectFailed(theUri, theAddress, theFailure);
		}
	}

	/** Starts the manifest's launcher and follows the app until it is idle. */
	public Activity launch(Class<? extends Activity> theLauncher) {
		start(new Intent(RuntimeEnvironment.getApplication(), theLauncher), -1);
		return settle();
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Runs background work and the main looper, and follows started and finished activities. */
	public Activity settle() {
		long end = System.currentTimeMillis() + 60000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = followActivities();
			boolean busy = executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
			quiet = (changed || busy) ? 0 : quiet + 1;
			if (quiet < 3) {
				sleep(20);
			}
		}
		return front();
	}

	private boolean followActivities() {
		boolean changed = false;
		Activity top = front();
		if (top == null) {
			return false;
		}
		ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
		while (next != null) {
			// An intent with no component is only recorded and never resolved, so an implicit
			// intent that one of the app's own activities would answer on a phone also ends up
			// here.
			if (next.intent.getComponent() == null) {
				externalIntents.add(next.intent);
			} else {
				start(next.intent, next.requestCode);
			}
			changed = true;
			next = shadowOf(front()).getNextStartedActivityForResult();
		}
		for (int i = stack.size() - 2; i >= 0; i--) {
			if (stack.get(i).controller.get().isFinishing()) {
				stack.remove(i).close();
				changed = true;
			}
		}
		while (!stack.isEmpty() && front().isFinishing()) {
			Entry done = stack.remove(stack.size() - 1);
			Activity finished = done.controller.get();
			done.close();
			if (!stack.isEmpty()) {
				Entry below = stack.get(stack.size() - 1);
				// The result reaches the activity below before its restart and start; on Android
				// onActivityResult comes after onStart, just before onResume.
				if (done.requestCode >= 0) {
					ShadowActivity shadow = shadowOf(finished);
					shadowOf(below.controller.get()).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
				}
				below.controller.restart().start().resume();
				below.resumed = true;
				below.stopped = false;
			}
			changed = true;
		}
		return changed;
	}

	private void start(Intent theIntent, int theRequestCode) {
		// Only FLAG_ACTIVITY_CLEAR_TOP is read, and the found activity is always closed and
		// started anew; Android keeps it and calls onNewIntent when FLAG_ACTIVITY_SINGLE_TOP is
		// also set, and other flags change nothing here.
		if ((theIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().getClass().getName().equals(theIntent.getComponent().getClassName())) {
					while (stack.size() > i) {
						stack.remove(stack.size() - 1).close();
					}
					break;
				}
			}
		}
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.pause();
		}
		Entry entry = new Entry();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(theIntent.getComponent().getClassName());
			entry.controller = Robolectric.buildActivity(type, theIntent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		entry.requestCode = theRequestCode;
		stack.add(entry);
		entry.controller.setup();
		entry.resumed = true;
		if (screenListener != null) {
			screenListener.accept(entry.controller.get());
		}
		if (below != null && !below.stopped) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	/** Presses the back key on the screen in front: the key events reach onKeyDown/onKeyUp as on a phone. */
	public Activity back() {
		front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return settle();
	}

	/** Turns the device: the screen in front is recreated as on a configuration change. */
	public Activity rotate() {
		stack.get(stack.size() - 1).controller.recreate();
		return settle();
	}

	/** Clicks a view of the screen in front (or of a dialog) and lets the app settle. */
	public Activity click(View theView) {
		theView.performClick();
		return settle();
	}

	/** The title the common frame shows, or the activity's own title. */
	public static String title(Activity theActivity) {
		TextView title = theActivity.findViewById(com.quamelix.visorphone.R.id.commonFrameTitle);
		return title != null ? String.valueOf(title.getText()) : String.valueOf(theActivity.getTitle());
	}

	/** Draws the screen in front, and the dialog over it if one shows, into target/screens/NAME.png. */
	public File snapshot(String theName) {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(front().getWindow().getDecorView(), canvas, WIDTH, HEIGHT);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
			View decor = dialog.getWindow().getDecorView();
			decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH - 40, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(HEIGHT - 40, View.MeasureSpec.AT_MOST));
			decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
			canvas.translate((WIDTH - decor.getMeasuredWidth()) / 2f, (HEIGHT - decor.getMeasuredHeight()) / 2f);
			decor.draw(canvas);
		}
		File file = new File("target/screens/" + theName + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	private static void draw(View theView, Canvas theCanvas, int theWidth, int theHeight) {
		theView.measure(View.MeasureSpec.makeMeasureSpec(theWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(theHeight, View.MeasureSpec.EXACTLY));
		theView.layout(0, 0, theWidth, theHeight);
		theView.draw(theCanvas);
	}

	public void shutdown() {
		while (!stack.isEmpty()) {
			stack.remove(stack.size() - 1).close();
		}
		executor.shutdownNow();
	}

	private static void sleep(long theMillis) {
		try {
			Thread.sleep(theMillis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
