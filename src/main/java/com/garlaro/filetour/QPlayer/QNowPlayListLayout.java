/*
 * Builds a now-playing panel: a semi-transparent list with a header strip on the left and a column
 * of six list-editing buttons on the right, and keeps track of which playlist group is loaded. The
 * constructor builds both halves, then wires the buttons, then loads the group stored in QUtil.
 * Item taps go out through OnNowPlayListEventListener. Reorder and delete act on QNowPlayListView
 * and then make the layout returned by QUtil's getGlobalPlayListLayout reload the same group. The
 * select-all and continue-play toggles keep their on/off state in their view tags, which
 * isSelectAllChecked and isContinuePlay read back.
 */
package com.garlaro.filetour.QPlayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garlaro.filetour.QListItemView;
import com.garlaro.filetour.QMainLayout;
import com.garlaro.filetour.R;
import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QImageButton;
import com.garlaro.filetour.UTIL.QUtil;

import java.util.ArrayList;

public class QNowPlayListLayout extends LinearLayoutCompat {
	/**
	 * Receiver for add and play events; it may stay null, and every use checks for that first.
	 */
	OnNowPlayListEventListener m_onNowPlayListEventListener;
	
	private QNowPlayListView m_listView;
	private LinearLayoutCompat m_leftView;
	private LinearLayoutCompat m_rightView;
	private QImageButton m_btnPlaylistAdd;
	private QImageButton m_btnPlaylistTop;
	private QImageButton m_btnPlaylistUp;
	private QImageButton m_btnPlaylistDown;
	private QImageButton m_btnPlaylistBottom;
	private QImageButton m_btnPlaylistDelete;
	private QImageButton m_btnSelectAll;
	private QImageButton m_btnContinuePlay;
	private TextView	 m_staticTextPlaylist;
	private TextView	 m_staticTextContinuePlay;
	private LinearLayoutCompat m_scrollBgView;
	private LinearLayoutCompat m_leftTopView;
	/**
	 * Internal name of the loaded group; readPlayList keeps it in its internal form and
	 * setGroupname turns it into the display label.
	 */
	private String m_groupName = QDataBase.NOWPLAYLIST_GROUP_NAME;
	
	public QNowPlayListLayout(Context context) {
		this(context, null, 0);
	}
	
	public QNowPlayListLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The order matters: SetButtonAction attaches listeners to buttons that setLeftView and
	 * setRightView create, and readPlayList needs m_listView, so any of these calls run earlier
	 * would hit null fields.
	 */
	public QNowPlayListLayout(Context context, AttributeSet attrs, int dstAttr) {
		super(context, attrs, dstAttr);
		this.setBackgroundColor(Color.TRANSPARENT);
		setOrientation(HORIZONTAL);
		setLeftView(context);
		setRightView(context);
		SetButtonAction();
		// m_groupName is set to the stored group before readPlayList, so loading that same group
		// does not show the group-changed toast.
		m_groupName = QUtil.getInstance().getGroupName();
		readPlayList(QUtil.getInstance().getGroupName());
	}
	
	/**
	 * Adds the weighted left column: a header strip 200dp high with the select-all button, the
	 * playlist label, the continue-play label and toggle, and under it the inflated list inside a
	 * backing layout that fills the rest of the height.
	 */
	public void setLeftView(final Context context) {
		m_leftView = new LinearLayoutCompat(context);
		addView(m_leftView);
		// LayoutParams exist only after addView, so each view is added before its params are cast
		// and edited in place.
		LinearLayoutCompat.LayoutParams param = (LinearLayoutCompat.LayoutParams)m_leftView.getLayoutParams();
		param.weight = 1.0f;
		param.width = LayoutParams.MATCH_PARENT;
		param.height = LayoutParams.MATCH_PARENT;
		
		m_leftView.setOrientation(VERTICAL);
		m_leftTopView = new LinearLayoutCompat(context);
		// Claims every touch on the header strip so touches on its empty space are not passed on
		// to the parent views.
		m_leftTopView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		m_leftView.addView(m_leftTopView);
		param = (LinearLayoutCompat.LayoutParams)m_leftTopView.getLayoutParams();
		param.width = LayoutParams.MATCH_PARENT;
		param.height = (QUtil.getInstance().PixelFromDP(200));
		param.setMargins(1, 1, 0, 1);

		m_scrollBgView = new LinearLayoutCompat(context);
		m_leftView.addView(m_scrollBgView);
		param = (LinearLayoutCompat.LayoutParams)m_scrollBgView.getLayoutParams();
		param.setMargins(1, 0, 1, 1);
		param.height = LayoutParams.MATCH_PARENT;
		
		// The context must be an Activity, because the list comes from the Activity's layout
		// inflater; any other Context fails this cast.
		m_listView = (QNowPlayListView)((Activity)context).getLayoutInflater().inflate(R.layout.qnowplaylist_scrollview, null);
		// Item taps must come back here so they can be sent on as play events and reset the
		// select-all toggle.
		m_listView.getItemList().setOnQItemClickListener(m_onQItemClickListener);
		m_listView.setInputType(QMainLayout.INPUT_TYPE_NOW_LIST);
		m_scrollBgView.addView(m_listView);
		// 0x96000000 is ARGB black with alpha 0x96 (150 of 255), so the backgrounds are about 59%
		// opaque.
		m_scrollBgView.setBackgroundColor(0x96000000);
		param = (LinearLayoutCompat.LayoutParams)m_listView.getLayoutParams();
		param.width = LayoutParams.MATCH_PARENT;
		param.height = LayoutParams.MATCH_PARENT;
		param.weight = 1.0f;
		
		m_leftTopView.setBackgroundColor(0x96000000);
		m_btnSelectAll = new QImageButton(context);
		m_btnSelectAll.setImageResource(R.drawable.playlist_uncheck);
		// The tag stores the drawable id that is currently shown, because the toggle handlers and
		// isSelectAllChecked need to know which image is displayed.
		m_btnSelectAll.setTag(R.drawable.playlist_uncheck);
		m_leftTopView.addView(m_btnSelectAll);
		
		m_staticTextPlaylist = new TextView(context);
		m_staticTextContinuePlay = new TextView(context);
		m_staticTextPlaylist.setText("기본 재생목록");
		m_staticTextContinuePlay.setText("연속재생");
		m_staticTextPlaylist.setTextColor(Color.WHITE);
		m_staticTextContinuePlay.setTextColor(Color.WHITE);
		m_staticTextPlaylist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		m_staticTextContinuePlay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		m_leftTopView.addView(m_staticTextPlaylist);
		m_leftTopView.addView(m_staticTextContinuePlay);
		m_staticTextPlaylist.setEllipsize(TextUtils.TruncateAt.END);
		m_staticTextPlaylist.setSingleLine();
		m_staticTextContinuePlay.setSingleLine();
		
		m_btnContinuePlay = new QImageButton(context);
		m_leftTopView.addView(m_btnContinuePlay);
		m_btnContinuePlay.m_ratio = 1.1694915f;
		m_btnContinuePlay.setImageResource(R.drawable.nowplaylist_setting_on);
		// Continue-play starts on; isContinuePlay reports true until the first tap.
		m_btnContinuePlay.setTag(R.drawable.nowplaylist_setting_on);
	}
	
	/**
	 * Builds the right button column in order add, top, up, down, bottom, delete, each 258dp high
	 * with weight 1 and a 1px gap on the list side.
	 */
	public void setRightView(final Context context) {
		m_rightView = new LinearLayoutCompat(context);
		this.addView(m_rightView);
		m_rightView.setOrientation(VERTICAL);
		m_rightView.setBackgroundColor(Color.TRANSPARENT);
		// Consumes touches on the column so gaps between buttons do not pass them on to the parent
		// views.
		m_rightView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
		});
		m_btnPlaylistAdd = new QImageButton(context);
		m_btnPlaylistTop = new QImageButton(context);
		m_btnPlaylistUp = new QImageButton(context);
		m_btnPlaylistDown = new QImageButton(context);
		m_btnPlaylistBottom = new QImageButton(context);
		m_btnPlaylistDelete = new QImageButton(context);
		m_rightView.addView(m_btnPlaylistAdd);
		m_rightView.addView(m_btnPlaylistTop);
		m_rightView.addView(m_btnPlaylistUp);
		m_rightView.addView(m_btnPlaylistDown);
		m_rightView.addView(m_btnPlaylistBottom);
		m_rightView.addView(m_btnPlaylistDelete);
		
		m_btnPlaylistAdd.setImageResource(R.drawable.playlist_add);
		m_btnPlaylistTop.setImageResource(R.drawable.playlist_top);
		m_btnPlaylistUp.setImageResource(R.drawable.playlist_up);
		m_btnPlaylistDown.setImageResource(R.drawable.playlist_down);
		m_btnPlaylistBottom.setImageResource(R.drawable.playlist_bottom);
		m_btnPlaylistDelete.setImageResource(R.drawable.playlist_delete);
		
		LinearLayoutCompat.LayoutParams param = (LinearLayoutCompat.LayoutParams)m_btnPlaylistAdd.getLayoutParams();
		param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		param.weight = 1.0f;
		param.height = (QUtil.getInstance().PixelFromDP(258));
		param.setMargins(0, 1, 1, 1);
		
		param = (LinearLayoutCompat.LayoutParams)m_btnPlaylistTop.getLayoutParams();
		param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		param.height = (QUtil.getInstance().PixelFromDP(258));
		param.weight = 1.0f;
		param.setMargins(0, 0, 1, 1);
		
		param = (LinearLayoutCompat.LayoutParams)m_btnPlaylistUp.getLayoutParams();
		param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		param.height = (QUtil.getInstance().PixelFromDP(258));
		param.weight = 1.0f;
		param.setMargins(0, 0, 1, 1);
		
		param = (LinearLayoutCompat.LayoutParams)m_btnPlaylistDown.getLayoutParams();
		param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		param.height = (QUtil.getInstance().PixelFromDP(258));
		param.weight = 1.0f;
		param.setMargins(0, 0, 1, 1);
		
		param = (LinearLayoutCompat.LayoutParams)m_btnPlaylistBottom.getLayoutParams();
		param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		param.height = (QUtil.getInstance().PixelFromDP(258));
		param.weight = 1.0f;
		param.setMargins(0, 0, 1, 1);
		
		param = (LinearLayoutCompat.LayoutParams)m_btnPlaylistDelete.getLayoutParams();
		param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		param.height = (QUtil.getInstance().PixelFromDP(258));
		param.weight = 1.0f;
		param.setMargins(0, 0, 1, 1);
		
		m_btnPlaylistAdd.setBackgroundColor(0x96000000);
		m_btnPlaylistTop.setBackgroundColor(0x96000000);
		m_btnPlaylistUp.setBackgroundColor(0x96000000);
		m_btnPlaylistDown.setBackgroundColor(0x96000000);
		m_btnPlaylistBottom.setBackgroundColor(0x96000000);
		m_btnPlaylistDelete.setBackgroundColor(0x96000000);
		invalidate();
	}

	/**
	 * Tapping the image, info or filename of a row all raise the same OnPlay event. Changing any
	 * single row's check sets the select-all toggle back to unchecked without touching the other
	 * rows.
	 */
	QListItemView.OnQItemClickListener m_onQItemClickListener = new QListItemView.OnQItemClickListener() {
		@Override
		public void OnImage(QListItemView listItemView) {
			if( m_onNowPlayListEventListener!=null ) 
				m_onNowPlayListEventListener.OnPlay(listItemView);
		}
		@Override
		public void OnInfo(QListItemView listItemView) {
			if( m_onNowPlayListEventListener!=null ) 
				m_onNowPlayListEventListener.OnPlay(listItemView);
		}
		@Override
		public void OnFilename(QListItemView listItemView) {
			if( m_onNowPlayListEventListener!=null ) 
				m_onNowPlayListEventListener.OnPlay(listItemView);
		}
		@Override
		public void OnChecked(QListItemView listItemView, boolean ischeck) {
			m_btnSelectAll.setImageResource(R.drawable.playlist_uncheck);
			m_btnSelectAll.setTag(R.drawable.playlist_uncheck);
		}
	};
	
	/**
	 * Puts the button column at a fixed 258dp width and enlarges the header to 258dp. Only
	 * m_rightView's params are reassigned; the other params are changed in place and apply on the
	 * next layout pass.
	 */
	public void setPlaylistRightPos() {
		LinearLayoutCompat.LayoutParams param = (LinearLayoutCompat.LayoutParams)m_rightView.getLayoutParams();
		param.gravity = Gravity.RIGHT;
		param.height = LayoutParams.WRAP_CONTENT;
		param.width = (QUtil.getInstance().PixelFromDP(258));
		m_rightView.setLayoutParams(param);
		invalidate();

		param = (LinearLayoutCompat.LayoutParams)m_leftTopView.getLayoutParams();
		param.width = LayoutParams.MATCH_PARENT;
		param.height = (QUtil.getInstance().PixelFromDP(258));
		
		param = (LinearLayoutCompat.LayoutParams)m_btnSelectAll.getLayoutParams();
		param.height = (QUtil.getInstance().PixelFromDP(258));
		param.gravity = Gravity.CENTER;
		
		param = (LinearLayoutCompat.LayoutParams)m_staticTextContinuePlay.getLayoutParams();
		param.width = LayoutParams.WRAP_CONTENT;
		param.weight = 1.0f;
		param.gravity = Gravity.CENTER;
		param.rightMargin = QUtil.getInstance().PixelFromDP(50);
		m_staticTextContinuePlay.setGravity(Gravity.RIGHT);

		param = (LinearLayoutCompat.LayoutParams)m_staticTextPlaylist.getLayoutParams();
		// The playlist label gets a fixed 700dp width plus weight, and its text ends with an
		// ellipsis when it is too long.
		param.width = (QUtil.getInstance().PixelFromDP(700));
		param.weight = 1.0f;
		param.gravity = Gravity.CENTER;
	}
	
	public boolean insertItem(QDataBase.content item, boolean insert) {
		return m_listView.insertList(item, insert);
	}

	private void SetButtonAction() {
		m_btnPlaylistAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( m_onNowPlayListEventListener!=null ) {
					m_onNowPlayListEventListener.OnClickAdd();
				}
			}
		});
		m_btnPlaylistTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each reorder or delete edits the list here first, then reloads the same group in
				// the global playlist layout so both views show the new order.
				m_listView.topContents();
				QUtil.getInstance().getGlobalPlayListLayout().readPlayList(m_groupName);
			}
		});
		m_btnPlaylistUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_listView.upContents();
				QUtil.getInstance().getGlobalPlayListLayout().readPlayList(m_groupName);
			}
		});
		m_btnPlaylistDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_listView.downContents();
				QUtil.getInstance().getGlobalPlayListLayout().readPlayList(m_groupName);
			}
		});
		m_btnPlaylistBottom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_listView.bottomContents();
				QUtil.getInstance().getGlobalPlayListLayout().readPlayList(m_groupName);
			}
		});
		m_btnPlaylistDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_listView.deleteCheckList();
				QUtil.getInstance().getGlobalPlayListLayout().readPlayList(m_groupName);
			}
		});
		m_btnSelectAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the old state; a missing tag becomes 0, which matches neither
				// drawable, so it counts as unchecked and the tap checks it.
				Integer resId = (Integer)m_btnSelectAll.getTag();
				if( resId==null ) resId = 0;
				if( resId==R.drawable.playlist_check ) {
					m_btnSelectAll.setImageResource(R.drawable.playlist_uncheck);
					m_btnSelectAll.setTag(R.drawable.playlist_uncheck);
				} else {
					m_btnSelectAll.setImageResource(R.drawable.playlist_check);
					m_btnSelectAll.setTag(R.drawable.playlist_check);
				}
				// Uses the old tag value: a toggle that was unchecked becomes checked and checks
				// every row, and any other old value unchecks them all.
				m_listView.setAllChecked((resId==R.drawable.playlist_uncheck)?true:false);
			}
		});
		m_btnContinuePlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer resId = (Integer)m_btnContinuePlay.getTag();
				if( resId==null ) resId = 0;
				// Flips between the on and off drawables; a missing tag counts as off, so the
				// first tap turns it on.
				if( resId.intValue()==R.drawable.nowplaylist_setting_on ) {
					m_btnContinuePlay.setImageResource(R.drawable.nowplaylist_setting_off);
					m_btnContinuePlay.setTag(R.drawable.nowplaylist_setting_off);
				} else {
					m_btnContinuePlay.setImageResource(R.drawable.nowplaylist_setting_on);
					m_btnContinuePlay.setTag(R.drawable.nowplaylist_setting_on);
				}
			}
		});
	}
	
	public boolean isSelectAllChecked() {
		Integer resId = (Integer)m_btnSelectAll.getTag();
		if( resId==null ) resId = 0;
		return resId==R.drawable.playlist_check;
	}
	
	public boolean isContinuePlay() {
		Integer resId = (Integer)m_btnContinuePlay.getTag();
		if( resId==null ) resId = 0;
		return resId==R.drawable.nowplaylist_setting_on;
	}
	
	public void setOnPlayListAddEventListener(OnNowPlayListEventListener onNowPlayListEventListener) {
		m_onNowPlayListEventListener = onNowPlayListEventListener;
	}
	
	public void showPlayingItem() {
		m_listView.showPlayingItem();
	}
	
	/**
	 * Loads a group into the list and returns the rows read, or null. groupname must not be null.
	 * The display label of the default group and NOWPLAYLIST_GROUP_NAME both load the default
	 * group.
	 */
	public ArrayList<QDataBase.content> readPlayList(String groupname) {
		// orgGroupName is the display form used in the toast, with the internal default name
		// swapped for its label.
		String orgGroupName = String.format("%s", groupname);
		if( orgGroupName.equals(QDataBase.NOWPLAYLIST_GROUP_NAME) ) orgGroupName = "기본 재생목록";
		if( groupname.equals("기본 재생목록") ) groupname = QDataBase.NOWPLAYLIST_GROUP_NAME;
		// The toast appears only when the requested group differs from the loaded one, so
		// reloading the same group after a reorder stays silent.
		if( !groupname.equals(m_groupName) ) {
			QUtil.getInstance().showToastMessage("재생목록이 '"+orgGroupName+"' 그룹으로 변경되었습니다.");
		}
		m_groupName = groupname;
		// Saves the choice in QUtil so the next layout constructed starts on this group.
		QUtil.getInstance().setGroupName(m_groupName);
		
		// The list is cleared even when ReadList returns null, which leaves it empty and keeps the
		// previous label.
		m_listView.removeAllItem(false);
		ArrayList<QDataBase.content> listinfo = m_listView.ReadList(groupname);
		if( listinfo!=null ) {
			for(int i=0; i<listinfo.size(); i++) {
				QDataBase.content c = listinfo.get(i);
				this.insertItem(c, false);
			}
			this.setGroupname(groupname);
		}
		return listinfo;
	}
	
	public int getListItemCount() {
		return m_listView.getItemList().getCount();
	}
	
	public QNowPlayListView getListView() {
		return m_listView;
	}
	
	/**
	 * Shows the display label, not the internal name, for the default group; other names are shown
	 * unchanged.
	 */
	public void setGroupname(String groupname) {
		if( groupname.equals(QDataBase.NOWPLAYLIST_GROUP_NAME) ) groupname = "기본 재생목록";
		m_staticTextPlaylist.setText(groupname);
	}
	
	public String getGroupname() {
		return m_groupName;
	}
	
	public interface OnNowPlayListEventListener {
		public void OnClickAdd();
		public void OnPlay(QListItemView listItemView);
	}
	
}
