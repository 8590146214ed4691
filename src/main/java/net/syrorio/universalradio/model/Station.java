package net.syrorio.universalradio.model;

/**
 * Value holder. The no-arg constructor leaves name and url null and icon at 0.
 */
public class Station {

    private int icon;
    private String name, url;

    public Station() {

    }

    public Station(String name, String url, int icon) {
        this.name = name;
        this.url = url;
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
