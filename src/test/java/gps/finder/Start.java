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
		System.out.println(launch(System.getProperty("url")));
	}

	// Connects Wi-Fi "home" at -60dBm and 72, starts MainActivity and waits a few seconds at most
	// for the reply.
	static String launch(String url) throws InterruptedException
	{
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
			.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setRssi(-60);
		shadowOf(info).setLinkSpeed(72);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		Intent intent = new Intent(context, MainActivity.class);
		if(url != null)
		{
			intent.setData(Uri.parse(url));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TextView text = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for(int i = 0; url != null && i < 50 && !text.getText().toString().contains("\n"); i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return text.getText().toString();
	}
}
