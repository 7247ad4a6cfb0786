package aboard.and.andbird.hex;

/**
 * Functions to generate hex strings.
 *
 */
public class HexStrings {

  public static String toHex(byte word) {
    // The byte is sign-extended first, so (byte) -1 gives "0xffffffff".
    return ("0x" + (Integer.toHexString(word)));
  }

  public static String toHex(long word) {
    return ("0x" + (Long.toHexString(word)));
  }

}
