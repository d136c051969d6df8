// Stands in for the parts of an Android device that Robolectric leaves out: it starts the app from
// its launcher entry, brings up each Activity and Service that the app starts (Robolectric only
// records those calls), lets the main looper run while the app's background work goes on, and shows
// a screen as text and as a PNG picture.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Device {

	static final long TIMEOUT_MILLIS = 120000;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the Activity that the manifest's MAIN/LAUNCHER entry names. */
	public static Activity launch() {
		return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** Brings up the Activity that the intent names, as the device's activity manager would. */
	public static Activity start(Intent intent) {
		// Only an intent that names a component is brought up, looked up by its class name.
		// Android would also resolve an implicit intent through the manifest's filters; here
		// getComponent() gives null for one and the call fails.
		return Robolectric.buildActivity(component(intent).asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * Brings up the Services the app started, then the next Activity it started; null when it
	 * started none.
	 */
	public static Activity next() {
		idle();
		startServices();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	public static void startServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			// Each recorded start builds a new Service with start id 1. Android keeps one running
			// instance, calls onStartCommand on it again and gives each start a higher id.
			Robolectric.buildService(component(intent).asSubclass(Service.class), intent).create()
					.startCommand(0, 1);
		}
	}

	/** Runs what is due on the main looper, letting 50 ms pass. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Lets the main looper run until the condition holds; false when it never did. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The texts and images the screen shows, one line each, in the order they are laid out. */
	public static String describe(Activity activity) {
		StringBuilder text = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		describe(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	static void describe(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("  ").append(view.getClass().getSimpleName()).append(": ")
					.append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			text.append("  image ").append(view.getId() == View.NO_ID ? "" : app().getResources()
					.getResourceEntryName(view.getId())).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** Draws the screen into a PNG file. */
	public static void picture(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static Class<?> component(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
