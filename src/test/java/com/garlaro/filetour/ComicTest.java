package com.garlaro.filetour;

import static com.garlaro.filetour.PlayListTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.garlaro.filetour.UTIL.QImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the comic page viewer, its pages from the site and its swipes. */
@RunWith(RobolectricTestRunner.class)
public class ComicTest {
    static final String PAGE = "GET /image.php?fno=56562562&fhs=qMWTQNBAsJ99CnnI1pzy7mjJ8&page=";
    QComicLayout comic;

    @Test
    public void pagesLoadAndSwipesTurnThem() throws Exception {
        App.site();
        MainActivity main = App.start(new Intent(Intent.ACTION_MAIN), true).get();
        long mark = App.siteMark();
        comic = new QComicLayout(main);
        main.addContentView(comic, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        assertTrue(App.until(() -> center().getDrawable() != null, 5000));
        Bitmap b = ((BitmapDrawable) center().getDrawable()).getBitmap();
        assertEquals(90, b.getWidth());
        assertEquals(128, b.getHeight());
        assertEquals("-2,-1,0,1,2", pages());
        assertTrue(App.until(() -> log(mark).contains(PAGE + "0 ") && log(mark).contains(PAGE + "1 ") && log(mark).contains(PAGE + "2 "), 5000));
        assertFalse(log(mark).contains(PAGE + "3 "));

        // a fling to the left shows the next page, and the view that left fetches the page beyond
        fling(-1);
        assertEquals("-1,0,1,2,3", pages());
        assertEquals(0f, center().getTranslationX(), 0f);
        assertTrue(App.until(() -> log(mark).contains(PAGE + "3 "), 5000));
        fling(1);
        assertEquals("-2,-1,0,1,2", pages());
        fling(1); // it stops at page 0
        assertEquals("-2,-1,0,1,2", pages());
    }

    // The page index of each of the five views, left to right; the middle one is on screen.
    String pages() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) sb.append(i > 0 ? "," : "").append(((QImageView) comic.getChildAt(i)).m_idx);
        return sb.toString();
    }

    QImageView center() {
        return (QImageView) comic.getChildAt(2);
    }

    // A horizontal fling across the middle of the viewer: dir -1 to the left, 1 to the right.
    void fling(int dir) {
        long t = SystemClock.uptimeMillis();
        float x = comic.getWidth() / 2f, y = comic.getHeight() / 2f, step = comic.getWidth() / 6f * dir;
        comic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - step, y, 0));
        comic.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        comic.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + step, y, 0));
        App.run(400);
    }
}
