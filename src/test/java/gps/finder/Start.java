/*
 * Drives MainActivity as a launcher would. network and wifi replace the shadowed
 * ConnectivityManager and WifiManager state for the whole application; launch sets Wi-Fi, builds
 * the activity, then pumps the main looper until the reply line appears.
 */
package gps.finder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start under Robolectric, standing in for the device and its launcher: connects Wi-Fi, starts
 * MainActivity with the URL given as -Durl=... (none: no data) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws InterruptedException
	{
		// With no url property the activity gets no data and only the connection summary is
		// printed.
		System.out.println(launch(System.getProperty("url")));
	}

	// Sets the device's network of the given type to state, connected or disconnected.
	static NetworkInfo network(int type, NetworkInfo.DetailedState state)
	{
		// Subtype 0 and available true; the coarse state follows the detailed one, so any detailed
		// state other than CONNECTED becomes DISCONNECTED.
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, type, 0, true,
			state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED
				: NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type, info);
		// Returned so callers can set extra info or subtype afterwards, as NetworkTest does.
		return info;
	}

	// Connects Wi-Fi to the network ssid at rssi dBm and the given link speed.
	static void wifi(String ssid, int rssi, int linkSpeed)
	{
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setRssi(rssi);
		shadowOf(info).setLinkSpeed(linkSpeed);
		shadowOf((WifiManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.CONNECTED);
	}

	// Connects Wi-Fi "home" at -60dBm and 72, starts MainActivity and waits a few seconds at most
	// for the reply.
	static String launch(String url) throws InterruptedException
	{
		wifi("home", -60, 72);
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(context, MainActivity.class);
		if(url != null)
		{
			intent.setData(Uri.parse(url));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// setContentView placed the TextView as the only child of the content frame.
		TextView text = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Waits up to 50 rounds of 100 ms, about 5 seconds, stopping once the "\n" that prefixes
		// the reply appears; with no url it does not wait.
		for(int i = 0; url != null && i < 50 && !text.getText().toString().contains("\n"); i++)
		{
			Thread.sleep(100);
			// The worker's runOnUiThread post sits on the main looper until idle runs it.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return text.getText().toString();
	}
}
