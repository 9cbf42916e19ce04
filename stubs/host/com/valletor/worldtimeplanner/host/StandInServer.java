/*
 * Mimics the replies of both services in shape only: every value comes from the data files and the
 * clock, and each connection carries one request and is then closed, while the real servers can
 * keep a connection open for more.
 */
package com.valletor.worldtimeplanner.host;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * STAND-IN for the OpenWeatherMap API (current weather, forecast, daily forecast, icons) and the
 * Google Calendar API's events.list on the public holiday calendars, which can't be had here.
 *
 * It is an HTTP proxy on this machine: the JVM settings http(s).proxyHost/proxyPort point the
 * app's own URLs at it, so they stay as they are. Plain http arrives as an absolute URL; https
 * arrives as CONNECT, after which it speaks TLS as www.googleapis.com with the certificate that
 * the build makes (target/standin, trusted through javax.net.ssl.trustStore); like the real API, it
 * answers only requests that carry a bearer token. Every answer is computed from the request and
 * the data files weather.tsv and holidays.tsv.
 */
public final class StandInServer {
    private static final String SERVER_KEY = "standin.server";
    private static final String PASSWORD = "standin";
    private static final String[] ICON_NAMES = {"01", "02", "03", "04", "09", "10", "11", "13", "50"};

    private StandInServer() {
    }

    /** Starts the stand-in on the proxy port, once for the whole JVM. */
    public static void start() throws Exception {
        synchronized (System.getProperties()) {
            Object running = System.getProperties().get(SERVER_KEY);
            if (running != null && !((ServerSocket) running).isClosed()) {
                return;
            }
            int port = Integer.parseInt(System.getProperty("http.proxyPort"));
            final ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            System.getProperties().put(SERVER_KEY, serverSocket);
            Thread acceptor = new Thread(() -> {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread handler = new Thread(() -> serve(socket), "stand-in connection");
                        handler.setDaemon(true);
                        handler.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }, "stand-in server");
            acceptor.setDaemon(true);
            acceptor.start();
        }
    }

    /** Stops answering: connections to the proxy port are then refused. */
    public static void stop() throws IOException {
        synchronized (System.getProperties()) {
            Object running = System.getProperties().remove(SERVER_KEY);
            if (running != null) {
                ((ServerSocket) running).close();
            }
        }
    }

    private static void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            String authorization = readHeaders(in);
            if (requestLine[0].equals("CONNECT")) {
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                String host = requestLine[1].substring(0, requestLine[1].indexOf(':'));
                SSLSocket tls = (SSLSocket) tlsContext().getSocketFactory()
                        .createSocket(socket, in, true);
                tls.setUseClientMode(false);
                String[] innerLine = readLine(tls.getInputStream()).split(" ");
                answer(tls.getOutputStream(), host, innerLine[1], readHeaders(tls.getInputStream()));
                tls.close();
            } else {
                String url = requestLine[1].substring(requestLine[1].indexOf("//") + 2);
                int slash = url.indexOf('/');
                answer(socket.getOutputStream(), url.substring(0, slash), url.substring(slash), authorization);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static void answer(OutputStream out, String host, String target, String authorization) throws IOException {
        int question = target.indexOf('?');
        String path = question < 0 ? target : target.substring(0, question);
        Map<String, String> query = new HashMap<String, String>();
        if (question >= 0) {
            for (String pair : target.substring(question + 1).split("&")) {
                int equals = pair.indexOf('=');
                query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
        Response response;
        // No appid is read, so requests pass without a key, while the real API answers 401 without
        // a valid one.
        if (host.equals("api.openweathermap.org")) {
            response = weather(path, query);
        } else if (host.equals("openweathermap.org") && path.startsWith("/img/w/")) {
            response = icon(path.substring("/img/w/".length(), path.length() - ".png".length()));
        } else if (host.equals("www.googleapis.com") && (authorization == null || !authorization.startsWith("Bearer "))) {
            response = json(401, "{\"error\":{\"code\":401,\"message\":\"Login Required\"}}");
        } else if (host.equals("www.googleapis.com") && path.startsWith("/calendar/v3/calendars/")
                && path.endsWith("/events")) {
            String calendarId = decode(path.substring("/calendar/v3/calendars/".length(), path.length() - "/events".length()));
            response = holidays(calendarId, query);
        } else {
            response = new Response(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
        String reason = response.status == 200 ? " OK" : response.status == 401 ? " Unauthorized" : " Not Found";
        out.write(("HTTP/1.1 " + response.status + reason
                + "\r\nContent-Type: " + response.type + "\r\nContent-Length: " + response.body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(response.body);
        out.flush();
    }

    // ---- OpenWeatherMap: data/2.5/weather, data/2.5/forecast, data/2.5/forecast/daily ----

    private static Response weather(String path, Map<String, String> query) throws IOException {
        // Only the q parameter is read, as city or city,country, and it must be present; the real
        // API can also locate by city id, coordinates or zip code.
        String[] place = query.get("q").split(",");
        String[] base = null;
        for (String[] row : table("weather.tsv")) {
            if (row[0].equalsIgnoreCase(place[0]) && (place.length < 2 || row[1].equalsIgnoreCase(place[1]))) {
                base = row;
            }
        }
        if (base == null) {
            return json(404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
        }
        // Any units value other than metric gives Fahrenheit and miles an hour, while the real API
        // gives these only for imperial and otherwise Kelvin and metres a second.
        boolean metric = "metric".equals(query.get("units"));
        double temp = Double.parseDouble(base[2]);
        int humidity = Integer.parseInt(base[3]);
        double wind = Double.parseDouble(base[4]);
        String weatherArray = "[{\"main\":\"" + base[5] + "\",\"description\":\"" + base[5] + "\",\"icon\":\"" + base[6] + "\"}]";
        long now = Instant.now().getEpochSecond();
        String city = "\"city\":{\"name\":\"" + base[0] + "\",\"country\":\"" + base[1] + "\"}";
        if (path.equals("/data/2.5/weather")) {
            return json(200, "{\"weather\":" + weatherArray + ",\"main\":{\"temp\":" + temperature(temp, metric)
                    + ",\"humidity\":" + humidity + "},\"wind\":{\"speed\":" + speed(wind, metric) + "},\"dt\":" + now
                    + ",\"sys\":{\"country\":\"" + base[1] + "\"},\"name\":\"" + base[0] + "\",\"cod\":200}");
        }
        // cnt must be present here; the real forecast endpoints treat it as optional.
        int count = Integer.parseInt(query.get("cnt"));
        StringBuilder list = new StringBuilder();
        if (path.equals("/data/2.5/forecast")) {
            // readings three hours apart from the next three-hour mark, rising and falling over a day
            long first = (now / 10800 + 1) * 10800;
            for (int i = 0; i < count; i++) {
                double reading = temp + 3 * Math.sin(2 * Math.PI * i / 8);
                list.append(i == 0 ? "" : ",").append("{\"dt\":").append(first + i * 10800L)
                        .append(",\"main\":{\"temp\":").append(temperature(reading, metric)).append(",\"humidity\":")
                        .append(humidity).append("},\"weather\":").append(weatherArray).append("}");
            }
        } else if (path.equals("/data/2.5/forecast/daily")) {
            // one entry a day at noon UTC from today, the range widening and narrowing by day
            long noon = LocalDate.now(ZoneOffset.UTC).atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
            for (int i = 0; i < count; i++) {
                list.append(i == 0 ? "" : ",").append("{\"dt\":").append(noon + i * 86400L)
                        .append(",\"temp\":{\"day\":").append(temperature(temp, metric))
                        .append(",\"min\":").append(temperature(temp - 4 - i % 3, metric))
                        .append(",\"max\":").append(temperature(temp + 3 + i % 2, metric))
                        .append("},\"humidity\":").append(humidity).append(",\"weather\":").append(weatherArray)
                        .append(",\"speed\":").append(speed(wind, metric)).append("}");
            }
        } else {
            return json(404, "{\"cod\":\"404\",\"message\":\"Internal error\"}");
        }
        return json(200, "{\"cod\":\"200\",\"cnt\":" + count + ",\"list\":[" + list + "]," + city + "}");
    }

    private static double temperature(double celsius, boolean metric) {
        return round(metric ? celsius : celsius * 9 / 5 + 32);
    }

    private static double speed(double metresPerSecond, boolean metric) {
        return round(metric ? metresPerSecond : metresPerSecond * 3600 / 1609.344);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** A plain placeholder for a weather icon: one solid colour for each kind of weather. */
    private static Response icon(String name) throws IOException {
        int kind = 0;
        for (int i = 0; i < ICON_NAMES.length; i++) {
            if (name.startsWith(ICON_NAMES[i])) {
                kind = i;
            }
        }
        BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor(kind / (float) ICON_NAMES.length, 0.7f, name.endsWith("n") ? 0.5f : 0.9f);
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 50; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Response(200, "image/png", png.toByteArray());
    }

    // ---- Google Calendar API: calendars/<id>/events as all-day holiday events ----

    private static Response holidays(String calendarId, Map<String, String> query) throws IOException {
        List<String[]> days = new ArrayList<String[]>();
        for (String[] row : table("holidays.tsv")) {
            if (row[0].equals(calendarId)) {
                days.add(row);
            }
        }
        if (days.isEmpty()) {
            return json(404, "{\"error\":{\"errors\":[{\"domain\":\"global\",\"reason\":\"notFound\",\"message\":\"Not Found\"}],"
                    + "\"code\":404,\"message\":\"Not Found\"}}");
        }
        ZoneId zone = ZoneId.of(query.containsKey("timeZone") ? query.get("timeZone") : "UTC");
        // timeMin and timeMax must both be present here, though events.list leaves them optional.
        Instant timeMin = OffsetDateTime.parse(query.get("timeMin")).toInstant();
        Instant timeMax = OffsetDateTime.parse(query.get("timeMax")).toInstant();
        int maxResults = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 250;

        // An all-day event covers its date in the asked time zone; it is listed when it overlaps
        // [timeMin, timeMax). The years are walked in order, and each year's rows are in date order.
        List<String[]> events = new ArrayList<String[]>();
        for (int year = timeMin.atZone(zone).getYear(); year <= timeMax.atZone(zone).getYear(); year++) {
            List<String[]> yearEvents = new ArrayList<String[]>();
            for (String[] row : days) {
                LocalDate date = LocalDate.parse(year + "-" + row[1]);
                Instant start = date.atStartOfDay(zone).toInstant();
                Instant end = date.plusDays(1).atStartOfDay(zone).toInstant();
                if (start.isBefore(timeMax) && end.isAfter(timeMin)) {
                    yearEvents.add(new String[] {date.toString(), date.plusDays(1).toString(), row[2]});
                }
            }
            if ("startTime".equalsIgnoreCase(query.get("orderBy"))) {
                yearEvents.sort((a, b) -> a[0].compareTo(b[0]));
            }
            events.addAll(yearEvents);
        }
        StringBuilder items = new StringBuilder();
        // Events past maxResults are dropped with no nextPageToken, where the real API would offer
        // one for the next page.
        for (int i = 0; i < events.size() && i < maxResults; i++) {
            String[] event = events.get(i);
            // Ids are built from the date and the list position, so the same holiday can get
            // another id when the window changes, unlike the stable ids of the real API.
            items.append(i == 0 ? "" : ",").append("{\"kind\":\"calendar#event\",\"id\":\"").append(event[0].replace("-", ""))
                    .append(i).append("\",\"status\":\"confirmed\",\"summary\":\"").append(event[2].replace("\"", "\\\""))
                    .append("\",\"start\":{\"date\":\"").append(event[0]).append("\"},\"end\":{\"date\":\"")
                    .append(event[1]).append("\"}}");
        }
        return json(200, "{\"kind\":\"calendar#events\",\"timeZone\":\"" + zone.getId() + "\",\"items\":[" + items + "]}");
    }

    // ---- plumbing ----

    private static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Response json(int status, String body) {
        return new Response(status, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/standin/" + name), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.isEmpty()) {
                    rows.add(line.split("\t"));
                }
            }
        }
        return rows;
    }

    private static SSLContext tlsContext() throws Exception {
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustStore.replace("trust.p12", "server.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static String decode(String text) throws IOException {
        return URLDecoder.decode(text, "UTF-8");
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** Reads the headers; only Authorization is needed, and it is returned. */
    private static String readHeaders(InputStream in) throws IOException {
        String authorization = null;
        for (String header; !(header = readLine(in)).isEmpty(); ) {
            if (header.regionMatches(true, 0, "Authorization:", 0, 14)) {
                authorization = header.substring(14).trim();
            }
        }
        return authorization;
    }
}
