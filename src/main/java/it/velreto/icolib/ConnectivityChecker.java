/*
 * Reports whether the device's active network uses cellular, Wi-Fi or Ethernet, choosing the API
 * by platform level; a null context or a missing service gives false.
 */
package it.velreto.icolib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class ConnectivityChecker {


    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;

        // From API 29 the transports of the active network are checked, and a network with none of
        // these three counts as unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            // Null capabilities fall through to the final false.
            if (networkCapabilities != null) {
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }


        } else {

            // Older levels use NetworkInfo.isConnected, and any exception reads as no network.
            try {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo == null) return false;
                return activeNetworkInfo.isConnected();
            } catch (Exception e) {
                return false;
            }
        }
        
        return false;
    }
}
