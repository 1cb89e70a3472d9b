/*
 * Binds one ResourceBean into a day-style schedule row: cover image, name, an optional description
 * tinted by the model's template colour, the current-episode text and a followed or unfollowed
 * heart icon. Taps on the row and on the heart are passed back, with the row position and model,
 * to the click listeners inherited from ResourceLinearListView.BaseHolder. Colour strings go
 * through a local parser that falls back to black instead of throwing.
 */
package com.lanrero.sdk.schedule.widget;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.widget.ResourceLinearListView;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 追剧日历 - day 视图
 */
public class DayResourceHolder extends ResourceLinearListView.BaseHolder {

    public DayResourceHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.item_day_resource;
    }

    @Override
    public void setData(int position, final ResourceBean model) {
        RoundedImageView coverIcon = itemView.findViewById(R.id.resource_cover);
        TextView name = itemView.findViewById(R.id.resource_title);
        TextView desc = itemView.findViewById(R.id.resource_template);
        TextView episodeIndex = itemView.findViewById(R.id.resource_episode);


        ImageView favor = itemView.findViewById(R.id.resource_favor_bt);


        ImageLoader.load(coverIcon, model.getCoverUrlS());
        name.setText(model.getName());
        // A null or empty description hides the text view with GONE, so it takes no space; the
        // colour is only parsed when there is text to show.
        if (TextUtils.isEmpty(model.getDescription())) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setText(model.getDescription());
            // 设置描述文字颜色
            desc.setTextColor(parseColor(model.getTemplateColor()));
        }
        episodeIndex.setText(model.getEpisodeNowFormat());

        // Both branches set the icon, so the heart always reflects the model of the current bind.
        if (model.isFollowed()) {
            //已关注的状态
            ImageLoader.load(favor, R.mipmap.icon_favor_red);
        } else {
            //未关注的状态
            ImageLoader.load(favor, R.mipmap.icon_favor_gray);
        }

        // Listeners are replaced on every setData call, so each tap reports the position and model
        // from the latest bind.
        itemView.setOnClickListener((View v) -> {
            itemClickListener.onItemClick(position, model);
        });

        favor.setOnClickListener((View v) -> {
            favorButtonClickListener.onClick(position, model);
        });
    }

    /**
     * 方法作用：将对应颜色的字符串转换成Color
     *
     * @param color 颜色
     */
    private int parseColor(String color) {

        // Any value without a leading "#" goes straight to black, e.g. "red" or "ff0000".
        if (!color.startsWith("#")) {
            return Color.parseColor("#000000");
        }

        // A four-character value has each of its three characters after "#" doubled, e.g. "#f80"
        // builds "#ff8800".
        if (color.length() == 4) {
            StringBuilder sb = new StringBuilder("#");
            sb.append(color.charAt(1));
            sb.append(color.charAt(1));
            sb.append(color.charAt(2));
            sb.append(color.charAt(2));
            sb.append(color.charAt(3));
            sb.append(color.charAt(3));

            // Color.parseColor throws IllegalArgumentException for text it cannot read, e.g.
            // "#zzz" expands to "#zzzzzz"; the catch turns that into black.
            try {
                return Color.parseColor(sb.toString());
            } catch (Exception e) {
                return Color.parseColor("#000000");
            }

        } else {
            // Other lengths go to Color.parseColor unchanged: "#ff8800" and "#80ff8800" parse,
            // while "#12345" fails and yields black.
            try {
                return Color.parseColor(color);
            } catch (Exception e) {
                return Color.parseColor("#000000");
            }

        }
    }
}
