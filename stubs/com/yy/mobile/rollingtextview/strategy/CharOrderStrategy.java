/*
 * Stand-in for com.yy.mobile.rollingtextview.strategy.CharOrderStrategy (RollingTextView
 * library, not served by Maven Central): decides which characters a column shows while it rolls
 * from its old character to the new one.
 */
package com.yy.mobile.rollingtextview.strategy;

import android.util.Pair;

import java.util.List;

public interface CharOrderStrategy {

    /**
     * The characters one column passes through, from the old one to the new one, and the way they
     * move. charOrder holds the orders added with RollingTextView.addCharOrder.
     */
    Pair<List<Character>, Direction> findCharOrder(char source, char target, List<CharSequence> charOrder);
}
