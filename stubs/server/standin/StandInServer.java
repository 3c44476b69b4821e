/*
 * Stand-in for the app's server (shared/backend-api.md), run inside the test JVM: the thirteen
 * API calls and the users' photo URLs, on https 127.0.0.1:443 and plain http 127.0.0.1:80 (the
 * reset-link call of service.example), reached through the app's own host names (stubs/hosts).
 * State lives in memory and starts from stubs/seed.json on every reset(); no reply is canned.
 * It sends no mail: markVerified stands in for the verification link.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** A stored user, as tests read it through user(email). */
    public static class User {
        public int id, stars, badge;
        public String name, email, password, country, role, lang, photoUrl;
        public boolean verified;
        public byte[] photo;
        // The course summary's updated_at for this user: it moves whenever this user's results change.
        long updatedAt;
        final Map<Integer, String> evaluations = new HashMap<>();
        final Map<Integer, JSONObject> answers = new LinkedHashMap<>();
        final List<JSONObject> messages = new ArrayList<>();
    }

    private static final String[] FIELDS = {"name", "email", "password", "country", "role", "lang"};
    private static final String PHOTOS = "https://app.example/photos/";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    // Each Robolectric sandbox loads its own copy of this class, so the servers holding the ports
    // are recorded JVM-wide and a copy that does not own them takes them over in start().
    private static final String RUNNING = "standin.running";
    private static final Pattern COURSE =
            Pattern.compile("(GET|POST) /courses/(\\d+)(?:/parts/(\\d+)(?:/chapters/(\\d+)/answers)?)?");

    private static HttpServer[] servers;
    private static JSONObject course, updates;
    private static Map<String, User> users;
    private static Map<String, User> tokens;
    private static Map<String, byte[]> photos;
    private static byte[] defaultPhoto;
    private static int nextId;
    private static String failing;
    private static int failCode;

    public static synchronized void start() {
        Object running = System.getProperties().get(RUNNING);
        if (running != null && running == servers) {
            return;
        }
        for (HttpServer server : running == null ? new HttpServer[0] : (HttpServer[]) running) {
            server.stop(0);
        }
        if (users == null) {
            reset();
        }
        try {
            char[] password = System.getProperty("standin.keystore.password").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
                keyStore.load(in, password);
            }
            // The JDK's own TLS, whatever provider the test sandbox puts first.
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers = new HttpServer[] {https, HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0)};
            ExecutorService pool = Executors.newFixedThreadPool(4);
            for (HttpServer server : servers) {
                server.createContext("/", StandInServer::handle);
                server.setExecutor(pool);
                server.start();
            }
            System.getProperties().put(RUNNING, servers);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Forgets all state and loads the seed again. */
    public static synchronized void reset() {
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "seed.json")),
                    StandardCharsets.UTF_8));
            course = seed.getJSONObject("course");
            updates = seed.getJSONObject("updates");
            users = new LinkedHashMap<>();
            tokens = new HashMap<>();
            photos = new HashMap<>();
            nextId = 1;
            failing = null;
            JSONArray list = seed.getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                User user = newUser(o);
                user.verified = o.getBoolean("verified");
                user.stars = o.optInt("stars");
                user.badge = o.optInt("badge");
                JSONObject evaluations = o.has("evaluations") ? o.getJSONObject("evaluations") : new JSONObject();
                for (Iterator<String> it = evaluations.keys(); it.hasNext(); ) {
                    String chapter = it.next();
                    user.evaluations.put(Integer.valueOf(chapter), evaluations.getString(chapter));
                }
                JSONArray messages = o.has("messages") ? o.getJSONArray("messages") : new JSONArray();
                for (int k = 0; k < messages.length(); k++) {
                    user.messages.add(messages.getJSONObject(k).put("id", nextId++));
                }
                setPhoto(user, null);
                users.put(user.email, user);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in seed not loaded", e);
        }
    }

    /** Stands in for the link the real server mails to a new user. */
    public static synchronized void markVerified(String email) {
        users.get(email).verified = true;
    }

    public static synchronized User user(String email) {
        return users.get(email);
    }

    public static synchronized boolean isTokenValid(String token) {
        return tokens.containsKey(token);
    }

    /** The bodies ({answers, lang}) the user submitted, by chapter id. */
    public static synchronized Map<Integer, JSONObject> answers(String email) {
        return new LinkedHashMap<>(users.get(email).answers);
    }

    /** The user's conversation, oldest first: {id, message, sender, created_at} each. */
    public static synchronized List<JSONObject> messages(String email) {
        return new ArrayList<>(users.get(email).messages);
    }

    /** The instructor's side: sets a chapter's evaluation ("pass" or "redo") for a user. */
    public static synchronized void evaluate(String email, int chapterId, String result) {
        users.get(email).evaluations.put(chapterId, result);
        resultsChanged(users.get(email));
    }

    /** Moves the user's updated_at to now, at least a second on, as the app compares it to the second. */
    private static void resultsChanged(User user) {
        user.updatedAt = Math.max(System.currentTimeMillis() / 1000 * 1000, user.updatedAt + 1000);
    }

    /** The app version the course summary offers (the seed's is the app's own, so none is offered). */
    public static synchronized void setUpdateVersion(String version) {
        try {
            updates.put("version", version);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Calls starting with this ("METHOD /path", e.g. "POST /response") answer the code with a body that is
     *  not JSON, as a failing server or proxy does; null (or reset()) ends it. */
    public static synchronized void fail(String call, int code) {
        failing = call;
        failCode = code;
    }

    private static final class Reply {
        final int code;
        final JSONObject body;

        Reply(int code, JSONObject body) {
            this.code = code;
            this.body = body;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        byte[] out;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (StandInServer.class) {
                out = path.startsWith("/photos/") ? photos.get(path.substring(8)) : null;
                if (out != null) {
                    type = out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
                } else if (failing != null
                        && (exchange.getRequestMethod() + " " + path.replaceFirst("^/api/v1", "")).startsWith(failing)) {
                    out = "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8);
                    code = failCode;
                    type = "text/html";
                } else {
                    Reply reply = path.startsWith("/photos/") ? reply(404, "message", "Not found.")
                            : route(exchange, path.replaceFirst("^/api/v1", ""), body);
                    out = reply.body.toString().getBytes(StandardCharsets.UTF_8);
                    code = reply.code;
                }
            }
        } catch (Exception e) {
            out = ("{\"message\":" + JSONObject.quote(e.toString()) + "}").getBytes(StandardCharsets.UTF_8);
            code = 500;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static Reply route(HttpExchange exchange, String path, byte[] body) throws Exception {
        String call = exchange.getRequestMethod() + " " + path;
        switch (call) {
            case "POST /login":
                return login(json(body));
            case "POST /resend-verification-link":
                User known = users.get(json(body).optString("email"));
                return known == null ? reply(404, "message", "No user with this email.")
                        : known.verified ? reply(200, "message", "This email is already verified.")
                        : reply(202, "message", "A new verification link has been sent to " + known.email + ".");
            case "POST /send-reset-link-email":
                known = users.get(json(body).optString("email"));
                return known != null ? reply(200, "msg", "A password reset link has been sent to " + known.email + ".")
                        : reply(422, "msg", "We can't find a user with that email address.");
            case "POST /register":
                return register(multipart(exchange, body));
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        User user = tokens.get(token);
        if (user == null) {
            return reply(401, "message", "Unauthenticated.");
        }
        switch (call) {
            case "POST /logout":
                tokens.remove(token);
                return reply(200, "status", "success");
            case "GET /profile":
                return reply(200, "profile", profile(user));
            case "POST /profile":
                return updateProfile(user, multipart(exchange, body));
            case "GET /response":
                return reply(200, "responses", new JSONArray(user.messages));
            case "POST /response":
                String message = json(body).optString("message");
                if (message.trim().isEmpty()) {
                    return reply(422, "message", "The message field is required.");
                }
                user.messages.add(j("id", nextId++, "message", message, "sender", user.role,
                        "created_at", new SimpleDateFormat(TIME, Locale.US).format(new Date())));
                return reply(200, "status", "success");
        }
        Matcher m = COURSE.matcher(call);
        if (m.matches() && Integer.parseInt(m.group(2)) == course.getInt("id")) {
            if (m.group(1).equals("GET") && m.group(3) == null) {
                Matcher lang = Pattern.compile("lang=(\\w+)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
                return summary(user, lang.find() ? lang.group(1) : "en");
            }
            JSONObject part = find(course.getJSONArray("parts"), m.group(3));
            if (part != null && m.group(1).equals("GET") && m.group(4) == null) {
                return content(user, part);
            }
            if (part != null && m.group(1).equals("POST") && find(part.getJSONArray("chapters"), m.group(4)) != null) {
                JSONObject answers = json(body);
                if (answers.optJSONArray("answers") == null) {
                    return reply(422, "message", "The answers field is required.");
                }
                int chapter = Integer.parseInt(m.group(4));
                user.answers.put(chapter, answers);
                // New answers wait for the instructor, whatever the chapter's evaluation was.
                user.evaluations.remove(chapter);
                resultsChanged(user);
                return reply(200, "status", "success");
            }
        }
        return reply(404, "message", "Not found.");
    }

    private static Reply login(JSONObject body) throws JSONException {
        String email = body.optString("email").trim();
        String password = body.optString("password");
        if (email.isEmpty() || password.isEmpty()) {
            return reply(422, "errors", "The email and password fields are required.");
        }
        User user = users.get(email);
        if (user == null || !user.password.equals(password)) {
            return reply(401, "message", "Invalid email or password.");
        }
        if (!user.verified) {
            return reply(403, "message", "Please verify your email address first.");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return reply(200, "status", "success", "name", user.name, "email", user.email, "photo", user.photoUrl,
                "accessToken", token, "lang", user.lang);
    }

    private static Reply register(Map<String, byte[]> fields) throws Exception {
        JSONObject o = new JSONObject();
        for (String key : FIELDS) {
            o.put(key, text(fields, key));
        }
        if (o.getString("name").trim().isEmpty() || o.getString("email").trim().isEmpty()
                || o.getString("password").isEmpty()) {
            return reply(422, "message", "The name, email and password fields are required.");
        }
        if (users.containsKey(o.getString("email"))) {
            return reply(422, "message", "The email has already been taken.");
        }
        User user = newUser(o);
        setPhoto(user, fields.get("photo"));
        users.put(user.email, user);
        return reply(200, "message", "Registered. A verification link has been sent to " + user.email + ".");
    }

    private static Reply updateProfile(User user, Map<String, byte[]> fields) throws Exception {
        String email = text(fields, "email");
        if (!email.isEmpty() && !email.equals(user.email)) {
            if (users.containsKey(email)) {
                return reply(422, "message", "The email has already been taken.");
            }
            users.remove(user.email);
            user.email = email;
            users.put(email, user);
        }
        for (String key : new String[] {"name", "country", "role", "lang"}) {
            if (fields.containsKey(key)) {
                User.class.getField(key).set(user, text(fields, key));
            }
        }
        if (fields.containsKey("photo")) {
            setPhoto(user, fields.get("photo"));
        }
        return reply(200, "profile", profile(user));
    }

    private static User newUser(JSONObject o) throws Exception {
        User user = new User();
        user.id = nextId++;
        user.updatedAt = new SimpleDateFormat(TIME, Locale.US).parse(course.getString("updated_at")).getTime();
        for (String key : FIELDS) {
            User.class.getField(key).set(user, o.getString(key));
        }
        return user;
    }

    private static JSONObject profile(User user) throws JSONException {
        return j("id", user.id, "name", user.name, "email", user.email, "country", user.country, "role", user.role,
                "lang", user.lang, "photo", user.photoUrl, "stars", user.stars, "badge", user.badge);
    }

    /** Section 6 of backend-api.md: the course in one language, with this user's results and counts. */
    private static Reply summary(User user, String lang) throws JSONException {
        int total = 0, completed = 0, evaluated = 0, passed = 0;
        JSONArray parts = new JSONArray();
        JSONArray seedParts = course.getJSONArray("parts");
        for (int i = 0; i < seedParts.length(); i++) {
            JSONObject part = seedParts.getJSONObject(i);
            JSONArray seedChapters = part.getJSONArray("chapters");
            JSONArray chapters = new JSONArray();
            int done = 0;
            for (int k = 0; k < seedChapters.length(); k++) {
                JSONObject chapter = seedChapters.getJSONObject(k);
                String result = result(user, chapter);
                total++;
                done += result.equals("none") ? 0 : 1;
                evaluated += result.equals("pass") || result.equals("redo") ? 1 : 0;
                passed += result.equals("pass") ? 1 : 0;
                chapters.put(j("id", chapter.getInt("id"), "part_id", part.getInt("id"),
                        "title", local(chapter, "title", lang), "result", result));
            }
            completed += done;
            parts.put(j("id", part.getInt("id"), "name", local(part, "name", lang), "chapter_count", seedChapters.length(),
                    "completed_chapter", done, "chapters", chapters));
        }
        String updatedAt = new SimpleDateFormat(TIME, Locale.US).format(new Date(user.updatedAt));
        return reply(200, "id", course.getInt("id"), "updated_at", updatedAt,
                "progress", j("total_chapters", total, "chapters_completed", completed, "chapters_evaluated", evaluated,
                        "chapters_passed", passed, "stars", user.stars, "badge", user.badge),
                "part", parts, "updates", updates);
    }

    /** Section 7 of backend-api.md: one part in every language at once. */
    private static Reply content(User user, JSONObject part) throws JSONException {
        JSONObject all = new JSONObject();
        JSONArray seedChapters = part.getJSONArray("chapters");
        for (String lang : new String[] {"en", "fa", "hi"}) {
            JSONArray chapters = new JSONArray();
            for (int k = 0; k < seedChapters.length(); k++) {
                JSONObject chapter = seedChapters.getJSONObject(k);
                JSONArray seedQuestions = chapter.has("questions") ? chapter.getJSONArray("questions") : new JSONArray();
                JSONArray questions = new JSONArray();
                for (int q = 0; q < seedQuestions.length(); q++) {
                    JSONObject question = seedQuestions.getJSONObject(q);
                    JSONObject out = j("id", question.getInt("id"), "chapter_id", chapter.getInt("id"),
                            "text", local(question, "text", lang), "type", question.getString("type"));
                    if (question.has("option")) {
                        out.put("option", question.getJSONObject("option").getJSONArray(lang));
                    }
                    questions.put(out);
                }
                chapters.put(j("id", chapter.getInt("id"), "title", local(chapter, "title", lang),
                        "content", local(chapter, "content", lang), "result", result(user, chapter), "question", questions));
            }
            all.put(lang, j("id", part.getInt("id"), "name", local(part, "name", lang), "chapter", chapters));
        }
        return reply(200, "all-content", new JSONArray().put(all));
    }

    /** An evaluation if there is one, else `wait` once answered, else `none`. */
    private static String result(User user, JSONObject chapter) throws JSONException {
        String evaluation = user.evaluations.get(chapter.getInt("id"));
        return evaluation != null ? evaluation : user.answers.containsKey(chapter.getInt("id")) ? "wait" : "none";
    }

    private static String local(JSONObject o, String key, String lang) throws JSONException {
        JSONObject texts = o.getJSONObject(key);
        return texts.optString(lang, texts.getString("en"));
    }

    private static JSONObject find(JSONArray list, String id) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(list.getJSONObject(i).getInt("id")).equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** No upload keeps the default picture; an upload gets a new URL, so no image cache shows the old one. */
    private static void setPhoto(User user, byte[] photo) throws IOException {
        String name = "default.png";
        if (photo != null && photo.length > 0) {
            name = "p" + nextId++ + (photo[0] == (byte) 0x89 ? ".png" : ".jpg");
        } else if (defaultPhoto == null) {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int p = 0; p < 96 * 96; p++) {
                image.setRGB(p % 96, p / 96, 0x3F8FA0);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            photo = defaultPhoto = png.toByteArray();
        } else {
            photo = defaultPhoto;
        }
        photos.put(name, photo);
        user.photo = photo;
        user.photoUrl = PHOTOS + name;
    }

    private static Reply reply(int code, Object... keysAndValues) throws JSONException {
        return new Reply(code, j(keysAndValues));
    }

    private static JSONObject j(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static JSONObject json(byte[] body) throws JSONException {
        return new JSONObject(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
    }

    private static String text(Map<String, byte[]> fields, String key) {
        return fields.containsKey(key) ? new String(fields.get(key), StandardCharsets.UTF_8) : "";
    }

    /** The parts of a multipart/form-data body by name, each as its bytes (file parts are binary). */
    private static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)")
                .matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            return parts;
        }
        // Latin-1 maps each byte to one char and back, so file parts come through unchanged; a line
        // end put in front makes every delimiter read CRLF "--" boundary.
        String data = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "\r\n--" + boundary.group(1);
        for (int at = data.indexOf(delimiter), next; at >= 0; at = next) {
            int start = at + delimiter.length();
            next = data.indexOf(delimiter, start);
            int headEnd = data.indexOf("\r\n\r\n", start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(data.substring(start, headEnd));
            if (name.find()) {
                parts.put(name.group(1), data.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
