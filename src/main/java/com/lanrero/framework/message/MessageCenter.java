/*
 * Process-wide publish-subscribe hub: listeners register under a message name, and each send posts
 * a task to the application handler that notifies the listeners registered for that name when it
 * runs.
 */
package com.lanrero.framework.message;

import android.os.Handler;

import com.lanrero.framework.AppContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MessageCenter {

    private String tag = "MsgMgr";
    private static MessageCenter instance = new MessageCenter();
    /**
     * Message name to listeners in registration order; a set, so registering the same listener
     * twice for a name notifies it once.
     */
    private Map<String, Set<MessageListener>> listeners;


    private MessageCenter() {
        listeners = new LinkedHashMap<>();
    }


    public static MessageCenter getInstance() {
        return instance;
    }


    public void register(String msgName, MessageListener listener) {
        Set<MessageListener> observers = listeners.get(msgName);
        if (observers == null) {
            observers = new LinkedHashSet<>();
            listeners.put(msgName, observers);
        }

        observers.add(listener);
    }


    /**
     * Removes the listener from every message name; emptied sets stay in the map.
     */
    public void unregister(MessageListener listener) {

        for (Map.Entry<String, Set<MessageListener>> entry : listeners.entrySet()){
            Set<MessageListener> observers = entry.getValue();
            observers.remove(listener);
        }
    }

    public void send(String msgName, MessageBundle data){
        sendDelayed(msgName, data, 0);
    }

    public void send(String msgName) {
       sendDelayed(msgName, null, 0);
    }



    public void sendDelayed(final String msgName, final MessageBundle data, long delayMills) {
        final Handler handler = AppContext.getHandler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Listeners are looked up when the task runs, not at send time, so one registered
                // during a delay is notified.
                Set<MessageListener> observers = listeners.get(msgName);
                if (observers == null) {
                    return;
                }

                // Iterates over a copy so listeners may unregister during delivery; the contains
                // check skips any removed by an earlier listener in the same pass.
                for (MessageListener listener : new ArrayList<>(observers)) {
                    if (observers.contains(listener)) listener.onMessage(msgName,data);
                }
            }
        }, delayMills);
    }


    public interface MessageListener {
        void onMessage(String msgName, MessageBundle data);
    }
}
