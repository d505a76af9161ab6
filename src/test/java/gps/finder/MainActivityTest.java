/*
 * Launches MainActivity against a local server replying "a;b" and expects the Wi-Fi summary, a
 * newline, then the reply as "a;b;".
 */
package gps.finder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsStateAndReply() throws Exception
	{
		assertEquals("wifi,CONNECTED,home,-60dBm,72Mbps\na;b;",
			Start.launch(NetworkTest.serve("a;b")));
	}
}
