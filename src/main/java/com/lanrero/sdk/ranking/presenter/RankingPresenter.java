/*
 * Connects the ranking screens to a data loader. Each load call wraps a loader callback that
 * forwards the resulting page bean to the one RankingListener given at construction.
 */
package com.lanrero.sdk.ranking.presenter;

import com.lanrero.sdk.ranking.loader.ResourceLoader;
import com.lanrero.sdk.resource.bean.ResourcePageBean;

public class RankingPresenter {

    private RankingListener listener;
    private Loader loader;

    public RankingPresenter(RankingListener listener) {
        this.listener = listener;
        // The loader is always a ResourceLoader. The Loader interface only fixes the two load
        // methods it must provide.
        loader = new ResourceLoader();
    }

    public void loadHot() {
        loader.loadHot(new ResourceLoader.HotCallback() {
            @Override
            public void onLoaded(ResourcePageBean pageBean) {
                listener.onHotLoaded(pageBean);
            }
        });
    }

    public void loadScore() {
        loader.loadScore(new ResourceLoader.ScoreCallback() {
            @Override
            public void onLoaded(ResourcePageBean pageBean) {
                // Score results go to onScoreLoaded, kept apart from hot results even though both
                // come from the same loader.
                listener.onScoreLoaded(pageBean);
            }
        });
    }

    public interface RankingListener {
        void onHotLoaded(ResourcePageBean pageBean);

        void onScoreLoaded(ResourcePageBean pageBean);
    }

    public interface Loader {
        void loadHot(ResourceLoader.HotCallback callback);

        void loadScore(ResourceLoader.ScoreCallback callback);
    }
}
