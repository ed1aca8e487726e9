/*
 * Stand-in for the app's backend server: the state that changes — users, booking transactions with
 * their seat holds and sales, vouchers and movie ratings — and the routes that read and change it.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Bookings {

    static final long HOLD_MILLIS = 15 * 60 * 1000L;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final DateTimeFormatter TICKET_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static class User {
        String mMail;
        String mPasswordHash;
    }

    static class Voucher {
        String mCode;
        long mCents;
        LocalDate mExpires;
        String mRedeemedBy;
    }

    static class Choice {
        Catalogue.Seat mSeat;
        Catalogue.Price mPrice;
    }

    static class Transaction {
        String mId;
        Catalogue.Screening mScreening;
        long mExpires;
        boolean mAllocated;
        boolean mPaid;
        List<Choice> mChoices = new ArrayList<>();
        long mFullCents;
        String mOwner;
        String mRetrieveCode;
        String mQrCodeFile;
        String mPassBookFile;

        /** Sold seats stay taken; seats of an open transaction are held until it expires. */
        boolean holds(Catalogue.Seat seat, long now) {
            if (!mPaid && now > mExpires) {
                return false;
            }
            for (Choice choice : mChoices) {
                if (choice.mSeat == seat) {
                    return true;
                }
            }
            return false;
        }
    }

    static class Rating {
        int mId;
        String mClientId;
        String mBulkId;
        int mRating;
    }

    private final Catalogue mCatalogue;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<String, Voucher> mVouchers = new LinkedHashMap<>();
    private final Map<String, Transaction> mTransactions = new LinkedHashMap<>();
    private final List<Transaction> mSales = new ArrayList<>();
    private final Map<String, Rating> mRatings = new LinkedHashMap<>();

    Bookings(JsonObject seed, Catalogue catalogue) {
        mCatalogue = catalogue;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            String mail = e.getAsJsonObject().get("loginMail").getAsString();
            addUser(mail, ApiStandIn.sha256Hex(e.getAsJsonObject().get("password").getAsString() + mail + ApiStandIn.PASSWORD_SALT));
        }
        for (JsonElement e : seed.getAsJsonArray("vouchers")) {
            JsonObject o = e.getAsJsonObject();
            Voucher voucher = new Voucher();
            voucher.mCode = o.get("code").getAsString();
            voucher.mCents = cents(o.get("amount").getAsDouble());
            voucher.mExpires = LocalDate.parse(o.get("expires").getAsString());
            voucher.mRedeemedBy = o.has("spent") && o.get("spent").getAsBoolean() ? "seed" : null;
            mVouchers.put(voucher.mCode.toUpperCase(), voucher);
        }
        for (JsonElement e : seed.getAsJsonArray("ratings")) {
            JsonObject o = e.getAsJsonObject();
            putRating(o.get("movieBulkId").getAsString(), o.get("clientId").getAsString(), o.get("rating").getAsInt());
        }
    }

    //==============
    // Users
    //==============

    User user(String mail) {
        return mUsers.get(mail.trim().toLowerCase());
    }

    /** A Facebook user has no password of its own here. */
    User facebookUser(String mail) {
        User user = user(mail);
        return user != null ? user : addUser(mail, "");
    }

    private User addUser(String mail, String passwordHash) {
        User user = new User();
        user.mMail = mail.trim();
        user.mPasswordHash = passwordHash;
        mUsers.put(user.mMail.toLowerCase(), user);
        return user;
    }

    void signUp(String mail, String cryptedPasswordHash) throws ApiStandIn.ApiError {
        if (mail == null || !mail.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiStandIn.ApiError(400, ApiStandIn.error("errorCode", -50));
        }
        if (user(mail) != null) {
            throw new ApiStandIn.ApiError(409, ApiStandIn.error("errorCode", -10));
        }
        addUser(mail, ApiStandIn.decryptPasswordHash(String.valueOf(cryptedPasswordHash)));
    }

    void forgotPassword(String mail) throws ApiStandIn.ApiError {
        if (mail == null || user(mail) == null) {
            throw new ApiStandIn.ApiError(404, ApiStandIn.error("errorCode", -105));
        }
        System.out.println("apistub: password reset mail sent to " + mail);
    }

    /** A Braintree-style client token: base64 of a small JSON with an authorization fingerprint. */
    JsonObject clientToken(User user, long now) {
        JsonObject token = new JsonObject();
        token.addProperty("version", 2);
        token.addProperty("authorizationFingerprint", ApiStandIn.sha256Hex(user.mMail + now + mRandom.nextLong()));
        token.addProperty("customerId", user.mMail);
        JsonObject o = new JsonObject();
        o.addProperty("clientToken", Base64.getEncoder().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8)));
        return o;
    }

    //==============
    // Booking
    //==============

    /** Opens a booking transaction for the screening and returns its seat plan with the live allocation. */
    JsonObject seatPlan(String screeningId, long now) throws ApiStandIn.ApiError {
        Catalogue.Screening screening = screeningId == null ? null : mCatalogue.screening(screeningId);
        if (screening == null) {
            throw new ApiStandIn.ApiError(404, ApiStandIn.error("errorCode", -402));
        }
        if (!screening.mCinema.mETicket || screening.mStart <= now) {
            throw new ApiStandIn.ApiError(409, ApiStandIn.error("errorCode", -402));
        }
        Transaction tx = new Transaction();
        tx.mId = "bt-" + randomHex(8);
        tx.mScreening = screening;
        tx.mExpires = now + HOLD_MILLIS;
        mTransactions.put(tx.mId, tx);

        Catalogue.Layout layout = screening.mLayout;
        JsonObject seatMap = new JsonObject();
        for (Catalogue.Seat seat : layout.mSeats.values()) {
            JsonObject position = new JsonObject();
            position.addProperty("x", round4((seat.mNumber - 1) / (double) layout.seats));
            position.addProperty("y", round4(seat.mRowIndex / (double) (layout.rows + 2)));
            position.addProperty("width", round4(1 / (double) (layout.seats + 1)));
            JsonObject o = new JsonObject();
            o.addProperty("id", seat.mId);
            o.addProperty("row", seat.mRow);
            o.addProperty("seatOfRow", String.valueOf(seat.mNumber));
            o.addProperty("categoryId", seat.mCategory.id);
            o.addProperty("categoryCode", seat.mCategory.code);
            o.addProperty("allocation", allocation(tx, seat, now));
            o.addProperty("type", seat.mType);
            o.addProperty("colorType", seat.mCategory.colorType);
            o.add("position", position);
            seatMap.add(seat.mId, o);
        }
        JsonObject categoryMap = new JsonObject();
        for (Catalogue.Category category : layout.categories) {
            JsonObject priceMap = new JsonObject();
            for (Catalogue.Price price : category.prices) {
                priceMap.add(price.id, ApiStandIn.GSON.toJsonTree(price));
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", category.id);
            o.addProperty("name", category.name);
            o.add("priceMap", priceMap);
            categoryMap.add(category.id, o);
        }
        JsonObject container = new JsonObject();
        container.addProperty("width", layout.seats);
        container.addProperty("height", layout.rows);
        container.addProperty("viewPaneWidth", 1.0);
        container.addProperty("viewPaneHeight", 1.0);
        container.add("seatMap", seatMap);
        container.add("categoryMap", categoryMap);
        JsonObject o = new JsonObject();
        o.addProperty("bookingTransactionId", tx.mId);
        o.add("seatDataContainer", container);
        return o;
    }

    /** BOOKED if sold, RESERVED if held by another live transaction, else FREE. */
    private String allocation(Transaction self, Catalogue.Seat seat, long now) {
        for (Transaction tx : mTransactions.values()) {
            if (tx != self && tx.mScreening == self.mScreening && tx.holds(seat, now)) {
                return tx.mPaid ? "BOOKED" : "RESERVED";
            }
        }
        return "FREE";
    }

    /** Holds the chosen seats for the transaction (replacing its former choice) and computes the amounts. */
    JsonObject allocate(String txId, JsonArray seatChoices, long now) {
        Transaction tx = txId == null ? null : mTransactions.get(txId);
        if (tx == null || tx.mPaid || now > tx.mExpires) {
            return ApiStandIn.errorBody(-402, "BOOKING_TRANSACTION_INVALID");
        }
        if (seatChoices.size() == 0) {
            return ApiStandIn.errorBody(-402, "NO_SEATS_CHOSEN");
        }
        Catalogue.Layout layout = tx.mScreening.mLayout;
        List<Choice> choices = new ArrayList<>();
        Set<Catalogue.Seat> seen = new HashSet<>();
        for (JsonElement e : seatChoices) {
            JsonObject c = e.getAsJsonObject();
            Catalogue.Seat seat = layout.mSeats.get(String.valueOf(ApiStandIn.str(c.get("seatId"))));
            if (seat == null || !seen.add(seat)) {
                return ApiStandIn.errorBody(-402, "SEAT_UNKNOWN");
            }
            if (!allocation(tx, seat, now).equals("FREE")) {
                return ApiStandIn.errorBody(-402, "SEAT_NOT_AVAILABLE");
            }
            String priceId = ApiStandIn.str(c.get("priceId"));
            Choice choice = new Choice();
            choice.mSeat = seat;
            choice.mPrice = priceId != null ? layout.price(priceId) : adultPrice(seat.mCategory);
            if (choice.mPrice == null) {
                return ApiStandIn.errorBody(-402, "PRICE_UNKNOWN");
            }
            choices.add(choice);
        }
        tx.mChoices = choices;
        tx.mAllocated = true;
        tx.mExpires = now + HOLD_MILLIS;

        long seatCents = 0;
        JsonObject priceInfoMap = new JsonObject();
        JsonArray validSeatIds = new JsonArray();
        for (Choice choice : choices) {
            seatCents += cents(choice.mPrice.price);
            JsonObject info = new JsonObject();
            info.addProperty("priceId", choice.mPrice.id);
            info.addProperty("priceName", choice.mPrice.name);
            info.addProperty("amount", choice.mPrice.price);
            if (!priceInfoMap.has(choice.mSeat.mCategory.id)) {
                priceInfoMap.add(choice.mSeat.mCategory.id, new JsonArray());
            }
            priceInfoMap.getAsJsonArray(choice.mSeat.mCategory.id).add(info);
            validSeatIds.add(choice.mSeat.mId);
        }
        long presaleCents = choices.size() * cents(mCatalogue.mPresalePerSeat);
        long serviceCents = cents(mCatalogue.mService);
        tx.mFullCents = seatCents + presaleCents + serviceCents;

        JsonObject info = new JsonObject();
        info.addProperty("fullAmount", tx.mFullCents / 100.0);
        info.addProperty("fullAmountWithoutExtra", seatCents / 100.0);
        info.addProperty("presaleAmount", presaleCents / 100.0);
        info.addProperty("talraroServiceAmount", serviceCents / 100.0);
        info.add("priceInfoMap", priceInfoMap);
        info.add("validSeatIds", validSeatIds);
        info.add("inValidSeatIds", new JsonArray());
        JsonObject o = new JsonObject();
        o.addProperty("bookingTransactionId", tx.mId);
        o.add("ticketInfoDataContainer", info);
        return o;
    }

    /** The dearest adult tariff of a category (what the app picks when it sends no priceId). */
    private static Catalogue.Price adultPrice(Catalogue.Category category) {
        Catalogue.Price best = null;
        for (Catalogue.Price price : category.prices) {
            String name = price.name.toLowerCase();
            boolean adult = !name.contains("kind") && !name.contains("student") && !name.contains("schüler");
            if (adult && (best == null || price.price > best.price)) {
                best = price;
            }
        }
        return best;
    }

    /** Checks the voucher against the open transaction; it is only used up by buy. */
    JsonObject redeem(String code, String txId, long now) {
        Transaction tx = txId == null ? null : mTransactions.get(txId);
        Voucher voucher = code == null ? null : mVouchers.get(code.trim().toUpperCase());
        if (tx == null || tx.mPaid || voucher == null) {
            return ApiStandIn.errorBody(-100, "VOUCHER_NOT_REDEEMABLE");
        }
        int error = voucherError(voucher, now);
        if (error != 0) {
            return ApiStandIn.errorBody(error, error == -101 ? "VOUCHER_ALREADY_REDEEMED" : "VOUCHER_EXPIRED");
        }
        JsonObject o = new JsonObject();
        o.addProperty("voucherAmount", voucher.mCents / 100.0);
        return o;
    }

    private static int voucherError(Voucher voucher, long now) {
        if (voucher.mRedeemedBy != null) {
            return -101;
        }
        if (Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).toLocalDate().isAfter(voucher.mExpires)) {
            return -102;
        }
        return 0;
    }

    /**
     * Sells the held seats to the user after checking the transaction, the nonce, the amount the app
     * shows (before the voucher) and the voucher; an unknown voucher code is ignored.
     */
    JsonObject buy(User user, String txId, String fullAmount, String nonce, String voucherCode, long now) {
        Transaction tx = txId == null ? null : mTransactions.get(txId);
        if (tx == null || tx.mPaid) {
            return ApiStandIn.errorBody(-402, "BOOKING_TRANSACTION_INVALID");
        }
        if (!tx.mAllocated || now > tx.mExpires) {
            return ApiStandIn.errorBody(-402, "BOOKING_EXPIRED");
        }
        if (nonce == null || nonce.trim().isEmpty()) {
            return ApiStandIn.errorBody(-401, "PAYMENT_METHOD_MISSING");
        }
        long amountCents;
        try {
            amountCents = new BigDecimal(String.valueOf(fullAmount).trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
        } catch (NumberFormatException e) {
            amountCents = -1;
        }
        if (Math.abs(amountCents - tx.mFullCents) > 1) {
            return ApiStandIn.errorBody(-401, "AMOUNT_MISMATCH");
        }
        Voucher voucher = voucherCode == null || voucherCode.trim().isEmpty() ? null : mVouchers.get(voucherCode.trim().toUpperCase());
        if (voucher != null && voucherError(voucher, now) != 0) {
            int error = voucherError(voucher, now);
            return ApiStandIn.errorBody(error, error == -101 ? "VOUCHER_ALREADY_REDEEMED" : "VOUCHER_EXPIRED");
        }
        if (voucher != null) {
            voucher.mRedeemedBy = tx.mId;
        }
        tx.mPaid = true;
        tx.mOwner = user.mMail;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(CODE_CHARS.charAt(mRandom.nextInt(CODE_CHARS.length())));
        }
        tx.mRetrieveCode = code.toString();
        tx.mQrCodeFile = tx.mId + ".png";
        tx.mPassBookFile = tx.mId + ".pkpass";
        mSales.add(tx);
        System.out.println("apistub: " + tx.mId + " sold to " + user.mMail + ", charged "
                + Math.max(0, tx.mFullCents - (voucher != null ? voucher.mCents : 0)) / 100.0);

        JsonObject o = new JsonObject();
        o.addProperty("qrCodeFile", tx.mQrCodeFile);
        o.addProperty("passBookFile", tx.mPassBookFile);
        o.addProperty("retrieveCode", tx.mRetrieveCode);
        return o;
    }

    JsonArray bookingIds(User user) {
        JsonArray a = new JsonArray();
        for (Transaction tx : mSales) {
            if (tx.mOwner.equalsIgnoreCase(user.mMail)) {
                a.add(tx.mId);
            }
        }
        return a;
    }

    /** The ticket of a paid booking of the user; null while the booking is not paid. */
    JsonElement ticket(User user, String txId) throws ApiStandIn.ApiError {
        Transaction tx = txId == null ? null : mTransactions.get(txId);
        if (tx == null || (tx.mPaid && !tx.mOwner.equalsIgnoreCase(user.mMail))) {
            throw new ApiStandIn.ApiError(404, ApiStandIn.error("errorCode", -402));
        }
        if (!tx.mPaid) {
            return JsonNull.INSTANCE;
        }
        Catalogue.Screening screening = tx.mScreening;
        JsonObject movie = mCatalogue.movie(screening.mMovieId);
        JsonArray seats = new JsonArray();
        Map<String, Integer> tarifs = new LinkedHashMap<>();
        for (Choice choice : tx.mChoices) {
            JsonObject seat = new JsonObject();
            seat.addProperty("row", choice.mSeat.mRow);
            seat.addProperty("seatOfRow", String.valueOf(choice.mSeat.mNumber));
            seats.add(seat);
            tarifs.merge(choice.mPrice.name, 1, Integer::sum);
        }
        JsonObject tarifSummary = new JsonObject();
        tarifSummary.addProperty("categoryName", tx.mChoices.get(0).mSeat.mCategory.name);
        tarifSummary.add("tarifMap", ApiStandIn.GSON.toJsonTree(tarifs));

        JsonObject o = new JsonObject();
        o.addProperty("bookingTransactionId", tx.mId);
        o.addProperty("cinema", screening.mCinema.mName);
        o.addProperty("cinemaId", Integer.parseInt(screening.mCinema.mId));
        o.addProperty("movie", movie.get("name").getAsString());
        o.addProperty("movieBulkId", movie.getAsJsonObject("movieBulk").get("movieBulkId").getAsInt());
        o.addProperty("type3d", movie.get("type3d").getAsBoolean());
        o.addProperty("typeOV", movie.get("typeOF").getAsBoolean());
        o.addProperty("typeOmU", movie.get("typeOmU").getAsBoolean());
        o.addProperty("hall", screening.mHall.name);
        o.addProperty("startTime", LocalDateTime.ofInstant(Instant.ofEpochMilli(screening.mStart), ZoneId.systemDefault()).format(TICKET_TIME));
        o.add("seats", seats);
        o.addProperty("qrCodeFile", tx.mQrCodeFile);
        o.addProperty("retrieveCode", tx.mRetrieveCode);
        o.addProperty("passBookFile", tx.mPassBookFile);
        o.add("tarifSummary", tarifSummary);
        return o;
    }

    /** What the QR image of a sold booking encodes, or null for an unknown file. */
    String qrContent(String file) {
        for (Transaction tx : mSales) {
            if (tx.mQrCodeFile.equals(file)) {
                return tx.mId + ":" + tx.mRetrieveCode;
            }
        }
        return null;
    }

    //==============
    // Ratings
    //==============

    /** {movieBulkId, average, count} for each asked bulk that has ratings. */
    JsonArray averageRatings(List<String> bulkIds) {
        JsonArray a = new JsonArray();
        for (String bulkId : new LinkedHashSet<>(bulkIds)) {
            int count = 0;
            int sum = 0;
            for (Rating rating : mRatings.values()) {
                if (rating.mBulkId.equals(bulkId)) {
                    count++;
                    sum += rating.mRating;
                }
            }
            if (count > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("movieBulkId", Long.parseLong(bulkId));
                o.addProperty("average", Math.round(sum * 100.0 / count) / 100.0);
                o.addProperty("count", count);
                a.add(o);
            }
        }
        return a;
    }

    JsonObject rating(String bulkId, String clientId) throws ApiStandIn.ApiError {
        Rating rating = mRatings.get(bulkId + " " + clientId);
        if (rating == null) {
            throw new ApiStandIn.ApiError(404, ApiStandIn.error("errorCode", -1));
        }
        return ratingJson(rating);
    }

    JsonObject rate(String bulkId, String clientId, Double value) throws ApiStandIn.ApiError {
        if (bulkId == null || !mCatalogue.hasBulk(bulkId)) {
            throw new ApiStandIn.ApiError(404, ApiStandIn.error("errorCode", -1));
        }
        if (clientId == null || clientId.isEmpty() || value == null || value < 1 || value > 5) {
            throw new ApiStandIn.ApiError(400, ApiStandIn.error("errorCode", -1));
        }
        return ratingJson(putRating(bulkId, clientId, (int) Math.round(value)));
    }

    private Rating putRating(String bulkId, String clientId, int value) {
        Rating rating = mRatings.get(bulkId + " " + clientId);
        if (rating == null) {
            rating = new Rating();
            rating.mId = mRatings.size() + 1;
            rating.mBulkId = bulkId;
            rating.mClientId = clientId;
            mRatings.put(bulkId + " " + clientId, rating);
        }
        rating.mRating = value;
        return rating;
    }

    private static JsonObject ratingJson(Rating rating) {
        JsonObject o = new JsonObject();
        o.addProperty("ratingId", rating.mId);
        o.addProperty("clientId", rating.mClientId);
        o.addProperty("movieBulkId", Long.parseLong(rating.mBulkId));
        o.addProperty("rating", rating.mRating);
        return o;
    }

    //==============
    // Helpers
    //==============

    private static long cents(double euros) {
        return Math.round(euros * 100);
    }

    private static double round4(double d) {
        return Math.round(d * 10000) / 10000.0;
    }

    private String randomHex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format("%02x", mRandom.nextInt(256)));
        }
        return hex.toString();
    }
}
