package cece.com.bannerlib.callback;

import androidx.viewpager.widget.ViewPager;

/**
 * 允许用户在此处对ViewPager控件进行其他的自定义配置
 */
public interface OnViewPagerConfigListener {

    /**
     * @param viewPager 生成的内部ViewPager
     */
    void configViewpager(ViewPager viewPager);

}
