/*
 * Marks a type that can report whether it is acting as visible.
 */
package com.adobe.symposium2017.collectionview.gesture;

public interface VisibilityOverrider {

  boolean actingVisible();

}
