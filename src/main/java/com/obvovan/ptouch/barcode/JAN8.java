/*
 * Builds the 67-module EAN-8 pattern from the first seven digits of the inherited encodeData, as
 * shorts with 1 for a bar and 0 for a space. It computes a check digit with weight 3 on even
 * positions and stores it as the eighth digit. Then it concatenates the guards, four left codes,
 * centre bar and four right codes, and converts the string one character at a time.
 */
package com.obvovan.ptouch.barcode;

// JAN/EAN8
public class JAN8 extends Barcode {
    
    String startCharacter = "101";
    
    /**
     * Every left-half digit uses this single code set, so unlike the 13-digit form no parity table
     * is needed.
     */
    String[] leftDataCharacter =
    {
        "0001101",
        "0011001",
        "0010011",
        "0111101",
        "0100011",
        "0110001",
        "0101111",
        "0111011",
        "0110111",
        "0001011"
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
    
    public JAN8() {
        
        encodeData = "";
        
        errorCode = 0;
    }
    
    @Override
    public short[] createAllBarcode() {
        
        // Slot 7 receives the check digit. encodeData needs at least seven digit characters, and
        // anything after them is ignored.
        String[] digit = new String[8];
        
        for (int i = 0; i < 7; i++) {
            
            digit[i] = encodeData.substring(i, i + 1);
        }
        
        int even = 0;
        int odd = 0;
        
        for (int i = 0; i < 7; i++) {
            
            if (i % 2 == 0) {
                
                even = even + Integer.parseInt(digit[i]);
                
            } else if (i % 2 == 1) {
                
                odd = odd + Integer.parseInt(digit[i]);
            }
        }
        
        // Example: for 4901234 the even positions give (4+0+2+4) × 3 = 30 and the odd ones 9+1+3 =
        // 13. That gives 43 % 10 = 3, so the check digit is 7.
        int modulus10wait3 = ((even * 3) + odd) % 10;
        
        // A remainder of 0 must map to "0", because 10 would overrun rightDataCharacter.
        if (modulus10wait3 != 0) {
            
            digit[7] = String.valueOf(10 - modulus10wait3);
            
        } else if (modulus10wait3 == 0) {
            
            digit[7] = "0";
        }
        
        StringBuffer stringBuffer = new StringBuffer(startCharacter);
        
        stringBuffer.append(leftDataCharacter[Integer.parseInt(digit[0])]);
        stringBuffer.append(leftDataCharacter[Integer.parseInt(digit[1])]);
        stringBuffer.append(leftDataCharacter[Integer.parseInt(digit[2])]);
        stringBuffer.append(leftDataCharacter[Integer.parseInt(digit[3])]);
        
        stringBuffer.append(centerBar);
        
        stringBuffer.append(rightDataCharacter[Integer.parseInt(digit[4])]);
        stringBuffer.append(rightDataCharacter[Integer.parseInt(digit[5])]);
        stringBuffer.append(rightDataCharacter[Integer.parseInt(digit[6])]);
        stringBuffer.append(rightDataCharacter[Integer.parseInt(digit[7])]);
        
        stringBuffer.append(stopCharacter);
        
        // 3 + 4×7 + 5 + 4×7 + 3 = 67 modules, the exact buffer length.
        short[] barcodeData = new short[67];
        
        for (int j=0;j<barcodeData.length;j++) {
            
            barcodeData[j] = Short.parseShort(stringBuffer.substring(j,j+1));
        }
        
        return barcodeData;
    }
}
