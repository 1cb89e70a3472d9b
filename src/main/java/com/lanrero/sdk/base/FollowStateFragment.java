/*
 * Base fragment that turns "msg_follow_state_change" messages into per-id follow flags and hands
 * them to the overridable applyFollowStates hook, both when a message arrives and on each
 * onResume. All subscriptions made through subscribe share one lazily created MessageSubscriber,
 * which onDestroy unsubscribes in full.
 */
package com.lanrero.sdk.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.message.MessageSubscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowStateFragment extends Fragment {
    private MessageSubscriber stateBus = null;
    private MessageCenter.MessageListener stateListener;

    /**
     * Keyed by id; a later message for the same id overwrites the earlier flag.
     */
    private Map<Integer, Boolean> pendingStates = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (stateListener == null) {
            // 关注状态变化
            stateListener = this::onFollowStateChange;
            subscribe("msg_follow_state_change", stateListener);
        }
    }

    private void onFollowStateChange(String action, MessageBundle data) {
        boolean followed = data.getBoolean("followed");
        // Expects a "followed" flag and an "idList" of Integer ids; e.g. followed=true with ids
        // [3, 7] yields {3: true, 7: true}.
        List<Integer> idList = (List<Integer>) data.get("idList");
        for (Integer id : idList) {
            pendingStates.put(id, followed);
        }
        dispatchPending();
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchPending();
    }

    private void dispatchPending() {
        if (pendingStates.size() > 0) {
            // The hook receives this same map, which is cleared right after, so subclasses must
            // copy any entries they need later.
            applyFollowStates(pendingStates);
            pendingStates.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stateBus != null) {
            stateBus.unsubscribeAll();
        }
    }

    protected void subscribe(String action, MessageCenter.MessageListener listener) {
        if (stateBus == null) {
            stateBus = new MessageSubscriber();
        }
        stateBus.subscribe(action, listener);
    }

    public void refresh() {
    }

    protected void applyFollowStates(Map<Integer, Boolean> followStates) {
    }
}
