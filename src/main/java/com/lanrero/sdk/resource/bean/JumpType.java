package com.lanrero.sdk.resource.bean;

/**
 * 跳转类型
 */
public enum JumpType {

    /**
     * 收藏
     */
    Favor,

    /**
     * 追剧
     */
    Schedule,

    /**
     * 全部
     */
    AllResource,

    /**
     * 全部标签
     */
    ALLTAG,

    /**
     * 榜单
     */
    Ranking,

    /**
     * 专题
     */
    Topic,

    /**
     * Constants follow declaration order, so an insertion shifts the ordinal() of everything after
     * it.
     */
    HighScoreN,
    /**
     * 热门
     */
    HotChoose,

    /**
     * 全部分类
     */
    AllTagResource,

    /**
     * 自定义
     */
    Custom;

}
