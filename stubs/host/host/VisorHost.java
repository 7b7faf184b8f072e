/*
 * The start command: stand-in for a phone running the app. It starts the LGWS stand-in on 127.0.0.1,
 * points the JVM's HTTP proxy settings at it (the app keeps its own server names), runs the launcher of
 * the manifest under Robolectric, prints every screen the app reaches (activity and title) and writes a
 * PNG of it under target/screens/.
 */
package host;

import android.app.Activity;

import com.quamelix.visorphone.activities.LGSplashActivity;
import com.quamelix.visorphone.model.LGEdicion;

import lgws.LGWSStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisorHost {

	public static void main(String[] args) {
		LGWSStandIn service = LGWSStandIn.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
		Result result = new JUnitCore().run(VisorHost.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		service.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		final Device device = new Device();
		final int[] count = {0};
		device.screenListener = new java.util.function.Consumer<Activity>() {
			@Override
			public void accept(Activity theActivity) {
				count[0]++;
				String name = String.format("%02d-%s", count[0], theActivity.getClass().getSimpleName());
				System.out.println("screen: " + theActivity.getClass().getSimpleName() + " - title \""
						+ Device.title(theActivity) + "\" - " + device.snapshot(name));
			}
		};
		Activity front = device.launch(LGSplashActivity.class);
		String name = String.format("%02d-%s", count[0], front.getClass().getSimpleName());
		System.out.println("shown: " + front.getClass().getSimpleName() + " - title \"" + Device.title(front)
				+ "\" - " + device.snapshot(name));
		for (LGEdicion edicion : LGEdicion.getSharedInstance().getEdiciones()) {
			System.out.println("  edicion: " + edicion.getNombre() + " - " + edicion.getFechaLarga());
		}
		device.shutdown();
	}
}
