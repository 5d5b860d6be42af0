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

    /** The colour (ARGB) the screen shows for each tape colour; UNSUPPORT (none known) is white. */
    public static Map<LabelInfo.LabelColor, Integer> labelColorMap = new HashMap<LabelInfo.LabelColor, Integer>();
    /** The colour (ARGB) the screen shows for each ink colour; UNSUPPORT and OTHERS are black. */
    public static Map<LabelInfo.LabelColor, Integer> fontColorMap = new HashMap<LabelInfo.LabelColor, Integer>();

    static {
        // A two-colour name (BLUE_WHITE) shows its first colour; clear and special media show white.
        Object[] colors = {
                LabelInfo.LabelColor.WHITE, 0xFFFFFFFF, LabelInfo.LabelColor.OTHERS, 0xFFFFFFFF,
                LabelInfo.LabelColor.CLEAR, 0xFFF4F4F4, LabelInfo.LabelColor.RED, 0xFFD32F2F,
                LabelInfo.LabelColor.BLUE, 0xFF1E5AC8, LabelInfo.LabelColor.YELLOW, 0xFFFFE600,
                LabelInfo.LabelColor.GREEN, 0xFF2E9E44, LabelInfo.LabelColor.BLACK, 0xFF000000,
                LabelInfo.LabelColor.CLEAR_WHITE, 0xFFF4F4F4, LabelInfo.LabelColor.GOLD, 0xFFD4AF37,
                LabelInfo.LabelColor.MATTE_WHITE, 0xFFF8F8F8, LabelInfo.LabelColor.MATTE_CLEAR, 0xFFF0F0F0,
                LabelInfo.LabelColor.MATTE_SILVER, 0xFFC0C0C0, LabelInfo.LabelColor.SATIN_GOLD, 0xFFCFB53B,
                LabelInfo.LabelColor.SATIN_SILVER, 0xFFBFC1C2, LabelInfo.LabelColor.BLUE_WHITE, 0xFF1E5AC8,
                LabelInfo.LabelColor.RED_WHITE, 0xFFD32F2F, LabelInfo.LabelColor.FLUORESCENT_ORANGE, 0xFFFF7F27,
                LabelInfo.LabelColor.FLUORESCENT_YELLOW, 0xFFEAFF00, LabelInfo.LabelColor.BERRY_PINK, 0xFFE0459B,
                LabelInfo.LabelColor.LIGHT_GRAY, 0xFFD3D3D3, LabelInfo.LabelColor.LIME_GREEN, 0xFF8CD23C,
                LabelInfo.LabelColor.FABRIC_YELLOW, 0xFFFFE600, LabelInfo.LabelColor.FABRIC_PINK, 0xFFF7A8C4,
                LabelInfo.LabelColor.FABRIC_BLUE, 0xFF6CA0DC, LabelInfo.LabelColor.TUBE_WHITE, 0xFFFFFFFF,
                LabelInfo.LabelColor.SELF_WHITE, 0xFFFFFFFF, LabelInfo.LabelColor.FLEXIBLE_WHITE, 0xFFFFFFFF,
                LabelInfo.LabelColor.FLEXIBLE_YELLOW, 0xFFFFE600, LabelInfo.LabelColor.CLEANING, 0xFFFFFFFF,
                LabelInfo.LabelColor.STENCIL, 0xFFE0E0E0, LabelInfo.LabelColor.PASTEL_PURPLE, 0xFFB39DDB,
                LabelInfo.LabelColor.NAVY_BLUE, 0xFF1F2A5C, LabelInfo.LabelColor.WINE_RED, 0xFF7B1E2B};
        for (int i = 0; i < colors.length; i += 2) {
            labelColorMap.put((LabelInfo.LabelColor) colors[i], (Integer) colors[i + 1]);
            fontColorMap.put((LabelInfo.LabelColor) colors[i], (Integer) colors[i + 1]);
        }
        labelColorMap.put(LabelInfo.LabelColor.UNSUPPORT, 0xFFFFFFFF);
        fontColorMap.put(LabelInfo.LabelColor.UNSUPPORT, 0xFF000000);
        fontColorMap.put(LabelInfo.LabelColor.OTHERS, 0xFF000000);
    }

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
