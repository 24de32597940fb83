package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's paths for surface water (/RiverSubInfo) and drinking-water sources
 * (/DrkWaterService), answered from stubs/backend/data/water.json. Each station has base values;
 * its hourly readings are made from them by a fixed daily and weekly swing, so every reply is
 * computed from the data, the clock and the parameters. A reading's class (I..劣V) is the worst
 * class of its pollutants against the "items" limits; over-limit means above the station's aim class.
 * Items are named by "label" where shown and in the river pool (whose parser splits on '-'), and by
 * "name" in the drinking-water pool (whose parser counts "CODMn" and "NH4-N").
 */
class WaterRoutes {
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd HH");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter SLASH_HOUR = DateTimeFormatter.ofPattern("yyyy/MM/dd HH");
    private static final String[] FIELDS = {"CODMn", "CODCr", "NH4", "DO", "PH", "TDS", "HZD", "Wtemp"};
    private static final String[] KEYS = {"CODMn", "COD", "NH4", "DO", "PH", "TDS", "HZD", "Wtemp"};
    private static final String[] HIS_FIELDS = {"sIMN", "sCOD", "sNH4", "sDO", "sPH", "sTB", "sEC", "sTemp"};

    static void register(Backend backend) {
        JsonObject water = backend.data.get("water");
        for (String module : new String[]{"surface", "drink"}) {
            String prefix = module.equals("surface") ? "/RiverSubInfo/" : "/DrkWaterService/";
            JsonArray stations = water.getAsJsonArray(module);
            backend.route(prefix + "GetSubList", request -> subList(stations, request));
            backend.route(prefix + "GetRiverRealTime", request -> {
                JsonObject st = station(stations, request.get("SubId"));
                return st == null ? "[]" : realTime(water, st);
            });
            backend.route(prefix + "GetHisInfo", request -> history(water, station(stations, request.get("strSubID")), request.get("type")));
            backend.route(prefix + "GetOverData", request -> overData(water, stations, request));
            backend.route(prefix + "GetOverPool", request -> module.equals("surface")
                    ? surfacePool(water, stations, request) : drinkPool(water, stations, request));
        }
    }

    /** The map's answer for p_subtype 2 (surface) and 3 (drink); null for other modules. */
    static Object forMap(Backend backend, Backend.Request request) {
        JsonObject water = backend.data.get("water");
        String subtype = request.get("p_subtype");
        JsonArray stations = "2".equals(subtype) ? water.getAsJsonArray("surface") : "3".equals(subtype) ? water.getAsJsonArray("drink") : null;
        JsonObject item = null;
        for (JsonElement e : water.getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(request.get("p_item_codes"))) item = e.getAsJsonObject();
        }
        if (stations == null || item == null) return null;
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : stations) {
            JsonObject st = e.getAsJsonObject();
            String key = item.get("key").getAsString();
            if (st.get("base").isJsonNull() || !st.getAsJsonObject("base").has(key)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("subid", st.get("SID").getAsString());
            m.put("stname", st.get("SName").getAsString());
            m.put("pname", st.get("SName").getAsString());
            m.put("itemcode", item.get("code").getAsString());
            m.put("value", format(key, value(st, key, now)));
            m.put("standard", format(key, item.getAsJsonArray("limits").get(st.get("aim").getAsInt() - 1).getAsDouble()));
            m.put("date", now.format(HOUR) + ":00");
            m.put("latitude", st.get("latitude").getAsString());
            m.put("longitude", st.get("longitude").getAsString());
            list.add(m);
        }
        return list;
    }

    private static List<Map<String, Object>> subList(JsonArray stations, Backend.Request request) {
        String name = request.get("entName"), river = request.get("riverCode"), level = request.get("level");
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : stations) {
            JsonObject st = e.getAsJsonObject();
            if (name != null && !name.isEmpty() && !st.get("SName").getAsString().contains(name)) continue;
            if (river != null && !river.isEmpty() && !st.get("RiverName").getAsString().equals(river)) continue;
            if (level != null && !level.isEmpty() && !st.get("aim").getAsString().equals(level)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            for (String field : new String[]{"SID", "SName", "RiverName", "SAreaName", "SPECCODE"}) {
                if (st.has(field)) m.put(field, st.get(field).getAsString());
            }
            list.add(m);
        }
        return list;
    }

    private static JsonObject station(JsonArray stations, String sid) {
        for (JsonElement e : stations) {
            if (e.getAsJsonObject().get("SID").getAsString().equals(sid)) return e.getAsJsonObject();
        }
        return null;
    }

    /** One hourly reading: the base value with a daily swing of 25% and a weekly one of 15% (a tenth of that for non-pollutants). */
    static double value(JsonObject st, String key, LocalDateTime time) {
        double base = st.getAsJsonObject("base").get(key).getAsDouble();
        long hour = time.toEpochSecond(java.time.ZoneOffset.UTC) / 3600;
        int phase = Integer.parseInt(st.get("SID").getAsString()) % 7;
        double swing = 0.25 * Math.sin((hour + phase) * Math.PI / 12) + 0.15 * Math.sin((hour / 24.0 + phase) * Math.PI * 2 / 7);
        boolean pollutant = key.equals("CODMn") || key.equals("COD") || key.equals("NH4");
        return base * (1 + (pollutant ? swing : swing / 10));
    }

    /** The day's average up to the given hour (the whole day for a past day). */
    private static double dayValue(JsonObject st, String key, LocalDate day, LocalDateTime now) {
        double sum = 0;
        int n = 0;
        for (LocalDateTime t = day.atStartOfDay(); t.toLocalDate().equals(day) && !t.isAfter(now); t = t.plusHours(1), n++) {
            sum += value(st, key, t);
        }
        return sum / Math.max(n, 1);
    }

    private static String format(String key, double v) {
        return String.format(Locale.ROOT, key.equals("NH4") ? "%.2f" : "%.1f", v);
    }

    /** Index into "classes" of the worst pollutant, each read against the items' limits (rounded as shown). */
    private static int level(JsonObject water, JsonObject st, Map<String, Double> values) {
        int worst = 0;
        for (JsonElement e : water.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            Double v = values.get(item.get("key").getAsString());
            if (v == null) continue;
            JsonArray limits = item.getAsJsonArray("limits");
            int c = limits.size();
            for (int i = limits.size() - 1; i >= 0; i--) {
                if (Double.parseDouble(format(item.get("key").getAsString(), v)) <= limits.get(i).getAsDouble()) c = i;
            }
            worst = Math.max(worst, c);
        }
        return worst;
    }

    private static Map<String, Double> values(JsonObject st, LocalDateTime hour, LocalDate day, LocalDateTime now) {
        Map<String, Double> values = new LinkedHashMap<>();
        for (String key : st.getAsJsonObject("base").keySet()) {
            values.put(key, day == null ? value(st, key, hour) : dayValue(st, key, day, now));
        }
        return values;
    }

    /** A station with no readings keeps its name and status, with an empty level and values and no time. */
    private static Map<String, Object> realTime(JsonObject water, JsonObject st) {
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        boolean none = st.get("base").isJsonNull();
        Map<String, Double> values = none ? new LinkedHashMap<>() : values(st, now, null, now);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("SubID", st.get("SID").getAsString());
        m.put("StationName", st.get("SName").getAsString());
        m.put("RiverName", st.get("RiverName").getAsString());
        m.put("Status", st.get("Status").getAsString());
        m.put("r_level", none ? "" : water.getAsJsonArray("classes").get(level(water, st, values)).getAsString());
        if (!none) m.put("ValueTime", now.format(HOUR) + ":00");
        for (int i = 0; i < KEYS.length; i++) {
            m.put(FIELDS[i], values.containsKey(KEYS[i]) ? format(KEYS[i], values.get(KEYS[i])) : "");
        }
        return m;
    }

    /** type 1: the last 48 hours; type 2: the last 30 days' averages. */
    private static Object history(JsonObject water, JsonObject st, String type) {
        if (st == null || st.get("base").isJsonNull()) return "[]";
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        boolean hourly = "1".equals(type);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = hourly ? 47 : 29; i >= 0; i--) {
            LocalDateTime hour = now.minusHours(i);
            LocalDate day = hourly ? null : now.toLocalDate().minusDays(i);
            Map<String, Double> values = values(st, hour, day, now);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("sDateTime", hourly ? hour.format(HOUR) : day.format(DAY));
            for (int k = 0; k < KEYS.length; k++) {
                if (values.containsKey(KEYS[k])) m.put(HIS_FIELDS[k], format(KEYS[k], values.get(KEYS[k])));
            }
            m.put("sLevel", water.getAsJsonArray("classes").get(level(water, st, values)).getAsString());
            list.add(m);
        }
        return list;
    }

    /** Each station-day in [bTime, eTime] (at most today) whose average of an item is above the station's aim class. */
    private static List<Map<String, Object>> overDays(JsonObject water, JsonArray stations, String bTime, String eTime) {
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        LocalDate from = LocalDate.parse(bTime.replace('/', '-'));
        LocalDate to = LocalDate.parse(eTime.replace('/', '-'));
        if (to.isAfter(now.toLocalDate())) to = now.toLocalDate();
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : stations) {
            JsonObject st = e.getAsJsonObject();
            if (st.get("base").isJsonNull()) continue;
            int aim = st.get("aim").getAsInt();
            for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
                Map<String, Double> values = values(st, null, day, now);
                for (JsonElement i : water.getAsJsonArray("items")) {
                    JsonObject item = i.getAsJsonObject();
                    String key = item.get("key").getAsString();
                    double limit = item.getAsJsonArray("limits").get(aim - 1).getAsDouble();
                    if (!values.containsKey(key) || Double.parseDouble(format(key, values.get(key))) <= limit) continue;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("station", st);
                    m.put("day", day);
                    m.put("item", item.get("name").getAsString());
                    m.put("label", item.get(item.has("label") ? "label" : "name").getAsString());
                    m.put("value", format(key, values.get(key)));
                    m.put("limit", format(key, limit));
                    m.put("times", String.format(Locale.ROOT, "%.2f", (values.get(key) - limit) / limit));
                    m.put("aim", water.getAsJsonArray("classes").get(aim - 1).getAsString() + "类");
                    m.put("level", water.getAsJsonArray("classes").get(level(water, st, values)).getAsString());
                    list.add(m);
                }
            }
        }
        return list;
    }

    private static List<Map<String, Object>> overData(JsonObject water, JsonArray stations, Backend.Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> over : overDays(water, stations, request.get("bTime"), request.get("eTime"))) {
            JsonObject st = (JsonObject) over.get("station");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("PName", st.get("SName").getAsString());
            m.put("SubID", st.get("SID").getAsString());
            m.put("Date", ((LocalDate) over.get("day")).format(DAY));
            m.put("AIM", over.get("aim"));
            m.put("Val", over.get("value"));
            m.put("OverItem", over.get("label"));
            m.put("OverVal", over.get("times"));
            list.add(m);
        }
        list.sort((a, b) -> ((String) b.get("Date")).compareTo((String) a.get("Date")));
        return list;
    }

    /** One row per station-day, the day's items and values joined by spaces, grouped by station. */
    private static List<Map<String, Object>> surfacePool(JsonObject water, JsonArray stations, Backend.Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Integer> days = new LinkedHashMap<>();
        for (Map<String, Object> over : overDays(water, stations, request.get("bTime"), request.get("eTime"))) {
            JsonObject st = (JsonObject) over.get("station");
            String date = ((LocalDate) over.get("day")).atStartOfDay().format(SLASH_HOUR);
            Map<String, Object> last = list.isEmpty() ? null : list.get(list.size() - 1);
            if (last != null && last.get("subID").equals(st.get("SID").getAsString()) && last.get("date").equals(date)) {
                last.put("OverItem", last.get("OverItem") + " " + over.get("label"));
                last.put("Val", last.get("Val") + " " + over.get("value"));
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("stName", st.get("SName").getAsString());
            m.put("subID", st.get("SID").getAsString());
            m.put("pName", st.get("SAreaName").getAsString());
            m.put("rName", st.get("RiverName").getAsString());
            m.put("OverItem", over.get("label"));
            m.put("Val", over.get("value"));
            m.put("date", date);
            list.add(m);
            days.merge(st.get("SID").getAsString(), 1, Integer::sum);
        }
        for (Map<String, Object> m : list) m.put("OverDaysDesc", "超标" + days.get(m.get("subID")) + "天");
        return list;
    }

    private static List<Map<String, Object>> drinkPool(JsonObject water, JsonArray stations, Backend.Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> over : overDays(water, stations, request.get("bTime"), request.get("eTime"))) {
            JsonObject st = (JsonObject) over.get("station");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("cityName", st.get("SAreaName").getAsString());
            m.put("stationName", st.get("SName").getAsString());
            m.put("sn", st.get("SID").getAsString());
            m.put("date", ((LocalDate) over.get("day")).atStartOfDay().format(SLASH_HOUR));
            m.put("itemName", over.get("item"));
            m.put("functionLevel", over.get("aim"));
            m.put("average", over.get("value"));
            m.put("std", over.get("limit"));
            m.put("cbbs", over.get("times"));
            m.put("rlevel", over.get("level"));
            list.add(m);
        }
        return list;
    }
}
