/*
 * Robolectric tests that drive the label editor from the app's start, the way a user reaches it.
 * home() answers the launcher's printer search with a Wi‑Fi result. openSimpleLabel() clicks the
 * first home row and gets past the tips when they appear, and openSign() walks the downloaded
 * template lists to a template. The tests then act on the editor through shared helpers: tap()
 * turns label points into view touches using the view's private offset and the shared scale,
 * clickItem() presses a visible item by its text, and inkIn() counts dark pixels to prove an
 * object is drawn. label() reads the editor's static label, so it always gives the label of the
 * editor opened last.
 */
package com.obvovan.ptouch.cablelabel.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvovan.pns.autolayout.NewTextInfo;
import com.obvovan.pns.autolayout.ObjectManager;
import com.obvovan.pns.dialogmanager.FontParams;
import com.obvovan.pns.labelmanager.LabelView;
import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectExtendMethod;
import com.obvovan.ptouch.cablelabel.AppStart;
import com.obvovan.ptouch.cablelabel.BrCableLabelApp;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.LauncherActivity;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.cablelabel.guidance.TipsActivity;
import com.obvovan.standin.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * Event time given to the synthetic touches. Each tap moves it on by 1000 ms, or by 100 ms for
     * a double tap, so a tap is either clearly apart from the one before or close enough to pair
     * with it. The value only grows and is never reset.
     */
    private static long sTime = 1000;

    /** From the app's start to the home menu, with the printer stand-in on this machine chosen. */
    static LauncherActivity home() throws Exception {
        // A start is a new process: no tap of an earlier test holds back the first one.
        BrCableLabelApp.lastClick = 0;
        // The launcher starts the printer search first. Its started intent is answered below with
        // the extras as they stand, including the key spelled ConnctionKind.
        LauncherActivity home = AppStart.toLauncher();
        Intent search = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("Response", 1)
                .putExtra("ConnctionKind", "WIFI").putExtra("IPAddress", "127.0.0.1")
                .putExtra("ModelName", "PT-E550W"));
        // Lets the launcher handle the search result before the home menu is returned.
        AppStart.idle();
        return home;
    }

    /** From the app's start: the home menu, then the simple label. */
    static EditActivity openSimpleLabel() throws Exception {
        return openSimpleLabel(home());
    }

    /** The simple label of the home menu, after the tips at the first time. */
    static EditActivity openSimpleLabel(LauncherActivity home) throws Exception {
        ListView list = (ListView) home.findViewById(R.id.listv_selectitem);
        // getView(0, null, list) builds a fresh row view for position 0, so the click does not
        // depend on the list having laid out its children.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity next = AppStart.next(home);
        // The tips come before the editor only on a first open. OK is clicked and its result
        // handed back to home, and the next activity is taken again. The cast below throws
        // ClassCastException if anything other than the editor turns up.
        if (next instanceof TipsActivity) {
            ((TipsActivity) next).onClickOk(null);
            AppStart.returnResult(next, home);
            next = AppStart.next(home);
        }
        return (EditActivity) next;
    }

    static LBXFileWrapper label() throws Exception {
        // mLbx is a static field of EditActivity, so get(null) reads it without an instance. It
        // yields whatever label the editor currently holds.
        Field field = EditActivity.class.getDeclaredField("mLbx");
        field.setAccessible(true);
        return (LBXFileWrapper) field.get(null);
    }

    static PointF offset(LabelView view) throws Exception {
        // mOffset is the view-pixel position of the label's origin inside the LabelView. It
        // changes with scrolling and zoom, so it is read fresh on every call.
        Field field = LabelView.class.getDeclaredField("mOffset");
        field.setAccessible(true);
        return (PointF) field.get(view);
    }

    /** Taps the middle of the object; taps apart from each other unless doubled. */
    static void tap(LabelView view, LBXObjectBase obj, boolean isDoubleTap) throws Exception {
        // getRect() is in label pixels. The point overload converts it to view pixels.
        RectF rect = obj.getRect();
        tap(view, new PointF(rect.centerX(), rect.centerY()), isDoubleTap);
    }

    /** Taps the point of the label, in the label's pixels. */
    static void tap(LabelView view, PointF point, boolean isDoubleTap) throws Exception {
        PointF offset = offset(view);
        // Example: with offset (20, 10), scale 2 and label point (30, 5), the touch lands at view
        // (80, 20).
        float x = offset.x + point.x * LabelView.getScale();
        float y = offset.y + point.y * LabelView.getScale();
        // A 100 ms step puts this tap right after the previous one for a double tap. A 1000 ms
        // step keeps the two apart.
        sTime += isDoubleTap ? 100 : 1000;
        // DOWN, then UP 10 ms later at the same spot, makes a tap with no movement, so no drag
        // starts.
        view.dispatchTouchEvent(MotionEvent.obtain(sTime, sTime, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(sTime, sTime + 10, MotionEvent.ACTION_UP, x, y, 0));
        AppStart.idle();
    }

    /** Clicks the item of the action mode (or of a menu) that shows the title. */
    static void clickItem(Activity activity, String title) {
        ArrayList<View> views = new ArrayList<View>();
        // findViewsWithText searches the whole window, including action mode and menu items. The
        // assertion, labelled with the title, fails when zero or several views match, rather than
        // clicking the wrong one.
        activity.getWindow().getDecorView().findViewsWithText(views, title, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(title, 1, views.size());
        // The app takes one tap a second (BrCableLabelApp.isMultipleClicked); a user's are further apart.
        BrCableLabelApp.lastClick = 0;
        views.get(0).performClick();
        AppStart.idle();
    }

    /** Picks the row of the list of the dialog shown last. */
    static void pick(int listId, int position) {
        // Looks the list up only in the dialog shown last. If that dialog lacks listId, the cast
        // gets null and the next line throws.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        AppStart.idle();
    }

    /** Dark pixels that the view shows inside the object. */
    static int inkIn(LabelView view, LBXObjectBase obj) throws Exception {
        // Renders the whole view into an offscreen bitmap, so the count reflects what the view
        // actually draws, not the object's data.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        PointF offset = offset(view);
        RectF rect = obj.getRect();
        float scale = LabelView.getScale();
        int ink = 0;
        // Scans the object's rect mapped to view pixels, with a 4-pixel band dropped on every
        // side. Right and bottom stop at the bitmap's edge. Example: rect left 10 and right 40,
        // scale 2, offset 0 gives x from 24 up to 75.
        for (int x = (int) (offset.x + rect.left * scale) + 4; x < Math.min(bitmap.getWidth(), offset.x + rect.right * scale - 4); x++) {
            for (int y = (int) (offset.y + rect.top * scale) + 4; y < Math.min(bitmap.getHeight(), offset.y + rect.bottom * scale - 4); y++) {
                // A pixel counts as ink when its red channel is under 128. On a white background
                // that catches black and other dark drawing.
                if (Color.red(bitmap.getPixel(x, y)) < 128) {
                    ink++;
                }
            }
        }
        return ink;
    }

    @Test
    public void newLabelTakesTypedTextAndDropsItWhenEmptied() throws Exception {
        // A new simple label opens with a single empty text that is already selected and being
        // typed in, in the brussels_b font.
        EditActivity edit = openSimpleLabel(home());
        LabelView view = (LabelView) edit.findViewById(R.id.label_edit_text);
        LBXObjectBase text = view.getSelectedObject();
        assertEquals(1, label().getObjectList().length);
        assertSame(text, label().getObjectList()[0]);
        assertEquals("", LBXObjectExtendMethod.getTextString(text));
        assertEquals("brussels_b", LBXObjectExtendMethod.getTextFontName(text));
        assertTrue(view.isEditing());

        EditText editText = (EditText) edit.findViewById(R.id.edt_label);
        // Typing into the editor's field changes the selected object's text. The idle lets the
        // change be applied and drawn before the checks.
        editText.setText("CAB-01");
        AppStart.idle();
        assertEquals("CAB-01", LBXObjectExtendMethod.getTextString(text));
        // More than 20 dark pixels inside the text's rect shows the typed text is rendered, not
        // just stored.
        assertTrue(inkIn(view, text) > 20);

        // Tapping the text again after leaving it edits it once more.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppStart.idle();
        // The back key ends typing but keeps the text selected. A single tap on the selected text
        // is enough to type again.
        assertFalse(view.isEditing());
        assertSame(text, view.getSelectedObject());
        tap(view, text, false);
        assertTrue(view.isEditing());

        // Leaving a text that has been emptied removes the object altogether and clears the
        // selection.
        editText.setText("");
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppStart.idle();
        assertEquals(0, label().getObjectList().length);
        assertNull(view.getSelectedObject());

        // A tap inside the empty label opens the add dialog.
        PointF size = label().getLabelSize();
        // The label size is in label pixels, so its half is the label's middle, which tap()
        // converts to view pixels.
        tap(view, new PointF(size.x / 2, size.y / 2), false);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.add_item_list));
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
        // Row 0 of the add dialog is the text entry. The object count staying at 1 shows a second
        // text is not added.
        pick(R.id.add_item_list, 0);
        assertEquals(1, label().getObjectList().length);
        // Row 3 opens the barcode kinds. Kind 0 leads to the input screen with the CODE39 field,
        // and OK there adds the barcode and selects it.
        pick(R.id.add_item_list, 3);
        pick(R.id.add_barcode_list, 0);
        Activity input = AppStart.next(edit);
        ((EditText) input.findViewById(R.id.barcode_input_edittext_CODE39)).setText("CAB1");
        AppStart.click(input, R.id.barcode_input_button_ok);
        LBXObjectBase barcode = view.getSelectedObject();
        assertEquals(LBXObjectBase.LBXObjectType.Barcode, barcode.getObjectType());
        // getRectPt() is in points. The new barcode's left edge lies past the text's right edge.
        assertTrue(barcode.getRectPt().left > text.getRectPt().right);

        // Shifted left it comes before the text; deleted, the text is left alone.
        clickItem(edit, "shift_left");
        assertTrue(barcode.getRectPt().right < text.getRectPt().left);
        clickItem(edit, "delete");
        assertEquals(Arrays.asList(text), Arrays.asList(label().getObjectList()));
        assertNull(view.getSelectedObject());

        // The overflow menu's second item asks for confirmation through an alert. Its negative
        // button is the one pressed here, and the empty object list shows that it clears the
        // label.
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
        // The text's height at the default size, kept to check the later size change.
        float height = view.getSelectedObject().getRectPt().height();

        // Cancel changes nothing.
        clickItem(edit, "font");
        // Bold is ticked and then cancelled. The object must still not be bold.
        Dialog font = ShadowDialog.getLatestDialog();
        ((CheckBox) font.findViewById(R.id.checkBox_font_bold)).setChecked(true);
        font.findViewById(R.id.button_font_cancel).performClick();
        assertFalse(LBXObjectExtendMethod.getTextFontParams(view.getSelectedObject()).isBold());

        clickItem(edit, "font");
        font = ShadowDialog.getLatestDialog();
        ((Spinner) font.findViewById(R.id.spinner_font_format)).setSelection(12);
        ((Spinner) font.findViewById(R.id.spinner_fontsize)).setSelection(9);
        ((CheckBox) font.findViewById(R.id.checkBox_font_bold)).setChecked(true);
        ((CheckBox) font.findViewById(R.id.checkBox_font_italic)).setChecked(true);
        font.findViewById(R.id.imageButton_place_center).performClick();
        font.findViewById(R.id.button_font_ok).performClick();
        AppStart.idle();
        // The height grows in proportion to the point size, from 24 to 36. For example, 20 pt high
        // becomes 30, give or take 0.5.
        assertEquals(height * 36 / 24, view.getSelectedObject().getRectPt().height(), 0.5f);

        // Leaving the editor keeps the label, which opens again as it was.
        AppStart.click(edit, R.id.edit_title_back);
        assertTrue(edit.isFinishing());
        // Opens the simple label file with a separate wrapper, so the checks read what was written
        // to disk, not the editor's copy.
        LBXFileWrapper saved = new LBXFileWrapper(edit.getResources().getDisplayMetrics(),
                LBXFileWrapper.LabelType.LABELTYPE_SIMPLE);
        assertTrue(saved.open(Common.SIMPLE_LABEL_FILE_PATH));
        FontParams fontParams = LBXObjectExtendMethod.getTextFontParams(saved.getObjectList()[0]);
        assertEquals("helsinki_r", fontParams.getFontFileName());
        assertEquals(36, fontParams.getFontSize(), 0);
        assertTrue(fontParams.isBold() && fontParams.isItalic());
        // CENTER comes from the place-center button pressed in the font dialog.
        assertEquals("CENTER", fontParams.getAlign());

        // Reopened, the saved label keeps its one object with A1 and nothing selected. No new
        // empty text is added as it is for a new label.
        edit = openSimpleLabel(home);
        assertNull(((LabelView) edit.findViewById(R.id.label_edit_text)).getSelectedObject());
        assertEquals(1, label().getObjectList().length);
        assertEquals("A1", LBXObjectExtendMethod.getTextString(label().getObjectList()[0]));
    }

    @Test
    public void labelAlignmentMovesTheObjectsOfAFixedLength() throws Exception {
        LauncherActivity home = home();
        // Turns off automatic length and sets a length of 100. commit() writes synchronously, so
        // the editor opened next reads these values.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("autoLengthSetbyUser", false)
                .putString("lengthSetbyUser", "100").commit();
        EditActivity edit = openSimpleLabel(home);
        ((EditText) edit.findViewById(R.id.edt_label)).setText("A1");
        AppStart.idle();
        LBXObjectBase text = label().getObjectList()[0];
        // With the default alignment, the text starts at the left edge of the printable area,
        // within 0.5 pt.
        assertEquals(label().getPrintRectPt().left, text.getRectPt().left, 0.5f);

        // The alignment screen is a separate activity. Its result, returned to the editor, moves
        // the text to the right edge and swaps the button's image for the right-aligned one.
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
        // Real size sets the shared scale to exactly 1, and the scale text reads 100%.
        clickItem(edit, edit.getString(R.string.edit_real_size));
        assertEquals(1, LabelView.getScale(), 0);
        assertEquals("100%", scale.getText().toString());

        // Fit takes the smaller of the width and height ratios after a margin on both sides.
        // Example: a view of 1000×300, margins totalling 40 and a label of 480×100 give
        // min(960/480, 260/100) = 2, shown as 200%.
        clickItem(edit, edit.getString(R.string.edit_fit));
        PointF size = label().getLabelSize();
        float margins = 2 * edit.getResources().getDimension(R.dimen.label_image_left_margin);
        assertEquals(Math.min((view.getWidth() - margins) / size.x, (view.getHeight() - margins) / size.y),
                LabelView.getScale(), 0.001f);
        // The percentage is the scale times 100, rounded to a whole number.
        assertEquals(Math.round(LabelView.getScale() * 100) + "%", scale.getText().toString());
    }

    /**
     * Starts the content server (the caller stops it), then from the app's start opens the danger
     * sign at the position of the template list (by name): 0 holds a date under its text, 1 a
     * photo slot beside it.
     */
    static EditActivity openSign(int position) throws Exception {
        ContentServer.start();
        return openSign(home(), position);
    }

    /** The danger sign at the position, from the home menu once the templates are downloaded. */
    static EditActivity openSign(LauncherActivity home, int position) throws Exception {
        // The templates must be downloaded first. Home row 6 opens the categories, category 0
        // opens its template list, and the idle lets that list load before a row is clicked.
        AppStart.downloaded(home);
        shadowOf((ListView) home.findViewById(R.id.listv_selectitem)).performItemClick(6);
        ListActivity categories = (ListActivity) AppStart.next(home);
        shadowOf(categories.getListView()).performItemClick(0);
        ListActivity templates = (ListActivity) AppStart.next(categories);
        AppStart.idle();
        shadowOf(templates.getListView()).performItemClick(position);
        return (EditActivity) AppStart.next(templates);
    }

    /** The danger sign with a photo slot beside its text (see openSign). */
    static EditActivity openSignWithPhotoSlot() throws Exception {
        return openSign(1);
    }

    @Test
    public void templateKeepsItsLayoutAndTakesOnlyFontsAndThePhoto() throws Exception {
        // The finally block stops the content server even when an assertion fails, so no later
        // test finds it still running.
        try {
            EditActivity edit = openSignWithPhotoSlot();
            LabelView view = (LabelView) edit.findViewById(R.id.label_edit_text);
            LBXObjectBase text = label().getObjectList()[0];
            LBXObjectBase photo = label().getObjectList()[1];
            // RectF equality compares exact floats, so the template's text rect must load exactly
            // as stored.
            assertEquals(new RectF(4, 4, 116, 64.03f), text.getRectPt());
            // Adding is hidden in a template, and the font button stays disabled until an object
            // is selected.
            assertEquals(View.GONE, edit.findViewById(R.id.layout_edit_add).getVisibility());
            assertFalse(edit.findViewById(R.id.bt_edit_font).isEnabled());

            // The text is selected, not typed in; its font changes, its place does not.
            tap(view, text, false);
            tap(view, text, false);
            assertSame(text, view.getSelectedObject());
            assertFalse(view.isEditing());
            assertTrue(edit.findViewById(R.id.bt_edit_font).isEnabled());
            AppStart.click(edit, R.id.bt_edit_font);
            Dialog font = ShadowDialog.getLatestDialog();
            ((CheckBox) font.findViewById(R.id.checkBox_font_bold)).setChecked(true);
            font.findViewById(R.id.button_font_ok).performClick();
            AppStart.idle();
            assertTrue(LBXObjectExtendMethod.getTextFontParams(text).isBold());
            // The font change leaves the text's rect unchanged, so the template's layout holds.
            assertEquals(new RectF(4, 4, 116, 64.03f), text.getRectPt());

            // A tap on the selected photo slot asks for its picture.
            shadowOf(edit).getNextStartedActivity();
            // The first tap only selects the photo slot. The second tap, on the selected slot,
            // starts SymbolDialog for a result.
            tap(view, photo, false);
            assertNull(shadowOf(edit).getNextStartedActivity());
            tap(view, photo, false);
            assertEquals(SymbolDialog.class.getName(),
                    shadowOf(edit).getNextStartedActivityForResult().intent.getComponent().getClassName());
        } finally {
            ContentServer.stop();
        }
    }

    @Test
    public void addingStopsAtFiveObjects() throws Exception {
        LauncherActivity home = home();
        // Writes five 24 pt texts into the simple label file before the editor opens, so it starts
        // with five objects.
        LBXFileWrapper five = new LBXFileWrapper(home.getResources().getDisplayMetrics(),
                LBXFileWrapper.LabelType.LABELTYPE_SIMPLE);
        assertTrue(five.open(Common.SIMPLE_LABEL_FILE_PATH));
        for (int i = 1; i <= 5; i++) {
            NewTextInfo info = new NewTextInfo();
            info.setData("LABEL " + i);
            info.setFontName("brussels_b");
            info.setSizePt("24pt");
            new ObjectManager(five).addRequest(info);
        }
        assertTrue(five.save(Common.SIMPLE_LABEL_FILE_PATH));

        EditActivity edit = openSimpleLabel(home);
        assertEquals(5, label().getObjectList().length);
        // With five objects, the add button is disabled.
        assertFalse(edit.findViewById(R.id.bt_edit_add).isEnabled());
        // At real size, the five-text label is longer than the view, which makes horizontal
        // scrolling possible.
        clickItem(edit, edit.getString(R.string.edit_real_size));

        // A drag scrolls the long label up to its end and no further.
        LabelView view = (LabelView) edit.findViewById(R.id.label_edit_text);
        // end is the most negative x offset the scrolling allows. Example: a view 480 wide, a 20
        // margin and a label 1000 long give -540.
        float end = view.getWidth() - edit.getResources().getDimension(R.dimen.label_image_left_margin)
                - label().getLabelSize().x;
        assertTrue(end < 0);
        // A 100-pixel drag to the left scrolls partway, so the offset lies between 0 and end.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, 100, 0));
        assertTrue(offset(view).x < 0 && offset(view).x > end);
        // A move far beyond the label's end stops at end, within 0.5.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, -9000, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, -9000, 100, 0));
        assertEquals(end, offset(view).x, 0.5f);
    }
}
