// Stand-in for the analytics SDK's com.adobe.mobile.Media (the SDK can't be had here).
package com.adobe.mobile;

import java.util.HashMap;
import java.util.Map;

/**
 * Media tracking of the analytics stand-in: open, play, stop and close of each media item are
 * recorded as actions ("MediaOpen", "MediaPlay", ...) in Analytics.HITS with the item's name and
 * offset, and logged.
 */
public final class Media {

    private static final Map<String, MediaSettings> _openMedia = new HashMap<>();

    private Media() {
    }

    public static MediaSettings settingsWith(String name, double length, String playerName, String playerID) {
        MediaSettings settings = new MediaSettings();
        settings.name = name;
        settings.length = length;
        settings.playerName = playerName;
        settings.playerID = playerID;
        return settings;
    }

    /**
     * @param callback not used by the stand-in; may be null
     */
    public static void open(MediaSettings settings, Object callback) {
        synchronized (_openMedia) {
            _openMedia.put(settings.name, settings);
        }
        track("MediaOpen", settings.name, 0);
    }

    /**
     * @param offset seconds from the start
     */
    public static void play(String name, double offset) {
        track("MediaPlay", name, offset);
    }

    public static void stop(String name, double offset) {
        track("MediaStop", name, offset);
    }

    public static void close(String name) {
        track("MediaClose", name, -1);
        synchronized (_openMedia) {
            _openMedia.remove(name);
        }
    }

    /**
     * Calls for an item that is not open are logged and dropped.
     */
    private static void track(String action, String name, double offset) {
        MediaSettings settings;
        synchronized (_openMedia) {
            settings = _openMedia.get(name);
        }
        if (settings == null) {
            Config.log("%s for media that is not open: %s", action, name);
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("media.name", name);
        data.put("media.length", settings.length);
        data.put("media.playerName", settings.playerName);
        if (offset >= 0) {
            data.put("media.offset", offset);
        }
        Analytics.trackAction(action, data);
    }
}
