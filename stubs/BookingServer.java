/*
 * Stand-in for the booking web service that the app talks to (the base URL in FranceApplication),
 * which can't be had here. JDK only; run it alone with `java stubs/BookingServer.java PORT`.
 *
 * The app POSTs form parameters to <base>/<method> and gets JSON back; an error is HTTP 400 with
 * {"code": N}, 401 for bad credentials. Everything is computed from the requests and kept in memory.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BookingServer {
    /** Known places: name, latitude, longitude. */
    private static final Object[][] PLACES = {
            { "Gare du Nord", 48.8809, 2.3553 },
            { "Tour Eiffel", 48.8584, 2.2945 },
            { "Aeroport d'Orly", 48.7262, 2.3652 },
            { "Aeroport Charles de Gaulle", 49.0097, 2.5479 },
            { "Chateau de Versailles", 48.8049, 2.1204 },
            { "Cathedrale de Reims", 49.2536, 4.0341 },
    };
    private static final double CASH_LIMIT = 100.00;

    private final HttpServer server;
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final Map<String, Map<String, String>> bookings = new HashMap<>();
    private final AtomicInteger bookingNumbers = new AtomicInteger(1000);
    private final SecureRandom random = new SecureRandom();

    private BookingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static BookingServer start(int port) throws IOException {
        return new BookingServer(port);
    }

    public static void main(String[] args) throws IOException {
        BookingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Booking server on " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The password generated for a registered login (the real service sends it by text or mail). */
    public synchronized String passwordOf(String login) {
        Map<String, String> user = users.get(login);
        return user == null ? null : user.get("password");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().replaceAll(".*/", "");
        Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status = 200;
        String body;
        try {
            switch (method) {
                case "price": body = price(params); break;
                case "booking": body = booking(params); break;
                case "validateUser": checkNewUser(params); body = "{}"; break;
                case "register": body = register(params); break;
                case "login": body = login(params); break;
                default: status = 404; body = "{}";
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            body = "{\"code\": " + refusal.code + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Fare = 4.00 + 1.60 per km of great-circle distance; cash only up to 100.00. */
    private String price(Map<String, String> params) throws Refusal {
        Object[] pickup = place(params.get("pickup"), 1001);
        Object[] destination = place(params.get("destination"), 1002);
        double fare = Math.round((4.00 + 1.60 * distanceKm(pickup, destination)) * 100) / 100.0;
        String payment = params.getOrDefault("method_of_payment", "CASH");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("price", fare);
        if ("CASH".equals(payment) && fare > CASH_LIMIT) {
            payment = "CREDIT_CARD";
            result.put("warning", String.format(Locale.US,
                    "Cash is accepted up to %.2f EUR; this trip of %.2f EUR is to be paid by card.", CASH_LIMIT, fare));
        }
        result.put("method_of_payment", payment);
        if ("PAYPAL".equals(payment)) {
            result.put("paypal_credentials", "PAY-" + Long.toHexString(random.nextLong()).toUpperCase(Locale.ROOT));
        }
        return json(result);
    }

    private String booking(Map<String, String> params) throws Refusal {
        authenticate(params);
        String remoteId = params.get("remote_id");
        if (remoteId == null || !bookings.containsKey(remoteId)) {
            remoteId = "B" + bookingNumbers.incrementAndGet();
        }
        Map<String, String> booking = new HashMap<>(params);
        booking.remove("password");
        booking.put("status", "CONFIRMED");
        bookings.put(remoteId, booking);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("remote_id", remoteId);
        result.put("status", "CONFIRMED");
        return json(result);
    }

    /** A login (phone or e-mail) that is already registered is refused. */
    private void checkNewUser(Map<String, String> params) throws Refusal {
        String login = params.get("login");
        if (login != null && users.containsKey(login)) {
            throw new Refusal(400, "BUSINESS".equals(params.get("profile")) ? 1013 : 1014);
        }
    }

    private String register(Map<String, String> params) throws Refusal {
        checkNewUser(params);
        if ("BUSINESS".equals(params.get("profile")) && params.getOrDefault("account_number", "").isEmpty()) {
            throw new Refusal(400, 1012);
        }
        Map<String, String> user = new HashMap<>(params);
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append((char) ('a' + random.nextInt(26)));
        }
        user.put("password", password.toString());
        users.put(params.get("login"), user);
        System.out.println("Password for " + params.get("login") + ": " + password);
        return "{}";
    }

    private String login(Map<String, String> params) throws Refusal {
        Map<String, String> user = authenticate(params);
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : new String[] { "profile", "account_number", "name", "email", "phone" }) {
            if (user.get(key) != null) {
                result.put(key, user.get(key));
            }
        }
        return json(result);
    }

    private Map<String, String> authenticate(Map<String, String> params) throws Refusal {
        Map<String, String> user = users.get(params.get("login"));
        if (user == null || !user.get("password").equals(params.get("password"))) {
            throw new Refusal(401, 401);
        }
        return user;
    }

    private static Object[] place(String name, int unknownCode) throws Refusal {
        for (Object[] place : PLACES) {
            if (((String) place[0]).equalsIgnoreCase(name == null ? "" : name.trim())) {
                return place;
            }
        }
        throw new Refusal(400, unknownCode);
    }

    private static double distanceKm(Object[] from, Object[] to) {
        double lat1 = Math.toRadians((Double) from[1]);
        double lat2 = Math.toRadians((Double) to[1]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians((Double) to[2] - (Double) from[2]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(a));
    }

    private static String json(Map<String, Object> values) {
        StringBuilder json = new StringBuilder();
        values.forEach((key, value) -> json.append(json.length() > 0 ? ", " : "").append('"').append(key).append("\": ")
                .append(value instanceof String ? '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"' : value));
        return "{" + json + "}";
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** A refused request: its HTTP status and error code. */
    private static class Refusal extends Exception {
        final int status;
        final int code;

        Refusal(int status, int code) {
            this.status = status;
            this.code = code;
        }
    }
}
