package net.syrorio.universalradio.data.coverart.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the station's stream-info document: {"results": [ {"track": {...}}, ... ]}.
 * The results are the recent tracks, oldest first; the last one is playing now.
 */
public class CoverArtResponse {

    @SerializedName("results")
    private List<CoverArtResult> results;

    /**
     * Never null: a document without "results" gives an empty list.
     */
    public List<CoverArtResult> getResults() {
        if (results == null) {
            results = new ArrayList<>();
        }
        return results;
    }
}
