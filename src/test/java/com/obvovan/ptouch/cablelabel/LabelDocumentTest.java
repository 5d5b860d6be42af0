package com.obvovan.ptouch.cablelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obvovan.pns.autolayout.NewTextInfo;
import com.obvovan.pns.autolayout.ObjectManager;
import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The label documents in the app's jobs, from its start.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelDocumentTest {

    @Test
    public void theSimpleLabelListShowsAPreviewDrawnFromEachLabel() throws Exception {
        LauncherActivity home = AppStart.toLauncher();
        File folder = new File(Common.ROOT_PATH, Common.SAVE_SIMPLE_LABEL);
        folder.mkdirs();
        for (String name : new String[] {"PANEL 1", "PANEL 2"}) {
            LBXFileWrapper lbx = new LBXFileWrapper(home.getResources().getDisplayMetrics(),
                    LBXFileWrapper.LabelType.LABELTYPE_SIMPLE);
            assertTrue(lbx.open(Common.SIMPLE_LABEL_FILE_PATH));
            NewTextInfo textInfo = new NewTextInfo();
            textInfo.setData(name);
            new ObjectManager(lbx).addRequest(textInfo);
            lbx.updateLabel();
            assertTrue(lbx.save(new File(folder, name + ".lbx").getPath()));
        }

        LabelItem.ListLoader loader = new LabelItem.ListLoader(home);
        loader.execute(folder.listFiles(Common.LBX_FILENAME_FILTER), LabelItem.ListLoader.OrderBy.NAME);
        AppStart.idle();
        assertEquals(2, loader.mLabelItems.size());
        for (LabelItem item : loader.mLabelItems) {
            assertTrue(item.isSimple());
            Bitmap preview = item.mBitmap;
            int ink = 0;
            for (int x = 0; x < preview.getWidth(); x++) {
                ink += preview.getPixel(x, preview.getHeight() / 2) != Color.WHITE ? 1 : 0;
            }
            assertTrue(item.mLbxFilePath, ink > 0);
        }
    }
}
