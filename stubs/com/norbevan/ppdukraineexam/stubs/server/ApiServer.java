// Stand-in for the app's backend web API (https://api.drivingexam.example, see web/WebManager):
// a small working HTTP server on 127.0.0.1, plain JDK + Gson. Every call is a POST to "/" with the
// form fields "method" and "data" (JSON), or the same as multipart/form-data with files; uploaded
// files are served back under /files/. The state and the replies live in ApiState.
package com.norbevan.ppdukraineexam.stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    /** A file part of a multipart request. */
    record Upload(String fileName, byte[] bytes) {}

    private static volatile boolean unreachable;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ApiState state;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        state = new ApiState("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
        log("listening on " + baseUrl());
    }

    /** Starts a server on the given port, 0 for a free one. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ApiServer start() {
        return start(0);
    }

    /** The base URL to give the app, e.g. "http://127.0.0.1:8080/". */
    public String baseUrl() {
        return state.baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Test hook: while set, every request is answered 503, as when the backend can't be reached. */
    public static void setUnreachable(boolean value) {
        unreachable = value;
    }

    /** The key of the last activation link "mailed" to this address, or null. */
    public static String lastActivationKey(String email) {
        return ApiState.ACTIVATION_MAILS.get(ApiState.normEmail(email));
    }

    /** The last password-reset code "mailed" to this address, or null. */
    public static String lastResetCode(String email) {
        return ApiState.RESET_MAILS.get(ApiState.normEmail(email));
    }

    /** Usage: ApiServer [port]; runs until killed. */
    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Start the app with -Dppd.api.url=" + server.baseUrl());
    }

    static void log(String message) {
        System.out.println("API SERVER: " + message);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (unreachable) {
                reply(ex, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                ApiState.StoredFile file = state.file(path.substring("/files/".length()));
                if (file == null) {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, file.contentType(), file.bytes());
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !"/".equals(path)) {
                reply(ex, 404, "text/plain", "POST / only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> fields = new HashMap<>();
            Map<String, Upload> uploads = new LinkedHashMap<>();
            String json;
            try {
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    parseMultipart(body, param(type, "boundary"), fields, uploads);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), fields);
                }
                String data = fields.get("data");
                JsonObject object = data == null ? new JsonObject() : new JsonParser().parse(data).getAsJsonObject();
                json = state.call(fields.get("method"), object, uploads);
            } catch (RuntimeException e) {
                log("bad request: " + e);
                reply(ex, 400, "text/plain", ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void parseForm(String body, Map<String, String> fields) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body: parts with a filename go to uploads, the rest to fields. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Upload> uploads) {
        if (boundary == null) throw new IllegalArgumentException("multipart without boundary");
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) throw new IllegalArgumentException("multipart boundary not found");
        pos += first.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = pos + 2;
            int contentStart = indexOf(body, headEnd, start);
            if (contentStart < 0) throw new IllegalArgumentException("multipart part without headers");
            int end = indexOf(body, next, contentStart + 4);
            if (end < 0) throw new IllegalArgumentException("multipart part not closed");
            String disposition = null;
            for (String line : new String(body, start, contentStart - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) disposition = line;
            }
            if (disposition == null) throw new IllegalArgumentException("multipart part without name");
            String name = param(disposition, "name");
            String fileName = param(disposition, "filename");
            byte[] content = Arrays.copyOfRange(body, contentStart + 4, end);
            if (fileName != null) {
                uploads.put(name, new Upload(fileName, content));
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + next.length;
        }
    }

    /** A header parameter such as name="x" or boundary=y. */
    static String param(String header, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
