package com.lanrero.sdk.fling.core;

import com.lanrero.sdk.fling.model.FlingMessage;

/**
 * Receives FlingManager's state changes on the main thread. The state codes are FlingManager's
 * STATE_ constants.
 */
public interface FlingUpdateListener {
    void onUpdate(int state, FlingMessage messageData);
}
