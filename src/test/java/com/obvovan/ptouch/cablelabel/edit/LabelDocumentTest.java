/*
 * Checks that a label holding one object of every kind survives the editor's save on leaving and a
 * reopen from the home menu. The test empties the new label, fills it through
 * LBXFileWrapperTest.addEveryKind with a real PNG for the image, and records the file text that a
 * save produces. After the editor is left and the label is reopened from a fresh launcher, the
 * reopened label must save to exactly the same text.
 */
package com.obvovan.ptouch.cablelabel.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.obvovan.pns.autolayout.ObjectManager;
import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapperTest;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectExtendMethod;
import com.obvovan.ptouch.cablelabel.AppStart;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.LauncherActivity;
import com.obvovan.ptouch.cablelabel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The label documents in the app's jobs, from its start.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelDocumentTest {

    /** The whole document as its file holds it. */
    private static String content(LBXFileWrapper lbx) throws Exception {
        // Each call saves to a new temp file, so the two saves never overwrite each other.
        File file = File.createTempFile("label", ".lbx");
        assertTrue(lbx.save(file.getPath()));
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void aLabelIsSavedAndReopenedWithEveryProperty() throws Exception {
        EditActivity edit = EditActivityTest.openSimpleLabel();
        LBXFileWrapper lbx = EditActivityTest.label();
        // A new label opens with one empty text object.
        assertEquals(1, lbx.getObjectList().length);
        LBXObjectBase text = lbx.getObjectList()[0];
        assertEquals("", LBXObjectExtendMethod.getTextString(text));
        // Removes the empty starting text, so the label holds only the objects added below.
        new ObjectManager(lbx).deleteRequest(text);
        File picture = new File(Common.ROOT_PATH, "picture.png");
        // A 40×40 PNG under the app's root gives the image object a real file to point to.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LBXFileWrapperTest.addEveryKind(lbx, picture.getPath());
        String saved = content(lbx);

        // Leaving the editor saves the label into the simple label file, which is what the reopen
        // reads.
        edit.onClickedBack(null);
        LauncherActivity home = (LauncherActivity) AppStart.start(new Intent(edit, LauncherActivity.class));
        ListView list = (ListView) home.findViewById(R.id.listv_selectitem);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(AppStart.next(home) instanceof EditActivity);
        // Compares the full saved text, so every property must come back unchanged.
        assertEquals(saved, content(EditActivityTest.label()));
    }
}
