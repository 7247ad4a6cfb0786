package aboard.and.andbird.tracker;

public final class MathUtil {

	/** Returns 1 for positive, -1 for negative and 0 for zero values. */
	public static int sign(int n) {
		return n > 0 ? 1 : n < 0 ? -1 : 0;
	}

	/** Clamps value to the range from lowerBound to upperBound. */
	public static int clamp(int value, int lowerBound, int upperBound) {
		// Both bounds are inclusive; for example, clamp(70, 0, 64) gives 64 and clamp(-3, 0, 64)
		// gives 0.
		return value < lowerBound ? lowerBound : value > upperBound ? upperBound : value;
	}

	/** Returns the decimal number that corresponds to a digit character at
	 * a position within a string, or -1 if it is no digit. */
	public static int digitValue(String str, int rightPos) {
		String digits = "0123456789";
		// Returns -1 for a non-digit; a position outside the string throws
		// StringIndexOutOfBoundsException.
		return digits.indexOf(str.charAt(rightPos));
	}
	
	/** Returns the string with all trailing terminator characters removed. */
	public static String stripTrailing(String str, char terminatorChar) {
		int trailPos = str.length() - 1;
		while (trailPos >= 0 && str.charAt(trailPos) == terminatorChar) trailPos--;
		// A string made only of terminators, or an empty string, yields "".
		return str.substring(0, trailPos + 1);
	}
	
}
