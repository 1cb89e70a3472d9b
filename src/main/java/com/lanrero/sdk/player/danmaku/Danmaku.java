/*
 * Holds one bullet comment parsed from a JSON object. parseJson reads the fields, converts the
 * offset from seconds to milliseconds and turns the color string into an int through toColorInt.
 * The like flag can later be changed locally through setLiked. Equality depends only on danmuId.
 */
package com.lanrero.sdk.player.danmaku;

import android.graphics.Color;

import com.lanrero.framework.base.BaseModel;

import org.json.JSONObject;

public class Danmaku extends BaseModel {
    // 弹幕id
    private int danmuId;
    // 弹幕发送时间（离剧集开始的时间偏移，毫秒）
    private int offsetMs;
    // 弹幕内容
    private String message;
    // 颜色，十六进制字符串
    private String color;
    // 弹幕发送的用户id
    private int userId;
    // 当前用户是否已点赞
    private int likeFlag;
    // 是否已举报
    private int reportFlag;
    // 颜色 整形值
    private int colorValue;

    @Override
    public void parseJson(String jsonString) {
        JSONObject object = getJsonObject(jsonString);
        danmuId = object.optInt("danmu_id");
        // The server value is in whole seconds, so "offset": 12 becomes 12000 ms.
        offsetMs = object.optInt("offset") * 1000;
        message = object.optString("message");
        color = object.optString("color");
        userId = object.optInt("danmu_user_id");
        likeFlag = object.optInt("like_flag");
        reportFlag = object.optInt("report_flag");
        // A hex color may arrive without its "#", so "FF0000" becomes "#FF0000". An empty string
        // becomes "#", which toColorInt turns into white.
        if (!color.contains("#")) {
            color = "#" + color;
        }
        colorValue = toColorInt(color);
    }

    /**
     * 支持"#123"和"#FF0000"这两种格式的颜色值
     *
     * @param color 待转换的颜色值，格式为 #123 或 #FF0000
     * @return 整形颜色值
     */
    private int toColorInt(String color) {
        // A string that contains "#" without starting with it reaches this branch and falls back
        // to white.
        if (!color.startsWith("#")) {
            return Color.parseColor("#ffffff");
        }
        // Three-digit shorthand is expanded by doubling each digit, so "#1a3" becomes "#11aa33".
        if (color.length() == 4) {
            StringBuilder sb = new StringBuilder("#");
            sb.append(color.charAt(1)).append(color.charAt(1));
            sb.append(color.charAt(2)).append(color.charAt(2));
            sb.append(color.charAt(3)).append(color.charAt(3));
            try {
                return Color.parseColor(sb.toString());
            } catch (Exception e) {
                return Color.parseColor("#ffffff");
            }
        } else {
            // Other lengths are parsed as they are, and anything unparseable falls back to white
            // instead of throwing.
            try {
                return Color.parseColor(color);
            } catch (Exception e) {
                return Color.parseColor("#ffffff");
            }
        }
    }

    public int getDanmuId() {
        return danmuId;
    }

    public int getOffsetMs() {
        return offsetMs;
    }

    public String getMessage() {
        return message;
    }

    public int getUserId() {
        return userId;
    }

    public void setLikeFlag(int likeFlag) {
        this.likeFlag = likeFlag;
    }

    public int getColorValue() {
        return colorValue;
    }

    /**
     * Liked is stored as 1 and not liked as 2, the same codes onLikeClick sends to the server.
     */
    public void setLiked(boolean liked) {
        if (liked) {
            setLikeFlag(1);
        } else {
            setLikeFlag(2);
        }
    }

    /**
     * Only 1 counts as liked, so a missing flag (optInt gives 0) and 2 both read as not liked.
     */
    public boolean isLiked() {
        return likeFlag == 1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Danmaku) {
            Danmaku o = (Danmaku) obj;
            return o.danmuId == danmuId;
        }
        return false;
    }
}
