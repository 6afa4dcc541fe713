// Stand-in for the vendor's cloud service (a server that cannot be had here): a small JDK
// HttpServer on loopback. POST /api/register.php with the eight form fields all non-empty
// creates a teacher with the next id and a random 4-digit PIN; POST /api/sensor.php binds a
// sensor serial to a known teacher id. Answers are JSON in UTF-8.
// A person runs it with: java -cp target/classes cloud.CloudServer PORT
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class CloudServer {
    private static final String[] REGISTER_FIELDS = {
            "lastname", "firstname", "middlename", "mail", "city", "school", "schoolnumber", "subject"};

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Integer> pins = new HashMap<>();
    private final Map<String, Integer> sensors = new HashMap<>();
    private int nextId = 1;

    /** Starts on the loopback address; port 0 takes a free one. */
    public CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/register.php", exchange -> answer(exchange, register(form(exchange))));
        server.createContext("/api/sensor.php", exchange -> answer(exchange, sensor(form(exchange))));
        server.start();
    }

    /** The base URL to store under CLOUD_URL_KEY. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String register(Map<String, String> form) {
        for (String field : REGISTER_FIELDS) {
            String value = form.get(field);
            if (value == null || value.isEmpty()) {
                return "{\"message\":" + quote("Заполните все поля") + "}";
            }
        }
        int id = nextId++;
        int pin = 1000 + random.nextInt(9000);
        pins.put(id, pin);
        return "{\"id\":" + id + ",\"pin\":" + pin + ",\"message\":" + quote("Регистрация выполнена") + "}";
    }

    private synchronized String sensor(Map<String, String> form) {
        String serial = form.get("serial");
        Integer id;
        try {
            id = Integer.valueOf(form.get("id"));
        } catch (NumberFormatException e) {
            id = null;
        }
        if (id == null || !pins.containsKey(id)) {
            return "{\"message\":" + quote("Учитель с ID " + form.get("id") + " не найден") + "}";
        }
        if (serial == null || serial.isEmpty()) {
            return "{\"message\":" + quote("Не указан серийный номер") + "}";
        }
        sensors.put(serial, id);
        return "{\"message\":" + quote("Датчик " + serial + " зарегистрирован") + "}";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (!"POST".equals(exchange.getRequestMethod())) {
            return form;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                quoted.append('\\').append(ch);
            } else if (ch < 0x20) {
                quoted.append(String.format("\\u%04x", (int) ch));
            } else {
                quoted.append(ch);
            }
        }
        return quoted.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("cloud stand-in at " + server.getUrl());
    }
}
