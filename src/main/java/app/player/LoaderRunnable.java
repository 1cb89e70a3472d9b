package app.player;

public class LoaderRunnable implements Runnable {
    public final AsyncLoader loader;

    public LoaderRunnable(AsyncLoader asyncLoader) {
        this.loader = asyncLoader;
    }

    @Override
    public void run() {
        // prepare() always runs on this thread before the pending value is delivered.
        this.loader.applyTheme();
        AsyncLoader asyncLoader = this.loader;
        asyncLoader.setControllerLocked(AsyncLoader.isFullScreenFlag(asyncLoader));
    }
}
