/*
 * A centered overlay inflated from a layout, holding an icon, a percent label and a progress bar
 * that callers reach through null-guarded setters. Hiding it plays a fade animation; showing it
 * does not.
 */
package app.player;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvetro.support.R;

public class CenterOverlay extends LinearLayout {

    public ImageView icon;
    public TextView percentText;
    public ProgressBar progressBar;

    public CenterOverlay(Context context) {
        super(context);
        this.setGravity(Gravity.CENTER);
        // Passing this as the parent attaches the inflated children directly to this layout, so
        // root is this view and the lookups below search its own children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dgplayer_layout_center_window, this);
        icon = (ImageView) root.findViewById(R.id.iv_icon);
        percentText = (TextView) root.findViewById(R.id.tv_percent);
        progressBar = (ProgressBar) root.findViewById(R.id.pro_percent);
    }

    public void setIconResource(int resId) {
        // Each setter does nothing if its view was not found in the layout.
        if (icon != null) {
            icon.setImageResource(resId);
        }
    }

    public void setPercentText(String str) {
        if (percentText != null) {
            percentText.setText(str);
        }
    }

    public void setProgressValue(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void setProgressVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Both INVISIBLE and GONE start the animation, after the new visibility has already been
        // applied by super.
        if (visibility != View.VISIBLE) {
            Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.dgplayer_anim_center_view);
            startAnimation(fadeOut);
        }
    }

}
