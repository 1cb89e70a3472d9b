/*
 * Stand-in for com.yy.mobile.rollingtextview.strategy.Direction (RollingTextView library, not
 * served by Maven Central): the way the characters of a column move while it rolls.
 */
package com.yy.mobile.rollingtextview.strategy;

public enum Direction {
    /** The next character comes in from below. */
    SCROLL_UP(-1),
    /** The next character comes in from above. */
    SCROLL_DOWN(1);

    /** -1: the text moves up, 1: it moves down. */
    public final int value;

    Direction(int value) {
        this.value = value;
    }
}
