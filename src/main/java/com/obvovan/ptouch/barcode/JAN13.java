/*
 * Turns the first twelve digits of the inherited encodeData into the 95-module EAN-13 pattern, one
 * short per module, with 1 for a bar and 0 for a space. createAllBarcode splits the digits and
 * computes the check digit with weights 1 and 3. It then takes a parity row from the first digit
 * to pick a left-half code set for each of digits 2 to 7. Finally it appends the guards, centre
 * bar and right-half codes and converts the buffer to shorts.
 */
package com.obvovan.ptouch.barcode;

//JAN/EAN13
public class JAN13 extends Barcode {

    String startCharacter = "101";
    
    /**
     * Each row is a digit, and columns 0 and 1 hold its two alternative left-half 7-module codes;
     * the parity table supplies the column index.
     */
    String[][] leftDataCharacter = 
    {
        { "0100111", "0001101" },
        { "0110011", "0011001" },
        { "0011011", "0010011" },
        { "0100001", "0111101" },
        { "0011101", "0100011" },
        { "0111001", "0110001" },
        { "0000101", "0101111" },
        { "0010001", "0111011" },
        { "0001001", "0110111" },
        { "0010111", "0001011" }
    };
    
    String centerBar = "01010";
    
    String[] rightDataCharacter = 
    {
        "1110010",
        "1100110",
        "1101100",
        "1000010",
        "1011100",
        "1001110",
        "1010000",
        "1000100",
        "1001000",
        "1110100"
    };
      
    String stopCharacter = "101";
    
    //JAN/EAN13に使用される。
    int[][] parityConvinationTable = {
            { 1, 1, 1, 1, 1, 1 },  //"0"
            { 1, 1, 0, 1, 0, 0 },   //"1"
            { 1, 1, 0, 0, 1, 0 },   //"2"
            { 1, 1, 0, 0, 0, 1 },   //"3"
            { 1, 0, 1, 1, 0, 0 },   //"4"
            { 1, 0, 0, 1, 1, 0 },  //"5"
            { 1, 0, 0, 0, 1, 1 },  //"6"
            { 1, 0, 1, 0, 1, 0 },   //"7"
            { 1, 0, 1, 0, 0, 1 },   //"8"
            { 1, 0, 0, 1, 0, 1 } //"9"
    };
  
    public JAN13() {
        
        encodeData = "";
        
        errorCode = 0;
    }
    
    @Override
    public short[] createAllBarcode() {
        
        // Slot 12 is filled later with the check digit. Characters after the twelfth are ignored,
        // while fewer than twelve, or a non-digit, throws from substring or parseInt.
        String[] digit = new String[13];
        
        for (int i = 0; i < 12; i++) {
            
            digit[i] = encodeData.substring(i, i + 1);
        }
        
        int even = 0;
        int odd = 0;
        
        for (int i = 0; i < 12; i++) {
            
            if (i % 2 == 0) {
                
                even = even + Integer.parseInt(digit[i]);
                
            } else if (i % 2 == 1) {
                
                odd = odd + Integer.parseInt(digit[i]);
            }
        }
        
        // Example: for 490123456789 the even positions sum to 4+0+2+4+6+8 = 24 and the odd ones to
        // 9+1+3+5+7+9 = 34. That gives (24 + 102) % 10 = 6, so the check digit is 10 - 6 = 4.
        int modulus10wait3 = (even + (odd * 3)) % 10;
        
        // A remainder of 0 must give "0", not 10 - 0 = 10, which would index past the end of
        // rightDataCharacter.
        if (modulus10wait3 != 0) {
            
            digit[12] = String.valueOf(10 - modulus10wait3);
        
        } else if ( modulus10wait3 == 0) {
            
            digit[12] = "0";
        }
        
        int prefixCharacter = Integer.parseInt(digit[0]);
        
        int[] parityConvination = parityConvinationTable[prefixCharacter];
        
        StringBuffer stringBuffer = new StringBuffer(startCharacter);
        
        // Example: a first digit of 4 selects row {1,0,1,1,0,0}, so digits 2, 4 and 5 use column 1
        // and digits 3, 6 and 7 use column 0.
        stringBuffer.append(leftDataCharacter[Integer.parseInt(digit[1])][parityConvination[0]]);
        stringBuffer.append(leftDataCharacter[Integer.parseInt(digit[2])][parityConvination[1]]);
        stringBuffer.append(leftDataCharacter[Integer.parseInt(digit[3])][parityConvination[2]]);
        stringBuffer.append(leftDataCharacter[Integer.parseInt(digit[4])][parityConvination[3]]);
        stringBuffer.append(leftDataCharacter[Integer.parseInt(digit[5])][parityConvination[4]]);
        stringBuffer.append(leftDataCharacter[Integer.parseInt(digit[6])][parityConvination[5]]);
        
        stringBuffer.append(centerBar);
        
        stringBuffer.append(rightDataCharacter[Integer.parseInt(digit[7])]);
        stringBuffer.append(rightDataCharacter[Integer.parseInt(digit[8])]);
        stringBuffer.append(rightDataCharacter[Integer.parseInt(digit[9])]);
        stringBuffer.append(rightDataCharacter[Integer.parseInt(digit[10])]);
        stringBuffer.append(rightDataCharacter[Integer.parseInt(digit[11])]);
        stringBuffer.append(rightDataCharacter[Integer.parseInt(digit[12])]);
        
        stringBuffer.append(stopCharacter);

        // 3 + 6×7 + 5 + 6×7 + 3 = 95, so the buffer length equals the array length exactly.
        short[] barcodeData = new short[95];
        
        for (int j=0;j<barcodeData.length;j++) {
            
            barcodeData[j] = Short.parseShort(stringBuffer.substring(j,j+1));
        }
        
        return barcodeData;
    }
}
