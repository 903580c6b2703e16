/*
 * Keeps a playlist as a JSON string holding a "playListName" and a "Tracks" array, reparsed and
 * rewritten on each change. createPlaylist must run first: the other two methods parse the current
 * string, and parsing the initial empty string throws JSONException, which is printed and leaves
 * the playlist unchanged. Input to appendTracks and replaceTracks is JSON object text carrying its
 * own "Tracks" array.
 */
package app.media;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistBuilder implements Serializable {

    private String playlistJson;
    public PlaylistBuilder() {
        this.playlistJson = "";
    }

    /**
     * Copies all of json1 and then all of json2 into a new array, keeping duplicates; an exception
     * part way through is swallowed and the partial array is returned.
     */
    private JSONArray mergeArrays(JSONArray json1, JSONArray json2) {
        JSONArray jArray = new JSONArray();
        try {
            for (int i=0;i<json1.length();i++){
                jArray.put(json1.get(i));
            } for (int i=0;i<json2.length();i++){
                jArray.put(json2.get(i));
            }
        } catch (Exception e) {}
        return jArray;
    }

    public String getPlaylistJson() {
        return playlistJson;
    }

    public void createPlaylist(String playlistName) {
        JSONObject jsonObject =new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("playListName",playlistName);
            jsonObject.put("Tracks",jsonArray);
            playlistJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void appendTracks(String jsonString) {
        try {
            JSONArray resultsArray = new JSONObject(jsonString).getJSONArray("Tracks");
            JSONObject jsonObject = new JSONObject(playlistJson);
            // Existing tracks come first, then the new ones: [a] merged with [b, c] gives [a, b,
            // c].
            jsonObject.put("Tracks",mergeArrays(jsonObject.getJSONArray("Tracks"), resultsArray));
            playlistJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void replaceTracks(String jsonString) {
        try {
            JSONArray resultsArray = new JSONObject(jsonString).getJSONArray("Tracks");
            JSONObject jsonObject = new JSONObject(playlistJson);
            // Swaps in the whole new array while keeping the playlist name.
            jsonObject.put("Tracks", resultsArray);
            playlistJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
