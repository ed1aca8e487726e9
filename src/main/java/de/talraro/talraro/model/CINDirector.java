/*
 * Read-only pairing of a director id with the CINPerson it refers to.
 */
package de.talraro.talraro.model;

public class CINDirector extends CINModelObject {

    private long directorId;
    private CINPerson moviePerson;

    public long getDirectorId() {
        return directorId;
    }

    public CINPerson getMoviePerson() {
        return moviePerson;
    }

}
