/*
 * Shows an information screen with two short lists: the info rows (support, about, usage, license)
 * and a list of other apps, each of which is launched if installed or otherwise opened as a store
 * page. onResume rebuilds the row data and adapters, sizes each ListView to the total height of
 * its rows, and attaches the click and touch listeners. While a row is pressed, the touch
 * listeners hide that row's whiteLine divider. On release they post a message to mHandler, which
 * shows the divider again 200 ms later. The touch listeners and the handler share itemnum and
 * touchedListView, so the handler always restores the row from the most recent press.
 */
package com.obvovan.ptouch.cablelabel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity to Info
 */
public class InfoActivity extends BaseMaskedActivityWithoutNfcReader {
    protected static final String TAG = "InfoActivity";
    private ListView infoListView = null;
    private ListView otherBrotherAppsListView = null;
    private List<Map<String, String>> listData = null;
    /** List adapter */
    private BaseAdapter listAdapter = null;
    private InfoAdapter infoAdapter;
    private OtherBrotherAppsAdapter otherBrotherAppsAdapter;

    /**
     * Position of the most recently pressed row, as returned by pointToPosition; -1 when the press
     * was outside every row. Because it is static, all instances share it.
     */
    private static int itemnum = 0;
    /** The list that itemnum belongs to. */
    private ListView touchedListView = null;
    public static String newName = null;

    /**
     * The single key under which each listData map stores its row label.
     */
    private static final String info_key = "infoItem";
    /**
     * Codes returned by getMapToInfoNum, which pick the action for a tapped info row.
     */
    private static final int INFO_SUPPORT = 1;
    private static final int INFO_ABOUT = 2;
    private static final int INFO_USAGE = 3;
    private static final int INFO_LICENSE = 4;
    public Handler mHandler;
    /**
     * The message code that mHandler acts on; the touch listeners cancel and post only messages
     * with this code.
     */
    private static final int INFO_MESSAGE_WHAT = 60;
    /**
     * Delay in milliseconds between releasing a row and showing its divider again.
     */
    private static final int INFO_HANDLER_WAIT = 200;

    /**
     * Row position indexes both this array and OtherBrotherAppName, so the two must stay in the
     * same order. The constants are compile-time strings, so they are already set here even though
     * they are declared further down.
     */
    private String[] installAppsStr = {IPRINT_LABEL_PACKAGE, TRANSFER_EXPRESS_PACKAGE};
    private String[] OtherBrotherAppName = {"iPrint&Label", "Mobile Transfer Express"};
    private PackageManager mPackageManager;
    private static final String OTHER_APPS_URI = "https://play.google.com/store/apps/details?id=";
    private static final String IPRINT_LABEL_PACKAGE = "com.obvovan.ptouch.iprintandlabel";
    private static final String TRANSFER_EXPRESS_PACKAGE = "com.obvovan.ptouch.transferexpress";

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPackageManager = getPackageManager();

        // initialize Layout
        getActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.info_listview);
        final BrCableLabelApp _app = BrCableLabelApp.getInstance();
        _app.setActionBarBackground(this,getActionBar());
        setTextViewFont(R.id.info_about_textview);
        setTextViewFont(R.id.other_brother_apps);

        // Restores the divider of the row in itemnum of the touched list after a release.
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INFO_MESSAGE_WHAT:
                        // Enable the white line of ListView item
                        View listItem = touchedListView.getChildAt(itemnum);
                        // getChildAt takes a visible-child index; it matches itemnum because each
                        // list is sized to show all of its rows. A null child, such as for itemnum
                        // -1, is skipped.
                        if (listItem != null){
                            LinearLayout view_Line = (LinearLayout) listItem.findViewById(R.id.whiteLine);
                            view_Line.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        };

    }

    /**
     * Makes the TextView with the given id draw bold by setting a bold default typeface on its
     * paint.
     */
    private void setTextViewFont(int id) {
        TextView aboutTextView = (TextView)findViewById(id);
        TextPaint paint = aboutTextView.getPaint();
        Typeface t = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        paint.setTypeface(t);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lists, data and adapters are rebuilt on every resume. setListData must run before
        // InfoAdapter is attached because the adapter reads listData.
        infoListView = (ListView) findViewById(R.id.info_list);
        setListData();
        infoAdapter = new InfoAdapter(this);
        infoListView.setAdapter(infoAdapter);
        setListViewHeightBasedOnChildren(infoListView, infoAdapter);

        otherBrotherAppsListView = (ListView)findViewById(R.id.other_brother_apps_list);
        otherBrotherAppsAdapter = new OtherBrotherAppsAdapter(this);
        otherBrotherAppsListView.setAdapter(otherBrotherAppsAdapter);
        setListViewHeightBasedOnChildren(otherBrotherAppsListView, otherBrotherAppsAdapter);

        setListener();

        setOtherBrotherAppListener();

    }

    /**
     * The custom ListView high
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView, Object adapter) {
        if(adapter instanceof  InfoAdapter){
            listAdapter = (InfoAdapter) adapter;
        }else if(adapter instanceof OtherBrotherAppsAdapter){
            listAdapter = (OtherBrotherAppsAdapter) adapter;
        }

        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
                // natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * Returns true when the package manager knows the package. A null or empty name, or
     * NameNotFoundException, gives false.
     */
    private boolean isInstallBrotherApp(String packageName) {
        boolean flag = false;
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo(
                    packageName, 0);
            if (packageInfo != null)
                flag = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return flag;
    }


    /**
     * The insertion order sets the row order: support, about, usage, license.
     */
    private void setListData(){
        // init List
        listData = new ArrayList<Map<String, String>>();

        Map<String, String> map;
        // support item
        map = new HashMap<String, String>();
        map.put(info_key, getString(R.string.info_support_btn));
        listData.add(map);
        // about item
        map = new HashMap<String, String>();
        map.put(info_key, getString(R.string.app_name));
        listData.add(map);
        // usage item
        map = new HashMap<String, String>();
        map.put(info_key, getString(R.string.info_usage_btn));
        listData.add(map);
        // License item
        map = new HashMap<String, String>();
        map.put(info_key, getString(R.string.info_license_btn));
        listData.add(map);
    }

    /**
     * Maps a row to an INFO_ code by comparing its label with the current localized strings,
     * checked in the order below. It returns -1 for null or an unmatched label, and then the click
     * switch does nothing.
     */
    private int getMapToInfoNum(Map<String, String> mapitem){
        int num = -1;
        if(mapitem != null){
            if (mapitem.containsValue(getString(R.string.info_support_btn))) {
                num = INFO_SUPPORT;
            } else if (mapitem.containsValue(getString(R.string.app_name))) {
                num = INFO_ABOUT;
            } else if (mapitem.containsValue(getString(R.string.info_usage_btn))) {
                num = INFO_USAGE;
            } else if (mapitem.containsValue(getString(R.string.info_license_btn))) {
                num = INFO_LICENSE;
            }
        }
        return num;
    }

    private void setListener(){
        infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                int info = getMapToInfoNum(listData.get(position));
                switch (info){
                    case INFO_SUPPORT:
                        String supportUri = getSupportURL(InfoActivity.this);
                        // Without a printer code, country or language there is no link to open.
                        if (supportUri != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse( supportUri )));
                        }
                        break;
                    case INFO_ABOUT: {
                        Intent intent = new Intent(InfoActivity.this,AboutActivity.class );
                        startActivity(intent);
                        break;
                    }
                    case INFO_USAGE: {
                        Intent intent = new Intent(InfoActivity.this, UsageInfoActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case INFO_LICENSE: {
                        Intent intent = new Intent(InfoActivity.this, LicenseActivity.class);
                        startActivity(intent);
                        break;
                    }
                }
            }
        });

        // On press, cancels any pending restore, records the pressed row, hides that row's divider
        // and shows all the others. On release, schedules the divider to come back.
        infoListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mHandler.hasMessages(INFO_MESSAGE_WHAT)) {
                            mHandler.removeMessages(INFO_MESSAGE_WHAT);
                        }
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // pointToPosition returns -1 when the point hits no row, so no divider is
                        // hidden.
                        itemnum = infoListView.pointToPosition(x, y);
                        touchedListView = infoListView;
                        // iterate over the visible items
                        for (int i = 0; i < infoListView.getAdapter().getCount(); i++) {
                            View listItem = infoListView.getChildAt(i);
                            if (listItem != null){
                                LinearLayout whiteLine = (LinearLayout) listItem.findViewById(R.id.whiteLine);
                                if (i == itemnum) {
                                    // Disable the white line of ListView item
                                    whiteLine.setVisibility(View.INVISIBLE);
                                } else {
                                    // Enable the white line of ListView item
                                    whiteLine.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Show the white line again after a short delay
                        mHandler.sendEmptyMessageDelayed(INFO_MESSAGE_WHAT,
                                INFO_HANDLER_WAIT);
                        break;
                }
                // Returning false leaves the event unconsumed, so the list still handles the item
                // click.
                return false;
            }

        });
    }

    private void setOtherBrotherAppListener(){
        otherBrotherAppsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position picks the package name; it stays within range because the
                // adapter count is installAppsStr.length.
                String installAppsStrnow = installAppsStr[position];
                if (isInstallBrotherApp(installAppsStrnow)) {
                    Intent intent = mPackageManager
                            .getLaunchIntentForPackage(installAppsStrnow);
                    // NEW_TASK and MULTIPLE_TASK start the other app in a task of its own,
                    // separate from this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                } else {
                    // When the package is not installed, the store details page for that package
                    // id is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(OTHER_APPS_URI + installAppsStrnow)));
                }
            }
        });

        // Same press and release handling as the info list, but it records this list in
        // touchedListView.
        otherBrotherAppsListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mHandler.hasMessages(INFO_MESSAGE_WHAT)) {
                            mHandler.removeMessages(INFO_MESSAGE_WHAT);
                        }

                        int x = (int) ev.getX();
                        int y = (int) ev.getY();
                        itemnum = otherBrotherAppsListView.pointToPosition(x, y);
                        touchedListView = otherBrotherAppsListView;
                        // iterate over the visible items
                        for (int i = 0; i < otherBrotherAppsListView.getAdapter().getCount(); i++) {
                            View listItem = otherBrotherAppsListView.getChildAt(i);
                            if(listItem != null){
                                LinearLayout whiteLine = (LinearLayout) listItem.findViewById(R.id.whiteLine);
                                if (i == itemnum) {
                                    // Disable the white line of ListView item
                                    whiteLine.setVisibility(View.INVISIBLE);
                                } else {
                                    // Enable the white line of ListView item
                                    whiteLine.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Show the white line again after a short delay
                        mHandler.sendEmptyMessageDelayed(INFO_MESSAGE_WHAT,
                                INFO_HANDLER_WAIT);
                        break;
                }
                return false;
            }
        });
    }
    /**
     * Builds one bold row per listData entry, keyed by position; getItem returns the row label.
     */
    public class InfoAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public InfoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position).get(info_key);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, String> item = listData.get(position);
            // A fresh row is inflated for every call and convertView is ignored.
            // setListViewHeightBasedOnChildren also calls this with null to measure rows.
            View rowView = inflater.inflate(R.layout.info_listview_item, null);
            TextView nameTextView = (TextView) rowView.findViewById(R.id.info_item_textView);
            TextPaint paint = nameTextView.getPaint();
            Typeface t = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            paint.setTypeface(t);
            nameTextView.setText(item.get(info_key));
            // The right arrow is shown only on the about and usage rows, which open screens inside
            // the app.
            if (item.get(info_key).equals(getString(R.string.app_name))
                    || item.get(info_key).equals(getString(R.string.info_usage_btn))) {
                ImageView arrow_right = (ImageView) rowView.findViewById(R.id.info_item_imgView);
                arrow_right.setVisibility(View.VISIBLE);
            }
            return rowView;
        }

    }

    /**
     * Builds one row per package in installAppsStr, with an icon and a bold name from
     * OtherBrotherAppName.
     */
    public class OtherBrotherAppsAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public OtherBrotherAppsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return installAppsStr.length;
        }

        @Override
        public Object getItem(int position) {
            return installAppsStr[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = inflater.inflate(R.layout.other_brother_app_listview_item, null);
            ImageView otherBrotherAppsImg = (ImageView)rowView.findViewById(R.id.other_brother_apps_item_imgView);
            TextView otherBrotherAppsTextView = (TextView)rowView.findViewById(R.id.other_brother_apps_item_textView);

            TextPaint paint = otherBrotherAppsTextView.getPaint();
            Typeface t = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            paint.setTypeface(t);
            // Row 0 gets its icon as the view background, and every other row gets its icon as the
            // image.
            if(position == 0){
                otherBrotherAppsImg.setBackgroundResource(R.drawable.ipl_app_icon);
            }else{
                otherBrotherAppsImg.setImageResource(R.drawable.transfer_app_icon);
            }
            otherBrotherAppsTextView.setText(OtherBrotherAppName[position]);
            return  rowView;
        }
    }

    /**
     * Builds the support URL from the printer code, the default locale's country and language, and
     * a fixed os value. Returns null unless all three flags are set.
     */
    public String getSupportURL( Context context ) {
        String uriStr = null;
        StringBuffer uriBuffer = null;
        boolean hasModel = false;
        boolean hasCountry = false;
        boolean hasLang = false;

        uriBuffer = new StringBuffer( "http://update.vendor.example/device/redirect.aspx?redirecttype=2" );
        PrinterCom printerCom = new PrinterCom( context );
        String device = printerCom.getPrinterCode();
        if (( device != null ) && !( "".equals( device ))) {
            hasModel = true;
        }

        String country = java.util.Locale.getDefault().getCountry();
        // Lowercasing with Locale.ENGLISH keeps the result the same under every default locale;
        // en_US gives country "us" and language "en".
        country = country.toLowerCase(Locale.ENGLISH);

        if (( country != null ) && !( "".equals( country ))) {
            hasCountry = true;
        }

        String lang = Locale.getDefault().getLanguage();
        lang = lang.toLowerCase(Locale.ENGLISH);
        if (( device != null ) && !( "".equals( lang ))) {
            hasLang = true;
        }

        String os = "Android";
        // The query is appended only when all three flags are set, otherwise uriStr stays null and
        // the caller opens nothing.
        if ((hasModel && hasCountry && hasLang) == true) {
            // Parameters are added in a fixed order: country, lang, device, os, then the constant
            // c, m, y and k values.
            uriBuffer.append( "&country=" + country ).
                    append( "&lang=" + lang     ).
                    append( "&device=" + device ).
                    append( "&os=" + os         ).
                    append( "&c=0&m=0&y=0&k=0"  );
            uriStr = uriBuffer.toString();
        }
        return uriStr;
    }
}
