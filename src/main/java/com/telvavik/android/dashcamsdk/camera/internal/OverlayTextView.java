/*
 * Custom view that draws one line of text straight onto the canvas, with an optional drawable at
 * its start. Style attributes set the text, colour, size, drawable and padding at construction.
 * Text height comes from the bounds of the glyph "0" under the current paint, so height and
 * baseline stay fixed whatever the text, while width comes from measuring the text itself. setText
 * and setTypeface invalidate and request layout, and setText also notifies registered
 * TextChangeListeners.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import androidx.core.content.res.ResourcesCompat;

import calverel.core.StyleResources;
import calverel.core.StyleableResources;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lightweight view that draws a single line of text with an optional leading drawable.
 */
public class OverlayTextView extends View {

    private final Rect textBounds = new Rect();
    private final Paint textPaint = new TextPaint();
    /**
     * Copy-on-write list, so a listener can be added while setText is iterating.
     */
    private final List<TextChangeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Filled in onMeasure; onDraw uses the textHeight from the last measure.
     */
    private int textWidth = 0;
    private int textHeight = 0;
    private String text = "";
    private Drawable drawable;
    private int drawablePadding = 0;

    public OverlayTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public OverlayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public OverlayTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * EXACTLY takes the parent size, AT_MOST caps the desired size (desired 120 under AT_MOST 100
     * gives 100), and UNSPECIFIED keeps the desired size.
     */
    private static int measureDimension(int desiredSize, int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(desiredSize, specSize);
        } else {
            result = desiredSize;
        }
        return result;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Falls back to the OverlayTextView default style when neither the attributes nor defStyle
        // supply a value.
        final TypedArray arr = context.obtainStyledAttributes(attrs, StyleableResources.OverlayTextView, defStyle, StyleResources.OverlayTextView);

        text = arr.getString(StyleableResources.OverlayTextView_android_text);
        if (text == null) {
            text = "";
        }
        textPaint.setColor(arr.getColor(StyleableResources.OverlayTextView_android_textColor, Color.BLACK));
        // The default of 12 is in pixels, since getDimensionPixelSize returns pixels.
        textPaint.setTextSize(arr.getDimensionPixelSize(StyleableResources.OverlayTextView_android_textSize, 12));
        drawablePadding = arr.getDimensionPixelSize(StyleableResources.OverlayTextView_drawablePadding, 0);
        // Resource id 0 means no drawable attribute was given, so drawable stays null.
        int drawableRes = arr.getResourceId(StyleableResources.OverlayTextView_drawable, 0);
        if (drawableRes != 0) {
            drawable = ResourcesCompat.getDrawable(getResources(), drawableRes, context.getTheme());
        }
        updateTextBounds();
        // Recycled after every attribute has been read; arr must not be used after this.
        arr.recycle();
    }

    private void updateTextBounds() {
        // Measures the digit "0" rather than the actual text, which gives one fixed height per
        // typeface and size.
        textPaint.getTextBounds("0", 0, 1, textBounds);
    }

    public void addListener(TextChangeListener listener) {
        listeners.add(listener);
    }

    public int getTextLength() {
        return text.length();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getPaddingStart();
        final float h = getMeasuredHeight();
        final Drawable drawable = this.drawable;
        if (drawable != null) {
            // The drawable is centred vertically, e.g. height 40 and intrinsic height 24 put its
            // top at 8; the text then starts after its width plus drawablePadding.
            final int dh = Math.round((h - drawable.getIntrinsicHeight()) / 2f);
            drawable.setBounds((int) x, dh, (int) x + drawable.getIntrinsicWidth(), dh + drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            x += drawable.getIntrinsicWidth();
            x += drawablePadding;
        }

        // Placing the baseline at floor((h + textHeight) / 2) centres the digit height, e.g. h 40
        // and textHeight 14 put the baseline at 27.
        canvas.drawText(text, 0, text.length(), x, (float) Math.floor((h + textHeight) / 2f), textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bounds top lies above the baseline as a negative value, so abs gives a positive
        // height.
        textHeight = Math.abs(textBounds.height());
        textWidth = (int) Math.ceil(textPaint.measureText(text, 0, text.length()));

        int width = textWidth + getPaddingStart() + getPaddingEnd();
        // Height is the digit height, raised to the drawable's intrinsic height when that is
        // taller.
        int height = textHeight;
        final Drawable drawable = this.drawable;
        if (drawable != null) {
            width += drawable.getIntrinsicWidth();
            width += drawablePadding;
            height = Math.max(height, drawable.getIntrinsicHeight());
        }

        width = measureDimension(width, widthMeasureSpec);
        height = measureDimension(height, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    public void setText(String text) {
        // Null is stored as empty text, so getTextLength and drawing never see null.
        if (text == null) {
            text = "";
        }
        // Unchanged text triggers no redraw, no layout pass and no listener call.
        if (!TextUtils.equals(text, this.text)) {
            this.text = text;
            invalidate();
            requestLayout();
            for (TextChangeListener listener : listeners) {
                listener.onTextSet(text);
            }
        }
    }

    public void setTypeface(Typeface typeface) {
        if (Objects.equals(typeface, textPaint.getTypeface())) {
            return;
        }
        textPaint.setTypeface(typeface);
        // A new typeface changes the digit bounds, so they are recomputed before the next layout.
        updateTextBounds();
        invalidate();
        requestLayout();
    }

    interface TextChangeListener {
        void onTextSet(String text);
    }

}
