package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * The backend stand-in's paths for the province screens (see Backend): those of the province
 * server (Constant.SERVICE_HTTP_ST, also under its own /WECREST folder, where the paths that the
 * city server uses too answer with the province), of the url_province_airdeploy server and of
 * the visibility image folder (/Images), answered from data/province.json: the province's cities
 * with their place, base concentrations, visibility (km) and monitoring sites (a site reads its
 * city's base times its factor f). Readings are worked out by AirCityRoutes.
 */
class ProvinceRoutes {
    private static final String[] FIELD = {"PM2_5", "PM10", "NO2", "SO2", "CO", "O3_1"};

    static void register(Backend backend) {
        JsonObject province = backend.data.get("province");
        JsonObject sites = new JsonObject();
        JsonArray all = new JsonArray(), areas = new JsonArray();
        for (JsonObject c : AirCityRoutes.list(province, "stations")) {
            c.addProperty("kzjb", "国控");
            JsonObject area = new JsonObject();
            area.addProperty("code", c.get("id").getAsString());
            area.addProperty("name", c.get("name").getAsString());
            areas.add(area);
            for (JsonElement e : c.getAsJsonArray("sites")) {
                JsonObject s = e.getAsJsonObject().deepCopy();
                double f = s.get("f").getAsDouble();
                JsonArray base = new JsonArray();
                for (JsonElement b : c.getAsJsonArray("base")) base.add(b.getAsDouble() * f);
                s.add("base", base);
                s.addProperty("area", c.get("id").getAsString());
                s.addProperty("kzjb", "省控");
                s.addProperty("lng", String.format(Locale.US, "%.3f", c.get("lng").getAsDouble() + 0.02 * all.size()));
                s.addProperty("lat", c.get("lat").getAsString());
                s.addProperty("njd", c.get("njd").getAsDouble() / f);
                all.add(s);
            }
        }
        sites.add("items", province.get("items"));
        sites.add("areas", areas);
        sites.add("stations", all);

        backend.route("/AirDeployService/GetCitysModel", request -> {
            JsonArray reply = new JsonArray();
            for (JsonObject c : AirCityRoutes.stations(province, request.get("stcode"), s -> true)) {
                JsonObject city = new JsonObject();
                city.addProperty("Code", c.get("id").getAsString());
                city.addProperty("Name", c.get("name").getAsString());
                city.addProperty("X", c.get("lng").getAsString());
                city.addProperty("Y", c.get("lat").getAsString());
                city.addProperty("Citynumber", String.valueOf(c.getAsJsonArray("sites").size()));
                reply.add(city);
            }
            return reply;
        });
        backend.route("/AirDeployService/GetAirDeployAQIQuality", request ->
                DowntownRoutes.ranking(province, "stations", request.get("strType"), null));
        backend.route("/AirDeployService/GetAirCityByItemCode", request ->
                DowntownRoutes.ranking(province, "stations", request.get("strType"), request.get("strItemCode")));
        backend.route("/AirDeployService/GetAirVisiblyDay", request -> visibility(province));

        for (String folder : new String[] {"", "/WECREST"}) {
            boolean own = !folder.isEmpty();
            backend.route(folder + "/AirDeployService/GetAirQuality", request -> {
                List<JsonObject> members = AirCityRoutes.members(province, request.get("stcode"));
                return members.isEmpty() ? "null" : realTime(province, request.get("stcode"), members);
            });
            backend.route(folder + "/AirDeployService/GetAirQualityByArea", request -> {
                JsonArray reply = new JsonArray();
                String code = request.get("stcode");
                for (JsonObject s : AirCityRoutes.stations(sites, code, s -> s.get("area").getAsString().equals(code))) {
                    List<JsonObject> one = new ArrayList<>();
                    one.add(s);
                    reply.add(realTime(sites, s.get("id").getAsString(), one));
                }
                return reply;
            });
            String[] aqi = {"/AirService/GetCityAQIRankOfHourLY", "/AirService/GetCityAQIRankOfDay", "/AirService/GetCityAQIRankOfMonth"};
            String[] item = {"/AirService/GetCityIAQIRankOfHour", "/AirService/GetCityIAQIRankOfDay", "/AirService/GetCityIAQIRankOfMonth"};
            for (int i = 0; i < 3; i++) {
                int period = i;
                // GetCityAQIRankOfDay and GetCityIAQIRankOfHour are city paths too (AirCityRoutes).
                if (own || i != 1) backend.route(folder + aqi[i], request -> DowntownRoutes.rank(province, period, null, false));
                if (own || i != 0) backend.route(folder + item[i], request -> DowntownRoutes.rank(province, period, request.get("itcode"), false));
            }
            LocalDateTime hour = AirCityRoutes.lastHour(), day = AirCityRoutes.yesterday();
            backend.route(folder + "/AirDeployService/GetAirDeployCityAQIReal", request -> cities(AirCityRoutes.mapAqi(province, hour, hour.plusHours(1))));
            backend.route(folder + "/AirDeployService/GetAirDeployCityAQI", request -> cities(AirCityRoutes.mapAqi(province, day, day.plusDays(1))));
            backend.route(folder + "/AirDeployService/GetAirDeployAQIReal", request -> AirCityRoutes.mapAqi(sites, hour, hour.plusHours(1)));
            backend.route(folder + "/AirDeployService/GetAirDeployCityItemReal", request -> cities(AirCityRoutes.mapItem(province, request.get("strItem"))));
            if (own) {
                backend.route(folder + "/AirService/GetAirDeployAQI", request -> AirCityRoutes.mapAqi(sites, day, day.plusDays(1)));
                backend.route(folder + "/AirService/GetAirDeployHours", request -> AirCityRoutes.mapItem(sites, request.get("strItem")));
            }
            for (JsonObject s : AirCityRoutes.list(sites, "stations")) {
                backend.route(folder + "/Images/" + s.get("id").getAsString() + "_m.png", request -> image(s.get("njd").getAsDouble()));
            }
        }
    }

    /** A place's reading for the last hour and the last 24 hours as an AirRealTimeProvinceModel (values in mg/m3). */
    static JsonObject realTime(JsonObject data, String code, List<JsonObject> members) {
        LocalDateTime hour = AirCityRoutes.lastHour(), to = hour.plusHours(1);
        JsonObject m = AirCityRoutes.realTime(data, code, members, hour);
        int[] day = AirCityRoutes.iaqis(members, to.minusHours(24), to);
        for (int i = 0; i < 6; i++) {
            m.addProperty(FIELD[i] + "value", mg(i, AirCityRoutes.mean(members, i, hour, to)));
            m.addProperty(FIELD[i] + "value24", mg(i, AirCityRoutes.mean(members, i, to.minusHours(24), to)));
            m.addProperty(FIELD[i] + "Iaqi24", String.valueOf(day[i]));
        }
        m.addProperty("O3_8value", mg(5, AirCityRoutes.mean(members, 5, to.minusHours(8), to)));
        double njd = 0;
        for (JsonObject s : members) njd += s.get("njd").getAsDouble() / members.size();
        m.addProperty("AirNJDName", "能见度");
        m.addProperty("NJDvalue", String.format(Locale.US, "%.2f", njd * (1 + 0.1 * Math.sin(hour.getHour()))));
        m.addProperty("NJDvalue24", code + ".png");
        return m;
    }

    /** City rows of the map carry the city's name as strStName. */
    static JsonArray cities(JsonArray reply) {
        for (JsonElement e : reply) e.getAsJsonObject().add("strStName", e.getAsJsonObject().get("strPName"));
        return reply;
    }

    static String mg(int item, double c) {
        return String.format(Locale.US, "%.3f", item == 4 ? c : c / 1000);
    }

    /** Yesterday's visibility of each city, clearest first; strST "1" is a clear day (10 km or more). */
    static JsonArray visibility(JsonObject data) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : AirCityRoutes.list(data, "stations")) {
            double km = c.get("njd").getAsDouble() * (1 + 0.1 * Math.sin(AirCityRoutes.yesterday().getDayOfYear()));
            JsonObject row = new JsonObject();
            row.addProperty("strSubID", c.get("id").getAsString());
            row.addProperty("strStCode", c.get("id").getAsString());
            row.addProperty("strStName", c.get("name").getAsString());
            row.addProperty("strPName", c.get("name").getAsString());
            row.addProperty("strItemDesc", "能见度");
            row.addProperty("dVisibly", String.format(Locale.US, "%.1f", km));
            row.addProperty("strST", km >= 10 ? "1" : "0");
            row.addProperty("strDtTime", AirCityRoutes.yesterday().toLocalDate().toString());
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble(r -> -r.get("dVisibly").getAsDouble()));
        JsonArray reply = new JsonArray();
        rows.forEach(reply::add);
        return reply;
    }

    /** A small PNG of a site's view: the clearer (km), the lighter its sky. */
    static byte[] image(double km) throws Exception {
        BufferedImage image = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
        int grey = (int) Math.min(255, 80 + km * 8);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 16; y++) image.setRGB(x, y, y < 10 ? new Color(grey, grey, 255).getRGB() : 0x3C7A3C);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
