// PLACEHOLDER: owned by cloud
package com.obvovan.ptouch.cablelabel;

public abstract class CategorySelectionActivity extends BaseMaskedActivityWithoutNfcReader {
    protected abstract String getModeName();

    protected abstract Class<?> getNextActivity(int categoryPosition);

    public static String getSelectedCategoryName() {
        return null;
    }

    public static String getSelectedEngCategoryName() {
        return null;
    }
}
