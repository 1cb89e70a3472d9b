/*
 * A FrameLayout that puts a new GenericNewsFragment into itself as soon as it is constructed,
 * using the hosting activity's support FragmentManager. The container is its own view id, and the
 * commit is asynchronous. Callers can reach the fragment through getPagerFragment right away, even
 * before it is attached.
 */
package com.lanrero.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanrero.sdk.commonui.GenericNewsFragment;

public class PageFragmentView extends FrameLayout {

    ///////////////////////////////////////////////////////////////////////////
    // vars
    ///////////////////////////////////////////////////////////////////////////

    private GenericNewsFragment fragment;

    ///////////////////////////////////////////////////////////////////////////
    // life-cycle
    ///////////////////////////////////////////////////////////////////////////

    public PageFragmentView(Context context) {
        this(context, null);
    }

    public PageFragmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageFragmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // vars
        FragmentActivity activity = (FragmentActivity) context;
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // params
        fragment = new GenericNewsFragment();
        // do fragment change. A page that the activity's recreation brought back in this
        // container is replaced, so only the new one stands there.
        transaction.replace(getId(), fragment);
        transaction.commit();
    }

    public GenericNewsFragment getPagerFragment(){
        return fragment;
    }
}
