// PLACEHOLDER: owned by editor
package com.obvovan.pns.labelmanager;

public class Util {
    public enum Type {
        SimpleLabel, CableLabelTemplate
    }
}
