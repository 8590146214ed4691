package net.syrorio.universalradio.data.coverart.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the stream-info list: {"track": {"trackName", "artistName", "artworkUrl"}}.
 */
public class CoverArtResult {

    @SerializedName("track")
    private Track track;

    /**
     * Never null: an entry without "track" gives a track whose fields are empty.
     */
    public Track getTrack() {
        if (track == null) {
            track = new Track();
        }
        return track;
    }

    /**
     * Name, artist and artwork address of one track. Missing fields read as "".
     */
    public static class Track {

        @SerializedName("trackName")
        private String trackName;
        @SerializedName("artistName")
        private String artistName;
        @SerializedName("artworkUrl")
        private String artworkUrl;

        public String getTrackName() {
            return trackName == null ? "" : trackName;
        }

        public String getArtistName() {
            return artistName == null ? "" : artistName;
        }

        public String getArtworkUrl() {
            return artworkUrl == null ? "" : artworkUrl;
        }
    }
}
