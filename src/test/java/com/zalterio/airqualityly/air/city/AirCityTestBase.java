package com.zalterio.airqualityly.air.city;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zalterio.airqualityly.BackendTestBase;
import com.zalterio.airqualityly.activity.air.city.AirCityActivity;
import com.zalterio.airqualityly.activity.air.city.fragment.CityRankFragment;
import com.zalterio.envds_jining_byly.R;

import java.io.InputStreamReader;
import java.net.URL;

import org.robolectric.Robolectric;

/** Helpers of the city screens' tests: the stand-in's own answer, the shown tab and a row's text. */
public abstract class AirCityTestBase extends BackendTestBase {
    /**
     * Reads the backend's reply directly as UTF-8 JSON, so screens are compared with the same data
     * the app received.
     */
    static JsonElement fetch(String pathAndQuery) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL(backend.url() + pathAndQuery).openStream(), "UTF-8")) {
            return JsonParser.parseReader(in);
        }
    }

    static JsonArray fetchList(String pathAndQuery) throws Exception {
        return fetch(pathAndQuery).getAsJsonArray();
    }

    /** The city host once it shows its first tab, the ranking, after loading the city list. */
    static AirCityActivity startCity() throws Exception {
        AirCityActivity activity = Robolectric.buildActivity(AirCityActivity.class).setup().get();
        // A non-null category2 means the site list has loaded; the ranking tab shows after the
        // city list.
        waitFor(() -> activity.category2 != null && shown(activity) instanceof CityRankFragment);
        return activity;
    }

    /**
     * Runs only tasks already posted to the main looper. Replies from background threads still
     * need waitFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.cen_frame);
    }

    static int rows(ListView list) {
        // Returns -1 while there is no adapter, so "not loaded" is told apart from an empty list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts of one view of every row, joined by commas. */
    static String column(ListView list, int id) {
        StringBuilder texts = new StringBuilder();
        // Each text is followed by a comma, so no rows, or no adapter, gives "".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) texts.append(text(list, i, id)).append(',');
        return texts.toString();
    }

    /** One field of every element of a reply, joined by commas. */
    static String column(JsonArray reply, String field) {
        StringBuilder texts = new StringBuilder();
        // Reply values are trimmed to match the shown texts. Both column forms end every item with
        // a comma so they compare equal.
        for (JsonElement e : reply) texts.append(e.getAsJsonObject().get(field).getAsString().trim()).append(',');
        return texts.toString();
    }
}
