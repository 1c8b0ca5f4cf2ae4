/*
 * Draws a circular progress indicator: a full faint rim with a darker bar arc on top, sized to the
 * smaller side of the view. Until setProgress or setImmediateProgress is first called, a 60-degree
 * arc spins around the rim and schedules its own next frame while visible. After that call, onDraw
 * grows the arc from the top towards the clamped target, one step per frame, and tells the
 * optional callback each drawn value. Step sizes come from the real time between frames, so speed
 * does not depend on frame rate.
 */
package com.adobe.symposium2017.collectionview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress indicator. It spins (indeterminate) until the first progress value arrives,
 * then draws an arc for the progress (0..1), animating towards new values.
 */
public class ProgressWheel extends View {

    /** Reports the drawn progress. */
    public interface ProgressCallback {
        /**
         * Called on every determinate frame with the drawn fraction, which can lag the value last
         * set while the arc animates.
         */
        void onProgressUpdate(float progressValue);

        /**
         * Called once, on the first frame drawn after the wheel turned determinate.
         */
        void onStartedDrawingDeterminateProgress();
    }

    /**
     * About 1333 ms per full turn of the spinning arc (360 / 0.27).
     */
    private static final float SPIN_DEGREES_PER_MS = 0.27f;
    /**
     * A full 0 to 360 sweep takes 720 ms; going from 0.25 to 0.75 (180 degrees) takes 360 ms.
     */
    private static final float PROGRESS_DEGREES_PER_MS = 0.5f;

    private final Paint _barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _bounds = new RectF();
    private ProgressCallback _callback;
    private boolean _isDeterminate = false;
    /**
     * Keeps onStartedDrawingDeterminateProgress to a single call per wheel, because neither flag
     * is ever cleared.
     */
    private boolean _reportedDeterminate = false;
    /** Degrees drawn now and degrees to reach (0..360). */
    private float _progressDegrees = 0;
    private float _targetDegrees = 0;
    /**
     * Zero means no earlier frame to measure from, so the next frame moves nothing.
     */
    private long _lastDrawTime = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{_barPaint, _rimPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            // 4 dp, for example 8 px at density 2, for both the rim and the bar.
            paint.setStrokeWidth(4 * density);
        }
        _barPaint.setColor(Color.DKGRAY);
        _rimPaint.setColor(0x44000000);
    }

    public void setCallback(ProgressCallback callback) {
        _callback = callback;
    }

    public boolean isDeterminate() {
        return _isDeterminate;
    }

    public void setBarColor(int color) {
        _barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        _rimPaint.setColor(color);
        invalidate();
    }

    /**
     * Animates to the progress (0..1); the first call makes the wheel determinate.
     */
    public void setProgress(float progress) {
        // While spinning, this field holds the spin angle, so it is reset here to make the
        // determinate arc start empty at the top.
        if (!_isDeterminate) {
            _progressDegrees = 0;
        }
        _isDeterminate = true;
        // Clamped first: 1.5 gives 360 degrees, -0.2 gives 0, and 0.25 gives 90.
        _targetDegrees = Math.max(0, Math.min(1, progress)) * 360;
        invalidate();
    }

    /** Jumps to the progress (0..1) without animating. */
    public void setImmediateProgress(float progress) {
        setProgress(progress);
        // Set after setProgress so the next onDraw finds nothing left to animate and draws the
        // target directly.
        _progressDegrees = _targetDegrees;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final float inset = _barPaint.getStrokeWidth();
        final float size = Math.min(w, h) - 2 * inset;
        // The circle is centred and inset by one stroke width on each side. For a 200x100 view
        // with an 8 px stroke, size is 84 and the bounds are (58, 8, 142, 92).
        _bounds.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final long now = SystemClock.uptimeMillis();
        // The first frame, and the first frame after an animation settles, use 0. Otherwise the
        // idle time would be added as one big jump.
        final long elapsed = _lastDrawTime == 0 ? 0 : now - _lastDrawTime;
        _lastDrawTime = now;
        canvas.drawArc(_bounds, 0, 360, false, _rimPaint);
        if (_isDeterminate) {
            if (!_reportedDeterminate) {
                _reportedDeterminate = true;
                if (_callback != null) {
                    _callback.onStartedDrawingDeterminateProgress();
                }
            }
            if (_progressDegrees < _targetDegrees) {
                // Growth only; Math.min stops exactly on the target rather than overshooting it.
                _progressDegrees = Math.min(_targetDegrees, _progressDegrees + elapsed * PROGRESS_DEGREES_PER_MS);
                invalidate();
            } else {
                // A target below the drawn value is not animated and snaps down at once; clearing
                // the time then makes the next animation start from rest.
                _progressDegrees = _targetDegrees;
                _lastDrawTime = 0;
            }
            // Starts at -90 degrees, the top of the circle, and sweeps clockwise.
            canvas.drawArc(_bounds, -90, _progressDegrees, false, _barPaint);
            if (_callback != null) {
                _callback.onProgressUpdate(_progressDegrees / 360);
            }
        } else {
            // Kept within 0..360; the -90 offset below makes the spin also start from the top.
            _progressDegrees = (_progressDegrees + elapsed * SPIN_DEGREES_PER_MS) % 360;
            canvas.drawArc(_bounds, _progressDegrees - 90, 60, false, _barPaint);
            // Frames are only rescheduled while the view is visible; a hidden wheel stops spinning
            // until something invalidates it again.
            if (getVisibility() == VISIBLE) {
                postInvalidateOnAnimation();
            }
        }
    }
}
