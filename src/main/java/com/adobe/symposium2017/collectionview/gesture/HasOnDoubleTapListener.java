/*
 * Marks a type that supplies an Android double-tap listener.
 */
package com.adobe.symposium2017.collectionview.gesture;

import android.view.GestureDetector;

public interface HasOnDoubleTapListener {

  GestureDetector.OnDoubleTapListener getOnDoubleTapListener();

}
