/*
 * Three person categories, declared in the order ADULT, STUDENT, CHILD.
 */
package de.talraro.talraro.enumerations;

public enum CINPersonType {
    ADULT,
    STUDENT,
    CHILD
}
