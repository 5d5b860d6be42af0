/*
 * Holds printer model names as string constants for the PT, QL, RJ, TD, PJ and MW families, with
 * no behaviour. Each constant is named MODELNAME_ plus its value with every '-' turned into '_',
 * so MODELNAME_QL_820NWB holds "QL-820NWB"; keep that pattern when adding one.
 */
package com.obvovan.pns.connectionmanager.constant;

/**
 * Printer model names as the connection manager reports them (dashed, e.g. "PT-E550W"). The print
 * SDK's PrinterInfo.Model names are the same with '-' replaced by '_'.
 */
public class ConnectionManagerConstants {
    /**
     * Each value is a whole model name, suffix letters included, so PT-P900W and PT-P950NW are
     * separate constants rather than variants of one.
     */
    public static final String MODELNAME_PT_E550W = "PT-E550W";
    public static final String MODELNAME_PT_P750W = "PT-P750W";
    public static final String MODELNAME_PT_E850TKW = "PT-E850TKW";
    public static final String MODELNAME_PT_E800W = "PT-E800W";
    public static final String MODELNAME_PT_D800W = "PT-D800W";
    public static final String MODELNAME_PT_P900W = "PT-P900W";
    public static final String MODELNAME_PT_P950NW = "PT-P950NW";
    public static final String MODELNAME_QL_580N = "QL-580N";
    public static final String MODELNAME_QL_710W = "QL-710W";
    public static final String MODELNAME_QL_720NW = "QL-720NW";
    public static final String MODELNAME_QL_800 = "QL-800";
    public static final String MODELNAME_QL_810W = "QL-810W";
    public static final String MODELNAME_QL_820NWB = "QL-820NWB";
    /**
     * RJ-4030 and RJ-4030Ai are two constants; the Ai suffix keeps its lowercase i, and a value
     * differing only in case is a different string.
     */
    public static final String MODELNAME_RJ_4040 = "RJ-4040";
    public static final String MODELNAME_RJ_4030 = "RJ-4030";
    public static final String MODELNAME_RJ_4030Ai = "RJ-4030Ai";
    public static final String MODELNAME_RJ_3050 = "RJ-3050";
    public static final String MODELNAME_RJ_3150 = "RJ-3150";
    public static final String MODELNAME_RJ_3050Ai = "RJ-3050Ai";
    public static final String MODELNAME_RJ_3150Ai = "RJ-3150Ai";
    public static final String MODELNAME_RJ_2030 = "RJ-2030";
    public static final String MODELNAME_RJ_2050 = "RJ-2050";
    public static final String MODELNAME_RJ_2140 = "RJ-2140";
    public static final String MODELNAME_RJ_2150 = "RJ-2150";
    public static final String MODELNAME_TD_2130N = "TD-2130N";
    public static final String MODELNAME_TD_2120N = "TD-2120N";
    public static final String MODELNAME_PJ_722 = "PJ-722";
    public static final String MODELNAME_PJ_723 = "PJ-723";
    public static final String MODELNAME_PJ_762 = "PJ-762";
    public static final String MODELNAME_PJ_763 = "PJ-763";
    /**
     * PJ-763 and PJ-763MFi likewise differ only by a suffix, so each suffixed name needs its own
     * constant.
     */
    public static final String MODELNAME_PJ_763MFi = "PJ-763MFi";
    public static final String MODELNAME_PJ_773 = "PJ-773";
    public static final String MODELNAME_MW_145MFi = "MW-145MFi";
    public static final String MODELNAME_MW_260MFi = "MW-260MFi";
    /**
     * PT-P300BT stands after the MW names rather than with the other PT ones; the constants are
     * independent, so their order has no effect.
     */
    public static final String MODELNAME_PT_P300BT = "PT-P300BT";
}
