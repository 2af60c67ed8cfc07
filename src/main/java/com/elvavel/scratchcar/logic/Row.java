/*
 * Wraps one three-column record (id, answer, image format, in WHAT_SELECT order), upper-casing the
 * answer and splitting it into one-letter strings without underscores or spaces. A null record or
 * a wrong column count sets the error flag, after which the getters return 0, "" or null instead
 * of reading it. Static helpers store arrays in SharedPreferences as "#"-joined text and split
 * them back.
 */
package com.elvavel.scratchcar.logic;

import android.content.SharedPreferences;

public class Row {

	private String[] Letters;
	private boolean error = false;
	private String[] self;
	public static final String[] WHAT_SELECT = {"_id","answer","format"};
	
	public Row(String[] row){
		generateRow(row);
	}
	
	private void generateRow(String[] row){
		// Only exactly three columns are accepted, so self is read only when indexes 0 to 2 exist.
		if (row != null && row.length == WHAT_SELECT.length){
			self = row;
			// The lookahead splits before every character but the first, so "ab c" becomes "a",
			// "b", " ", "c".
			String[] chars = getAnswer().split("(?!^)");
			Letters = new String[0];
			for (String ch : chars) {
				if (!ch.equals("_") && !ch.equals(" ")){
					Letters = addToArray(Letters, ch);
				}
			}
		}else{
			error = true;
		}
	}
	
	public int getBrandID(){
		return (!error)? Integer.parseInt(self[0]):0;
	}
	
	public String getFormat(){
		return (error)?"":self[2];
	}
	
	public String getAnswer(){
		return (error)?null:self[1].toUpperCase();
	}
	
	public String getImage(){
		// An id of 7 with format "png" gives "brand_7.png".
		return (error)?null:"brand_"+getBrandID()+"."+getFormat();
	}
	
	public String[] getLetters(){
		return (error)?null:Letters;
	}
	
	public boolean getError(){
		return error;
	}
	
	public static String getStringFromArray(String[] array){
		StringBuilder parsed = new StringBuilder();
		for (String s : array) {
			// Each element, the last included, is followed by "#"; split in getSavedArray drops
			// the trailing empty piece, so "a#b#" comes back as "a" and "b".
			parsed.append(s).append("#");
		}
		return parsed.toString();
	}
	
	public static String getButtonsStringFromArray(String[] array){
		StringBuilder parsed = new StringBuilder();
		for (String s : array) {
			parsed.append(s);
		}
		return parsed.toString();
	}
	
	// Inserts "_" after the first half of an even-length string; odd lengths are returned unchanged
	public static String setStringToHalf(String string){
		if (string.length() % 2 == 0){
			// For "AUDI", Half is 2, the underscore follows index 1 and the result is "AU_DI".
			int Half = string.length() / 2;
			String[] chars = string.split("(?!^)");
			StringBuilder result = new StringBuilder();
			for (int i=0;i < chars.length ;i++ ) {
				if (i == Half - 1)
					result.append(chars[i]).append("_");
				else
					result.append(chars[i]);
			}
			string = result.toString();
		}
		return string;
	}
	
	public static void saveArray(SharedPreferences Prefs, String sharedPrefsKey, String[] array){
		Prefs.edit().putString(sharedPrefsKey, getStringFromArray(array)).apply();
	}
	
	public static String[] getSavedArray(SharedPreferences Prefs, String sharedPrefsKey){
		return Prefs.getString(sharedPrefsKey,"").split("#");
	}
	
	private String[] addToArray(String[] array, String add) {
		String[] return_array = new String[array.length + 1];
		for (int i=0; i < array.length ; i++) {
			return_array[i] = array[i];
		}
		return_array[array.length] = add;
		return return_array;
	}
}
