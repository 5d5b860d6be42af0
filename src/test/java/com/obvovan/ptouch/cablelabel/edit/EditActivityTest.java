package com.obvovan.ptouch.cablelabel.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.obvovan.pns.dialogmanager.FontParams;
import com.obvovan.ptouch.cablelabel.Common;
import android.app.AlertDialog;
import android.view.View;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import java.util.ArrayList;
import java.util.Arrays;

import com.obvovan.pns.labelmanager.LabelView;
import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectExtendMethod;
import com.obvovan.ptouch.cablelabel.AppStart;
import com.obvovan.ptouch.cablelabel.LauncherActivity;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.cablelabel.guidance.TipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    private static long sTime = 1000;

    /** From the app's start to the home menu, with the printer stand-in on this machine chosen. */
    static LauncherActivity home() throws Exception {
        LauncherActivity home = AppStart.toLauncher();
        Intent search = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("Response", 1)
                .putExtra("ConnctionKind", "WIFI").putExtra("IPAddress", "127.0.0.1")
                .putExtra("ModelName", "PT-E550W"));
        AppStart.idle();
        return home;
    }

    /** The simple label of the home menu, after the tips at the first time. */
    static EditActivity openSimpleLabel(LauncherActivity home) throws Exception {
        ListView list = (ListView) home.findViewById(R.id.listv_selectitem);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity next = AppStart.next(home);
        if (next instanceof TipsActivity) {
            ((TipsActivity) next).onClickOk(null);
            AppStart.returnResult(next, home);
            next = AppStart.next(home);
        }
        return (EditActivity) next;
    }

    static LBXFileWrapper label() throws Exception {
        Field field = EditActivity.class.getDeclaredField("mLbx");
        field.setAccessible(true);
        return (LBXFileWrapper) field.get(null);
    }

    /** Taps the middle of the object; taps apart from each other unless doubled. */
    static void tap(LabelView view, LBXObjectBase obj, boolean isDoubleTap) throws Exception {
        Field field = LabelView.class.getDeclaredField("mOffset");
        field.setAccessible(true);
        PointF offset = (PointF) field.get(view);
        RectF rect = obj.getRect();
        float x = offset.x + rect.centerX() * LabelView.getScale();
        float y = offset.y + rect.centerY() * LabelView.getScale();
        sTime += isDoubleTap ? 100 : 1000;
        view.dispatchTouchEvent(MotionEvent.obtain(sTime, sTime, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(sTime, sTime + 10, MotionEvent.ACTION_UP, x, y, 0));
        AppStart.idle();
    }

    /** Clicks the item of the action mode (or of a menu) that shows the title. */
    static void clickItem(Activity activity, String title) {
        ArrayList<View> views = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(views, title, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(title, 1, views.size());
        views.get(0).performClick();
        AppStart.idle();
    }

    /** Picks the row of the list of the dialog shown last. */
    static void pick(int listId, int position) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        AppStart.idle();
    }

    /** Dark pixels that the view shows inside the object. */
    static int inkIn(LabelView view, LBXObjectBase obj) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Field field = LabelView.class.getDeclaredField("mOffset");
        field.setAccessible(true);
        PointF offset = (PointF) field.get(view);
        RectF rect = obj.getRect();
        float scale = LabelView.getScale();
        int ink = 0;
        for (int x = (int) (offset.x + rect.left * scale) + 4; x < Math.min(bitmap.getWidth(), offset.x + rect.right * scale - 4); x++) {
            for (int y = (int) (offset.y + rect.top * scale) + 4; y < Math.min(bitmap.getHeight(), offset.y + rect.bottom * scale - 4); y++) {
                if (Color.red(bitmap.getPixel(x, y)) < 128) {
                    ink++;
                }
            }
        }
        return ink;
    }

    @Test
    public void newLabelTakesTypedTextAndDropsItWhenEmptied() throws Exception {
        EditActivity edit = openSimpleLabel(home());
        LabelView view = (LabelView) edit.findViewById(R.id.label_edit_text);
        LBXObjectBase text = view.getSelectedObject();
        assertEquals(1, label().getObjectList().length);
        assertSame(text, label().getObjectList()[0]);
        assertEquals("", LBXObjectExtendMethod.getTextString(text));
        assertTrue(view.isEditing());

        EditText editText = (EditText) edit.findViewById(R.id.edt_label);
        editText.setText("CAB-01");
        AppStart.idle();
        assertEquals("CAB-01", LBXObjectExtendMethod.getTextString(text));
        assertTrue(inkIn(view, text) > 20);

        // Tapping the text again after leaving it edits it once more.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppStart.idle();
        assertFalse(view.isEditing());
        assertSame(text, view.getSelectedObject());
        tap(view, text, false);
        assertTrue(view.isEditing());

        editText.setText("");
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppStart.idle();
        assertEquals(0, label().getObjectList().length);
        assertNull(view.getSelectedObject());
    }
    @Test
    public void secondObjectIsAddedShiftedAndDeleted() throws Exception {
        EditActivity edit = openSimpleLabel(home());
        LabelView view = (LabelView) edit.findViewById(R.id.label_edit_text);
        LBXObjectBase text = view.getSelectedObject();
        ((EditText) edit.findViewById(R.id.edt_label)).setText("A1");
        AppStart.idle();

        // A second text is refused; a barcode is added after the text.
        AppStart.click(edit, R.id.bt_edit_add);
        pick(R.id.add_item_list, 0);
        assertEquals(1, label().getObjectList().length);
        pick(R.id.add_item_list, 3);
        pick(R.id.add_barcode_list, 0);
        Activity input = AppStart.next(edit);
        ((EditText) input.findViewById(R.id.barcode_input_edittext_CODE39)).setText("CAB1");
        AppStart.click(input, R.id.barcode_input_button_ok);
        LBXObjectBase barcode = view.getSelectedObject();
        assertEquals(LBXObjectBase.LBXObjectType.Barcode, barcode.getObjectType());
        assertTrue(barcode.getRectPt().left > text.getRectPt().right);

        // Shifted left it comes before the text; deleted, the text is left alone.
        clickItem(edit, "shift_left");
        assertTrue(barcode.getRectPt().right < text.getRectPt().left);
        clickItem(edit, "delete");
        assertEquals(Arrays.asList(text), Arrays.asList(label().getObjectList()));
        assertNull(view.getSelectedObject());

        edit.onClickedOverMenu(edit.findViewById(R.id.edit_menu));
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.idle();
        assertEquals(0, label().getObjectList().length);
    }
    @Test
    public void fontChangeIsKeptInTheLabelFile() throws Exception {
        LauncherActivity home = home();
        EditActivity edit = openSimpleLabel(home);
        LabelView view = (LabelView) edit.findViewById(R.id.label_edit_text);
        ((EditText) edit.findViewById(R.id.edt_label)).setText("A1");
        AppStart.idle();
        float height = view.getSelectedObject().getRectPt().height();

        clickItem(edit, "font");
        Dialog font = ShadowDialog.getLatestDialog();
        ((Spinner) font.findViewById(R.id.spinner_font_format)).setSelection(12);
        ((Spinner) font.findViewById(R.id.spinner_fontsize)).setSelection(9);
        ((CheckBox) font.findViewById(R.id.checkBox_font_bold)).setChecked(true);
        ((CheckBox) font.findViewById(R.id.checkBox_font_italic)).setChecked(true);
        font.findViewById(R.id.imageButton_place_center).performClick();
        font.findViewById(R.id.button_font_ok).performClick();
        AppStart.idle();
        assertEquals(height * 36 / 24, view.getSelectedObject().getRectPt().height(), 0.5f);

        // Leaving the editor keeps the label, which opens again as it was.
        AppStart.click(edit, R.id.edit_title_back);
        assertTrue(edit.isFinishing());
        LBXFileWrapper saved = new LBXFileWrapper(edit.getResources().getDisplayMetrics(),
                LBXFileWrapper.LabelType.LABELTYPE_SIMPLE);
        assertTrue(saved.open(Common.SIMPLE_LABEL_FILE_PATH));
        FontParams fontParams = LBXObjectExtendMethod.getTextFontParams(saved.getObjectList()[0]);
        assertEquals("helsinki_r", fontParams.getFontFileName());
        assertEquals(36, fontParams.getFontSize(), 0);
        assertTrue(fontParams.isBold() && fontParams.isItalic());
        assertEquals("CENTER", fontParams.getAlign());

        edit = openSimpleLabel(home);
        assertNull(((LabelView) edit.findViewById(R.id.label_edit_text)).getSelectedObject());
        assertEquals(1, label().getObjectList().length);
        assertEquals("A1", LBXObjectExtendMethod.getTextString(label().getObjectList()[0]));
    }

    @Test
    public void labelAlignmentMovesTheObjectsOfAFixedLength() throws Exception {
        LauncherActivity home = home();
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("autoLengthSetbyUser", false)
                .putString("lengthSetbyUser", "100").commit();
        EditActivity edit = openSimpleLabel(home);
        ((EditText) edit.findViewById(R.id.edt_label)).setText("A1");
        AppStart.idle();
        LBXObjectBase text = label().getObjectList()[0];
        assertEquals(label().getPrintRectPt().left, text.getRectPt().left, 0.5f);

        AppStart.click(edit, R.id.bt_edit_alignment);
        Activity place = AppStart.next(edit);
        AppStart.click(place, R.id.imageButton_prace_right);
        AppStart.returnResult(place, edit);
        assertEquals(label().getPrintRectPt().right, text.getRectPt().right, 0.5f);
        ImageView button = (ImageView) edit.findViewById(R.id.bt_edit_alignment);
        assertEquals(R.drawable.bt_edit_layout_right, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void zoomFitsTheLabelAndShowsItsRealSize() throws Exception {
        EditActivity edit = openSimpleLabel(home());
        LabelView view = (LabelView) edit.findViewById(R.id.label_edit_text);
        TextView scale = (TextView) edit.findViewById(R.id.scale_textview);
        // The tool bar shows again when the typing ends.
        edit.findViewById(R.id.edt_label).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppStart.idle();
        clickItem(edit, edit.getString(R.string.edit_real_size));
        assertEquals(1, LabelView.getScale(), 0);
        assertEquals("100%", scale.getText().toString());

        clickItem(edit, edit.getString(R.string.edit_fit));
        PointF size = label().getLabelSize();
        float margins = 2 * edit.getResources().getDimension(R.dimen.label_image_left_margin);
        assertEquals(Math.min((view.getWidth() - margins) / size.x, (view.getHeight() - margins) / size.y),
                LabelView.getScale(), 0.001f);
        assertEquals(Math.round(LabelView.getScale() * 100) + "%", scale.getText().toString());
    }
}
