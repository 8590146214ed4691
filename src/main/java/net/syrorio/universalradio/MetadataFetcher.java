package net.syrorio.universalradio;

/**
 * The view RadioService reports its state and track information to.
 */
public interface MetadataFetcher {

    /**
     * Track text ("title ~ artist <br> artworkUrl") or the retry text.
     */
    void fetchStreamInfo(String streamInfo, PlaybackState state);

    /**
     * Connecting or resuming.
     */
    void fetchDefault(PlaybackState state);

    /**
     * Paused or stopped.
     */
    void fetchTrackInfo(String trackInfo, PlaybackState state);

    /**
     * The stream failed; the text tells the user.
     */
    void fetchCoverArt(String imageUrl, PlaybackState state);

    /**
     * The player is ready.
     */
    void fetchAll(PlaybackState state);
}
