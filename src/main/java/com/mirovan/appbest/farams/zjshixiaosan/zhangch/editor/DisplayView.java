/*
 * Draws one vertical line per pixel column. setFrames stores the levels and their range, and
 * onDraw maps each column through pixelToFrame, scaling the line's half-height to that range. The
 * editor sets scale, position and selection through setters that each redraw. It uses
 * frameToPixel, pixelToFrame and maxPosition to place markers and to keep scrolling within the
 * track.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the level of each MPEG frame over time, the selection in another colour. At scale 0 the
 * whole track fits the width, each step up doubles it; position is the first pixel shown.
 */
public class DisplayView extends View {
    private final Paint framePaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private int[] levels = new int[0];
    private int count;
    private int minLevel;
    private int maxLevel;
    private int scale;
    private int position;
    private int selectionStart;
    private int selectionEnd;

    public DisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.GRAY);
        selectedPaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
        setBackgroundColor(Color.BLACK);
    }

    void setFrames(int[] levels, int count) {
        this.levels = levels;
        this.count = count;
        // Starting at 255 and 0 lets the loop narrow both bounds; with a count of 0 they stay
        // crossed and onDraw draws nothing.
        minLevel = 255;
        maxLevel = 0;
        for (int i = 0; i < count; i++) {
            minLevel = Math.min(minLevel, levels[i]);
            maxLevel = Math.max(maxLevel, levels[i]);
        }
        invalidate();
    }

    void setScale(int scale) {
        this.scale = scale;
        invalidate();
    }

    void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    int getPosition() {
        return position;
    }

    void setSelection(int startFrame, int endFrame) {
        selectionStart = startFrame;
        selectionEnd = endFrame;
        invalidate();
    }

    /**
     * Pixels of the whole track at the current scale.
     */
    int totalPixels() {
        // For example, a view 1080 px wide at scale 3 gives 8640 px.
        return getWidth() << scale;
    }

    /**
     * The largest position that still fills the view.
     */
    int maxPosition() {
        return Math.max(0, totalPixels() - getWidth());
    }

    int frameToPixel(int frame) {
        // The long product keeps frame times pixels from overflowing int; an empty track maps
        // every frame to 0.
        return count == 0 ? 0 : (int) ((long) frame * totalPixels() / count);
    }

    int pixelToFrame(int pixel) {
        int total = totalPixels();
        if (total == 0) return 0;
        // Clamped to 0..count. With 8640 px and 4000 frames, pixel 4320 gives frame 2000.
        return (int) Math.max(0, Math.min(count, (long) pixel * count / total));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int middle = getHeight() / 2;
        for (int x = 0; x < getWidth(); x++) {
            int frame = pixelToFrame(position + x);
            // Columns past the last frame stay blank.
            if (frame >= count) break;
            // Half-heights run from 1 to middle. With middle 100, levels 40..120 and a level of
            // 80, the half-height is 1 + 99 * 40 / 80 = 50; equal levels all draw 1.
            int height = (maxLevel == minLevel) ? 1
                    : 1 + (middle - 1) * (levels[frame] - minLevel) / (maxLevel - minLevel);
            // The selection is half-open: startFrame is included, endFrame is not.
            Paint paint = (frame >= selectionStart && frame < selectionEnd) ? selectedPaint : framePaint;
            canvas.drawLine(x, middle - height, x, middle + height, paint);
        }
    }
}
