package com.obvovan.ptouch.cablelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void firstStartShowsTheEulaAndBuildsTheContent() throws Exception {
        LauncherActivity home = AppStart.toLauncher();
        ListView list = (ListView) home.findViewById(R.id.listv_selectitem);
        assertEquals(8, list.getAdapter().getCount());
        assertTrue(BrCableLabelApp.getInstance().isEulaAgreed());
        assertTrue(new File(Common.FONTPATH + "brussels_b.ttf").exists());
        assertTrue(new File(Common.FRAMEPATH + "frmthin.bmp").exists());
        assertTrue(new File(Common.ROOT_PATH + Common.SAVE_SIMPLE_LABEL).isDirectory());
    }
}
