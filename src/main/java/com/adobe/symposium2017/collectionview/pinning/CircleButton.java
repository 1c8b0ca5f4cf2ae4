/*
 * Draws a filled circle centred in the view's padded area, in the colour given by setColor. The
 * view is clickable, so the framework tracks its pressed state, and each change of that state
 * triggers a redraw with a lower alpha.
 */
package com.adobe.symposium2017.collectionview.pinning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round, tappable background of the pin button: a filled circle in the button's colour,
 * drawn a little lighter while pressed.
 */
public class CircleButton extends View {

    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int _color = Color.DKGRAY;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    public void setColor(int color) {
        _color = color;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // onDraw reads isPressed, so every change of drawable state must redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        _paint.setColor(_color);
        // setAlpha comes after setColor, so it replaces any alpha in the colour: 160 of 255 while
        // pressed, fully opaque otherwise.
        _paint.setAlpha(isPressed() ? 160 : 255);
        // Half the smaller padded side. Example: 100x60 with padding 10 on each side gives a
        // content area of 80x40 and a radius of 20, centred at (50, 30).
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawCircle(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f,
                getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f, radius, _paint);
    }
}
