/*
 * Describes the device's current network link as one comma-separated line, and fetches text from a
 * URL, reducing the reply to semicolon-terminated fields. isConnectingToInternet asks the Wi-Fi
 * and connectivity services, through the stored context, which link is up and keeps the result in
 * con. readURL runs an HTTP GET and turns failures or PHP-style error text into "??". When a
 * system service or object is missing, crash adds a code to a private log file, shows and logs it,
 * and exits when BuildConfig.DEBUG is set.
 */
package gps.finder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Network {
	
	List<ScanResult> results;
	private Context   mcontext = null;
	/**
	 * Last description built by isConnectingToInternet, "??" until the first call.
	 */
	private String    con = "??";
	private String    cono = con;
	int size = 0;

	/**
	 * The context serves system services, private files and toasts for every method here.
	 */
	public Network(Context context){
		mcontext = context;
	}
	//-------------------------------------------------------------------------------------------
	
	private void crash(String ss)
	{
		String s = "";
		try
		{
			// On the first crash the file is absent, so s stays empty and the log starts with this
			// code alone.
			s = file_read("GPS-GROUP-crash.org",mcontext);
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		// Newest code goes first, so the file grows as a history, e.g. an old "crash: NW 1,\n"
		// becomes "crash: NW 2,crash: NW 1,\n".
		s = "crash: "+ss + "," + s;
        Toast.makeText(mcontext, s, Toast.LENGTH_LONG).show();
        Log.e("error",s);
        file_write("GPS-GROUP-crash.org",s,mcontext);
        if(BuildConfig.DEBUG)
        {
			// The pause keeps the toast on screen before the process ends.
			delay_ms(5000);
        	System.exit(0);
        }
	}
	
	// ---------------------------------------------------------------------------------------------------------
	public static void file_write(String fileName, String string,Context ctx) 
	{
	    try 
	    {
	        // MODE_PRIVATE replaces any existing content, so callers must pass the whole text to
	        // keep.
	        FileOutputStream fos = ctx.openFileOutput(fileName,
	                Context.MODE_PRIVATE);
	        OutputStreamWriter osw = new OutputStreamWriter(fos);
	        osw.write(string);
	        osw.close();            
	    } 
	    catch (FileNotFoundException e) 
	    {
	        e.printStackTrace();
	    }
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	    }
	}
	// -------------------------------------------------------------------------------------------------
	private void delay_ms(long ms_time) 
	{
		try 
		{
			// An interrupt is swallowed, so the wait may end early.
			Thread.sleep(ms_time);
		} 
		catch (Exception e) 
		{
			e.getLocalizedMessage();
		}
	}
	// ---------------------------------------------------------------------------------------------------------

	public static String file_read(String f,Context ctx) throws FileNotFoundException
	{
	    // A missing file throws to the caller, while read errors after opening are only printed
	    // and the text read so far is returned.
	    FileInputStream fis = ctx.openFileInput(f);

	    StringBuffer stringBuffer = new StringBuffer();
	    try 
	    {
	      BufferedReader inputReader = new BufferedReader(new InputStreamReader(fis));
	      String inputString;
	      while ((inputString = inputReader.readLine()) != null) 
	      {
	        // Every line gets "\n", so the result ends with a newline and an empty file gives "".
	        stringBuffer.append(inputString + "\n");
	      }
	      inputReader.close();

	    } catch (IOException e) {
	      e.printStackTrace();
	    }      
	    return stringBuffer.toString();
	}
	
	// ---------------------------------------------------------------------------------------------------------

	public String isConnectingToInternet(){
		
		String ssid = "??";
		WifiManager wm = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
		if(wm == null)   {crash("NW 0");}
		WifiInfo wInfo = wm.getConnectionInfo();
		if(wInfo == null){crash("NW 0a");}
		// Separator and quote characters are stripped so the name cannot split fields in the
		// output. A null or one-character SSID becomes "??".
		ssid = wInfo.getSSID();
		if(ssid != null && ssid.length() >1 )
		{
			ssid = ssid.replace(";", "").replace(",", "").replace("\"","");
		}
		else {ssid = "??";}
		ConnectivityManager cm =
		        (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm == null){crash("NW 1");}

		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifi == null){crash("NW 2");}
		
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A Wi-Fi-only device has no mobile network, and that is no fault.
		if(mobile == null && mcontext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){crash("NW 3");}
		
		// Wi-Fi is tested first, so it wins when both links are up.
		if(wifi.isAvailable() &&  wifi.isConnectedOrConnecting())
		{
			// This gives, for example, "wifi,CONNECTED,home,-60dBm,72Mbps".
			con = "wifi" + "," +  wifi.getDetailedState() + "," + ssid + "," +
					        wInfo.getRssi()  + "dBm" + "," +
							wInfo.getLinkSpeed() + "Mbps" ;
		}
		else if(mobile != null && mobile.isAvailable() &&  mobile.isConnectedOrConnecting())
		{
			// Each known subtype gains three more fields, a generation (sometimes empty) and two
			// figures, e.g. "UMTS" becomes "UMTS,3G,400,7000". Unknown names get ",??,??,??", so
			// the field count stays the same.
			String contype = mobile.getSubtypeName();
			// append generation and speed figures for the mobile subtype
			if(contype.equals("IDEN"   )) {contype = contype + ",,25,25"        ;}
			else
			if(contype.equals("GPRS"   )) {contype = contype + ",2.5G,40,50"    ;}
			else
			if(contype.equals("1xRTT"  )) {contype = contype + ",4G,50,100"     ;}
			else
			if(contype.equals("EDGE"   )) {contype = contype + ",2.75G,100,120" ;}
			else
			if(contype.equals("EVDO_0" )) {contype = contype + ",,400,1000"     ;}
			else
			if(contype.equals("UMTS"   )) {contype = contype + ",3G,400,7000"   ;}
			else
			if(contype.equals("EVDO_A" )) {contype = contype + ",,600,1400"     ;}
			else
			if(contype.equals("HSPA"   )) {contype = contype + ",4G,700,1700"   ;}
			else
			if(contype.equals("EHRPD"  )) {contype = contype + ",,1000,2000"    ;}
			else
			if(contype.equals("HSPA+"  )) {contype = contype + ",4G,1000,20000" ;}
			else
			if(contype.equals("HSUPA"  )) {contype = contype + ",3G,1000,23000" ;}
			else
			if(contype.equals("CDMA"   )) {contype = contype + ",3G,2000,2000"   ;}
			else
			if(contype.equals("HSDPA"  )) {contype = contype + ",4G,2000,14000" ;}
			else
			if(contype.equals("EVDO_B" )) {contype = contype + ",,5000,5000"    ;}
			else
			if(contype.equals("LTE"    )) {contype = contype + ",4G,10000,10000";}
			else
			{contype =  contype + ",??,??,??";}

			// E.g. "gsm,CONNECTED,<extra info>,LTE,4G,10000,10000".
			con = "gsm" + "," + mobile.getDetailedState() + "," + mobile.getExtraInfo() + "," + contype ;
		}
		else
		{
			// Neither link is available and connected or connecting.
			con = "no";  
		}
		return con;
	}
	
	// ---------------------------------------------------------------------------------------------------------
	
	public String readURL(String theURL)
	{
		String response_str = "??";
		HttpClient client = new DefaultHttpClient();
		if(client == null){crash("NW 4");}

		HttpGet request = new HttpGet(theURL);
		if(request == null){crash("NW 5");}

		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		if(responseHandler == null){crash("NW 6");}


		try 
		{
		    // On an exception response_str stays "??", which has no ";" and so comes back as "??".
		    response_str = client.execute(request, responseHandler);
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		// A new client is made per call and released here.
		client.getConnectionManager().shutdown();


		//receive "nice" error:
		if( response_str.toLowerCase().indexOf("error:") >= 0 ||
		    response_str.toLowerCase().indexOf("notice:") >= 0 ||
		    response_str.toLowerCase().indexOf("warning:") >= 0 )
		{
			Log.e("error","\nreadURL empty or PHP-error:" +response_str+"\n");
			response_str = "??";
		}
		else if(response_str.indexOf(";") >= 0)
		{		
			
			// E.g. "a;;b" becomes "a; ;b" and splits into "a", " ", "b". Trailing empty parts are
			// dropped by split, yet each kept part gets ";" back, so "a;b;" returns "a;b;".
			String[] response_strParts = response_str.replace(";;", "; ;").split(";");
			response_str = "";
			for(int i=0;i < response_strParts.length;i++)
			{
				// Any part holding an HTML doctype is dropped whole.
				if(response_strParts[i].indexOf("<!DOCTYPE")>=0)
				{
					//skip that
				}
				else
				{
					response_str = response_str + response_strParts[i] + ";";
				}
			}
		}
		else
		{
			// A reply with no ";" counts as invalid.
			response_str = "??";
		}

		return response_str;
	}
	
	// ---------------------------------------------------------------------------------------------------------

}
