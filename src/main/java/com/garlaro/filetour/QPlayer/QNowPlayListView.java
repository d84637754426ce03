/*
 * Extends QListView with lookups for the item after or before the currently playing one. Each
 * lookup finds the first item marked as playing, steps one way and skips items whose
 * isExpireContent() is above zero. At the end of the list it wraps only when isContinue is set. It
 * returns null when nothing is playing, when it runs off the end, or when it wraps back to the
 * playing item, so the playing item itself is never returned.
 */
package com.garlaro.filetour.QPlayer;

import android.content.Context;
import android.util.AttributeSet;

import com.garlaro.filetour.QListItem;
import com.garlaro.filetour.QListView;
import com.garlaro.filetour.UTIL.QDataBase;

public class QNowPlayListView extends QListView {

	public QNowPlayListView(Context context) {
		super(context);
	}
	
	public QNowPlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public QNowPlayListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Example with 3 items and index 2 playing: ispos starts at 3, so with isContinue false the
	 * method returns null, and with true it tries index 0, then 1, and stops on reaching 2.
	 */
	public QDataBase.content getNextItem(boolean isContinue) {
		QDataBase.content retContent = null;
		for(int i=0; i<getItemList().getCount(); i++) {
			QListItem listItem = (QListItem)getItemList().getItem(i);
			if( listItem.isPlayItem() ) {
				int ispos = (i+1);
				while(true) {
					if( ispos>=getItemList().getCount() ) {
						if( !isContinue ) return retContent;
						ispos = 0;
					}
					// Stops the walk after a full lap, so a list where every other item has
					// expired ends here and does not loop forever.
					if( ispos==i ) return retContent;
					listItem = (QListItem)getItemList().getItem(ispos++);
					// skip expired contents
					if( listItem.getContent().isExpireContent() <=0 ) {
						return listItem.getContent();
					}
				}
			}
		}
		return retContent;
	}
	
	/**
	 * Mirrors getNextItem going backwards, wrapping from index 0 to the last item when isContinue
	 * is set; with one item it returns null.
	 */
	public QDataBase.content getPrevItem(boolean isContinue) {
		QDataBase.content retContent = null;
		for(int i=0; i<getItemList().getCount(); i++) {
			QListItem listItem = (QListItem)getItemList().getItem(i);
			if( listItem.isPlayItem() ) {
				int ispos = (i-1);
				while(true) {
					if( ispos<0 ) {
						if( !isContinue ) return retContent;
						ispos = getItemList().getCount()-1;
					}
					if( ispos==i ) return retContent;
					listItem = (QListItem)getItemList().getItem(ispos--);
					// skip expired contents
					if( listItem.getContent().isExpireContent() <=0 ) {
						return listItem.getContent();
					}
				}
			}
		}
		return retContent;
	}
	
}
