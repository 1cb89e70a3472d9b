/*
 * Chainable key-value bundle for message payloads, storing each put value in an untyped map with
 * typed convenience getters.
 */
package com.lanrero.framework.message;

import java.util.HashMap;

public class MessageBundle {

    private HashMap params;
    /**
     * Optional extra object attached by setTag; starts null.
     */
    private Object tag = null;

    public MessageBundle(){
        params = new HashMap();
    }

    public  MessageBundle put(String key, String value){
        params.put(key, value);
        return this;
    }

    public  MessageBundle put(String key, int value){
        params.put(key, value);
        return this;
    }

    public  MessageBundle put(String key, boolean value){
        params.put(key, value);
        return this;
    }

    public  MessageBundle put(String key, Object value) {
        params.put(key, value);
        return this;
    }
    public Integer getInt(String key){
        // A missing key yields 0; a value under the key that is not an Integer throws
        // ClassCastException.
        if (!params.containsKey(key)){
            return 0;
        }
        return ((Integer) params.get(key)).intValue();
    }

    public Boolean getBoolean(String key){

        // Returns null when the key is absent.
        return (Boolean) params.get(key);
    }

    public Object get(String key){
        return  params.get(key);
    }

    public void setTag(Object tag){
        this.tag = tag;
    }

}
