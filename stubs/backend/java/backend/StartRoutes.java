package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The backend stand-in's /Version paths (phone registration, version check and the installer
 * download, passwords, server addresses) and the news paths, answered from
 * stubs/backend/data/start.json. Registration stays in force: each key is recorded and no device
 * is ever approved.
 */
class StartRoutes {
    static void register(Backend backend) {
        JsonObject start = backend.data.get("start");
        JsonObject version = start.getAsJsonObject("version");
        // -1: no key; 0: recorded, awaiting an approval that this server never gives.
        backend.route("/Version/RegisterPhone", request -> {
            String key = request.get("key");
            if (key == null || key.isEmpty()) return "-1";
            start.getAsJsonObject("phones").addProperty(key, request.get("os"));
            return "0";
        });
        // An update is offered when the installed version code is below the served one.
        backend.route("/Version/checkversion_Rank", request -> {
            String installed = request.get("version");
            int code = installed == null || installed.isEmpty() ? 0 : Integer.parseInt(installed);
            JsonObject reply = new JsonObject();
            for (String name : new String[]{"StrVersionCode", "StrVersionName", "StrUpdateDate", "StrUpdateLog"}) {
                reply.add(name, version.get(name));
            }
            reply.addProperty("StrUpdateFlag", code < version.get("StrVersionCode").getAsInt() ? "1" : "0");
            reply.addProperty("StrApkUrl", backend.url() + "Version/DownloadApk?version=" + version.get("StrVersionName").getAsString());
            return reply;
        });
        // The installer of the served version: apkSize bytes made from its name.
        backend.route("/Version/DownloadApk", request -> {
            String name = version.get("StrVersionName").getAsString();
            if (!name.equals(request.get("version"))) throw new IllegalArgumentException("no installer for " + request.get("version"));
            byte[] apk = new byte[version.get("apkSize").getAsInt()];
            for (int i = 0; i < apk.length; i++) apk[i] = (byte) name.charAt(i % name.length());
            return apk;
        });
        backend.route("/Version/GetAirNotificationPassword", request -> {
            JsonObject reply = new JsonObject();
            reply.add("AirNotificationPassword", start.get("AirNotificationPassword"));
            return reply;
        });
        // Both addresses are this server's own.
        backend.route("/Version/getserverurl", request -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("url_province_airdeploy", backend.url());
            reply.addProperty("url_errorlog", backend.url());
            return reply;
        });
        JsonArray news = start.getAsJsonArray("news");
        backend.route("/AirService/GetNews", request ->
                Backend.GSON.toJson(news.size() == 0 ? "" : news.get(news.size() - 1).getAsJsonObject().get("text").getAsString()));
        // The body is the news text as a JSON string; the reply is the new item's id (0: nothing stored).
        backend.route("/AirService/UpdateNews", request -> {
            String text = Backend.GSON.fromJson(request.bodyText(), String.class);
            if (text == null || text.trim().isEmpty()) return "0";
            int id = 0;
            for (JsonElement item : news) id = Math.max(id, item.getAsJsonObject().get("id").getAsInt());
            JsonObject item = new JsonObject();
            item.addProperty("id", id + 1);
            item.addProperty("text", text);
            news.add(item);
            return String.valueOf(id + 1);
        });
    }
}
