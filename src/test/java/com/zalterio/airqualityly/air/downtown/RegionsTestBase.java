package com.zalterio.airqualityly.air.downtown;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zalterio.airqualityly.BackendTestBase;
import com.zalterio.envds_jining_byly.R;

import java.io.InputStreamReader;
import java.net.URL;

/** Helpers of the downtown and province tests: the stand-in's own answer, the shown tab and a list column. */
public abstract class RegionsTestBase extends BackendTestBase {
    /**
     * Reads the backend's reply directly, as UTF-8. It must be a JSON array, or getAsJsonArray
     * throws. The stream is closed either way.
     */
    public static JsonArray fetchList(String pathAndQuery) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL(backend.url() + pathAndQuery).openStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonArray();
        }
    }

    public static Fragment shown(FragmentActivity activity) {
        // Every screen here shows its tab in cen_frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.cen_frame);
    }

    public static int rows(ListView list) {
        // Returns -1 when there is no list or no adapter, so a wait for a reply size, even 0, is
        // not met before the adapter is set.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The texts of one view of every row, joined by commas. */
    public static String column(ListView list, int id) {
        StringBuilder texts = new StringBuilder();
        // Every row is built through getView without a recycled view, so rows off the screen count
        // too. Each text ends in a comma, for example "a,b,", which matches the JSON form below.
        for (int i = 0; rows(list) > i; i++) {
            texts.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText()).append(',');
        }
        return texts.toString();
    }

    /** One field of every element of a reply, joined by commas. */
    public static String column(JsonArray reply, String field) {
        StringBuilder texts = new StringBuilder();
        for (JsonElement e : reply) texts.append(e.getAsJsonObject().get(field).getAsString()).append(',');
        return texts.toString();
    }
}
