/*
 * Marketplace options; the constants carry no data or methods.
 */
package com.adobe.symposium2017.model.enums;

public enum Marketplace {
  GOOGLE,
  NONE,
}
