package de.talraro.talraro.model;

import com.google.gson.reflect.TypeToken;

import de.talraro.talraro.R;
import de.talraro.talraro.util.ui.CINResources;

import java.lang.reflect.Type;
import java.util.List;

public class CINMovieRating extends CINModelObject {

    private int count;

    public int ratingId;

    public String clientId;

    private int rating;
    private float average;
    private long movieBulkId;

    public static String ratingStringFromRating(int rating) {
        final String ratingString;

        if (rating < 2) {
            ratingString = CINResources.getStringResource(R.string.fragment_rating_very_miserable);
        }
        else if (rating < 3) {
            ratingString = CINResources.getStringResource(R.string.fragment_rating_average);
        }
        else if (rating < 4) {
            ratingString = CINResources.getStringResource(R.string.fragment_rating_good);
        }
        else if (rating < 5) {
            ratingString = CINResources.getStringResource(R.string.fragment_rating_very_good);
        } else {
            ratingString = CINResources.getStringResource(R.string.fragment_rating_very_brilliant);
        }

        return ratingString;
    }

    public static Type getDefaultCollectionType() {
        return new TypeToken<List<CINMovieRating>>(){}.getType();
    }

    /**
     * Count indicates how many times a movie has been rated
     *
     * @return count The count
     */
    public int getCount() {
        return count;
    }

    /**
     * Count indicates how many times a movie has been rated
     *
     * @param count The count
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     *
     * @return The rating for the movie
     */
    public float getRating() {
        return rating;
    }

    /**
     *
     * @param rating The rating
     */
    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     *
     * @return The average rating among all ratings
     */
    public float getAverage() {
        return average;
    }

    public long getMovieBulkId() {
        return movieBulkId;
    }

    public void setMovieBulkId(long movieBulkId) {
        this.movieBulkId = movieBulkId;
    }

}
