package aboard.and.andbird.hex;

/**
 * Functions to generate hex strings.
 *
 */
public class HexStrings {

  public static String toHex(byte word) {
    // The byte's own two digits at most, so (byte) -1 gives "0xff".
    return ("0x" + (Integer.toHexString(word & 0xFF)));
  }

  public static String toHex(long word) {
    return ("0x" + (Long.toHexString(word)));
  }

}
