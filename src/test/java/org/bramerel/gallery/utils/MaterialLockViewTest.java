/*
 * Tests MaterialLockView on its own. The view is measured and laid out at 300 by 300 pixels so its
 * nine dots have positions. A listener records how many patterns start and what the last detected
 * pattern was, while Host.draw strokes across dots given by their numbers. The tests check that
 * cells come back in drawn order, that repeated dots are dropped and dots passed over are added,
 * and that a touch off the dots does nothing. They also check the Wrong display colour, read
 * through a Canvas that records circle colours.
 */
package org.bramerel.gallery.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bramerel.gallery.Host;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pattern rules: dots joined in drawn order, each once, reported as their numbers 1 to 9. */
@RunWith(RobolectricTestRunner.class)
public class MaterialLockViewTest {
    /**
     * The listener fills in this field, cells and simple; starts counts onPatternStart calls
     * across the whole test.
     */
    private MaterialLockView lock;
    private List<MaterialLockView.Cell> cells;
    private String simple;
    private int starts;

    @Before
    public void setUp() {
        lock = new MaterialLockView(Host.install());
        // The view needs an exact size and layout before touches can land on any dot.
        lock.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, 300, 300);
        lock.setOnPatternListener(new MaterialLockView.PatternListener() {
            @Override
            public void onPatternStart() {
                starts++;
            }

            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String simplePattern) {
                cells = pattern;
                simple = simplePattern;
            }
        });
    }

    /**
     * Resets simple to null first, so a stroke that detects no pattern returns null instead of the
     * previous result.
     */
    private String draw(String dots) {
        simple = null;
        Host.draw(lock, dots);
        return simple;
    }

    /** The colours of the nine dots as the view draws them. */
    private Set<Integer> dotColours() {
        // A Set keeps only distinct colours, so its size counts how many different dot colours are
        // drawn.
        final Set<Integer> colours = new HashSet<>();
        lock.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colours.add(paint.getColor());
            }
        });
        return colours;
    }

    @Test
    public void cellsAndStringFollowTheDrawnOrder() {
        assertEquals("3576", draw("3576"));
        assertEquals(1, starts);
        // Dot n sits at row (n-1)/3 and column (n-1)%3: 3 gives (0,2), 5 gives (1,1), 7 gives
        // (2,0) and 6 gives (1,2).
        int[][] expected = {{0, 2}, {1, 1}, {2, 0}, {1, 2}};
        assertEquals(4, cells.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], cells.get(i).row);
            assertEquals(expected[i][1], cells.get(i).column);
        }
    }

    @Test
    public void aDotIsTakenOnceAndDotsPassedOverAreJoined() {
        // The stroke returns over 2 and 1, which are already taken, so only 1, 2 and 3 remain.
        assertEquals("123", draw("12321"));
        // Going from 1 to 9 crosses the centre dot 5, which is added in between; likewise 7 to 3
        // picks up 5 before 3, then 8 follows.
        assertEquals("159", draw("19"));
        assertEquals("7538", draw("738"));
        // Three strokes give three starts, one per pattern, whatever dots each one picks up.
        assertEquals(3, starts);
    }

    @Test
    public void aTouchAwayFromTheDotsReportsNothing() {
        long t = SystemClock.uptimeMillis();
        // (2,2) is in the corner of the 300-pixel view, away from every dot, so no pattern starts
        // and nothing is reported.
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, 2, 2, 0));
        assertNull(simple);
        assertEquals(0, starts);
    }

    @Test
    public void wrongIsDrawnInItsOwnColourUntilTheNextPattern() {
        draw("123");
        Set<Integer> correct = dotColours();
        // A correct pattern draws its circles in two distinct colours.
        assertEquals(2, correct.size());
        lock.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
        // The Wrong colour stays after clearPattern: only one colour is drawn, and the correct
        // drawing never used it.
        lock.clearPattern();
        Set<Integer> wrong = dotColours();
        assertEquals(1, wrong.size());
        assertFalse(correct.containsAll(wrong));
        // Drawing a new pattern brings back exactly the correct colours, so the Wrong mode lasts
        // only until then.
        draw("123");
        assertEquals(correct, dotColours());
    }
}
