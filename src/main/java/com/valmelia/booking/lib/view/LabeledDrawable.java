/*
 * Draws a one-line text label beside an optional inner drawable, as a single StateListDrawable.
 * The constructor reads text size, color and margin from the style that the theme attribute
 * actionBarIconStyle points to, falling back to 18px, white and 10px. measureContent lays the text
 * out in a StaticLayout and stores the combined size in mDrawableBounds. onBoundsChange later
 * replaces that rect, so the intrinsic size reported afterwards follows the last assigned bounds.
 * State changes go to both the inner drawable and the text color, and alpha and color filter are
 * applied to both parts.
 */
package com.valmelia.booking.lib.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.valmelia.booking.lib.R;

public class LabeledDrawable extends StateListDrawable {
    private CharSequence mText = "";
    private Drawable innerDrawable;
    private Resources mResources;
    private TextPaint mTextPaint;
    private StaticLayout mTextLayout;
    /**
     * Holds the measured content size until bounds are assigned, then the bounds themselves.
     * Subclasses compare against it in setBounds.
     */
    protected Rect mDrawableBounds;
    private ColorStateList mTextColors;
    private int mAlign = LEFT;
    /**
     * Replaced by the theme margin in the constructor.
     */
    private int mMargin = 10;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    public LabeledDrawable(Context context, String text, Drawable endDrawable){
        this(context, text, endDrawable, LEFT);
    }
    public LabeledDrawable(Context context, String text, Drawable endDrawable, int align){
        this(context, text, endDrawable, align, -1);
    }
    public LabeledDrawable(Context context, String text, Drawable endDrawable, int align, int customColorId){
        super();
        innerDrawable = endDrawable;
        // Null becomes empty text, so the StaticLayout always gets a non-null CharSequence.
        mText = (text == null) ? "" : text;
        mAlign = align;

        mResources = context.getResources();
        mDrawableBounds = new Rect();

        mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mTextPaint.density = mResources.getDisplayMetrics().density;
        mTextPaint.setDither(true);

        TypedArray at = context.getTheme().obtainStyledAttributes(new int[] { R.attr.actionBarIconStyle });
        // If the theme does not define the attribute, -1 is returned.
        int styleId = at.getResourceId(0, -1);
        at.recycle();

        at = context.getTheme().obtainStyledAttributes(styleId, new int[] {
            R.attr.actionBarIconTextSize, R.attr.actionBarIconTextColor, R.attr.actionBarIconMargin});

        // Indices 0, 1 and 2 follow the order of the attribute array passed above.
        int textSizeInPx = at.getDimensionPixelSize(0, 18);
        int textColor = at.getColor(1, Color.WHITE);
        int margin = at.getDimensionPixelSize(2, 10);
        at.recycle();

        // -1 means no custom color. Otherwise the id is loaded as a ColorStateList, which allows a
        // different text color for each state.
        if(customColorId != -1) {
            setTextColor(mResources.getColorStateList(customColorId));
        } else {
            setTextColor(textColor);
        }

        // This may measure using the old margin, so measureContent runs again after mMargin is set
        // to include the theme margin.
        setRawTextSize(textSizeInPx);
        mMargin = margin;
        measureContent();
    }

    public void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }
    public void setTextColor(ColorStateList colorList) {
        mTextColors = colorList;
        // Applies the new colors to the current state at once rather than waiting for a state
        // change.
        updateTextColors(getState());
    }

    public void setText(CharSequence text) {
        mText = (text == null) ? "" : text;
        measureContent();
    }
    public CharSequence getText() {
        return mText;
    }

    /**
     * The size is taken in sp, so it follows the user's font scale.
     */
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextSize(int unit, float size) {
        float rawSize = TypedValue.applyDimension(
            unit, size, mResources.getDisplayMetrics());
        setRawTextSize(rawSize);
    }

    private void setRawTextSize(float size) {
        // An unchanged size skips remeasuring.
        if (size != mTextPaint.getTextSize()) {
            mTextPaint.setTextSize(size);

            measureContent();
        }
    }

    private void measureContent() {
        // Width of the text on a single unwrapped line.
        float width = Layout.getDesiredWidth(mText, mTextPaint);
        mTextLayout =
            new StaticLayout(mText, mTextPaint, (int) width + 1,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

        final int twidth = mTextLayout.getWidth();
        final int theight = mTextLayout.getHeight();

        int dheight = 0;
        int dwidth = 0;
        if(innerDrawable != null) {
            dheight = innerDrawable.getIntrinsicHeight();
            dwidth = innerDrawable.getIntrinsicWidth();
            // The inner drawable always sits at the origin, and draw translates the canvas to
            // place it.
            innerDrawable.setBounds(0, 0, dwidth, dheight);
        }

        // For example, text 60x20, margin 10 and icon 24x24 give 94x24. The margin is added even
        // when there is no inner drawable.
        mDrawableBounds.set(0, 0, twidth + mMargin + dwidth, Math.max(theight, dheight));

        invalidateSelf();
    }

    /**
     * Returns true only when the paint color actually changes, which onStateChange passes on as
     * the redraw signal.
     */
    private boolean updateTextColors(int[] stateSet) {
        boolean changed = false;

        if (mTextColors != null) {
            // Falls back to white when the state has no color.
            int newColor = mTextColors.getColorForState(stateSet, Color.WHITE);
            changed = newColor != mTextPaint.getColor();
            if (changed) {
                mTextPaint.setColor(newColor);
            }
        }

        return changed;
    }

    protected void onBoundsChange(Rect bounds) {
        // Replaces the measured size with the assigned bounds, so getIntrinsicWidth and
        // getIntrinsicHeight then report the bounds' size.
        mDrawableBounds.set(bounds);
    }

    public boolean isStateful() {
        return mTextColors.isStateful() || (innerDrawable != null && innerDrawable.isStateful());
    }
    protected boolean onStateChange(int[] stateSet) {
        if(innerDrawable != null)
            innerDrawable.setState(stateSet);
        return updateTextColors(stateSet);
    }

    public int getIntrinsicHeight() {
        // An empty rect reports -1, which Drawable treats as having no intrinsic size.
        return mDrawableBounds.isEmpty() ? -1 : (mDrawableBounds.bottom - mDrawableBounds.top);
    }

    public int getIntrinsicWidth() {
        return mDrawableBounds.isEmpty() ? -1 : (mDrawableBounds.right - mDrawableBounds.left);
    }

    public void draw(Canvas aCanvas) {
        // Without an inner drawable, the text is drawn at the canvas origin with no vertical
        // centering.
        if(innerDrawable == null){
            mTextLayout.draw(aCanvas);
            return;
        }
        // Drawing is relative to the canvas origin, not to any left or top offset in the bounds.
        if(mAlign == RIGHT){
            float canvasXTranslation = innerDrawable.getIntrinsicWidth() + mMargin;
            // Integer division centers the text vertically against the bottom edge, which assumes
            // top is 0. For example, (24 - 20) / 2 = 2.
            float canvasYTranslation = (mDrawableBounds.bottom - mTextLayout.getHeight()) / 2;

            innerDrawable.draw(aCanvas);

            aCanvas.save();
            aCanvas.translate(canvasXTranslation, canvasYTranslation);
            mTextLayout.draw(aCanvas);
            aCanvas.restore();
        } else if(mAlign == LEFT) {
            // Each translation is undone after its drawing, so the canvas is left as it came.
            aCanvas.save();
            float canvasXTranslation = 0;
            float canvasYTranslation = (mDrawableBounds.bottom - mTextLayout.getHeight()) / 2;
            aCanvas.translate(canvasXTranslation, canvasYTranslation);

            mTextLayout.draw(aCanvas);

            aCanvas.restore();

            // The inner drawable goes after the text and margin, at top 0, without vertical
            // centering. An mAlign other than LEFT or RIGHT draws nothing when an inner drawable
            // exists.
            canvasXTranslation = mTextLayout.getWidth() + mMargin;
            canvasYTranslation = 0;
            aCanvas.save();
            aCanvas.translate(canvasXTranslation, canvasYTranslation);
            innerDrawable.draw(aCanvas);
            aCanvas.restore();
        }
    }

    /**
     * The same alpha is applied to both the text paint and the inner drawable.
     */
    public void setAlpha(int alpha) {
        if (mTextPaint.getAlpha() != alpha) {
            mTextPaint.setAlpha(alpha);
        }
        if(innerDrawable != null)
            innerDrawable.setAlpha(alpha);
    }

    public int getOpacity() {
        // Reported as translucent whatever the content, since text edges are anti-aliased.
        return PixelFormat.TRANSLUCENT;
    }

    public void setColorFilter(ColorFilter cf) {
        // The same filter is applied to both the text and the inner drawable. Passing null clears
        // it from both.
        if (mTextPaint.getColorFilter() != cf) {
            mTextPaint.setColorFilter(cf);
        }
        if(innerDrawable != null)
            innerDrawable.setColorFilter(cf);
    }
}
