/*
 * Marks a type that supplies this package's own gesture listener.
 */
package com.adobe.symposium2017.collectionview.gesture;

public interface HasOnGestureListener {
  OnGestureListener getOnGestureListener();
}
