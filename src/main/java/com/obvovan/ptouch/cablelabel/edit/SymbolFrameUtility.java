// PLACEHOLDER: owned by objects
package com.obvovan.ptouch.cablelabel.edit;

public class SymbolFrameUtility {
    public static int[] tabImageids = new int[SymbolActivity.CATEGORYS.length];

    public static int getSymbolInWhichCategory(String[] categorys, int id, String location) {
        return 0;
    }

    public static int getSymbolInWhichType(String[] categorys, int id, String location) {
        return 0;
    }

    public static int getFrameInWhichCategory(int id, String category) {
        return 0;
    }
}
