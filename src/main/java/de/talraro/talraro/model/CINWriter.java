/*
 * Extends CINModelObject with a writer id and the linked person object, exposed only through
 * getters.
 */
package de.talraro.talraro.model;

public class CINWriter extends CINModelObject{

    private long writerId;

    private CINPerson moviePerson;

    public long getWriterId() {
        return writerId;
    }

    public CINPerson getMoviePerson() {
        return moviePerson;
    }
}
