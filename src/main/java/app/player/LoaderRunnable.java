package app.player;

public class LoaderRunnable implements Runnable {
    public final AsyncLoader loader;

    public LoaderRunnable(AsyncLoader asyncLoader) {
        this.loader = asyncLoader;
    }

    @Override
    public void run() {
        // The theme is applied on this thread before the lock follows the full-screen flag.
        this.loader.applyTheme();
        AsyncLoader asyncLoader = this.loader;
        asyncLoader.setControllerLocked(AsyncLoader.isFullScreenFlag(asyncLoader));
    }
}
