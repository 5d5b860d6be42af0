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

    /** From the app's start: the home menu, the simple label, the tips at the first time. */
    static EditActivity openSimpleLabel() throws Exception {
        LauncherActivity home = AppStart.toLauncher();
        // The first printer search: the printer stand-in on this machine is chosen.
        Intent search = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("Response", 1)
                .putExtra("ConnctionKind", "WIFI").putExtra("IPAddress", "127.0.0.1")
                .putExtra("ModelName", "PT-E550W"));
        AppStart.idle();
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
        EditActivity edit = openSimpleLabel();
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
}
