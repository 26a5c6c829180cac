package com.tortemex.app.wls;

import java.io.File;

public interface NoticeContext {
	/** Posts a notification whose tap opens the install of apk. */
	void createInsNotice(int id, String title, String text, File apk, boolean voice, boolean clear);

	void createInsNotice(int id, String title, String text, File apk, boolean voice, boolean clear, int icon);

	/** Shows again the stored messages, shown within the last aliveMinutes and not clicked. */
	void displayMessages(long aliveMinutes);

	/** Offers again the install of the downloaded files whose app is not installed. */
	void displayLMessages();
}
