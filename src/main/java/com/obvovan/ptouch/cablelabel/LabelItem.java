/*
 * Builds the list of cable-label entries shown to the user. Each entry pairs an .lbx label file
 * with a PNG preview and holds the decoded preview bitmap. ListLoader runs off the UI thread: it
 * sorts the given files, reuses or renders a preview per label for the current screen orientation,
 * and collects entries in mLabelItems, padding with empty entries for cloud contents still
 * downloading. LabelItemAdapter shows entries that have both paths as a preview with a name and
 * empty ones as an in-progress row. onPreExecute fills the shared static display metrics that the
 * background rendering reads.
 */
package com.obvovan.ptouch.cablelabel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.ptouch.cablelabel.cloud.CloudDownloader;
import com.obvovan.ptouch.cablelabel.cloud.ContentsSynchronizer;
import com.obvovan.ptouch.escloud.EsCloudConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LabelItem {

    public String mLbxFilePath = null;

    public String mImageFilePath = null;

    private boolean isSimple;

    private String mtitle;
    public boolean isSimple() {
		return isSimple;
	}


	public void setIsSimple(boolean isSimple) {
		this.isSimple = isSimple;
	}
    public String getMtitle() {
		return mtitle;
	}


	public void setMtitle(String mtitle) {
		this.mtitle = mtitle;
	}

    /**
     * Decoded when the entry is built with paths; entries from the no-argument constructor leave
     * it null.
     */
    public Bitmap mBitmap;

    private static final int NUMBER_2 = 2;

    /**
     * Static and shared by every loader: written in onPreExecute on the UI thread, then read in
     * doInBackground when an LBXFileWrapper is created.
     */
    private static DisplayMetrics mDisplayMetrics;

    public LabelItem(){
    }

    /**
     * ListLoader passes the name of the preview's parent directory as simpleLabelTypeName, so a
     * directory named "simpleLabel" marks a simple label. The preview is decoded at full size
     * (sample size 1), and BitmapFactory.decodeFile yields null if the file cannot be decoded.
     */
    public LabelItem(String lbxFilePath, String imageFilePath, String title, String simpleLabelTypeName) {
            mLbxFilePath = lbxFilePath;
            mImageFilePath = imageFilePath;
            mtitle = title;
            if("simpleLabel".equals(simpleLabelTypeName)){
            	setIsSimple(true);
            }else{
            	setIsSimple(false);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            mBitmap = BitmapFactory.decodeFile(mImageFilePath, options);
    }

    /**
     * Maps a path under Common.ROOT_PATH to the same relative path under ROOT_PATH + "save/"; for
     * example "ROOT/a/b.lbx" becomes "ROOT/save/a/b.lbx". The lbx path wins when set, and a path
     * already under the save folder is returned unchanged.
     */
    public String getSaveDestinationFilePath() {
        String savePath = Common.ROOT_PATH + "save/";
        if (mLbxFilePath != null) {
            if (mLbxFilePath.contains(savePath)) {
                return mLbxFilePath;
            }
            return mLbxFilePath.replaceFirst(Common.ROOT_PATH, savePath);
        }
        if (mImageFilePath.contains(savePath)) {
            return mImageFilePath;
        }
        return mImageFilePath.replaceFirst(Common.ROOT_PATH, savePath);
    }

    public void deleteCorrespondentFiles() {
        if (mLbxFilePath != null) {
            new File(mLbxFilePath).delete();
        }
        if (mImageFilePath != null) {
            // The prefix keeps everything up to and including the last dot, so "/d/cable.png1"
            // gives "/d/cable." and the loop removes the previews for both orientations plus any
            // other "cable." file in that directory.
            String pre = mImageFilePath.substring(0,
                    mImageFilePath.lastIndexOf(".") + NUMBER_2 - 1);
            File dir = new File(mImageFilePath).getParentFile();
            // The lbx file has already been deleted by now, so a missing directory only skips the
            // preview cleanup.
            if (!dir.exists()) {
                return;
            }
            File[] fileDet = dir.listFiles();
            if (fileDet != null) {
                for (File file : fileDet) {
                    if (file.getAbsolutePath().startsWith(pre)) {
                        file.delete();
                    }
                }
            }
        }
    }

    public static class LabelItemAdapter extends ArrayAdapter<LabelItem> {

        LayoutInflater mInflater;

        private SharedPreferences sharedPreferences;

        public LabelItemAdapter(Context context, int textViewResourceId,
                List<LabelItem> labelItems) {
            super(context, textViewResourceId, labelItems);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            mInflater = LayoutInflater.from(context);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate(R.layout.cable_label_list_item, null);
            }

            LabelItem item = getItem(position);
            // Only entries built with both paths get the preview row; empty placeholder entries
            // added for cloud downloads show the in-progress view instead.
            if (item.mImageFilePath != null && item.mLbxFilePath != null) {
                view.findViewById(R.id.lli_label_process_content).setVisibility(View.GONE);
                view.findViewById(R.id.lli_label_content).setVisibility(View.VISIBLE);

                ((ImageView) view.findViewById(R.id.lli_label_image)).setImageBitmap(item.mBitmap);
                final TextView textView = (TextView) view.findViewById(R.id.lli_label_text);
                //Show the New mark for newly synchronized content
                view.findViewById(R.id.lli_new_mark).setVisibility(
                        ContentsSynchronizer.isNewContent(item.mLbxFilePath) ? View.VISIBLE:  View.GONE
                        );
                // Label mode 6 asks Common.getDisplayName for tape size 1; any other mode,
                // including the default 1, uses 0.
                int label_mode_select = sharedPreferences.getInt(
                        "label_mode_select",
                        1);
                int tapeSize = 0;
                if(6 == label_mode_select){
                	tapeSize = 1;
                }
                String displayName = Common.getDisplayName(item.mLbxFilePath, tapeSize);
                // An empty name, the literal "null" or the "simpleLabel" marker hides the caption
                // rather than printing it.
                if(!"".equals(displayName) && !"null".equals(displayName) && !"simpleLabel".equals(displayName)){
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(displayName);
                }else{
                    textView.setVisibility(View.GONE);
                }

            } else {
                view.findViewById(R.id.lli_label_process_content).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lli_label_content).setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Expects params of (File[] files, OrderBy order) and an optional List of cloud ContentInfo as
     * a third argument. Results land in mLabelItems, and failures are recorded in mErrMsgId for
     * onPostExecute.
     */
    public static class ListLoader extends AsyncTask<Object, Void, Void> {

        public List<LabelItem> mLabelItems = new ArrayList<LabelItem>();
        private Activity mActivity;
        /**
         * 0 means success, -1 means a listed lbx file vanished and the activity just finishes, and
         * any other value is a string resource shown before finishing.
         */
        private int mErrMsgId = 0;
        public boolean wasFailed() {
            return mErrMsgId != 0;
        }
        public void onScreenRotated(){
        }
        public ListLoader(Activity activity) {
            mActivity = activity;
        }
        public void onResume() {
            if (getStatus() == Status.RUNNING) {
            }
        }
        public void onPause() {
        }
        public static enum OrderBy {
            NOTHING,
            NAME,
            DATE_DESC,
        }

        @Override
        protected void onPreExecute() {
            mDisplayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected Void doInBackground(Object... params) {
            // Arrays.sort reorders this array in place, so the caller's array ends up in the
            // chosen order too.
            File[] files = (File[]) params[0];

            OrderBy order = (OrderBy) params[1];
            List<EsCloudConnection.ContentInfo> infoList = null;

            if (params.length > 2) {
                infoList = (List<EsCloudConnection.ContentInfo>) params[2];
            }
            switch (order) {
                case NAME:
                    Arrays.sort(files, new Comparator<File>() {
                        public int compare(File lhs, File rhs) {
                            return lhs.getName().compareTo(rhs.getName());
                        }
                    });
                    break;
                case DATE_DESC:
                    Arrays.sort(files, new Comparator<File>() {
                        public int compare(File lhs, File rhs) {
                            // Uses signum of the long difference so that large time gaps cannot
                            // overflow an int cast; a right-hand file modified later returns 1 and
                            // sorts first, giving newest first.
                            return (int) Math
                                    .signum(rhs.lastModified() - lhs.lastModified());
                        }
                    });
                    break;
                case NOTHING:
                default:
                    break;
            }

            Resources res = mActivity.getResources();
            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            @SuppressWarnings("deprecation")
            Display dDisplay = mActivity.getWindowManager().getDefaultDisplay();
            // A row fills the display width, in pixels, and has the height of the
            // label_selection_item_height resource; the preview is fitted into that box.
            float item_width = dDisplay.getWidth();
            float item_height = res.getDimension(R.dimen.label_selection_item_height);
            // The orientation value is appended to the preview name, so portrait and landscape
            // each keep their own cached preview.
            int orientation = mActivity.getResources().getConfiguration().orientation;
            for (File file : files) {
                String file_path, image_path;
                file_path = file.getAbsolutePath();
                if (file.getName().toLowerCase().endsWith(".lbx")) {
                    // Drops ".lbx" and one trailing underscore, then adds ".png" and the
                    // orientation; "/d/cable_.lbx" in orientation 1 gives "/d/cable.png1".
                    String s = file_path.substring(0, file_path.length() - 4);

                    if (s.endsWith("_")) {
                        s = s.substring(0, s.length() - 1);
                    }

                    s += ".png";
                    s = s + orientation;
                    image_path = s;
                    File image_file = new File(s);
                    // The cached preview is reused only if it is at least as new as the lbx file;
                    // otherwise the label is rendered again.
                    if (image_file.exists() && image_file.lastModified() >= file.lastModified()) {
                        // The cached preview image is up to date
                    } else {
                        LBXFileWrapper lbx = new LBXFileWrapper(
                                mDisplayMetrics, LBXFileWrapper.LabelType.LABELTYPE_SIMPLE);
                        lbx.setFontPath(Common.FONTPATH);
                        lbx.setFramePath(Common.FRAMEPATH);

                        // The file may have been removed since the list was taken; this aborts the
                        // whole load with the silent-finish code.
                        if (!new File(file_path).exists()) {
                            mErrMsgId = -1;
                            return null;
                        }
                        if (!lbx.open(file_path)) {
                            mErrMsgId = R.string.storage_full;
                            return null;
                        }

                        Common.setPrinterInfoToLbx(lbx);

                        PointF size = lbx.getLabelSize();
                        float scale;
                        // Compares aspect ratios by cross-multiplying to pick the limiting side. A
                        // 100x20 label in a 500x80 row gives 8000 versus 10000, so it scales by
                        // height: 80/20 = 4, which gives 400x80.
                        if (size.x * item_height > size.y * item_width) {
                            scale = item_width / size.x;
                        } else {
                            scale = item_height / size.y;
                        }
                        size.x *= scale;
                        size.y *= scale;

                        Bitmap bitmap;
                        // On OutOfMemoryError the size and the drawing scale are halved together
                        // and allocation is tried again, with a garbage collection before each
                        // try; RGB_565 uses two bytes per pixel.
                        while (true) {
                            System.gc();
                            try {
                                bitmap = Bitmap.createBitmap((int) size.x, (int) size.y,
                                        Bitmap.Config.RGB_565);
                            } catch (OutOfMemoryError e) {
                                size.x /= NUMBER_2;
                                size.y /= NUMBER_2;
                                scale /= NUMBER_2;

                                continue;
                            }
                            break;
                        }
                        Canvas canvas = new Canvas();
                        canvas.setBitmap(bitmap);
                        // RGB_565 has no alpha, so the background is filled white before the label
                        // objects are drawn.
                        canvas.drawColor(Color.WHITE);
                        if (!drawObjectsToCanvas(lbx, canvas, scale)) {
                            mErrMsgId = R.string.out_of_memory;
                            return null;
                        }
                        lbx.fileClear();
                        try {
                            FileOutputStream fos = new FileOutputStream(s);
                            // PNG is lossless, so the quality argument 100 has no effect; compress
                            // reports through its result whether the data was written.
                            boolean isWritten = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();
                            if (!isWritten) {
                                throw new IOException("preview not written");
                            }
                        } catch (IOException e) {
                            // A partly written preview would pass as up to date on every later
                            // load.
                            image_file.delete();
                            mErrMsgId = R.string.storage_full;
                            return null;
                        }
                        // The previews are later decoded from the saved PNG by the LabelItem
                        // constructor, so this rendering bitmap is freed once it has been written.
                        bitmap.recycle();
                    }
                } else {
                    // A non-lbx file is treated as a bare image; clearing file_path makes the
                    // check below skip it, so only lbx files become entries.
                    image_path = file_path;
                    file_path = null;
                }

                if (file_path != null && !"".equals(file_path) && image_path != null && !""
                        .equals(image_path)) {
                    // The second-to-last path segment is the preview's directory name, which the
                    // constructor uses to set isSimple.
                    String[] s = image_path.split("/");
                    String sType = s[s.length - 2];
                    mLabelItems.add(new LabelItem(file_path, image_path, null, sType));
                }
            }

            // Placeholders are added only when the cloud lists more contents than there are local
            // files and a download is running. One empty entry is added for each content whose
            // contentId appears in no local file path.
            if (infoList != null && infoList.size() > files.length) {
                CloudDownloader downloader = CloudDownloader.getInstance(mActivity);
                //Check the download status of the cloud
                if(!downloader.isDownloadRunning()){
                    return null;
                }
                for (EsCloudConnection.ContentInfo info : infoList) {
                    boolean isFound = false;
                    for (File file : files) {
                        String file_path;
                        file_path = file.getAbsolutePath();
                        if (file_path.contains(info.contentId)) {
                            isFound = true;
                            break;
                        }
                    }

                    if (!isFound) {
                        mLabelItems.add(new LabelItem());
                    }
                }
            }

            return null;
        }

        /**
         * Stops at the first object that fails to draw, and the caller reports that failure as out
         * of memory.
         */
        private boolean drawObjectsToCanvas(LBXFileWrapper lbx, Canvas canvas, float scale) {
            for (LBXObjectBase obj : lbx.getObjectList()) {
                if (!obj.drawObject(canvas, scale, true)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the background work, so the alert or finish can safely
            // touch the activity.
            if (mErrMsgId != 0) {
                if (mErrMsgId == -1) {
                    mActivity.finish();
                } else {
                    Common.alertAndFinish(mActivity, mErrMsgId);
                }
            }
        }
    }

}
