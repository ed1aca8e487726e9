/*
 * Movie entry with an id, name, format flags, live flag, year and duration in read-only fields. It
 * also holds an optional CINMovieBulk with the fuller descriptive data, which is the only field
 * that can be replaced after creation.
 */
package de.talraro.talraro.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CINMovie extends CINModelObject {

    // API attributes
    private String movieId;
    private String name;
    private boolean type3d;
    private boolean typeOF;
    private boolean typeOmU;
    private boolean live;
    private String year;
    private int duration;
    private CINMovieBulk movieBulk;

    public String getMovieId() {
        return movieId;
    }

    public String getName() {
        return name;
    }

    public boolean isType3d() {
        return type3d;
    }

    public boolean isTypeOF() {
        return typeOF;
    }

    public boolean isTypeOmU() {
        return typeOmU;
    }

    public boolean isLive() {
        return live;
    }

    public String getYear() {
        return year;
    }

    public int getDuration() {
        return duration;
    }

    public CINMovieBulk getMovieBulk() {
        return movieBulk;
    }

    public void setMovieBulk(CINMovieBulk movieBulk) {
        this.movieBulk = movieBulk;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List<CINMovie> type at runtime, so a Gson
     * parse of a JSON array yields CINMovie elements rather than untyped maps.
     */
    public static Type getDefaultCollectionType() {
        return new TypeToken<List<CINMovie>>(){}.getType();
    }

}
