/*
 * Does its whole job in the constructor. It asks the connectivity service for the active network
 * and shows a long toast when there is none or it is not connected; nothing is kept or returned,
 * so a caller gets only the message.
 */
package ua.org.telmelix.tradingagent.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import ua.org.telmelix.tradingagent.R;

/**
 * Checks the network when it is made and says so when there is none.
 */
public class CheckingConnection {

    public CheckingConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            Toast.makeText(context, R.string.Rs_NotConnectInternet, Toast.LENGTH_LONG).show();
        }
    }
}
