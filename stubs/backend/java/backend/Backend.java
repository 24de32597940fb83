/*
 * Stand-in for the platform's backend HTTP server, which cannot be had: a small working
 * server on loopback that answers the paths the app calls from the data files in
 * stubs/backend/data (one JSON object per file, read into `data` under the file's name),
 * really filtering, sorting and counting on each request's parameters. Write endpoints change
 * the data in memory. Each module's paths are registered by its own *Routes class.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Backend {
    /** Answers one request: a String or byte[] is sent as it is, anything else as JSON. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    public static class Request {
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        public String contentType;

        public String get(String name) {
            return query.get(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    public final Map<String, JsonObject> data = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;

    public Backend(int port) throws IOException {
        File dir = new File(System.getProperty("backend.data", "stubs/backend/data"));
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        for (File f : files == null ? new File[0] : files) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            data.put(f.getName().replace(".json", ""), JsonParser.parseString(text).getAsJsonObject());
        }
        StartRoutes.register(this);
        AirCityRoutes.register(this);
        DowntownRoutes.register(this);
        ProvinceRoutes.register(this);
        BulletinRoutes.register(this);
        EnterpriseRoutes.register(this);
        WaterRoutes.register(this);
        // HttpCore's server takes the request line as sent, so "//upload/..." reaches the routes
        // the way a web server serves it (the JDK's own server refuses such a path).
        server = ServerBootstrap.bootstrap().setLocalAddress(InetAddress.getLoopbackAddress())
                .setListenerPort(port).registerHandler("*", this::serve).create();
        server.start();
    }

    /** Paths are matched without case and with doubled slashes made single. */
    public void route(String path, Route route) {
        routes.put(path.toLowerCase(), route);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    public void stop() {
        server.shutdown(0, TimeUnit.SECONDS);
    }

    private void serve(HttpRequest incoming, HttpResponse response, HttpContext context) throws IOException {
        Request request = new Request();
        String uri = incoming.getRequestLine().getUri();
        int q = uri.indexOf('?');
        request.path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/+", "/");
        parseQuery(q < 0 ? null : uri.substring(q + 1), request.query);
        if (incoming instanceof HttpEntityEnclosingRequest) {
            request.body = EntityUtils.toByteArray(((HttpEntityEnclosingRequest) incoming).getEntity());
        }
        Header type = incoming.getFirstHeader("Content-Type");
        request.contentType = type == null ? null : type.getValue();
        if (request.contentType != null && request.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(request.bodyText(), request.query);
        }
        Route route = routes.get(request.path.toLowerCase());
        int status = 200;
        byte[] reply;
        String replyType = null;
        try {
            Object answer = route == null ? null : route.answer(request);
            if (route == null) {
                status = 404;
                reply = ("no such path: " + request.path).getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                reply = (byte[]) answer;
            } else {
                reply = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
                // Without a charset the app's HTTP client reads the text as ISO-8859-1.
                replyType = "application/json; charset=utf-8";
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        response.setStatusCode(status);
        ByteArrayEntity entity = new ByteArrayEntity(reply);
        entity.setContentType(replyType);
        response.setEntity(entity);
    }

    private static void parseQuery(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Starts the server alone, on the port given as argument or as -Dbackend.port (else a free one). */
    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 0));
        System.out.println("backend stand-in listening on " + backend.url());
    }
}
