/*
 * Mutable record of one label's size, paper size, printable area, pin offsets, label type and cut
 * and tape flags. Every field is public, so callers read and write them directly.
 */
package com.obvovan.ptouch.sdk;

public class LabelParam {
   public float paperLength;
   public float paperWidth;
   public byte labelType;
   public int labelLength;
   public int labelWidth;
   public int imageAreaLength;
   public int imageAreaWidth;
   public int pinOffsetRight;
   public int pinOffsetLeft;
   public boolean isEndCut;
   public boolean isAutoCut;
   public boolean isHalfCut;
   public boolean isCutMark;
   public boolean isSpecialTape;
   public int headPinNum;
   public int tubeHeadPinNum;
   public int physicalOffsetX;
   public int physicalOffsetY;

   /**
    * Takes width before length for label, paper and image area, unlike the field order. The cut
    * flags, special-tape flag and both head pin counts are not parameters, so they stay false or 0
    * until set.
    */
   public LabelParam(int labelWidth, int labelLength, float paperWidth, float paperLength, int imageAreaWidth, int imageAreaLength, int pinOffsetLeft, int pinOffsetRight, int physicalOffsetX, int physicalOffsetY, byte labelType) {
      this.labelWidth = labelWidth;
      this.labelLength = labelLength;
      this.paperWidth = paperWidth;
      this.paperLength = paperLength;
      this.imageAreaWidth = imageAreaWidth;
      this.imageAreaLength = imageAreaLength;
      this.pinOffsetLeft = pinOffsetLeft;
      this.pinOffsetRight = pinOffsetRight;
      this.physicalOffsetX = physicalOffsetX;
      this.physicalOffsetY = physicalOffsetY;
      this.labelType = labelType;
   }

   /**
    * Leaves every field at 0 or false.
    */
   public LabelParam() {
   }
}
