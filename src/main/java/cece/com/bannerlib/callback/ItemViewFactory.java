package cece.com.bannerlib.callback;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 生成ViewPager的每一页的View
 */
public interface ItemViewFactory {

    /**
     * 返回包装好的view
     * @param container viewPager
     * @param items 数据源
     * @param position 索引值
     * @return 每一页的view
     */
    View createView(ViewGroup container, List items, int position);
}
