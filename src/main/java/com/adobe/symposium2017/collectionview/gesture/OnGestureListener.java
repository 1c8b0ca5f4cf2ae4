package com.adobe.symposium2017.collectionview.gesture;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.MotionEvent;

public interface OnGestureListener {

  /**
   * Notified when a tap occurs with the down {@link MotionEvent} that triggered it. This will be triggered immediately
   * for every down event. All other events should be preceded by this.
   *
   * @param e The down motion event.
   */
  boolean onDown(MotionEvent e);

  /**
   * The user has performed a down {@link MotionEvent} and not performed a move or up yet. This event is commonly used
   * to provide visual feedback to the user to let them know that their action has been recognized i.e. highlight an
   * element.
   *
   * @param e The down motion event.
   */
  void onShowPress(MotionEvent e);

  /**
   * Notified when a tap occurs with the up {@link MotionEvent} that triggered it.
   *
   * @param e The up motion event that completed the first tap.
   *
   * @return true if the event is consumed, false otherwise.
   */
  boolean onSingleTapUp(MotionEvent e);

  /**
   * Notified when an event occurs that indicates that the results of the previous call to onDown should be undone.
   */
  void onCancel();

  /**
   * Determine whether scrolling by the proposed delta is possible.
   *
   * @param proposedDelta The delta proposed to be scrolled.
   *
   * @return A canScroll object.
   */
  ScrollDescriptor canScroll(Vector2D proposedDelta);

  /**
   * Called to ensure that a desired scroll delta does not extend past the limits of the view.
   *
   * @param delta        The delta desired to be scrolled.
   * @param scroll       The total delta to be scrolled over the gesture
   * @param scrollDescriptor A canScroll object.
   *
   * @return A new delta that expresses the maximum amount this view can scroll in the forwarded direction.
   */
  Vector2D doScroll(Vector2D delta, Vector2D scroll, ScrollDescriptor scrollDescriptor);

  /**
   * Allows adjusting a desired scroll delta before it is checked with {@link #canScroll(Vector2D)}.
   *
   * @param delta the delta.
   */
  Vector2D allowScroll(Vector2D delta);

  /**
   * Notified when a long press occurs with the initial on down {@link MotionEvent} that trigged it.
   *
   * @param e The initial on down motion event that started the longpress.
   */
  void onLongPress(MotionEvent e);

  /**
   * Notified when a fling event occurs. The notification occurs when the user performs any down {@link MotionEvent}
   * followed quickly by a up {@link MotionEvent}.
   *
   * @param e1        The first down motion event that started the fling.
   * @param e2        The move motion event that triggered the current onFling.
   * @param velocityX The velocity of this fling measured in pixels per second along the x axis.
   * @param velocityY The velocity of this fling measured in pixels per second along the y axis.
   *
   * @return true if the event is consumed, false otherwise.
   */
  boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

  /**
   * Has no default behaviour beyond the SimpleOnGestureListener below, which returns false,
   * leaving the event unconsumed.
   */
  boolean onUp(MotionEvent ev);

  /**
   * No-op base for both this interface and the framework double-tap callbacks. Every boolean
   * callback returns false, meaning not consumed, so subclasses override only what they handle.
   */
  class SimpleOnGestureListener implements GestureDetector.OnDoubleTapListener, OnGestureListener {

    public boolean onDown(MotionEvent e) {
      return false;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
      return false;
    }

    public void onCancel() {

    }

    public void onLongPress(MotionEvent e) {

    }

    public boolean onUp(MotionEvent ev) { return false; }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return false;
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
      return false;
    }

    public boolean onDoubleTap(MotionEvent e) {
      return false;
    }

    public boolean onDoubleTapEvent(MotionEvent e) {
      return false;
    }

    /**
     * A null descriptor is returned by default, so callers must handle null before passing it on
     * to doScroll.
     */
    @Override
    public ScrollDescriptor canScroll(Vector2D proposedDelta) {
      return null;
    }

    /**
     * Returns the same instance unchanged, so by default the delta reaches canScroll unaltered.
     */
    @Override
    public Vector2D allowScroll(Vector2D delta) {
      return delta;
    }

    /**
     * Returns null by default, not a zero vector, so callers must not assume a delta comes back.
     */
    @Override
    public Vector2D doScroll(Vector2D aim, Vector2D scroll, ScrollDescriptor hStrideScrollDescriptor) {
      return null;
    }
  }

  /**
   * Both vectors start at (0, 0), so a fresh descriptor reports nothing consumed and no delta.
   */
  class ScrollDescriptor {
    public Vector2D consumed = new Vector2D(0, 0);
    public Vector2D delta = new Vector2D(0, 0);
  }

  class Vector2D extends Point {
    /**
     * Declared here so that unparcelling yields a Vector2D rather than a plain Point.
     */
    public static final Parcelable.Creator<Vector2D> CREATOR = new Parcelable.Creator<Vector2D>() {
      @Override
      public Vector2D createFromParcel(Parcel in) {
        // Starts at (0, 0), and then x and y are overwritten from the parcel.
        final Vector2D result = new Vector2D(0,0);
        result.readFromParcel(in);
        return result;
      }

      @Override
      public Vector2D[] newArray(int size) {
        return new Vector2D[size];
      }
    };

    /**
     * Copies the coordinates, so the new vector does not share state with other. Throws on a null
     * argument.
     */
    public Vector2D(final Vector2D other) {
      super(other.x, other.y);
    }

    public Vector2D(int x, int y) {
      super(x, y);
    }
  }
}
