package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's paths for the enterprise waste water (WPSubInfo), waste gas (WASubInfo)
 * and sewage plant (SewagePlant) modules (see Backend), answered from data/enterprise.json: the
 * districts of the city, and per module its items (code, name, standard) and its sites. Hourly
 * readings are not stored: each is worked out from the site's base value for the item, the hour
 * and the site and item ids, so the real-time list, the history, the over-limit statistics and
 * the map all agree.
 */
class EnterpriseRoutes {
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00:00");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** Per module, item code -> the real-time reply's value, "measured" mark, standard and over-multiple fields. */
    private static final Map<String, String[][]> REALTIME = new LinkedHashMap<>();
    /** Per module, item code -> the history reply's value and standard fields. */
    private static final Map<String, String[][]> HISTORY = new LinkedHashMap<>();

    static {
        REALTIME.put("WPSubInfo", new String[][] {{"316", "COD", "COD1", "CODStandard", "CODCBBS"},
                {"311", "NH4", "NH41", "NH4Standard", "NH4CBBS"}, {"492", "FlowH", "FlowH1", null, null}});
        REALTIME.put("SewagePlant", new String[][] {{"316", "COD", "COD1", "CODStandard", "CODCBBS"},
                {"311", "NH4", "NH41", "NH4Standard", "NH4CBBS"}, {"313", "P", "P1", "PStandard", "PCBBS"},
                {"492", "FlowH", null, null, null}});
        REALTIME.put("WASubInfo", new String[][] {{"201", "SO2CVT", "SO21", "SO2Standard", "SO2CB"},
                {"203", "NOXCVT", "NOX1", "NOXStandard", "NOXCB"}, {"202", "DUSTCVT", "DUST1", "DUSTStandard", "DUSTCB"},
                {"210", "Flow", null, null, null}});
        HISTORY.put("WPSubInfo", new String[][] {{"316", "sCODVal", "CODStandard"}, {"311", "sNH3Val", "NH4Standard"},
                {"492", "sVal", null}});
        HISTORY.put("SewagePlant", new String[][] {{"316", "sCODVal", "CODStandard"}, {"311", "sNH3Val", "NH4Standard"},
                {"313", "sPVal", "PStandard"}, {"492", "sVal", null}});
        HISTORY.put("WASubInfo", new String[][] {{"201", "sSO2Con", "SO2Standard"}, {"203", "sNOXCon", "NOxStandard"},
                {"202", "sDustCon", "dustStandard"}, {"210", "sTotal", null}});
    }

    static void register(Backend backend) {
        JsonObject data = backend.data.get("enterprise");
        backend.route("/AirService/GetCitysModel", request -> {
            String city = request.get("subids") != null ? request.get("subids") : request.get("stcode");
            return data.get("city").getAsString().equals(city) ? data.get("districts") : new JsonArray();
        });
        // subtypes 2 and 3 (surface and drinking water) are answered from water.json
        backend.route("/WASubInfo/GetWasteRealForMap", request -> {
            Object water = WaterRoutes.forMap(backend, request);
            return water != null ? water : wasteForMap(data, request);
        });
        for (String module : REALTIME.keySet()) {
            JsonObject m = data.getAsJsonObject("modules").getAsJsonObject(module);
            backend.route("/" + module + "/GetCitySubList", request -> sites(m, request.get("enterprise_name")));
            backend.route("/" + module + "/GetRealTimeDataASList", request -> realTime(module, m, request.get("subids")));
            backend.route("/" + module + "/GetHisInfo", request -> history(module, m, request.get("strSubID"), request.get("type")));
            backend.route("/" + module + "/GetOverproofStatisticsList", request -> overLimit(data, m, request.get("strCity")));
        }
    }

    /** Sites whose site or enterprise name holds the text (all sites for none). */
    private static JsonArray sites(JsonObject module, String name) {
        JsonArray reply = new JsonArray();
        for (JsonElement e : module.getAsJsonArray("sites")) {
            JsonObject site = e.getAsJsonObject();
            if (name == null || name.isEmpty() || text(site, "name").contains(name) || text(site, "enterprise").contains(name)) {
                JsonObject row = new JsonObject();
                row.addProperty("Substation_ID", text(site, "id"));
                row.addProperty("PName", text(site, "name"));
                row.addProperty("STCODE", text(site, "district"));
                row.addProperty("controlLevel", text(site, "level"));
                row.addProperty("Enterprise_CODE", text(site, "code"));
                row.addProperty("Enterprise_NAME", text(site, "enterprise"));
                reply.add(row);
            }
        }
        return reply;
    }

    /** The latest hour of each asked site ("null" asks none), in the data's order. */
    private static JsonArray realTime(String moduleName, JsonObject module, String subids) {
        List<String> ids = subids == null ? new ArrayList<>() : java.util.Arrays.asList(subids.split(","));
        long hour = hourNow();
        JsonArray reply = new JsonArray();
        for (JsonElement e : module.getAsJsonArray("sites")) {
            JsonObject site = e.getAsJsonObject();
            if (!ids.contains(text(site, "id"))) {
                continue;
            }
            boolean stopped = text(site, "status").equals("停产");
            JsonObject row = new JsonObject();
            row.addProperty("SubID", text(site, "id"));
            row.addProperty("StationName", text(site, "name"));
            row.addProperty("Status", text(site, "status"));
            row.addProperty("UpdateTime", LocalDateTime.ofEpochSecond(hour * 3600, 0, ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("HH:00:00")));
            for (String[] f : REALTIME.get(moduleName)) {
                boolean measured = site.getAsJsonObject("base").has(f[0]);
                double standard = standard(module, f[0]);
                double value = measured ? reading(site, f[0], hour) : 0;
                row.addProperty(f[1], measured && !stopped ? format(value) : "");
                if (f[2] != null) row.addProperty(f[2], measured ? f[0] : "");
                if (f[3] != null) row.addProperty(f[3], standard > 0 ? format(standard) : "");
                if (f[4] != null) row.addProperty(f[4], measured && !stopped && standard > 0 && value > standard ? format((value - standard) / standard) : "");
            }
            reply.add(row);
        }
        return reply;
    }

    /** type 1: the last 48 hours; type 2: the daily means of the last 30 days; oldest first. */
    private static JsonArray history(String moduleName, JsonObject module, String subId, String type) {
        JsonArray reply = new JsonArray();
        JsonObject site = site(module, subId);
        if (site == null) {
            return reply;
        }
        long now = hourNow();
        boolean daily = "2".equals(type);
        for (int i = daily ? 29 : 47; i >= 0; i--) {
            JsonObject row = new JsonObject();
            LocalDateTime time = LocalDateTime.ofEpochSecond(now * 3600, 0, ZoneOffset.UTC).minus(i, daily ? ChronoUnit.DAYS : ChronoUnit.HOURS);
            row.addProperty("sDateTime", daily ? time.format(DAY) : time.format(HOUR));
            long first = daily ? time.toLocalDate().atStartOfDay().toEpochSecond(ZoneOffset.UTC) / 3600 : now - i;
            for (String[] f : HISTORY.get(moduleName)) {
                if (site.getAsJsonObject("base").has(f[0])) {
                    row.addProperty(f[1], format(mean(site, f[0], first, daily ? 24 : 1)));
                }
                if (f[2] != null) row.addProperty(f[2], format(standard(module, f[0])));
            }
            reply.add(row);
        }
        return reply;
    }

    /** Per site and item with a standard, its hours and days above it in the last 30 days; strCity "0" is every district. */
    private static JsonArray overLimit(JsonObject data, JsonObject module, String city) {
        List<JsonObject> rows = new ArrayList<>();
        long now = hourNow();
        long first = now - 30 * 24 + 1;
        for (JsonElement e : module.getAsJsonArray("sites")) {
            JsonObject site = e.getAsJsonObject();
            if (city != null && !city.equals("0") && !city.equals(text(site, "district"))) {
                continue;
            }
            for (Map.Entry<String, JsonElement> item : module.getAsJsonObject("items").entrySet()) {
                double standard = standard(module, item.getKey());
                if (standard <= 0 || !site.getAsJsonObject("base").has(item.getKey())) {
                    continue;
                }
                int hours = 0, days = 0;
                double max = 0;
                for (long h = first; h <= now; h += 24) {
                    days += mean(site, item.getKey(), h, 24) > standard ? 1 : 0;
                    for (long k = h; k < h + 24; k++) {
                        double v = reading(site, item.getKey(), k);
                        hours += v > standard ? 1 : 0;
                        max = Math.max(max, v);
                    }
                }
                if (hours == 0) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("sSubID", text(site, "id"));
                row.addProperty("sSubName", text(site, "name"));
                row.addProperty("sPName", text(site, "enterprise"));
                row.addProperty("sCity", districtName(data, text(site, "district")));
                row.addProperty("sItem", item.getValue().getAsJsonArray().get(0).getAsString());
                row.addProperty("sStandard", format(standard));
                row.addProperty("sDayAvg", format(mean(site, item.getKey(), first, 30 * 24)));
                row.addProperty("sOverproofValue", format(max));
                row.addProperty("sOverproofDays", String.valueOf(days));
                row.addProperty("sOverproofCount", String.valueOf(hours));
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Integer.parseInt(text(b, "sOverproofCount")) - Integer.parseInt(text(a, "sOverproofCount")));
        JsonArray reply = new JsonArray();
        rows.forEach(reply::add);
        return reply;
    }

    /** The latest hour of one item at each site of the module named by p_subtype. */
    private static JsonArray wasteForMap(JsonObject data, Backend.Request request) {
        JsonArray reply = new JsonArray();
        String item = request.get("p_item_codes");
        long hour = hourNow();
        for (Map.Entry<String, JsonElement> m : data.getAsJsonObject("modules").entrySet()) {
            JsonObject module = m.getValue().getAsJsonObject();
            if (!text(module, "subtype").equals(request.get("p_subtype"))) {
                continue;
            }
            for (JsonElement e : module.getAsJsonArray("sites")) {
                JsonObject site = e.getAsJsonObject();
                if (!site.getAsJsonObject("base").has(item) || text(site, "status").equals("停产")) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("subid", text(site, "id"));
                row.addProperty("stname", text(site, "name"));
                row.addProperty("pname", text(site, "enterprise"));
                row.addProperty("itemcode", item);
                row.addProperty("value", format(reading(site, item, hour)));
                row.addProperty("standard", standard(module, item) > 0 ? format(standard(module, item)) : "");
                row.addProperty("date", LocalDateTime.ofEpochSecond(hour * 3600, 0, ZoneOffset.UTC).format(HOUR));
                row.addProperty("latitude", text(site, "lat"));
                row.addProperty("longitude", text(site, "lng"));
                reply.add(row);
            }
        }
        return reply;
    }

    /** One hour's reading: the base value swinging by up to 45% over a day, shifted per site and item. */
    static double reading(JsonObject site, String item, long hour) {
        double base = site.getAsJsonObject("base").get(item).getAsDouble();
        return base * (1 + 0.45 * Math.sin(hour * 0.5 + Integer.parseInt(text(site, "id")) + Integer.parseInt(item)));
    }

    private static double mean(JsonObject site, String item, long firstHour, int hours) {
        double sum = 0;
        for (int i = 0; i < hours; i++) {
            sum += reading(site, item, firstHour + i);
        }
        return sum / hours;
    }

    /** The current hour, counted from the epoch in local time. */
    private static long hourNow() {
        return LocalDateTime.now().toEpochSecond(ZoneOffset.UTC) / 3600;
    }

    private static double standard(JsonObject module, String item) {
        return module.getAsJsonObject("items").getAsJsonArray(item).get(1).getAsDouble();
    }

    private static JsonObject site(JsonObject module, String id) {
        for (JsonElement e : module.getAsJsonArray("sites")) {
            if (text(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String districtName(JsonObject data, String code) {
        for (JsonElement e : data.getAsJsonArray("districts")) {
            if (text(e.getAsJsonObject(), "Code").equals(code)) {
                return text(e.getAsJsonObject(), "Name");
            }
        }
        return "";
    }

    private static String text(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    private static String format(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
