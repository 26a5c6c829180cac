/*
 * Keeps a clicked list and an installed list of package names, plus a reward count, in the app's
 * private SharedPreferences. clickPackage adds a name to the clicked list, and rewordPackage later
 * moves it to the installed list and adds one to the count. Every change is written back at once
 * with commit.
 */
package com.prividex.receiver;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class PackageHelper {
	
	public ArrayList<String> packages = new ArrayList<String>();
	public ArrayList<String> instalPackages = new ArrayList<String>();
	
	public int numberOfRewards = 0;
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor editor;
	
	Context context;
	
	public PackageHelper(Context context) {
		this.context = context;
		mPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		editor = mPrefs.edit();
		
		// lists are stored in prefs as comma-separated package names
		String delims = ",";
		// An empty stored value still splits into one empty string, so the list then starts with a
		// single "" entry rather than none.
		String[] temp = mPrefs.getString("packageClick", "").split(delims);
		
		packages.clear();
		for(int i = 0; i < temp.length; i++) {
			packages.add(temp[i]);
		}
		temp = mPrefs.getString("packageInstall", "").split(delims);
		
		instalPackages.clear();
		for(int i = 0; i < temp.length; i++) {
			instalPackages.add(temp[i]);
		}
		
		numberOfRewards = mPrefs.getInt("numberOfRewards", 0);
	}
	
	public void loadInstallPackages() {
		String delims = ",";
		String[] temp = mPrefs.getString("packageInstall", "").split(delims);
		
		instalPackages.clear();
		for(int i = 0; i < temp.length; i++) {
			instalPackages.add(temp[i]);
		}
	}
	
	/**
	 * Commas go only between items, so ["a","b"] is stored as "a,b" and an empty list stores "".
	 */
	public void savePackages() {
		String packageSave = "";
		for(int i = 0; i < packages.size(); i++) {
			packageSave += packages.get(i);
			if (i != packages.size() - 1)
				packageSave+=",";
		}
		editor.putString("packageClick", packageSave).commit();
	}
	
	public void saveInstallPackages() {
		String packageSave = "";
		for(int i = 0; i < instalPackages.size(); i++) {
			packageSave += instalPackages.get(i);
			if (i != instalPackages.size() - 1)
				packageSave+=",";
		}
		editor.putString("packageInstall", packageSave).commit();
	}
	
	public void saveNumberOfRewards() {
		editor.putInt("numberOfRewards", numberOfRewards).commit();
	}
	
	public void resetReward() {
		numberOfRewards = 0;
		saveNumberOfRewards();
	}

	public void clickPackage(String packageName) {
		// Names already waiting or already rewarded are skipped, so each package is recorded at
		// most once.
		if ( !packages.contains(packageName) && !instalPackages.contains(packageName) ) {
			packages.add(packageName);
			this.savePackages();
		}
	}
	
	/**
	 * This does not check that the name was in the clicked list; the receiver tests that before
	 * calling.
	 */
	public void rewordPackage(String packageName) {
		packages.remove(packageName);
		instalPackages.add(packageName);
		
		this.savePackages();
		this.saveInstallPackages();
		
		numberOfRewards++;
		this.saveNumberOfRewards();
	}
	
	public int getNumberOfReward() {
		// Reads the saved value, not the field, so a change to numberOfRewards made without
		// saveNumberOfRewards is not seen here.
		return mPrefs.getInt("numberOfRewards", 0);
	}
}
