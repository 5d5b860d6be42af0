/*
 * Record of one paper size: an id, metric and inch names, float width and height, dot-based sizes,
 * physical offsets, image area, label dimensions, pin offsets and a label type byte. Both
 * constructors are package-private, so only this package creates instances.
 */
package com.obvovan.ptouch.sdk;

public class Paper {
   /**
    * Both names stay null when the no-argument constructor is used.
    */
   public String mPaperName = null;
   public String mPaperNameInch = null;
   public int mPaperId;
   public float mPaperWidth;
   public float mPaperHeight;
   public int mLabelLength;
   public int mLabelWidth;
   public byte mLabelType;
   public int mPhysicalOffsetXDot;
   public int mPhysicalOffsetYDot;
   public int mPaperWidthDot;
   public int mPaperHeightDot;
   public int mImageAreaWidthDot;
   public int mImageAreaHeightDot;
   public int mPinOffsetLeft;
   public int mPinOffsetRight;

   /**
    * Leaves all numbers at 0 and names null.
    */
   Paper() {
   }

   /**
    * The argument order differs from the field order: paper width and height in dots come right
    * after the float sizes. Label width precedes length.
    */
   Paper(int paperId, float paperWidth, float paperHeight, int paperWidthDot, int paperHeightDot, int physicalOffsetXDot, int physicalOffsetYDot, int imageAreaWidthDot, int imageAreaHeightDot, int labelWidth, int labelLength, int pinOffsetLeft, int pinOffsetRight, byte labelType, String paperName, String paperNameInch) {
      this.mPaperId = paperId;
      this.mPaperWidth = paperWidth;
      this.mPaperHeight = paperHeight;
      this.mPhysicalOffsetXDot = physicalOffsetXDot;
      this.mPhysicalOffsetYDot = physicalOffsetYDot;
      this.mImageAreaWidthDot = imageAreaWidthDot;
      this.mImageAreaHeightDot = imageAreaHeightDot;
      this.mLabelWidth = labelWidth;
      this.mLabelLength = labelLength;
      this.mPinOffsetLeft = pinOffsetLeft;
      this.mPinOffsetRight = pinOffsetRight;
      this.mLabelType = labelType;
      this.mPaperName = paperName;
      this.mPaperNameInch = paperNameInch;
      this.mPaperWidthDot = paperWidthDot;
      this.mPaperHeightDot = paperHeightDot;
   }
}
