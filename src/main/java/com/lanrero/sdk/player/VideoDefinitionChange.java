package com.lanrero.sdk.player;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrero.sdk.R;
import com.lanrero.sdk.player.VideoDefinitions.VideoDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel listing the available video definitions; tapping a row reports that definition through
 * DefinitionSelectListener.
 */
public class VideoDefinitionChange extends LinearLayout {

    interface DefinitionSelectListener {
        void onDefinitionSelected(VideoDefinition definition);
    }

    private DefinitionAdapter adapter;
    private DefinitionSelectListener callback;

    private VideoDefinition defaultDefinition;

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

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.custom_video_definition_view, this);
        RecyclerView list = (RecyclerView) findViewById(R.id.list_video_definition);
        // With no item animator, notifyDataSetChanged redraws rows without a change animation.
        list.setItemAnimator(null);
        adapter = new DefinitionAdapter();
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setCallback(DefinitionSelectListener callback) {
        this.callback = callback;
    }

    /**
     * The adapter keeps this list itself, not a copy, so later edits to it show on the next bind.
     * The list must not be null, since getItemCount calls size() on it.
     */
    public void setDefinitionList(List<VideoDefinition> list) {
        adapter.setDefinitions(list);
    }

    /**
     * Only affects rows bound after this call; rows already on screen keep their colour until
     * rebound, as nothing here refreshes the list.
     */
    public void setDefaultDefinition(VideoDefinition defaultDefinition) {
        this.defaultDefinition = defaultDefinition;
    }

    private class DefinitionViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public DefinitionViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_definition);
        }

        void bind(final VideoDefinition definition) {
            textView.setText(definition.getName());
            // Holders are reused, so every row that is not the default must be reset to white, not
            // just left alone.
            if (definition.equals(defaultDefinition)) {
                textView.setTextColor(getContext().getResources().getColor(R.color.text_selector_color));
            }else {
                textView.setTextColor(getContext().getResources().getColor(R.color.white));
            }
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap is dropped silently when no callback has been set.
                    if (callback != null) {
                        callback.onDefinitionSelected(definition);
                    }
                }
            });
        }
    }

    private class DefinitionAdapter extends RecyclerView.Adapter {

        private List<VideoDefinition> definitions = new ArrayList<>();

        void setDefinitions(List<VideoDefinition> definitions) {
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
