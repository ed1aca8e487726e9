/*
 * Empty CINModelObject subtype with no fields or behaviour of its own.
 */
package de.talraro.talraro.model;

public class CINMovieUserRating extends CINModelObject {

}
