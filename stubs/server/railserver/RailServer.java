/*
 * Stand-in for the rail API server, which cannot be had here; it is not the served API.
 * It computes every reply from the request and the data file (stations, trains with routes, run
 * days, seats, cancellations, diversions, special trains, news, latest version); nothing is canned.
 * Runs and tests reach it through the JVM's http.proxyHost/http.proxyPort settings: the app's
 * request line then carries the absolute URI (GET http://api.example/railapi/v1/route.php?...), and
 * the server answers by the last segment of its path, whatever the host.
 * https requests go through https.proxyHost/https.proxyPort: a CONNECT to the tunnel port, which
 * joins them to this server's TLS side. Its certificate, for api.example and trains.example, is made
 * by the JDK's keytool at start, and useAsProxy has this JVM's https connections trust it.
 */
package railserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves the app's rail API calls with JSON computed from a data file that is loaded once at
 * start. Plain http requests reach handle directly. An https request arrives as a CONNECT on the
 * tunnel socket; join answers it and pipes it to a second, loopback HttpsServer that uses a
 * certificate made by keytool, so both paths end in the same handle and answer switch. The
 * endpoints share the route, seat and date helpers below, and start must have returned before
 * port, tunnelPort, useAsProxy or stop are called.
 */
public class RailServer {

    /** Dates in requests, replies and the data file. */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-uuuu")
            .withResolverStyle(ResolverStyle.STRICT);
    /** availnew answers for the asked date and this many days in all. */
    private static final int AVAIL_DAYS = 6;

    // Route stop columns: [stn_code, arr, dep, day, distance].
    private static final int CODE = 0, ARR = 1, DEP = 2, DAY = 3, DIST = 4;

    private final HttpServer server;
    private HttpsServer secureServer;
    private ServerSocket tunnel;
    private SSLContext tls;
    private final JSONObject data;
    private final Map<String, String> stationNames = new LinkedHashMap<>();

    private RailServer(HttpServer server, JSONObject data) throws JSONException {
        this.server = server;
        this.data = data;
        JSONArray stations = data.getJSONArray("stations");
        for (int i = 0; i < stations.length(); i++) {
            JSONObject s = stations.getJSONObject(i);
            stationNames.put(s.getString("code"), s.getString("name"));
        }
    }

    /** Starts on port (0 = any free port) with the data file named by the rail.data property. */
    public static RailServer start(int port) throws IOException {
        String file = System.getProperty("rail.data", "stubs/server/rail-data.json");
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        RailServer rail;
        try {
            rail = new RailServer(server, new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("Bad data file " + file, e);
        }
        server.createContext("/", rail::handle);
        server.start();

        rail.tls = selfSigned();
        rail.secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rail.secureServer.setHttpsConfigurator(new HttpsConfigurator(rail.tls));
        rail.secureServer.createContext("/", rail::handle);
        rail.secureServer.start();
        // The tunnel takes the port after a fixed one, so 8089 gives 8090; with port 0, the system
        // picks a free port for each.
        rail.tunnel = new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getLoopbackAddress());
        daemon(rail::acceptTunnels);
        return rail;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The port that https.proxyPort names: it answers CONNECT. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        secureServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Points this JVM's HttpURLConnection requests, http and https, at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnelPort()));
        // The default SSL factory trusts only the key store made by selfSigned, so later
        // HttpsURLConnections in this JVM accept only this run's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public static void main(String[] args) throws IOException {
        RailServer rail = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Rail stand-in server listening on 127.0.0.1:" + rail.port()
                + " (set http.proxyHost=127.0.0.1 http.proxyPort=" + rail.port()
                + "; https.proxyHost=127.0.0.1 https.proxyPort=" + rail.tunnelPort() + ")");
    }

    // ---- TLS ----

    /** A key and certificate for the app's hosts, made by the JDK's keytool for this run only. */
    private static SSLContext selfSigned() throws IOException {
        Path dir = Files.createTempDirectory("rail-tls");
        Path store = dir.resolve("rail.p12");
        String pass = "rail-stand-in";
        Process keytool = new ProcessBuilder(
                Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "rail", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "30", "-dname", "CN=api.example",
                "-ext", "SAN=dns:api.example,dns:trains.example", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", pass, "-keypass", pass)
                .redirectErrorStream(true).start();
        String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
        try {
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, pass.toCharArray());
            }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, pass.toCharArray());
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            return context;
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException("No TLS key for the stand-in", e);
        } finally {
            // The key is held in memory once it is loaded, so the store file and its temporary
            // folder are removed whether keytool succeeded or not.
            Files.deleteIfExists(store);
            Files.delete(dir);
        }
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                daemon(() -> join(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers one CONNECT, then pipes the tunnel both ways to the TLS side. */
    private void join(Socket client) {
        try (Socket app = client;
             Socket secure = new Socket(InetAddress.getLoopbackAddress(), secureServer.getAddress().getPort())) {
            InputStream in = app.getInputStream();
            // The CONNECT request's head ends with an empty line: CR LF CR LF.
            for (int run = 0, b; run < 4 && (b = in.read()) != -1; ) {
                run = b == '\r' || b == '\n' ? run + 1 : 0;
            }
            app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            // Bytes from the client are copied on another thread while this thread copies replies
            // back; both sockets close when this copy ends.
            daemon(() -> pipe(in, secure));
            pipe(secure.getInputStream(), app);
        } catch (IOException e) {
            // one side closed the tunnel
        }
    }

    private static void pipe(InputStream from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            for (int n; (n = from.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed the tunnel
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "rail-tunnel");
        thread.setDaemon(true);
        thread.start();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        readForm(exchange.getRequestURI().getRawQuery(), params);
        // The query and the form body fill one map; a key found in both keeps the body's value,
        // because the body is read second.
        readForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);

        int status = 200;
        String body;
        try {
            // An unknown endpoint gives status 404 and a missing or mistyped data field gives 500;
            // an endpoint's own errors come with status 200 and a response_code of 503.
            JSONObject reply = answer(name, params);
            if (reply == null) {
                status = 404;
                body = "{\"error\":" + JSONObject.quote("Unknown path " + name) + "}";
            } else {
                body = reply.toString();
            }
        } catch (JSONException e) {
            status = 500;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(String name, Map<String, String> p) throws JSONException {
        switch (name) {
            case "get_trains.php": return getTrains(p.getOrDefault("search_string", ""), p.get("speed"));
            case "route.php": return route(p.getOrDefault("train_num", ""));
            case "trains_bw.php": return trainsBetween(p.getOrDefault("fscode", ""), p.getOrDefault("tscode", ""));
            case "availnew.php": return availability(p.get("tnum"), p.get("class"), p.getOrDefault("date", ""),
                    p.get("fscode"), p.get("tscode"));
            case "fare.php": return fare(p.get("tnum"), p.get("class"), p.get("fscode"), p.get("tscode"));
            case "cancelled.php": return cancelled(false);
            case "get_epc.php": return cancelled(true);
            case "diverted.php": return diverted();
            case "special.php": return special();
            case "current.php": return current(p.getOrDefault("stn_code", ""));
            case "news.php": return news(p.get("method"));
            case "itc_service.php": return service(p.getOrDefault("postedArray", ""));
            default: return null;
        }
    }

    // ---- Endpoints ----

    /** Schedules (sch_json) are supplied only when speed is "0". */
    private JSONObject getTrains(String text, String speed) throws JSONException {
        boolean withSchedule = "0".equals(speed);
        String needle = text.toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        for (JSONObject t : trains()) {
            if (!t.getString("train_num").toLowerCase(Locale.ROOT).contains(needle)
                    && !t.getString("train_name").toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            JSONObject item = new JSONObject()
                    .put("train_no", t.getString("train_num"))
                    .put("train_name", t.getString("train_name"))
                    .put("from_stn", stop(t, 0).getString(CODE))
                    .put("to_stn", stop(t, lastStop(t)).getString(CODE));
            if (withSchedule) {
                item.put("sch_json", routeReply(t).toString());
            }
            found.put(item);
        }
        if (found.length() == 0) {
            return error("No trains found for " + text);
        }
        return ok().put("sch_supplied", withSchedule).put("trains", found);
    }

    private JSONObject route(String trainNum) throws JSONException {
        JSONObject t = train(trainNum);
        return t == null ? error("Invalid train number") : routeReply(t);
    }

    private JSONObject trainsBetween(String fs, String ts) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject t : trains()) {
            int a = stopIndex(t, fs);
            int b = stopIndex(t, ts);
            // A train counts only if it stops at fs before ts; a route that passes them in the
            // other order is skipped.
            if (a < 0 || b <= a) {
                continue;
            }
            found.put(new JSONObject()
                    .put("train_num", t.getString("train_num"))
                    .put("train_name", t.getString("train_name"))
                    .put("src_code", stop(t, 0).getString(CODE))
                    .put("dest_code", stop(t, lastStop(t)).getString(CODE))
                    .put("fscode", fs)
                    .put("tscode", ts)
                    .put("fs_name", stationNames.get(fs))
                    .put("ts_name", stationNames.get(ts))
                    .put("dep_time", stop(t, a).getString(DEP))
                    .put("arr_time", stop(t, b).getString(ARR))
                    .put("duration", duration(stop(t, a), stop(t, b)))
                    .put("days", t.getString("days"))
                    .put("sch_json", routeReply(t).toString()));
        }
        if (found.length() == 0) {
            return error("No direct trains between " + fs + " and " + ts);
        }
        return ok().put("trains", found);
    }

    private JSONObject availability(String trainNum, String cls, String date, String fs, String ts)
            throws JSONException {
        JSONObject t = train(trainNum);
        String problem = journeyError(t, trainNum, cls, fs, ts);
        if (problem != null) {
            return error(problem);
        }
        LocalDate first;
        try {
            first = LocalDate.parse(date, DATE);
        } catch (DateTimeParseException e) {
            return error("Invalid date " + date);
        }
        List<String> classes = classes(t);
        // The second class is the one after cls in the train's list, wrapping round: for classes
        // [A, B, C], cls C gives A.
        String other = classes.size() > 1
                ? classes.get((classes.indexOf(cls) + 1) % classes.size()) : null;
        // The day on which the train reaches fs is passed on, so that seatStatus can work back to
        // the date the train leaves its origin.
        int day = stop(t, stopIndex(t, fs)).getInt(DAY);

        JSONArray statuses = new JSONArray();
        for (int i = 0; i < AVAIL_DAYS; i++) {
            LocalDate d = first.plusDays(i);
            JSONObject row = new JSONObject()
                    .put("date", d.format(DATE))
                    .put("class_1", seatStatus(t, cls, d, day));
            if (other != null) {
                row.put("class_2", seatStatus(t, other, d, day));
            }
            statuses.put(row);
        }
        JSONObject reply = ok()
                .put("class_name1", data.getJSONObject("classes").getJSONObject(cls).getString("name"))
                .put("class_count", other == null ? 1 : 2)
                .put("class_code1", cls);
        if (other != null) {
            reply.put("class_code2", other);
        }
        return reply.put("availability_status", statuses);
    }

    private JSONObject fare(String trainNum, String cls, String fs, String ts) throws JSONException {
        JSONObject t = train(trainNum);
        String problem = journeyError(t, trainNum, cls, fs, ts);
        if (problem != null) {
            return error(problem);
        }
        // Distances run from the origin, so the journey is their difference: from 120 to 470 is
        // 350, and at a rate of 1.5 the fare is 525.
        int distance = stop(t, stopIndex(t, ts)).getInt(DIST) - stop(t, stopIndex(t, fs)).getInt(DIST);
        double rate = data.getJSONObject("classes").getJSONObject(cls).getDouble("rate");
        return ok().put("train_num", trainNum).put("fscode", fs).put("tscode", ts).put("class", cls)
                .put("distance", distance).put("fare", (int) Math.round(distance * rate));
    }

    /** Fully cancelled trains have no "from" in the data; partially cancelled ones name it. */
    private JSONObject cancelled(boolean partial) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray list = data.getJSONArray("cancellations");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            // A cancellation belongs to the partial list only when it names a from station, and to
            // the full list only when it does not.
            if (c.has("from") != partial) {
                continue;
            }
            JSONObject item = endsOf(train(c.getString("train_num"))).put("time", c.getString("date"));
            if (partial) {
                item.put("partial", stationNames.get(c.getString("from")));
            }
            found.put(item);
        }
        return ok().put("trains", found);
    }

    private JSONObject diverted() throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray list = data.getJSONArray("diversions");
        for (int i = 0; i < list.length(); i++) {
            JSONObject d = list.getJSONObject(i);
            found.put(endsOf(train(d.getString("train_num")))
                    .put("start_date", d.getString("start_date"))
                    .put("diverted", stationNames.get(d.getString("from"))));
        }
        return ok().put("trains", found);
    }

    /** Special trains are the trains that carry validity dates. */
    private JSONObject special() throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject t : trains()) {
            if (!t.has("valid_from")) {
                continue;
            }
            JSONArray first = stop(t, 0);
            JSONArray last = stop(t, lastStop(t));
            found.put(new JSONObject()
                    .put("train_num", t.getString("train_num"))
                    .put("train_name", t.getString("train_name"))
                    .put("from_stn", first.getString(CODE))
                    .put("to_stn", last.getString(CODE))
                    .put("fsname", stationNames.get(first.getString(CODE)))
                    .put("tsname", stationNames.get(last.getString(CODE)))
                    .put("dep_time", first.getString(DEP))
                    .put("arr_time", last.getString(ARR))
                    .put("run", t.getString("days"))
                    .put("duration", duration(first, last))
                    .put("valid_from", t.getString("valid_from"))
                    .put("valid_to", t.getString("valid_to")));
        }
        return ok().put("trains", found);
    }

    /** Trains that leave the station, each with today's status per class to its destination. */
    private JSONObject current(String code) throws JSONException {
        if (!stationNames.containsKey(code)) {
            return error("Invalid station code " + code);
        }
        LocalDate today = LocalDate.now();
        JSONArray found = new JSONArray();
        for (JSONObject t : trains()) {
            int a = stopIndex(t, code);
            if (a < 0 || a == lastStop(t)) {
                continue;
            }
            StringBuilder avail = new StringBuilder();
            for (String cls : classes(t)) {
                if (avail.length() > 0) {
                    avail.append(", ");
                }
                avail.append(cls).append(": ").append(seatStatus(t, cls, today, stop(t, a).getInt(DAY)));
            }
            found.put(new JSONObject()
                    .put("train_name", t.getString("train_name"))
                    .put("train_num", t.getString("train_num"))
                    .put("destination", stationNames.get(stop(t, lastStop(t)).getString(CODE)))
                    .put("availability", avail.toString())
                    .put("dep_time", stop(t, a).getString(DEP)));
        }
        return ok().put("trains", found);
    }

    /** Method "2" gives only the newest item; otherwise all, newest first. */
    private JSONObject news(String method) throws JSONException {
        JSONArray all = data.getJSONArray("news");
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            items.add(all.getJSONObject(i));
        }
        items.sort((x, y) -> LocalDate.parse(y.optString("date"), DATE)
                .compareTo(LocalDate.parse(x.optString("date"), DATE)));
        if ("2".equals(method)) {
            items = items.subList(0, Math.min(1, items.size()));
        }
        JSONArray news = new JSONArray();
        for (JSONObject item : items) {
            news.put(new JSONObject().put("title", item.getString("title"))
                    .put("date", item.getString("date")).put("text", item.getString("text")));
        }
        return ok().put("news", news);
    }

    private JSONObject service(String postedArray) throws JSONException {
        return ok().put("latest_version_code", data.getInt("latest_version_code"))
                .put("new_features", data.getString("new_features"))
                .put("cells_logged", !postedArray.isEmpty());
    }

    // ---- Shared helpers ----

    private JSONObject routeReply(JSONObject t) throws JSONException {
        JSONArray route = new JSONArray();
        for (int i = 0; i <= lastStop(t); i++) {
            JSONArray s = stop(t, i);
            route.put(new JSONObject()
                    .put("stn_code", s.getString(CODE))
                    .put("stn_name", stationNames.get(s.getString(CODE)))
                    .put("arr", s.getString(ARR))
                    .put("dep", s.getString(DEP))
                    .put("day", s.getInt(DAY))
                    .put("distance", s.getInt(DIST)));
        }
        return ok().put("train_num", t.getString("train_num"))
                .put("train_name", t.getString("train_name"))
                .put("days", t.getString("days"))
                .put("classes", String.join(":", classes(t)))
                .put("type", t.getString("type"))
                .put("route", route);
    }

    /** The list fields shared by cancelled and diverted trains: the train and its two ends. */
    private JSONObject endsOf(JSONObject t) throws JSONException {
        String from = stop(t, 0).getString(CODE);
        String to = stop(t, lastStop(t)).getString(CODE);
        return new JSONObject().put("train_num", t.getString("train_num"))
                .put("train_name", t.getString("train_name"))
                .put("fs_code", from).put("ts_code", to)
                .put("fs_name", stationNames.get(from)).put("ts_name", stationNames.get(to));
    }

    /** Why a journey (availnew, fare) cannot be asked, or null when it can. */
    private String journeyError(JSONObject t, String trainNum, String cls, String fs, String ts)
            throws JSONException {
        if (t == null) {
            return "Invalid train number";
        }
        if (seats(t, cls) == null) {
            return "Class " + cls + " is not available on train " + trainNum;
        }
        int a = stopIndex(t, fs);
        int b = stopIndex(t, ts);
        if (a < 0 || b <= a) {
            return "Train " + trainNum + " does not run from " + fs + " to " + ts;
        }
        return null;
    }

    /**
     * The status of a class on a journey date at a stop reached on the train's day stopDay.
     * Bookings grow by a share of the capacity that depends on the day of the month.
     */
    private String seatStatus(JSONObject t, String cls, LocalDate date, int stopDay) throws JSONException {
        if (date.isBefore(LocalDate.now())) {
            return "TRAIN DEPARTED";
        }
        // stopDay is 1 at the origin, so a stop reached on day 2 on the 10th means the train left
        // its origin on the 9th.
        if (!runsOn(t, date.minusDays(stopDay - 1))) {
            return "NOT AVAILABLE";
        }
        JSONObject s = seats(t, cls);
        JSONArray load = data.getJSONArray("day_load_percent");
        int capacity = s.getInt("capacity");
        int rac = s.getInt("rac");
        // Example: capacity 100, booked 40 and a load of 30 give a gross of 70; with 5 cancelled
        // the net is 65, which gives AVAILABLE 35.
        int gross = s.getInt("booked")
                + capacity * load.getInt(date.getDayOfMonth() % load.length()) / 100;
        int net = gross - s.getInt("cancelled");
        if (net < capacity) {
            return "AVAILABLE " + (capacity - net);
        }
        // With capacity 100, rac 10 and wl_limit 20: a net of 105 gives RAC 6, a net of 115 with a
        // gross of 118 gives GNWL 9/WL 6, and a net of 130 gives REGRET.
        if (net < capacity + rac) {
            return "RAC " + (net - capacity + 1);
        }
        if (net < capacity + rac + s.getInt("wl_limit")) {
            return "GNWL " + (gross - capacity - rac + 1) + "/WL " + (net - capacity - rac + 1);
        }
        return "REGRET";
    }

    /** Whether the train leaves its origin on that date: its run days and any validity dates. */
    private boolean runsOn(JSONObject t, LocalDate start) throws JSONException {
        if (t.has("valid_from") && (start.isBefore(LocalDate.parse(t.getString("valid_from"), DATE))
                || start.isAfter(LocalDate.parse(t.getString("valid_to"), DATE)))) {
            return false;
        }
        String days = t.getString("days");
        // Days are matched as short English day names, such as "Mon Wed Fri", unless the field is
        // exactly Daily.
        return days.equals("Daily") || Arrays.asList(days.split(" "))
                .contains(start.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
    }

    /** "hh:mm" from the departure at one stop to the arrival at a later one, days counted. */
    private static String duration(JSONArray from, JSONArray to) throws JSONException {
        // Example: leaving at 22:30 on day 1 and arriving at 06:15 on day 2 gives 1440 + 375 -
        // 1350 = 465 minutes, which is 07:45.
        int minutes = (to.getInt(DAY) - from.getInt(DAY)) * 24 * 60
                + minutes(to.getString(ARR)) - minutes(from.getString(DEP));
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private List<JSONObject> trains() throws JSONException {
        JSONArray all = data.getJSONArray("trains");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            list.add(all.getJSONObject(i));
        }
        return list;
    }

    private JSONObject train(String trainNum) throws JSONException {
        for (JSONObject t : trains()) {
            if (t.getString("train_num").equals(trainNum)) {
                return t;
            }
        }
        return null;
    }

    private static JSONArray stop(JSONObject t, int index) throws JSONException {
        return t.getJSONArray("route").getJSONArray(index);
    }

    private static int lastStop(JSONObject t) throws JSONException {
        return t.getJSONArray("route").length() - 1;
    }

    private static int stopIndex(JSONObject t, String code) throws JSONException {
        for (int i = 0; i <= lastStop(t); i++) {
            if (stop(t, i).getString(CODE).equals(code)) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> classes(JSONObject t) throws JSONException {
        JSONArray seats = t.getJSONArray("seats");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < seats.length(); i++) {
            list.add(seats.getJSONObject(i).getString("class"));
        }
        return list;
    }

    private static JSONObject seats(JSONObject t, String cls) throws JSONException {
        JSONArray seats = t.getJSONArray("seats");
        for (int i = 0; i < seats.length(); i++) {
            if (seats.getJSONObject(i).getString("class").equals(cls)) {
                return seats.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("response_code", 200);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("response_code", 503).put("error", message);
    }

    private static void readForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // A pair without '=' becomes a key with an empty value, and a repeated key keeps its
            // last value.
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }
}
