// Stands in for the https hosts the app and the consent SDK call (stubs/server/hosts): one server on
// 127.0.0.1:443 answering by the Host header from the files in stubs/server/data, and an SNTP time server
// (time.cmp.example) on UDP 127.0.0.1:123.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

    /** A request as received: query and form parameters decoded into params (a later value wins). */
    public record Request(String method, String uri, Map<String, String> params, String body) {}

    private record Reply(int status, String type, byte[] body) {}

    private record Prog(String channel, ZonedDateTime start, ZonedDateTime end, String sport, String league,
                        String title, String description) {}

    private static final Path DATA = Path.of("stubs/server/data"), OUT = Path.of("target/standin");
    private static final ZoneId ZONE = ZoneId.of("Europe/London");
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    private static final Reply NOT_FOUND = new Reply(404, "text/plain", "not found".getBytes(UTF_8));
    private static StandInServer running;

    /** The time the schedule is read at, and the time server's time. */
    public volatile Clock clock = Clock.systemUTC();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> paid = new ConcurrentHashMap<>();
    private final Map<String, List<Request>> received = new ConcurrentHashMap<>();
    private final AtomicLong sequence = new AtomicLong();

    public static synchronized StandInServer start() throws Exception {
        if (running != null) return running;
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(OUT.resolve("server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        StandInServer standIn = new StandInServer();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", standIn::handle);
        server.start();
        DatagramSocket ntp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 123));
        Thread time = new Thread(() -> standIn.answerTime(ntp), "standin-ntp");
        time.setDaemon(true);
        time.start();
        return running = standIn;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    /** Marks the user of that email paid for the basic plan and the plans named (e.g. "extra"). */
    public void markPaid(String email, String... plans) {
        paid.put(email, Set.of(plans));
    }

    /** The requests received for a host, oldest first. */
    public List<Request> received(String host) {
        return List.copyOf(received.getOrDefault(host, List.of()));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            Map<String, String> params = new HashMap<>();
            decode(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) decode(body, params);
            Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().toString(), params, body);
            received.computeIfAbsent(host, h -> new CopyOnWriteArrayList<>()).add(r);
            reply = route(host, ex, r);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(String host, HttpExchange ex, Request r) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = r.params();
        String route = host + " " + (path.equals("/index.php") ? p.getOrDefault("task", "") : path);
        switch (route) {
            case "geo.cmp.example /": return geo(ex.getRemoteAddress().getAddress().getAddress());
            case "backend.example account.authApp": return signIn(p.getOrDefault("email", ""), p.getOrDefault("password", ""));
            case "backend.example account.logoutIosAppForced": return signOut(p);
            case "feeds.example /nowNextLater2": return nowNextLater();
            case "json.sports-app.example /schedule": return schedule();
            case "portal.example feed.getVideosForSportApp": return videos(p);
            case "portal.example account.getMobileAppStreamingURL": return stream(p);
            case "feedback.example account.submitAndroidFeedback", "crashlog.example account.logAndroidCrash",
                 "player.example account.logAndroidCrash":
                return r.method().equals("POST") ? keep(host, r, "{\"success\":true}") : NOT_FOUND;
        }
        switch (host) {
            case "vendors.cmp.example":
                return path.matches("/(vendor-list|purposes-[a-z]{2})\\.json") ? file(path.substring(1), "application/json") : NOT_FOUND;
            case "dau.cmp.example", "collector.example", "log-intake.example":
                return record(host, path, r);
            case "assets.cdn.example", "cdn.example", "cdn.streamhost.example":
                return media(path);
            default:
                return NOT_FOUND;
        }
    }

    // --- The consent SDK's hosts ---

    /** SNTP: each request is answered in server mode with the clock as its receive and transmit time. */
    private void answerTime(DatagramSocket socket) {
        byte[] buffer = new byte[48];
        while (true) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long millis = clock.millis();
                int seconds = (int) (millis / 1000 + 2208988800L), fraction = (int) ((millis % 1000 << 32) / 1000);
                System.arraycopy(buffer, 40, buffer, 24, 8);
                // Unlike an SNTP server, which fills in poll, precision, root delay, root
                // dispersion, reference identifier and reference timestamp itself and answers in
                // the version the client used, this reply leaves bytes 2 to 23 as the request sent
                // them and always sets version 3 (0x1C is leap indicator 0, version 3, mode 4);
                // the receive and transmit timestamps are also one and the same clock reading.
                ByteBuffer.wrap(buffer).put(0, (byte) 0x1C).put(1, (byte) 1)
                        .putInt(32, seconds).putInt(36, fraction).putInt(40, seconds).putInt(44, fraction);
                socket.send(new DatagramPacket(buffer, buffer.length, request.getSocketAddress()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private Reply geo(byte[] address) throws IOException {
        int ip = ByteBuffer.wrap(address).getInt();
        for (String[] range : rows("geo.tsv")) {
            String[] cidr = range[0].split("/");
            int bits = Integer.parseInt(cidr[1]), mask = bits == 0 ? 0 : -1 << (32 - bits);
            int net = ByteBuffer.wrap(InetAddress.getByName(cidr[0]).getAddress()).getInt();
            if ((ip & mask) == (net & mask)) return json(obj("country", range[1]));
        }
        return NOT_FOUND;
    }

    /** Kinesis-style stream records: the audit log on collector and log-intake, the DAU record on dau. */
    private Reply record(String host, String path, Request r) throws IOException {
        String stream = host.equals("dau.cmp.example") ? "tcf-mobile-daily-active-users-prod" : "tcf-mobile-audit-logs-stream-prod";
        String prefix = host.equals("collector.example") ? "/api/" : "/kinesis/streams/";
        if (!r.method().equals("POST") || !path.equals(prefix + stream + "/records")) return NOT_FOUND;
        if (!r.body().contains("\"PartitionKey\"") || !r.body().contains("\"Data\"")) {
            return new Reply(400, "application/json", "{\"message\":\"PartitionKey and Data are required\"}".getBytes(UTF_8));
        }
        return keep(host, r, obj("SequenceNumber", String.valueOf(sequence.incrementAndGet()), "ShardId", "shardId-000000000000"));
    }

    /** Appends a posted record to target/standin/HOST.log (it is in received(host) already). */
    private static Reply keep(String host, Request r, String reply) throws IOException {
        Files.createDirectories(OUT);
        Files.writeString(OUT.resolve(host + ".log"), r.uri() + "\t" + r.body().replace("\n", "\\n") + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return json(reply);
    }

    private Reply media(String path) throws IOException {
        String ext = path.substring(path.lastIndexOf('.') + 1);
        return switch (ext) {
            case "png" -> file("logo.png", "image/png");
            case "mp4" -> file("preroll.mp4", "video/mp4");
            case "m3u8" -> file("stream.m3u8", "application/vnd.apple.mpegurl");
            case "ts" -> file("segment.ts", "video/mp2t");
            default -> NOT_FOUND;
        };
    }

    // --- The app's hosts ---

    private Reply signIn(String email, String password) {
        if (email.isEmpty() || password.isEmpty()) return json(obj("error", "email and password are required"));
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, email);
        return json(obj("sessionId", sessionId, "email", email));
    }

    private Reply signOut(Map<String, String> p) {
        sessions.remove(p.getOrDefault("sessionId", ""));
        sessions.values().removeIf(email -> email.equals(p.get("email")));
        return json("{\"success\":true}");
    }

    private Reply nowNextLater() throws IOException {
        ZonedDateTime now = now();
        List<String> channels = new ArrayList<>();
        for (String[] c : rows("channels.tsv")) {
            String progs = programmes(c[0], now.toLocalDate().minusDays(1), 3).stream()
                    .filter(s -> s.end().isAfter(now)).limit(3)
                    .map(s -> obj("icon", icon(s.channel()), "title", s.title(), "sname", s.sport(),
                            "niceDate", niceDate(s.start(), now), "leagueTitle", s.league(), "description", s.description(),
                            "niceTime", s.start().format(HM) + " - " + s.end().format(HM)))
                    .collect(Collectors.joining(","));
            channels.add(q(c[0]) + ":{\"programmes\":[" + progs + "]}");
        }
        return json("{" + String.join(",", channels) + "}");
    }

    private Reply schedule() throws IOException {
        ZonedDateTime now = now();
        List<String> channels = new ArrayList<>();
        for (String[] c : rows("channels.tsv")) {
            List<String> days = new ArrayList<>(List.of(q("Select day")));
            Map<String, List<String>> byDay = new LinkedHashMap<>();
            for (int d = 0; d < 7; d++) {
                String day = niceDate(now.plusDays(d), now);
                days.add(q(day));
                byDay.put(day, new ArrayList<>());
            }
            for (Prog s : programmes(c[0], now.toLocalDate(), 7)) {
                byDay.get(niceDate(s.start(), now)).add(obj("leagueTitle", s.league().isEmpty() ? s.sport() : s.league(),
                        "title", s.title(), "pTime", s.start().format(DateTimeFormatter.ofPattern("h:mma", Locale.ENGLISH))));
            }
            String progs = byDay.entrySet().stream().map(e -> q(e.getKey()) + ":[" + String.join(",", e.getValue()) + "]")
                    .collect(Collectors.joining(","));
            channels.add(q(c[0]) + ":{\"days\":[" + String.join(",", days) + "],\"progs\":{" + progs + "}}");
        }
        return json("{" + String.join(",", channels) + "}");
    }

    /** sportId 999 is every sport; searchq matches title, sport, league or description. */
    private Reply videos(Map<String, String> p) throws IOException {
        String sportId = p.getOrDefault("sportId", "999"), query = p.getOrDefault("searchq", "").toLowerCase(Locale.ROOT);
        LocalDate today = now().toLocalDate();
        String videos = rows("videos.tsv").stream()
                .filter(v -> sportId.equals("999") || v[1].equals(sportId))
                .filter(v -> String.join(" ", v[2], v[3], v[5], v[6]).toLowerCase(Locale.ROOT).contains(query))
                .sorted(Comparator.comparingInt(v -> Integer.parseInt(v[4])))
                .limit(Long.parseLong(p.getOrDefault("limit", "120")))
                .map(v -> {
                    LocalDate date = today.minusDays(Integer.parseInt(v[4]));
                    return obj("uniqueIdentifier", v[0], "title", v[5], "sname", v[2], "leagueTitle", v[3],
                            "description", v[6], "tday", date.format(DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH)),
                            "tdate", date.format(DateTimeFormatter.ofPattern("d MMM", Locale.ENGLISH)));
                })
                .collect(Collectors.joining(","));
        return json("{\"videos\":[" + videos + "]}");
    }

    /** streamName is a channel id (optionally "-live") or a video id + "-vod". */
    private Reply stream(Map<String, String> p) throws IOException {
        String sessionId = p.getOrDefault("sessionId", ""), name = p.getOrDefault("streamName", "");
        String email = sessions.get(sessionId);
        if (email == null) return json(obj("error", "session expired"));
        Set<String> plans = paid.get(email);
        if (plans == null) return json(obj("error", "payment needed: your subscription has expired"));
        String base;
        if (name.endsWith("-vod")) {
            String id = name.substring(0, name.length() - 4);
            if (rows("videos.tsv").stream().noneMatch(v -> v[0].equals(id))) return json(obj("error", name + " is off air"));
            base = "vod/" + id;
        } else {
            String id = name.replaceFirst("-live$", "");
            String[] c = rows("channels.tsv").stream().filter(r -> r[0].equals(id)).findFirst().orElse(null);
            if (c == null) return json(obj("error", name + " is off air"));
            if (!c[2].equals("basic") && !plans.contains(c[2])) return json(obj("error", "upgrade your plan to watch " + c[1]));
            ZonedDateTime now = now();
            if (programmes(id, now.toLocalDate().minusDays(1), 2).stream()
                    .noneMatch(s -> !s.start().isAfter(now) && s.end().isAfter(now))) {
                return json(obj("error", c[1] + " is off air now"));
            }
            base = "live/" + id;
        }
        List<String> urls = new ArrayList<>();
        for (String quality : List.of("low", "medium", "high")) {
            urls.add(q("https://cdn.streamhost.example/" + base + "/" + quality + ".m3u8?sessionId=" + sessionId));
        }
        return json("{\"playFile\":[" + String.join(",", urls) + "]}");
    }

    // --- Data ---

    private ZonedDateTime now() {
        return ZonedDateTime.now(clock).withZoneSameInstant(ZONE);
    }

    /** A channel's programmes starting on the days from..from+days-1, in order. */
    private List<Prog> programmes(String channel, LocalDate from, int days) throws IOException {
        List<Prog> progs = new ArrayList<>();
        for (String[] s : rows("schedule.tsv")) {
            if (!s[0].equals(channel)) continue;
            for (int d = 0; d < days; d++) {
                LocalDate date = from.plusDays(d);
                String dow = date.getDayOfWeek().toString().substring(0, 3);
                if (!s[1].equals("daily") && !s[1].toUpperCase(Locale.ROOT).contains(dow)) continue;
                ZonedDateTime start = ZonedDateTime.of(date, LocalTime.parse(s[2]), ZONE);
                progs.add(new Prog(channel, start, start.plusMinutes(Long.parseLong(s[3])), s[4], s[5], s[6], s[7]));
            }
        }
        progs.sort(Comparator.comparing(Prog::start));
        return progs;
    }

    private static String niceDate(ZonedDateTime t, ZonedDateTime now) {
        long days = t.toLocalDate().toEpochDay() - now.toLocalDate().toEpochDay();
        return days == 0 ? "Today" : days == 1 ? "Tomorrow" : t.format(DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH));
    }

    private static String icon(String channel) {
        return "https://cdn.example/channels/" + channel + ".png";
    }

    private static List<String[]> rows(String name) throws IOException {
        return Files.readAllLines(DATA.resolve(name), UTF_8).stream()
                .filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.split("\t", -1)).toList();
    }

    private static void decode(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
    }

    private static Reply file(String name, String type) throws IOException {
        Path f = DATA.resolve(name);
        return Files.exists(f) ? new Reply(200, type, Files.readAllBytes(f)) : NOT_FOUND;
    }

    private static Reply json(String body) {
        return new Reply(200, "application/json; charset=utf-8", body.getBytes(UTF_8));
    }

    /** A JSON object of string values from key, value pairs. */
    private static String obj(String... kv) {
        List<String> fields = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) fields.add(q(kv[i]) + ":" + q(kv[i + 1]));
        return "{" + String.join(",", fields) + "}";
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
