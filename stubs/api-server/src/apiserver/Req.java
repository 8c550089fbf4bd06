// Stand-in for the app's REST backend, written for this project; this file reads one HTTP request
// (query string, JSON / form-urlencoded / multipart body) into plain lookups for ApiServer.
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One request: path parameters, query, body fields and uploaded files. */
final class Req {
    /** A file part of a multipart body. */
    static final class Part {
        String name, filename;
        byte[] data;
    }

    final String method, path;
    final Map<String, List<String>> query = new LinkedHashMap<>();
    final Map<String, List<String>> fields = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();
    String[] pathParams = new String[0];
    String lang = "en";
    JsonObject user;          // the member behind the bearer token, or null
    String message = "success";

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase();
        path = ex.getRequestURI().getPath();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (body.length == 0) return;
        if (type.startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            String boundary = ex.getRequestHeaders().getFirst("Content-Type").substring(b + 9).replace("\"", "");
            if (boundary.contains(";")) boundary = boundary.substring(0, boundary.indexOf(';'));
            parseMultipart(body, boundary.trim());
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), fields);
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) flatten(JsonParser.parseString(text).getAsJsonObject());
        }
    }

    // ---- lookups: body fields first, then the query string ----

    String s(String key) {
        List<String> v = fields.containsKey(key) ? fields.get(key) : query.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    boolean has(String key) {
        return s(key) != null;
    }

    int i(String key) {
        return (int) d(key);
    }

    double d(String key) {
        String v = s(key);
        if (v == null || v.trim().isEmpty()) return 0;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    int page() {
        return Math.max(1, i("page"));
    }

    int pathInt(int n) {
        return Integer.parseInt(pathParams[n]);
    }

    /** Values of key, key[] and key[0], key[1], ... in the order they came. */
    List<String> list(String key) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : fields.entrySet()) {
            String k = e.getKey();
            if (k.equals(key) || k.equals(key + "[]") || k.matches(java.util.regex.Pattern.quote(key) + "\\[\\d+\\]"))
                out.addAll(e.getValue());
        }
        return out;
    }

    /** Rows sent as key[i][sub] parts: one map per index i. */
    List<Map<String, String>> rows(String key) {
        Map<String, Map<String, String>> rows = new LinkedHashMap<>();
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(key) + "\\[(\\d+)\\]\\[(\\w+)\\]");
        for (Map.Entry<String, List<String>> e : fields.entrySet()) {
            java.util.regex.Matcher m = p.matcher(e.getKey());
            if (m.matches()) rows.computeIfAbsent(m.group(1), x -> new LinkedHashMap<>()).put(m.group(2), e.getValue().get(0));
        }
        return new ArrayList<>(rows.values());
    }

    /** The first file part named key (or any file part when key is null). */
    Part file(String key) {
        for (Part p : files) if (key == null || key.equals(p.name) || (key + "[]").equals(p.name)) return p;
        return null;
    }

    // ---- parsing ----

    private void add(Map<String, List<String>> m, String k, String v) {
        m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }

    private void flatten(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonNull()) continue;
            if (v.isJsonArray()) {
                for (JsonElement x : v.getAsJsonArray()) add(fields, e.getKey(), x.isJsonPrimitive() ? primitive(x) : x.toString());
            } else add(fields, e.getKey(), v.isJsonPrimitive() ? primitive(v) : v.toString());
        }
    }

    /** A JSON number 5.0 reads as "5" (Gson writes whole doubles that way), others as written. */
    private static String primitive(JsonElement x) {
        String s = x.getAsString();
        return x.getAsJsonPrimitive().isNumber() && s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    private void parseUrlEncoded(String raw, Map<String, List<String>> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            add(into, k, v);
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary line
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename != null) {
                Part p = new Part();
                p.name = name;
                p.filename = filename;
                p.data = data;
                files.add(p);
            } else if (name != null) add(fields, name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
