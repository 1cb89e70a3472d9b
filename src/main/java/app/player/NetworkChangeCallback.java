/*
 * Forwards connectivity changes to the held DogeManager: a network becoming available calls its
 * static notifyNetworkChanged, while a lost network runs the base callback only.
 */
package app.player;

import android.net.ConnectivityManager;
import android.net.Network;

import com.elvetro.support.DogeManager;

public class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public final DogeManager manager;

    public NetworkChangeCallback(DogeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        DogeManager.notifyNetworkChanged(manager);
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
    }
}
