/*
 * Stand-in for com.yy.mobile.rollingtextview.strategy.NormalAnimationStrategy (RollingTextView
 * library, not served by Maven Central).
 */
package com.yy.mobile.rollingtextview.strategy;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Rolls through the characters between the old and the new one in the first char order holding
 * both: up when the new one comes later in the order, down when it comes earlier. Characters
 * outside every order change in one step.
 */
public class NormalAnimationStrategy implements CharOrderStrategy {

    @Override
    public Pair<List<Character>, Direction> findCharOrder(char source, char target, List<CharSequence> charOrder) {
        List<Character> list = new ArrayList<>();
        for (CharSequence order : charOrder) {
            int from = indexOf(order, source);
            int to = indexOf(order, target);
            if (from < 0 || to < 0) {
                continue;
            }
            int step = to >= from ? 1 : -1;
            for (int i = from; i != to; i += step) {
                list.add(order.charAt(i));
            }
            list.add(order.charAt(to));
            return Pair.create(list, step > 0 ? Direction.SCROLL_UP : Direction.SCROLL_DOWN);
        }
        list.add(source);
        list.add(target);
        return Pair.create(list, Direction.SCROLL_UP);
    }

    private static int indexOf(CharSequence order, char c) {
        for (int i = 0; i < order.length(); i++) {
            if (order.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }
}
