package de.talraro.talraro.model;

/**
 * Common base class of the model objects
 */
public class CINModelObject {

}
