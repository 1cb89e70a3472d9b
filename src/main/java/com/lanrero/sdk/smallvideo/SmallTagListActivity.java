/*
 * Shows a page of tags passed in through the intent, five per line, and opens a tag through
 * JumpHelper when it is tapped. launch builds the intent: it copies the caller's list, removes
 * entries whose jump type is ALLTAG, and stores the title and list as extras that onCreate reads
 * back under the same keys. A missing or empty title falls back to a fixed default.
 */
package com.lanrero.sdk.smallvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.resource.bean.JumpType;
import com.lanrero.sdk.resource.bean.TagBean;
import com.lanrero.sdk.widget.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SmallTagListActivity extends BaseActivity {

  @Override
  protected void onCreate(final @Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTransparentContentView(R.layout.activity_small_tag_list);
    // Key must match the one written in launch.
    String title = getIntent().getStringExtra("key_title");
    if (TextUtils.isEmpty(title)) {
      title = "全部标签";
    }
    initTopBar(title);

    TagFlowLayout tagLayout = findViewById(R.id.tag_container);
    // 设置行列数
    tagLayout.setLineSpacing(DensityUtils.dpToPx(this, 30.0F));
    // Five tags per line; the spacing above is 30dp converted to pixels for this screen.
    tagLayout.setLineItemCount(5);

    //noinspection unchecked
    final ArrayList<TagBean> tagList = (ArrayList<TagBean>) getIntent().getSerializableExtra("key_tag_list");
    if (tagList != null) {
      for (TagBean tag : tagList) {
        @SuppressLint("InflateParams")
        View tagView = View.inflate(SmallTagListActivity.this, R.layout.v2_view_tag, null);
        ImageView tagIcon = tagView.findViewById(R.id.v2_tag_icon);
        TextView tagText = tagView.findViewById(R.id.v2_tag_name);
        ImageLoader.load(tagIcon, tag.getIcon(), R.color.transparent);
        tagText.setText(tag.getName());
        tagLayout.addView(tagView);
        tagView.setOnClickListener((v) -> {
          onTagClicked(tag, v);
        });
      }
    }
  }

  private void onTagClicked(TagBean tagBean, View v) {
    JumpHelper.openTag(this, tagBean);
  }

  public static void launch(Activity activity, List<TagBean> tagList, String title) {
    Intent data = new Intent(activity, SmallTagListActivity.class);
    // Copy so the caller's list is not changed; a concrete ArrayList is also what putExtra accepts
    // as Serializable, and a null tagList throws here.
    ArrayList<TagBean> noAllTag = new ArrayList<>(tagList);
    // 去掉全部标签
    for (int i = noAllTag.size() - 1; i >= 0; i--) {
      TagBean tagBean = noAllTag.get(i);
      if (tagBean.getJumpType() == JumpType.ALLTAG) {
        noAllTag.remove(i);
      }
    }
    data.putExtra("key_title", title);
    data.putExtra("key_tag_list", noAllTag);
    activity.startActivity(data);
  }

}
