package com.obvovan.ptouch.sdk;

import android.util.Log;

/**
 * The LabelInfo class manages parameter of a device or label.
 */
public class LabelInfo {
    /**
     * The LabelColor enumerator defines color code to use in the device.
     */
    public enum LabelColor {
        // @formatter:off
        WHITE(0x01),
        OTHERS(0x02),
        CLEAR(0x03),
        RED(0x04),
        BLUE(0x05),
        YELLOW(0x06),
        GREEN(0x07),
        BLACK(0x08),
        CLEAR_WHITE(0x09),
        GOLD(0x0A),
        MATTE_WHITE(0x20),
        MATTE_CLEAR(0x21),
        MATTE_SILVER(0x22),
        SATIN_GOLD(0x23),
        SATIN_SILVER(0x24),
        BLUE_WHITE(0x30),
        RED_WHITE(0x31),
        FLUORESCENT_ORANGE(0x40),
        FLUORESCENT_YELLOW(0x41),
        BERRY_PINK(0x50),
        LIGHT_GRAY(0x51),
        LIME_GREEN(0x52),
        FABRIC_YELLOW(0x60),
        FABRIC_PINK(0x61),
        FABRIC_BLUE(0x62),
        TUBE_WHITE(0x70),
        SELF_WHITE(0x80),
        FLEXIBLE_WHITE(0x90),
        FLEXIBLE_YELLOW(0x91),
        CLEANING(0xF0),
        STENCIL(0xF1),
        /**
         * The IDs are not in declaration order, so lookups must go by ID and never by ordinal.
         */
        PASTEL_PURPLE(0x25),
        NAVY_BLUE(0x53),
        WINE_RED(0x54),
        UNSUPPORT(0xFF);
        // @formatter:on

        /**
         * Defines the type of return of values.
         * 
         * @param id Integer ID of LabelColor.
         * @return LabelColor ID.
         */
        public static LabelColor valueFromID(int id) {
            // This is a linear search over all constants. An unknown ID is logged and mapped to
            // UNSUPPORT rather than to null.
            for (LabelColor labelColor : values()) {
                if (labelColor.getId() == id) {
                    return labelColor;
                }
            }
            Log.d("Brother Print SDK", "no such enum object for the id: " + id);
            return LabelColor.UNSUPPORT;
        }

        private LabelColor(final int id) {
            mId = id;
        }

        /**
         * Gets an integer ID of LabelColor.
         * 
         * @return The integer ID of LabelColor.
         */
        public int getId() {
            return mId;
        }
        int mId;
    }

    /**
     * The PT enumerator defines ID of P-touch media.
     */
    public enum PT {
        // @formatter:off
        W3_5(0x12),
        W6(0x13),
        W9(0x14),
        /**
         * W12 has ID 0x0B, which is out of the sequence of its neighbours, so ordinal and ID
         * differ.
         */
        W12(0x0B),
        W18(0x15),
        W24(0x16),
        HS_W6(0x17),
        HS_W9(0x18),
        HS_W12(0x19),
        HS_W18(0x1A),
        HS_W24(0x1B),
        W36(0x1C),
        R6_5(0x1D),
        R6_0(0x1F),
        R5_0(0x20),
        R4_0(0x21),
        R3_5(0x22),
        R3_0(0x23),
        R2_5(0x24),
        FLE_W21H45(0x25),
        UNSUPPORT(0xFF);
        // @formatter:on

        /**
         * Defines the type of return of values.
         * 
         * @param id Integer ID of labelName or tapeNameIndex.
         * @return ID of media.
         */
        public static PT valueFromID(int id) {
            // An unknown ID is logged and returns UNSUPPORT.
            for (PT pt : values()) {
                if (pt.getId() == id) {
                    return pt;
                }
            }
            Log.d("Brother Print SDK", "no such enum object for the id: " + id);
            return PT.UNSUPPORT;
        }

        /**
         * Defines the type of return of values.
         * 
         * @param index Integer value of the labelName or tapeNameIndex.
         * @return labelNameIndex or tapeNameId.
         */
        public static int getId(int index) {
            // This maps a position in declaration order to its ID. An index outside the range
            // gives UNSUPPORT's ID, 0xFF. Note that the last valid index is UNSUPPORT itself.
            int tapeNameId = UNSUPPORT.getId();
            PT[] values = values();
            // The check covers both negative indexes and indexes past the end, so no
            // ArrayIndexOutOfBoundsException can occur.
            if (index >= 0 && values.length > index) {
                PT pt = values[index];
                tapeNameId = pt.getId();
            }
            return tapeNameId;
        }

        private PT(final int id) {
            mId = id;
        }

        /**
         * Gets an integer ID of media.
         * 
         * @return The integer ID of media.
         */
        public int getId() {
            return mId;
        }
        int mId;
    }

    /**
     * The PT3 emnumerator defines ID of PT-3 media.
     */
    public enum PT3 {
        // @formatter:off
        W3_5(0x12),
        W6(0x13),
        W9(0x14),
        W12(0x0B),
        /**
         * The IDs are shared with PT, so the same ID can resolve to a constant in either enum
         * depending on which enum is used.
         */
        UNSUPPORT(0xFF);
        // @formatter:on

        /**
         * Defines the type of return of values.
         * 
         * @param id Interger value of the labelName or tapeNameIndex.
         * @return labelNameIndex or tapeNameId.
         */
        public static PT3 valueFromID(int id) {
            for (PT3 pt3 : values()) {
                if (pt3.getId() == id) {
                    return pt3;
                }
            }
            Log.d("Brother Print SDK", "no such enum object for the id: " + id);
            return PT3.UNSUPPORT;
        }

        /**
         * Defines the type of return of values.
         * 
         * @param index Interger value of the labelName or tapeNameIndex.
         * @return labelNameIndex or tapeNameId.
         */
        public static int getId(int index) {
            // This is an index-to-ID lookup like PT.getId. Indexes here refer to PT3's own shorter
            // list.
            int labelNameIndex = UNSUPPORT.getId();
            PT3[] values = values();
            if (index >= 0 && values.length > index) {
                PT3 pt3 = values[index];
                labelNameIndex = pt3.getId();
            }
            return labelNameIndex;
        }

        private PT3(final int id) {
            mId = id;
        }

        /**
         * This getter is package-private, unlike the public getters of the other enums.
         */
        int getId() {
            return mId;
        }
        int mId;
    }

    /**
     * The QL700 enumerator defines IDs of QL-700 model.
     */
    public enum QL700 {
        // @formatter:off
        W17H54(0x01),
        W17H87(0x02),
        W23H23(0x03),
        W29H42(0x04),
        W29H90(0x05),
        W38H90(0x06),
        W39H48(0x07),
        W52H29(0x08),
        W62H29(0x09),
        W62H100(0x0A),
        W12(0x0B),
        W29(0x0C),
        W38(0x0D),
        W50(0x0E),
        W54(0x0F),
        W62(0x10),
        W60H86(0x11),
        W62RB(0x26),
        W54H29(0x27),
        UNSUPPORT(0xFF);
        // @formatter:on

        /**
         * Defines the type of return of values.
         * 
         * @param id Integer values of the labelId.
         * @return QL700 value.
         */
        public static QL700 valueFromID(int id) {
            for (QL700 QL700_model : values()) {
                if (QL700_model.getId() == id) {
                    return QL700_model;
                }
            }
            Log.d("Brother Print SDK", "no such enum object for the id: " + id);
            return QL700.UNSUPPORT;
        }

        /**
         * Defines the type of return of values.
         * 
         * @param index Interger value of the labelName or tapeNameIndex.
         * @return labelNameIndex or tapeNameId.
         */
        public static int getId(int index) {
            // Indexes outside the range return 0xFF.
            int labelNameIndex = UNSUPPORT.getId();
            QL700[] values = values();
            if (index >= 0 && values.length > index) {
                QL700 QL700_model = values[index];
                labelNameIndex = QL700_model.getId();
            }
            return labelNameIndex;
        }

        private QL700(final int id) {
            mId = id;
        }

        /**
         * Gets an integer ID of QL model.
         *
         * @return The integer ID of QL model.
         */
        public int getId() {
            return mId;
        }
        int mId;
    }

    /**
     * The QL1000 class defines IDs and integer values of the QL-1000 model.
     */
    public enum QL1000 {
        // @formatter:off
        W17H54(0x01),
        W17H87(0x02),
        W23H23(0x03),
        W29H90(0x05),
        W38H90(0x06),
        W39H48(0x07),
        W52H29(0x08),
        W62H29(0x09),
        W62H100(0x0A),
        W12(0x0B),
        W29(0x0C),
        W38(0x0D),
        W50(0x0E),
        W54(0x0F),
        W62(0x10),
        W60H86(0x11),
        /**
         * 0x22 to 0x24 are reused here with other meanings than in PT, so an ID alone does not
         * identify media without knowing the enum.
         */
        W102H51(0x22),
        W102H152(0x23),
        W102(0x24),
        UNSUPPORT(0xFF);
        // @formatter:on

        /**
         * Defines the type of return of values.
         * 
         * @param id Integer value of the labelId or labelNameIndex.
         * @return QL1000 value.
         */
        public static QL1000 valueFromID(int id) {
            for (QL1000 QL1000_model : values()) {
                if (QL1000_model.getId() == id) {
                    return QL1000_model;
                }
            }
            Log.d("Brother Print SDK", "no such enum object for the id: " + id);
            return QL1000.UNSUPPORT;
        }

        /**
         * Defines the type of return of values.
         * 
         * @param index Interger value of the labelName or tapeNameIndex.
         * @return labelNameIndex or tapeNameId.
         */
        public static int getId(int index) {
            // Indexes outside the range return UNSUPPORT's ID.
            int labelNameIndex = UNSUPPORT.getId();
            QL1000[] values = values();
            if (index >= 0 && values.length > index) {
                QL1000 QL1000_model = values[index];
                labelNameIndex = QL1000_model.getId();
            }
            return labelNameIndex;
        }

        private QL1000(final int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
            
        int mId;
    }

    /**
     * The autoCut parameter sets the auto cut per label printing. 
     */
    public boolean isAutoCut;
    /**
     * The endCut parameter sets the cut end per label printing.
     */
    public boolean isEndCut;
    /**
     * The isHalfCut parameter sets the half cut at the end. 
     */
    public boolean isHalfCut;
    /**
     * The isSpecialTape parameter sets the special label setting. 
     */
    public boolean isSpecialTape;
    public boolean isCutMark;

    /**
     * The labelNameIndex parameter defines the label name.
     */
    public int labelNameIndex;

    /**
     * The labelColor parameter defines the media color.
     */
    public LabelColor labelColor;
    /**
     * The labelFontColor parameter defines the font color.
     */
    public LabelColor labelFontColor;

    public LabelInfo() {
        // -1 means that no label has been chosen. The colours start as UNSUPPORT for the same
        // reason.
        labelNameIndex = -1;
        isAutoCut = true;
        isEndCut = true;
        isHalfCut = false;
        isSpecialTape = false;
        isCutMark = false;
        labelColor = LabelColor.UNSUPPORT;
        labelFontColor = LabelColor.UNSUPPORT;
    }
}
