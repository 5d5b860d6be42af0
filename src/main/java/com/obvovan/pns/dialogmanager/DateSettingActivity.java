package com.obvovan.pns.dialogmanager;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.brotherlibsmanager.R;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectExtendMethod;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Sets what a date/time object shows: its format, the current time or a fixed one, and a period
 * added to it (subtracted when negative). A format without year, month or day makes it a time
 * object, which offers the time formats and units. Leaving the dialog with the back key stores
 * the settings in the object and calls the listener. Besides its format the object keeps them in
 * the properties KEY_AUTO ("true": the current time), KEY_DATE (the fixed time in milliseconds),
 * KEY_PERIOD (a signed count) and KEY_UNIT (one of UNITS); getDate gives the time they make.
 */
public class DateSettingActivity extends Activity {

    public interface DateSettingListener {
        void onDateSettingFinished();
    }

    public static final String KEY_AUTO = "auto";
    public static final String KEY_DATE = "date";
    public static final String KEY_PERIOD = "period";
    public static final String KEY_UNIT = "unit";

    /**
     * The units of the period and their calendar fields: the date units (array dateunit) and
     * then, from TIME_UNIT_START, the time units (array timeunit).
     */
    private static final String[] UNITS = {"day", "week", "month", "year", "hour", "minute"};
    private static final int[] UNIT_FIELDS = {Calendar.DATE, Calendar.WEEK_OF_YEAR,
            Calendar.MONTH, Calendar.YEAR, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final int TIME_UNIT_START = 4;

    private static LBXObjectBase mDateObject;
    private static DateSettingListener mListener;

    private boolean mIsTime;
    private ArrayList<String> mFormats;
    private Calendar mFixed = Calendar.getInstance();
    private Spinner mFormatSpinner;
    private Spinner mUnitSpinner;
    private CheckBox mAutoCheckBox;
    private CheckBox mAddCheckBox;
    private TextView mSetDateText;
    private EditText mPeriodText;

    public static void startDateDialog(Activity activity, LBXObjectBase obj,
            DateSettingListener listener) {
        mDateObject = obj;
        mListener = listener;
        activity.startActivity(new Intent(activity, DateSettingActivity.class));
    }

    /**
     * The time the object shows: the current or the fixed time, plus its period.
     */
    public static Date getDate(LBXObjectBase obj) {
        Calendar calendar = Calendar.getInstance();
        if (!Boolean.parseBoolean(obj.getProperty(KEY_AUTO, "true"))) {
            calendar.setTimeInMillis(Long.parseLong(obj.getProperty(KEY_DATE, "0")));
        }
        int unit = Math.max(0, Arrays.asList(UNITS).indexOf(obj.getProperty(KEY_UNIT, UNITS[0])));
        calendar.add(UNIT_FIELDS[unit], Integer.parseInt(obj.getProperty(KEY_PERIOD, "0")));
        return calendar.getTime();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_setting_layout);

        String format = LBXObjectExtendMethod.getDatetimeFormat(mDateObject);
        mIsTime = !format.matches(".*[yMd].*");
        ((TextView) findViewById(R.id.tv_title)).setText(mIsTime ? R.string.settime_title
                : R.string.setdate_title);

        // The formats are shown as the current time in them; a format of the object that the
        // list lacks comes first.
        mFormats = new ArrayList<String>(Arrays.asList(getResources().getStringArray(
                mIsTime ? R.array.timeformatlist : R.array.dateformatlist)));
        if (!mFormats.contains(format)) {
            mFormats.add(0, format);
        }
        ArrayList<String> samples = new ArrayList<String>();
        for (String f : mFormats) {
            samples.add(new SimpleDateFormat(f).format(new Date()));
        }
        mFormatSpinner = (Spinner) findViewById(R.id.spinner_date_format);
        mFormatSpinner.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, samples));
        mFormatSpinner.setSelection(mFormats.indexOf(format));

        boolean auto = Boolean.parseBoolean(mDateObject.getProperty(KEY_AUTO, "true"));
        if (!auto) {
            mFixed.setTimeInMillis(Long.parseLong(mDateObject.getProperty(KEY_DATE, "0")));
        }
        mAutoCheckBox = (CheckBox) findViewById(R.id.checkBox_auto);
        mAutoCheckBox.setText(mIsTime ? R.string.setdate_time : R.string.setdate_date);
        showWhenChecked(mAutoCheckBox, R.id.tv_set_date, false);
        mAutoCheckBox.setChecked(auto);
        mSetDateText = (TextView) findViewById(R.id.tv_set_date);
        showFixed();
        mSetDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFixed();
            }
        });

        int period = Integer.parseInt(mDateObject.getProperty(KEY_PERIOD, "0"));
        mAddCheckBox = (CheckBox) findViewById(R.id.checkBox_add);
        showWhenChecked(mAddCheckBox, R.id.lineL_add_Substract, true);
        mAddCheckBox.setChecked(period != 0);
        mPeriodText = (EditText) findViewById(R.id.et_timePeriod);
        mPeriodText.setText(Integer.toString(period));
        mUnitSpinner = (Spinner) findViewById(R.id.selectUnits);
        mUnitSpinner.setAdapter(ArrayAdapter.createFromResource(this,
                mIsTime ? R.array.timeunit : R.array.dateunit,
                android.R.layout.simple_spinner_item));
        int unit = Arrays.asList(UNITS).indexOf(mDateObject.getProperty(KEY_UNIT, UNITS[0]))
                - (mIsTime ? TIME_UNIT_START : 0);
        mUnitSpinner.setSelection(Math.max(0, Math.min(unit, mUnitSpinner.getCount() - 1)));
    }

    /**
     * Shows the row while the check box is checked (or while it is not).
     */
    private void showWhenChecked(CheckBox checkBox, final int rowId, final boolean checked) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                findViewById(rowId).setVisibility(isChecked == checked ? View.VISIBLE
                        : View.GONE);
            }
        });
        findViewById(rowId).setVisibility(checkBox.isChecked() == checked ? View.VISIBLE
                : View.GONE);
    }

    private void showFixed() {
        DateFormat format = mIsTime ? DateFormat.getTimeInstance(DateFormat.SHORT)
                : DateFormat.getDateInstance();
        mSetDateText.setText(format.format(mFixed.getTime()));
    }

    private void pickFixed() {
        if (mIsTime) {
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mFixed.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mFixed.set(Calendar.MINUTE, minute);
                    showFixed();
                }
            }, mFixed.get(Calendar.HOUR_OF_DAY), mFixed.get(Calendar.MINUTE), true).show();
        } else {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    mFixed.set(year, month, dayOfMonth);
                    showFixed();
                }
            }, mFixed.get(Calendar.YEAR), mFixed.get(Calendar.MONTH),
                    mFixed.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    @Override
    public void onBackPressed() {
        int period = 0;
        if (mAddCheckBox.isChecked()) {
            try {
                period = Integer.parseInt(mPeriodText.getText().toString());
            } catch (NumberFormatException e) {
                // An empty or lone "-" count adds nothing.
            }
        }
        LBXObjectExtendMethod.setDatetimeFormat(mDateObject,
                mFormats.get(mFormatSpinner.getSelectedItemPosition()));
        mDateObject.setProperty(KEY_AUTO, Boolean.toString(mAutoCheckBox.isChecked()));
        mDateObject.setProperty(KEY_DATE, Long.toString(mFixed.getTimeInMillis()));
        mDateObject.setProperty(KEY_PERIOD, Integer.toString(period));
        mDateObject.setProperty(KEY_UNIT, UNITS[(mIsTime ? TIME_UNIT_START : 0)
                + mUnitSpinner.getSelectedItemPosition()]);
        finish();
        mListener.onDateSettingFinished();
    }
}
