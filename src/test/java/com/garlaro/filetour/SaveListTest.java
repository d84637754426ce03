/*
 * Robolectric tests of the download layout over a save list seeded directly: open copies the
 * sample media twice into the storage directory, inserts four download rows and opens the layout
 * by deep link. Category and state spinners filter the rows, and shownRows reads which child views
 * of the list are visible, so the tall screen qualifier keeps every row a child. row finds a child
 * by file id whether shown or not, checked reports the ticked items, and click waits 200 ms after
 * each click so posted work lands before the next check. State strings come from
 * DownloadTest.states, where 4 goes with rows labelled 완료 and 1 with 대기.
 */
package com.garlaro.filetour;

import static com.garlaro.filetour.DownloadTest.field;
import static com.garlaro.filetour.DownloadTest.listed;
import static com.garlaro.filetour.DownloadTest.states;
import static com.garlaro.filetour.DownloadTest.texts;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.garlaro.filetour.SaveList.QDownloadLayout;
import com.garlaro.filetour.UTIL.QAlertDlg;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QExternalStorage;
import com.garlaro.filetour.UTIL.QUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Job 7: the save list's filters, select all, delete, add to playlist and play. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // every row of the list on screen
public class SaveListTest {
    /**
     * Set by open, which every test calls first.
     */
    private QDownloadLayout dl;
    private File dir;

    /** A save list left by earlier downloads: 1001 and 1004 complete, 2001 and 1003 waiting; then the app opens it. */
    private MainActivity open() throws Exception {
        App.site();
        QExternalStorage.getInstance().init();
        // The rows below point at this directory, so it is created before the files are copied in.
        dir = new File(QUtil.getInstance().getPath(false));
        dir.mkdirs();
        // Only 1001 and 1004 get a file, both copies of the same sample.
        Files.copy(new File(DownloadTest.MEDIA, "sea.mp4").toPath(), new File(dir, "Blue Sea.mp4").toPath());
        Files.copy(new File(DownloadTest.MEDIA, "sea.mp4").toPath(), new File(dir, "Sea Preview.mp4").toPath());
        QDataBase.getInstance().init(RuntimeEnvironment.getApplication());
        String[][] rows = {{"1001", "Blue Sea.mp4", "영화"}, {"2001", "City Walk.mp4", "방송"}, {"1003", "Long Road.mp4", "기타"}, {"1004", "Sea Preview.mp4", "기타"}};
        for (String[] r : rows) {
            QDataBase.content c = new QDataBase.content();
            // The four rows share every value except id, name and category.
            c.setContent(QDataBase.DOWNLOAD_GROUP_NAME, "u1", r[0], "101", dir.getPath(), r[1], "5", 4136, 0, "20991231235959", r[2], "", 0, "b1");
            QDataBase.getInstance().insertList(c);
        }
        MainActivity a = App.start(new Intent(Intent.ACTION_VIEW, Uri.parse("filetour://open?type=savelist")), true).get();
        dl = a.m_layout.m_downloadLayout;
        return a;
    }

    /**
     * Filtering hides rows rather than removing them, so only children whose visibility is VISIBLE
     * count.
     */
    private List<String> shownRows() {
        List<String> r = new ArrayList<>();
        ListView lv = field(dl, "m_listView");
        for (int i = 0; i < lv.getChildCount(); i++)
            if (lv.getChildAt(i).getVisibility() == View.VISIBLE) r.add(((QListItemView) lv.getChildAt(i)).getContent().m_fileidx);
        return r;
    }

    /**
     * Unlike shownRows, this matches hidden rows too; an id with no child ends in an
     * AssertionError naming it.
     */
    private QListItemView row(String fileidx) {
        ListView lv = field(dl, "m_listView");
        for (int i = 0; i < lv.getChildCount(); i++)
            if (((QListItemView) lv.getChildAt(i)).getContent().m_fileidx.equals(fileidx)) return (QListItemView) lv.getChildAt(i);
        throw new AssertionError(fileidx);
    }

    /**
     * The 200 ms run lets work posted by the click finish before the caller checks.
     */
    private void click(Object owner, String button) {
        ((View) field(owner, button)).performClick();
        App.run(200);
    }

    /** Ticks the row, presses delete, and confirms in the dialog. */
    private void delete(String fileidx) {
        click(row(fileidx), "m_btnCheck");
        click(dl, "m_btnDelete");
        QAlertDlg dlg = QUtil.getInstance().getGlobalAlertDlg();
        // The dialog must be visible before OK is pressed, so a delete that never asked fails
        // here.
        assertEquals(View.VISIBLE, dlg.getVisibility());
        assertTrue(texts(dlg).contains("선택 한 컨텐츠를\n삭제하시겠습니까?"));
        click(dlg, "m_btn_ok");
    }

    @Test
    public void filtersSelectAllAndAddToPlaylist() throws Exception {
        open();
        assertEquals(View.VISIBLE, dl.getVisibility());
        // With no filter, rows appear in insertion order.
        assertEquals(List.of("1001", "2001", "1003", "1004"), shownRows());
        Spinner cate = field(dl, "m_spinnerCate"), state = field(dl, "m_spinnerDownstate");
        cate.setSelection(1); // 영화
        App.run(200);
        assertEquals(List.of("1001"), shownRows());
        // 1001 is the only 영화 row and it is complete, so the two filters together show nothing.
        state.setSelection(1); // 대기
        App.run(200);
        assertEquals(List.of(), shownRows());
        cate.setSelection(0); // 전체
        App.run(200);
        assertEquals(List.of("2001", "1003"), shownRows());
        state.setSelection(3); // 완료
        App.run(200);
        // Only the complete rows remain under 완료, both with a file on disk.
        assertEquals(List.of("1001", "1004"), shownRows());

        // select all checks only the shown rows, and only those go to the add-to-group overlay
        click(dl, "m_btnCheck");
        // Only the two shown rows are ticked.
        assertEquals("1001 1004", checked());
        click(dl, "m_btnAddPlaylist");
        View overlay = QUtil.getInstance().getGlobalPlayListAddGroupLayout();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(texts(overlay).contains("재생목록에 담기"));
        // The overlay's content array holds exactly the two ticked rows, both in state 4.
        assertEquals("1001:4 1004:4", states(field(overlay, "m_contentArray")));
        // Handing the rows to the overlay clears every tick.
        assertEquals("", checked());
    }

    /**
     * Walks listed(dl), hidden rows included, and joins ticked ids with spaces; trim makes the
     * result "" when nothing is ticked.
     */
    private String checked() {
        StringBuilder sb = new StringBuilder();
        for (QDataBase.content c : listed(dl)) if (row(c.m_fileidx).getItem().isChecked()) sb.append(c.m_fileidx).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void selectAllAndDeleteLeaveHiddenRows() throws Exception {
        open();
        Spinner cate = field(dl, "m_spinnerCate");
        cate.setSelection(5); // 기타: 1003 and 1004
        App.run(200);
        click(dl, "m_btnCheck");
        // Select all under 기타 ticks both 1003 and 1004, even though 1003 has no file yet.
        assertEquals("1003 1004", checked());
        click(dl, "m_btnDelete");
        click(QUtil.getInstance().getGlobalAlertDlg(), "m_btn_ok");
        // Both rows leave the list and the database; the file of 1004 is deleted, and the file of
        // 1001, not selected, stays.
        assertEquals("1001:4 2001:1", states(listed(dl)));
        assertEquals("1001:4 2001:1", states(QDataBase.getInstance().getSaveList(QDataBase.DOWNLOAD_GROUP_NAME)));
        assertTrue(new File(dir, "Blue Sea.mp4").exists());
        assertFalse(new File(dir, "Sea Preview.mp4").exists());

        cate.setSelection(4); // 성인: nothing shown, so nothing to delete
        App.run(200);
        click(dl, "m_btnCheck");
        click(dl, "m_btnDelete");
        // With no visible rows, select all ticks nothing and delete only shows a toast.
        assertEquals("선택된 컨텐츠가 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("1001:4 2001:1", states(listed(dl)));

        cate.setSelection(0); // 전체
        App.run(200);
        assertEquals(List.of("1001", "2001"), shownRows());
        // The progress label shows 완료 for a complete row and 대기 for a waiting one.
        assertEquals("완료", ((android.widget.TextView) field(row("1001"), "m_progressInfo")).getText().toString());
        assertEquals("대기", ((android.widget.TextView) field(row("2001"), "m_progressInfo")).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // the start command's phone, with text measured as drawn
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerRowFitsAPhone() throws Exception {
        open();
        View delete = field(dl, "m_btnDelete");
        // The delete button's right edge must fall inside its parent on a 360dp-wide phone.
        assertTrue(delete.getRight() <= ((View) delete.getParent()).getWidth());
    }

    @Test
    public void playThenDelete() throws Exception {
        MainActivity a = open();
        // Deleting 1004 leaves 1003 still waiting and removes its file.
        delete("1004");
        assertEquals("1001:4 2001:1 1003:1", states(listed(dl)));
        assertEquals("1001:4 2001:1 1003:1", states(QDataBase.getInstance().getSaveList(QDataBase.DOWNLOAD_GROUP_NAME)));
        assertFalse(new File(dir, "Sea Preview.mp4").exists());

        // Clicking the file name plays 1001, the 5000 ms sample.
        row("1001").m_filenameView.performClick();
        assertTrue(App.until(() -> a.m_layout.m_playerView.isPlaying() && a.m_layout.m_playerView.getDuration() == 5000, 3000));
        // The row that is playing is refused: a toast, and both its row and its file stay.
        delete("1001");
        assertTrue(ShadowToast.showedToast("현재 재생 중인 컨텐츠는\n 삭제 할 수 없습니다."));
        assertEquals("1001:4 2001:1 1003:1", states(listed(dl)));
        assertTrue(new File(dir, "Blue Sea.mp4").exists());
    }

    @Test
    public void deleteRefusedWhileDownloading() throws Exception {
        open();
        // The latch holds the notification step of DownloadTest.Notis, so 2001 stays mid-download
        // while the delete is tried; finally releases it and clears the static even when an
        // assertion fails, so later tests are not blocked.
        DownloadTest.Notis.gate = new CountDownLatch(1);
        try {
            click(row("2001"), "m_btnDown");
            // Index 1 is 2001 in list order; state 3 marks it as downloading.
            assertTrue(App.until(() -> listed(dl).get(1).m_downstate == 3, 3000));
            delete("2001");
            assertTrue(ShadowToast.showedToast("현재 다운로드 중인 컨텐츠는\n 삭제 할 수 없습니다."));
        } finally {
            DownloadTest.Notis.gate.countDown();
            DownloadTest.Notis.gate = null;
        }
        // After release it completes, and the file has the site's 4864 bytes, not the 4136 the row
        // was seeded with.
        assertTrue(App.until(() -> listed(dl).get(1).m_downstate == 4, 3000));
        assertEquals(4864, new File(dir, "City Walk.mp4").length());
    }
}
