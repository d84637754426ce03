/*
 * Stacks two control overlays (a default one and a full-screen one) in one frame and shows only
 * one at a time, as tracked by m_isFull. Duration, seek position, play state, file name and the
 * event listener go to both overlays, so either one is current when the view switches. Lock, menu,
 * position and double-tap calls reach only the full-screen overlay. Every playlist query and
 * update works on the full-screen overlay's playlist adapter, where items are matched when
 * directory, file index and buy id are all equal.
 */
package com.garlaro.filetour.QPlayer;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garlaro.filetour.QListItem;
import com.garlaro.filetour.QListViewAdapter;
import com.garlaro.filetour.UTIL.QDataBase;

public class QPlayerControlView extends FrameLayout {

    // 일반 및 전체화면 기타 컨트롤
    private QPlayerControlViewDefault m_controlDefault;
    private QPlayerControlViewFull m_controlFull;

    /**
     * Mirrors which overlay is visible; only the constructor and setFullVideo write it, and
     * isShowControl and isFull read it.
     */
    private boolean m_isFull = false;

    public QPlayerControlView(@NonNull Context context) {
        this(context, null, 0);
    }

    public QPlayerControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QPlayerControlView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        m_controlDefault = new QPlayerControlViewDefault(context);
        m_controlFull = new QPlayerControlViewFull(context);
        // The full overlay starts hidden, matching m_isFull being false, so only the default
        // overlay shows at first.
        m_controlFull.setVisibility(View.GONE);

        addView(m_controlDefault);
        // Added last, so the full overlay draws above the default one in this FrameLayout.
        addView(m_controlFull);

        m_isFull = false;
    }

    /**
     * Both visibilities are set in each branch, so exactly one overlay is VISIBLE afterwards.
     */
    public void setFullVideo(boolean isFull) {
        m_isFull = isFull;
        if (isFull) {
            m_controlFull.setVisibility(View.VISIBLE);
            m_controlDefault.setVisibility(View.GONE);
        }
        else {
            m_controlFull.setVisibility(View.GONE);
            m_controlDefault.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowControl() {
        // isShown is true only if the overlay and all its ancestors are visible, so a hidden
        // parent makes this false even in the matching mode.
        return m_isFull ? m_controlFull.isShown() : m_controlDefault.isShown();
    }

    /**
     * Seek bar max is in seconds (getSeekMax scales it by 1000); for 3725, hours = 3725/3600 = 1,
     * minutes = 125/60 = 2, seconds = 125%60 = 5, giving "01:02:05". Hours are not wrapped, so
     * 360000 gives "100:00:00".
     */
    public void setDuration(int duration) {
        m_controlDefault.m_seekBar.setMax(duration);
        m_controlFull.m_seekBar.setMax(duration);
        String timeStr = String.format("%02d:%02d:%02d", duration / 3600, duration % 3600 / 60, duration % 3600 % 60);
        m_controlDefault.m_duration.setText(timeStr);
        m_controlFull.m_duration.setText(timeStr);
    }

    /**
     * Same formatting as setDuration; setting progress in code reports fromUser false, so the seek
     * listener does not forward it back.
     */
    public void setSeek(int curtime) {
        m_controlDefault.m_seekBar.setProgress(curtime);
        m_controlFull.m_seekBar.setProgress(curtime);
        String timeStr = String.format("%02d:%02d:%02d", curtime / 3600, curtime % 3600 / 60, curtime % 3600 % 60);
        m_controlDefault.m_curTime.setText(timeStr);
        m_controlFull.m_curTime.setText(timeStr);
    }

    public void setControlEventListener(QControlEventListener eventlistener) {
        m_controlDefault.setControlEventlistener(eventlistener);
        m_controlFull.setControlEventlistener(eventlistener);
    }

    public void showMiddle(boolean isshow) {
        m_controlDefault.showMiddle(isshow);
        m_controlFull.showMiddle(isshow);
    }

    public void setLock(boolean islock) {
        // Only the full-screen overlay takes a lock state.
        m_controlFull.setLock(islock);
    }

    public void setPlay(boolean isPlay) {
        m_controlFull.setPlay(isPlay);
        m_controlDefault.setPlay(isPlay);
    }

    public void setPositionInit() {
        m_controlFull.setPositionInit();
    }

    public void hideMenu() {
        m_controlFull.hideMenu();
    }

    public boolean isFull() {
        return m_isFull;
    }

    /**
     * Linear scan that returns the first item whose directory, file index and buy id equal those
     * of _cont, or null when none match or the list is empty.
     */
    public QListItem findPlayList(QDataBase.content _cont) {
        QListViewAdapter adapter = m_controlFull.getPlayListLayout().getListView().getItemList();
        for (int i = 0; i < adapter.getCount(); i++) {
            QListItem item = (QListItem)adapter.getItem(i);

            String fileidx = item.getContent().m_fileidx;
            String dir = item.getContent().m_dir;
            String buyid = item.getContent().m_buyid;

            if (dir.equals(_cont.m_dir) && fileidx.equals(_cont.m_fileidx) && buyid.equals(_cont.m_buyid))
                return item;
        }

        return null;
    }

    /**
     * Same match as the content overload, but the argument strings are the ones calling equals.
     */
    public QListItem findPlayList(String fileidx, String dir, String buyid) {
        QListViewAdapter adapter = m_controlFull.getPlayListLayout().getListView().getItemList();
        for (int i = 0; i < adapter.getCount(); i++) {
            QListItem item = (QListItem)adapter.getItem(i);

            if (dir.equals(item.getContent().m_dir) && fileidx.equals(item.getContent().m_fileidx) && buyid.equals(item.getContent().m_buyid))
                return item;
        }

        return null;
    }

    /**
     * Sets the play flag on every matching item and clears it on all others. If several items
     * match, the name of the last match is the one left showing. notifyDataSetChanged makes the
     * list redraw the new flags.
     */
    public void setIsPlayItem(QDataBase.content content) {
        QListViewAdapter adapter = m_controlFull.getPlayListLayout().getListView().getItemList();
        for (int i = 0; i < adapter.getCount(); i++) {
            QListItem item = (QListItem)adapter.getItem(i);
            if (content.m_fileidx.equals(item.getContent().m_fileidx) && content.m_dir.equals(item.getContent().m_dir) && content.m_buyid.equals(item.getContent().m_buyid)) {
                item.setIsPlayItem(true);
                setContentFileName(item.getContent().m_filename);
            }
            else {
                item.setIsPlayItem(false);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the content of the first flagged item in list order, or null if none is flagged.
     */
    public QDataBase.content getIsPlayItem() {
        QListViewAdapter adapter = m_controlFull.getPlayListLayout().getListView().getItemList();
        for (int i = 0; i < adapter.getCount(); i++) {
            QListItem item = (QListItem)adapter.getItem(i);
            if (item.isPlayItem()) {
                return item.getContent();
            }
        }

        return null;
    }

    public void setClearIsPlayItem() {
        QListViewAdapter adapter = m_controlFull.getPlayListLayout().getListView().getItemList();
        for (int i = 0; i < adapter.getCount(); i++) {
            QListItem item = (QListItem)adapter.getItem(i);
            item.setIsPlayItem(false);
        }

        // Redraws the list after all play flags are cleared.
        adapter.notifyDataSetChanged();
    }

    /**
     * The continue-play setting from the playlist layout is passed through, so that setting
     * decides how the next item is chosen.
     */
    public QDataBase.content getNextItem() {
        return m_controlFull.getPlayListLayout().getListView().getNextItem(m_controlFull.getPlayListLayout().isContinuePlay());
    }

    public QDataBase.content getPrevItem() {
        return m_controlFull.getPlayListLayout().getListView().getPrevItem(m_controlFull.getPlayListLayout().isContinuePlay());
    }

    public QPlayerControlViewFull getControlFull() {
        return m_controlFull;
    }

    /**
     * Converts the seconds-based max to a long value 1000 times larger; for example, max 3725
     * gives 3725000. Because 1000L is a long, the product cannot overflow int.
     */
    public long getSeekMax() {
        return m_controlFull.m_seekBar.getMax() * 1000L;
    }

    public int getPlayListCount() {
        return m_controlFull.getPlayListLayout().getListItemCount();
    }

    /**
     * Keeps the title the same in both overlays.
     */
    public void setContentFileName(String filename) {
        m_controlFull.setContentFileName(filename);
        m_controlDefault.setContentFileName(filename);
    }

    public void setDoubletabAnimation(boolean isFastFoward) {
        m_controlFull.setDoubletabAnimation(isFastFoward);
    }
}
