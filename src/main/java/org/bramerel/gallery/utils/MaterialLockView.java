/*
 * Keeps the drawn pattern as an ordered list of shared Cell objects plus a 3 by 3 taken grid, both
 * fed by onTouchEvent. A down clears them and hit-tests the touch point; moves and the final up
 * walk the path through moveTo and hitAt. The up then reports the pattern as a Cell list and a
 * digit string. onDraw reads the same state, so every handled event ends with invalidate. The
 * caller judges the pattern and may call setDisplayMode(Wrong) or clearPattern; the next down
 * resets both.
 */
package org.bramerel.gallery.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pattern lock: a 3 by 3 grid of dots on which the user draws a pattern with a finger.
 * Dot n (1..9) is at row (n-1)/3, column (n-1)%3; its centre is the centre of its cell,
 * a cell being a third of the view's width and height. A dot is taken when the finger passes
 * within a third of a cell of its centre; each dot is taken at most once, in drawn order.
 */
public class MaterialLockView extends View {

    private static final int COLOR_DOT = 0xFF9E9E9E;
    private static final int COLOR_CORRECT = 0xFF2196F3;
    private static final int COLOR_WRONG = 0xFFF44336;

    public enum DisplayMode {
        Correct, Wrong
    }

    public static final class Cell {
        /**
         * Built once in the static block, and the constructor is private, so a pattern always
         * holds the one shared instance for each dot.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public static abstract class PatternListener {
        public void onPatternStart() {
        }

        public void onPatternDetected(List<Cell> pattern, String simplePattern) {
        }
    }

    private final ArrayList<Cell> pattern = new ArrayList<>();
    /**
     * Set at the moment a cell is appended to pattern, so a dot cannot be taken twice;
     * clearPattern swaps in a fresh array.
     */
    private boolean[][] taken = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inProgress;
    /**
     * The last finger position: where the next moveTo segment starts, and where the trailing line
     * in onDraw ends.
     */
    private float lastX, lastY;

    public MaterialLockView(Context context) {
        super(context);
        init();
    }

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        taken = new boolean[3][3];
        inProgress = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // a side left free (wrap_content) takes the other one, so the grid stays square
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // For example, width 900 AT_MOST and height 1600 AT_MOST give side 900 and a 900 by 900
        // view; width EXACTLY 900 with height UNSPECIFIED gives a height of 900.
        int side = widthMode == MeasureSpec.UNSPECIFIED ? height
                : heightMode == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? width : side,
                heightMode == MeasureSpec.EXACTLY ? height : side);
    }

    private float centerX(int column) {
        return getWidth() * (column + 0.5f) / 3f;
    }

    private float centerY(int row) {
        return getHeight() * (row + 0.5f) / 3f;
    }

    private float hitRadius() {
        // A cell is a third of the side and the hit radius a third of a cell: a 900 px view has
        // 300 px cells, centres at 150, 450 and 750, and a 100 px hit radius.
        return Math.min(getWidth(), getHeight()) / 9f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                // A red wrong pattern returns to the normal colour as soon as a new stroke begins.
                displayMode = DisplayMode.Correct;
                if (getParent() != null) {
                    // Stops a parent such as CustomViewPager from taking the stroke as a swipe;
                    // the request is released on up.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastX = event.getX();
                lastY = event.getY();
                inProgress = true;
                hitAt(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or up that no down in this view started is ignored, but returning true
                // still consumes it.
                if (!inProgress) {
                    return true;
                }
                // A move event can carry several batched samples; replaying them in order makes a
                // fast stroke take dots in the order it passed them.
                for (int h = 0; h < event.getHistorySize(); h++) {
                    moveTo(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                moveTo(event.getX(), event.getY());
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    inProgress = false;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (!pattern.isEmpty() && listener != null) {
                        StringBuilder simplePattern = new StringBuilder();
                        for (Cell cell : pattern) {
                            // Maps a dot to 1..9 as row*3+column+1, so the top row from left to
                            // right and then the centre gives "1235".
                            simplePattern.append(cell.row * 3 + cell.column + 1);
                        }
                        // A copy is passed, so a later clearPattern does not empty the list the
                        // listener kept.
                        listener.onPatternDetected(new ArrayList<>(pattern), simplePattern.toString());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped without calling the listener.
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    // follows the finger from the last point in small steps, so no dot passed over between two samples is missed
    private void moveTo(float x, float y) {
        // Half the hit radius, at least 1 px: in a 900 px view the step is 50 px, small enough
        // that no 100 px hit circle lies between two checked points.
        float step = Math.max(1f, hitRadius() / 2f);
        // When the point has not moved, steps is 0 and the loop does not run, so nothing is
        // divided by zero.
        int steps = (int) Math.ceil(Math.hypot(x - lastX, y - lastY) / step);
        for (int i = 1; i <= steps; i++) {
            hitAt(lastX + (x - lastX) * i / steps, lastY + (y - lastY) * i / steps);
        }
        lastX = x;
        lastY = y;
    }

    private void hitAt(float x, float y) {
        float radius = hitRadius();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                if (!taken[r][c] && Math.hypot(x - centerX(c), y - centerY(r)) <= radius) {
                    taken[r][c] = true;
                    pattern.add(Cell.CELLS[r][c]);
                    // Fires once per pattern, when its first dot is taken, which may be after the
                    // down rather than on it.
                    if (pattern.size() == 1 && listener != null) {
                        listener.onPatternStart();
                    }
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        // In a 900 px view, dots are drawn with a 30 px radius, taken dots with 60 px, and the
        // lines are 30 px wide.
        float dotRadius = Math.min(getWidth(), getHeight()) / 30f;
        pathPaint.setColor(color);
        pathPaint.setStrokeWidth(dotRadius);
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), pathPaint);
        }
        // The line to the finger is drawn only while a stroke is in progress, so it disappears on
        // up or cancel.
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), lastX, lastY, pathPaint);
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // after a wrong pattern all dots stay red until the next one is started
                dotPaint.setColor(taken[r][c] || displayMode == DisplayMode.Wrong ? color : COLOR_DOT);
                canvas.drawCircle(centerX(c), centerY(r), taken[r][c] ? dotRadius * 2 : dotRadius, dotPaint);
            }
        }
    }
}
