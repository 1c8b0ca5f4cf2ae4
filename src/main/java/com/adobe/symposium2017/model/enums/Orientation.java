/*
 * Pairs each orientation with a capitalized label that toString returns instead of the constant
 * name.
 */
package com.adobe.symposium2017.model.enums;

public enum Orientation {
  PORTRAIT("Portrait"),
  LANDSCAPE("Landscape");

  String _orientation;

  Orientation(String orientation) {
    _orientation = orientation;
  }

  @Override
  public String toString() {
    return _orientation;
  }
}
