/*
 * Specializes QListView for the download list: all downloads are stopped when the view leaves the
 * window, and deleting a row also deletes its file on disk. The remaining methods pass calls
 * straight to the item list or the parent class.
 */
package com.garlaro.filetour.SaveList;

import android.content.Context;
import android.util.AttributeSet;

import com.garlaro.filetour.QListItem;
import com.garlaro.filetour.QListView;
import com.garlaro.filetour.UTIL.QDataBase;

import java.io.File;

public class QDownloadListView extends QListView {
    public QDownloadListView(Context context) {
        super(context);
    }

    public QDownloadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QDownloadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void stopDown(){
        getItemList().stopDownloadAll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        getItemList().stopDownloadAll();
    }

    public QListItem getDownloadItem() {
        return getItemList().getDownloadItem();
    }

    /**
     * After the parent removes the row, the file at m_dir plus getFilename is deleted. The boolean
     * result is ignored and any exception is dropped, so the row stays removed even if the file
     * cannot be deleted.
     */
    @Override
    protected void deleteList(QDataBase.content content, int selected) {
        super.deleteList(content,selected);

        try{
            File file = new File(content.m_dir,content.getFilename());
            file.delete();
        }catch(Exception e){
        }
    }

    @Override
    /**
     * byUserDown
     * true : 리스트에 저장과 동시에 다운로드 필요할 경우
     * false : 앱 구동 시 저장된 리스트를 불러오는 경우
     */
    public boolean insertList(QDataBase.content c,boolean byUserDown) {
        return super.insertList(c,byUserDown);
    }
}
