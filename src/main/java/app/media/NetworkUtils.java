/*
 * Reports whether the device has a connected active network by asking ConnectivityManager; with a
 * null Context it uses the one held by the MediaLibrary singleton.
 */
package app.media;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.state.MediaLibrary;

public class NetworkUtils {

	public static NetworkInfo getActiveNetworkInfo2(Context context) {
		if(context == null) {
			context = MediaLibrary.getInstance().getContext();
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}
	
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo2(context);
		// With no active network, info is null, which counts as not connected.
		return (info != null && info.isConnected());
	}
}
