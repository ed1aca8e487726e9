package de.talraro.talraro.model;

import de.talraro.talraro.R;
import de.talraro.talraro.util.ui.CINResources;

public class CINActor extends CINModelObject {

    // API attributes
    private long actorId;
    private String character;

    // relation to the CIN person contributing to the movie as an actor
    private CINPerson moviePerson;

    public CINPerson getMoviePerson() {
        return moviePerson;
    }

    public long getActorId() {
        return actorId;
    }

    public String getCharacter() {
        return character;
    }

    public String getAsCharacterString() {
        return CINResources.getStringResource(R.string.fragment_movie_detail_as) + " " + character;
    }

}
