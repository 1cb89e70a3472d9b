/*
 * Holds one tag parsed from JSON and works out, from its numeric show type, how opening it should
 * navigate. parseJson fills the fields and takes the display name from the "nickname" key, then
 * maps showTp to a JumpType; setShowTp reruns that mapping. The static create methods build fixed
 * local tags with negative ids and bundled icons instead of parsed data. Equality and hashing use
 * id and name together, and getResourceTypeBean reuses the same id.
 */
package com.lanrero.sdk.resource.bean;

import android.text.TextUtils;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.sdk.R;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Desc:标签bean
 */
public class TagBean extends BaseModel implements Serializable {
    private int id;
    private String tag_name;
    private String name;
    private String title; //标题
    private int tp;//标签类型
    private int rank;
    /**
     * -1 means no bundled icon; getIcon treats only values above zero as a resource id.
     */
    private int iconResId = -1;//本地icon资源
    private String iconUrl;//云端icon

    private int cover_style;
    private int isShow; //0显示
    private int showTp;//跳转类型

    private int menuTp;

    //绑定的主题
    private int bind_theme_id;

    /**
     * Set from showTp by setJumpTypeByShowTp, but setJumpType and the create methods assign it
     * directly, which leaves showTp at 0 on a new tag.
     */
    private JumpType jumpType;

    public static final int MAX_SHOW_TP = 16;

    @Override
    public void parseJson(String content) {
        JSONObject jo = getJsonObject(content);
        setId(jo.optInt("id"));
        setTag_name(jo.optString("tag_name"));
        setName(jo.optString("nickname"));
        setTitle(jo.optString("title"));
        setTp(jo.optInt("tp"));
        setRank(jo.optInt("rank"));
        setIconUrl(jo.optString("icon"));
        setCover_style(jo.optInt("cover_style"));
        setIsShow(jo.optInt("is_show")); //0显示
        // Assigned directly rather than through setShowTp, so the jump type is worked out only
        // after bind_theme_id has been read.
        showTp = jo.optInt("show_tp");
        setMenuTp(jo.optInt("menu_tp"));
        bind_theme_id = jo.optInt("bind_theme_id");

        // Must run last because show type 10 copies bind_theme_id into id. Example: show_tp 10, id
        // 7 and bind_theme_id 42 leave id at 42.
        setJumpTypeByShowTp();
    }

    /**
     * Show types 1 to 10 map to fixed jump types, and 2 and 10 both give Topic; any other value
     * gives Custom, including the 0 that a missing key produces.
     */
    private void setJumpTypeByShowTp() {
        if (showTp == 1) {
            jumpType = JumpType.AllTagResource;
        } else if (showTp == 2) {
            jumpType = JumpType.Topic;
        } else if (showTp == 3) {
            jumpType = JumpType.Ranking;
        } else if (showTp == 4) {
            jumpType = JumpType.HighScoreN;
        } else if (showTp == 5) {
            jumpType = JumpType.HotChoose;
        } else if (showTp == 6) {
            jumpType = JumpType.AllResource;
        } else if (showTp == 7) {
            jumpType = JumpType.ALLTAG;
        } else if (showTp == 8) {
            jumpType = JumpType.Schedule;
        } else if (showTp == 9) {
            jumpType = JumpType.Favor;
        } else if (showTp == 10) { //专题tab
            jumpType = JumpType.Topic;
            id = bind_theme_id; //跳转到绑定的主题
        } else {
            jumpType = JumpType.Custom;
        }
    }

    /**
     * The category id comes from this tag's id, so after show type 10 it is the bound theme id; tp
     * is fixed at 100.
     */
    public ResourceTypeBean getResourceTypeBean() {
        ResourceTypeBean typeBean = new ResourceTypeBean();
        typeBean.setCategoryId(id);
        typeBean.setTypeName(name);
        typeBean.setTp(100);
        return typeBean;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getCover_style() {
        return cover_style;
    }

    public void setCover_style(int cover_style) {
        this.cover_style = cover_style;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    /**
     * 0 means shown and any other value means hidden, e.g. is_show 1 gives false.
     */
    public boolean isShow() {
        return isShow == 0;
    }

    public int getShowTp() {
        return showTp;
    }

    public void setShowTp(int showTp) {
        this.showTp = showTp;

        // Keeps jumpType in line with the new value; a value of 10 also replaces id with
        // bind_theme_id.
        setJumpTypeByShowTp();
    }

    public int getMenuTp() {
        return menuTp;
    }

    public void setMenuTp(int menuTp) {
        this.menuTp = menuTp;
    }


    public JumpType getJumpType() {
        return jumpType;
    }

    public void setJumpType(JumpType jumpType) {
        this.jumpType = jumpType;
    }


    /**
     * Returns an Integer resource id when one above zero is set, else a non-empty icon URL, else
     * an empty string, so callers must check the runtime type.
     */
    public Object getIcon() {
        if (iconResId > 0) {
            return iconResId;
        } else if (!TextUtils.isEmpty(iconUrl)) {
            return iconUrl;
        } else {
            return "";
        }
    }


    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof TagBean) {
            TagBean tagBean = (TagBean) o;
            // TextUtils.equals treats two null names as equal, so tags with the same id and no
            // names match.
            if (tagBean.id == this.id && TextUtils.equals(tagBean.name, this.name)) {
                result = true;
            }

        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; a null name adds 0, so id 5 with no name gives 155.
        return 31 * id + (name != null ? name.hashCode() : 0);
    }

    //本地固定标签：追剧 全部 全部标签 课程表
    public static TagBean createFavor() {
        // Fixed local tag with id -2; jumpType is set directly so showTp stays 0, and getIcon
        // returns the bundled icon ahead of any URL.
        TagBean tagBean = new TagBean();
        tagBean.setJumpType(JumpType.Favor);
        tagBean.setId(-2); //默认的code
        tagBean.setName("追剧");
        tagBean.setIconResId(R.mipmap.tag_icon_favor);
        return tagBean;
    }

    public static TagBean createAllResource() {
        TagBean tagBean = new TagBean();
        tagBean.setJumpType(JumpType.AllResource);
        tagBean.setId(-3); //默认的code
        tagBean.setName("全部");
        tagBean.setIconResId(R.mipmap.tag_icon_all);
        return tagBean;
    }

    public static TagBean createAllTag() {
        TagBean tagBean = new TagBean();
        tagBean.setJumpType(JumpType.ALLTAG);
        tagBean.setId(-4); //默认的code
        tagBean.setName("全部标签");
        tagBean.setIconResId(R.mipmap.tag_icon_all);
        return tagBean;
    }

    public static TagBean createSchedule() {
        TagBean tagBean = new TagBean();
        tagBean.setJumpType(JumpType.Schedule);
        tagBean.setId(-5); //默认的code
        tagBean.setName("课程表");
        tagBean.setIconResId(R.mipmap.tag_icon_schedule);
        return tagBean;
    }
}
