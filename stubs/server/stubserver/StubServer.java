/*
 * Stand-in of the app's own server for tests and local runs: a small working replacement bound to
 * 127.0.0.1 only. It answers every request the app makes from data/server.json (kept in memory in
 * `data`) and serves data/files/; new installs, users, comments, issues and payments live in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StubServer {

    public final JSONObject data;
    private final File filesDir;
    private final HttpServer server;
    private final Random random = new Random();

    private StubServer(int port, File dataDir) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "server.json").toPath()), StandardCharsets.UTF_8));
        filesDir = new File(dataDir, "files");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port, File dataDir) {
        try {
            return new StubServer(port, dataDir);
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("files/")) {
                sendFile(ex, path.substring("files/".length()));
                return;
            }
            Object answer = answer(path, readParams(ex), base);
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", new byte[0]);
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object answer(String path, Map<String, String> p, String base) throws JSONException {
        switch (path) {
            case "setup/install": return install(p);
            case "setup/register_user_v2": return register(p);
            case "option/get_option": {
                JSONObject options = data.getJSONObject("options");
                if (!options.has(p.get("param"))) return status("NOT_FOUND");
                return status("GET_VALUE").put("VALUE", options.get(p.get("param")));
            }
            case "option/get_ads": return ads(p, base);
            case "comment/get_comments": {
                JSONArray out = new JSONArray();
                for (JSONObject c : sortedById(list("comments"))) {
                    if (c.optBoolean("approved") && c.optString("product").equals(p.get("product"))) {
                        out.put(new JSONObject().put("comment_id", c.getInt("id")).put("comment_text", c.getString("text"))
                                .put("comment_mobile", c.getString("mobile")).put("comment_reply", c.optInt("reply")));
                    }
                }
                return page(out, p.get("offset"));
            }
            case "comment/add_comment": {
                JSONObject user = user(p);
                if (user == null) return status("USER_NOT_VALID");
                if (p.get("comment").trim().isEmpty()) return status("DATA_NOT_VALID");
                int id = 0;
                for (JSONObject c : objects(list("comments"))) id = Math.max(id, c.getInt("id"));
                list("comments").put(new JSONObject().put("id", id + 1).put("product", toInt(p.get("product_id")))
                        .put("text", p.get("comment")).put("mobile", mask(user.getString("mobile")))
                        .put("reply", 0).put("approved", false).put("username", user.getString("username")));
                return status("COMMENT_SUCCESS");
            }
            case "product/get_product": {
                JSONObject pr = byId(list("products"), "id", p.get("product_id"));
                if (pr == null) return status("PRODUCT_NOT_FOUND");
                return status("PRODUCT_FOUND").put("name", pr.getString("name")).put("price", pr.getString("price"))
                        .put("text", pr.getString("text")).put("image", base + pr.getString("image")).put("sku", pr.getString("sku"));
            }
            case "payment/pre_sell": {
                JSONObject user = user(p);
                if (user == null) return status("USER_NOT_VALID");
                String id = String.valueOf(list("payments").length() + 1);
                list("payments").put(new JSONObject().put("payment_id", id).put("username", user.getString("username"))
                        .put("product_id", p.get("product_id")).put("type", p.get("type")).put("paid", false));
                return status("PREESELL_SUCCESS").put("payment_id", id);
            }
            case "payment/verify": {
                JSONObject user = user(p);
                JSONObject pay = byId(list("payments"), "payment_id", p.get("payment"));
                if (user == null || pay == null || !pay.getString("username").equals(user.getString("username"))
                        || p.get("paycode").isEmpty()) return status("VERIFY_FAILED");
                pay.put("paid", true).put("paycode", p.get("paycode"));
                return status("VERIFY_SUCCESS");
            }
            case "old/products": {
                JSONArray out = new JSONArray();
                for (JSONObject o : objects(list("old_products"))) {
                    if (o.getString("paye").equals(p.get("paye")) && o.getString("level").equals(p.get("level"))) {
                        out.put(new JSONObject().put("product_id", o.getInt("product_id")).put("product_name", o.getString("product_name"))
                                .put("product_sku", o.getString("product_sku")).put("product_price", o.getString("product_price"))
                                .put("product_action", o.getInt("product_action")));
                    }
                }
                return out;
            }
            case "teacher/get_teachers": {
                JSONArray out = new JSONArray();
                for (JSONObject t : sortedById(list("teachers"))) {
                    if (t.getString("paye").equals(p.get("paye_id")) && t.getString("field").equals(p.get("field_id"))
                            && (p.get("book").isEmpty() || t.optString("book").equals(p.get("book")))
                            && (p.get("city").isEmpty() || t.optString("city").equals(p.get("city")))) {
                        out.put(new JSONObject().put("teacher_id", t.getInt("id")).put("teacher_name", t.getString("name"))
                                .put("teacher_avatar", base + t.getString("avatar")).put("teacher_city", cityName(t))
                                .put("teacher_book", bookName(t)));
                    }
                }
                return page(out, p.get("offset"));
            }
            case "teacher/get_teacher": {
                JSONObject t = byId(list("teachers"), "id", p.get("id"));
                if (t == null) return status("TEACHER_NOT_FOUND");
                return status("TEACHER_FOUND").put("teacher_name", t.getString("name")).put("teacher_city", cityName(t))
                        .put("teacher_book", bookName(t)).put("teacher_text", t.getString("text"))
                        .put("teacher_mobile", t.getString("mobile")).put("teacher_avatar", base + t.getString("avatar"));
            }
            case "teacher/get_city": {
                JSONArray out = new JSONArray();
                for (JSONObject c : sortedById(list("cities"))) out.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")));
                return out;
            }
            case "issue/add_issue": {
                if (p.get("issue").trim().length() < 5) return status("DATA_NOT_VALID");
                for (JSONObject i : objects(list("issues"))) {
                    if (i.getString("username").equals(p.get("username")) && i.getString("practice_id").equals(p.get("practice_id"))) {
                        return status("ISSUE_REP");
                    }
                }
                JSONObject issue = new JSONObject();
                for (String k : new String[]{"username", "product_id", "practice_id", "book_id", "issue", "version"}) issue.put(k, p.get(k));
                list("issues").put(issue);
                return status("ISSUE_SUCCESS");
            }
            case "content/get_learn": {
                JSONArray out = new JSONArray();
                for (JSONObject l : sortedById(list("learn"))) {
                    if (l.optString("chapter").equals(p.get("chapter_id"))) {
                        out.put(new JSONObject().put("id", l.getInt("id")).put("name", l.getString("name"))
                                .put("price", l.getInt("price")).put("url", l.getString("url")));
                    }
                }
                return out;
            }
            case "content/get_questions": {
                JSONArray out = new JSONArray();
                for (JSONObject q : sortedById(list("questions"))) {
                    if (q.optString("book").equals(p.get("book_id"))) {
                        out.put(new JSONObject().put("id", q.getInt("id")).put("name", q.getString("name"))
                                .put("url", base + "files/question/" + q.getString("file")));
                    }
                }
                return out;
            }
            case "content/get_updates": {
                int from = toInt(p.get("version"));
                List<JSONObject> updates = newerUpdates(from);
                if (updates.isEmpty()) return status("NO_UPDATE").put("version", from);
                JSONArray changes = new JSONArray();
                for (JSONObject u : updates) {
                    JSONArray c = u.getJSONArray("changes");
                    for (int i = 0; i < c.length(); i++) changes.put(c.get(i));
                }
                return status("UPDATE_FOUND").put("version", updates.get(updates.size() - 1).getInt("version")).put("changes", changes);
            }
            default: return null;
        }
    }

    private JSONObject install(Map<String, String> p) throws JSONException {
        if (p.get("device").isEmpty()) return status("DATA_NOT_VALID");
        JSONObject known = byId(list("installs"), "device", p.get("device"));
        if (known != null) return status("DATA_REPETITIVE").put("install_id", known.getString("install_id"));
        String id = String.valueOf(list("installs").length() + 1);
        list("installs").put(new JSONObject().put("install_id", id).put("device", p.get("device"))
                .put("mobile", p.get("mobile")).put("type", p.get("type")).put("version", p.get("version")));
        return status("INSTALL_SUCCESS").put("install_id", id);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String mobile = p.get("mobile");
        if (!mobile.matches("[0-9]{11}")) return status("DATA_NOT_VALID");
        JSONObject user = byId(list("users"), "mobile", mobile);
        if (user != null) {
            String st = user.getString("device").equals(p.get("device_id")) ? "USER_LOGIN" : "USER_SET_PARENT";
            return status(st).put("USERNAME", user.getString("username")).put("API", user.getString("api")).put("DEMO", "NOT_ALLOWED");
        }
        StringBuilder api = new StringBuilder();
        for (int i = 0; i < 32; i++) api.append(Integer.toHexString(random.nextInt(16)));
        user = new JSONObject().put("mobile", mobile).put("device", p.get("device_id"))
                .put("username", "user" + (list("users").length() + 1)).put("api", api.toString());
        list("users").put(user);
        return status("USER_REGISTER").put("USERNAME", user.getString("username")).put("API", user.getString("api")).put("DEMO", "ALLOWED");
    }

    private JSONObject ads(Map<String, String> p, String base) throws JSONException {
        JSONObject ads = data.getJSONObject("ads");
        JSONObject a1 = ads.getJSONObject("ad_1"), a2 = ads.getJSONObject("ad_2");
        JSONArray tiles = new JSONArray();
        for (JSONObject t : objects(ads.getJSONArray("ads"))) {
            tiles.put(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name"))
                    .put("image", base + t.getString("image")).put("url", t.getString("url")));
        }
        return new JSONObject()
                .put("ad_1", new JSONObject().put("available", a1.optBoolean("available")).put("content", base + a1.getString("content")))
                .put("ad_2", new JSONObject().put("available", a2.optBoolean("available")).put("content", base + a2.getString("content"))
                        .put("url", a2.getString("url")))
                .put("ad_4", new JSONObject().put("available", ads.getJSONObject("ad_4").optBoolean("available")))
                .put("ads", tiles)
                .put("need_update", newerUpdates(toInt(p.get("version"))).size());
    }

    private List<JSONObject> newerUpdates(int version) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : objects(list("updates"))) if (u.getInt("version") > version) out.add(u);
        out.sort((a, b) -> Integer.compare(a.optInt("version"), b.optInt("version")));
        return out;
    }

    private JSONObject user(Map<String, String> p) throws JSONException {
        JSONObject u = byId(list("users"), "username", p.get("username"));
        return u != null && !p.get("api").isEmpty() && u.getString("api").equals(p.get("api")) ? u : null;
    }

    private String cityName(JSONObject t) throws JSONException {
        JSONObject c = byId(list("cities"), "id", t.optString("city"));
        return c == null ? "" : c.getString("name");
    }

    private String bookName(JSONObject t) throws JSONException {
        JSONObject b = byId(list("books"), "id", t.optString("book"));
        return b == null ? "" : b.getString("name");
    }

    private static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 4) + "***" + mobile.substring(7) : mobile;
    }

    private static JSONObject status(String s) throws JSONException {
        return new JSONObject().put("STATUS", s);
    }

    private JSONArray list(String name) throws JSONException {
        if (!data.has(name)) data.put(name, new JSONArray());
        return data.getJSONArray(name);
    }

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static List<JSONObject> sortedById(JSONArray a) throws JSONException {
        List<JSONObject> out = objects(a);
        out.sort((x, y) -> Integer.compare(x.optInt("id"), y.optInt("id")));
        return out;
    }

    /** First object whose field, as a string, equals value. */
    private static JSONObject byId(JSONArray a, String field, String value) throws JSONException {
        for (JSONObject o : objects(a)) if (o.has(field) && o.get(field).toString().equals(value)) return o;
        return null;
    }

    private static JSONArray page(JSONArray all, String offset) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, toInt(offset)); i < all.length() && out.length() < 10; i++) out.put(all.get(i));
        return out;
    }

    /** Leading digits of s as an int; "" or no digits = 0. */
    private static int toInt(String s) {
        String digits = s.trim().replaceFirst("^([0-9]*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static Map<String, String> readParams(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        Map<String, String> params = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String v = super.get(key);
                return v == null ? "" : v;
            }
        };
        for (String pair : buf.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private void sendFile(HttpExchange ex, String rel) throws IOException {
        File f = new File(filesDir, rel);
        if (rel.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = rel.endsWith(".png") ? "image/png" : rel.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
