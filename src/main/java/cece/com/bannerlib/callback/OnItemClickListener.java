/*
 * Callback for page clicks, given the wrapper view and the item index.
 */
package cece.com.bannerlib.callback;

import android.view.View;

/**
 * banner的监听回调
 */
public interface OnItemClickListener {

    void onItemClick(View view, int index);

}
