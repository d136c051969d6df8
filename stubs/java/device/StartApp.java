// Starts the app as a device would, with the content server stand-in running: the launcher's
// SplashScreenActivity under Robolectric (the app's host here), its first-launch sync left to
// finish, then Proceed tapped. It prints what each screen shows and saves a picture of each under
// the folder it is given. It is a runner, not a test.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.cysanex.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(String[] args) {
		// Robolectric loads this class again in its sandbox, so the folders go by system properties.
		System.setProperty("device.content", args[0]);
		System.setProperty("device.pictures", args[1]);
		org.junit.runner.Result result = new JUnitCore().run(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		int port = Uri.parse(Device.app().getString(R.string.live_server_url)).getPort();
		ContentServer server = new ContentServer(new File(System.getProperty("device.content")), port);
		server.start();
		try {
			final Activity splash = Device.launch();
			show(splash, "1-splash");
			Device.waitFor(() -> splash.findViewById(R.id.btnProceed).getVisibility() == View.VISIBLE);
			show(splash, "2-synced");
			splash.findViewById(R.id.btnProceed).performClick();
			Activity landing = Device.next();
			GridView exhibitors = (GridView) landing.findViewById(R.id.exhibitorGridViewContainer);
			Device.waitFor(() -> exhibitors.getChildCount() > 0);
			// Picasso loads the logos on its own threads.
			long logosLoaded = System.currentTimeMillis() + 1000;
			Device.waitFor(() -> System.currentTimeMillis() > logosLoaded);
			show(landing, "3-landing");
			landing.findViewById(R.id.btnDelegates).performClick();
			GridView delegates = (GridView) landing.findViewById(R.id.delegatesGridViewContainer);
			Device.waitFor(() -> delegates.getChildCount() > 0);
			show(landing, "4-landing-delegates");
		} finally {
			server.stop();
		}
	}

	static void show(Activity activity, String name) throws Exception {
		Device.idle();
		System.out.println(Device.describe(activity));
		File png = new File(System.getProperty("device.pictures"), name + ".png");
		Device.picture(activity, png);
		System.out.println("  picture: " + png);
	}
}
