/*
 * A ListView of QListItem rows backed by its own QListViewAdapter, mirroring adds, deletes and row
 * order into QDataBase. The reorder and delete operations act on the items whose checked flag is
 * set, then call updateListOrder. updateListOrder writes each row's position as "saveorder" and
 * refreshes the list. Rows are matched by the four fields group name, file index, directory and
 * buy id.
 */
package com.garlaro.filetour;

import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.ListViewCompat;
import android.util.AttributeSet;

import com.garlaro.filetour.UTIL.QDataBase;

import java.util.ArrayList;

public class QListView extends ListViewCompat
{
    private QListViewAdapter m_adapter;

    protected Context m_context;
    /**
     * Copied into each new item by insertList, so setInputType affects only items inserted later.
     */
    private int m_inputType;

    public QListView(Context context)
    {
        super(context);

        m_inputType = QMainLayout.INPUT_TYPE_PLAYLIST;
        m_context = context;
        m_adapter = new QListViewAdapter(context);

        setAdapter(m_adapter);

    }

    public QListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        m_inputType = QMainLayout.INPUT_TYPE_PLAYLIST;
        m_context = context;
        m_adapter = new QListViewAdapter(context);
        setAdapter(m_adapter);

    }

    public QListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        m_inputType = QMainLayout.INPUT_TYPE_PLAYLIST;
        m_context = context;
        m_adapter = new QListViewAdapter(context);
        setAdapter(m_adapter);

    }

    public ArrayList<QDataBase.content> ReadList(String groupName)
    {
        return QDataBase.getInstance().getSaveList(groupName);
    }

    /**
     * With save, the row is added only if the database insert did not return -10000L. Without
     * save, it is added to the view alone. Returns whether the row was added.
     */
    public boolean insertList(QDataBase.content content, boolean save)
    {
        boolean ret = false;

        if( save )
            ret = QDataBase.getInstance().insertList(content) != -10000L;

        if( !save || ret )
        {
            QListItem item = new QListItem(m_context, content);
            item.setIsChecked(false);
            item.setInputType(m_inputType);

            m_adapter.addItem(item);
            m_adapter.notifyDataSetChanged();

            ret = true;
        }

        return ret;
    }

    public void removeAllItem(boolean save)
    {
        if( save )
        {
            // Walks from the end so that removing index i never shifts the indices still to be
            // visited.
            for( int i=(m_adapter.getCount()-1);i>=0;i-- )
            {
                final QListItem item = (QListItem)m_adapter.getItem(i);
                deleteList(item.getContent(), i);
            }
        }
        else
        {
            m_adapter.removeAll();
        }

    }

    //저장된 리스트를 삭제할 때
    protected void deleteList(QDataBase.content data, int idx)
    {
        QDataBase.getInstance().deleteList(data);

        m_adapter.removeItem(idx);
    }

    /**
     * Removes from the adapter only the first row whose four key fields equal data's; the database
     * delete happens regardless of a match.
     */
    protected void deleteList(QDataBase.content data)
    {
        QDataBase.getInstance().deleteList(data);
        for( int i=0;i<m_adapter.getCount();i++ )
        {
            QListItem item = (QListItem)m_adapter.getItem(i);
            if( (item.getContent().m_groupname.equals(data.m_groupname)) && (item.getContent().m_fileidx.equals(data.m_fileidx)) && (item.getContent().m_dir.equals(data.m_dir)) && (item.getContent().m_buyid.equals(data.m_buyid)) )
            {
                m_adapter.removeItem(i);
                break;
            }

        }

    }

    public void deleteCheckList()
    {
        for( int i=(m_adapter.getCount()-1);i>=0;i-- )
        {
            QListItem item = (QListItem)m_adapter.getItem(i);

            if( item.isChecked() )
                deleteList(item.getContent(), i);
        }

        updateListOrder();

    }

    /**
     * Returns the first row matching all four key fields, or null when none matches.
     */
    public QListItem findContent(String groupname, String fileidx, String dir, String buyid)
    {
        QListItem item = null;
        for( int i=0;i<m_adapter.getCount();i++ )
        {
            QListItem temp = (QListItem)m_adapter.getItem(i);
            if( (temp.getContent().m_fileidx.equals(fileidx)) && (temp.getContent().m_groupname.equals(groupname)) && (temp.getContent().m_dir.equals(dir)) && (temp.getContent().m_buyid.equals(buyid)) )
            {
                item = temp;
                break;
            }
        }

        return item;
    }

    /**
     * Same match as findContent, but returns the position, or -1.
     */
    public int findIdx(String groupname, String fileidx, String dir, String buyid)
    {
        int index = -1;
        for( int i=0;i<m_adapter.getCount();i++ )
        {
            QListItem temp = (QListItem)m_adapter.getItem(i);
            if( (temp.getContent().m_fileidx.equals(fileidx)) && (temp.getContent().m_groupname.equals(groupname)) && (temp.getContent().m_dir.equals(dir)) && (temp.getContent().m_buyid.equals(buyid)) )
            {
                index = i;
                break;
            }
        }

        return index;
    }

    private void swapItemData(int a, int b, boolean isdown)
    {
        m_adapter.swapItem(a, b);
    }

    /**
     * Moves each checked row up one place past an unchecked neighbour, keeping the checked rows'
     * relative order. For example, A,B,C with B and C checked becomes B,A,C at i=1, then B,C,A at
     * i=2. A checked row at index 0 stays put.
     */
    public void upContents()
    {
        for( int i=1;i<m_adapter.getCount();i++ )
        {
            QListItem item = (QListItem)m_adapter.getItem(i);
            if( item.isChecked() )
            {
                QListItem prev = (QListItem)m_adapter.getItem(i-1);
                if( !prev.isChecked() )
                {
                    swapItemData(i-1, i, false);
                    smoothScrollToPosition(i - 1);
                }
            }
        }
        updateListOrder();

    }

    /**
     * Mirror of upContents, scanning from the second-to-last row down, so each checked row moves
     * down at most one place.
     */
    public void downContents()
    {
        for( int i=(m_adapter.getCount()-2);i>=0;i-- )
        {
            QListItem item = (QListItem)m_adapter.getItem(i);
            if( item.isChecked() )
            {
                QListItem next = (QListItem)m_adapter.getItem(i+1);
                if( !next.isChecked() )
                {
                    swapItemData(i+1, i, true);
                    smoothScrollToPosition(i+1);
                }
            }

        }
        updateListOrder();

    }

    /**
     * Scans forward and calls topItem for each checked position, then renumbers.
     */
    public void topContents()
    {
        for( int i=0;i<m_adapter.getCount();i++ )
        {
            QListItem item = (QListItem)m_adapter.getItem(i);
            if( item.isChecked() )
            {
                m_adapter.topItem(i);
                smoothScrollToPosition(0);
            }
        }

        updateListOrder();

    }

    /**
     * Scans backward and calls bottomItem for each checked position, then renumbers.
     */
    public void bottomContents()
    {
        for( int i=(m_adapter.getCount()-1);i>=0;i-- )
        {
            QListItem item = (QListItem)m_adapter.getItem(i);
            if( item.isChecked() )
            {
                m_adapter.bottomItem(i);
                smoothScrollToPosition(m_adapter.getCount()-1);
            }
        }

        updateListOrder();

    }

    /**
     * Only rows whose stored order differs from their position get a database write. After
     * swapping rows 0 and 1, just those two are updated.
     */
    public void updateListOrder()
    {
        for( int i=0;i<m_adapter.getCount();i++ )
        {
            QListItem item = (QListItem)m_adapter.getItem(i);
            if( item.getContent().m_order != i )
            {
                ContentValues values = new ContentValues();
                values.put("saveorder", i);

                QDataBase.getInstance().updateList(values, item.getContent());
                item.getContent().m_order = i;
            }
        }

        m_adapter.notifyDataSetChanged();
    }

    /**
     * When checking, every flag is cleared and the selected view then sets its own item. When
     * unchecking, only the other items are cleared, and the selected one is left as it is.
     */
    public void setOneChecked(QListItemView selected, boolean isChecked)
    {
        if( isChecked )
        {
            for( int i=0;i<m_adapter.getCount();i++ )
            {
                QListItem item = (QListItem)m_adapter.getItem(i);
                item.setIsChecked(false);
            }

            selected.setChecked(true);
        }
        else
        {
            for( int i=0;i<m_adapter.getCount();i++ )
            {
                QListItem item = (QListItem)m_adapter.getItem(i);
                if( selected.getItem() != item )
                    item.setIsChecked(false);
            }
        }

        m_adapter.notifyDataSetChanged();

    }

    public void setAllChecked(boolean isChecked)
    {
        for( int i=0;i<m_adapter.getCount();i++ )
        {
            QListItem item = (QListItem)m_adapter.getItem(i);
            item.setIsChecked(isChecked);
        }

        m_adapter.notifyDataSetChanged();

    }

    /**
     * Scrolls to the first row flagged as playing. It redraws even when no row matches.
     */
    public void showPlayingItem()
    {
        for( int i=0;i<m_adapter.getCount();i++ )
        {
            QListItem item = (QListItem)m_adapter.getItem(i);

            if( item.isPlayItem() )
            {
                smoothScrollToPosition(i);
                break;
            }
        }

        m_adapter.notifyDataSetChanged();

    }

    public QListViewAdapter getItemList()
    {
        return m_adapter;
    }

    public void setInputType(int inputType)
    {
        m_inputType = inputType;
    }
}
