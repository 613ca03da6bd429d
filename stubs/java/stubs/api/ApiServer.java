/*
 * Serves a loopback HTTP version of the photo API from ApiData's state. handle routes each
 * request, and api checks the token, picks the target user from the path and pages results through
 * friends or page. Every JSON reply is built by ok or error, and its meta code is also sent as the
 * HTTP status. Each use of data runs under the lock on that object, because ApiData has no locking
 * of its own. Tokens live only in this object's map, so a restart drops every sign-in, and start
 * must run before base, stop or any request.
 */
package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the photo-sharing service's API, for runs and tests on this machine. A loopback
 * HTTP server that answers the REST calls the app makes (users, follows, followers, photos, likes,
 * comments, liked photos, follow/unfollow), the sign-in pages (authorize, success, denied, error)
 * and the pictures, all worked out from one account described in a data file (see
 * stubs/data/account.json). Every API call but a profile asked with client_id needs an
 * access_token that this server's sign-in page gave out; a missing or unknown one answers 401.
 * Run it with: java stubs.api.ApiServer [port [data file]]
 */
public class ApiServer {
    private static final String DENIED = "oauth/denied/?error_reason=user_denied&error=access_denied"
            + "&error_description=The+user+denied+your+request";

    private final ApiData data;
    private final File imagesDir;
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean refuseLogin;
    private HttpServer server;
    private ExecutorService pool;

    /** Loads stubs/data/account.json from the working directory. */
    public ApiServer() {
        this(new File("stubs/data/account.json"));
    }

    /** Loads the given data file; the pictures are in the images folder beside its folder. */
    public ApiServer(File dataFile) {
        try {
            data = new ApiData(dataFile);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot load " + dataFile, e);
        }
        imagesDir = new File(dataFile.getAbsoluteFile().getParentFile().getParentFile(), "images");
    }

    /** Listens on 127.0.0.1 at the port, or at any free port for 0. */
    public void start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** "http://127.0.0.1:<port>/" */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** While set, the sign-in page answers as if the user had denied the app. */
    public void setRefuseLogin(boolean refuse) {
        refuseLogin = refuse;
    }

    /** While set, a call to the path (as "v1/users/self") gets this JSON instead, its meta code as status. */
    public void setAnswer(String path, String json) {
        answers.put(path, json);
    }

    /** Gives out a new access token for the user, as the sign-in page does; null for an unknown user. */
    public String issueToken(String username) {
        ApiData.User u;
        synchronized (data) {
            u = data.byName(username);
        }
        if (u == null) return null;
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder(u.id + ".");
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), u.id);
        return token.toString();
    }

    public static void main(String[] args) {
        ApiServer server = args.length > 1 ? new ApiServer(new File(args[1])) : new ApiServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.base());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean post = "POST".equals(ex.getRequestMethod());
            if (post) q.putAll(form(body));
            // Leading and trailing slashes are trimmed first, so "/v1/users/self/" splits into v1,
            // users and self.
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String[] s = path.split("/");
            if (s[0].equals("v1")) {
                JSONObject answer;
                synchronized (data) {
                    answer = answers.containsKey(path) ? new JSONObject(answers.get(path)) : api(post, s, q);
                }
                send(ex, answer.getJSONObject("meta").getInt("code"), "application/json; charset=utf-8",
                        answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("oauth/authorize")) {
                ex.getResponseHeaders().set("Location", login(q));
                ex.sendResponseHeaders(302, -1);
            } else if (path.equals("oauth/success")) {
                html(ex, "You are signed in.");
            } else if (path.equals("oauth/denied")) {
                html(ex, "Access denied: " + q.getOrDefault("error_description", ""));
            } else if (path.equals("auth/error")) {
                html(ex, "Sign-in error: " + q.getOrDefault("error", ""));
            } else if (s.length == 2 && s[0].equals("images") && s[1].matches("[\\w-]+\\.png")
                    && new File(imagesDir, s[1]).isFile()) {
                send(ex, 200, "image/png", Files.readAllBytes(new File(imagesDir, s[1]).toPath()));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | JSONException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Answers a REST call; s is the path split at "/", q the query and form fields. */
    private JSONObject api(boolean post, String[] s, Map<String, String> q) throws JSONException {
        String base = base();
        ApiData.User actor = data.user(tokens.getOrDefault(q.getOrDefault("access_token", ""), 0L));
        boolean users = s.length >= 3 && s[1].equals("users");
        // Any access_token, even an unknown one, makes byClient false, so a bad token answers 401
        // rather than falling back to client_id.
        boolean byClient = users && s.length == 3 && !s[2].equals("self") && !q.containsKey("access_token")
                && !q.getOrDefault("client_id", "").isEmpty();
        if (actor == null && !byClient) {
            return error(401, "OAuthAccessTokenException", "The access_token provided is invalid.");
        }
        String rest = String.join("/", List.of(s).subList(Math.min(3, s.length), s.length));
        if (users) {
            ApiData.User target = s[2].equals("self") ? actor : data.user(parseLong(s[2]));
            if (target == null) return error(400, "APINotFoundError", "this user does not exist");
            // Only relationship takes POST and every other users call takes GET; a POST to a
            // profile answers 405.
            if (rest.equals("relationship") != post) return error(405, "APIMethodNotAllowedError", "wrong method");
            switch (rest) {
                case "":
                    return ok(data.profile(target, base), null);
                case "relationship":
                    String action = q.getOrDefault("action", "");
                    if (target == actor) return error(400, "APIInvalidParametersError", "you cannot follow yourself");
                    if (!action.equals("follow") && !action.equals("unfollow")) {
                        return error(400, "APIInvalidParametersError", "action must be follow or unfollow");
                    }
                    return ok(new JSONObject().put("outgoing_status", data.relationship(actor, target, action))
                            .put("target_user_is_private", target.isPrivate), null);
                case "media/liked":
                    if (target != actor) return error(400, "APINotAllowedError", "you cannot view this resource");
                    return page(data.likedBy(actor), q, "max_like_id", "next_max_like_id", base);
                case "follows":
                case "followed-by":
                case "media/recent":
                    if (!data.canSee(actor, target)) return error(400, "APINotAllowedError", "you cannot view this resource");
                    if (rest.equals("media/recent")) {
                        return page(data.mediaOf(target), q, "max_id", "next_max_id", base);
                    }
                    return friends(rest.equals("follows") ? data.follows(target) : data.followers(target), q, base);
                default:
                    break;
            }
        } else if (s.length == 4 && s[1].equals("media") && !post) {
            ApiData.Media m = data.media(s[2]);
            if (m == null) return error(400, "APINotFoundError", "invalid media id");
            if (!data.canSee(actor, data.user(m.owner))) return error(400, "APINotAllowedError", "you cannot view this resource");
            JSONArray list = new JSONArray();
            if (s[3].equals("likes")) {
                for (long id : m.likes) list.put(data.brief(data.user(id), base));
                return ok(list, null);
            } else if (s[3].equals("comments")) {
                for (ApiData.Comment c : m.comments) list.put(data.commentJson(c, base));
                return ok(list, null);
            }
        }
        return error(404, "APINotFoundError", "no such endpoint");
    }

    /** One page of users from the "cursor" offset; next_cursor is left out on the last page. */
    private JSONObject friends(List<ApiData.User> list, Map<String, String> q, String base) throws JSONException {
        String cursor = q.getOrDefault("cursor", "");
        int from = cursor.isEmpty() ? 0 : (int) parseLong(cursor);
        if (from < 0) return error(400, "APIInvalidParametersError", "invalid cursor");
        // With 120 followers, cursor "50" and the default count, the page holds items 50 to 99 and
        // next_cursor is "100". A cursor past the end gives an empty page, because to never falls
        // below from.
        int to = Math.max(from, Math.min(list.size(), from + count(q, 50)));
        JSONArray page = new JSONArray();
        for (int i = from; i < to; i++) page.put(data.brief(list.get(i), base));
        JSONObject pagination = new JSONObject();
        if (to < list.size()) pagination.put("next_cursor", String.valueOf(to));
        return ok(page, pagination);
    }

    /** One page of photos after the one named by the key; the next page's key is the last id shown. */
    private JSONObject page(List<ApiData.Media> list, Map<String, String> q, String key, String nextKey,
                            String base) throws JSONException {
        String after = q.getOrDefault(key, "");
        int from = 0;
        if (!after.isEmpty()) {
            while (from < list.size() && !list.get(from).id.equals(after)) from++;
            // An unknown id leaves from at size and answers 400. Otherwise from moves past the
            // named photo: for ids a, b, c, max_id=b starts the page at c.
            if (from++ == list.size()) return error(400, "APIInvalidParametersError", "invalid " + key);
        }
        int to = Math.min(list.size(), from + count(q, 20));
        JSONArray page = new JSONArray();
        for (int i = from; i < to; i++) page.put(data.mediaJson(list.get(i), base));
        JSONObject pagination = new JSONObject();
        if (to < list.size()) pagination.put(nextKey, list.get(to - 1).id);
        return ok(page, pagination);
    }

    /** The redirect of the sign-in page. */
    private String login(Map<String, String> q) {
        String redirect = q.getOrDefault("redirect_uri", "");
        String name = q.getOrDefault("username", "");
        if (q.getOrDefault("client_id", "").isEmpty()) return errorPage("Missing client_id");
        if (redirect.isEmpty()) return errorPage("Missing redirect_uri");
        if (!"token".equals(q.get("response_type"))) return errorPage("Only response_type=token is supported");
        if (refuseLogin || "1".equals(q.get("deny"))) return base() + DENIED;
        if (name.isEmpty()) {
            synchronized (data) {
                name = data.user(data.selfId).username;
            }
        }
        String token = issueToken(name);
        return token == null ? errorPage("No user named " + name) : redirect + "#access_token=" + token;
    }

    private String errorPage(String message) {
        return base() + "auth/error/?error=" + URLEncoder.encode(message, StandardCharsets.UTF_8);
    }

    private static JSONObject ok(Object data, JSONObject pagination) throws JSONException {
        JSONObject json = new JSONObject().put("meta", new JSONObject().put("code", 200)).put("data", data);
        return pagination == null ? json : json.put("pagination", pagination);
    }

    private static JSONObject error(int code, String type, String message) throws JSONException {
        return new JSONObject().put("meta", new JSONObject().put("code", code).put("error_type", type)
                .put("error_message", message));
    }

    /**
     * Count is capped at 200, and zero, a negative value or a non-number gives the fallback.
     */
    private static int count(Map<String, String> q, int fallback) {
        long count = parseLong(q.getOrDefault("count", ""));
        return count > 0 ? (int) Math.min(count, 200) : fallback;
    }

    /** The number, or -1 if it is none. */
    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void html(HttpExchange ex, String text) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body><p>"
                + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
