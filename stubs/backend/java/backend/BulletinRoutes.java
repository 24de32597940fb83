package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in's paths for the air-quality bulletins and the heavy-pollution plan files
 * (see Backend), answered from data/bulletin.json. Files live in one upload folder: the upload
 * page stores each multipart file under its name, the folder lists them, and /upload/<name>
 * serves the stored bytes until the file is deleted. The bulletins point at their file by
 * C4531_PATH. The bulletin password is the start module's; the file password is in the data.
 */
class BulletinRoutes {
    private static final DateTimeFormatter UPLOAD_TIME = DateTimeFormatter.ofPattern("yyyy/M/d H:mm:ss");
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*=\\s*'([^']*)'");

    static void register(Backend backend) throws IOException {
        JsonObject data = backend.data.get("bulletin");
        JsonArray notifications = data.getAsJsonArray("notifications");
        Map<String, byte[]> files = new LinkedHashMap<>();
        Map<String, String> times = new LinkedHashMap<>();
        for (JsonElement item : data.getAsJsonArray("files")) {
            JsonObject file = item.getAsJsonObject();
            store(backend, files, times, file.get("File_Name").getAsString(),
                    file.get("text").getAsString().getBytes(StandardCharsets.UTF_8), file.get("Upload_Time").getAsString());
        }
        // strWhere is a fragment such as C4531_TYPE='1': every FIELD='value' in it must match.
        backend.route("/AirService/GetAirNotifacationList", request -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement item : notifications) {
                boolean keep = true;
                Matcher m = CONDITION.matcher(String.valueOf(request.get("strWhere")));
                while (m.find()) keep &= text(item.getAsJsonObject(), m.group(1)).equals(m.group(2));
                if (keep) list.add(item.getAsJsonObject());
            }
            list.sort(Comparator.comparing((JsonObject n) -> text(n, "C4531_MONTH")).thenComparing(n -> text(n, "C4531_TIME")).reversed());
            return list;
        });
        backend.route("/AirService/GetAirNotifacationModel", request -> find(notifications, request.get("guid")));
        backend.route("/AirService/IsExitOfMonth", request -> {
            int count = 0;
            for (JsonElement item : notifications) {
                JsonObject n = item.getAsJsonObject();
                if (text(n, "C4531_MONTH").equals(request.get("month")) && text(n, "C4531_TYPE").equals(request.get("type"))) count++;
            }
            return String.valueOf(count);
        });
        // The body is a NotificationModel; the server stamps the time. The reply counts the rows added.
        backend.route("/AirService/AddAirNotifacation", request -> {
            JsonObject n = JsonParser.parseString(request.bodyText()).getAsJsonObject();
            if (text(n, "C4531_GUID").isEmpty() || find(notifications, text(n, "C4531_GUID")) != null) return "0";
            n.addProperty("C4531_TIME", "/Date(" + System.currentTimeMillis() + "+0800)/");
            notifications.add(n);
            return "1";
        });
        backend.route("/AirService/DeleteAirNotifacation", request -> {
            JsonObject n = find(notifications, request.get("guid"));
            return n != null && notifications.remove(n) ? "1" : "0";
        });
        backend.route("/AirService/GetPassWordForUpOrDel", request -> data.get("filePassword"));
        // Newest first, each with its folder in File_Path and its size in bytes.
        backend.route("/AirService/GetDirAllPdfFile", request -> {
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("File_Name", file.getKey());
                item.addProperty("File_Path", "upload/" + file.getKey());
                item.addProperty("File_Size", file.getValue().length);
                item.addProperty("Upload_Time", times.get(file.getKey()));
                list.add(item);
            }
            list.sort(Comparator.comparing((JsonObject f) -> LocalDateTime.parse(text(f, "Upload_Time"), UPLOAD_TIME)).reversed());
            return list;
        });
        backend.route("/AirService/UpLoadFileToServer", request ->
                new JsonPrimitive(files.containsKey(request.get("fileName")) ? "EXIT" : "NOTEXIT"));
        backend.route("/AirService/DelFileByFileName", request ->
                new JsonPrimitive(files.remove(request.get("fileName")) != null ? "SUCCEED" : "FAIL"));
        // A multipart upload: the file part is stored under its file name, replacing one of that name.
        backend.route("/NotificationFileSave.aspx", request -> {
            String boundary = "--" + request.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String body = new String(request.body, StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("filename=\"([^\"]+)\"").matcher(head < 0 ? "" : part.substring(0, head));
                if (!name.find()) continue;
                store(backend, files, times, new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                        part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1),
                        LocalDateTime.now().format(UPLOAD_TIME));
                return "";
            }
            throw new IllegalArgumentException("no file in the upload");
        });
    }

    /** Keeps the file and serves it at /upload/ plus its URL-encoded name. */
    private static void store(Backend backend, Map<String, byte[]> files, Map<String, String> times,
                              String name, byte[] content, String time) throws IOException {
        files.put(name, content);
        times.put(name, time);
        backend.route("/upload/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"), request -> {
            if (!files.containsKey(name)) throw new FileNotFoundException(name);
            return files.get(name);
        });
    }

    private static JsonObject find(JsonArray notifications, String guid) {
        for (JsonElement item : notifications) {
            if (text(item.getAsJsonObject(), "C4531_GUID").equals(guid)) return item.getAsJsonObject();
        }
        return null;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
