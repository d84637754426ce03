/*
 * Builds one list row by hand: a check button on the left, and on the right a thumbnail beside a
 * filename-over-info text column, with an optional bottom strip below. setItem binds a QListItem,
 * and setContent fills the texts, starts a DownloadTask that caches the thumbnail under the
 * "image" folder, then calls the subclass hook setContentFinish. The check state is kept twice: as
 * the resource id in the button's tag, and in the bound QListItem, which setChecked updates
 * together. Clicks on the button, image, filename and info are forwarded to the optional
 * OnQItemClickListener with this view as the argument.
 */
package com.garlaro.filetour;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlaro.filetour.UTIL.QDataBase;
import com.garlaro.filetour.UTIL.QImageButton;
import com.garlaro.filetour.UTIL.QUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class QListItemView extends LinearLayoutCompat
{
    protected OnQItemClickListener m_onQItemClickListener;

    protected OnQDownloadItemClickListener m_onQDownloadItemClickListener;

    private QImageButton m_btnCheck;

    private LinearLayoutCompat m_rightView;
    private LinearLayoutCompat m_rightTopView;
    private LinearLayoutCompat m_rightBottomView;

    private ImageView m_imageView;
    private LinearLayoutCompat m_textView;

    protected TextView m_filenameView;
    private TextView m_infoView;

    private Context m_context;

    private int m_resourceCheck;
    private int m_resourceUnCheck;

    /**
     * Bound row data; it stays null until setItem runs, and setChecked and getContent read it.
     */
    private QListItem m_item;


    public QListItemView(Context context)
    {
        this(context, null, 0);
    }

    public QListItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public QListItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        m_context = context;

        m_btnCheck = new QImageButton(context);
        m_rightView = new LinearLayoutCompat(context);
        m_rightTopView = new LinearLayoutCompat(context);
        m_rightBottomView = new LinearLayoutCompat(context);

        m_imageView = new ImageView(context);
        m_textView = new LinearLayoutCompat(context);

        m_filenameView = new TextView(context);
        m_infoView = new TextView(context);

        m_filenameView.setMaxLines(2);
        m_filenameView.setEllipsize(TextUtils.TruncateAt.END);

        addView(m_btnCheck);
        addView(m_rightView);

        m_rightView.addView(m_rightTopView);
        m_rightTopView.addView(m_imageView);
        m_rightTopView.addView(m_textView);
        m_textView.addView(m_filenameView);

        // A spacer with weight 1 between filename and info takes the spare height, so the info
        // text sits at the bottom of the text column. Its LayoutParams can only be cast and edited
        // after addView has attached it to the LinearLayoutCompat.
        FrameLayout temp = new FrameLayout(context);
        m_textView.addView(temp);

        LayoutParams params = (LayoutParams)temp.getLayoutParams();
        params.weight = 1.0f; params.height = LayoutParams.MATCH_PARENT;
        m_textView.addView(m_infoView);

        m_rightView.addView(m_rightBottomView);

        m_rightView.setOrientation(LinearLayoutCompat.VERTICAL);
        m_textView.setOrientation(LinearLayoutCompat.VERTICAL);

        // The button's tag stores one of these two ids, and isChecked compares against them. The
        // click handler flips the state by checking whether the tag equals the unchecked id; a
        // null tag is treated as 0.
        m_resourceCheck = R.drawable.playlist_check;
        m_resourceUnCheck = R.drawable.playlist_uncheck;

        m_btnCheck.setImageResource(m_resourceUnCheck);
        m_btnCheck.setTag(m_resourceUnCheck);

        m_btnCheck.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Integer resource = (Integer)m_btnCheck.getTag();
                resource = (resource == null) ? 0 : resource;

                setChecked(resource == m_resourceUnCheck);
                sendCheckedClick(resource == m_resourceUnCheck);
            }
        });
        m_imageView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendImageClick();
            }
        });
        m_filenameView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendFilenameClick();
            }
        });

        m_infoView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendInfoClick();
            }
        });


        // Every touch that reaches the row itself is reported as handled. The child views keep
        // their own click listeners.
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });


        setTextColor(0xffffffff, 0xffffffff);
        setTextSize(16, 14);

        m_imageView.setImageResource(R.drawable.no_image);

    }

    public LinearLayoutCompat getBottomView()
    {
        return m_rightBottomView;
    }

    /**
     * Sizes the children from the row height h, so it must run after the constructor has attached
     * them. For example, h = 700 gives an image 400 px high (700 / 7 * 4) and 711 px wide (400 *
     * 16 / 9 in integer math), and a bottom strip 233 px high. With usebottomView the image and
     * text column drop to the bottom instead of being centred.
     */
    public void setPosition(int w, int h, boolean usebottomView)
    {
        LayoutParams btnCheckParam = (LayoutParams)m_btnCheck.getLayoutParams();
        btnCheckParam.width = LayoutParams.WRAP_CONTENT;
        btnCheckParam.height = QUtil.getInstance().PixelFromDP(258);

        final int p = QUtil.getInstance().PixelFromDP(75);
        m_btnCheck.setPadding(p, p, p, p);


        LayoutParams rightViewParam = (LayoutParams)m_rightView.getLayoutParams();
        rightViewParam.width = LayoutParams.MATCH_PARENT;
        rightViewParam.height = LayoutParams.MATCH_PARENT;
        rightViewParam.weight = 1.0f;

        LayoutParams rightTopParam = (LayoutParams)m_rightTopView.getLayoutParams();
        rightTopParam.width = LayoutParams.MATCH_PARENT;
        rightTopParam.height = LayoutParams.MATCH_PARENT;
        rightTopParam.weight = 1.0f;

        if( usebottomView )
        {
            LayoutParams rightBottomParam = (LayoutParams)m_rightBottomView.getLayoutParams();
            rightBottomParam.width = LayoutParams.MATCH_PARENT;
            rightBottomParam.height = h / 3;
        }

        LayoutParams imageViewParams = (LayoutParams)m_imageView.getLayoutParams();
        imageViewParams.height = (h / 7 * 4);
        imageViewParams.width = imageViewParams.height * 16 / 9;
        imageViewParams.gravity = Gravity.CENTER;

        if( usebottomView )
            imageViewParams.gravity = Gravity.BOTTOM;

        LayoutParams textViewParams = (LayoutParams)m_textView.getLayoutParams();
        textViewParams.height = imageViewParams.height;
        textViewParams.width = LayoutParams.MATCH_PARENT;
        textViewParams.gravity = Gravity.CENTER;

        if( usebottomView )
            textViewParams.gravity = Gravity.BOTTOM;

        m_textView.setPadding(p, 0, 0, 0);

    }

    /**
     * Replaces only the ids used by later setChecked calls; the button keeps its current image and
     * tag. Call it before setChecked so that the tag matches the new ids.
     */
    public void setBtnCheckImage(int checkedResource, int unCheckedResource)
    {
        m_resourceCheck = checkedResource;
        m_resourceUnCheck = unCheckedResource;
    }

    private void sendCheckedClick(boolean isChecked)
    {
        if( m_onQItemClickListener != null )
            m_onQItemClickListener.OnChecked(this, isChecked);
    }

    private void sendImageClick()
    {
        if( m_onQItemClickListener != null )
            m_onQItemClickListener.OnImage(this);
    }

    private void sendFilenameClick()
    {
        if( m_onQItemClickListener != null )
            m_onQItemClickListener.OnFilename(this);
    }

    private void sendInfoClick()
    {
        if( m_onQItemClickListener != null )
            m_onQItemClickListener.OnInfo(this);
    }


    /**
     * A null tag becomes 0, so the row counts as checked only when the tag equals the current
     * checked id.
     */
    public boolean isChecked()
    {
        Integer resource = (Integer)m_btnCheck.getTag();
        resource = (resource == null) ? 0 : resource;

        return resource == m_resourceCheck;
    }

    public void setChecked(boolean isChecked)
    {
        if( isChecked )
        {
            m_btnCheck.setImageResource(m_resourceCheck);
            m_btnCheck.setTag(m_resourceCheck);
        }
        else
        {
            m_btnCheck.setImageResource(m_resourceUnCheck);
            m_btnCheck.setTag(m_resourceUnCheck);
        }

        // Keeps the item's flag in step with the button, so the list's checked-item operations see
        // the change.
        m_item.setIsChecked(isChecked);
    }

    public void setOnQItemClickListener(OnQItemClickListener onQItemClickListener)
    {
        m_onQItemClickListener = onQItemClickListener;
    }

    public void setOnQDownloadItemClickListener(OnQDownloadItemClickListener onQDownloadItemClickListener)
    {
        m_onQDownloadItemClickListener = onQDownloadItemClickListener;
    }

    /**
     * Fills the row from content and kicks off the thumbnail fetch. It runs only from setItem when
     * a different item is bound.
     */
    private void setContent(QDataBase.content content)
    {
        m_filenameView.setText(content.m_filename);

        int time = 0;
        try
        {
            // If the duration does not parse as an int, the time stays 0 and shows 00:00:00.
            time = Integer.parseInt(content.m_duration);
        }catch (Exception e){}

        // Seconds become hh:mm:ss: for example, 3725 gives 1 hour, 125 % 60... giving 01:02:05.
        String strTime = String.format("%02d:%02d:%02d", time / 3600, (time % 3600) / 60, (time % 3600) % 60);

        // Return code 1 or 2 from isExpireContent replaces the time with a fixed message; any
        // other value keeps the time.
        int isStart = content.isExpireContent();

        if( isStart == 1 )
            strTime = "구매기간 만료";
        else if( isStart == 2 )
            strTime = "재생횟수 초과";

        m_infoView.setText(strTime);





        String dir = QUtil.getInstance().getPath(false);
        DownloadTask task = new DownloadTask(m_context);

        // The cache file is named by fileidx alone inside the image folder. onPostExecute rebuilds
        // this same path to load it.
        task.m_filePath = dir + "/image/" + content.m_fileidx;


        // Creates the folder before the task can open a FileOutputStream in it.
        File fdir = new File(dir, "/image/");
        if( !fdir.exists() )
            fdir.mkdirs();

        task.execute(content.m_imgurl);

        // Runs right after the download is started, not after it finishes.
        setContentFinish(content);

    }

    /**
     * Loads the bitmap file named idx from the directory Image. A missing file throws
     * FileNotFoundException, which is caught, so the current picture, at first no_image, stays. A
     * file that BitmapFactory cannot decode yields a null bitmap, which clears the picture.
     */
    public void setImage(String idx, String Image)
    {
        File imgFile = new  File(Image, idx);
        try
        {
            FileInputStream streamIn = new FileInputStream(imgFile);
            Bitmap bitmap = BitmapFactory.decodeStream(streamIn);
            streamIn.close();
            m_imageView.setImageBitmap(bitmap);
        }catch (IOException e){}

    }

    /**
     * Subclass hook to fill extra parts of the row, such as the bottom view, from the same
     * content.
     */
    protected abstract void setContentFinish(QDataBase.content content);

    public QDataBase.content getContent()
    {
        return m_item.getContent();
    }

    public void setBtnCheckGravity(int gravity)
    {
        LayoutParams param = (LayoutParams)m_btnCheck.getLayoutParams();
        param.gravity = gravity;

    }

    public void setTextColor(int nameColor, int infoColor)
    {
        m_infoView.setTextColor(infoColor);
        m_filenameView.setTextColor(nameColor);

    }

    public void setTextSize(int nameSize, int infoSize)
    {
        m_infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, infoSize);
        m_filenameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nameSize);

    }

    public TextView getInfoView()
    {
        return m_infoView;
    }

    /**
     * When hidden, the image gets a 75 dp left padding in the button's place.
     */
    public void setBtnCheckShow(boolean isShow)
    {
        if( isShow )
        {
            m_btnCheck.setVisibility(VISIBLE);
            m_imageView.setPadding(0, 0, 0, 0);
        }
        else
        {
            m_imageView.setPadding(QUtil.getInstance().PixelFromDP(75), 0, 0, 0);
            m_btnCheck.setVisibility(GONE);
        }
    }

    public void setBtnCheckPadding(int padding)
    {
        m_btnCheck.setPadding(padding, padding, padding, padding);
    }

    /**
     * Binding the same instance again does nothing, so the texts and the download are not redone.
     */
    public void setItem(QListItem item)
    {
        if( m_item != item )
        {
            m_item = item;
            setContent(m_item.getContent());
        }

    }

    public QListItem getItem()
    {
        return m_item;
    }

    /**
     * Fetches one URL into m_filePath on a background thread. doInBackground returns null on
     * success or skip, and an error text otherwise.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String>
    {
        public String     m_filePath;

        public DownloadTask(Context context){}

        @Override
        protected String doInBackground(String... sUrl)
        {
            String result = null;

            File file = new File(m_filePath);
            // An existing file counts as already cached, so no request is made.
            if( file.exists() )
                return result;

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            try
            {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection)url.openConnection();
                connection.connect();

                if( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();

                int fileLength = connection.getContentLength();

                input = connection.getInputStream();
                output = new FileOutputStream(m_filePath);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while( (count = input.read(data)) != -1 )
                {
                    if( isCancelled() )
                    {
                        input.close();
                        file.delete();
                        return null;
                    }

                    total += count;

                    // Progress is only computed when the server sent a length: 2048 of 8192 bytes
                    // gives 25. onProgressUpdate does nothing beyond the base call.
                    if( fileLength > 0 )
                        publishProgress((int)(total * 100 / fileLength));

                    output.write(data, 0, count);

                }
            }
            catch( Exception e )
            {
                result = e.toString();
                // A partial image would count as cached, so it goes.
                file.delete();
            }
            finally
            {
                try
                {
                    if( output != null )
                        output.close();
                    if( input != null )
                        input.close();
                }
                catch( IOException ignored )
                {
                }

                if( connection != null )
                    connection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread whatever the result, and loads the cached file if one exists. It
         * reads m_item when the task ends, so the image loaded is for the item bound at that
         * moment.
         */
        @Override
        protected void onPostExecute(String result)
        {
            setImage(m_item.getContent().m_fileidx, QUtil.getInstance().getPath(false) + "/image");
        }
    }


    /**
     * Row callbacks fired by the check button, image, filename and info clicks. OnChecked receives
     * the state just set.
     */
    public interface OnQItemClickListener
    {
        void OnChecked(QListItemView view, boolean isChecked);
        void OnImage(QListItemView view);
        void OnFilename(QListItemView view);
        void OnInfo(QListItemView view);
    }


    /**
     * Download-row actions; this class only stores the listener for subclasses.
     */
    public interface OnQDownloadItemClickListener
    {
        void play(QListItemView view);
        void clickDownload(QListItemView view);
        void clickStop(QListItemView view);
    }


}
