/*
 * Tests the full-screen player's now-playing list and its next and previous buttons. The first
 * test moves checked rows, selects all, deletes, toggles continuous play, and compares the list's
 * order with data.db and with the playlist screen. The second test steps through a mixed list and
 * checks wrapping and the end of a clip, with continuous play on and then off. The list field is
 * shared by the check and press helpers, so each test sets it before calling them.
 */
package com.garlaro.filetour;

import static com.garlaro.filetour.PlayerTest.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.garlaro.filetour.QPlayer.QNowPlayListLayout;
import com.garlaro.filetour.QPlayer.QPlayerControlViewFull;
import com.garlaro.filetour.QPlayer.QPlayerView;
import com.garlaro.filetour.UTIL.QDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The now-playing list of the full-screen player (job 10), and next/previous with continuous play. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayListTest {
    QNowPlayListLayout list;

    void check(int row) {
        // A short run lets the list lay out its rows before a row is fetched by position. The
        // row's first child is its check control.
        App.run(100);
        ((ViewGroup) list.getListView().getChildAt(row)).getChildAt(0).performClick();
    }

    /**
     * After the click, the whole shown order is asserted, not just the moved row.
     */
    void press(String button, String expected) {
        click(list, button);
        assertEquals(expected, listOrder());
    }

    /**
     * The group's saved order as a string of ids, read back from data.db.
     */
    static String saved() { return order(QDataBase.getInstance().getSaveList(GROUP)); }

    @Test
    public void checkedRowsMoveAndAreDeletedAndTheOrderIsSaved() throws Exception {
        QMainLayout m = stream("101", "1001").get().m_layout;
        QPlayerView p = m.m_playerView;
        list = p.getControlView().getControlFull().getPlayListLayout();
        m.setFull(true);
        tap(p, p.getWidth() / 2, p.getHeight() / 4, SystemClock.uptimeMillis());
        App.run(300);
        click(p.getControlView().getControlFull(), "m_btnPlaylist");
        App.run(100);
        assertTrue(list.isShown());
        // Four rows are shown, including the expired 1002.
        assertEquals(4, list.getListView().getChildCount());

        check(2); // Long Road (1003); the expired 1002 left data.db when its row showed
        press("m_btnPlaylistTop", "1003,1001,1002,1004");
        // The list still shows 1002 but the saved order has no entry for it, so the saved string
        // skips it.
        assertEquals("1003,1001,1004", saved());
        // Down moves 1003 one row lower, Bottom moves it to the end, and Up moves it back one row,
        // which gives the starting order again.
        press("m_btnPlaylistDown", "1001,1003,1002,1004");
        press("m_btnPlaylistBottom", "1001,1002,1004,1003");
        press("m_btnPlaylistUp", "1001,1002,1003,1004");
        assertEquals("1001,1003,1004", saved());
        // The playlist screen's list shows the same saved order.
        assertEquals(saved(), listOrder(m.m_playlistLayout.getListView().getItemList())); // the playlist screen too

        click(list, "m_btnSelectAll");
        for (int i = 0; i < 4; i++) assertTrue(((QListItem) list.getListView().getItemList().getItem(i)).isChecked());
        // A second press of select all clears every check, so only row 3 (1004) is checked for the
        // delete below.
        click(list, "m_btnSelectAll");
        check(3);
        press("m_btnPlaylistDelete", "1001,1002,1003");
        // After the delete, the saved order keeps only 1001 and 1003.
        assertEquals("1001,1003", saved());

        click(list, "m_btnContinuePlay");
        assertFalse(list.isContinuePlay());
        click(list, "m_btnContinuePlay");
        // Continuous play starts on, and each press toggles it.
        assertTrue(list.isContinuePlay());

        // laid out from XML, the list keeps the layout's attributes
        assertEquals(0.5f, new QNowPlayListLayout(m.getContext(), Robolectric.buildAttributeSet().addAttribute(android.R.attr.alpha, "0.5").build()).getAlpha(), 0);

        click(list, "m_btnPlaylistAdd"); // to the playlist screen, out of full screen
        assertEquals(QMainLayout.SHOW_TYPE_PLAYLIST, m.getShowType());
        assertTrue(m.m_playlistLayout.isShown());
        // Adding goes to the playlist screen and leaves full screen.
        assertFalse(p.isFull());
    }

    @Test
    public void nextAndPreviousWrapAndTheEndGoesOnOnlyWithContinuousPlay() throws Exception {
        ActivityController<MainActivity> c = stream("101", "1003");
        QPlayerView p = c.get().m_layout.m_playerView;
        p.pause(); // held near its start, so coming back to it later offers no resume
        QPlayerControlViewFull full = p.getControlView().getControlFull();
        list = full.getPlayListLayout();
        plays(p, "2001", () -> c.newIntent(link("102", "2001"))); // list: 1001, 1002 (expired), 1003, 1004, 2001
        assertTrue(list.isContinuePlay());
        // Next from the last entry, 2001, wraps to the first, 1001, and Previous from 1001 wraps
        // back to 2001.
        plays(p, "1001", () -> click(full, "m_btnNext"));
        plays(p, "2001", () -> click(full, "m_btnPrev"));
        plays(p, "1001", () -> click(full, "m_btnNext"));
        plays(p, "1003", () -> App.run(5000)); // the end of 1001 goes on, past the expired 1002

        // Continuous play was on (see above), so this press turns it off.
        click(list, "m_btnContinuePlay");
        // Previous from 1003 goes to 1001, passing over the expired 1002. A second press at the
        // first entry no longer wraps and shows a toast instead.
        plays(p, "1001", () -> click(full, "m_btnPrev"));
        click(full, "m_btnPrev");
        assertEquals("이전 재생 목록이 없습니다.", toast());
        App.run(5500); // the end of 1001 stops there
        assertFalse(p.isPlaying());
        // With continuous play off, the end of 1001 leaves the player stopped at position 0 on the
        // same item.
        assertEquals(0, p.getCurrentTime());
        assertEquals("1001", p.getControlView().getIsPlayItem().m_fileidx);
        plays(p, "2001", () -> c.newIntent(link("102", "2001")));
        click(full, "m_btnNext");
        // Next at the last entry also stops at the end of the list, and 2001 keeps playing.
        assertEquals("다음 재생 목록이 없습니다.", toast());
        assertTrue(playing(p, "2001"));
    }
}
