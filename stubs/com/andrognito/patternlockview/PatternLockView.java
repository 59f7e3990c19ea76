// Stand-in for patternlockview's PatternLockView; the library is not served. A 3x3 grid of plain
// dots: touching down or moving over a dot adds it to the pattern once, lifting completes it.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatternLockView extends View {

    /** Dots per row and per column. */
    public static final int SIZE = 3;

    /**
     * One dot of the grid.
     */
    public static class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    // Indexed by row * SIZE + column
    private final boolean[] selected = new boolean[SIZE * SIZE];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void clearPattern() {
        pattern.clear();
        Arrays.fill(selected, false);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / (float) SIZE;
        float cellHeight = getHeight() / (float) SIZE;
        float radius = Math.min(cellWidth, cellHeight) / 6;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                paint.setColor(selected[row * SIZE + column] ? Color.BLUE : Color.LTGRAY);
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight, radius, paint);
            }
        }
    }

    /**
     * A new touch clears the previous pattern (listeners hear onCleared()) before drawing starts. Nothing
     * is taken while the view is disabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                for (PatternLockViewListener listener : listeners) {
                    listener.onCleared();
                    listener.onStarted();
                }
                selectDotAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                selectDotAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                for (PatternLockViewListener listener : listeners) {
                    listener.onComplete(new ArrayList<>(pattern));
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * A touch counts for a dot when it is within a third of a cell of the dot's centre, so passing
     * close to a cell's edge selects nothing.
     */
    private void selectDotAt(float x, float y) {
        float cellWidth = getWidth() / (float) SIZE;
        float cellHeight = getHeight() / (float) SIZE;
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE || selected[row * SIZE + column]) {
            return;
        }
        if (Math.abs(x - (column + 0.5f) * cellWidth) > cellWidth / 3
                || Math.abs(y - (row + 0.5f) * cellHeight) > cellHeight / 3) {
            return;
        }
        selected[row * SIZE + column] = true;
        pattern.add(new Dot(row, column));
        invalidate();
        for (PatternLockViewListener listener : listeners) {
            listener.onProgress(new ArrayList<>(pattern));
        }
    }
}
