/*
 * Loads an ad configuration by caching a server XML file locally and SAX-parsing it with this
 * class as the handler. loadXml first fetches the file again when it is missing, empty or older
 * than the refresh period, then parses it. Parsing fills the app records from element attributes
 * in startElement and the simple values from element text in endElement, where each app is kept
 * only if its minimum SDK is met. When the root prividex element closes, both lists are sorted.
 */
package com.prividex.parser;

import android.content.Context;
import android.provider.Settings;

import com.prividex.helper.UserData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class PrividexParser extends DefaultHandler {

	// all prividex applications
	public ArrayList<AdvApplication> advApps;
	/**
	 * Both lists are filled in endElement and are never cleared here, so a second loadXml on the
	 * same instance appends another copy of every entry.
	 */
	public ArrayList<RewApplication> rewApps;

	public Marketing marketing;

	public String AdColonyAppId;
	public String AdColonyZoneId;

	public String flurryApiKey;

	AdvApplication currentAdvApp;
	RewApplication currentRewApp;

	/**
	 * Reset on every start tag and filled by characters, so it holds only the text since the most
	 * recent start tag; that suits the leaf elements read in endElement.
	 */
	StringBuffer currentValue = null;

	String packageName;

	Context context;

	// refresh period
	int refreshPeriod = 0;

	public PrividexParser(Context c, String p, int refresh) {

		context = c;
		marketing = new Marketing();
		advApps = new ArrayList<AdvApplication>();
		rewApps = new ArrayList<RewApplication>();
		packageName = p;
		refreshPeriod = refresh;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		currentValue = new StringBuffer();

		if (qName.equalsIgnoreCase("advApp")) {

			currentAdvApp = new AdvApplication();

			currentAdvApp.link = attributes.getValue("link");
			currentAdvApp.splashLandscape = attributes
					.getValue("splashLandscape");
			currentAdvApp.splashPortrait = attributes.getValue("splashPortrait");
			currentAdvApp.pixel = attributes.getValue("pixel");
			currentAdvApp.androidId = attributes.getValue("androidId");

			// A missing androidId attribute makes this throw NullPointerException; otherwise the
			// link becomes the original link, then the attribute text, then the device's
			// ANDROID_ID.
			if (currentAdvApp.androidId.length() > 0) {
				currentAdvApp.link = currentAdvApp.link + currentAdvApp.androidId;
				currentAdvApp.link = currentAdvApp.link
						+ Settings.Secure.getString(context.getContentResolver(),
								Settings.Secure.ANDROID_ID);
			}

			currentAdvApp.icon = attributes.getValue("icon");
			currentAdvApp.name = attributes.getValue("name");
			currentAdvApp.developer = attributes.getValue("developer");
			currentAdvApp.textOne = attributes.getValue("textOne");
			currentAdvApp.textTwo = attributes.getValue("textTwo");
			currentAdvApp.rating = attributes.getValue("rating");
			// A missing or non-numeric value or minAndroidVersion throws NumberFormatException,
			// which aborts the whole parse.
			currentAdvApp.value = Integer.valueOf(attributes.getValue("value"));
			currentAdvApp.minAndroidVersion = Integer.valueOf(attributes
					.getValue("minAndroidVersion"));

		} else if (qName.equalsIgnoreCase("rewApp")) {

			currentRewApp = new RewApplication();

			currentRewApp.link = attributes.getValue("link");
			currentRewApp.name = attributes.getValue("name");
			currentRewApp.packageName = attributes.getValue("packageName");
			currentRewApp.pixel = attributes.getValue("pixel");
			currentRewApp.icon = attributes.getValue("icon");
			currentRewApp.androidId = attributes.getValue("androidId");

			if (currentRewApp.androidId.length() > 0) {
				currentRewApp.link = currentRewApp.link
						+ currentRewApp.androidId;
				currentRewApp.link = currentRewApp.link
						+ Settings.Secure.getString(context.getContentResolver(),
								Settings.Secure.ANDROID_ID);
			}

			currentRewApp.rewardText = attributes.getValue("rewardText");
			currentRewApp.value = Integer.valueOf(attributes.getValue("value"));
			currentRewApp.minAndroidVersion = Integer.valueOf(attributes
					.getValue("minAndroidVersion"));
		}

	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (qName.equalsIgnoreCase("AdColonyAppId")) {

			AdColonyAppId = currentValue.toString();

		} else if (qName.equalsIgnoreCase("AdColonyZoneId")) {

			AdColonyZoneId = currentValue.toString();

		} else if (qName.equalsIgnoreCase("flurryApiKey")) {

			flurryApiKey = currentValue.toString();

		} else if (qName.equalsIgnoreCase("rateCount")) {

			marketing.rateCount = currentValue.toString();

		} else if (qName.equalsIgnoreCase("rateMessage")) {

			marketing.rateMessage = currentValue.toString();

		} else if (qName.equalsIgnoreCase("rateYes")) {

			marketing.rateYes = currentValue.toString();

		} else if (qName.equalsIgnoreCase("rateNo")) {

			marketing.rateNo = currentValue.toString();

		} else if (qName.equalsIgnoreCase("splashAction")) {

			marketing.splashAction = currentValue.toString();

		} else if (qName.equalsIgnoreCase("boxesAction")) {

			marketing.boxesAction = currentValue.toString();

		} else if (qName.equalsIgnoreCase("splitAction")) {

			marketing.splitAction = currentValue.toString();

		} else if (qName.equalsIgnoreCase("appWallAction")) {

			marketing.appWallAction = currentValue.toString();

		} else if (qName.equalsIgnoreCase("rewardsAction")) {

			marketing.rewardsAction = currentValue.toString();

		} else if (qName.equalsIgnoreCase("appExit")) {

			marketing.appExit = currentValue.toString();

		} else if (qName.equalsIgnoreCase("advApp")) {

			// A record requiring a newer platform is dropped: minAndroidVersion 14 on an SDK 10
			// device is never added.
			if (android.os.Build.VERSION.SDK_INT >= currentAdvApp.minAndroidVersion) {
				advApps.add(currentAdvApp);
			}

		} else if (qName.equalsIgnoreCase("rewApp")) {

			if (android.os.Build.VERSION.SDK_INT >= currentRewApp.minAndroidVersion) {
				rewApps.add(currentRewApp);
			}

		} else if (qName.equalsIgnoreCase("prividex")) {
			// sort
			Collections.sort(advApps);
			// Sorting happens only when the root prividex element closes, ordering both lists by
			// descending value and then ascending name; without that root the lists stay in
			// document order.
			Collections.sort(rewApps);
		}

	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// The parser may deliver one element's text in several chunks, so the chunks are appended
		// rather than assigned.
		currentValue.append(ch, start, length);

	}

	/**
	 * Synchronized so that two loads on one instance cannot download to or parse the same file at
	 * once.
	 */
	public synchronized void loadXml(Context c) throws Exception {

		SAXParserFactory spf = SAXParserFactory.newInstance();

		SAXParser sp = spf.newSAXParser();

		// Wraps the SAX1 parser so that it drives this SAX2 handler and supplies the qName values
		// the callbacks compare.
		ParserAdapter pa = new ParserAdapter(sp.getParser());

		pa.setContentHandler(this);

		// get local folder
		File root = c.getFilesDir();
		// The cache lives in a subfolder of the app's files directory named after the package.
		File dir = new File(root.getAbsolutePath() + File.separator
				+ c.getPackageName());

		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(dir, ".prividex.xml");

		if (file.exists()) {
			// if file is empty
			if (file.length() == 0) {
				saveFromServer(c, file);
			} else {
				// if time passed
				long datumSada = new Date().getTime();
				long datumFajl = file.lastModified();

				// The 24L keeps the arithmetic in long: 30 days is 2,592,000,000 ms, which would
				// overflow an int.
				long period = refreshPeriod * 24L * 60 * 60 * 1000;

				if (datumSada - datumFajl > period) {
					saveFromServer(c, file);
				}

			}

		} else {
			saveFromServer(c, file);
		}

		// An exception from saveFromServer propagates before this point, so no parse is attempted.
		FileInputStream fis = new FileInputStream(file);
		try {
			pa.parse(new InputSource(fis));
		} finally {
			fis.close();
		}

	}

	public void saveFromServer(Context c, File file) throws Exception {

		// The request URL carries the configured package name and the country code from UserData.
		UserData user = new UserData(c);

		URL sourceUrl = new URL(
				"http://ads-config.example/androidms/master.php?package="
						+ packageName + "&countryCode=" + user.countryCode);

		// open input stream
		InputStream is = sourceUrl.openStream();

		BufferedInputStream bis = new BufferedInputStream(is);

		// buffer for writing data
		ByteArrayBuffer baf = new ByteArrayBuffer(5000);

		// current byte
		int current = 0;

		// Reads one byte at a time until end of stream; the buffer grows past its initial 5000
		// bytes as needed.
		while ((current = bis.read()) != -1) {

			// read all data and write to array
			baf.append((byte) current);

			// The file is reopened and overwritten with everything read so far after each byte, so
			// it ends up holding the full response. If the response is empty, the file is not
			// written at all and keeps its earlier content.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.flush();
			fos.close();

		}
		// This close is reached only when reading finishes; a read exception skips it.
		bis.close();

	}

}
