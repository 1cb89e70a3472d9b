/*
 * Horizontal alignment of the dot row, mapped to LEFT, CENTER, RIGHT gravity.
 */
package cece.com.bannerlib;

public enum IndicatorGravity {
    left,
    middle,
    right
}
