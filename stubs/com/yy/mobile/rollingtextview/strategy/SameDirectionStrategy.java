/*
 * Stand-in for com.yy.mobile.rollingtextview.strategy.SameDirectionStrategy (RollingTextView
 * library, not served by Maven Central).
 */
package com.yy.mobile.rollingtextview.strategy;

import android.util.Pair;

import java.util.List;

/**
 * Takes the characters from another strategy and moves every column the one given way.
 */
public class SameDirectionStrategy implements CharOrderStrategy {
    private final Direction direction;
    private final CharOrderStrategy otherStrategy;

    public SameDirectionStrategy(Direction direction, CharOrderStrategy otherStrategy) {
        this.direction = direction;
        this.otherStrategy = otherStrategy;
    }

    @Override
    public Pair<List<Character>, Direction> findCharOrder(char source, char target, List<CharSequence> charOrder) {
        return Pair.create(otherStrategy.findCharOrder(source, target, charOrder).first, direction);
    }
}
