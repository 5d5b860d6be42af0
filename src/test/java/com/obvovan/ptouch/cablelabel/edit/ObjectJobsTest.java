/*
 * Tests adding and changing symbols, frames, barcodes and dates in the label editor, starting from
 * the app's start. add() opens the editor's add dialog and picks a row by position, and the picker
 * or input screen it leads to is taken with AppStart.next. only() finds the object of a type in
 * the current label. cell() and page() find a picker's cells, and find() walks the window's view
 * tree to the action mode's size control. The date test uses a downloaded template instead of a
 * simple label and stops the content server that openSign starts.
 */
package com.obvovan.ptouch.cablelabel.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvovan.pns.dialogmanager.BarcodeInputActivity;
import com.obvovan.pns.dialogmanager.DateSettingActivity;
import com.obvovan.pns.labelmanager.LabelView;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase.LBXObjectType;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectExtendMethod;
import com.obvovan.ptouch.cablelabel.AppStart;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.standin.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Symbols, frames, barcodes and dates, each added or changed in the editor of a simple label
 * opened from the app's start (EditActivityTest.openSimpleLabel).
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectJobsTest {

    /** Picks an entry of the editor's add dialog. */
    private static void add(EditActivity edit, int position) {
        // Calls the add handler directly rather than clicking the button. The item click passes no
        // view, only the position. The tests use position 1 for symbols, 3 for barcodes and 4 for
        // frames.
        edit.onClickedAdd(null);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.add_item_list);
        list.performItemClick(null, position, position);
        AppStart.idle();
    }

    /**
     * Keeps the last match, so with several objects of the type it returns the last in list order.
     * The assertion, labelled with the type, fails when there are none.
     */
    private static LBXObjectBase only(LBXObjectType type) throws Exception {
        LBXObjectBase found = null;
        for (LBXObjectBase obj : EditActivityTest.label().getObjectList()) {
            if (obj.getObjectType() == type) {
                found = obj;
            }
        }
        assertNotNull(type.toString(), found);
        return found;
    }

    /** A cell of a row of a picker list. */
    private static View cell(ListView list, int row, int column) {
        // A picker row is a ViewGroup of cells. getChildAt counts only laid-out children, so row
        // is an index among the rows currently shown.
        return ((ViewGroup) list.getChildAt(row)).getChildAt(column);
    }

    /** The list of the symbol picker's page of the category. */
    private static ListView page(SymbolActivity symbols, String category) {
        // The pager's children are the pages it has built, not necessarily in page order. A page
        // is identified by its list's first item being the very instance (==) of the category's
        // first subcategory.
        ViewPager pager = (ViewPager) symbols.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.subcategory_list);
            if (list.getAdapter().getItem(0) == SymbolFrameUtility.getSubCategories(category)[0]) {
                return list;
            }
        }
        // Reached when no built page shows the category, for example when the pager has not
        // created that page yet.
        throw new AssertionError(category);
    }

    /** The first view of the type (showing the text, if one is given) in the view tree. */
    private static View find(View view, Class<?> type, String text) {
        // Depth-first, parent before children. When a text is given, the view is cast to TextView,
        // so a text may be given only with a TextView type.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void symbolIsAddedChangedAndResized() throws Exception {
        EditActivity edit = EditActivityTest.openSimpleLabel(EditActivityTest.home());
        LabelView view = (LabelView) edit.findViewById(R.id.label_edit_text);
        // Row 1 opens the symbol picker. Page 3 is moved to before the sign page's first cell is
        // picked.
        add(edit, 1);
        SymbolActivity symbols = (SymbolActivity) AppStart.next(edit);
        ((ViewPager) symbols.findViewById(R.id.pager)).setCurrentItem(3);
        AppStart.idle();
        cell(page(symbols, "sign"), 0, 0).performClick();
        AppStart.idle();
        LBXObjectBase symbol = only(LBXObjectType.Symbol);
        assertEquals("ptmdingbats2", LBXObjectExtendMethod.getSymbolFontName(symbol));
        assertEquals(Integer.toString(0x26A0), LBXObjectExtendMethod.getSymbolCode(symbol));
        // More than 20 dark pixels shows the symbol is drawn.
        assertTrue(EditActivityTest.inkIn(view, symbol) > 20);

        // A tap on it opens the picker on its own page, where a new pick replaces it.
        EditActivityTest.tap(view, symbol, false);
        // Tapping the symbol reopens the picker on page 3, its own category's page.
        symbols = (SymbolActivity) AppStart.next(edit);
        assertEquals(3, ((ViewPager) symbols.findViewById(R.id.pager)).getCurrentItem());
        cell(page(symbols, "sign"), 0, 1).performClick();
        AppStart.idle();
        // The second pick changes the code of the same object instead of adding another.
        assertSame(symbol, only(LBXObjectType.Symbol));
        assertEquals(Integer.toString(0x2622), LBXObjectExtendMethod.getSymbolCode(symbol));

        // The size bar of its action mode shrinks it to 0.3 of the band, and the label follows.
        float width = symbol.getRectPt().width();
        float length = EditActivityTest.label().getLabelSizePt().x;
        // The action mode's size item is found by its text, and its seek bar is the first SeekBar
        // in the window. Progress 0 is the lowest setting.
        find(edit.getWindow().getDecorView(), TextView.class, "size").performClick();
        AppStart.idle();
        ((SeekBar) find(edit.getWindow().getDecorView(), SeekBar.class, null)).setProgress(0);
        AppStart.idle();
        assertEquals("0.3", LBXObjectExtendMethod.getSymbolMagnification(symbol));
        // The width scales with the magnification, for example 40 pt becoming 12 pt, give or take
        // 0.5. The label's length shrinks with it.
        assertEquals(width * 0.3f, symbol.getRectPt().width(), 0.5f);
        assertTrue(EditActivityTest.label().getLabelSizePt().x < length);
    }

    @Test
    public void symbolPickerMadeAgainFromItsStateStillPicksAndTellsABackOnce() throws Exception {
        EditActivity edit = EditActivityTest.openSimpleLabel(EditActivityTest.home());
        add(edit, 1);
        // Made again from its saved state, as after the app was ended in the background, the
        // picker shows the page chosen before and still picks.
        Intent intent = shadowOf(edit).getNextStartedActivity();
        // The started intent is used to build the picker by hand. setup() runs it through create,
        // start and resume.
        ActivityController<SymbolActivity> first = Robolectric.buildActivity(SymbolActivity.class, intent).setup();
        ((ViewPager) first.get().findViewById(R.id.pager)).setCurrentItem(3);
        AppStart.idle();
        Bundle state = new Bundle();
        // Pausing, saving state, stopping and destroying the first instance mimics the system
        // ending it. The second instance is built from the same intent and that bundle.
        first.pause().saveInstanceState(state).stop().destroy();
        SymbolActivity symbols = Robolectric.buildActivity(SymbolActivity.class, intent).setup(state).get();
        AppStart.idle();
        assertEquals(3, ((ViewPager) symbols.findViewById(R.id.pager)).getCurrentItem());
        cell(page(symbols, "sign"), 0, 0).performClick();
        AppStart.idle();
        // The pick from the rebuilt picker still reaches the editor's label as a symbol.
        assertEquals(Integer.toString(0x26A0), LBXObjectExtendMethod.getSymbolCode(only(LBXObjectType.Symbol)));

        // The back key closes the picker and tells its caller once.
        final int[] closes = new int[1];
        SymbolActivity.startSymbolActivity(edit, 0, new SymbolActivity.SymbolActivityListener() {
            public void onSymbolFinished(int symbolId, String location) {
            }

            public void onSymbolFinished() {
                closes[0]++;
            }
        });
        symbols = (SymbolActivity) AppStart.next(edit);
        // Both the down and the up event of back are sent, as a key press delivers them. The count
        // must be exactly 1, so the caller is not told twice.
        symbols.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        symbols.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppStart.idle();
        assertTrue(symbols.isFinishing());
        assertEquals(1, closes[0]);
    }

    @Test
    public void frameIsAddedAroundTheContentAndChanged() throws Exception {
        EditActivity edit = EditActivityTest.openSimpleLabel(EditActivityTest.home());
        LabelView view = (LabelView) edit.findViewById(R.id.label_edit_text);
        // Row 1 of the add dialog's own list opens the frame picker. Cell row 1, column 1 gives
        // frame index 3 in the thin category.
        add(edit, 4);
        FrameActivity frames = (FrameActivity) AppStart.next(edit);
        cell((ListView) frames.findViewById(R.id.frame_list), 1, 1).performClick();
        AppStart.idle();
        LBXObjectBase frame = only(LBXObjectType.Frame);
        assertEquals(3, LBXObjectExtendMethod.getFrameIndex(frame));
        assertEquals("thin", LBXObjectExtendMethod.getFrameCategory(frame));
        RectF print = EditActivityTest.label().getPrintRectPt();
        // The frame spans at least the printable height, give or take 0.5 pt, so it surrounds the
        // content.
        assertTrue(frame.getRectPt().height() >= print.height() - 0.5f);
        assertTrue(EditActivityTest.inkIn(view, frame) > 20);

        EditActivityTest.tap(view, frame, false);
        frames = (FrameActivity) AppStart.next(edit);
        // Tapping the frame reopens the picker. Cell row 2, column 0 changes the same frame to
        // index 4, thick.
        cell((ListView) frames.findViewById(R.id.frame_list), 2, 0).performClick();
        AppStart.idle();
        assertEquals(4, LBXObjectExtendMethod.getFrameIndex(frame));
        assertEquals("thick", LBXObjectExtendMethod.getFrameCategory(frame));
    }

    @Test
    public void barcodeIsAddedWithItsCheckDigitAndItsDataChanged() throws Exception {
        EditActivity edit = EditActivityTest.openSimpleLabel(EditActivityTest.home());
        LabelView view = (LabelView) edit.findViewById(R.id.label_edit_text);
        add(edit, 3);
        Dialog kinds = ShadowDialog.getLatestDialog();
        ((ListView) kinds.findViewById(R.id.add_barcode_list)).performItemClick(null, 2, 2);
        AppStart.idle();
        Activity input = AppStart.next(edit);
        EditText data = (EditText) input.findViewById(R.id.barcode_input_edittext_JAN13);
        // Eleven digits are refused. OK leaves an error on the field and adds nothing.
        data.setText("40063813339");
        input.findViewById(R.id.barcode_input_button_ok).performClick();
        assertNotNull(data.getError());
        // Twelve digits are accepted, and the check digit is appended. Worked: digits at odd
        // positions sum 4+0+3+1+3+9=20, those at even positions sum 0+6+8+3+3+3=23, times 3 is 69,
        // total 89, and (10 − 89 mod 10) mod 10 = 1.
        data.setText("400638133393");
        input.findViewById(R.id.barcode_input_button_ok).performClick();
        AppStart.idle();
        LBXObjectBase barcode = only(LBXObjectType.Barcode);
        assertEquals("EAN13", LBXObjectExtendMethod.getBarcodeProtocol(barcode));
        assertEquals("4006381333931", LBXObjectExtendMethod.getBarcodeText(barcode));
        assertTrue(EditActivityTest.inkIn(view, barcode) > 20);

        // Tapping the barcode reopens the input with its stored 13 digits. A full 13-digit value
        // entered there is kept as given.
        EditActivityTest.tap(view, barcode, false);
        input = AppStart.next(edit);
        data = (EditText) input.findViewById(R.id.barcode_input_edittext_JAN13);
        assertEquals("4006381333931", data.getText().toString());
        data.setText("5901234123457");
        input.findViewById(R.id.barcode_input_button_ok).performClick();
        AppStart.idle();
        assertEquals("5901234123457", LBXObjectExtendMethod.getBarcodeText(barcode));
    }

    /**
     * A template holding a date object under its text: a fixed date a month back, in another
     * format, shows on the label.
     */
    @Test
    public void dateObjectTakesItsFormatFixedDateAndPeriod() throws Exception {
        try {
            EditActivity edit = EditActivityTest.openSign(0);
            LabelView view = (LabelView) edit.findViewById(R.id.label_edit_text);
            // In template 0 the date is the second object, under the text. Its ink is counted
            // first so a change in drawing can be detected.
            LBXObjectBase date = EditActivityTest.label().getObjectList()[1];
            int shown = EditActivityTest.inkIn(view, date);
            // The first tap selects the date, and the second opens DateSettingActivity.
            EditActivityTest.tap(view, date, false);
            EditActivityTest.tap(view, date, false);

            Activity dialog = AppStart.next(edit);
            assertTrue(dialog instanceof DateSettingActivity);
            ((Spinner) dialog.findViewById(R.id.spinner_date_format)).setSelection(3);
            ((CheckBox) dialog.findViewById(R.id.checkBox_auto)).setChecked(false);
            dialog.findViewById(R.id.tv_set_date).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2030, Calendar.JANUARY, 15);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ((CheckBox) dialog.findViewById(R.id.checkBox_add)).setChecked(true);
            ((EditText) dialog.findViewById(R.id.et_timePeriod)).setText("-1");
            ((Spinner) dialog.findViewById(R.id.selectUnits)).setSelection(2);
            AppStart.idle();
            // The settings are applied when the screen is left with back, as the checks after it
            // show.
            dialog.onBackPressed();
            AppStart.idle();

            assertEquals("yyyy-MM-dd", LBXObjectExtendMethod.getDatetimeFormat(date));
            assertEquals("2029-12-15", new SimpleDateFormat("yyyy-MM-dd").format(
                    DateSettingActivity.getDate(date)));
            // A different ink count shows the label now draws the new date.
            assertNotEquals(shown, EditActivityTest.inkIn(view, date));
        } finally {
            ContentServer.stop();
        }
    }
}
