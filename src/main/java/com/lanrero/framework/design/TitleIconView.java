/*
 * View subclass holding an icon drawable, a title and a padding value, adding no drawing logic of
 * its own.
 */
package com.lanrero.framework.design;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class TitleIconView extends View{
    Drawable  icon;
    CharSequence title;
    int padding;

    public TitleIconView(Context context) {
        super(context);
    }
}
