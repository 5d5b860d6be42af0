package com.obvovan.pns;

import android.content.Context;
import android.content.res.Resources;

import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.sdk.LabelInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the label libraries.
 */
public class Common {

    // PLACEHOLDER: owned by sdk (printing)
    public static Map<LabelInfo.LabelColor, Integer> labelColorMap = new HashMap<LabelInfo.LabelColor, Integer>();
    // PLACEHOLDER: owned by sdk (printing)
    public static Map<LabelInfo.LabelColor, Integer> fontColorMap = new HashMap<LabelInfo.LabelColor, Integer>();

    /**
     * Copies the label fonts (raw resources named in the array font_file) into dir as
     * "<name>.ttf", leaving files that are already there.
     */
    public static void saveFontFiles(Context context, String dir) {
        Resources res = context.getResources();
        new File(dir).mkdirs();
        for (String name : res.getStringArray(R.array.font_file)) {
            File dstFile = new File(dir, name + ".ttf");
            if (dstFile.exists()) {
                continue;
            }
            int id = res.getIdentifier(name, "raw", context.getPackageName());
            com.obvovan.ptouch.cablelabel.Common.copyRawFile(context, id, dstFile.getPath());
        }
    }
}
