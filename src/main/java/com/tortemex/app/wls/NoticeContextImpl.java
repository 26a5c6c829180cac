package com.tortemex.app.wls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class NoticeContextImpl implements NoticeContext {
	private final MLContext context;

	public NoticeContextImpl(MLContext context) {
		this.context = context;
	}

	@Override
	public void createInsNotice(int id, String title, String text, File apk, boolean voice, boolean clear) {
		createInsNotice(id, title, text, apk, voice, clear, android.R.drawable.stat_sys_download_done);
	}

	@Override
	public void createInsNotice(int id, String title, String text, File apk, boolean voice, boolean clear, int icon) {
		final Context ctx = context.getServiceContext();
		final Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final PendingIntent pi = PendingIntent.getActivity(ctx, id, install, PendingIntent.FLAG_UPDATE_CURRENT);
		final Notification notice = new Notification(icon, title, System.currentTimeMillis());
		if (voice) notice.defaults |= Notification.DEFAULT_SOUND;
		notice.flags |= clear ? Notification.FLAG_AUTO_CANCEL : Notification.FLAG_NO_CLEAR;
		notice.setLatestEventInfo(ctx, title, text, pi);
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notice);
	}

	@Override
	public void displayMessages(long aliveMinutes) {
		for (AppMessage msg : DBUtils.getAppDAOImpl().getAliveMessages(aliveMinutes)) {
			context.getOpenRequest().fire("ACTION_NOTICE_DOWN", MLNoticeDLEventObserver.ACTION_CREATE_DOWN, msg, false);
		}
	}

	@Override
	public void displayLMessages() {
		final AppDaoImpl dao = DBUtils.getAppDAOImpl();
		final File dir = new File(OpenFileUtils.getAppDownloadDir());
		for (String[] local : dao.getLocalMessages()) {
			final AppMessage msg = dao.getAppMessage(Long.parseLong(local[0]));
			final File apk = new File(dir, local[1]);
			if (msg != null && apk.isFile()) {
				createInsNotice(msg.getMsgId().intValue(), msg.getTitle(), msg.getDes(), apk, false, msg.getBAutoClear());
			}
		}
	}
}
