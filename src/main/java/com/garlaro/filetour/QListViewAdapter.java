package com.garlaro.filetour;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.garlaro.filetour.QPlayList.QPlayListItemView;
import com.garlaro.filetour.QPlayer.QNowPlayListItemView;
import com.garlaro.filetour.SaveList.QDownload;
import com.garlaro.filetour.SaveList.QDownloadItemView;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter over a QListView's items. The row type is the item's input type: 0 download, 1 now
 * playing, 2 play list. Download rows left out by the filter are hidden, not removed, so positions
 * always index the whole list; they are also kept unchecked, so select all, delete and add to
 * playlist act on the shown rows only.
 */
public class QListViewAdapter extends BaseAdapter
{
    private Context m_context;
    private ArrayList<QListItem> m_items = new ArrayList<QListItem>();
    private QListItemView.OnQItemClickListener m_onQItemClickListener;
    private QListItemView.OnQDownloadItemClickListener m_onQDownloadItemClickListener;
    private boolean m_showItemChecked = true;
    private String m_cate = "전체";
    private int m_state = 0;
    private Handler m_handler = new Handler(Looper.getMainLooper());

    public QListViewAdapter(Context context)
    {
        m_context = context;
    }

    @Override
    public int getCount() { return m_items.size(); }

    @Override
    public Object getItem(int position) { return m_items.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public int getViewTypeCount() { return 3; }

    @Override
    public int getItemViewType(int position) { return m_items.get(position).getInputType(); }

    public void addItem(QListItem item)
    {
        item.setOnDownloadCallback(m_downloadCallback);
        m_items.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(int idx)
    {
        m_items.remove(idx);
        notifyDataSetChanged();
    }

    public void removeAll()
    {
        m_items.clear();
        notifyDataSetChanged();
    }

    public void swapItem(int a, int b)
    {
        Collections.swap(m_items, a, b);
        notifyDataSetChanged();
    }

    public void topItem(int idx)
    {
        m_items.add(0, m_items.remove(idx));
        notifyDataSetChanged();
    }

    public void bottomItem(int idx)
    {
        m_items.add(m_items.remove(idx));
        notifyDataSetChanged();
    }

    public void setOnQItemClickListener(QListItemView.OnQItemClickListener listener) { m_onQItemClickListener = listener; }

    public void setOnQDownloadItemClickListener(QListItemView.OnQDownloadItemClickListener listener) { m_onQDownloadItemClickListener = listener; }

    public void setShowItemChecked(boolean isShow) { m_showItemChecked = isShow; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        QListItem item = m_items.get(position);
        QListItemView view = (QListItemView)convertView;

        // getItemViewType keeps a recycled row to the same input type.
        if( view == null )
        {
            if( item.getInputType() == QMainLayout.INPUT_TYPE_DOWNLOAD )
                view = new QDownloadItemView(m_context);
            else if( item.getInputType() == QMainLayout.INPUT_TYPE_NOW_LIST )
                view = new QNowPlayListItemView(m_context);
            else
                view = new QPlayListItemView(m_context);
        }

        // setChecked writes to the view's item, so setItem comes first.
        view.setItem(item);
        view.setChecked(item.isChecked());
        view.setOnQItemClickListener(m_onQItemClickListener);
        view.setOnQDownloadItemClickListener(m_onQDownloadItemClickListener);
        view.setBtnCheckShow(m_showItemChecked);

        if( view instanceof QDownloadItemView )
        {
            // The download row sizes itself in setVisibility, and a hidden one shrinks to nothing.
            ((QDownloadItemView)view).updateUi(item);
            boolean shown = isInFilter(item.getContent());
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shown ? QUtil.getInstance().PixelFromDP(700) : 0));
        }
        else
        {
            view.setPosition(QUtil.getInstance().getDeviceWidth(), QUtil.getInstance().PixelFromDP(450), false);
            if( view instanceof QNowPlayListItemView )
                ((QNowPlayListItemView)view).setIsPlayItemUi(item.isPlayItem());
        }

        return view;
    }

    /**
     * cate is a category text, "전체" for all. state is the state spinner's position: 0 all,
     * 1 waiting, 2 downloading, 3 complete, 4 failed.
     */
    public void showListToGroup(String cate, int state)
    {
        m_cate = cate;
        m_state = state;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged()
    {
        for( int i=0;i<m_items.size();i++ )
        {
            if( !isInFilter(m_items.get(i).getContent()) )
                m_items.get(i).setIsChecked(false);
        }
        super.notifyDataSetChanged();
    }

    private boolean isInFilter(QDataBase.content content)
    {
        if( !m_cate.equals("전체") && !m_cate.equals(content.m_cate) )
            return false;

        int s = content.m_downstate;
        switch( m_state )
        {
            case 1: return s == QDownload.DOWN_STOP;
            case 2: return s == QDownload.DOWN_START || s == QDownload.DOWN_DOWNLOADING;
            case 3: return s == QDownload.DOWN_COMPLETE;
            case 4: return s == QDownload.DOWN_ERROR;
        }
        return true;
    }

    public void stopDownloadAll()
    {
        for( int i=0;i<m_items.size();i++ )
            m_items.get(i).stopDownload();
    }

    public QListItem getDownloadItem()
    {
        for( int i=0;i<m_items.size();i++ )
        {
            if( m_items.get(i).isDownloading() )
                return m_items.get(i);
        }
        return null;
    }

    /**
     * Starts the first item still waiting through the save list's startDownload, so its expiry and
     * mobile-data checks apply.
     */
    public void setNextDown()
    {
        for( int i=0;i<m_items.size();i++ )
        {
            if( m_items.get(i).getContent().m_downstate == QDownload.DOWN_STOP )
            {
                QUtil.getInstance().getGlobalDownloadLayout().startDownload(m_items.get(i));
                break;
            }
        }
    }

    // Called on the download thread; the rows are refreshed on the main looper, and an ended or
    // failed download hands over to the next waiting item.
    private QDownload.OnDownloadCallback m_downloadCallback = new QDownload.OnDownloadCallback()
    {
        @Override
        public void OnDownloadStart(QListItem item) { refresh(false); }

        @Override
        public void OnDownloadInfo(QListItem item) { refresh(false); }

        @Override
        public void OnDownloadStop(QListItem item) { refresh(false); }

        @Override
        public void OnDownloadError(QListItem item) { refresh(true); }

        @Override
        public void OnDownloadEnd(QListItem item) { refresh(true); }
    };

    private void refresh(final boolean next)
    {
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                notifyDataSetChanged();
                if( next )
                    setNextDown();
            }
        });
    }
}
