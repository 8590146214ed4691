package net.syrorio.universalradio.model;

/**
 * One entry of the main screen's option grid. type selects what a tap does; url is the link
 * opened by link entries.
 */
public class OptionItem {

    private final String title, type, url, extra;
    private final int icon;

    public OptionItem(String title, String type, String url, String extra, int icon) {
        this.title = title;
        this.type = type;
        this.url = url;
        this.extra = extra;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getIcon() {
        return icon;
    }
}
