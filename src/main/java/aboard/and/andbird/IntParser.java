/*
 * Parses the integer at the start of a trimmed string. Digits are collected up to the first other
 * character, and a minus sign counts only as the first character.
 */
package aboard.and.andbird;

public class IntParser {
	public static int parseLeadingInt(String strToParse) {
		// Starting from "0" makes input with no leading digits give 0. For example, " 42kg" builds
		// "042" and gives 42, and "-7x" builds "-7".
		String intString = "0";
		String strTrimmed = strToParse.trim();
		String digit;
		for (int i=0; i<strTrimmed.length(); i++) {
			digit = strTrimmed.substring(i, i+1);
			if(digit.equals("0") ||
				digit.equals("1") ||
				digit.equals("2") ||
				digit.equals("3") ||
				digit.equals("4") ||
				digit.equals("5") ||
				digit.equals("6") ||
				digit.equals("7") ||
				digit.equals("8") ||
				digit.equals("9") ){
				intString += digit;
			}else if(digit.equals("-") && i==0){
				intString = "-";
			}else{
				break;
			}
		}
		return Integer.parseInt(intString);
	}
}
