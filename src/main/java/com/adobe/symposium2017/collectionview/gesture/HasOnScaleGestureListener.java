/*
 * Marks a type that supplies an Android scale-gesture listener.
 */
package com.adobe.symposium2017.collectionview.gesture;

import android.view.ScaleGestureDetector;

public interface HasOnScaleGestureListener {

  ScaleGestureDetector.OnScaleGestureListener getOnScaleGestureListener();

}
