/*
 * Stand-in for the company server, which can't be had here: a small HTTP server that answers
 * what the app asks, from the plain data file company.txt beside it, written from the app's
 * callers. Replies are fields joined by "||"; a list has 7 header fields, then records of a fixed
 * width, each ending in "#"; a login answers the user (id, login, full name at 3, stock, cashbox
 * and access level at 6 to 8). It serves a request by its file name wherever the path puts it,
 * keeps the sessions of auth.php and the orders and returns it took, and computes Stat.php's
 * sales page from those orders.
 *
 * Alone: java stubs/server/stubserver/CompanyServer.java PORT [DATA FILE]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CompanyServer {

    /** An order (api "trade") or a return (api "untrade") that the server took. */
    public static final class Document {
        public final String api;
        public final String ourOrg;
        public final String buyer;
        public final String type;
        public final LocalDate date;
        public final String info;
        /** store_goods row id to count, in the order sent */
        public final Map<String, Integer> goods;
        public final BigDecimal sum;

        Document(String api, String ourOrg, String buyer, String type, LocalDate date, String info,
                 Map<String, Integer> goods, BigDecimal sum) {
            this.api = api;
            this.ourOrg = ourOrg;
            this.buyer = buyer;
            this.type = type;
            this.date = date;
            this.info = info;
            this.goods = goods;
            this.sum = sum;
        }
    }

    static final String AUTH_FAILED = "E999||AUTH FAILED!!!##";
    static final String LOGIN_FAILED = "E001||LOGIN FAILED USER NOT FOUND##";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-M-d");
    static final Pattern GOOD = Pattern.compile("\\{[^{}]*\\}");

    private final Map<String, List<String[]>> records = new LinkedHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final List<Document> documents = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    private CompanyServer(int port, Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] fields = line.split("\\|");
            records.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static CompanyServer start(int port, Path dataFile) throws IOException {
        CompanyServer companyServer = new CompanyServer(port, dataFile);
        companyServer.server.start();
        return companyServer;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<Document> documents() {
        return Collections.unmodifiableList(documents);
    }

    public Set<String> sessions() {
        return Collections.unmodifiableSet(sessions);
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/stubserver/company.txt");
        start(Integer.parseInt(args[0]), data);
        System.out.println("Company server stand-in on http://127.0.0.1:" + args[0] + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String api = query.getOrDefault("api", "");
        String contentType = "text/plain";
        int status = 200;
        String reply;
        synchronized (this) {
            if (file.isEmpty()) {
                reply = "OK";   // the app's check that it is online
            } else if (file.equals("auth.php") && api.equals("LOGIN")) {
                reply = login(query.get("pass"), exchange);
            } else if (!sessions.contains(sessionKey(exchange))) {
                reply = AUTH_FAILED;
            } else if (file.equals("auth.php") && api.equals("LOGOUT")) {
                sessions.remove(sessionKey(exchange));
                reply = "OK||LOGOUT##";
            } else if (file.endsWith("trade.php") && api.equals("NEW")) {
                reply = newDocument(file.substring(0, file.length() - 4), query);
            } else if (file.equals("Stat.php")) {
                contentType = "text/html";
                reply = statistics(query);
            } else {
                reply = api.equals("LIST") ? list(file, query) : null;
                if (reply == null) {
                    status = 404;
                    reply = "404";
                }
            }
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String login(String pass, HttpExchange exchange) {
        if (pass == null || !pass.equals(user()[5])) {
            return LOGIN_FAILED;
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.add(key);
        exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + key + "; path=/");
        String[] user = user();
        return String.join("||", user[1], user[2], "auth", user[3], "LOGIN", "OK", user[4], user[6], user[7]) + "##";
    }

    private static String sessionKey(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) return "";
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("PHPSESSID")) return pair[1];
        }
        return "";
    }

    // ----------------------------------------------------------------- lists

    private String list(String file, Map<String, String> query) {
        List<List<String>> rows = new ArrayList<>();
        switch (file) {
            case "stores.php":
                for (String[] r : all("store")) rows.add(List.of(r[1], r[2], r[3]));
                break;
            case "brands.php":
                for (String[] r : all("brand")) rows.add(List.of(r[1], r[2]));
                break;
            case "prices.php":
                for (String[] r : all("price")) rows.add(List.of(r[1], r[2], r[3]));
                break;
            case "orgs.php":
                for (String[] r : all("org")) rows.add(List.of(r[1], r[2], r[3], r[4], r[5], r[6]));
                break;
            case "kinds.php":
                for (String[] r : all("kind")) rows.add(List.of(r[1], r[2], r[3]));
                break;
            case "goods.php":
                for (String[] good : all("good")) rows.add(goodRecord(good, null));
                break;
            case "store_goods.php":
                String kind = query.get("kindid");
                for (String[] row : all("storegood")) {
                    String[] good = find("good", row[3]);
                    if (row[2].equals(query.get("priceid")) && (kind == null || good[4].equals(kind))) {
                        rows.add(goodRecord(good, row));
                    }
                }
                break;
            default:
                return null;
        }
        String[] user = user();
        StringBuilder reply = new StringBuilder(String.join("||", user[1], user[2],
                file.substring(0, file.length() - 4), user[3], "LIST", String.valueOf(rows.size()), user[4]));
        for (List<String> row : rows) {
            reply.append("||").append(String.join("||", row).replace("\"", "&#34;")).append('#');
        }
        return reply.append('#').toString();
    }

    /** 13 fields: row id, id1C, name, good id, stock, price, price id, kind id, brand, kind, unit, store, brand id */
    private List<String> goodRecord(String[] good, String[] row) {
        return List.of(row == null ? good[1] : row[1], good[2], good[3], good[1],
                row == null ? "0" : row[4], row == null ? "0" : row[5], row == null ? "0" : row[2],
                good[4], find("brand", good[5])[2], find("kind", good[4])[3], good[6], user()[4], good[5]);
    }

    // ------------------------------------------------------ orders and returns

    private String newDocument(String api, Map<String, String> query) {
        boolean isReturn = api.equals("untrade");
        String ourId = query.get(isReturn ? "idfor" : "idfrom");
        String buyerId = query.get(isReturn ? "idfrom" : "idfor");
        String[] our = find("org", ourId);
        String[] buyer = find("org", buyerId);
        Map<String, Integer> goods = decodeGoods(query.get("arraygoodsandroid"));
        LocalDate date = isReturn ? parseDate(query.get("data")) : LocalDate.now();
        String type = query.get("type");
        BigDecimal sum = BigDecimal.ZERO;
        boolean valid = our != null && our[5].equals("наша") && buyer != null && buyer[5].equals("покупатель")
                && goods != null && !goods.isEmpty() && date != null
                && (!isReturn || (type != null && type.matches("[123]")));
        if (valid) {
            for (Map.Entry<String, Integer> line : goods.entrySet()) {
                String[] row = find("storegood", line.getKey());
                if (row == null || !row[2].equals(buyer[6]) || line.getValue() <= 0) {
                    valid = false;
                    break;
                }
                sum = sum.add(new BigDecimal(row[5]).multiply(BigDecimal.valueOf(line.getValue())));
            }
        }
        if (!valid) {
            return "E002||NEW||" + api + "||0||0||0||BAD DOCUMENT##ERROR";
        }
        documents.add(new Document(api, ourId, buyerId, type, date, query.get("info"), goods, sum));
        return "OK||NEW||" + api + "||" + documents.size() + "||" + goods.size() + "||" + sum + "||" + date + "##OK";
    }

    /** Base64 of {"1":{"idgood":..,"countgood":..},...}; null when it is not that */
    private static Map<String, Integer> decodeGoods(String base64) {
        try {
            String json = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
            Map<String, Integer> goods = new LinkedHashMap<>();
            Matcher matcher = GOOD.matcher(json);
            while (matcher.find()) {
                String id = field(matcher.group(), "idgood");
                String count = field(matcher.group(), "countgood");
                goods.merge(id, Integer.parseInt(count), Integer::sum);
            }
            return goods;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String field(String object, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?(-?\\d+)").matcher(object);
        if (!matcher.find()) throw new IllegalArgumentException(name);
        return matcher.group(1);
    }

    // ------------------------------------------------------------- statistics

    private String statistics(Map<String, String> query) {
        LocalDate from = parseDate(query.get("dat_in"));
        LocalDate to = parseDate(query.get("dat_out"));
        if (!"sales".equals(query.get("type")) || from == null || to == null) {
            return "<html><body><p>Неверный запрос</p></body></html>";
        }
        String org = query.get("org");
        String kind = query.get("kind");
        String buyer = query.get("tradepoint");
        Map<String, int[]> counts = new TreeMap<>();
        Map<String, BigDecimal> sums = new TreeMap<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Document document : documents) {
            if (!document.api.equals("trade") || document.date.isBefore(from) || document.date.isAfter(to)
                    || (org != null && !org.equals(document.ourOrg))
                    || (buyer != null && !buyer.equals(document.buyer))) continue;
            for (Map.Entry<String, Integer> line : document.goods.entrySet()) {
                String[] row = find("storegood", line.getKey());
                String[] good = find("good", row[3]);
                if (kind != null && !kind.equals(good[4])) continue;
                BigDecimal sum = new BigDecimal(row[5]).multiply(BigDecimal.valueOf(line.getValue()));
                counts.computeIfAbsent(good[3], k -> new int[1])[0] += line.getValue();
                sums.merge(good[3], sum, BigDecimal::add);
                total = total.add(sum);
            }
        }
        StringBuilder page = new StringBuilder("<html><body><h3>Продажи с " + from + " по " + to + "</h3>"
                + "<table border=\"1\"><tr><th>Товар</th><th>Количество</th><th>Сумма</th></tr>");
        for (String name : counts.keySet()) {
            page.append("<tr><td>").append(name).append("</td><td>").append(counts.get(name)[0])
                    .append("</td><td>").append(sums.get(name)).append("</td></tr>");
        }
        return page.append("<tr><td>Итого</td><td></td><td>").append(total)
                .append("</td></tr></table></body></html>").toString();
    }

    // ---------------------------------------------------------------- helpers

    private List<String[]> all(String kind) {
        return records.getOrDefault(kind, List.of());
    }

    private String[] find(String kind, String id) {
        for (String[] record : all(kind)) {
            if (record[1].equals(id)) return record;
        }
        return null;
    }

    private String[] user() {
        return all("user").get(0);
    }

    private static LocalDate parseDate(String text) {
        try {
            return text == null ? null : LocalDate.parse(text, DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }
}
