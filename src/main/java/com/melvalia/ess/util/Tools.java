/*
 * Character checks over strings: one rejects a string that holds U+FFFD or U+FFFF, the other
 * reports whether a fixed three-character sequence appears.
 */
package com.melvalia.ess.util;

public class Tools {
	public static final boolean isChineseCharacter(String chineseStr){
		// An empty string yields true, because the loop never runs.
		char[] charArray = chineseStr.toCharArray();
		boolean isChinese = true;
		for (int i =0;i<charArray.length;i++) {
			// only U+FFFD and U+FFFF are rejected
			if ((charArray[i] < '\0' || charArray[i] >= '\ufffd')
					&& (charArray[i] <= '\ufffd' || charArray[i] >= '\uffff'))
			{
				isChinese = false;
				break;
			}
		}
		return isChinese;
	}
	public static final boolean isSpecialCharacter(String str){
		boolean isSpecialCharacter = true;
		if(!str.contains("\u00ef\u00bf\u00bd")){
			return false;
		}
		return isSpecialCharacter;
	}
}
