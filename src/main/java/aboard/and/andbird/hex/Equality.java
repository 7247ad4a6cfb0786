package aboard.and.andbird.hex;

/**
 * Equality helpers; the long overload compares values directly, with no boxing.
 */
public final class Equality {

  //===============================================================
  // Public Functions
  //===============================================================
  /**
   * Gets if two long integers are equal.
   *
   * @param value1 an integer.
   * @param value2 an integer
   * @return if <param>value1</param> and <param>value2</param> are equal.
   */
  public static boolean areEqual(long value1, long value2) {
    return value1 == value2;
  }

  /**
   * Gets if two objects are equal.
   *
   * @param object1 an object.
   * @param object2 an object.
   * @return Returns <code>true</code> if both are null or the two objects are equal.
   */
  public static boolean areEqual(Object object1, Object object2) {
    // Two nulls count as equal. A null first argument never reaches equals, and otherwise the
    // first object's equals decides.
    return object1 == null ? object2 == null : object1.equals(object2);
  }
}
