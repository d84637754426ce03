/*
 * Tests the playlist screen and the add-to-group overlay. Both the rows on screen and data.db are
 * checked, and db() reads the database through its own read-only connection. Most tests call
 * open(), which stores a group in data.db and opens the screen from the bottom bar; it also sets
 * the main, pl and spinner fields that select, btn, check and rows depend on. addToGroupOverlay
 * starts from a deep link instead and reads its own fields.
 */
package com.garlaro.filetour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlaro.filetour.QPlayList.QPlayListAddGroupLayout;
import com.garlaro.filetour.QPlayList.QPlayListLayout;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Jobs 11 and 12: the playlist screen and the add-to-group overlay; the list moves' saved order, the group rename. */
@RunWith(RobolectricTestRunner.class)
public class PlayListTest {
    MainActivity main;
    QPlayListLayout pl;
    Spinner spinner;

    @Test
    public void playlistScreen() throws Exception {
        open("여행", "1001", "1003", "2001");
        // The default group is selected until another is chosen.
        assertEquals("기본 재생목록", spinner.getSelectedItem());
        select("여행");
        assertEquals("1001,1003,2001", rows());

        // play a row: its group becomes the now-playing list and its urlinfo is asked for
        long mark = App.siteMark();
        ((QListItemView) pl.getListView().getChildAt(1)).m_filenameView.performClick();
        assertTrue(App.until(() -> main.m_layout.m_playerView.isPlaying(), 5000));
        assertEquals("재생목록이 '여행' 그룹으로 변경되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("여행", QUtil.getInstance().getGlobalNowPlayListLayout().getGroupname());
        assertTrue(log(mark).contains("GET /mobile/contents/urlinfo/1003/u1/vod/b1/Y"));

        // edit mode shows the row checks and the move and delete buttons, and hides the spinner and group buttons
        View rename = f(pl, "m_btnRenameGroup");
        // Outside edit mode the rename button is shown. Entering edit mode hides it together with
        // the spinner.
        assertTrue(rename.isShown());
        btn("m_btnEdit");
        assertTrue(pl.isEditing());
        assertFalse(spinner.isShown());
        assertFalse(rename.isShown());
        // Row 0 (1001) is checked and moved down past 1003. It stays checked, so the delete that
        // follows removes it.
        check(0);
        btn("m_btnDown");
        expect("여행", "1003,1001,2001");
        btn("m_btnDelete");
        expect("여행", "1003,2001");
        btn("m_btnEdit");
        assertFalse(pl.isEditing());

        // deleting the group now playing asks first, then falls back to the default list
        btn("m_btnDeleteGroup");
        ViewGroup dlg = QUtil.getInstance().getGlobalAlertDlg();
        assertTrue(dlg.isShown());
        // Only after confirming is the group removed and playback moved to the default list.
        click(dlg, "확인");
        App.run(200);
        assertFalse(db("SELECT groupname FROM grouplist").contains("여행"));
        assertEquals("기본 재생목록", spinner.getSelectedItem());
        assertEquals("_nowplaylist_taej1b", QUtil.getInstance().getGlobalNowPlayListLayout().getGroupname());
    }

    @Test
    public void movesKeepSavedOrder() throws Exception {
        open("순서", "1001", "1003", "2001"); // A, B, C
        select("순서");
        btn("m_btnEdit");
        // B is checked and moved up, which gives B, A, C.
        check(1);
        btn("m_btnUp"); // B up
        expect("순서", "1003,1001,2001");
        // The check moved with B to row 0, so check(0) clears it and check(1) checks A.
        check(0);
        check(1);
        btn("m_btnUp"); // then A up: back to A, B
        expect("순서", "1001,1003,2001");
        // With only A checked, Bottom gives B, C, A and Top gives A, B, C.
        btn("m_btnBottom");
        expect("순서", "1003,2001,1001");
        btn("m_btnTop");
        expect("순서", "1001,1003,2001");
        // A is still checked, so check(0) clears it, and rows 1 and 2 (B and C) get checked.
        check(0);
        check(1);
        check(2);
        // B and C move up together past A, which gives B, C, A. Down then moves the block back to
        // A, B, C.
        btn("m_btnUp"); // a checked block moves as one
        expect("순서", "1003,2001,1001");
        btn("m_btnDown");
        expect("순서", "1001,1003,2001");
    }

    @Test
    public void renameGroupInBothTables() throws Exception {
        open("봄", "1001", "1003");
        select("봄");
        btn("m_btnRenameGroup");
        QPlayListAddGroupLayout overlay = QUtil.getInstance().getGlobalPlayListAddGroupLayout();
        EditText name = f(overlay, "m_editText");
        assertEquals("봄", name.getText().toString());
        // An empty name is refused with a toast, and the overlay stays open.
        name.setText("");
        click(overlay, "변경");
        assertEquals("이름을 입력해주세요", ShadowToast.getTextOfLatestToast());
        assertTrue(overlay.isShown());
        name.setText("여름");
        click(overlay, "변경");
        App.run(100);
        assertFalse(overlay.isShown());
        assertEquals("여름", spinner.getSelectedItem());
        assertFalse(db("SELECT groupname FROM grouplist").contains("봄"));
        assertTrue(db("SELECT groupname FROM grouplist").contains("여름"));
        // The old name has no rows left in savelist, and its rows carry the new name with their
        // order kept.
        assertEquals("", saved("봄"));
        assertEquals("1001:0,1003:1", saved("여름"));
    }

    @Test
    public void addToGroupOverlay() throws Exception {
        App.site();
        long mark = App.siteMark();
        // The addlist deep link opens the overlay once the board's downinfo has been fetched.
        App.start(new Intent(Intent.ACTION_VIEW, Uri.parse("filetour://open?type=addlist&userid=u1&boardidx=101&file_id=1001&buy_id=b1")), true);
        QPlayListAddGroupLayout overlay = QUtil.getInstance().getGlobalPlayListAddGroupLayout();
        assertTrue(App.until(overlay::isShown, 5000));
        assertTrue(log(mark).contains("GET /mobile/contents/downinfo/101/u1"));
        // Each group entry shows its name and item count as one text, which find must match
        // exactly.
        assertNotNull(find(overlay, "기본 재생목록\n0 개"));
        click(overlay, "새로 만들기");
        click(overlay, "생성");
        assertEquals("이름을 입력해주세요", ShadowToast.getTextOfLatestToast());
        ((EditText) f(overlay, "m_editText")).setText("주말");
        click(overlay, "생성");
        // Creating a group leaves the overlay open, so the new group can be chosen from it.
        assertTrue(overlay.isShown());
        click(overlay, "주말\n0 개");
        assertEquals("'주말' 그룹에 재생목록이 추가되었습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(overlay.isShown());
        // Choosing the group adds the board's four files in order, 1002 included, with saveorder
        // values 0 to 3.
        assertEquals("1001:0,1002:1,1003:2,1004:3", saved("주말"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // the start command's phone, with text measured as drawn
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerAndRowsReadOnAPhone() throws Exception {
        open("여행", "1001");
        select("여행");
        View edit = f(pl, "m_btnEdit"), deleteGroup = f(pl, "m_btnDeleteGroup");
        assertTrue(deleteGroup.isShown());
        // On a phone-sized screen the edit button must end inside its parent's width.
        assertTrue(edit.getRight() <= ((View) edit.getParent()).getWidth());
        // The file name is drawn in opaque 0xff333333.
        assertEquals(0xff333333, ((QListItemView) pl.getListView().getChildAt(0)).m_filenameView.getCurrentTextColor());
    }

    // Starts the app, stores a group with the given items and opens the playlist from the bottom bar.
    void open(String group, String... idx) throws Exception {
        App.site();
        main = App.start(new Intent(Intent.ACTION_MAIN), true).get();
        // The group is created first, and then each id is stored as a row in it with the same
        // fixed fields apart from its id and name.
        QDataBase.getInstance().insertGroup(group);
        for (String i : idx) {
            QDataBase.content c = new QDataBase.content();
            c.setContent(group, "u1", i, "101", "streaming", "Clip " + i + ".mp4", "5", 1000, 0, "20991231235959", "여행", "http://content.example/img/sea.png", 0, "b1");
            QDataBase.getInstance().insertList(c);
        }
        ((View) f(main.m_layout, "m_btnPlaylist")).performClick();
        App.run(200);
        pl = main.m_layout.m_playlistLayout;
        spinner = f(pl, "m_spinnerPlayList");
        assertTrue(pl.isShown());
    }

    void select(String group) {
        // Every matching position is selected, so the last match wins. If there is no match the
        // selection stays as it was and the assertion fails.
        for (int i = 0; i < spinner.getCount(); i++) if (group.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        App.run(200);
        assertEquals(group, spinner.getSelectedItem());
    }

    void btn(String name) throws Exception {
        ((View) f(pl, name)).performClick();
        App.run(100);
    }

    void check(int row) {
        ((ViewGroup) pl.getListView().getChildAt(row)).getChildAt(0).performClick();
    }

    /**
     * Reads the adapter rather than the child views, so it also covers rows that are not laid out.
     */
    String rows() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pl.getListView().getItemList().getCount(); i++)
            sb.append(i > 0 ? "," : "").append(((QListItem) pl.getListView().getItemList().getItem(i)).getContent().m_fileidx);
        return sb.toString();
    }

    // The list shows ids in this order, and data.db keeps each one's position as its saveorder.
    void expect(String group, String ids) {
        assertEquals(ids, rows());
        // Each id gets its position as the expected saveorder. For example, "1003,1001" expects
        // "1003:0,1001:1".
        String[] a = ids.split(",");
        for (int i = 0; i < a.length; i++) a[i] += ":" + i;
        assertEquals(String.join(",", a), saved(group));
    }

    static String saved(String group) {
        // Returns the group's rows ordered by saveorder, or "" when the group has none.
        return db("SELECT fileidx||':'||saveorder FROM savelist WHERE groupname='" + group + "' ORDER BY saveorder");
    }

    // What the site got since mark.
    static String log(long mark) {
        try { return App.siteLog(mark); } catch (Exception e) { throw new RuntimeException(e); }
    }

    static String db(String sql) {
        // Each call opens and closes its own read-only connection to data.db. It joins the first
        // column of every row with commas, and returns "" for no rows.
        SQLiteDatabase d = SQLiteDatabase.openDatabase(QUtil.getInstance().getPath(false) + "/data.db", null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder sb = new StringBuilder();
        try (Cursor c = d.rawQuery(sql, null)) {
            while (c.moveToNext()) sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
        }
        d.close();
        return sb.toString();
    }

    // The shown TextView (or button) under v with this text, or null.
    static TextView find(View v, String text) {
        // Only views that are shown count, and the first match in depth-first child order is
        // returned.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        TextView t = null;
        // The loop stops at the first child subtree that yields a match.
        if (v instanceof ViewGroup) for (int i = 0; t == null && i < ((ViewGroup) v).getChildCount(); i++) t = find(((ViewGroup) v).getChildAt(i), text);
        return t;
    }

    static void click(View v, String text) {
        TextView t = find(v, text);
        // The searched text is the failure message when no shown view has it.
        assertNotNull(text, t);
        t.performClick();
    }

    /**
     * Walks up from the runtime class. If no class declares the name, the NoSuchFieldException
     * from the topmost class is rethrown.
     */
    @SuppressWarnings("unchecked")
    static <T> T f(Object o, String name) throws Exception {
        for (Class<?> k = o.getClass(); ; k = k.getSuperclass())
            try {
                Field fd = k.getDeclaredField(name);
                fd.setAccessible(true);
                return (T) fd.get(o);
            } catch (NoSuchFieldException e) {
                if (k.getSuperclass() == null) throw e;
            }
    }
}
