package app.stream;

/**
 * Built-in stream addresses, used until the remote settings provide one.
 */
public enum StreamUrl {
    STREAM_URL_MAIN("http://localhost:18765/stream");

    private final String url;

    StreamUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
