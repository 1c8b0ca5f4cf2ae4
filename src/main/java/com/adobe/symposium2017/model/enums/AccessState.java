/*
 * Converts access states to and from lowercase words: parse matches case-insensitively, and
 * toString returns the same lowercase word, so the two round-trip.
 */
package com.adobe.symposium2017.model.enums;

public enum AccessState {

  FREE,
  METERED,
  PROTECTED;

  public static AccessState parse(String state) {
    // Stays null for a null input or any unknown word; for example "Metered" gives METERED, but
    // "meter" gives null.
    AccessState val = null;

    if (null != state) {
      String lcState = state.toLowerCase();
      if (lcState.equals("free")) {
        val = FREE;
      } else if (lcState.equals("metered")) {
        val = METERED;
      } else if (lcState.equals("protected")) {
        val = PROTECTED;
      }
    }

    return val;
  }

  @Override
  public String toString() {
    String result = null;

    if (this == FREE) {
      result = "free";
    } else if (this == METERED) {
      result = "metered";
    } else if (this == PROTECTED) {
      result = "protected";
    }

    return result;
  }
}
