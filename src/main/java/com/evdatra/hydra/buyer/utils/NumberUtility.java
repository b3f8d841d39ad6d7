/*
 * Formats doubles to exactly two decimals through one shared DecimalFormat; 3.456 gives "3.46",
 * 0.5 gives ".50".
 */
package com.evdatra.hydra.buyer.utils;

import java.text.DecimalFormat;

public class NumberUtility {

	private static DecimalFormat df = new DecimalFormat("#.00");

	public static String formatNumber(double srcNumber) {
		return df.format(srcNumber);
	}

	public static void main(String[] args) {
		// Splitting "a,b,c,d" on commas gives four parts, so this prints 4.
		String[] ab = "a,b,c,d".split(",");
		System.out.println(ab.length + "");
	}
}
