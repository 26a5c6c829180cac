/*
 * Holds one reward app read from XML attributes, with a package name and reward text; it sorts
 * like AdvApplication, by descending value and then ascending name.
 */
package com.prividex.parser;

public class RewApplication implements Comparable<RewApplication>{
	
	public String link;
	public String name;
	public String packageName;
	public String icon;
	public String rewardText;
	public String pixel;
	
	public String androidId;
	
	public int value;
	public int minAndroidVersion;

	@Override
	public int compareTo(RewApplication another) {
		// Equal values fall back to comparing names, which throws NullPointerException if this
		// name is null.
		if(value == another.value){
			return name.compareTo(another.name);
		}else if(value < another.value){
			return 1;
		}else{
			return -1;
		}
	}
	
	

}
