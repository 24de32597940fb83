package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * The backend stand-in's paths for the city air-quality screens (see Backend), answered from
 * data/aircity.json: the areas of the city, and the stations with their area, control level,
 * place and base concentration per pollutant (items 132 PM2.5, 107 PM10, 141 NO2, 101 SO2,
 * 106 CO, 108 O3). Hourly readings are not stored: each is worked out from the station's base
 * value, the hour and the ids, so rankings, lists, maps, history and forecast all agree. An
 * area's reading is the mean of its stations; AQI and levels follow the national IAQI tables.
 */
class AirCityRoutes {
    private static final double[][] BREAKS = {
            {0, 35, 75, 115, 150, 250, 350, 500}, {0, 50, 150, 250, 350, 420, 500, 600},
            {0, 40, 80, 180, 280, 565, 750, 940}, {0, 50, 150, 475, 800, 1600, 2100, 2620},
            {0, 2, 4, 14, 24, 36, 48, 60}, {0, 160, 200, 300, 400, 800, 1000, 1200},
            {0, 100, 160, 215, 265, 800, 1000, 1200}};
    private static final int[] IAQI = {0, 50, 100, 150, 200, 300, 400, 500};
    private static final int O3_8 = 6;
    private static final String[] FIELD = {"PM2_5", "PM10", "NO2", "SO2", "CO", "O3_1"};
    private static final String[] NAME = {"PM2.5", "PM10", "NO2", "SO2", "CO", "O3", "O3_8"};
    private static final String[] POL = {"PM2.5", "可吸入颗粒物", "NO2", "SO2", "CO", "臭氧", "臭氧_8"};
    private static final String[] LEVEL = {"一级", "二级", "三级", "四级", "五级", "六级"};
    private static final String[] ROMAN = {"Ⅰ", "Ⅱ", "Ⅲ", "Ⅳ", "Ⅴ", "Ⅵ"};
    private static final String[] KIND = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
    private static final String[] PREDICTION_LEVEL = {"I 级", "II 级", "III 级", "IV 级", "V 级", "VI 级"};
    private static final String[] ADVICE = {"各类人群可正常活动", "极少数敏感人群应减少户外活动",
            "儿童、老年人应减少长时间户外锻炼", "儿童、老年人应停留在室内", "一般人群应避免户外活动",
            "一般人群应停止户外活动"};
    private static final DateTimeFormatter RANK_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    static void register(Backend backend) {
        JsonObject data = backend.data.get("aircity");
        String[] hourRank = {"/AirService/GetCityAQIALLRankOfHour", "/AirService/GetCityAQIRankOfHourForJiNing"};
        String[] dayRank = {"/AirService/GetCityAQIRankOfDay", "/AirService/GetCityAQIRankOfDayForJiNing"};
        String[] monthRank = {"/AirService/GetCityAQIALLRankOfMonth", "/AirService/GetCityAQIRankOfMonthForJiNing"};
        for (int i = 0; i < 2; i++) {
            backend.route(hourRank[i], request -> rank(data, 0, null));
            backend.route(dayRank[i], request -> rank(data, 1, null));
            backend.route(monthRank[i], request -> rank(data, 2, null));
        }
        for (String path : new String[] {"/AirService/GetCityIAQIRankOfHour", "/AirService/GetCityIAQIRankOfHourForJiNing"}) {
            backend.route(path, request -> rank(data, 0, request.get("itcode")));
        }
        backend.route("/AirService/GetCityIAQIRankOfDayForJiNing", request -> rank(data, 1, request.get("itcode")));
        for (String path : new String[] {"/AirService/GetCityIAQIRankOfMonthForJN", "/AirService/GetCityIAQIRankOfMonthForJiNing"}) {
            backend.route(path, request -> rank(data, 2, request.get("itcode")));
        }
        for (String suffix : new String[] {"", "ForJiNing"}) {
            backend.route("/AirService/GetAirRealList" + suffix, request -> realTimeList(data, areas(data, request.get("stcode"))));
            backend.route("/AirService/GetAirQualityByArea" + suffix, request -> realTimeList(data, stations(data, request.get("stcode"), s -> true)));
            backend.route("/AirService/GetAirQuality" + suffix, request -> {
                List<JsonObject> members = members(data, request.get("stcode"));
                return members.isEmpty() ? JsonNull.INSTANCE : realTime(data, request.get("stcode"), members, lastHour());
            });
            backend.route("/AirService/GetQualityHistoryDayAQI" + suffix, request -> historyCompare(data, request.get("stcode")));
        }
        backend.route("/AirService/GetAirQualityByAreaForPRC", request ->
                realTimeList(data, stations(data, request.get("stcode"), s -> "国控".equals(s.get("kzjb").getAsString()))));
        backend.route("/AirService/GetPrediction", request -> prediction(data));
        backend.route("/AirService/GetCitySubList", request -> {
            JsonArray reply = new JsonArray();
            for (JsonObject s : stations(data, request.get("stcode"), s -> true)) {
                JsonObject site = new JsonObject();
                String area = s.get("area").getAsString();
                site.addProperty("Substation_id", s.get("id").getAsString());
                site.addProperty("Pname", s.get("name").getAsString());
                site.addProperty("Enterprise_name", s.get("name").getAsString());
                site.addProperty("Stcode", area);
                site.addProperty("Area_code", area);
                site.addProperty("Stname", areaName(data, area));
                site.addProperty("Area_name", areaName(data, area));
                site.addProperty("Longitude", s.get("lng").getAsString());
                site.addProperty("Latitude", s.get("lat").getAsString());
                reply.add(site);
            }
            return reply;
        });
        backend.route("/AirService/GetAirDeployAQIReal", request -> mapAqi(data, lastHour(), lastHour().plusHours(1)));
        for (String path : new String[] {"/AirService/Sub_MapHisALLTips", "/AirService/GetAirDeployAQI"}) {
            backend.route(path, request -> mapAqi(data, yesterday(), yesterday().plusDays(1)));
        }
        backend.route("/AirService/GetAirDeployHours", request -> mapItem(data, request.get("strItem")));
    }

    /** Concentration of one station for an item in one hour, from its base value, the hour and the ids. */
    static double value(JsonObject station, int item, LocalDateTime hour) {
        int id = station.get("id").getAsInt();
        long day = hour.toLocalDate().toEpochDay();
        double f = 1 + 0.35 * Math.sin(2 * Math.PI * hour.getHour() / 24 + id % 7 + item)
                + 0.2 * Math.sin(day * 0.9 + item + id % 5);
        return station.getAsJsonArray("base").get(item).getAsDouble() * f;
    }

    /** Mean concentration over the members and the hours [from, to); item O3_8 reads O3. */
    static double mean(List<JsonObject> members, int item, LocalDateTime from, LocalDateTime to) {
        double sum = 0;
        int n = 0;
        for (JsonObject s : members) {
            for (LocalDateTime h = from; h.isBefore(to); h = h.plusHours(1), n++) {
                sum += value(s, Math.min(item, 5), h);
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    static int iaqi(int item, double c) {
        double[] b = BREAKS[item];
        for (int i = 1; i < b.length; i++) {
            if (c <= b[i]) return (int) Math.ceil((IAQI[i] - IAQI[i - 1]) / (b[i] - b[i - 1]) * (c - b[i - 1]) + IAQI[i - 1]);
        }
        return 500;
    }

    static int level(int aqi) {
        return aqi <= 50 ? 0 : aqi <= 100 ? 1 : aqi <= 150 ? 2 : aqi <= 200 ? 3 : aqi <= 300 ? 4 : 5;
    }

    static String format(int item, double c) {
        return item == 4 ? String.format(Locale.US, "%.1f", c) : String.valueOf(Math.round(c));
    }

    /** IAQI of each item over [from, to); hourly periods read O3 by the 1-hour table, longer ones by the 8-hour one. */
    static int[] iaqis(List<JsonObject> members, LocalDateTime from, LocalDateTime to) {
        int[] v = new int[6];
        boolean hourly = ChronoUnit.HOURS.between(from, to) <= 1;
        for (int i = 0; i < 6; i++) v[i] = iaqi(i == 5 && !hourly ? O3_8 : i, mean(members, i, from, to));
        return v;
    }

    static int argmax(int[] v) {
        int m = 0;
        for (int i = 1; i < v.length; i++) if (v[i] > v[m]) m = i;
        return m;
    }

    static LocalDateTime lastHour() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).minusHours(1);
    }

    static LocalDateTime yesterday() {
        return LocalDate.now().minusDays(1).atStartOfDay();
    }

    /** The .NET JSON date form that the app's DateDeserializer and CityRealTimeFragment read. */
    static String date(LocalDateTime t) {
        return "/Date(" + t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + "+0800)/";
    }

    static List<JsonObject> list(JsonObject data, String name) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) all.add(e.getAsJsonObject());
        return all;
    }

    static String areaName(JsonObject data, String code) {
        for (JsonObject a : list(data, "areas")) if (a.get("code").getAsString().equals(code)) return a.get("name").getAsString();
        return "";
    }

    /** The areas, or the one whose code is given ("0" or nothing: all). */
    static List<JsonObject> areas(JsonObject data, String code) {
        List<JsonObject> all = list(data, "areas");
        all.removeIf(a -> code != null && !code.isEmpty() && !code.equals("0") && !a.get("code").getAsString().equals(code));
        return all;
    }

    /** Stations passing the test, in the area (or the station) whose code is given ("0" or nothing: all). */
    static List<JsonObject> stations(JsonObject data, String code, Predicate<JsonObject> test) {
        List<JsonObject> all = list(data, "stations");
        all.removeIf(s -> !test.test(s) || code != null && !code.isEmpty() && !code.equals("0")
                && !s.get("area").getAsString().equals(code) && !s.get("id").getAsString().equals(code));
        return all;
    }

    /** The stations whose readings make up a place: an area's stations, or one station. */
    static List<JsonObject> members(JsonObject data, String code) {
        return code == null || code.isEmpty() || code.equals("0") ? new ArrayList<>() : stations(data, code, s -> true);
    }

    static String placeName(JsonObject data, String code) {
        for (JsonObject s : list(data, "stations")) if (s.get("id").getAsString().equals(code)) return s.get("name").getAsString();
        return areaName(data, code);
    }

    /** Rank of the areas by AQI (itcode null) or by one item's IAQI, best first, for the last hour (0), yesterday (1) or this month (2). */
    static JsonArray rank(JsonObject data, int period, String itcode) {
        LocalDateTime to = lastHour().plusHours(1);
        LocalDateTime from = period == 0 ? lastHour() : period == 1 ? yesterday() : lastHour().withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS);
        if (period == 1) to = yesterday().plusDays(1);
        int item = -1;
        if (itcode != null) {
            JsonArray items = data.getAsJsonArray("items");
            item = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getAsString().equals(itcode)) item = i;
            }
            if (item > 5) return new JsonArray();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : list(data, "areas")) {
            List<JsonObject> members = members(data, a.get("code").getAsString());
            int[] v = iaqis(members, from, to);
            JsonObject row = new JsonObject();
            row.addProperty("STNAME", a.get("name").getAsString());
            row.addProperty("STCODE", a.get("code").getAsString());
            row.addProperty("DT", from.format(RANK_TIME));
            if (item < 0) {
                int top = argmax(v);
                row.addProperty("AQI", String.valueOf(v[top]));
                row.addProperty("POL", v[top] > 50 ? POL[top == 5 && period > 0 ? O3_8 : top] : "--");
            } else {
                double c = mean(members, item, from, to);
                row.addProperty("AQI", String.valueOf(v[item]));
                row.addProperty("VAL", period == 1 ? String.format(Locale.US, "%.5f", c / 1000) : format(item, c));
            }
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt(r -> r.get("AQI").getAsInt()));
        JsonArray reply = new JsonArray();
        rows.forEach(reply::add);
        return reply;
    }

    static JsonArray realTimeList(JsonObject data, List<JsonObject> places) {
        JsonArray reply = new JsonArray();
        for (JsonObject p : places) {
            String code = p.has("id") ? p.get("id").getAsString() : p.get("code").getAsString();
            reply.add(realTime(data, code, members(data, code), lastHour()));
        }
        return reply;
    }

    /** One place's reading for the hour, as an AirRealTimeModel. */
    static JsonObject realTime(JsonObject data, String code, List<JsonObject> members, LocalDateTime hour) {
        JsonObject m = new JsonObject();
        int[] v = iaqis(members, hour, hour.plusHours(1));
        m.addProperty("SubID", code);
        m.addProperty("pName", placeName(data, code));
        m.addProperty("KZJB", members.size() == 1 ? members.get(0).get("kzjb").getAsString() : "");
        for (int i = 0; i < 6; i++) {
            m.addProperty("Air" + FIELD[i] + "Id", data.getAsJsonArray("items").get(i).getAsString());
            m.addProperty("Air" + FIELD[i] + "Name", NAME[i]);
            m.addProperty(FIELD[i] + "value", format(i, mean(members, i, hour, hour.plusHours(1))));
            m.addProperty(FIELD[i] + "Iaqi", String.valueOf(v[i]));
        }
        double o3 = mean(members, 5, hour.minusHours(7), hour.plusHours(1));
        m.addProperty("AirO3_8Name", NAME[O3_8]);
        m.addProperty("O3_8value", format(5, o3));
        m.addProperty("O3_8Iaqi", String.valueOf(iaqi(O3_8, o3)));
        int aqi = Math.max(v[argmax(v)], iaqi(O3_8, o3));
        m.addProperty("Level", LEVEL[level(aqi)]);
        m.addProperty("Proposal", ADVICE[level(aqi)]);
        m.addProperty("time", date(hour));
        return m;
    }

    /** Daily AQI of a place for this month so far (lev "0") and the same month a year before (lev "1"). */
    static JsonArray historyCompare(JsonObject data, String code) {
        JsonArray reply = new JsonArray();
        List<JsonObject> members = members(data, code);
        if (members.isEmpty()) return reply;
        LocalDate today = LocalDate.now();
        LocalDate[] starts = {today.withDayOfMonth(1), today.withDayOfMonth(1).minusYears(1)};
        LocalDate[] ends = {today.plusDays(1), starts[1].plusMonths(1)};
        for (int lev = 0; lev < 2; lev++) {
            for (LocalDate d = starts[lev]; d.isBefore(ends[lev]); d = d.plusDays(1)) {
                LocalDateTime to = d.equals(today) ? lastHour().plusHours(1) : d.plusDays(1).atStartOfDay();
                int[] v = iaqis(members, d.atStartOfDay(), to);
                int top = argmax(v);
                JsonObject row = new JsonObject();
                row.addProperty("stcode", code);
                row.addProperty("subid", code);
                row.addProperty("pname", placeName(data, code));
                row.addProperty("name", "AQI");
                row.addProperty("pol", v[top] > 50 ? POL[top == 5 ? O3_8 : top] : "--");
                row.addProperty("aqi", String.valueOf(v[top]));
                row.addProperty("lev", String.valueOf(lev));
                row.addProperty("time", date(d.atStartOfDay()));
                reply.add(row);
            }
        }
        return reply;
    }

    /** The city's forecast for today and the next two days, from the stations' expected readings. */
    static JsonArray prediction(JsonObject data) {
        JsonArray reply = new JsonArray();
        List<JsonObject> all = list(data, "stations");
        for (int i = 0; i < 3; i++) {
            LocalDateTime day = LocalDate.now().plusDays(i).atStartOfDay();
            int[] v = iaqis(all, day, day.plusDays(1));
            int top = argmax(v);
            int aqi = v[top];
            JsonObject p = new JsonObject();
            p.addProperty("id", String.valueOf(i + 1));
            p.addProperty("date", date(day));
            p.addProperty("aqi1", String.valueOf(Math.max(0, aqi - 10)));
            p.addProperty("aqi2", String.valueOf(aqi + 10));
            for (int j = 0; j < 6; j++) p.addProperty(new String[] {"pm25", "pm10", "no2", "so2", "co", "o3"}[j], format(j, mean(all, j, day, day.plusDays(1))));
            p.addProperty("level", PREDICTION_LEVEL[level(aqi)]);
            p.addProperty("kind", KIND[level(aqi)]);
            p.addProperty("firstWRW", aqi > 50 ? NAME[top == 5 ? O3_8 : top] : "--");
            p.addProperty("remark", ADVICE[level(aqi)]);
            reply.add(p);
        }
        return reply;
    }

    static JsonObject mapStation(JsonObject data, JsonObject s) {
        JsonObject m = new JsonObject();
        m.addProperty("strSubID", s.get("id").getAsString());
        m.addProperty("strPName", s.get("name").getAsString());
        m.addProperty("strStCode", s.get("area").getAsString());
        m.addProperty("strAreaName", areaName(data, s.get("area").getAsString()));
        m.addProperty("strLongitued", s.get("lng").getAsString());
        m.addProperty("strLatitude", s.get("lat").getAsString());
        return m;
    }

    /** Each station's AQI over [from, to), as map SubStationModels. */
    static JsonArray mapAqi(JsonObject data, LocalDateTime from, LocalDateTime to) {
        JsonArray reply = new JsonArray();
        for (JsonObject s : list(data, "stations")) {
            List<JsonObject> one = new ArrayList<>();
            one.add(s);
            int[] v = iaqis(one, from, to);
            int top = argmax(v);
            JsonObject m = mapStation(data, s);
            m.addProperty("strAQI", String.valueOf(v[top]));
            m.addProperty("strLevel", ROMAN[level(v[top])]);
            m.addProperty("strSTA", KIND[level(v[top])]);
            m.addProperty("strPollutants", v[top] > 50 ? NAME[top] : "--");
            reply.add(m);
        }
        return reply;
    }

    /** Each station's last-hour value of one item and its 24-hour (O3: 8-hour) mean. */
    static JsonArray mapItem(JsonObject data, String itemCode) {
        JsonArray reply = new JsonArray();
        JsonArray items = data.getAsJsonArray("items");
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).getAsString().equals(itemCode)) continue;
            LocalDateTime hour = lastHour();
            for (JsonObject s : list(data, "stations")) {
                List<JsonObject> one = new ArrayList<>();
                one.add(s);
                JsonObject m = mapStation(data, s);
                m.addProperty("strItemCode", itemCode);
                m.addProperty("strItemName", NAME[i]);
                m.addProperty("strHourAvg", format(i, mean(one, i, hour, hour.plusHours(1))));
                m.addProperty("strValueAvg", format(i, mean(one, i, hour.minusHours(i == 5 ? 7 : 23), hour.plusHours(1))));
                reply.add(m);
            }
        }
        return reply;
    }
}
