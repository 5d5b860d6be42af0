/*
 * Builds a fixed catalogue of printer descriptions as Model objects. The constructor calls one
 * factory method per entry and appends each result to the public modelList, so every new instance
 * holds its own freshly built list of 35 entries. Each factory method passes the Model constructor
 * a name constant from ConnectionManagerConstants, an optional string, a fixed-size list of
 * connection keywords, two more optional strings and an int. The factory methods keep no state,
 * and any of them can be called on its own to get a new Model that is not in the list.
 */
package com.obvovan.pns.connectionmanager.model;

import com.obvovan.pns.connectionmanager.constant.ConnectionManagerConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ESDevices {
    /**
     * Public and mutable, so callers can add, remove or reorder entries after construction. Its
     * order is the order of the add calls below, not the order in which the factory methods are
     * declared, and nothing rejects duplicates.
     */
    public List<Model> modelList = new ArrayList();

    /**
     * Calls each factory method once, in a fixed order. Because each call builds a new Model, two
     * ESDevices instances never share Model objects through this constructor.
     */
    public ESDevices() {
        this.modelList.add(createQL580N());
        this.modelList.add(createQL710W());
        this.modelList.add(createQL720NW());
        this.modelList.add(createPTP750W());
        this.modelList.add(createPTE550W());
        this.modelList.add(createRJ4040());
        this.modelList.add(createRJ4030Ai());
        this.modelList.add(createRJ4030());
        this.modelList.add(createTD2130N());
        this.modelList.add(createTD2120N());
        this.modelList.add(createRJ3050Ai());
        this.modelList.add(createRJ3150Ai());
        this.modelList.add(createRJ3050());
        this.modelList.add(createRJ3150());
        this.modelList.add(createPJ722());
        this.modelList.add(createPJ723());
        this.modelList.add(createPJ763());
        this.modelList.add(createPJ762());
        this.modelList.add(createPJ763MFi());
        this.modelList.add(createPJ773());
        this.modelList.add(createMW145MFi());
        this.modelList.add(createMW260MFi());
        this.modelList.add(createPTP300BT());
        this.modelList.add(createPTD800W());
        this.modelList.add(createPTE850TKW());
        this.modelList.add(createPTE800W());
        this.modelList.add(createPTP900W());
        this.modelList.add(createPTP950NW());
        this.modelList.add(createRJ2030());
        this.modelList.add(createRJ2050());
        this.modelList.add(createRJ2140());
        this.modelList.add(createRJ2150());
        this.modelList.add(createQL800());
        this.modelList.add(createQL810W());
        this.modelList.add(createQL820NWB());
    }

    /**
     * The keyword list made by Arrays.asList is fixed-size: set works on it, but add or remove
     * throws UnsupportedOperationException.
     */
    public Model createQL720NW() {
        return new Model(ConnectionManagerConstants.MODELNAME_QL_720NW, null, Arrays.asList("WIFI", "USB"), null, null, 8260);
    }

    public Model createQL710W() {
        return new Model(ConnectionManagerConstants.MODELNAME_QL_710W, null, Arrays.asList("WIFI", "USB"), null, null, 8259);
    }

    /**
     * One of only two entries that list NFC, and NFC comes first in both. Like every entry that
     * lists WIFI-DIRECT, it sets both strings that follow the keyword list.
     */
    public Model createPTP750W() {
        return new Model(ConnectionManagerConstants.MODELNAME_PT_P750W, null, Arrays.asList("NFC", "WIFI", "WIFI-DIRECT", "USB"), "PT-P750W", "00000000", 8290);
    }

    public Model createPTE550W() {
        return new Model(ConnectionManagerConstants.MODELNAME_PT_E550W, null, Arrays.asList("NFC", "WIFI", "WIFI-DIRECT", "USB"), "PT-E550W", "00000000", 8288);
    }

    public Model createRJ4040() {
        return new Model(ConnectionManagerConstants.MODELNAME_RJ_4040, null, Arrays.asList("WIFI", "USB"), null, null, 8262);
    }

    /**
     * Every entry whose keywords are only BLUETOOTH and USB, like this one, sets the string before
     * the list and leaves both strings after it null.
     */
    public Model createRJ4030() {
        return new Model(ConnectionManagerConstants.MODELNAME_RJ_4030, "RJ-4030", Arrays.asList("BLUETOOTH", "USB"), null, null, 8261);
    }

    public Model createRJ3150() {
        return new Model(ConnectionManagerConstants.MODELNAME_RJ_3150, "RJ-3150", Arrays.asList("WIFI", "WIFI-DIRECT", "BLUETOOTH", "USB"), "RJ-3150", "00000000", 8297);
    }

    public Model createRJ3050() {
        return new Model(ConnectionManagerConstants.MODELNAME_RJ_3050, "RJ-3050", Arrays.asList("WIFI", "WIFI-DIRECT", "BLUETOOTH", "USB"), "RJ-3050", "00000000", 8296);
    }

    public Model createTD2130N() {
        return new Model(ConnectionManagerConstants.MODELNAME_TD_2130N, "TD-2130N", Arrays.asList("BLUETOOTH", "USB"), null, null, 8280);
    }

    public Model createTD2120N() {
        return new Model(ConnectionManagerConstants.MODELNAME_TD_2120N, "TD-2120N", Arrays.asList("WIFI", "BLUETOOTH", "USB"), null, null, 8279);
    }

    /**
     * A USB-only entry with every optional argument null, the same shape as the two PJ entries
     * further down.
     */
    public Model createQL580N() {
        return new Model(ConnectionManagerConstants.MODELNAME_QL_580N, null, Arrays.asList("USB"), null, null, 8233);
    }

    public Model createPJ722() {
        return new Model(ConnectionManagerConstants.MODELNAME_PJ_722, null, Arrays.asList("USB"), null, null, 8309);
    }

    public Model createPJ723() {
        return new Model(ConnectionManagerConstants.MODELNAME_PJ_723, null, Arrays.asList("USB"), null, null, 8310);
    }

    public Model createPJ762() {
        return new Model(ConnectionManagerConstants.MODELNAME_PJ_762, "PJ-762", Arrays.asList("BLUETOOTH", "USB"), null, null, 8311);
    }

    public Model createPJ763() {
        return new Model(ConnectionManagerConstants.MODELNAME_PJ_763, "PJ-763", Arrays.asList("BLUETOOTH", "USB"), null, null, 8312);
    }

    public Model createPJ763MFi() {
        return new Model(ConnectionManagerConstants.MODELNAME_PJ_763MFi, "PJ-763MF", Arrays.asList("BLUETOOTH", "USB"), null, null, 8313);
    }

    /**
     * The string before the list stays null here, while both strings after it are set. This
     * matches the other WIFI-DIRECT entries that leave BLUETOOTH out, though not all of them.
     */
    public Model createPJ773() {
        return new Model(ConnectionManagerConstants.MODELNAME_PJ_773, null, Arrays.asList("WIFI", "WIFI-DIRECT", "USB"), "PJ-773", "Def773", 8314);
    }

    public Model createMW145MFi() {
        return new Model(ConnectionManagerConstants.MODELNAME_MW_145MFi, "MW-145MF", Arrays.asList("BLUETOOTH", "USB"), null, null, 8332);
    }

    public Model createMW260MFi() {
        return new Model(ConnectionManagerConstants.MODELNAME_MW_260MFi, "MW-260MF", Arrays.asList("BLUETOOTH", "USB"), null, null, 8333);
    }

    /**
     * The only entry with BLUETOOTH as its sole keyword and the only one whose final int is 0.
     * Every other entry uses a distinct non-zero value there.
     */
    public Model createPTP300BT() {
        return new Model(ConnectionManagerConstants.MODELNAME_PT_P300BT, "PT-P300BT", Arrays.asList("BLUETOOTH"), null, null, 0);
    }

    public Model createPTE800W() {
        return new Model(ConnectionManagerConstants.MODELNAME_PT_E800W, null, Arrays.asList("WIFI", "WIFI-DIRECT", "USB"), "PT-E800W", "00000000", 8345);
    }

    public Model createPTD800W() {
        return new Model(ConnectionManagerConstants.MODELNAME_PT_D800W, null, Arrays.asList("WIFI", "WIFI-DIRECT", "USB"), "PT-D800W", "00000000", 8324);
    }

    public Model createPTE850TKW() {
        return new Model(ConnectionManagerConstants.MODELNAME_PT_E850TKW, null, Arrays.asList("WIFI", "WIFI-DIRECT", "USB"), "PT-E850TKW", "00000000", 8323);
    }

    public Model createPTP900W() {
        return new Model(ConnectionManagerConstants.MODELNAME_PT_P900W, null, Arrays.asList("WIFI", "WIFI-DIRECT", "USB"), "PT-P900W", "00000000", 8325);
    }

    /**
     * The only entry that sets both the second and the fourth string to different values. In every
     * other entry that sets both, the two strings match.
     */
    public Model createPTP950NW() {
        return new Model(ConnectionManagerConstants.MODELNAME_PT_P950NW, "PT-P950", Arrays.asList("WIFI", "WIFI-DIRECT", "BLUETOOTH", "USB"), "PT-P950NW", "00000000", 8326);
    }

    public Model createRJ4030Ai() {
        return new Model(ConnectionManagerConstants.MODELNAME_RJ_4030Ai, "RJ-4030Ai", Arrays.asList("BLUETOOTH", "USB"), null, null, 8335);
    }

    public Model createRJ2030() {
        return new Model(ConnectionManagerConstants.MODELNAME_RJ_2030, "RJ-2030", Arrays.asList("BLUETOOTH", "USB"), null, null, 8337);
    }

    public Model createRJ2050() {
        return new Model(ConnectionManagerConstants.MODELNAME_RJ_2050, "RJ-2050", Arrays.asList("WIFI", "WIFI-DIRECT", "BLUETOOTH", "USB"), "RJ-2050", "Def205", 8338);
    }

    /**
     * Sets the second string even though BLUETOOTH is absent from its keywords, unlike most
     * entries that leave BLUETOOTH out.
     */
    public Model createRJ2140() {
        return new Model(ConnectionManagerConstants.MODELNAME_RJ_2140, "RJ-2140", Arrays.asList("WIFI", "WIFI-DIRECT", "USB"), "RJ-2140", "Def214", 8339);
    }

    public Model createRJ2150() {
        return new Model(ConnectionManagerConstants.MODELNAME_RJ_2150, "RJ-2150", Arrays.asList("WIFI", "WIFI-DIRECT", "BLUETOOTH", "USB"), "RJ-2150", "Def215", 8340);
    }

    /**
     * The constructor appends this entry before several entries declared above it, so a list
     * position cannot be inferred from declaration order.
     */
    public Model createRJ3050Ai() {
        return new Model(ConnectionManagerConstants.MODELNAME_RJ_3050Ai, "RJ-3050Ai", Arrays.asList("WIFI", "WIFI-DIRECT", "BLUETOOTH", "USB"), "RJ-3050Ai", "00000000", 8353);
    }

    public Model createRJ3150Ai() {
        return new Model(ConnectionManagerConstants.MODELNAME_RJ_3150Ai, "RJ-3150Ai", Arrays.asList("WIFI", "WIFI-DIRECT", "BLUETOOTH", "USB"), "RJ-3150Ai", "00000000", 8354);
    }

    /**
     * The only entry that sets the fourth string but leaves the fifth null. Every other entry sets
     * both of them or neither.
     */
    public Model createQL800() {
        return new Model(ConnectionManagerConstants.MODELNAME_QL_800, "QL-800", Arrays.asList("USB"), "QL-800", null, 8347);
    }

    public Model createQL810W() {
        return new Model(ConnectionManagerConstants.MODELNAME_QL_810W, "QL-810W", Arrays.asList("WIFI", "WIFI-DIRECT", "USB"), "QL-810W", "Def810", 8348);
    }

    /**
     * The last entry the constructor appends, so after construction it sits at the end of
     * modelList.
     */
    public Model createQL820NWB() {
        return new Model(ConnectionManagerConstants.MODELNAME_QL_820NWB, "QL-820NWB", Arrays.asList("WIFI", "WIFI-DIRECT", "USB"), "QL-820NWB", "Def820", 8349);
    }
}
