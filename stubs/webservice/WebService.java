/*
 * Stand-in for the employer's web service (ws-pio.php, ws-sim.php and /panel/files/), which can't be
 * had here: an HTTPS server on 127.0.0.1:443 for both of the app's host names, reached through the
 * hosts file stubs/hosts and the key store named by javax.net.ssl.trustStore. Every reply is computed
 * from the request and from data.txt beside this file. "Sending" an SMS prints the phone and its code.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WebService {
    private static final Path DIR = Paths.get("stubs", "webservice");
    private static final Map<String, String> sent = new ConcurrentHashMap<>();
    private static HttpsServer server;

    /** Rows of data.txt by their first field: user, fish, item, file. */
    private final Map<String, List<String[]>> rows = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Starts the service once for this JVM. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        WebService service = new WebService();
        for (String line : Files.readAllLines(DIR.resolve("data.txt"), UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] f = line.split("\\|");
                service.rows.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
            }
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", service::handle);
        server.start();
    }

    /** Stops the service, as when the phone has no connection; start() brings it back. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The code last sent by SMS to this phone, as its owner would read it. */
    public static String sms(String phone) {
        return sent.get(phone);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = new byte[0];
        int status = 200;
        try {
            if (path.startsWith("/panel/files/")) {
                body = Files.readAllBytes(DIR.resolve("files").resolve(Paths.get(path).getFileName()));
            } else if (path.endsWith("/approid/ws/ws-pio.php") || path.endsWith("/approid/ws/ws-sim.php")) {
                body = reply(form(new String(ex.getRequestBody().readAllBytes(), UTF_8))).getBytes(UTF_8);
            } else {
                status = 404;
            }
        } catch (Exception e) {
            status = e instanceof java.nio.file.NoSuchFileException ? 404 : 400;
            body = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return params;
    }

    private String reply(Map<String, String> p) {
        switch (p.get("type")) {
            case "checkphone": {
                // IMEI↔phone
                String phone = decode(p.get("data"))[1];
                String[] user = find("user", 2, phone);
                if (user == null) {
                    return "un";
                }
                String code = String.format("%04d", random.nextInt(10000));
                sent.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return Base64.getEncoder().encodeToString(("u" + user[1] + "-" + phone).getBytes(UTF_8));
            }
            case "checkcode": {
                // IMEI↔code↔phone
                String[] d = decode(p.get("data"));
                String[] user = find("user", 2, d[2]);
                return user != null && d[1].equals(sent.get(d[2])) ? "ag↔" + user[1] : "ad";
            }
            case "get_fish_list": {
                String[] user = find("user", 1, p.get("uid"));
                if (user == null) {
                    return "";
                }
                StringBuilder fishes = new StringBuilder();
                for (String[] f : rows("fish", 1, user[1])) {
                    fishes.append(fishes.length() > 0 ? "∟" : "").append(String.join("↔", f[2], f[3], f[4], f[5]));
                }
                StringBuilder files = new StringBuilder();
                for (String[] f : rows("file", 1, user[1])) {
                    files.append("↑").append(f[2]);
                }
                return user[3] + "←" + (fishes.length() > 0 ? fishes : "-") + "←" + (files.length() > 0 ? files : "-");
            }
            case "get_fish_data": {
                String[] user = find("user", 1, p.get("uid"));
                String[] fish = find("fish", 2, p.get("fid"));
                if (user == null || fish == null || !fish[1].equals(user[1])) {
                    return "";
                }
                List<String[]> items = rows("item", 1, fish[2]);
                StringBuilder out = new StringBuilder();
                for (int i = 0; i < items.size(); i++) {
                    String[] it = items.get(i);
                    // item no, fid, uid, title1, title2, name, amount, group, user name, count, unit
                    out.append(i > 0 ? "∟" : "").append(String.join("↔", String.valueOf(i + 1), fish[2], user[1],
                            fish[3], fish[4], it[2], it[3], fish[5], user[3], String.valueOf(items.size()), it[4]));
                }
                return out.toString();
            }
            default:
                throw new IllegalArgumentException("type");
        }
    }

    private static String[] decode(String data) {
        return new String(Base64.getMimeDecoder().decode(data), UTF_8).split("↔");
    }

    private List<String[]> rows(String kind, int field, String value) {
        List<String[]> found = new ArrayList<>();
        for (String[] row : rows.getOrDefault(kind, new ArrayList<>())) {
            if (row[field].equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    private String[] find(String kind, int field, String value) {
        List<String[]> found = rows(kind, field, value);
        return found.isEmpty() ? null : found.get(0);
    }
}
