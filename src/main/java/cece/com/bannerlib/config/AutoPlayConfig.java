/*
 * Fluent auto-play settings that Banner reads once at construction: enabled by default, with a
 * 2000 ms interval and looping off.
 */
package cece.com.bannerlib.config;

/**
 * 自动播放的配置
 */
public class AutoPlayConfig {

    private boolean autoPlay = true;
    /**
     * 间隔
     */
    private int interval = 2000;
    /**
     * 是否循环
     */
    private boolean loop;

    public AutoPlayConfig setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /**
     * @param interval unit: ms
     */
    public AutoPlayConfig setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    /**
     * Besides the timer, this makes the pages cycle endlessly and maps them onto dots by modulo.
     */
    public AutoPlayConfig setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public int getInterval() {
        return interval;
    }

    public boolean isLoop() {
        return loop;
    }
}
