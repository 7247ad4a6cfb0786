/*
 * Turns a byte into an eight-character string of 0s and 1s by looking up each of its two hex
 * digits in a fixed nibble table, high nibble first.
 */
package aboard.and.andbird.hex;

import java.util.HashMap;

/**
 * Converts bytes to binary digit strings via their hex nibbles.
 *
 */
public abstract class HexNibbles {

  private static HashMap nibbleMap;

  static {

    nibbleMap = new HashMap();
    nibbleMap.put("0", "0000");
    nibbleMap.put("1", "0001");
    nibbleMap.put("2", "0010");
    nibbleMap.put("3", "0011");
    nibbleMap.put("4", "0100");
    nibbleMap.put("5", "0101");
    nibbleMap.put("6", "0110");
    nibbleMap.put("7", "0111");
    nibbleMap.put("8", "1000");
    nibbleMap.put("9", "1001");
    nibbleMap.put("a", "1010");
    nibbleMap.put("b", "1011");
    nibbleMap.put("c", "1100");
    nibbleMap.put("d", "1101");
    nibbleMap.put("e", "1110");
    nibbleMap.put("f", "1111");
  }

  public static String toBinaryDigits(byte b) {

    // Bytes 0 to 127 give one or two hex digits, while negative bytes are sign-extended, so (byte)
    // -1 gives ffffffff and only its last two digits belong to the byte.
    String hex = Integer.toHexString((int) b);
    String high = "", low = "";

    String binaryDigits = "";
    try {
      if (hex.length() == 8) // negative bytes are sign-extended to 8 hex digits
      {
        high = hex.substring(6, 7);
        low = hex.substring(7, 8);

      } else if (hex.length() == 2) {
        high = hex.substring(0, 1);
        low = hex.substring(1, 2);
      } else if (hex.length() == 1) {
        // A single digit means the high nibble is zero: 5 becomes 0 and 5, giving 00000101.
        high = "0";
        low = hex.substring(0, 1);

      }

      binaryDigits = (String) nibbleMap.get(high) + (String) nibbleMap.get(low);

    } catch (StringIndexOutOfBoundsException e) {
      // leave the result empty
    }

    return binaryDigits;
  }
}
