/*
 * Singleton broadcast receiver that, once created through getInstance, listens for connectivity
 * changes and reports them through MessageCenter.
 */
package com.lanrero.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;

public class NetworkStateReceiver extends BroadcastReceiver  {
    private String networkType;
    private static  NetworkStateReceiver instance;

    private NetworkStateReceiver(){
        // Records the starting type before registering, so the first broadcast compares against
        // it.
        networkType = currentNetworkType();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        AppContext.getContext().registerReceiver(this, filter);
    }

    public static synchronized NetworkStateReceiver getInstance(){
        if (instance == null){
            instance = new NetworkStateReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // msg_none_to_connect is sent only when the previous type ends with NONE and a network is
        // now available, that is on a transition out of no connection.
        if (networkType.endsWith("NONE") && NetworkUtil.isNetworkAvailable()){
           MessageCenter.getInstance().send("msg_none_to_connect");
        }
        networkType = currentNetworkType();
        MessageBundle data = new MessageBundle();
        // Every broadcast also sends msg_net_change, with the network type read at that moment as
        // the bundle's tag.
        data.setTag(currentNetworkType());
        MessageCenter.getInstance().send("msg_net_change", data);
    }

    private String currentNetworkType(){
      return   NetworkUtil.getNetworkType(AppContext.getContext());
    }
}
