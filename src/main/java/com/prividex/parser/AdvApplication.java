/*
 * Holds one advertised app read from XML attributes; its natural order puts higher value first and
 * breaks ties by name in ascending order.
 */
package com.prividex.parser;

public class AdvApplication implements Comparable<AdvApplication> {

	public String link;
	public String name;
	public String icon;
	public String developer;
	public String textOne;
	public String textTwo;
	public String rating;
	public String splashPortrait;
	public String splashLandscape;
	public String pixel;

	public String androidId;

	public int value;
	public int minAndroidVersion;

	@Override
	public int compareTo(AdvApplication another) {
		// Values 5 and 3 order the 5 first; with equal values, names are compared, which throws
		// NullPointerException if this name is null.
		if (value == another.value) {
			return name.compareTo(another.name);
		} else if (value < another.value) {
			return 1;
		} else {
			return -1;
		}
	}

}
