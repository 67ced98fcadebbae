package dorvitro.software.DataRecorder;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the setting pairs (id, value) of the recorder's 0x58 answers for the status line.
 */
public final class SampleClock {
    /**
     * Must be set before getStatusText, which reads a string resource through it.
     */
    private static Context context = null;
    /**
     * LinkedHashMap keeps first-insertion order, so ids are listed in the order they first
     * arrived. Replacing a value keeps the id in its place.
     */
    private static final Map<Integer, Integer> settings = new LinkedHashMap<Integer, Integer>();

    static void setContext(Context appContext) {
        context = appContext;
    }

    /** Begins an empty set of settings. */
    final void start() {
        synchronized (settings) {
            // This clears the static map, which every instance shares.
            settings.clear();
        }
    }

    /** A later value of the same id replaces the earlier one. */
    static void addSetting(int id, int value) {
        synchronized (settings) {
            settings.put(id, value);
        }
    }

    /** For example "Recorder settings: 1=20 2=100". */
    static String getStatusText() {
        StringBuilder text = new StringBuilder(context.getString(R.string.text_recorder_settings));
        // Locked while iterating, so an addSetting from another thread cannot change the map
        // during the loop.
        synchronized (settings) {
            for (Map.Entry<Integer, Integer> setting : settings.entrySet()) {
                text.append(' ').append(setting.getKey()).append('=').append(setting.getValue());
            }
        }
        return text.toString();
    }
}
