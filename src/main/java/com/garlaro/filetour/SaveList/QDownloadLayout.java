/*
 * Builds a vertical download screen with three stacked parts: a top bar (logo, title, close), a
 * middle toolbar (select-all toggle, category and download-state spinners, add-to-playlist and
 * delete buttons), and a QDownloadListView filled from the rows stored under
 * QDataBase.DOWNLOAD_GROUP_NAME. Button and row events go either to the list view or out to an
 * OnClickDownloadListener supplied by the owner. The select-all toggle keeps its on/off state in
 * its view tag rather than in a field, and most actions reset that tag and uncheck every row.
 * m_downItem remembers the last item passed to startDownload, so insertItem, onDestroy and
 * setVisibility can see whether a download is in progress.
 */
package com.garlaro.filetour.SaveList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.garlaro.filetour.QListItem;
import com.garlaro.filetour.QListItemView;
import com.garlaro.filetour.QMainLayout;
import com.garlaro.filetour.R;
import com.garlaro.filetour.UTIL.QAlertDlg;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QImageButton;
import com.garlaro.filetour.UTIL.QUtil;

import java.util.ArrayList;

public class QDownloadLayout extends LinearLayoutCompat {
    private Context m_context = null;
    private LinearLayoutCompat m_topView = null;
    private QImageButton m_btnLogo = null;
    private QImageButton m_btnTitle = null;
    private QImageButton m_btnClose = null;

    private LinearLayoutCompat m_middleView = null;
    private QImageButton m_btnCheck = null;

    //spinner container layout
    private LinearLayout m_spinnerLayout = null;
    private AppCompatSpinner m_spinnerCate = null;
    private AppCompatSpinner m_spinnerDownstate = null;

    private QImageButton m_btnAddPlaylist = null;
    private QImageButton m_btnDelete = null;

    private QDownloadListView m_listView = null;
    /**
     * Owner callbacks for play, close, logo and delete; may stay null, and every use below checks
     * for null first.
     */
    private OnClickDownloadListener m_onClickPlayListener = null;

    /**
     * The order matters: the three parts are added top to bottom before the orientation is set,
     * listeners are attached only after every button and spinner exists, and the stored rows are
     * loaded last because that needs m_listView from initBottomView.
     */
    public QDownloadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        m_context = context;
        this.setBackgroundColor(0xFFEFEFEF);

        initTopView(context);
        initMiddleView(context);
        initBottomView(context);

        this.setOrientation(LinearLayout.VERTICAL);

        setButtonAction();

        // ReadList may return null, which simply leaves the list empty; each stored row is
        // inserted with byUserDown false, so loading only adds and refreshes rows and never starts
        // a download.
        ArrayList<QDataBase.content> arrayList = m_listView.ReadList(QDataBase.DOWNLOAD_GROUP_NAME);
        if(arrayList!=null){
            for(int i=0;i<arrayList.size();i++){
                QDataBase.content item = arrayList.get(i);
                insertItem(item,false);
            }
        }
    }

    public QDownloadLayout(Context context) {
        this(context, null, 0);
    }

    public QDownloadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each child is added before its layout params are read and cast, because addView gives it
     * default LinearLayoutCompat.LayoutParams; reading them before that would return null.
     */
    public void initTopView(Context context) {
        m_topView = new LinearLayoutCompat(context);
        this.addView(m_topView);
        m_topView.setBackgroundColor(0xFF0275F4);
        LinearLayoutCompat.LayoutParams params = (LinearLayoutCompat.LayoutParams) m_topView.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = QUtil.getInstance().PixelFromDP(QUtil.TOP_BAR_DP);

        m_btnLogo = new QImageButton(context);
        m_btnTitle = new QImageButton(context);
        m_btnClose = new QImageButton(context);
        LinearLayoutCompat v = new LinearLayoutCompat(context);

        m_topView.addView(m_btnLogo);
        m_topView.addView(m_btnTitle);
        // Empty spacer whose weight of 1 takes all leftover width, pushing the close button to the
        // right end of the bar.
        m_topView.addView(v);
        m_topView.addView(m_btnClose);

        LinearLayoutCompat.LayoutParams p = (LinearLayoutCompat.LayoutParams)v.getLayoutParams();
        p.weight = 1;
        m_btnLogo.setImageResource(R.drawable.logo);
        m_btnTitle.setImageResource(R.drawable.savelist_title);
        m_btnClose.setImageResource(R.drawable.savelist_btn_close);
        m_btnClose.m_ratio = 1.1428572f;

        LinearLayoutCompat.LayoutParams params1 = (LinearLayoutCompat.LayoutParams)m_btnLogo.getLayoutParams();
        params1.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params1.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params1.gravity = Gravity.LEFT;

        LinearLayoutCompat.LayoutParams params3 = (LinearLayoutCompat.LayoutParams)m_btnTitle.getLayoutParams();
        params3.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params3.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params3.setMargins(QUtil.getInstance().PixelFromDP(75),0,0,0);

        LinearLayoutCompat.LayoutParams params2 = (LinearLayoutCompat.LayoutParams)m_btnClose.getLayoutParams();
        params2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params2.height = LinearLayout.LayoutParams.MATCH_PARENT;
    }

    /**
     * The middle bar is 300dp high; the later setMargins call sets the final margins to 1px left
     * and right and 70dp top and bottom.
     */
    public void initMiddleView(Context context) {
        m_middleView = new LinearLayoutCompat(context);
        this.addView(m_middleView);
        LinearLayoutCompat.LayoutParams params = (LayoutParams) m_middleView.getLayoutParams();
        params.height = QUtil.getInstance().PixelFromDP(300);
        params.width = LayoutParams.MATCH_PARENT;
        params.setMargins(1,1,1,1);
        params.gravity = (Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        int margin = QUtil.getInstance().PixelFromDP(70);
        params.setMargins(1,margin,1,margin);
        m_middleView.setBackgroundColor(0xFFFFFFFF);

        m_btnCheck = new QImageButton(context);
        this.m_middleView.addView(m_btnCheck);
        m_btnCheck.setImageResource(R.drawable.savelist_btn_uncheck);
        // The tag records which drawable is showing so the toggle's click handler can read its
        // state; every place that changes this image also sets the matching tag.
        m_btnCheck.setTag(R.drawable.savelist_btn_uncheck);
        LayoutParams param = (LayoutParams)m_btnCheck.getLayoutParams();
        param.height = QUtil.getInstance().PixelFromDP(258);
        param.gravity = Gravity.CENTER;
        margin = QUtil.getInstance().PixelFromDP(75);
        m_btnCheck.setPadding(margin,margin,margin,margin);

        // The cast requires the context to be an Activity; otherwise a ClassCastException is
        // thrown. The spinner layout is inflated twice, once per spinner, and m_spinnerLayout ends
        // up pointing at the second container.
        m_spinnerLayout = (LinearLayout)((Activity)context).getLayoutInflater().inflate(R.layout.qsavelist_spiner,null);
        this.m_middleView.addView(m_spinnerLayout);
        m_spinnerLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        m_spinnerLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

        // Assumes the spinner is the first child of the inflated qsavelist_spiner layout.
        m_spinnerCate = (AppCompatSpinner)m_spinnerLayout.getChildAt(0);

        m_spinnerLayout = (LinearLayout)((Activity)context).getLayoutInflater().inflate(R.layout.qsavelist_spiner,null);
        this.m_middleView.addView(m_spinnerLayout);
        m_spinnerLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        m_spinnerLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

        LinearLayoutCompat.LayoutParams params1 = (LinearLayoutCompat.LayoutParams)m_spinnerLayout.getLayoutParams();
        params1.setMargins(QUtil.getInstance().PixelFromDP(75),0,0,0);
        m_spinnerDownstate = (AppCompatSpinner)m_spinnerLayout.getChildAt(0);

        // Adapters are set here, before setButtonAction attaches the selection listeners.
        setSpinnerCateAdapter();

        // Weighted spacer that pushes the add and delete buttons to the right side.
        LinearLayoutCompat v = new LinearLayoutCompat(context);
        this.m_middleView.addView(v);
        LinearLayoutCompat.LayoutParams p = (LinearLayoutCompat.LayoutParams)v.getLayoutParams();
        p.weight = 1;

        m_btnAddPlaylist = new QImageButton(context);
        this.m_middleView.addView(m_btnAddPlaylist);
        m_btnAddPlaylist.setImageResource(R.drawable.savelist_btn_add_playlist);
        LayoutParams param1 = (LayoutParams)m_btnAddPlaylist.getLayoutParams();
        param1.height = LayoutParams.MATCH_PARENT;
        param1.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
        param1.setMargins(0,0,QUtil.getInstance().PixelFromDP(75),0);

        m_btnDelete = new QImageButton(context);
        this.m_middleView.addView(m_btnDelete);
        m_btnDelete.setImageResource(R.drawable.savelist_btn_delete);
        m_btnDelete.setUseTouch(R.drawable.savelist_btn_delete,R.drawable.savelist_btn_delete_down,R.drawable.savelist_btn_delete);
        LayoutParams param2 = (LayoutParams)m_btnDelete.getLayoutParams();
        param2.height = LayoutParams.MATCH_PARENT;
        param2.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
        param2.setMargins(0,0,QUtil.getInstance().PixelFromDP(75),0);
    }

    /**
     * Walks every row and screens the checked ones before deletion. A row whose state is
     * DOWN_DOWNLOADING or DOWN_START is unchecked and a toast is shown. Any other checked row is
     * offered to the owner's onClickDelete; a false result also unchecks it and shows a toast.
     * With no listener set, checked rows stay checked.
     */
    public void sendDeleteList(){
        for(int i=0;i<m_listView.getItemList().getCount();i++){
            QListItem item = (QListItem)m_listView.getItemList().getItem(i);
            if(item.isChecked()){
                if(item.getContent().m_downstate==QDownload.DOWN_DOWNLOADING||item.getContent().m_downstate==QDownload.DOWN_START){
                    item.setIsChecked(false);
                    QUtil.getInstance().showToastMessage("\ud604\uc7ac \ub2e4\uc6b4\ub85c\ub4dc \uc911\uc778 \ucee8\ud150\uce20\ub294\n \uc0ad\uc81c \ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
                }else {
                    if(m_onClickPlayListener!=null){
                        if(!m_onClickPlayListener.onClickDelete(item)){
                            QUtil.getInstance().showToastMessage("\ud604\uc7ac \uc7ac\uc0dd \uc911\uc778 \ucee8\ud150\uce20\ub294\n \uc0ad\uc81c \ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
                            item.setIsChecked(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Must run after initTopView, initMiddleView and initBottomView, since it dereferences every
     * button and both spinners at once.
     */
    public void setButtonAction() {
        m_btnAddPlaylist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the content of each checked row. An empty selection shows a toast and
                // returns; otherwise the list goes to the global playlist-add layout, and the
                // toggle and all rows are reset.
                ArrayList<QDataBase.content> contentArrayList = new ArrayList<QDataBase.content>();
                int cnt = m_listView.getItemList().getCount();
                for(int i=0;i<cnt;i++){
                    QListItem item = (QListItem)m_listView.getItemList().getItem(i);
                    if(item.isChecked())
                        contentArrayList.add(item.getContent());
                }
                if(contentArrayList.size()==0){
                    QUtil.getInstance().showToastMessage("\ub3d9\uc601\uc0c1\uc744 \uc120\ud0dd\ud574\uc8fc\uc138\uc694");
                    return;
                }
                QUtil.getInstance().getGlobalPlayListAddGroupLayout().setContent(contentArrayList);
                QUtil.getInstance().getGlobalPlayListAddGroupLayout().showGroupList();

                m_btnCheck.setImageResource(R.drawable.savelist_btn_uncheck);
                m_btnCheck.setTag(R.drawable.savelist_btn_uncheck);

                selectAllItem(false);
            }
        });

        m_btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is kept outside the loop so that reaching cnt means nothing was
                // checked; for example, with 3 rows and none checked, i ends at 3 and the toast is
                // shown.
                int i;
                int cnt = m_listView.getItemList().getCount();
                for(i=0;i<cnt;i++){
                    QListItem item = (QListItem)m_listView.getItemList().getItem(i);
                    if(item.isChecked())
                        break;
                }
                if(i==cnt){
                    QUtil.getInstance().showToastMessage("\uc120\ud0dd\ub41c \ucee8\ud150\uce20\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
                    return;
                }
                // Deletion happens only when the dialog's OK is pressed: checked rows are screened
                // by sendDeleteList, then removed by deleteCheckList, then the toggle and checks
                // are reset. Cancel leaves the checks as they were.
                QUtil.getInstance().getGlobalAlertDlg().setDialog(new QAlertDlg.OnBtnClickListener() {
                    @Override
                    public void clickOk() {
                        sendDeleteList();
                        m_listView.deleteCheckList();
                        m_btnCheck.setImageResource(R.drawable.savelist_btn_uncheck);
                        m_btnCheck.setTag(R.drawable.savelist_btn_uncheck);
                        selectAllItem(false);
                    }

                    @Override
                    public void clickCancel() {

                    }
                },"\uc120\ud0dd \ud55c \ucee8\ud150\uce20\ub97c\n\uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?",false);
            }
        });

        m_btnCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing tag reads as 0, which never equals the check drawable id, so it falls
                // to the else branch and selects all.
                Integer value = (Integer) m_btnCheck.getTag();
                int idx = (value==null) ? 0 : value;
                if (idx==R.drawable.savelist_btn_check){
                    m_btnCheck.setImageResource(R.drawable.savelist_btn_uncheck);
                    m_btnCheck.setTag(R.drawable.savelist_btn_uncheck);

                    selectAllItem(false);
                }
                else{
                    m_btnCheck.setImageResource(R.drawable.savelist_btn_check);
                    m_btnCheck.setTag(R.drawable.savelist_btn_check);

                    selectAllItem(true);
                }
            }
        });

        // Logo and close both notify the owner (if one is set) and then clear every row's check.
        m_btnLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_onClickPlayListener!=null){
                    m_onClickPlayListener.onClickLogo();
                }
                selectAllItem(false);
            }
        });
        m_btnTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        m_btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_onClickPlayListener!=null){
                    m_onClickPlayListener.onClickClose();
                }
                selectAllItem(false);
            }
        });

        // The two spinners form a single filter: the category is passed as the selected label
        // text, and the state as the download-state spinner's position index.
        m_spinnerCate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) m_spinnerCate.getItemAtPosition(position);
                int state = m_spinnerDownstate.getSelectedItemPosition();
                showListToGroup(item,state);
                selectAllItem(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        m_spinnerDownstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Here the position gives the state, and the category is read from the category
                // spinner's current selection.
                String item = (String) m_spinnerCate.getItemAtPosition(m_spinnerCate.getSelectedItemPosition());
                int state = position;
                showListToGroup(item,state);
                selectAllItem(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Because the download-state spinner passes its index, not its label, reordering the second
     * array changes the state numbers sent to showListToGroup; the category array is passed by
     * label instead.
     */
    public void setSpinnerCateAdapter() {
        String[] spinnerItem = {
                "\uc804\uccb4","\uc601\ud654","\ubc29\uc1a1","\uc560\ub2c8","\uc131\uc778","\uae30\ud0c0"
        };
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(m_context, R.layout.qspinner_item, spinnerItem);
        m_spinnerCate.setAdapter(spinnerArrayAdapter);
        m_spinnerCate.setSelection(0);

        String[] spinnerItem1 = {
                "\ub2e4\uc6b4\ub85c\ub4dc \uc0c1\ud0dc","\ub300\uae30","\ub2e4\uc6b4\ub85c\ub4dc","\uc644\ub8cc","\uc2e4\ud328"
        };
        ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(m_context, R.layout.qspinner_item, spinnerItem1);
        m_spinnerDownstate.setAdapter(spinnerArrayAdapter1);
        m_spinnerDownstate.setSelection(0);
    }

    /**
     * The two listener fields used here are instance initializers, which run before the
     * constructor body, so they are already set when this method is called.
     */
    public void initBottomView(Context context) {
        m_listView = (QDownloadListView) ((Activity)context).getLayoutInflater().inflate(R.layout.qsavelist_scrollview,null);

        m_listView.getItemList().setOnQItemClickListener(m_onQItemClickListener);
        m_listView.getItemList().setOnQDownloadItemClickListener(m_onQDownloadItemClickListener);
        m_listView.setInputType(QMainLayout.INPUT_TYPE_DOWNLOAD);
        this.addView(m_listView);
        LinearLayoutCompat.LayoutParams params = (LinearLayoutCompat.LayoutParams) m_listView.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        params.setMargins(1,1,1,1);
        m_listView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * A check change on any single row resets the select-all toggle to its unchecked image and
     * tag, whichever way the row changed.
     */
    QListItemView.OnQItemClickListener m_onQItemClickListener = new QListItemView.OnQItemClickListener() {
        @Override
        public void OnChecked(QListItemView item, boolean is) {
            m_btnCheck.setImageResource(R.drawable.savelist_btn_uncheck);
            m_btnCheck.setTag(R.drawable.savelist_btn_uncheck);
        }

        @Override
        public void OnFilename(QListItemView item) {
            // Tapping a row's file name, info or image all lead to the same onClickPlay callback.
            if(m_onClickPlayListener!=null)
                m_onClickPlayListener.onClickPlay(item);
        }

        @Override
        public void OnInfo(QListItemView item) {
            if(m_onClickPlayListener!=null)
                m_onClickPlayListener.onClickPlay(item);
        }

        @Override
        public void OnImage(QListItemView item) {
            if(m_onClickPlayListener!=null)
                m_onClickPlayListener.onClickPlay(item);
        }
    };

    /**
     * Play and stop actions coming from rows with download controls.
     */
    private QListItemView.OnQDownloadItemClickListener m_onQDownloadItemClickListener = new QListItemView.OnQDownloadItemClickListener(){
        @Override
        public void clickDownload(QListItemView item) {
            // All list downloads are stopped before startDownload, which itself calls
            // stopDownloadAll again.
            m_listView.getItemList().stopDownloadAll();
            startDownload(item.getItem());
        }

        @Override
        public void play(QListItemView item) {
            if(m_onClickPlayListener!=null){
                m_onClickPlayListener.onClickPlay(item);
            }
        }

        @Override
        public void clickStop(QListItemView item) {
            m_listView.stopDown();
        }
    };

    /**
     * insertList reports whether a new row was added; only then is the adapter refreshed. With
     * byUserDown true, both branches may start a download, but only when the list reports no
     * current download item and m_downItem is null or in neither DOWN_START nor DOWN_DOWNLOADING.
     * For example, if the user queues a file while m_downItem is DOWN_DOWNLOADING, the row is
     * added and nothing starts.
     */
    public void insertItem(QDataBase.content content, boolean byUserDown){
        boolean isInserted = m_listView.insertList(content,byUserDown);
        if(isInserted){
            m_listView.getItemList().notifyDataSetChanged();
            if(byUserDown) {
                QListItem item = m_listView.getDownloadItem();
                if (item==null&&(m_downItem==null||(m_downItem.getContent().m_downstate!=QDownload.DOWN_START&&m_downItem.getContent().m_downstate!=QDownload.DOWN_DOWNLOADING))) {
                    // The row is looked up again by group, file index, directory and buy id, and
                    // is started unless its state is DOWN_COMPLETE.
                    item = findDownloadContent(content.m_groupname,content.m_fileidx,content.m_dir,content.m_buyid);
                    if (item!=null){
                        if(item.getContent().m_downstate!=QDownload.DOWN_COMPLETE) {
                            startDownload(item);
                        }
                    }
                }
            }
        }else{
            // Same start check when insertList added nothing, so re-adding content that is already
            // listed can still start its existing row.
            if(byUserDown) {
                QListItem item = m_listView.getDownloadItem();
                if (item==null&&(m_downItem==null||(m_downItem.getContent().m_downstate!=QDownload.DOWN_START&&m_downItem.getContent().m_downstate!=QDownload.DOWN_DOWNLOADING))) {
                    item = findDownloadContent(content.m_groupname,content.m_fileidx,content.m_dir,content.m_buyid);

                    if (item!=null){
                        if(item.getContent().m_downstate!=QDownload.DOWN_COMPLETE) {
                            startDownload(item);
                        }
                    }
                }
            }
        }
    }

    public void setOnPlayClickListener(OnClickDownloadListener onClickDownloadListener) {
        m_onClickPlayListener = onClickDownloadListener;
    }

    /**
     * Last item handed to startDownload; this class never resets it to null.
     */
    private QListItem m_downItem = null;
    /**
     * Calls stopDownloadAll, then marks the item DOWN_START before any checks. Expired content is
     * set to DOWN_ERROR instead, the list is refreshed, and setNextDown is called to move on.
     */
    public void startDownload(QListItem item){
        m_listView.getItemList().stopDownloadAll();
        m_downItem = item;
        m_downItem.getContent().m_downstate = QDownload.DOWN_START;
        if(m_downItem.getContent().isExpireContentToDownload()){
            QUtil.getInstance().showToastMessage("\uad6c\ub9e4 \uae30\uac04\uc774 \ub9cc\ub8cc\ub41c \ucee8\ud150\uce20\uc785\ub2c8\ub2e4.");
            m_downItem.getContent().m_downstate = QDownload.DOWN_ERROR;
            m_listView.getItemList().notifyDataSetChanged();
            m_listView.getItemList().setNextDown();
            return;
        }
        // When isWifiConnected returns 2, a confirmation dialog decides the outcome: OK starts
        // m_downItem as read at tap time (so a later startDownload call would change which item
        // starts), and Cancel stops all downloads and marks the item DOWN_STOP. Any other value
        // starts the item at once.
        if(QUtil.getInstance().isWifiConnected()==2){
            QUtil.getInstance().getGlobalAlertDlg().setDialog(new QAlertDlg.OnBtnClickListener() {
                @Override
                public void clickOk() {
                    m_downItem.startDownload();
                }

                @Override
                public void clickCancel() {
                    m_listView.getItemList().stopDownloadAll();
                    m_downItem.getContent().m_downstate = QDownload.DOWN_STOP;
                    m_listView.getItemList().notifyDataSetChanged();
                }
            },"\ubb34\uc120\ub79c(Wi-Fi)\uc5d0 \uc5f0\uacb0\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.\n\uc774\ub3d9\ud1b5\uc2e0\ub9dd(3G/4G) \ub370\uc774\ud130\ub85c \uc0ac\uc6a9 \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?",false);
        }else{
            item.startDownload();

        }
    }

    public void selectAllItem(boolean is){
        m_listView.setAllChecked(is);
    }

    /**
     * Callbacks to the owning screen; onClickDelete returns false to refuse a deletion, which
     * unchecks that row.
     */
    public interface OnClickDownloadListener{
        void onClickPlay(QListItemView item);
        void onClickClose();
        void onClickLogo();
        boolean onClickDelete(QListItem item);
    }

    /**
     * category is the category spinner's label text; state is the download-state spinner's index.
     */
    public void showListToGroup(String category,int state){
        m_listView.getItemList().showListToGroup(category,state);
    }

    public QListItem findDownloadContent(String groupType,String fileindex,String dir,String buyid){
        return m_listView.findContent(groupType,fileindex,dir,buyid);
    }

    /**
     * setVisibility treats a result of -1 as not found.
     */
    public int findDownloadIdx(String groupType,String fileindex,String dir,String buyid){
        return m_listView.findIdx(groupType,fileindex,dir,buyid);
    }

    /**
     * Calls setDownStop on the notification object of the last started item; does nothing if no
     * download was ever started.
     */
    public void onDestroy() {
        if(m_downItem!=null){
            m_downItem.getNoti().setDownStop();
        }
    }

    /**
     * On every visibility change, hiding included, the list scrolls to the last started item if
     * that item is still DOWN_DOWNLOADING and can be found.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(m_downItem!=null){
            QDataBase.content content = m_downItem.getContent();
            if(content.m_downstate == QDownload.DOWN_DOWNLOADING){
                int idx = findDownloadIdx(content.m_groupname,content.m_fileidx,content.m_dir,content.m_buyid);
                if(idx!=-1)
                    m_listView.smoothScrollToPosition(idx);
            }
        }
    }
}
