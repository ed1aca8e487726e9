/*
 * Stand-in for the app's backend server: the catalogue (cinemas with halls and seat layouts, persons,
 * movie bulks, movie versions, top ten) read from seed.json, the screenings generated from it relative
 * to the start time, and the queries of the location, cinema, movie and screening routes.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class Catalogue {

    static final int DAYS = 7;

    static class Price {
        String id;
        String name;
        double price;
    }

    static class Category {
        String id;
        String name;
        String code;
        String colorType;
        int fromRow;
        int toRow;
        List<Price> prices;
    }

    static class Seat {
        String mId;
        String mRow;
        int mRowIndex;
        int mNumber;
        Category mCategory;
        String mType;
    }

    static class Layout {
        int rows;
        int seats;
        List<Category> categories;
        List<String> wheelchair;
        List<String> love;
        transient Map<String, Seat> mSeats;

        Price price(String priceId) {
            for (Category category : categories) {
                for (Price price : category.prices) {
                    if (price.id.equals(priceId)) {
                        return price;
                    }
                }
            }
            return null;
        }
    }

    static class Hall {
        String name;
        String layout;
        List<String> movies;
    }

    static class Cinema {
        String mId;
        String mName;
        String mState;
        String mCity;
        String mDistrict;
        double mLatitude;
        double mLongitude;
        boolean mETicket;
        List<Hall> mHalls;
        JsonObject mJson;
    }

    static class Screening {
        String mId;
        Cinema mCinema;
        Hall mHall;
        Layout mLayout;
        String mMovieId;
        long mStart;
    }

    final double mPresalePerSeat;
    final double mService;
    final Map<String, Layout> mLayouts;
    private final Map<String, Cinema> mCinemas = new LinkedHashMap<>();
    private final Map<String, JsonObject> mPersons = new LinkedHashMap<>();
    private final Map<String, JsonObject> mBulks = new LinkedHashMap<>();
    private final Map<String, JsonObject> mMovies = new LinkedHashMap<>();
    /** The imageFile names of the persons and movie bulks, served as posters and photos. */
    final Set<String> mImageFiles = new LinkedHashSet<>();
    private final List<String> mTopTen = new ArrayList<>();
    private final List<Screening> mScreenings = new ArrayList<>();
    private final Map<String, Screening> mScreeningsById = new LinkedHashMap<>();

    Catalogue(JsonObject seed, String baseUrl, long now) {
        JsonObject fees = seed.getAsJsonObject("fees");
        mPresalePerSeat = fees.get("presalePerSeat").getAsDouble();
        mService = fees.get("service").getAsDouble();

        mLayouts = ApiStandIn.GSON.fromJson(seed.get("layouts"), new TypeToken<Map<String, Layout>>() {}.getType());
        for (Layout layout : mLayouts.values()) {
            layout.mSeats = new LinkedHashMap<>();
            for (int r = 1; r <= layout.rows; r++) {
                for (int n = 1; n <= layout.seats; n++) {
                    Seat seat = new Seat();
                    seat.mRow = String.valueOf((char) ('A' + r - 1));
                    seat.mRowIndex = r;
                    seat.mNumber = n;
                    seat.mId = seat.mRow + "-" + n;
                    for (Category category : layout.categories) {
                        if (r >= category.fromRow && r <= category.toRow) {
                            seat.mCategory = category;
                        }
                    }
                    seat.mType = layout.wheelchair.contains(seat.mId) ? "BARRIER_FREE" : layout.love.contains(seat.mId) ? "LOVE" : "NORMAL";
                    layout.mSeats.put(seat.mId, seat);
                }
            }
        }

        for (JsonElement e : seed.getAsJsonArray("cinemas")) {
            JsonObject json = e.getAsJsonObject().deepCopy();
            Cinema cinema = new Cinema();
            cinema.mHalls = ApiStandIn.GSON.fromJson(json.remove("halls"), new TypeToken<List<Hall>>() {}.getType());
            cinema.mId = json.get("cinemaId").getAsString();
            cinema.mName = json.get("name").getAsString();
            cinema.mState = json.get("federalState").getAsString();
            cinema.mCity = json.get("city").getAsString();
            cinema.mDistrict = json.get("district").getAsString();
            cinema.mLatitude = json.get("latitude").getAsDouble();
            cinema.mLongitude = json.get("longitude").getAsDouble();
            cinema.mETicket = json.get("eTicket").getAsBoolean();
            json.addProperty("agbUrl", baseUrl + "static/agb.html");
            json.addProperty("dataSecurityUrl", baseUrl + "static/datenschutz.html");
            cinema.mJson = json;
            mCinemas.put(cinema.mId, cinema);
        }

        for (JsonElement e : seed.getAsJsonArray("persons")) {
            mPersons.put(e.getAsJsonObject().get("moviepersonid").getAsString(), e.getAsJsonObject());
            mImageFiles.add(e.getAsJsonObject().get("imageFile").getAsString());
        }
        // A bulk carries its persons in full under "moviePerson"; the seed names them by id.
        for (JsonElement e : seed.getAsJsonArray("movieBulks")) {
            JsonObject bulk = e.getAsJsonObject().deepCopy();
            for (String role : new String[] {"actors", "directors", "writers"}) {
                for (JsonElement member : bulk.getAsJsonArray(role)) {
                    String personId = member.getAsJsonObject().remove("person").getAsString();
                    member.getAsJsonObject().add("moviePerson", mPersons.get(personId));
                }
            }
            mBulks.put(bulk.get("movieBulkId").getAsString(), bulk);
            mImageFiles.add(bulk.get("imageFile").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("movies")) {
            JsonObject movie = e.getAsJsonObject().deepCopy();
            movie.add("movieBulk", mBulks.get(movie.remove("bulk").getAsString()));
            mMovies.put(movie.get("movieId").getAsString(), movie);
        }
        for (JsonElement e : seed.getAsJsonArray("topTen")) {
            mTopTen.add(e.getAsString());
        }

        generateScreenings(seed, now);
    }

    /**
     * Each hall plays at every show time from today to today + DAYS, rotating through its movies; only
     * future shows are kept, and a hall with no show left today gets one in the next hour.
     */
    private void generateScreenings(JsonObject seed, long now) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        List<LocalTime> times = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("showTimes")) {
            times.add(LocalTime.parse(e.getAsString()));
        }
        int nextId = 5001;
        for (Cinema cinema : mCinemas.values()) {
            for (Hall hall : cinema.mHalls) {
                for (int day = 0; day <= DAYS; day++) {
                    boolean any = false;
                    for (int slot = 0; slot < times.size(); slot++) {
                        long start = today.plusDays(day).atTime(times.get(slot)).atZone(zone).toInstant().toEpochMilli();
                        if (start > now) {
                            addScreening(String.valueOf(nextId++), cinema, hall, hall.movies.get((day + slot) % hall.movies.size()), start);
                            any = true;
                        }
                    }
                    if (day == 0 && !any) {
                        long halfHour = 30 * 60 * 1000L;
                        addScreening(String.valueOf(nextId++), cinema, hall, hall.movies.get(0), (now / halfHour + 2) * halfHour);
                    }
                }
            }
        }
        mScreenings.sort(Comparator.comparingLong((Screening s) -> s.mStart).thenComparing(s -> Integer.valueOf(s.mId)));
    }

    private void addScreening(String id, Cinema cinema, Hall hall, String movieId, long start) {
        Screening screening = new Screening();
        screening.mId = id;
        screening.mCinema = cinema;
        screening.mHall = hall;
        screening.mLayout = mLayouts.get(hall.layout);
        screening.mMovieId = movieId;
        screening.mStart = start;
        mScreenings.add(screening);
        mScreeningsById.put(id, screening);
    }

    //==============
    // Locations and cinemas
    //==============

    List<String> states() {
        Set<String> states = new TreeSet<>();
        for (Cinema cinema : mCinemas.values()) {
            states.add(cinema.mState);
        }
        return new ArrayList<>(states);
    }

    /** The cities of a federal state, or of all states for null. */
    List<String> cities(String state) {
        Set<String> cities = new TreeSet<>();
        for (Cinema cinema : mCinemas.values()) {
            if (state == null || cinema.mState.equalsIgnoreCase(state)) {
                cities.add(cinema.mCity);
            }
        }
        return new ArrayList<>(cities);
    }

    List<String> districts(String city) {
        Set<String> districts = new TreeSet<>();
        for (Cinema cinema : mCinemas.values()) {
            if (cinema.mCity.equalsIgnoreCase(String.valueOf(city)) && !cinema.mDistrict.isEmpty()) {
                districts.add(cinema.mDistrict);
            }
        }
        return new ArrayList<>(districts);
    }

    /** Cinemas within distance km (at least 3 km) of the point, nearest first. */
    List<Cinema> cinemasNear(double latitude, double longitude, Double distance) {
        double radius = Math.max(distance != null ? distance : 0, 3);
        List<Cinema> result = new ArrayList<>();
        for (Cinema cinema : mCinemas.values()) {
            if (km(latitude, longitude, cinema) <= radius) {
                result.add(cinema);
            }
        }
        result.sort(Comparator.comparingDouble(c -> km(latitude, longitude, c)));
        return result;
    }

    /** Cinemas of a city, and of one of its districts unless district is null. */
    List<Cinema> cinemasIn(String city, String district) {
        List<Cinema> result = new ArrayList<>();
        for (Cinema cinema : mCinemas.values()) {
            if (cinema.mCity.equalsIgnoreCase(String.valueOf(city)) && (district == null || cinema.mDistrict.equalsIgnoreCase(district))) {
                result.add(cinema);
            }
        }
        return result;
    }

    List<Cinema> cinemasNamed(String query) {
        List<Cinema> result = new ArrayList<>();
        String q = query == null ? "" : query.trim().toLowerCase();
        for (Cinema cinema : mCinemas.values()) {
            if (cinema.mName.toLowerCase().contains(q)) {
                result.add(cinema);
            }
        }
        return result;
    }

    List<Cinema> cinemasById(Collection<String> ids) {
        Map<String, Cinema> result = new LinkedHashMap<>();
        for (String id : ids) {
            if (mCinemas.containsKey(id)) {
                result.put(id, mCinemas.get(id));
            }
        }
        return new ArrayList<>(result.values());
    }

    JsonArray cinemasJson(List<Cinema> cinemas) {
        JsonArray a = new JsonArray();
        for (Cinema cinema : cinemas) {
            a.add(cinema.mJson);
        }
        return a;
    }

    private static double km(double latitude, double longitude, Cinema cinema) {
        double dLat = Math.toRadians(cinema.mLatitude - latitude);
        double dLon = Math.toRadians(cinema.mLongitude - longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(cinema.mLatitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    //==============
    // Movies
    //==============

    List<String> topTen() {
        return mTopTen;
    }

    JsonObject movie(String movieId) {
        return mMovies.get(movieId);
    }

    JsonArray movies(List<String> ids) {
        return pick(mMovies, ids);
    }

    boolean hasBulk(String id) {
        return mBulks.containsKey(id);
    }

    JsonArray bulks(List<String> ids) {
        return pick(mBulks, ids);
    }

    private static JsonArray pick(Map<String, JsonObject> map, List<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : new LinkedHashSet<>(ids)) {
            if (map.containsKey(id)) {
                a.add(map.get(id));
            }
        }
        return a;
    }

    JsonObject person(String name) throws ApiStandIn.ApiError {
        for (JsonObject person : mPersons.values()) {
            if (person.get("name").getAsString().equalsIgnoreCase(String.valueOf(name).trim())) {
                return person;
            }
        }
        throw new ApiStandIn.ApiError(404, ApiStandIn.error("errorCode", -1));
    }

    //==============
    // Screenings
    //==============

    Screening screening(String id) {
        return mScreeningsById.get(id);
    }

    /** Screenings starting in [from, to], of the given movies and cinemas (null: any), near the point (null: anywhere). */
    List<Screening> screenings(Set<String> movieIds, Set<String> cinemaIds, Double latitude, Double longitude, Double distance, long from, long to) {
        List<Cinema> near = latitude != null ? cinemasNear(latitude, longitude, distance) : null;
        List<Screening> result = new ArrayList<>();
        for (Screening s : mScreenings) {
            if (s.mStart >= from && s.mStart <= to
                    && (movieIds == null || movieIds.contains(s.mMovieId))
                    && (cinemaIds == null || cinemaIds.contains(s.mCinema.mId))
                    && (near == null || near.contains(s.mCinema))) {
                result.add(s);
            }
        }
        return result;
    }

    JsonArray screeningsJson(List<Screening> screenings) {
        JsonArray a = new JsonArray();
        for (Screening s : screenings) {
            a.add(screeningJson(s));
        }
        return a;
    }

    /** One group per movie, in the order of each movie's first screening. */
    JsonArray screeningGroups(List<Screening> screenings) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (Screening s : screenings) {
            groups.computeIfAbsent(s.mMovieId, k -> new JsonArray()).add(screeningJson(s));
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("movieId", group.getKey());
            o.add("screenings", group.getValue());
            a.add(o);
        }
        return a;
    }

    private static JsonObject screeningJson(Screening s) {
        JsonObject o = new JsonObject();
        o.addProperty("screeningId", s.mId);
        o.addProperty("cinemaId", s.mCinema.mId);
        o.addProperty("movieId", s.mMovieId);
        o.addProperty("hall", s.mHall.name);
        o.addProperty("start", s.mStart);
        return o;
    }
}
