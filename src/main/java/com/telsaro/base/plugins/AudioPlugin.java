/*
 * Runs the page's sound commands from sendBatch under the plugin's lock. The players, playing and
 * active fields are shared with the MediaPlayer callbacks and the lifecycle methods, and all of
 * them change these fields while synchronized on the plugin. play replaces any player with the
 * same id, registers it, and leaves starting to the prepared callback, which starts it only while
 * active is true. onResume and onPause flip active and start or pause every prepared player, and
 * stop and onDestroy release players.
 */
package com.telsaro.base.plugins;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the page's sounds from assets, one MediaPlayer per sound id. Nothing plays while the
 * activity is paused or stopped; what was playing goes on when it is resumed.
 */
public class AudioPlugin extends AndroidWebViewPlugin {
    private static final String TAG = AudioPlugin.class.getSimpleName();

    /**
     * Maps each id to its current player; play stops the old one first, so an id has at most one
     * live player.
     */
    private final Map<String, MediaPlayer> players = new HashMap<>();
    /**
     * Prepared players that should be sounding whenever the activity is active.
     */
    private final Set<MediaPlayer> playing = new HashSet<>();
    /**
     * False until onResume, so sounds prepared before the activity resumes wait in playing.
     */
    private boolean active = false;

    public AudioPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
    }

    /**
     * Applies the commands of the batch in order: play {id, path, loop, volume}, stop {id} and
     * setVolume {id, volume}. An unknown method is skipped.
     */
    public synchronized void sendBatch(JsCallContext context, JSONObject arguments) throws JSONException {
        JSONArray batch = arguments.getJSONArray("batch");
        for (int i = 0; i < batch.length(); i++) {
            JSONObject params = batch.getJSONObject(i);
            switch (params.getString("method")) {
                case "play":
                    // loop defaults to false and volume to 1.0; a missing id or path throws
                    // JSONException, and the commands after it in the batch are not applied.
                    play(params.getString("id"), params.getString("path"), params.optBoolean("loop"), (float) params.optDouble("volume", 1));
                    break;
                case "stop":
                    stop(params.getString("id"));
                    break;
                case "setVolume":
                    MediaPlayer player = players.get(params.getString("id"));
                    float volume = (float) params.getDouble("volume");
                    if (player != null) player.setVolume(volume, volume);
                    break;
            }
        }
    }

    private void play(String id, String path, boolean loop, float volume) {
        // Replaying an id releases the player already under it.
        stop(id);
        AssetFileDescriptor fd = activity.openAssetFile(path);
        // An asset that cannot be opened ends here, after any old player for the id has been
        // stopped.
        if (fd == null) return;

        MediaPlayer player = new MediaPlayer();
        // Registered before preparing, so a stop for this id during preparation finds and releases
        // it.
        players.put(id, player);
        player.setLooping(loop);
        player.setVolume(volume, volume);
        player.setOnPreparedListener(mp -> {
            synchronized (AudioPlugin.this) {
                // Drops a callback from a replaced player: if "a" is played twice quickly, the
                // first player's callback sees the second player under "a" and returns.
                if (players.get(id) != mp) return;
                playing.add(mp);
                if (active) mp.start();
            }
        });
        player.setOnCompletionListener(mp -> {
            // Only a sound that does not loop is removed and released when it ends.
            if (!mp.isLooping()) stop(id);
        });
        Utils.preparePlayer(player, fd);
    }

    private synchronized void stop(String id) {
        MediaPlayer player = players.remove(id);
        if (player == null) return;
        playing.remove(player);
        try {
            // MediaPlayer.stop throws IllegalStateException on a player that is not prepared yet;
            // the player is released either way.
            player.stop();
        } catch (IllegalStateException e) {
            Log.d(TAG, "stop before prepared - " + id);
        }
        player.release();
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public synchronized void onResume() {
        active = true;
        // Starts both the players paused by onPause and those prepared while inactive.
        for (MediaPlayer player : playing) {
            player.start();
        }
    }

    public synchronized void onPause() {
        active = false;
        for (MediaPlayer player : playing) {
            if (player.isPlaying()) player.pause();
        }
    }

    public void onStop() {
        onPause();
    }

    public synchronized void onDestroy() {
        // Iterates over a copy because stop removes entries from players.
        for (String id : new HashSet<>(players.keySet())) {
            stop(id);
        }
    }
}
