/*
 * Static helpers for date display, quantity-scaled weights, pixel-to-dp conversion and an
 * alphanumeric check, plus shared public static values. None of these fields is final, so any
 * caller can reassign them for the whole process.
 */
package com.valrivik.android.Util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	public static int MINIMUM_ORDER_AMOUNT = 500;
	public static int DELIVERY_CHARGES = 10;
	public static String PAY_ONLINE_FALIURE = "pay_online_faliure";
	public static String PAY_ONLINE_SUCCESS = "pay_online_success";
	public static String PAY_ONLINE = "pay_online";
	public static String COD = "cod";
	public static String PICK_UP = "Pick Up";
	public static String HOME_DELVERY = "Home Delivery";

	/**
	 * Reformats yyyy-MM-dd as dd MMM yyyy, with the month abbreviation taken from the default
	 * locale. Null or empty input gives null, and so does unparseable text, after its stack trace
	 * is printed.
	 */
	public static String getDate(String input) {
		if (TextUtils.isEmpty(input))
			return null;
		String dateStr = input;
		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat postFormater = new SimpleDateFormat("dd MMM yyyy");

		String newDateStr = null;
		try {
			Date dateObj = curFormater.parse(dateStr);
			newDateStr = postFormater.format(dateObj);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return newDateStr;
	}

	/**
	 * Multiplies the first number-and-unit found by the quantity. For example, "500 gm" × 3 gives
	 * "1.5 Kg", "250 gm" × 2 gives "500.0 gm" and "1.5 kg" × 3 gives "4.5 kg"; pieces print as a
	 * whole number, such as "4 pcs".
	 */
	public static String getTotalWeight(String perUnitWt, int qtyInCart) {

		// The input is lowercased before matching and units match without a word boundary, so "500
		// GM" reads as gm and so does "2 gms".
		Pattern p = Pattern.compile("([0-9]+(?:\\.[0-9]+)?)\\s*(gm|kg|mg|ml|l|pcs)");

		if (TextUtils.isEmpty(perUnitWt))
			return "";

		String totalWeight = null;

		Matcher m = p.matcher(perUnitWt.toLowerCase());
		m.find();
		BigDecimal per_unit_wt = BigDecimal.ZERO;
		String unitName = perUnitWt;
		try {

			// When nothing matched, group throws IllegalStateException; the catch leaves zero and
			// the whole input as the unit, so "1 dozen" comes out as "0.0 1 dozen".
			per_unit_wt = new BigDecimal(m.group(1));
			unitName = m.group(2);

		} catch (IllegalStateException e) {
		}

		double totalWt = per_unit_wt.multiply(BigDecimal.valueOf(qtyInCart)).doubleValue();


		if (unitName.equals("gm")) {
			if (totalWt >= 1000) {
				totalWt = 0 + (totalWt / 1000);
				unitName = " Kg";
			} else {
				unitName = " "+unitName;
			}
		} else if (unitName.equals("ml")) {
			if (totalWt >= 1000) {
				totalWt = 0 + (totalWt / 1000);
				unitName = " l";
			} else {
				unitName = " "+unitName;
			}
		}else if (unitName.equals("pcs")) {
			// Pieces are shown as a whole number
			return (int) totalWt + " " + unitName;
		}else {
			unitName = " "+unitName;
		}

		totalWeight = totalWt + unitName;
	
		return totalWeight;
	}
	
	/**
	 * Divides by densityDpi over the 160 dpi baseline and truncates: at 480 dpi, 90 px gives 30 dp
	 * and 100 px gives 33.
	 */
	public static int convertPixelsToDp(float px,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int dp =  (int)(px/((float)metrics.densityDpi/DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

	/**
	 * True only for ASCII letters and digits; the * quantifier makes an empty string return true.
	 */
	public static boolean isAlphaNumeric(String name) {
		String allowedCharacters = "a-zA-Z0-9";
		String regex = "^["+allowedCharacters+"]*$";


		return name.matches(regex);
	}
}
