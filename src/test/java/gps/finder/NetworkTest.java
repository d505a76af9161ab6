/*
 * Checks Network under Robolectric: connection summaries from shadowed Wi-Fi and mobile state,
 * replies read from a local HTTP server, and a file written then read back. Device state is set
 * through Start's helpers.
 */
package gps.finder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	/**
	 * JUnit makes a new instance per test, so each test gets its own Network.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final Network network = new Network(context);

	// Serves reply at every path on 127.0.0.1 and returns its URL.
	static String serve(final String reply) throws Exception
	{
		// Port 0 lets the system pick a free port; the "/" context answers every path, so pos.php
		// gets the same reply.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			byte[] body = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/pos.php";
	}

	@Test
	public void connectionState()
	{
		// The SSID "ho;m,e" is expected back as "home", so ';' and ',' are dropped from it before
		// the fields are joined with commas.
		Start.wifi("ho;m,e", -70, 54);
		assertEquals("wifi,CONNECTED,home,-70dBm,54Mbps", network.isConnectingToInternet());

		Start.network(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.DISCONNECTED);
		NetworkInfo mobile = Start.network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.DetailedState.CONNECTED);
		mobile.setExtraInfo("internet");
		mobile.setSubtype(TelephonyManager.NETWORK_TYPE_LTE, "LTE");
		// With Wi-Fi disconnected the summary comes from mobile; LTE is expected as 4G with 10000
		// twice, while NR below gives "??" in those fields.
		assertEquals("gsm,CONNECTED,internet,LTE,4G,10000,10000", network.isConnectingToInternet());
		mobile.setSubtype(TelephonyManager.NETWORK_TYPE_NR, "NR");
		assertEquals("gsm,CONNECTED,internet,NR,??,??,??", network.isConnectingToInternet());

		Start.network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.DetailedState.DISCONNECTED);
		assertEquals("no", network.isConnectingToInternet());

		// A Wi-Fi-only device
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
			.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals("no", network.isConnectingToInternet());
	}

	@Test
	public void readURL() throws Exception
	{
		// Empty fields are expected to become a space, and text after the last ';', here
		// "c<!DOCTYPE x", to be dropped.
		assertEquals("a; ;b;", network.readURL(serve("a;;b;c<!DOCTYPE x")));
		assertEquals("??", network.readURL(serve("no semicolon")));
		assertEquals("a;", network.readURL(serve("<!DOCTYPE html>x;a")));
		assertEquals("??", network.readURL(serve("a; Notice: y;")));
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		// Binding and closing a socket leaves a port with nothing listening, so the connection
		// fails and "??" is expected.
		assertEquals("??", network.readURL("http://127.0.0.1:" + port + "/"));
	}

	@Test
	public void fileWriteAndRead() throws Exception
	{
		Network.file_write("notes.txt", "first line\nsecond", context);
		assertEquals("first line\nsecond\n", Network.file_read("notes.txt", context));
		try
		{
			Network.file_read("never.txt", context);
			// Thrown inside try but not caught, since the catch only takes FileNotFoundException.
			throw new AssertionError("no FileNotFoundException");
		}
		catch (FileNotFoundException e)
		{
		}
	}
}
