package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The backend stand-in's paths for the downtown sub-site screens and for the city host's history
 * and station-ranking fragments (see Backend). The downtown sub-sites are the stations of
 * data/aircity.json that lie in the urban areas data/downtown.json lists; every reading is worked
 * out by AirCityRoutes from the station's base values, so all screens agree.
 */
class DowntownRoutes {
    /** Item codes of the history screen, in the order of aircity.json's items (PM2.5 is 601 there). */
    private static final String[] HISTORY_ITEMS = {"601", "107", "141", "101", "106", "108"};
    private static final String[] POL = {"PM2.5", "PM10", "NO2", "SO2", "CO", "O3"};
    private static final String[] KIND = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(Backend backend) {
        JsonObject city = backend.data.get("aircity");
        JsonObject sub = city.deepCopy();
        JsonArray stations = new JsonArray();
        JsonArray areas = backend.data.get("downtown").getAsJsonArray("areas");
        for (JsonObject s : AirCityRoutes.list(city, "stations")) {
            if (areas.contains(s.get("area"))) stations.add(s);
        }
        sub.add("stations", stations);
        String[] aqi = {"/AirService/Sub_RealtimeForJiNing", "/AirService/Sub_Realtime24", "/AirService/Sub_RealtimeMonth"};
        String[] item = {"/AirService/Sub_Realtime_Items", "/AirService/Sub_Realtime24_Items", "/AirService/Sub_RealtimeMonth_Items"};
        for (int i = 0; i < 3; i++) {
            int period = i;
            backend.route(aqi[i], request -> rank(sub, period, null, false));
            backend.route(item[i], request -> rank(sub, period, request.get("p_Item_Code"), period == 1));
        }
        backend.route("/AirService/Sub_RealtimeVal_List", request ->
                AirCityRoutes.realTimeList(sub, AirCityRoutes.stations(sub, request.get("stcode"), s -> true)));
        LocalDateTime hour = AirCityRoutes.lastHour(), day = AirCityRoutes.yesterday();
        backend.route("/AirService/Sub_MapTips", request -> AirCityRoutes.mapAqi(sub, hour, hour.plusHours(1)));
        backend.route("/AirService/Sub_MapHisTips", request -> AirCityRoutes.mapAqi(sub, day, day.plusDays(1)));

        backend.route("/AirService/GetAirAQIHistoryByHour", request -> hourHistory(city, request, -1));
        backend.route("/AirService/GetAirQualityHistoryByHour", request -> {
            int index = Arrays.asList(HISTORY_ITEMS).indexOf(request.get("itcode"));
            return hourHistory(city, request, index < 0 ? -2 : index);
        });
        backend.route("/AirService/GetAirQualityHistoryByDay", request -> dayHistory(city, request));
        backend.route("/AirService/GetAirDeployAQIQuality", request -> ranking(city, "stations", request.get("strType"), null));
        backend.route("/AirService/GetAirDeployItemIAQI", request ->
                ranking(city, "stations", request.get("strType"), request.get("strItemCode")));
    }

    /** Index of an item code of the data's items, or -1. */
    static int item(JsonObject data, String code) {
        JsonArray items = data.getAsJsonArray("items");
        for (int i = 0; i < items.size(); i++) if (items.get(i).getAsString().equals(code)) return i;
        return -1;
    }

    /**
     * Sub-sites by AQI (code null) or one item's IAQI, best first, for the last hour (0), yesterday (1) or this month (2);
     * item values in µg/m3 (CO mg/m3), or a thousandth of that with five decimals where mg is set (the
     * downtown day list multiplies it back).
     */
    static JsonArray rank(JsonObject data, int period, String code, boolean mg) {
        LocalDateTime to = AirCityRoutes.lastHour().plusHours(1);
        LocalDateTime from = period == 0 ? AirCityRoutes.lastHour() : period == 1 ? AirCityRoutes.yesterday()
                : AirCityRoutes.lastHour().withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS);
        if (period == 1) to = from.plusDays(1);
        int i = code == null ? -1 : item(data, code);
        if (code != null && i < 0) return new JsonArray();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : AirCityRoutes.list(data, "stations")) {
            List<JsonObject> one = Collections.singletonList(s);
            int[] v = AirCityRoutes.iaqis(one, from, to);
            int top = AirCityRoutes.argmax(v);
            JsonObject row = new JsonObject();
            row.addProperty("STNAME", s.get("name").getAsString());
            row.addProperty("STCODE", s.get("id").getAsString());
            row.addProperty("DT", to.minusHours(1).format(DT));
            row.addProperty("AQI", String.valueOf(v[i < 0 ? top : i]));
            if (i < 0) {
                row.addProperty("POL", v[top] > 50 ? POL[top] : "--");
            } else {
                double c = AirCityRoutes.mean(one, i, from, to);
                row.addProperty("VAL", mg ? String.format(Locale.US, "%.5f", c / 1000) : AirCityRoutes.format(i, c));
            }
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt(r -> r.get("AQI").getAsInt()));
        JsonArray reply = new JsonArray();
        rows.forEach(reply::add);
        return reply;
    }

    /** The place of a history request: type 1 is an area's stations, type 2 one station. */
    static List<JsonObject> place(JsonObject data, Backend.Request request) {
        String code = request.get("stcode");
        String field = "1".equals(request.get("type")) ? "area" : "id";
        return AirCityRoutes.stations(data, code, s -> s.get(field).getAsString().equals(code));
    }

    /** The last 24 hours of a place: its AQI (item -1) or one item's value (µg/m3, CO mg/m3) and IAQI (-2: unknown item), oldest first. */
    static JsonArray hourHistory(JsonObject data, Backend.Request request, int item) {
        JsonArray reply = new JsonArray();
        List<JsonObject> members = place(data, request);
        if (members.isEmpty() || item < -1) return reply;
        for (LocalDateTime h = AirCityRoutes.lastHour().minusHours(23); !h.isAfter(AirCityRoutes.lastHour()); h = h.plusHours(1)) {
            int[] v = AirCityRoutes.iaqis(members, h, h.plusHours(1));
            double c = item < 0 ? 0 : AirCityRoutes.mean(members, item, h, h.plusHours(1));
            JsonObject row = new JsonObject();
            row.addProperty("stcode", request.get("stcode"));
            row.addProperty("subid", request.get("stcode"));
            row.addProperty("stname", AirCityRoutes.placeName(data, request.get("stcode")));
            row.addProperty("itemcode", request.get("itcode"));
            row.addProperty("itemdesc", item < 0 ? "AQI" : POL[item]);
            row.addProperty("aqi", String.valueOf(item < 0 ? v[AirCityRoutes.argmax(v)] : v[item]));
            row.addProperty("value", item < 0 ? String.valueOf(v[AirCityRoutes.argmax(v)]) : AirCityRoutes.format(item, c));
            row.addProperty("time", AirCityRoutes.date(h));
            reply.add(row);
        }
        return reply;
    }

    /** The daily AQI of a place for the last 30 days, oldest first. */
    static JsonArray dayHistory(JsonObject data, Backend.Request request) {
        JsonArray reply = new JsonArray();
        List<JsonObject> members = place(data, request);
        if (members.isEmpty()) return reply;
        for (LocalDate d = LocalDate.now().minusDays(30); d.isBefore(LocalDate.now()); d = d.plusDays(1)) {
            int[] v = AirCityRoutes.iaqis(members, d.atStartOfDay(), d.plusDays(1).atStartOfDay());
            int top = AirCityRoutes.argmax(v);
            JsonObject row = new JsonObject();
            row.addProperty("stcode", request.get("stcode"));
            row.addProperty("subid", request.get("stcode"));
            row.addProperty("pname", AirCityRoutes.placeName(data, request.get("stcode")));
            row.addProperty("name", "AQI");
            row.addProperty("pol", v[top] > 50 ? POL[top] : "--");
            row.addProperty("aqi", String.valueOf(v[top]));
            row.addProperty("lev", String.valueOf(AirCityRoutes.level(v[top]) + 1));
            row.addProperty("time", AirCityRoutes.date(d.atStartOfDay()));
            reply.add(row);
        }
        return reply;
    }

    /**
     * Places (the data's "stations" or "cities") by AQI (item code null or "0") or one item, as
     * AirRankingModels, best first (AQI lists worst first: the app reverses them): strType -1 is today so far, 0 the
     * last hour, 1 the last 24 hours.
     */
    static JsonArray ranking(JsonObject data, String places, String type, String code) {
        LocalDateTime to = AirCityRoutes.lastHour().plusHours(1);
        LocalDateTime from = "0".equals(type) ? to.minusHours(1) : "1".equals(type) ? to.minusHours(24)
                : "-1".equals(type) ? LocalDate.now().atStartOfDay() : null;
        int i = code == null || code.equals("0") ? -1 : item(data, code);
        JsonArray reply = new JsonArray();
        if (from == null || i < 0 && code != null && !code.equals("0")) return reply;
        if (!from.isBefore(to)) from = to.minusHours(1);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(places)) {
            JsonObject s = e.getAsJsonObject();
            List<JsonObject> one = Collections.singletonList(s);
            int[] v = AirCityRoutes.iaqis(one, from, to);
            int top = i < 0 ? AirCityRoutes.argmax(v) : i;
            JsonObject row = new JsonObject();
            String id = s.has("id") ? s.get("id").getAsString() : s.get("code").getAsString();
            row.addProperty("strSubID", id);
            row.addProperty("strStCode", id);
            row.addProperty("strPName", s.get("name").getAsString());
            row.addProperty("strStName", s.get("name").getAsString());
            row.addProperty("strAQI", String.valueOf(v[top]));
            row.addProperty("strLevel", String.valueOf(AirCityRoutes.level(v[top]) + 1));
            row.addProperty("strSTA", KIND[AirCityRoutes.level(v[top])]);
            row.addProperty("strPollutants", v[top] > 50 ? POL[top] : "--");
            if (i >= 0) {
                row.addProperty("strItemCode", code);
                row.addProperty("strItemName", POL[i]);
                row.addProperty("strValueAvg", AirCityRoutes.format(i, AirCityRoutes.mean(one, i, from, to)));
            }
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt(r -> (i < 0 ? -1 : 1) * r.get("strAQI").getAsInt()));
        rows.forEach(reply::add);
        return reply;
    }
}
