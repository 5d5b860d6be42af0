package com.obvovan.pns.labelmanager;

public class Util {
    /**
     * The kind of label being edited. Callers compare the names as strings ("SimpleLabel").
     */
    public enum Type {
        SimpleLabel, CableLabelTemplate
    }
}
