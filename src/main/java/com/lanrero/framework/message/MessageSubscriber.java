/*
 * Remembers the listeners it registered with MessageCenter so unsubscribeAll can remove them
 * together, each from every message name.
 */
package com.lanrero.framework.message;

import java.util.LinkedHashSet;
import java.util.Set;

public final class MessageSubscriber {

    private Set<MessageCenter.MessageListener> subscribers = null;

    public  void subscribe(String msgName, MessageCenter.MessageListener listener){
        MessageCenter.getInstance().register(msgName, listener);

        if (subscribers == null){
            subscribers = new LinkedHashSet<>();
        }
        subscribers.add(listener);
    }

    /**
     * Does nothing if subscribe was never called.
     */
    public  void unsubscribeAll(){
        if (subscribers == null){
            return;
        }
        for (MessageCenter.MessageListener listener : subscribers){
            MessageCenter.getInstance().unregister(listener);
        }
    }
}
