package com.adobe.symposium2017.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A SmartTextView is a TextView that fits as many lines as its height allows.
 * If not even one line fits, the TextView becomes invisible.
 * If the text is empty, the TextView is gone.
 */
public class SmartTextView extends TextView {

    public SmartTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SmartTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmartTextView(final Context context) {
        super(context);
        init();
    }

    private void init() {
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int heightSize   = MeasureSpec.getSize(heightMeasureSpec);
        // For example, height 100, spacing extra 4 and line height 26 give 104 / 26 = 4 lines.
        final float maxLines   = (heightSize + getLineSpacingExtra() ) / getLineHeight();

        // At exactly 1 the first branch runs, so the limit becomes one line.
        if (maxLines >= 1f) {
            setMaxLines((int) maxLines);
            if (getVisibility() == INVISIBLE) {
                setVisibility(VISIBLE);
            }
        }
        else if (maxLines < 1f) {
            // A later measure with room for a line, or setText, makes the view visible again.
            setVisibility(INVISIBLE);
        }

        // The limit is set first so the super measurement uses it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        super.setText(text, type);

        // Null counts as empty.
        if (text == null || text.length() == 0) {
            setVisibility(GONE);
        }
        else {
            setVisibility(VISIBLE);
        }

        // Forces a new measure so the line limit is recomputed.
        requestLayout();
    }
}
