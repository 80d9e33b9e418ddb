package com.bradaza.cywjavalib;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A HUD label: a TextView that keeps the font sizes the game switches between, and draws outer
 * shadows behind its text and inner shadows inside its glyphs.
 */
public class CYWTextView extends TextView {

    private int minFontSize;
    private int maxFontSize;
    private final ArrayList<Shadow> outerShadows = new ArrayList<>();
    private final ArrayList<Shadow> innerShadows = new ArrayList<>();
    /** While true, the colour changes made to draw the shadows ask for no new drawing pass. */
    private boolean drawingShadows;

    private static class Shadow {
        final float radius;
        final float dx;
        final float dy;
        final int color;

        Shadow(float radius, float dx, float dy, int color) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }
    }

    public CYWTextView(Context context) {
        super(context);
    }

    public int getMinFontSize() {
        return minFontSize;
    }

    public void setMinFontSize(int minFontSize) {
        this.minFontSize = minFontSize;
    }

    public int getMaxFontSize() {
        return maxFontSize;
    }

    public void setMaxFontSize(int maxFontSize) {
        this.maxFontSize = maxFontSize;
    }

    public void addOuterShadow(float radius, float dx, float dy, int color) {
        outerShadows.add(new Shadow(radius, dx, dy, color));
        invalidate();
    }

    public void clearOuterShadows() {
        outerShadows.clear();
        invalidate();
    }

    public void addInnerShadow(float radius, float dx, float dy, int color) {
        innerShadows.add(new Shadow(radius, dx, dy, color));
        invalidate();
    }

    public void clearInnerShadows() {
        innerShadows.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawingShadows = true;
        int textColor = getCurrentTextColor();
        for (Shadow shadow : outerShadows) {
            getPaint().setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
            super.onDraw(canvas);
        }
        getPaint().clearShadowLayer();
        super.onDraw(canvas);
        for (Shadow shadow : innerShadows) {
            // The blur is kept inside the glyphs' edges, moved by the shadow's offset.
            setTextColor(shadow.color);
            getPaint().setMaskFilter(new BlurMaskFilter(shadow.radius, BlurMaskFilter.Blur.INNER));
            canvas.save();
            canvas.translate(shadow.dx, shadow.dy);
            super.onDraw(canvas);
            canvas.restore();
        }
        getPaint().setMaskFilter(null);
        setTextColor(textColor);
        drawingShadows = false;
    }

    @Override
    public void invalidate() {
        if (!drawingShadows) {
            super.invalidate();
        }
    }
}
