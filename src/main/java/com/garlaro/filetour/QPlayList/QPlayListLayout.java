/*
 * Builds a vertical playlist browser panel in code: a blue top bar with logo, title and close
 * buttons, a white middle bar holding a group spinner plus edit-mode controls, and a QPlayListView
 * listing the selected group's items. The spinner's choice drives readPlayList, which reloads the
 * list only when the requested group matches the current selection. The fixed default-list label
 * string is mapped to QDataBase.NOWPLAYLIST_GROUP_NAME before every such comparison. Edit mode is
 * tracked by the drawable id stored as m_btnEdit's tag, and select-all by m_btnCheck's tag.
 * Changes touching the now-playing group are pushed to QUtil's global now-playing layout or to the
 * registered listener.
 */
package com.garlaro.filetour.QPlayList;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.garlaro.filetour.QListItemView;
import com.garlaro.filetour.QMainLayout;
import com.garlaro.filetour.R;
import com.garlaro.filetour.UTIL.QAlertDlg;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QImageButton;
import com.garlaro.filetour.UTIL.QUtil;

import java.util.ArrayList;

public class QPlayListLayout extends LinearLayoutCompat {
    /**
     * Host callback target; it may stay null, so every call site below checks it before use.
     */
    OnPlayListEventListener m_onPlayListEventListener ;

    /**
     * Callbacks through which the panel asks its host to play an item, react to the logo, close
     * the panel, or handle deletion from the group that is currently playing.
     */
    public interface OnPlayListEventListener {
        void OnPlay(QListItemView qListItemView);
        void onClickLogo();
        void onClickClose();
        /**
         * Invoked by the delete button only when the spinner shows the now-playing group; the
         * layout ignores the returned boolean.
         */
        boolean onClickDelete(String nowGroupName);
    }

    public void setOnPlayListEventListener(OnPlayListEventListener listEventListener){
        m_onPlayListEventListener = listEventListener;
    }
    private QImageButton m_btnLogo, m_btnTitle, m_btnClose, m_btnCheck, m_btnEdit,m_btnDelete;
    private QImageButton m_btnTop, m_btnUp, m_btnDown, m_btnBottom;
    private QImageButton m_btnRenameGroup,m_btnDeleteGroup;

    private LinearLayoutCompat m_topView, m_middleView;

    private Context m_context;
    private LinearLayout m_spinnerLayout;
    private AppCompatSpinner m_spinnerPlayList;
    private QPlayListView m_listView;

    public QPlayListLayout(Context context){
        this(context,null);
    }
    public QPlayListLayout(Context context, AttributeSet attrs){
        this(context, attrs,0);
    }
    /**
     * Sets up the top bar, middle bar and list in that order, then wires the click handlers,
     * because setButtonAction dereferences every button, the spinner and the list view created by
     * the three init methods.
     */
    public QPlayListLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        setBackgroundColor(0xffefefef) ;

        m_context = context;
        initTopView(context);
        initMiddleView(context);
        initBottomView(context);

        setOrientation(LinearLayoutCompat.VERTICAL);
        setButtonAction();


    }

    public void initTopView(Context context){
        m_topView = new LinearLayoutCompat(context); addView(m_topView);
        m_topView.setBackgroundColor(0xff0275f4) ;
        // addView gives the child default LinearLayoutCompat params, which is why the params can
        // be fetched and cast right after adding; calling getLayoutParams before addView would
        // return null.
        LinearLayoutCompat.LayoutParams param = (LayoutParams) m_topView.getLayoutParams() ;
        param.width = LayoutParams.MATCH_PARENT ;
        param.height = QUtil.getInstance().PixelFromDP(QUtil.TOP_BAR_DP);

        m_btnLogo = new QImageButton(context) ;
        m_btnTitle = new QImageButton(context) ;
        m_btnClose = new QImageButton(context);

        // Empty child that gets weight 1 below, soaking up the free width so the close button sits
        // at the right edge of the bar.
        LinearLayoutCompat layoutCompat = new LinearLayoutCompat(context); // spacing

        m_topView.addView(m_btnLogo) ;
        m_topView.addView(m_btnTitle) ;
        m_topView.addView(layoutCompat) ;
        m_topView.addView(m_btnClose) ;

        ((LayoutParams)layoutCompat.getLayoutParams()).weight = 1 ;

        m_btnLogo.setImageResource(R.drawable.logo);
        m_btnTitle.setImageResource(R.drawable.playlist_title);
        m_btnClose.setImageResource(R.drawable.savelist_btn_close);
        m_btnClose.m_ratio = 1.1428572f;

        LayoutParams layoutParams ;
        layoutParams = (LayoutParams) m_btnLogo.getLayoutParams() ;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.MATCH_PARENT ;
        layoutParams.gravity = Gravity.LEFT ;

        layoutParams = (LayoutParams)m_btnTitle.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.setMargins(QUtil.getInstance().PixelFromDP(75), 0, 0, 0);
        layoutParams = (LayoutParams) m_btnClose.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;

    }

    /**
     * Lays out the middle bar left to right: select-all check, spinner, four move buttons, rename
     * and delete-group buttons, a weighted spacer, then delete and edit pinned to the right. Most
     * controls start hidden; setEditList and showGroupBtn switch between the browsing and editing
     * sets.
     */
    public void initMiddleView(Context context){
        //add view
        m_middleView= new LinearLayoutCompat(context);
        addView(m_middleView);

        LayoutParams layoutparams;
        layoutparams = (LayoutParams) m_middleView.getLayoutParams() ;

        layoutparams.height = QUtil.getInstance().PixelFromDP(300);
        layoutparams.width = LayoutParams.MATCH_PARENT ;
        layoutparams.setMargins(1,1,1,1);
        layoutparams.gravity = Gravity.CENTER ;

        // This second setMargins call replaces the 1px margins set just above, so the bar ends up
        // with 70dp above and below and 1px on the sides.
        int nmargin = QUtil.getInstance().PixelFromDP(70);
        layoutparams.setMargins(1, nmargin, 1, nmargin);

        m_middleView.setBackgroundColor(0xffffffff) ;
        //add btn
        m_btnCheck = new QImageButton(context); m_middleView.addView(m_btnCheck);
        m_btnCheck.setImageResource(R.drawable.savelist_btn_uncheck);
        // The tag records which image is shown; the click handler and isSelectAllChecked compare
        // the tag, not the drawable, to decide the select-all state.
        m_btnCheck.setTag(R.drawable.savelist_btn_uncheck);
        layoutparams = (LayoutParams) m_btnCheck.getLayoutParams();
        layoutparams.height = QUtil.getInstance().PixelFromDP(258);
        layoutparams.gravity = Gravity.CENTER;
        nmargin = QUtil.getInstance().PixelFromDP(75);
        m_btnCheck.setPadding(nmargin,nmargin,nmargin,nmargin);

        // Casts the context to Activity to reach its inflater, so this view can only be built with
        // an Activity context; the inflated layout's first child must be the AppCompatSpinner read
        // on the next lines.
        m_spinnerLayout = (LinearLayout) ((Activity)context).getLayoutInflater().inflate(R.layout.qplaylist_spiner, null); m_middleView.addView(m_spinnerLayout);
        m_spinnerLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        m_spinnerLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT ;

        m_spinnerPlayList = (AppCompatSpinner) m_spinnerLayout.getChildAt(0) ;
        layoutparams = (LayoutParams) m_spinnerLayout.getLayoutParams() ;
        layoutparams.setMargins(QUtil.getInstance().PixelFromDP(75),0,0,0);
        // Fills the spinner before setButtonAction attaches its selection listener, and needs
        // m_context and m_spinnerPlayList already assigned.
        setSpinnerPlayListAdapter();


        m_btnTop = new QImageButton(context); m_middleView.addView(m_btnTop);
        m_btnTop.setImageResource(R.drawable.savelist_btn_top);
        layoutparams = (LayoutParams) m_btnTop.getLayoutParams();
        layoutparams.height = QUtil.getInstance().PixelFromDP(100);
        layoutparams.gravity = Gravity.CENTER ;
        layoutparams.setMargins(QUtil.getInstance().PixelFromDP(75), 0, 0, 0);
        // The four move buttons stay hidden while browsing; setEditList shows them together in
        // edit mode.
        m_btnTop.setVisibility(GONE);

        m_btnUp = new QImageButton(context) ;m_middleView.addView(m_btnUp);
        m_btnUp.setImageResource(R.drawable.savelist_btn_up);
        layoutparams = (LayoutParams) m_btnUp.getLayoutParams();
        layoutparams.height = QUtil.getInstance().PixelFromDP(100);
        layoutparams.gravity = Gravity.CENTER;
        layoutparams.setMargins(QUtil.getInstance().PixelFromDP(150), 0, 0, 0);
        m_btnUp.setVisibility(GONE);

        m_btnDown = new QImageButton(context);m_middleView.addView(m_btnDown);
        m_btnDown.setImageResource(R.drawable.savelist_btn_down);
        layoutparams = (LayoutParams) m_btnDown.getLayoutParams();
        layoutparams.height = QUtil.getInstance().PixelFromDP(100);
        layoutparams.gravity = Gravity.CENTER;
        layoutparams.setMargins(QUtil.getInstance().PixelFromDP(150), 0, 0, 0);
        m_btnDown.setVisibility(GONE);

        m_btnBottom = new QImageButton(context);m_middleView.addView(m_btnBottom);
        m_btnBottom.setImageResource(R.drawable.savelist_btn_bottom);
        layoutparams = (LayoutParams) m_btnBottom.getLayoutParams();
        layoutparams.height = QUtil.getInstance().PixelFromDP(100);
        layoutparams.gravity = Gravity.CENTER;
        layoutparams.setMargins(QUtil.getInstance().PixelFromDP(150), 0, 0, 0);
        m_btnBottom.setVisibility(GONE);

        m_btnRenameGroup = new QImageButton(context); m_middleView.addView(m_btnRenameGroup);
        m_btnRenameGroup.setImageResource(R.drawable.playlist_change_groupname);
        m_btnRenameGroup.m_ratio = 1.3235216f;
        ((LayoutParams)m_btnRenameGroup.getLayoutParams()).height = LayoutParams.MATCH_PARENT;
        ((LayoutParams)m_btnRenameGroup.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL ;
        ((LayoutParams)m_btnRenameGroup.getLayoutParams()).setMargins(QUtil.getInstance().PixelFromDP(75),0,QUtil.getInstance().PixelFromDP(75),0)  ;
        m_btnDeleteGroup = new QImageButton(context);m_middleView.addView(m_btnDeleteGroup);
        m_btnDeleteGroup.setImageResource(R.drawable.playlist_delete_group);
        m_btnDeleteGroup.m_ratio = 1.3235216f;
        ((LayoutParams)m_btnDeleteGroup.getLayoutParams()).height = LayoutParams.MATCH_PARENT;
        ((LayoutParams)m_btnDeleteGroup.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL ;
        ((LayoutParams)m_btnDeleteGroup.getLayoutParams()).setMargins(0,0,QUtil.getInstance().PixelFromDP(75),0)  ;
        // Both group buttons start hidden; showGroupBtn later reveals them unless the spinner
        // shows the default-list label.
        m_btnDeleteGroup.setVisibility(GONE);
        m_btnRenameGroup.setVisibility(GONE);

        // Weighted spacer that pushes the delete and edit buttons to the right end of the middle
        // bar.
        LinearLayoutCompat layoutCompat = new LinearLayoutCompat(context);  m_middleView.addView(layoutCompat);
        ((LayoutParams)layoutCompat.getLayoutParams()).weight = 1 ;

        m_btnDelete = new QImageButton(context);m_middleView.addView(m_btnDelete);
        m_btnDelete.setImageResource(R.drawable.savelist_btn_delete);
        // Gives the delete button a separate pressed image while it is touched.
        m_btnDelete.setUseTouch(R.drawable.savelist_btn_delete, R.drawable.savelist_btn_delete_down, R.drawable.savelist_btn_delete);
        layoutparams = (LayoutParams) m_btnDelete.getLayoutParams();
        layoutparams.height = LayoutParams.MATCH_PARENT;
        layoutparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layoutparams.setMargins(0, 0, QUtil.getInstance().PixelFromDP(75), 0);
        m_btnDelete.setVisibility(GONE);

        m_btnEdit = new QImageButton(context) ;m_middleView.addView(m_btnEdit);
        m_btnEdit.setImageResource(R.drawable.savelist_btn_edit);
        // Starting with the edit tag means not editing; isEditing and the close handler read this
        // tag to tell the two modes apart.
        m_btnEdit.setTag(R.drawable.savelist_btn_edit);
        layoutparams = (LayoutParams) m_btnEdit.getLayoutParams();
        layoutparams.height = LayoutParams.MATCH_PARENT;
        layoutparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL ;
        layoutparams.setMargins(0, 0, QUtil.getInstance().PixelFromDP(75), 0);
        // Select-all is only offered in edit mode, so it is hidden here and shown by
        // setEditList(true).
        m_btnCheck.setVisibility(GONE);
    }

    /**
     * Inflates the list, routes its item taps to m_onQItemClickListener, and hides per-item check
     * boxes; setItemBtnCheckShow must come after m_listView is assigned because it calls through
     * it.
     */
    public void initBottomView(Context context){
        m_listView = (QPlayListView) ((Activity)context).getLayoutInflater().inflate(R.layout.qplaylist_scrollview, null) ;

        m_listView.getItemList().setOnQItemClickListener(m_onQItemClickListener);
        m_listView.setInputType(QMainLayout.INPUT_TYPE_PLAYLIST); setItemBtnCheckShow(false);
        addView(m_listView);

        LayoutParams layoutparams = (LayoutParams) m_listView.getLayoutParams();
        layoutparams.width = LayoutParams.MATCH_PARENT;
        layoutparams.height = LayoutParams.MATCH_PARENT;
        layoutparams.setMargins(1,1,1,1);
        m_listView.setBackgroundColor(0x00000000);
    }
    /**
     * Item callbacks from the list: a check toggle resets the select-all button, and taps on
     * filename, info text or image all request playback through the host listener.
     */
    QListItemView.OnQItemClickListener m_onQItemClickListener = new QListItemView.OnQItemClickListener() {
        @Override
        public void OnChecked(QListItemView qListItemView, boolean isChecked) {
            // Any single toggle, whether checking or unchecking, drops the select-all button back
            // to unchecked, so it never claims all items are checked after a manual change.
            m_btnCheck.setImageResource(R.drawable.savelist_btn_uncheck);
            m_btnCheck.setTag(R.drawable.savelist_btn_uncheck) ;
        }

        @Override
        public void OnFilename(QListItemView qListItemView) {
            if( m_onPlayListEventListener != null ) m_onPlayListEventListener.OnPlay(qListItemView);
        }

        @Override
        public void OnInfo(QListItemView qListItemView) {
            if( m_onPlayListEventListener != null ) m_onPlayListEventListener.OnPlay(qListItemView);
        }

        @Override
        public void OnImage(QListItemView qListItemView) {
            if( m_onPlayListEventListener != null ) m_onPlayListEventListener.OnPlay(qListItemView);
        }
    };


    ///////////////////////////////////////////////////////////////////////////////////////////////////   ListView
    public void setSpinnerPlayListAdapter(){
        // Rebuilds the spinner from the stored group names and preselects the group that the
        // global now-playing layout reports. For groups {"A","B","C"} with now-playing "B", the
        // loop stops at i=1 and "B" is selected; if the name is absent, idx stays 0 and the first
        // group is shown.
        String [] playlist = QDataBase.getInstance().readPlaylistGroup();

        String groupname = QUtil.getInstance().getGlobalNowPlayListLayout().getGroupname() ;
        int idx = 0 ;
        for(int i=0;i<playlist.length;i++){
            if( playlist[i].equals(groupname) ){
                idx = i ; break ;
            }
        }
        ArrayAdapter<String> playlistArrayAdapter = new ArrayAdapter<String>( m_context, R.layout.qspinner_item, playlist) ;
        m_spinnerPlayList.setAdapter(playlistArrayAdapter);
        m_spinnerPlayList.setSelection(idx);
    }

    /**
     * Passes the item through to m_listView.insertList; readPlayList calls it with false for every
     * stored entry.
     */
    public void insertItem(QDataBase.content content, boolean bAddbottom){
        if( !m_listView.insertList(content, bAddbottom) ) { }
    }

    /**
     * Refreshes the list for a group, but only when that group is the one selected in the spinner;
     * a call for any other group just updates the group buttons. Example: with spinner on "A",
     * readPlayList("B") leaves the list untouched.
     */
    public void readPlayList(String groupname){
        showGroupBtn(true);
        // check current group name's spinner contain
        String spinnergroupname = (String) m_spinnerPlayList.getSelectedItem();

        // The spinner shows the default-list label instead of the stored group name, so it is
        // translated before comparing with real group names.
        if( spinnergroupname.equals("기본 재생목록") ) spinnergroupname = QDataBase.NOWPLAYLIST_GROUP_NAME ;

        if( groupname.equals(spinnergroupname) ){
            // Clears the current rows first so that re-reading the group replaces rather than
            // appends to what is shown.
            m_listView.removeAllItem(false);
            ArrayList<QDataBase.content> arList = m_listView.ReadList(groupname);
            if(arList != null ) for(int i=0;i<arList.size();i++){ QDataBase.content c = arList.get(i) ;
                insertItem(c,false);
            }
        }

    }
    /**
     * isShown is true only when this view and all of its ancestors are visible and it is attached,
     * so hiding the panel or showing it inside a hidden parent skips the reload.
     */
    public void setShowPlayList(boolean bShow){
        if( bShow ) setVisibility(View.VISIBLE) ;
        else setVisibility(GONE);
        if( isShown() ){
            readPlayList(QUtil.getInstance().getGlobalNowPlayListLayout().getGroupname());
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////// Button Action

    public void setButtonAction(){
        // Deletes the checked rows, tells the host when the affected group is the one now playing,
        // then resets both the select-all button and every row's check state.
        m_btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                m_listView.deleteCheckList();
                String nowGroupName = QUtil.getInstance().getGlobalNowPlayListLayout().getGroupname() ;
                String spinnerGroupName  = (String) m_spinnerPlayList.getSelectedItem() ;
                if( spinnerGroupName.equals("기본 재생목록") ) spinnerGroupName = QDataBase.NOWPLAYLIST_GROUP_NAME ;

                // Compares the spinner's group, after label mapping, with the now-playing group
                // name so the host is only told about deletions that change what it plays.
                if( spinnerGroupName.equals(nowGroupName) )
                    if( m_onPlayListEventListener != null ) m_onPlayListEventListener.onClickDelete(nowGroupName);

                m_btnCheck.setImageResource(R.drawable.savelist_btn_uncheck);
                m_btnCheck.setTag(R.drawable.savelist_btn_uncheck);
                m_listView.setAllChecked(false);
            }
        });

        m_btnEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing tag becomes 0, which matches no resource id; a tag equal to the edit
                // image means the panel is browsing, so the click enters edit mode, otherwise it
                // leaves it.
                Integer integer = (Integer) m_btnEdit.getTag() ; if( integer == null ) integer = 0;
                setEditList( integer == R.drawable.savelist_btn_edit) ;
            }
        });

        m_btnCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer integer = (Integer) m_btnCheck.getTag(); if( integer == null ) integer = 0 ;
                // Toggles select-all from the tag: checked goes to unchecked and clears all rows,
                // anything else goes to checked and checks all rows.
                if( integer == R.drawable.savelist_btn_check ){ // true
                    m_btnCheck.setImageResource(R.drawable.savelist_btn_uncheck);
                    m_btnCheck.setTag(R.drawable.savelist_btn_uncheck);

                    m_listView.setAllChecked(false);
                } else {

                    m_btnCheck.setImageResource(R.drawable.savelist_btn_check);
                    m_btnCheck.setTag(R.drawable.savelist_btn_check);

                    m_listView.setAllChecked(true);
                }

            }
        });
        m_btnLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(m_onPlayListEventListener!=null) m_onPlayListEventListener.onClickLogo();
            }
        });
        m_btnTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        m_btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // While editing, close only leaves edit mode; the host's onClickClose is reached
                // only when the panel is already browsing.
                Integer integer = (Integer) m_btnEdit.getTag(); if( integer == null ) integer = 0 ;
                if( integer == R.drawable.savelist_btn_complete ){
                    setEditList(false);
                } else
                    if(m_onPlayListEventListener!=null) m_onPlayListEventListener.onClickClose();
            }
        });
        m_spinnerPlayList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Selecting a spinner entry maps the default-list label to its stored name and
                // reloads; since the name now equals the selection, readPlayList always
                // repopulates here.
                String groupname = (String)m_spinnerPlayList.getItemAtPosition(position) ;
                if( groupname.equals("기본 재생목록")) groupname = QDataBase.NOWPLAYLIST_GROUP_NAME ;
                readPlayList(groupname );
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        m_btnTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each move button reorders the checked rows through the list view, then
                // updateNowPlaylist re-syncs the global now-playing layout if the edited group is
                // the one playing.
                m_listView.topContents();
                updateNowPlaylist() ;
            }
        });

        m_btnUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                m_listView.upContents();
                updateNowPlaylist() ;
            }
        });
        m_btnDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                m_listView.downContents();
                updateNowPlaylist() ;
            }
        });
        m_btnBottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                m_listView.bottomContents();
                updateNowPlaylist() ;
            }
        });
        m_btnRenameGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the raw spinner text to the shared rename dialog; groupRenameComplete is
                // the matching refresh once the rename finishes.
                QUtil.getInstance().getGlobalPlayListAddGroupLayout().showRenameGroup((String) m_spinnerPlayList.getSelectedItem());

            }
        });
        m_btnDeleteGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String groupname = (String)m_spinnerPlayList.getSelectedItem();
                // Deleting the group that is currently playing needs confirmation, because
                // afterwards both this panel and the global now-playing layout fall back to the
                // default group.
                if(QUtil.getInstance().getGlobalNowPlayListLayout().getGroupname().equals(groupname)  ){
                    QUtil.getInstance().getGlobalAlertDlg().setDialog(new QAlertDlg.OnBtnClickListener() {
                        @Override
                        public void clickOk() {

                            // Reads the spinner selection again at confirm time rather than
                            // reusing the earlier value, then rebuilds the spinner and reloads the
                            // default group in both layouts.
                            QDataBase.getInstance().deleteGroup( (String) m_spinnerPlayList.getSelectedItem()) ;

                            setSpinnerPlayListAdapter();
                            readPlayList(QDataBase.NOWPLAYLIST_GROUP_NAME);
                            QUtil.getInstance().getGlobalNowPlayListLayout().readPlayList(QDataBase.NOWPLAYLIST_GROUP_NAME);
                        }

                        @Override
                        public void clickCancel() {

                        }
                    } , "현재 이용중인 그룹을 삭제하는 경우\n기본 재생목록으로 대체됩니다.\n삭제 하시겠습니까?", false ) ;
                } else {

                    // Groups that are not playing are deleted without a prompt; after the spinner
                    // is rebuilt, the reload fills the list only if the new selection is the
                    // default group.
                    QDataBase.getInstance().deleteGroup(groupname);
                    setSpinnerPlayListAdapter();
                    readPlayList(QDataBase.NOWPLAYLIST_GROUP_NAME);
                }

            }
        });
    }

    /**
     * Makes the global now-playing layout reread the group after a reorder, but only when the
     * spinner, after label mapping, is on the group that layout reports as playing.
     */
    public void updateNowPlaylist(){
        String selectedGroup_name = (String) m_spinnerPlayList.getSelectedItem() ;
        if( selectedGroup_name.equals("기본 재생목록")) selectedGroup_name = QDataBase.NOWPLAYLIST_GROUP_NAME ;

        String nowPlayPlayListGroupName = QUtil.getInstance().getGlobalNowPlayListLayout().getGroupname(); // real name
        if( selectedGroup_name.equals(nowPlayPlayListGroupName) ){
            QUtil.getInstance().getGlobalNowPlayListLayout().readPlayList(selectedGroup_name);
        }
    }

    /**
     * Rebuilding the adapter selects the now-playing group, so the previously selected position is
     * restored afterwards to keep the user on the group they renamed.
     */
    public void groupRenameComplete(){
        int idx = m_spinnerPlayList.getSelectedItemPosition() ;
        setSpinnerPlayListAdapter();
        m_spinnerPlayList.setSelection(idx);
    }

    /**
     * Switches between edit mode, which shows select-all, move and delete buttons and hides the
     * spinner and group buttons, and browsing mode, which reverses this; the edit button's image
     * and tag carry the mode.
     */
    public void setEditList(boolean bEdit){
        if( bEdit ){
            m_btnEdit.setImageResource(R.drawable.savelist_btn_complete);   m_btnEdit.setTag(R.drawable.savelist_btn_complete);
            m_btnCheck.setVisibility(VISIBLE);
            m_spinnerLayout.setVisibility(GONE);
            m_btnTop.setVisibility(VISIBLE);           m_btnUp.setVisibility(VISIBLE);        m_btnDown.setVisibility(VISIBLE);        m_btnBottom.setVisibility(VISIBLE);
            m_btnDelete.setVisibility(VISIBLE);
            setItemBtnCheckShow(true);
            showGroupBtn(false);
        } else {
            m_btnEdit.setImageResource(R.drawable.savelist_btn_edit);       m_btnEdit.setTag(R.drawable.savelist_btn_edit);
            m_btnCheck.setVisibility(GONE);
            m_spinnerLayout.setVisibility(VISIBLE);
            m_btnTop.setVisibility(GONE);              m_btnUp.setVisibility(GONE);           m_btnDown.setVisibility(GONE);           m_btnBottom.setVisibility(GONE);
            m_btnDelete.setVisibility(GONE);
            setItemBtnCheckShow(false);
            showGroupBtn(true);
        }
        // Both directions end with select-all unchecked and no rows checked, so checks never carry
        // over between modes.
        m_btnCheck.setImageResource(R.drawable.savelist_btn_uncheck);   m_btnCheck.setTag(R.drawable.savelist_btn_uncheck) ;
        m_listView.setAllChecked(false);
    }

    /**
     * Hiding always hides both group buttons; showing reveals them only when the spinner is not on
     * the default-list label, so the default group cannot be renamed or deleted from here.
     */
    public void showGroupBtn(boolean bShow){
        if(!bShow){
            m_btnDeleteGroup.setVisibility(GONE);
            m_btnRenameGroup.setVisibility(GONE);
        } else {

            if( ((String)m_spinnerPlayList.getSelectedItem()).equals("기본 재생목록") ){
                m_btnDeleteGroup.setVisibility(GONE);
                m_btnRenameGroup.setVisibility(GONE);
            } else {
                m_btnDeleteGroup.setVisibility(VISIBLE);
                m_btnRenameGroup.setVisibility(VISIBLE);
            }

        }
    }
    /**
     * Editing is true exactly when m_btnEdit's tag holds the complete image id set by
     * setEditList(true).
     */
    public boolean isEditing(){
        Integer integer = (Integer) m_btnEdit.getTag(); if( integer == null ) integer = 0 ;
        return ( integer == R.drawable.savelist_btn_complete) ;
    }

    /**
     * Toggles the per-row check boxes and notifies the item list so rows already on screen redraw
     * with the new setting.
     */
    public void setItemBtnCheckShow(boolean isShow){
        m_listView.getItemList().setShowItemChecked(isShow);
        m_listView.getItemList().notifyDataSetChanged();
    }

    /**
     * Reports whether the select-all button is in its checked state, judged by its tag as set by
     * the click handler and reset elsewhere.
     */
    public boolean isSelectAllChecked(){
        Integer integer = (Integer) m_btnCheck.getTag(); if( integer == null ) integer = 0 ;
        return ( integer == R.drawable.savelist_btn_check )  ;
    }

    public QPlayListView getListView(){
        return m_listView;
    }
}
