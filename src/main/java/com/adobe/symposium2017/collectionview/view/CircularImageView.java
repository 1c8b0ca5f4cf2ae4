package com.adobe.symposium2017.collectionview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content is clipped to the largest circle that fits it. When highlighted, the
 * image is dimmed so a control drawn over it (the retry button) stands out.
 */
public class CircularImageView extends ImageView {
    private final Path _clip = new Path();
    private final Paint _highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean _isHighlightEnabled = false;

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _highlightPaint.setColor(0x80000000);
    }

    public void setHightlightEnabled(boolean enabled) {
        if (_isHighlightEnabled != enabled) {
            _isHighlightEnabled = enabled;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        _clip.reset();
        _clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(_clip);
        super.onDraw(canvas);
        if (_isHighlightEnabled) {
            canvas.drawPath(_clip, _highlightPaint);
        }
        canvas.restore();
    }
}
