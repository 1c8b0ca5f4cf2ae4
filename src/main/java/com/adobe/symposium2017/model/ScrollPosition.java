/*
 * Abstract, serializable scroll position whose subclasses define equality, validity and comparison
 * by interval index window.
 */
package com.adobe.symposium2017.model;

import java.io.Serializable;

public abstract class ScrollPosition implements Serializable {

    public abstract boolean equals( Object otherObject );

    public abstract boolean isValid();

    public abstract boolean equalsIntervalIndexWindow( ScrollPosition scrollPosition );

    private static final long serialVersionUID = 4329997409106173755L;
}
