package net.syrorio.universalradio.model;

/**
 * Value holder. The no-arg constructor leaves name and url null and count at 0.
 */
public class Station {

    private int count;
    private String name, url;

    public Station() {

    }

    public Station(String name, String url, int count) {
        this.name = name;
        this.url = url;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
