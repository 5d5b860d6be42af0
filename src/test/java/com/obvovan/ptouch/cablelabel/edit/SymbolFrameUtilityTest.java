/*
 * Checks SymbolFrameUtility's symbol and frame catalogue against the app's resources, and checks
 * its lookups. The first test walks each category in SymbolActivity.CATEGORYS. For each row it
 * loads the font src/main/res/raw/<row name>.otf with java.awt.Font, and it requires every code in
 * the row to be displayable and unique within that font. It then requires every frame id to be
 * unique and to have a bitmap named by LBXFileWrapper.FRAME_FILES. The second test takes one known
 * symbol and checks the category and row lookups, including their fallback to 0.
 */
package com.obvovan.ptouch.cablelabel.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.ptouch.cablelabel.edit.SymbolFrameUtility.SubCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.Font;
import java.io.File;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SymbolFrameUtilityTest {
    /**
     * Shared with SymbolActivity, so the tabs checked here are the ones that screen builds; the
     * tab icon array must have exactly one entry per category.
     */
    private static final String[] CATEGORYS = SymbolActivity.CATEGORYS;

    /**
     * Every category has a tab icon and rows; every symbol is a glyph of its font (the fonts the
     * app ships), listed once, so that the lookups find one place for it.
     */
    @Test
    public void catalogueHoldsEachGlyphOfItsFontOnce() throws Exception {
        assertEquals(CATEGORYS.length, SymbolFrameUtility.tabImageids.length);
        // Symbol keys have the form "<font> <code>" and frame keys "frame <id>". The same code may
        // appear in two fonts, but a repeat within one font, or a repeated frame id, makes add
        // return false and fails the test.
        HashSet<String> seen = new HashSet<String>();
        for (String category : CATEGORYS) {
            assertTrue(category, SymbolFrameUtility.getSubCategories(category).length > 0);
            for (SubCategory row : SymbolFrameUtility.getSubCategories(category)) {
                // The path is relative to the working directory, so the test must run from the
                // module folder that holds src; Font.createFont throws if the file is missing or
                // is not a font.
                Font font = Font.createFont(Font.TRUETYPE_FONT,
                        new File("src/main/res/raw/" + row.mName + ".otf"));
                for (int id : row.mIds) {
                    assertTrue(row.mName + " " + id, font.canDisplay(id));
                    assertTrue(row.mName + " " + id, seen.add(row.mName + " " + id));
                }
            }
        }
        for (SubCategory row : SymbolFrameUtility.FRAMES) {
            for (int id : row.mIds) {
                assertTrue(seen.add("frame " + id));
                // FRAME_FILES is indexed by frame id, so an id past its end throws
                // ArrayIndexOutOfBoundsException instead of failing the assertion.
                assertTrue(new File("src/main/res/raw/" + LBXFileWrapper.FRAME_FILES[id]
                        + ".bmp").exists());
            }
        }
    }

    @Test
    public void lookupsFindTheTabAndRowOfASymbolOrFrame() {
        // This is the second code in row 2 of the sign category, and sign is expected at tab index
        // 3 of CATEGORYS.
        SubCategory row = SymbolFrameUtility.getSubCategories("sign")[2];
        int id = row.mIds[1];
        assertEquals(3, SymbolFrameUtility.getSymbolInWhichCategory(CATEGORYS, id, row.mName));
        assertEquals(2, SymbolFrameUtility.getSymbolInWhichType(CATEGORYS, id, row.mName));
        // The same code in another font, no symbol and an unknown category fall back to 0.
        assertEquals(0, SymbolFrameUtility.getSymbolInWhichCategory(CATEGORYS, id, "ptmdingbats1"));
        assertEquals(0, SymbolFrameUtility.getSymbolInWhichType(CATEGORYS, -1, ""));
        assertEquals(0, SymbolFrameUtility.getSubCategories("unknown").length);

        // Frame 5 is expected in row 2 of the thick frames; asking for it under thin gives 0, the
        // same value as a miss.
        assertEquals(2, SymbolFrameUtility.getFrameInWhichCategory(5, "thick"));
        assertEquals(0, SymbolFrameUtility.getFrameInWhichCategory(5, "thin"));
    }
}
