/*
 * Builds the list row for one download: a progress label, a progress bar, a download/stop toggle
 * button and a play button are appended to the base row's bottom view. Clicks go to the listener
 * inherited from the base class. The down button's tag records which icon it shows, so each click
 * either starts or stops. updateUi turns an item's content state (download state, current and
 * total size, duration) into label text, colours, the bar drawable and button visibility.
 * setContentFinish marks the row complete when the file on disk already has the full size.
 */
package com.garlaro.filetour.SaveList;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlaro.filetour.QListItem;
import com.garlaro.filetour.QListItemView;
import com.garlaro.filetour.R;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QImageButton;
import com.garlaro.filetour.UTIL.QUtil;

import java.io.File;

public class QDownloadItemView extends QListItemView {

    private TextView m_progressInfo;
    private ProgressBar m_progress;
    private QImageButton m_btnDown;
    private QImageButton m_btnPlay;
    private Context m_context;

    public QDownloadItemView(@NonNull Context context) {
        this(context,null);
    }
    public QDownloadItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }
    /**
     * The context must be an Activity, because the progress bar is inflated from its layout
     * inflater. Any failure during setup is swallowed and can leave the fields null. The layout
     * parameters are cast after addView, since the bottom view creates them when the children are
     * added.
     */
    public QDownloadItemView(@NonNull Context context, @Nullable AttributeSet attrs ,@AttrRes int defStyleAttr) {
        super(context);

        try
        {
            m_context = context;
           m_progressInfo = new TextView(context);
           // Inflated with a null parent, so it takes layout parameters only from the later
           // addView.
           m_progress = (ProgressBar)((Activity)context).getLayoutInflater().inflate(R.layout.qprogressbar, null);
            m_btnPlay = new QImageButton(context);
            m_btnDown = new QImageButton(context);

            getBottomView().addView(m_progressInfo);
            getBottomView().addView(m_progress);
            getBottomView().addView(m_btnDown);
            getBottomView().addView(m_btnPlay);

            m_progress.setMax(100);

            m_btnDown.setImageResource(R.drawable.savelist_btn_download);
            // The tag mirrors the icon and is what sendClickDownload reads to decide between start
            // and stop.
            m_btnDown.setTag(R.drawable.savelist_btn_download);
            m_btnDown.m_ratio = 1.5f;

            m_btnPlay.setImageResource(R.drawable.savelist_btn_play);
            m_btnPlay.m_ratio = 1.5f;

            LinearLayoutCompat.LayoutParams param1  = (LinearLayoutCompat.LayoutParams)m_progressInfo.getLayoutParams();
            param1.width = QUtil.getInstance().PixelFromDP (200);
            param1.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

            LinearLayoutCompat.LayoutParams param2  = (LinearLayoutCompat.LayoutParams)m_progress.getLayoutParams();
            param2.weight = 1;
            param2.height = QUtil.getInstance().PixelFromDP(75);
            param2.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

            LinearLayoutCompat.LayoutParams param3  = (LinearLayoutCompat.LayoutParams)m_btnDown.getLayoutParams();
            param3.height = ViewGroup.LayoutParams.MATCH_PARENT;
            param3.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            param3.gravity = Gravity.RIGHT;

            LinearLayoutCompat.LayoutParams param4  = (LinearLayoutCompat.LayoutParams)m_btnPlay.getLayoutParams();
            param4.height = ViewGroup.LayoutParams.MATCH_PARENT;
            param4.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            param4.gravity = Gravity.RIGHT;

            int pad = QUtil.getInstance().PixelFromDP (20);
            m_progress.setPadding(0, 0, pad, 0);
            m_btnDown.setPadding(pad,pad,pad,pad);
            m_btnPlay.setPadding(pad,pad,pad,pad);

            m_progressInfo.setText("대기");
            m_progressInfo.setTextColor(0xff383838);

            setButtonAction();

            setBackgroundColor(0xFFFFFFFF);
            setBtnCheckGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
            setTextColor(0xff333333,0xff333333);
            setTextSize(13,12);
            setBtnCheckImage(R.drawable.savelist_btn_check,R.drawable.savelist_btn_uncheck);

        }catch (Exception e){}
    }

    public void setButtonAction()
    {
        m_btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickDownload();
            }
        });

        m_btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlay();
            }
        });
    }
    /**
     * Flips the button to the opposite icon and tag before notifying, so the row shows the new
     * state at once. A null tag counts as not running, which starts a download.
     */
    private void sendClickDownload()
    {
        // The button tag holds the current icon: stop icon means a download is running
        Integer res = (Integer)m_btnDown.getTag();
        if(res==null) res =0;

        if(res==R.drawable.savelist_btn_downstop)
        {
            m_btnDown.setImageResource(R.drawable.savelist_btn_download);
            m_btnDown.setTag(R.drawable.savelist_btn_download);
            if(m_onQDownloadItemClickListener!=null)
                m_onQDownloadItemClickListener.clickStop(this);
        }
        else{
            m_btnDown.setImageResource(R.drawable.savelist_btn_downstop);
            m_btnDown.setTag(R.drawable.savelist_btn_downstop);
            if(m_onQDownloadItemClickListener!=null)
                m_onQDownloadItemClickListener.clickDownload(this);
        }
    }
    private void sendPlay()
    {
        if(m_onQDownloadItemClickListener!=null)
            m_onQDownloadItemClickListener.play(this);
    }

    /**
     * The duration string is taken as whole seconds, e.g. "3725" gives 01:02:05. A missing or
     * non-numeric value shows 00:00:00.
     */
    public void setDownloadComplete()
    {
        m_progressInfo.setText("완료");
        int int_duration = 0;
        try{
            int_duration = Integer.parseInt(getContent().m_duration);
        }catch (Exception e){}

        String strDuration = String.format("%02d:%02d:%02d", int_duration / 3600, int_duration % 3600 / 60, int_duration % 3600 % 60);
        getInfoView().setText(strDuration);

        // Alpha 0 hides the bar but keeps its space, so the label and play button do not move.
        m_progress.setAlpha(0);
        m_btnDown.setVisibility(GONE);

        m_progressInfo.setTextColor(0xff333333);
    }

    public void setDownloadError(){
        m_progressInfo.setText("실패");
        m_progressInfo.setTextColor(0xff333333);
    }
    /**
     * Zero or a negative value shows the idle label instead of "0%".
     */
    public void setProgress(int cur){
        m_progress.setProgress(cur);
        if(cur<=0){
            m_progressInfo.setText("대기");
        }else{
            m_progressInfo.setText(cur+"%");
        }
    }

    @Override
    protected void setContentFinish(QDataBase.content content)
    {
        File file = new File(content.m_dir, content.getFilename());
        // Complete only when the known size is positive and the file is at least that long. A size
        // of 0 never counts as complete.
        if(file.exists()&& content.m_fsize <= file.length() && content.m_fsize > 0)
            setDownloadComplete();
    }

    /**
     * The order of the checks matters: a DOWN_COMPLETE state wins, then a full byte count with a
     * positive total, and only then the in-progress display. An error state is applied last, so
     * the failure text replaces the colour already set.
     */
    public void updateUi(QListItem item )
    {
        setItem(item);

        final QDataBase.content content = item.getContent();

        if(content.m_downstate == QDownload.DOWN_COMPLETE)
        {
            setDownloadComplete();
        }
        else
        {
            m_filenameView.setText(item.getContent().m_filename);

            if(content.m_cursize >= content.m_fsize && content.m_fsize > 0)
            {
                m_progress.setProgressDrawable(ContextCompat.getDrawable(m_context,R.drawable.q_down_progress_stop));
                setDownloadComplete();
            }
            else{
                String prestr = QUtil.getInstance().convertToStringRepresentation(content.m_cursize);
                String last = QUtil.getInstance().convertToStringRepresentation(content.m_fsize);

                // A zero total gives 0 and avoids dividing by zero. Otherwise, e.g., 300 of 1000
                // bytes gives 30.
                setProgress(content.m_fsize > 0 ? (int)(content.m_cursize*100 / content.m_fsize) : 0);
                getInfoView().setText("");
                SpannableStringBuilder builder = new SpannableStringBuilder(prestr +" / " + last);
                if(content.m_downstate == QDownload.DOWN_DOWNLOADING || content.m_downstate == QDownload.DOWN_START){
                    // Only the downloaded-size part before " / " is coloured blue.
                    builder.setSpan(new ForegroundColorSpan(0xFF0275F4), 0, prestr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    m_progressInfo.setTextColor(0xFF0275F4);
                    m_progress.setProgressDrawable(ContextCompat.getDrawable(m_context,R.drawable.q_down_progress));
                    // A running download shows the stop icon with a matching tag, so the next
                    // click sends clickStop.
                    m_btnDown.setImageResource(R.drawable.savelist_btn_downstop);
                    m_btnDown.setTag(R.drawable.savelist_btn_downstop);
                }else{
                    builder.setSpan(new ForegroundColorSpan(0xFF0275F4), 0, prestr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    m_progressInfo.setTextColor(0xff333333);
                    m_progress.setProgressDrawable(ContextCompat.getDrawable(m_context,R.drawable.q_down_progress_stop));
                    m_btnDown.setImageResource(R.drawable.savelist_btn_download);
                    m_btnDown.setTag(R.drawable.savelist_btn_download);
                }
                getInfoView().append(builder);

                m_progress.setAlpha(1);
                // A row reused after a completed item must bring back the bar and the button that
                // setDownloadComplete hid.
                m_btnDown.setVisibility(VISIBLE);
                if(content.m_downstate==QDownload.DOWN_ERROR)
                {
                    setDownloadError();
                }
            }
        }
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        if(visibility==VISIBLE) {
            setBtnCheckShow(true);
            // Showing the row also shows the check button and passes the device width and a 700dp
            // height to setPosition. Hiding it passes zeros.
            setPosition(QUtil.getInstance().getDeviceWidth(), QUtil.getInstance().PixelFromDP(700),true);
        }else {
            setBtnCheckShow(false);
            setPosition(0,0, true);
        }
    }
}
