/*
 * Shows the given definitions as a vertical list in an inflated layout, colours the row whose
 * index and count match the default, and passes a tapped row's MediaItem to the registered
 * callback. init builds the RecyclerView and its adapter once, from every constructor.
 * setDefinitionList replaces the adapter's data and redraws, while setDefaultDefinition only
 * stores the value. simplifyDefinition is a standalone static helper for shortening a definition
 * name.
 */
package com.lanrero.sdk.player.subview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.sdk.R;
import com.lanrero.sdk.player.PlayerControl.MediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Panel listing the available video definitions; tapping a row reports that definition through
 * OnDefinitionChangeListener.
 */
public class VideoDefinitionChange extends LinearLayout {

    public interface OnDefinitionChangeListener {
        void onDefinitionSelected(MediaItem definition);
    }

    private DefinitionAdapter adapter;
    private OnDefinitionChangeListener callback;

    /**
     * Null means no row is highlighted.
     */
    private MediaItem defaultDefinition;

    public VideoDefinitionChange(Context context) {
        super(context);
        init();
    }

    public VideoDefinitionChange(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoDefinitionChange(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from all three constructors; the layout must be inflated into this view before
     * findViewById can find the list.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.custom_video_definition_view, this);
        RecyclerView list = (RecyclerView) findViewById(R.id.list_video_definition);
        list.setItemAnimator(null);
        adapter = new DefinitionAdapter();
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setCallback(OnDefinitionChangeListener callback) {
        this.callback = callback;
    }

    /**
     * Keeps the caller's list itself rather than a copy and redraws all rows; the list must not be
     * null because getItemCount reads its size.
     */
    public void setDefinitionList(List<MediaItem> list) {
        adapter.setDefinitions(list);
    }

    /**
     * Does not refresh rows already shown, so set the default before setDefinitionList for the
     * highlight to appear.
     */
    public void setDefaultDefinition(MediaItem defaultDefinition) {
        this.defaultDefinition = defaultDefinition;
    }

    /**
     * The lists handed in are rebuilt by the presenter on each call, so the default is matched by
     * its size (index holds the width, count the height) rather than by identity.
     */
    private boolean isDefault(MediaItem definition) {
        return defaultDefinition != null
                && definition.getIndex() == defaultDefinition.getIndex()
                && definition.getCount() == defaultDefinition.getCount();
    }

    /**
     * Short label for the definition button, e.g. "超清 1080P" gives "1080P" and "4k" gives "4K".
     * A name without such a size, e.g. "高清", is returned trimmed; null gives "".
     */
    public static String simplifyDefinition(String definition) {
        if (definition == null) {
            return "";
        }
        // Digits, optional spaces, then p or k in either case; only the first match counts, so
        // "720 p / 1080p" gives "720P".
        Matcher matcher = Pattern.compile("(\\d+)\\s*([pPkK])").matcher(definition);
        if (matcher.find()) {
            return matcher.group(1) + matcher.group(2).toUpperCase(Locale.US);
        }
        return definition.trim();
    }

    private class DefinitionViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public DefinitionViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_definition);
        }

        /**
         * Both colour branches are needed because holders are recycled; without the else a reused
         * row would keep the highlight colour.
         */
        void bind(final MediaItem definition) {
            textView.setText(definition.getTitle());
            if (isDefault(definition)) {
                textView.setTextColor(getContext().getResources().getColor(R.color.text_selector_color));
            }else {
                textView.setTextColor(getContext().getResources().getColor(R.color.white));
            }
            // A new listener per bind captures this row's current definition; with no callback
            // set, taps do nothing.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onDefinitionSelected(definition);
                    }
                }
            });
        }
    }

    private class DefinitionAdapter extends RecyclerView.Adapter {

        /**
         * Empty until setDefinitionList is called, so the list shows no rows before then.
         */
        private List<MediaItem> definitions = new ArrayList<>();

        void setDefinitions(List<MediaItem> definitions) {
            this.definitions = definitions;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DefinitionViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_video_player_definition, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((DefinitionViewHolder) holder).bind(definitions.get(position));
        }

        @Override
        public int getItemCount() {
            return definitions.size();
        }
    }
}
