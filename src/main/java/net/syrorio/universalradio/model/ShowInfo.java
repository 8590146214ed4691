/*
 * Holds one show's title, host, time, duration and live flag, all fixed by the constructor since
 * no setters exist.
 */
package net.syrorio.universalradio.model;

public class ShowInfo {

    private String title, host, time;
    /**
     * No unit or range is enforced for duration; any int, including negative values, is kept as
     * given.
     */
    private int duration;
    private boolean live;

    public ShowInfo(String title, String host, String time, int duration, boolean live) {
        this.title = title;
        this.host = host;
        this.time = time;
        this.duration = duration;
        this.live = live;
    }

    public boolean isLive() {
        return live;
    }

    public String getTime() {
        return time;
    }

    public int getDuration() {
        return duration;
    }

    public String getHost() {
        return host;
    }

    public String getTitle() {
        return title;
    }
}
