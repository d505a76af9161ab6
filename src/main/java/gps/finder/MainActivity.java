/*
 * Shows one TextView with the connection summary from Network; when the launching intent carries a
 * data URL, a worker thread reads it and the UI thread appends the reply.
 */
package gps.finder;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the connection state and, when started with a URL as its data, the reply read from it.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final Network network = new Network(this);
		final TextView text = new TextView(this);
		text.setText(network.isConnectingToInternet());
		setContentView(text);
		final String url = getIntent().getDataString();
		if(url != null)
		{
			// Android refuses network calls on the main thread.
			new Thread(new Runnable()
			{
				public void run()
				{
					final String reply = network.readURL(url);
					// Views may only be touched on the UI thread, so the append is posted back
					// there.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							text.append("\n" + reply);
						}
					});
				}
			}).start();
		}
	}
}
