/*
 * Stand-in for the app's API server (Constant.SERVER_HOST_URL, context path /em), which can't be
 * had. A small HTTP server on loopback (JDK com.sun.net.httpserver) with only the endpoints the
 * app calls. It keeps what the app posts in memory, per user, and answers from it in the JSON
 * shapes the classes under kr.lorrolin.aftercare.common.network.response read, with Constant's
 * codes (100 success, 980 session over, 90x no data, 910 missing parameter, 920 invalid value).
 * Users, the drug table and the site texts are read from users.properties, drugs.properties and
 * site.properties beside this folder's standin/. Log-in sets the JSESSIONID cookie; every other
 * /em call without a live session answers 980. It also serves the web pages the app opens and
 * the telemedicine page (at /host_rtc8.html, for Constant.SUB_WEBURL_ONTACT).
 *
 * Start: java -cp <test classes>:<gson jar> standin.ApiServer [port] [data folder]
 * then run the app with -Daftercare.api.url=<printed url> -Daftercare.ontact.url=<printed url>.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

public class ApiServer {
    /** Graph pages and the record kinds they list. */
    private static final Map<String, String> GRAPH_RECORDS = Map.of("pain", "pain",
            "bloodpressure", "bloodpressure", "step", "workout", "walk", "activity");
    /**
     * Tried in this order by date(); parsing stops at the end of a matching prefix, so the timed
     * patterns come first, and a bare day string fails each of them until yyyy-MM-dd.
     */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyyMMddHHmmss",
            "yyyy.MM.dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMdd"};

    private final File dataDir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private Properties site;
    private Properties drugs;
    private Map<String, Map<String, String>> users;
    private final Map<String, String> sessions = new HashMap<>();
    /** user id -> record kind -> records, each the posted JSON plus _id, _posted. */
    private final Map<String, Map<String, List<JsonObject>>> records = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private long nextId = 1;
    private int appVersion;
    private byte[] appFile = new byte[0];

    public ApiServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        reset();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(new File(args.length > 1 ? args[1] : "stubs/server"));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API stand-in: -Daftercare.api.url=" + server.baseUrl()
                + " -Daftercare.ontact.url=" + server.ontactUrl());
    }

    /** Listens on loopback; port 0 takes a free one. */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/em";
    }

    public String ontactUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/host_rtc8.html?rtcKey=YOUR_RTC_KEY";
    }

    /** Forgets every session and record and reads the data files again. */
    public synchronized void reset() throws IOException {
        site = load("site.properties");
        drugs = load("drugs.properties");
        users = new TreeMap<>();
        Properties p = load("users.properties");
        for (String key : p.stringPropertyNames()) {
            int dot = key.indexOf('.');
            // Each key is <user id>.<field>, split at the first dot, so a field name may itself
            // hold dots; every key needs a dot.
            users.computeIfAbsent(key.substring(0, dot), k -> new HashMap<>()).put(key.substring(dot + 1), p.getProperty(key));
        }
        sessions.clear();
        records.clear();
        images.clear();
        appVersion = Integer.parseInt(site.getProperty("app.version", "0"));
        appFile = new byte[0];
    }

    /** Ends every session, as a server-side session timeout does. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** Publishes a newer app build: SUB_URL_APP_VER then names it and its download. */
    public synchronized void publishApp(int version, byte[] file) {
        appVersion = version;
        appFile = file;
    }

    /** What the app posted of one kind (meal, pain, bloodpressure, ...), all users, oldest first. */
    public synchronized List<JsonObject> records(String kind) {
        List<JsonObject> all = new ArrayList<>();
        for (Map<String, List<JsonObject>> byKind : records.values()) {
            all.addAll(byKind.getOrDefault(kind, List.of()));
        }
        return all;
    }

    private Properties load(String name) throws IOException {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/host_rtc8.html")) {
                page(ex, "원격 진료", "<p>진료실 " + esc(query.get("rtcKey")) + "</p>");
                return;
            }
            if (!path.startsWith("/em/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Drops the /em context path, so /em/v1/app/ver is routed as /v1/app/ver.
            path = path.substring(3);
            if (path.equals("/j_spring_security_check") && method.equals("POST")) {
                login(ex, form(new String(body, StandardCharsets.UTF_8)));
                return;
            }
            // The version check and the download are answered before the session check, so they
            // work without logging in.
            if (path.equals("/v1/app/ver")) {
                Map<String, Object> out = status(100);
                out.put("appVer", appVersion);
                out.put("url", baseUrl() + "/download/app.apk");
                json(ex, out);
                return;
            }
            if (path.equals("/download/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", appFile);
                return;
            }
            // With no JSESSIONID cookie the lookup key is null, for which HashMap finds no user,
            // so the call gets 980.
            String user = sessions.get(cookie(ex, "JSESSIONID"));
            if (user == null) {
                json(ex, status(980));
                return;
            }
            route(ex, method, path, query, body, user);
        } catch (RuntimeException e) {
            json(ex, status(920));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> query, byte[] body,
                       String user) throws IOException {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        if (path.equals("/j_spring_security_logout")) {
            sessions.remove(cookie(ex, "JSESSIONID"));
            json(ex, status(100));
        } else if (path.equals("/v1/patient/pwd") && post) {
            changePassword(ex, user, params(ex, body));
        } else if (path.equals("/v/0.91/consents/content") && get) {
            Map<String, Object> out = status(100);
            out.put("entity", Map.of("content", site.getProperty("terms.content", "")));
            json(ex, out);
        } else if (path.equals("/v/0.91/consents") && post) {
            JsonObject entry = JsonParser.parseString(text(body)).getAsJsonObject().getAsJsonObject("entry");
            users.get(user).put("consent", entry.get("consent").getAsString());
            json(ex, status(100));
        } else if (path.equals("/v/0.91/todo/list") && get) {
            today(ex, user);
        } else if (path.equals("/v/0.9/lifelogs/meal/images") && post) {
            uploadImage(ex, body);
        } else if (post && RECORD_PATHS.containsKey(path)) {
            store(ex, user, RECORD_PATHS.get(path), body);
        } else if (path.equals("/v/0.9/clinics/medication/statements") && get) {
            statements(ex, user);
        } else if (path.equals("/v1/input/pain/last") && get) {
            painLast(ex, user);
        } else if (path.equals("/v1/todo/workout") && get) {
            workoutToday(ex, user);
        } else if (path.equals("/v2.1/vitalsigns/bloodpressure/reports") && get) {
            page(ex, user, "bloodpressure", query, this::bloodPressureEntity);
        } else if (path.equals("/v2.1/vitalsigns/bloodpressure/graph") && get) {
            bloodPressureGraph(ex, user);
        } else if (path.startsWith("/v2.1/vitalsigns/bloodpressures/") && method.equals("DELETE")) {
            deleteBloodPressure(ex, user, path.substring(path.lastIndexOf('/') + 1));
        } else if (path.equals("/v2.1/clinics/medication/reports") && get) {
            page(ex, user, "medication", query, r -> medicationEntity(user, r));
        } else if (path.equals("/v2.1/clinics/medication/graph") && get) {
            medicationGraph(ex, user);
        } else if (path.startsWith("/v1/drug/info/") && get) {
            drugInfo(ex, path.substring("/v1/drug/info/".length()));
        } else if (path.startsWith("/drug/images/") && get) {
            File f = new File(dataDir, "drug-images/" + new File(path).getName());
            if (f.isFile()) send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
            else send(ex, 404, "text/plain", new byte[0]);
        } else if (path.startsWith("/healthinfo/") && get) {
            String kind = path.substring("/healthinfo/".length());
            page(ex, site.getProperty("healthinfo." + kind + ".title", kind), "<p>" + esc(site.getProperty("healthinfo." + kind, "")) + "</p>");
        } else if (path.startsWith("/graph/") && get) {
            graphPage(ex, user, path.substring("/graph/".length()));
        } else if (path.startsWith("/v1/report/feedback/") && get) {
            page(ex, "피드백", "<p>" + esc(users.get(user).get("user_nm")) + "님에게 온 피드백이 없습니다.</p>");
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Posting paths and the record kind each keeps. */
    private static final Map<String, String> RECORD_PATHS = Map.ofEntries(
            Map.entry("/v1/input/meal", "meal"), Map.entry("/v1/input/sideEffect", "sideeffect"),
            Map.entry("/v1/input/pain", "pain"), Map.entry("/v/0.91/input/bloodpressure", "bloodpressure"),
            Map.entry("/v1/input/exercise", "exercise"), Map.entry("/v1/input/workout", "workout"),
            Map.entry("/v1/input/pulse", "pulse"), Map.entry("/v1/input/activity", "activity"),
            Map.entry("/v/0.9/clinics/medication/statements", "statement"),
            Map.entry("/v/0.9/clinics/medication/reports", "medication"));

    // ---------------------------------------------------------------- log-in

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        String id = form.get("j_username");
        Map<String, String> u = id == null ? null : users.get(id);
        if (u == null) {
            json(ex, status(901));
            return;
        }
        if (!u.get("password").equals(form.get("j_password"))) {
            json(ex, status(920));
            return;
        }
        String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(session, id);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; HttpOnly");
        Map<String, Object> patient = new LinkedHashMap<>();
        for (String field : new String[]{"user_nm", "user_no", "user_type", "birthday", "gender", "hospital_cd",
                "area_cd", "area_nm", "dept_nm", "doctor_nm", "disease_cd"}) {
            patient.put(field, u.get(field));
        }
        patient.put("height", Float.parseFloat(u.getOrDefault("height", "0")));
        patient.put("weight", Float.parseFloat(u.getOrDefault("weight", "0")));
        Map<String, Object> out = status(100);
        out.put("userkey", u.get("user_no"));
        out.put("patient", patient);
        out.put("consent", Integer.parseInt(u.getOrDefault("consent", "0")));
        json(ex, out);
    }

    private void changePassword(HttpExchange ex, String user, Map<String, String> params) throws IOException {
        String current = params.get("pwd");
        String next = params.get("new_pwd");
        if (current == null || next == null || next.isEmpty()) {
            json(ex, status(910));
        } else if (!current.equals(users.get(user).get("password"))) {
            json(ex, status(920));
        } else {
            users.get(user).put("password", next);
            json(ex, status(100));
        }
    }

    // ---------------------------------------------------------------- records

    private void store(HttpExchange ex, String user, String kind, byte[] body) throws IOException {
        JsonElement posted = JsonParser.parseString(text(body));
        List<JsonObject> items = new ArrayList<>();
        if (posted.isJsonArray()) {
            for (JsonElement e : posted.getAsJsonArray()) items.add(e.getAsJsonObject());
        } else {
            items.add(posted.getAsJsonObject());
        }
        if (items.isEmpty()) {
            json(ex, status(910));
            return;
        }
        // A medication record must name, in entry.statementkey of its first item, the _id of a
        // statement this user posted.
        if (kind.equals("medication") && statement(user, entry(items.get(0)).get("statementkey").getAsString()) == null) {
            json(ex, status(920));
            return;
        }
        for (JsonObject item : items) {
            // nextId is shared with image keys, so ids stay unique across kinds and users.
            item.addProperty("_id", String.valueOf(nextId++));
            item.addProperty("_posted", System.currentTimeMillis());
            list(user, kind).add(item);
        }
        json(ex, status(100));
    }

    private void uploadImage(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] file = type == null ? null : multipartPart(body, type, "file");
        if (file == null || file.length == 0) {
            json(ex, status(910));
            return;
        }
        String key = "IMG" + nextId++;
        images.put(key, file);
        Map<String, Object> out = status(100);
        out.put("imagekey", key);
        json(ex, out);
    }

    private void today(HttpExchange ex, String user) throws IOException {
        Map<String, String> u = users.get(user);
        LocalDate now = LocalDate.now();
        List<Map<String, Object>> schedule = new ArrayList<>();
        String[] tiles = u.getOrDefault("schedule", "").split(",");
        for (int i = 0; i < tiles.length; i++) {
            String kind = tiles[i].trim(); // a tile is done once its kind was recorded today
            boolean done = false;
            for (JsonObject r : list(user, kind)) {
                done |= day(r.get("_posted").getAsLong()).equals(now);
            }
            Map<String, Object> tile = new LinkedHashMap<>();
            tile.put("complete", done ? "Y" : "N");
            tile.put("s_no", i + 1);
            tile.put("s_type", "11");
            tile.put("sub_type", kind);
            tile.put("survey", "");
            schedule.add(tile);
        }
        List<Map<String, Object>> appointments = new ArrayList<>();
        for (String a : u.getOrDefault("appointments", "").split(";")) {
            String[] f = a.trim().split("\\|");
            // An appointment is date|specialty|doctor with the date starting yyyy-MM-dd; past ones
            // are dropped, and an empty setting splits to one blank item, which fails the
            // three-field test.
            if (f.length == 3 && !LocalDate.parse(f[0].trim().substring(0, 10)).isBefore(now)) {
                appointments.add(Map.of("date", f[0].trim(), "specialty", f[1].trim(), "doctor", f[2].trim()));
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        // The surgery day counts as day 1: three days after it gives 4.
        out.put("day", ChronoUnit.DAYS.between(LocalDate.parse(u.get("surgery_date")), now) + 1);
        out.put("today", now.toString());
        out.put("responseStatus", Map.of("code", 100, "message", message(100)));
        out.put("schedule", schedule);
        out.put("appointments", appointments);
        json(ex, out);
    }

    private void statements(HttpExchange ex, String user) throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        int idx = 0;
        for (JsonObject s : list(user, "statement")) {
            boolean taken = false;
            for (JsonObject r : list(user, "medication")) {
                taken |= entry(r).get("statementkey").getAsString().equals(s.get("_id").getAsString())
                        && day(r.get("_posted").getAsLong()).equals(LocalDate.now());
            }
            out.add(Map.of("idx", ++idx, "statementkey", s.get("_id").getAsString(),
                    "medication", entry(s).get("medication").getAsString(),
                    "quantity", entry(s).get("quantity").getAsInt(), "status", taken ? 1 : 0));
        }
        entities(ex, out);
    }

    private void painLast(HttpExchange ex, String user) throws IOException {
        List<JsonObject> pains = list(user, "pain");
        if (pains.isEmpty()) {
            json(ex, status(902));
            return;
        }
        // The date string of the last posted pain record picks the day; every pain record with the
        // same string is returned.
        String lastDate = pains.get(pains.size() - 1).get("date").getAsString();
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject p : pains) {
            if (p.get("date").getAsString().equals(lastDate)) {
                JsonObject cv = p.getAsJsonObject("pain");
                out.add(Map.of("code", cv.get("code").getAsString(), "value", cv.get("value").getAsInt(), "date", lastDate));
            }
        }
        Map<String, Object> result = status(100);
        result.put("pain", out);
        json(ex, result);
    }

    private void workoutToday(HttpExchange ex, String user) throws IOException {
        int steps = 0;
        float calories = 0;
        long millis = 0;
        for (JsonObject w : list(user, "workout")) {
            JsonObject period = w.getAsJsonObject("period");
            Date from = date(period.get("from"), w);
            if (!day(from.getTime()).equals(LocalDate.now())) continue;
            steps += (int) number(w, "steps");
            calories += number(w, "calories");
            // Spans whose end precedes the start add nothing; time_result is whole minutes, so
            // 90000 ms gives 1.
            millis += Math.max(0, date(period.get("to"), w).getTime() - from.getTime());
        }
        Map<String, Object> workout = new LinkedHashMap<>();
        workout.put("step_result", steps);
        workout.put("step_goal", Integer.parseInt(site.getProperty("goal.step", "0")));
        workout.put("cal_result", Math.round(calories));
        workout.put("cal_goal", Integer.parseInt(site.getProperty("goal.cal", "0")));
        workout.put("time_result", millis / 60000);
        workout.put("time_goal", Integer.parseInt(site.getProperty("goal.time", "0")));
        Map<String, Object> out = status(100);
        out.put("workout", workout);
        json(ex, out);
    }

    // ---------------------------------------------------------------- reports

    private interface Entity {
        Map<String, Object> of(JsonObject record);
    }

    /** Newest first; offset counts pages of limit records. */
    private void page(HttpExchange ex, String user, String kind, Map<String, String> query, Entity entity) throws IOException {
        List<JsonObject> all = newestFirst(user, kind);
        int limit = Integer.parseInt(query.getOrDefault("limit", "30"));
        // offset counts pages: limit 30 and offset 2 return records 60 to 89 (zero-based) of the
        // newest-first list.
        int from = Integer.parseInt(query.getOrDefault("offset", "0")) * limit;
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = from; i < Math.min(all.size(), from + limit); i++) out.add(entity.of(all.get(i)));
        entities(ex, out);
    }

    private Map<String, Object> bloodPressureEntity(JsonObject r) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("systolic", r.get("systolic"));
        e.put("diastolic", r.get("diastolic"));
        e.put("pulseRate", r.get("heartRate"));
        e.put("date", iso(date(r.get("date"), r)));
        e.put("extra", r.get("extra"));
        e.put("id", r.get("_id").getAsString());
        e.put("recordkey", r.get("_id").getAsString());
        return e;
    }

    private Map<String, Object> medicationEntity(String user, JsonObject r) {
        String key = entry(r).get("statementkey").getAsString();
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("medication", Map.of("code", key, "displayName", entry(statement(user, key)).get("medication").getAsString()));
        e.put("date", iso(date(entry(r).get("date"), r)));
        return e;
    }

    private void bloodPressureGraph(HttpExchange ex, String user) throws IOException {
        List<JsonObject> all = newestFirst(user, "bloodpressure");
        if (all.isEmpty()) {
            json(ex, status(902));
            return;
        }
        List<String> dates = new ArrayList<>();
        List<Float> systolic = new ArrayList<>();
        List<Float> diastolic = new ArrayList<>();
        // Walks the newest-first list backwards so the graph runs oldest first.
        for (int i = all.size() - 1; i >= 0; i--) {
            dates.add(new SimpleDateFormat("MM/dd").format(date(all.get(i).get("date"), all.get(i))));
            systolic.add(all.get(i).getAsJsonObject("systolic").get("value").getAsFloat());
            diastolic.add(all.get(i).getAsJsonObject("diastolic").get("value").getAsFloat());
        }
        Map<String, Object> out = status(100);
        out.put("entity", Map.of("date", dates, "systolic", systolic, "diastolic", diastolic));
        json(ex, out);
    }

    /** Doses taken per day, oldest day first. */
    private void medicationGraph(HttpExchange ex, String user) throws IOException {
        TreeMap<LocalDate, Integer> perDay = new TreeMap<>();
        for (JsonObject r : list(user, "medication")) {
            // Counts records per calendar day of entry.date; the TreeMap keeps the days in order.
            perDay.merge(day(date(entry(r).get("date"), r).getTime()), 1, Integer::sum);
        }
        if (perDay.isEmpty()) {
            json(ex, status(902));
            return;
        }
        List<String> dates = new ArrayList<>();
        for (LocalDate d : perDay.keySet()) dates.add(String.format("%02d/%02d", d.getMonthValue(), d.getDayOfMonth()));
        Map<String, Object> out = status(100);
        out.put("entity", Map.of("date", dates, "values", new ArrayList<>(perDay.values())));
        json(ex, out);
    }

    private void deleteBloodPressure(HttpExchange ex, String user, String id) throws IOException {
        boolean removed = list(user, "bloodpressure").removeIf(r -> r.get("_id").getAsString().equals(id));
        json(ex, status(removed ? 100 : 902));
    }

    private void drugInfo(HttpExchange ex, String code) throws IOException {
        if (drugs.getProperty(code + ".drug_nm") == null) {
            json(ex, status(902));
            return;
        }
        Map<String, Object> drug = new LinkedHashMap<>();
        drug.put("drug_no", code);
        for (String field : new String[]{"drug_nm", "drug_type", "drug_type_nm", "img", "effect", "caution", "dosage", "side_effect"}) {
            drug.put(field, drugs.getProperty(code + "." + field));
        }
        Map<String, Object> out = status(100);
        out.put("imgPath", baseUrl() + "/drug/images/");
        out.put("drug", drug);
        json(ex, out);
    }

    private void graphPage(HttpExchange ex, String user, String kind) throws IOException {
        StringBuilder rows = new StringBuilder();
        for (JsonObject r : newestFirst(user, GRAPH_RECORDS.getOrDefault(kind, kind))) {
            JsonObject shown = r.deepCopy();
            shown.remove("_id");
            shown.remove("_posted");
            rows.append("<li>").append(esc(shown.toString())).append("</li>");
        }
        page(ex, kind, rows.length() == 0 ? "<p>기록이 없습니다.</p>" : "<ul>" + rows + "</ul>");
    }

    // ---------------------------------------------------------------- helpers

    private List<JsonObject> list(String user, String kind) {
        return records.computeIfAbsent(user, k -> new HashMap<>()).computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private List<JsonObject> newestFirst(String user, String kind) {
        List<JsonObject> all = new ArrayList<>(list(user, kind));
        all.sort((a, b) -> {
            JsonElement da = a.has("entry") ? entry(a).get("date") : a.get("date");
            JsonElement db = b.has("entry") ? entry(b).get("date") : b.get("date");
            // Arguments swapped (b before a) to sort newest first; records lacking a date sort by
            // posting time.
            return date(db, b).compareTo(date(da, a));
        });
        return all;
    }

    private JsonObject statement(String user, String key) {
        for (JsonObject s : list(user, "statement")) {
            if (s.get("_id").getAsString().equals(key)) return s;
        }
        return null;
    }

    private static JsonObject entry(JsonObject r) {
        return r.has("entry") ? r.getAsJsonObject("entry") : r;
    }

    /** A {value, unit} member's value, which the app sends as text or number. */
    private static float number(JsonObject r, String member) {
        JsonObject v = r.getAsJsonObject(member);
        return v == null || !v.has("value") || v.get("value").getAsString().isEmpty() ? 0 : Float.parseFloat(v.get("value").getAsString());
    }

    /** The record's own date in any form the app writes, else the time it was posted. */
    private static Date date(JsonElement value, JsonObject record) {
        if (value != null && !value.isJsonNull()) {
            String s = value.getAsString().trim();
            // A run of twelve or more digits is taken as epoch milliseconds.
            if (s.matches("\\d{12,}")) return new Date(Long.parseLong(s));
            for (String f : DATE_FORMATS) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(f);
                    format.setLenient(false);
                    return format.parse(s);
                } catch (ParseException ignored) {
                }
            }
        }
        // Falls back to the posting time, which store() sets on every record.
        return new Date(record.get("_posted").getAsLong());
    }

    private static String iso(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(d);
    }

    /**
     * Formats in the default time zone, so "today" matches the server's local day.
     */
    private static LocalDate day(long millis) {
        return LocalDate.parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis)));
    }

    private static Map<String, Object> status(int code) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("code", code);
        status.put("message", message(code));
        status.put("count", 0);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("responseStatus", status);
        return out;
    }

    private static String message(int code) {
        switch (code) {
            case 100: return "success";
            case 980: return "session time over";
            case 910: return "missing parameter";
            case 920: return "invalid value";
            default: return "no data";
        }
    }

    private void entities(HttpExchange ex, List<Map<String, Object>> list) throws IOException {
        // An empty list answers 902 (no data) rather than 100, with count 0.
        Map<String, Object> out = status(list.isEmpty() ? 902 : 100);
        ((Map<String, Object>) out.get("responseStatus")).put("count", list.size());
        out.put("entities", list);
        json(ex, out);
    }

    private Map<String, String> params(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json")) {
            Map<String, String> out = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text(body)).getAsJsonObject().entrySet()) {
                out.put(e.getKey(), e.getValue().getAsString());
            }
            return out;
        }
        return form(text(body));
    }

    private static Map<String, String> form(String s) {
        Map<String, String> out = new HashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                // Cookie names match ignoring case; the value is split at the first "=" only.
                if (kv.length == 2 && kv[0].equalsIgnoreCase(name)) return kv[1].trim();
            }
        }
        return null;
    }

    /** The body of the named part of a multipart/form-data request. */
    private static byte[] multipartPart(byte[] body, String contentType, String name) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return null;
        // Part delimiters are the boundary with two leading hyphens; quotes around the boundary
        // value are removed.
        byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = indexOf(body, boundary, at + boundary.length);
            if (headersEnd < 0 || next < 0) return null;
            String headers = new String(body, at, headersEnd - at, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + name + "\"")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The part body runs from after the blank line to the CRLF before the next
                // delimiter, hence minus 2; an empty part gives zero bytes.
                out.write(body, headersEnd + 4, Math.max(0, next - 2 - headersEnd - 4));
                return out.toByteArray();
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void page(HttpExchange ex, String title, String content) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + content + "</body></html>";
        send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void json(HttpExchange ex, Object out) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // -1 tells HttpServer there is no body, so empty replies send no content.
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }
}
