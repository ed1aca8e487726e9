/*
 * Detailed movie data: texts, genres, an fsk value and lists of actors, directors and writers,
 * with helpers that turn it into display strings, image URLs and a rating drawable. The three
 * *AsPersons methods return each credit's CINPerson after storing the credit back on that person,
 * so code that only holds persons can still reach the role entry. Image URLs join the
 * image_base_url string resource, a size folder and the file name, with a placeholder file when no
 * image is set. Release dates are parsed and formatted through CINDateUtil.
 */
package de.talraro.talraro.model;

import android.graphics.drawable.Drawable;

import com.google.gson.reflect.TypeToken;

import de.talraro.talraro.R;
import de.talraro.talraro.util.CINDateUtil;
import de.talraro.talraro.util.ui.CINResources;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class CINMovieBulk extends CINModelObject {

    // API attributes
    private long movieBulkId;
    private String name;
    private String original;
    private String imageFile;
    private String youtubeVideoId;
    private String homePage;
    private String shortDesc;
    private String longDesc;
    private String country;
    private String year;
    private int fsk;
    private boolean externalDBSynced;
    private List<String> genres;
    private List<CINActor> actors;
    private List<CINDirector> directors;
    private List<CINWriter> writers;
    private String releaseDate;

    public long getMovieBulkId() {
        return movieBulkId;
    }

    public String getName() {
        return name;
    }

    public String getOriginal() {
        return original;
    }

    public String getImageFile() {
        return imageFile;
    }

    public String getYoutubeVideoId() {
        return youtubeVideoId;
    }

    public String getHomePage() {
        return homePage;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getLongDesc() {
        return longDesc;
    }

    public String getCountry() {
        return country;
    }

    public String getYear() {
        return year;
    }

    public int getFsk() {
        return fsk;
    }

    public boolean isExternalDBSynced() {
        return externalDBSynced;
    }

    public List<String> getGenres() {
        return genres;
    }

    public List<CINActor> getActors() {
        return actors;
    }

    public List<CINWriter> getWriters() {
        return writers;
    }

    public List<CINDirector> getDirectors() {
        return directors;
    }

    /**
     * Returns null when directors is null, otherwise one CINPerson per director in list order. The
     * persons are the same objects the directors hold, so each call mutates them. Every director
     * must carry a person, because the back-reference is assigned without a null check.
     */
    public List<CINPerson> getDirectorsAsPersons() {
        ArrayList<CINPerson> result;
        if (directors == null) {
            result = null;
        } else {
            result = new ArrayList<>();
            for (CINDirector director : directors) {
                final CINPerson person = director.getMoviePerson();
                // If one person is credited as several directors, it keeps only the last director
                // assigned here.
                person.mDirector = director;
                result.add(person);
            }
        }
        return result;
    }

    /**
     * Same pattern as getDirectorsAsPersons, but it fills mWriter on each person.
     */
    public List<CINPerson> getWritersAsPersons() {
        ArrayList<CINPerson> result;
        if (writers == null) {
            result = null;
        } else {
            result = new ArrayList<>();
            for (CINWriter writer : writers) {
                final CINPerson person = writer.getMoviePerson();
                person.mWriter = writer;
                result.add(person);
            }
        }
        return result;
    }

    /**
     * Same pattern again, but it fills mActor, so a person can later reach its actor entry, for
     * example to show the character.
     */
    public List<CINPerson> getActorsAsPersons() {
        ArrayList<CINPerson> result;
        if (actors == null) {
            result = null;
        } else {
            result = new ArrayList<>();
            for (CINActor actor : actors) {
                final CINPerson person = actor.getMoviePerson();
                person.mActor = actor;
                result.add(person);
            }
        }
        return result;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    /**
     * Returns an empty string when the API date helper returns null; otherwise returns the long
     * date format from CINDateUtil.
     */
    public String getReleaseDateFormatted() {
        DateTime releaseDateTime = CINDateUtil.getDateTimeFromAPIDateFormat(releaseDate);
        return (releaseDateTime != null) ? CINDateUtil.convertDateToStringLong(releaseDateTime) : "";
    }

    /**
     * A null or empty imageFile yields the w154 placeholder poster. Otherwise the file name is
     * appended, so imageFile "a.jpg" gives the base URL plus "w154/a.jpg". The Large and Ultra
     * variants differ only in the w300 and w780 folders.
     */
    public String getImageURLSmall() {
        return (this.imageFile == null || this.imageFile.length() == 0) ?
                CINResources.getStringResource(R.string.image_base_url) + "w154/no-movie-poster.jpg" : CINResources.getStringResource(R.string.image_base_url) + "w154/" + this.imageFile;
    }

    public String getImageURLLarge() {
        return (this.imageFile == null || this.imageFile.length() == 0) ?
                CINResources.getStringResource(R.string.image_base_url) + "w300/no-movie-poster.jpg" : CINResources.getStringResource(R.string.image_base_url) + "w300/" + this.imageFile;
    }

    public String getImageURLUltra() {
        return (this.imageFile == null || this.imageFile.length() == 0) ?
                CINResources.getStringResource(R.string.image_base_url) + "w780/no-movie-poster.jpg" : CINResources.getStringResource(R.string.image_base_url) + "w780/" + this.imageFile;
    }

    /**
     * @return the FSK-Drawable according to this movie or null, if no data is available
     */
    public Drawable getFSKDrawable() {
        Drawable drawable = null;

        // Only the five values 0, 6, 12, 16 and 18 map to a drawable; any other value, for example
        // 14, leaves the result null.
        switch (this.fsk) {

            case 0:
                drawable = CINResources.getDrawable(R.drawable.cinemas__movie_fsk_0);
                break;

            case 6:
                drawable = CINResources.getDrawable(R.drawable.cinemas__movie_fsk_6);
                break;

            case 12:
                drawable = CINResources.getDrawable(R.drawable.cinemas__movie_fsk_12);
                break;

            case 16:
                drawable = CINResources.getDrawable(R.drawable.cinemas__movie_fsk_16);
                break;

            case 18:
                drawable = CINResources.getDrawable(R.drawable.cinemas__movie_fsk_18);
                break;

            default:
                break;
        }

        return drawable;
    }


    /**
     * Starts with the first genre, then adds the "with" resource once, before the first actor with
     * a non-empty name, then up to maxActors names joined by the separator resource. Example:
     * genres [Drama], actors A, B, C and maxActors 2 give "Drama <with> A<sep> B". Without a genre
     * the text starts with a space. A maxActors of zero or less adds no actors.
     */
    public String getGenresAndActorsStringWithMaxActors(int maxActors) {
        String mainString = "";

        boolean actorStringInserted = false;

        if (genres != null && !genres.isEmpty() && genres.get(0) != null) {
            mainString = genres.get(0);
        }

        if (actors != null) {
            // Clamping to the list size keeps a large maxActors from indexing past the end.
            int maxActorsToProcess = Math.min(maxActors, actors.size());
            for (int i = 0; i < maxActorsToProcess; i++) {

                final CINActor actor = actors.get(i);

                // Each processed actor must have a person; its name may be null or empty.
                String actorName = actor.getMoviePerson().getName();
                if (!actorStringInserted && actorName != null && actorName.length() > 0) {
                    mainString += " " + CINResources.getStringResource(R.string.movie_bulk_with) + " ";
                    actorStringInserted = true;
                }

                // An actor with a null or empty name adds nothing but its separator.
                mainString += (actorName != null ? actorName : "");

                // No separator follows the last processed actor.
                if (i < maxActorsToProcess - 1) {
                    mainString += CINResources.getStringResource(R.string.movie_bulk_list_seperator) + " ";
                }

            }
        }

        return mainString;
    }

    /**
     * Joins all genres in order with ", " and returns "" for a null list. A null element is
     * appended as the text "null" by string concatenation.
     */
    public String getGenresString() {

        String genresString = "";

        if (getGenres() == null) {
            return genresString;
        }

        for (int i = 0; i < getGenres().size(); i++) {

            String currentGenre = getGenres().get(i);

            genresString += currentGenre;
            if (i < getGenres().size() - 1) {
                genresString += ", ";
            }

        }

        // Trim removes only the outer whitespace; the separators between entries stay.
        return genresString.trim();
    }

    /**
     * Type token for parsing a JSON array into List<CINMovieBulk>.
     */
    public static Type getDefaultCollectionType() {
        return new TypeToken<List<CINMovieBulk>>(){}.getType();
    }

}
