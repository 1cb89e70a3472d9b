/*
 * Builds a black status panel from a layout, holding a message text and a button text. While a
 * finger stays within the system touch slop, the panel stops the parent from intercepting the
 * touch; once the finger moves farther, the parent may take the gesture again.
 */
package app.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetro.support.R;

/**
 * 状态提示控件：显示一条消息和一个按钮
 */
public class StatusView extends LinearLayout {

    public TextView messageView;
    public TextView statusButton;
    public float touchDownX,touchDownY;

    public StatusView(Context context) {
        super(context, null);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dgplayer_layout_status_view, this);
        messageView =  view.findViewById(R.id.message);
        statusButton =  view.findViewById(R.id.status_btn);
        setBackgroundResource(android.R.color.black);
        // Being clickable, the panel consumes touches, so they do not reach views beneath it.
        setClickable(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                // ViewParent disallowIntercept
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float xGap = Math.abs(ev.getX() - touchDownX);
                float yGap = Math.abs(ev.getY() - touchDownY);
                // Movement past the touch slop on either axis re-allows parent interception, so a
                // scrolling container can take over a drag while taps stay here.
                if ((xGap - ViewConfiguration.get(getContext()).getScaledTouchSlop() > 0) ||(yGap-ViewConfiguration.get(getContext()).getScaledTouchSlop() > 0)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

}
