/*
 * Stand-in for the app's backend server (not the real server, which is not available here). It
 * answers the app's API routes under /api/ from in-memory state seeded from /apistub/seed.json,
 * and serves the splash image, booking QR images, an avatar and the two legal pages under /static/.
 * Start it alone with `java -cp <classes>:<gson> apistub.ApiStandIn [port]`; tests use
 * start(port) / stop() / reset().
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiStandIn {

    public static final int DEFAULT_PORT = 8089;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // Shared secrets of the app (util.CINHashUtil, api.CINVolleyRequest, api.CINUserAPIClient)
    static final String PASSWORD_SALT = "PASSWORD_SALT_PLACEHOLDER";
    private static final String CLIENT_SECRET = "CLIENT_SECRET_PLACEHOLDER";
    private static final String AES_KEY = "aes_key_placehld";
    private static final String AES_IV = "1234567812345678";

    private static final Set<String> GET_ROUTES = new HashSet<>(Arrays.asList("location/allStates", "location/allCities",
            "movie/topTen", "booking/transactionIdsByUser", "user/signIn", "payment/clientToken"));
    private static final Pattern POSTER_FILE = Pattern.compile("poster/w(154|300|780)/([^/]+)");
    private static final Pattern SPLASH_FILE = Pattern.compile("splash(\\d{1,4})x(\\d{1,4})\\.(jpg|jpeg|png)");

    private final int mPort;
    private HttpServer mServer;
    private Catalogue mCatalogue;
    private Bookings mBookings;

    /** The system property apistub.port, if set, overrides the given port. */
    public ApiStandIn(int port) {
        mPort = Integer.getInteger("apistub.port", port);
        reset();
    }

    public static ApiStandIn start(int port) throws IOException {
        ApiStandIn standIn = new ApiStandIn(port);
        standIn.start();
        return standIn;
    }

    public synchronized void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** Back to the seed: new screenings relative to now, no bookings, seed users, vouchers and ratings. */
    public synchronized void reset() {
        JsonObject seed;
        try (Reader reader = new InputStreamReader(ApiStandIn.class.getResourceAsStream("/apistub/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /apistub/seed.json", e);
        }
        mCatalogue = new Catalogue(seed, "http://localhost:" + mPort + "/", System.currentTimeMillis());
        mBookings = new Bookings(seed, mCatalogue);
    }

    public static void main(String[] args) throws Exception {
        ApiStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("API stand-in listening on http://localhost:" + standIn.mPort + "/api/");
        new CountDownLatch(1).await();
    }

    //==============
    // HTTP
    //==============

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (path.startsWith("/api/")) {
                JsonElement result;
                int status = 200;
                try {
                    synchronized (this) {
                        result = route(exchange, path.substring("/api/".length()), body);
                    }
                } catch (ApiError e) {
                    status = e.mStatus;
                    result = e.mBody;
                }
                send(exchange, status, "application/json; charset=UTF-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/static/")) {
                serveStatic(exchange, path.substring("/static/".length()));
            } else {
                send(exchange, 404, "application/json; charset=UTF-8", "{\"errorCode\":-1}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=UTF-8", "{\"errorCode\":-1}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement route(HttpExchange exchange, String route, String body) throws ApiError {
        Headers headers = exchange.getRequestHeaders();
        checkClientHash(headers, route, body);
        boolean isGet = GET_ROUTES.contains(route);
        if (isGet != exchange.getRequestMethod().equals("GET")) {
            throw new ApiError(404, error("errorCode", -1));
        }
        JsonObject b = isGet || body.trim().isEmpty() ? new JsonObject() : parseBody(body);
        long now = System.currentTimeMillis();
        switch (route) {
            case "location/allStates":
                return strings(mCatalogue.states());
            case "location/allCities":
                return strings(mCatalogue.cities(null));
            case "location/citiesByFederalState":
                return strings(mCatalogue.cities(str(b, "federalState")));
            case "location/districtsByCity":
                return strings(mCatalogue.districts(str(b, "city")));
            case "cinema/byLocation":
                return mCatalogue.cinemasJson(mCatalogue.cinemasNear(need(b, "latitude"), need(b, "longitude"), num(b, "distance")));
            case "cinema/byCity":
                return mCatalogue.cinemasJson(mCatalogue.cinemasIn(str(b, "city"), null));
            case "cinema/byDistrict":
                return mCatalogue.cinemasJson(mCatalogue.cinemasIn(str(b, "city"), str(b, "district")));
            case "cinema/byName":
                return mCatalogue.cinemasJson(mCatalogue.cinemasNamed(str(b, "name")));
            case "cinema/byCinemaIds":
                return mCatalogue.cinemasJson(mCatalogue.cinemasById(ids(b, "ids")));
            case "movie/topTen":
                return mCatalogue.movies(mCatalogue.topTen());
            case "movie/byIds":
                return mCatalogue.movies(ids(b, "ids"));
            case "movieBulk/byIds":
                return mCatalogue.bulks(ids(b, "ids"));
            case "moviePerson/byExactName":
                return mCatalogue.person(str(b, "name"));
            case "screening/byMovieIdsAndLocation":
                return mCatalogue.screeningsJson(mCatalogue.screenings(new HashSet<>(ids(b, "movieIds")), null,
                        need(b, "latitude"), need(b, "longitude"), num(b, "distance"), time(b, "fromDate", 0), time(b, "toDate", Long.MAX_VALUE)));
            case "screening/byLocation":
                return mCatalogue.screeningsJson(mCatalogue.screenings(null, null,
                        need(b, "latitude"), need(b, "longitude"), num(b, "distance"), time(b, "fromDate", 0), time(b, "toDate", Long.MAX_VALUE)));
            case "screening/byCinemaIds":
                return mCatalogue.screeningsJson(mCatalogue.screenings(null, new HashSet<>(ids(b, "cinemaIds")),
                        null, null, null, time(b, "fromDate", 0), time(b, "toDate", Long.MAX_VALUE)));
            case "screening/byCinemaIdsGroupedByMovie":
                return mCatalogue.screeningGroups(mCatalogue.screenings(null, new HashSet<>(ids(b, "cinemaIds")),
                        null, null, null, time(b, "fromDate", 0), time(b, "toDate", Long.MAX_VALUE)));
            case "movieRating/accumulatedByIds":
                return mBookings.averageRatings(ids(b, "ids"));
            case "movieRating/byMovieBulkIdAndClientId":
                return mBookings.rating(str(b, "movieBulkId"), str(b, "clientId"));
            case "movieRating/createOrUpdate":
                return mBookings.rate(str(b, "movieBulkId"), str(b, "clientId"), num(b, "rating"));
            case "booking/seatPlanByScreeningId":
                return mBookings.seatPlan(str(b, "screeningId"), now);
            case "booking/allocateSeats":
                return mBookings.allocate(str(b, "bookingTransactionId"), b.has("seatChoices") ? b.getAsJsonArray("seatChoices") : new JsonArray(), now);
            case "booking/transactionIdsByUser":
                return mBookings.bookingIds(authenticate(headers, false));
            case "user/tickets":
                return mBookings.ticket(authenticate(headers, false), str(b, "bookingTransactionId"));
            case "user/signIn":
                authenticate(headers, true);
                return returnCode();
            case "user/signUp":
                mBookings.signUp(str(b, "loginMail"), str(b, "cryptedPasswordHash"));
                return returnCode();
            case "user/forgotPassword":
                mBookings.forgotPassword(str(b, "loginMail"));
                return returnCode();
            case "user/changePassword":
                authenticate(headers, false).mPasswordHash = decryptPasswordHash(String.valueOf(str(b, "newAESPasswordHash")));
                return returnCode();
            case "payment/clientToken":
                return mBookings.clientToken(authenticate(headers, false), now);
            case "payment/buy":
                return mBookings.buy(authenticate(headers, false), str(b, "bookingTransactionId"), str(b, "fullAmount"),
                        str(b, "braintreeNonce"), str(b, "voucherCode"), now);
            case "voucher/redeem":
                authenticate(headers, false);
                return mBookings.redeem(str(b, "voucherCode"), str(b, "bookingTransactionId"), now);
            default:
                throw new ApiError(404, error("errorCode", -1));
        }
    }

    private void serveStatic(HttpExchange exchange, String file) throws IOException {
        byte[] data = null;
        String type = "image/png";
        Matcher poster = POSTER_FILE.matcher(file);
        Matcher splash = SPLASH_FILE.matcher(file.startsWith("splash/") ? file.substring("splash/".length()) : "");
        if (file.equals("agb.html") || file.equals("datenschutz.html") || file.equals("kontakt.html")) {
            data = infoPage(file).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=UTF-8";
        } else if (file.equals("avatar.png")) {
            data = Images.avatar();
        } else if (poster.matches()) {
            String name = poster.group(2);
            boolean known;
            synchronized (this) {
                known = mCatalogue.mImageFiles.contains(name);
            }
            if (known || name.equals("no-movie-poster.jpg") || name.equals("no-person-poster.jpg")) {
                data = Images.poster(Integer.parseInt(poster.group(1)), name);
            }
        } else if (splash.matches()) {
            int width = Integer.parseInt(splash.group(1));
            int height = Integer.parseInt(splash.group(2));
            if (width > 0 && height > 0 && width <= 2048 && height <= 2048) {
                data = Images.splash(width, height);
            }
        } else if (file.startsWith("qr/")) {
            String content;
            synchronized (this) {
                content = mBookings.qrContent(file.substring("qr/".length()));
            }
            if (content != null) {
                data = Images.qr(content);
            }
        }
        if (data == null) {
            send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, data);
        }
    }

    private static String infoPage(String file) {
        String title = file.equals("agb.html") ? "Allgemeine Geschäftsbedingungen" : file.equals("kontakt.html") ? "Kontakt" : "Datenschutzerklärung";
        String text = file.equals("agb.html")
                ? "Tickets gelten nur für die gebuchte Vorstellung. Gebuchte Tickets sind vom Umtausch ausgeschlossen."
                : file.equals("kontakt.html") ? "Fragen zu Ihren Tickets? Schreiben Sie uns an kontakt@talraro.example."
                : "Wir speichern Ihre E-Mail-Adresse und Ihre Buchungen nur, um Ihnen Ihre Tickets bereitzustellen.";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p><p>(Testseite des lokalen API-Stand-ins)</p></body></html>";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    //==============
    // Auth and hashes
    //==============

    /**
     * The user named by X-TALRARO-User whose Userhash = sha256(user + passwordHash + Date) matches. With an
     * X-TALRARO-Facebook-Token the header user is a Facebook user, created on first sight.
     */
    private Bookings.User authenticate(Headers headers, boolean signIn) throws ApiError {
        String name = headers.getFirst("X-TALRARO-User");
        String facebookToken = headers.getFirst("X-TALRARO-Facebook-Token");
        if (facebookToken != null && !facebookToken.isEmpty()) {
            return mBookings.facebookUser(name != null && !name.isEmpty() ? name : "facebook:" + facebookToken);
        }
        Bookings.User user = name == null ? null : mBookings.user(name);
        if (user == null) {
            throw new ApiError(422, error("authErrorCode", signIn ? -105 : -106));
        }
        String expected = sha256Hex(name + user.mPasswordHash + headers.getFirst("Date"));
        if (!expected.equalsIgnoreCase(String.valueOf(headers.getFirst("X-TALRARO-Userhash")))) {
            throw new ApiError(422, error("authErrorCode", -106));
        }
        return user;
    }

    /** Only logs a mismatch, as the app's hash rules are all the stand-in knows of them. */
    private static void checkClientHash(Headers headers, String route, String body) {
        String expected = sha256Hex(body + CLIENT_SECRET + "/" + route + headers.getFirst("Date"));
        if (!expected.equalsIgnoreCase(String.valueOf(headers.getFirst("X-TALRARO-Clienthash")))) {
            System.err.println("apistub: client hash mismatch on /" + route);
        }
    }

    /** Base64 (the app cuts the last 2 chars, so re-pad) of AES/CBC/PKCS5 ciphertext of the password hash. */
    static String decryptPasswordHash(String base64) throws ApiError {
        try {
            StringBuilder s = new StringBuilder(base64.replaceAll("\\s", ""));
            while (s.length() % 4 != 0) {
                s.append('=');
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            String hash = new String(cipher.doFinal(Base64.getDecoder().decode(s.toString())), StandardCharsets.UTF_8);
            if (hash.matches("[0-9a-f]{64}")) {
                return hash;
            }
        } catch (Exception e) {
            // falls through to the error
        }
        throw new ApiError(400, error("errorCode", -1));
    }

    static String sha256Hex(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    //==============
    // JSON helpers
    //==============

    static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int mStatus;
        final JsonObject mBody;

        ApiError(int status, JsonObject body) {
            super(body.toString());
            mStatus = status;
            mBody = body;
        }
    }

    static JsonObject error(String key, int code) {
        JsonObject o = new JsonObject();
        o.addProperty(key, code);
        return o;
    }

    /** A 200 body {"error":{"errorCode":..,"errorDescription":..}} as read by the allocate, buy and voucher clients. */
    static JsonObject errorBody(int code, String description) {
        JsonObject e = error("errorCode", code);
        e.addProperty("errorDescription", description);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    private static JsonObject returnCode() {
        return error("returnCode", 0);
    }

    private static JsonObject parseBody(String body) throws ApiError {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, error("errorCode", -1));
        }
    }

    static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) {
            a.add(s);
        }
        return a;
    }

    /** A string or number as a string (12 and "12" both give "12"); null if missing. */
    static String str(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isNumber() ? new BigDecimal(p.getAsString()).stripTrailingZeros().toPlainString() : p.getAsString();
    }

    private static String str(JsonObject b, String key) {
        return str(b.get(key));
    }

    private static List<String> ids(JsonObject b, String key) {
        List<String> ids = new ArrayList<>();
        if (b.has(key) && b.get(key).isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray(key)) {
                ids.add(str(e));
            }
        }
        return ids;
    }

    private static Double num(JsonObject b, String key) throws ApiError {
        try {
            return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsDouble() : null;
        } catch (RuntimeException e) {
            throw new ApiError(400, error("errorCode", -1));
        }
    }

    private static Double need(JsonObject b, String key) throws ApiError {
        Double d = num(b, key);
        if (d == null) {
            throw new ApiError(400, error("errorCode", -1));
        }
        return d;
    }

    private static long time(JsonObject b, String key, long fallback) throws ApiError {
        Double d = num(b, key);
        return d == null ? fallback : d.longValue();
    }
}
