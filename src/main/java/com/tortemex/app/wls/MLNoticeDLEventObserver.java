/*
 * Drives one app message's download through an Android status-bar notification. ACTION_CREATE_DOWN
 * stores the message and shows either an install notice for a file already on disk or a notice
 * whose tap broadcasts ACTION_START_DOWN. ACTION_START_DOWN records a continue task, replaces the
 * notice with a "preparing" one and starts the downloader on a new thread. The download thread
 * reports through a listener that posts numbered messages to the handler, which updates progress,
 * shows the install notice or cancels, and each outcome is broadcast through fireState. The
 * message, notice id, URL, notice and loader are shared fields, so setAppMessageData must run
 * before any other step.
 */
package com.tortemex.app.wls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.math.BigDecimal;

public class MLNoticeDLEventObserver implements EventObserver{
	public static final String TAG = "AppNoticeDownloadEventObserver";
	public static final String ACTION_CREATE_DOWN = "ACTION_CREATE_DOWN";
	public static final String ACTION_START_DOWN = "ACTION_START_DOWN";
	private NotificationManager mNoticeMgr;
	private Intent mStateChangedIntent;
	private MLContext mContext;
	private Context context;
	private Notification mNotice;
	private PendingIntent mPendingIntent;
	/**
	 * Int value of the message id. It serves as the notification id and as the downloader's file
	 * key, and downedSuccess passes the same value to the install notice.
	 */
	private int noticeid;
	private String mUrl;
	private SmartFileDLoader loader;
	private AppMessage appMessage;
	private Long msgId;
	public MLNoticeDLEventObserver(MLContext mContext){
		this.mContext = mContext;
		this.context = mContext.getServiceContext();
		mNoticeMgr = (NotificationManager) mContext.getServiceContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mStateChangedIntent = mContext.newLocalIntent("ACTION_DOWN_STATUS",3);
	}
	/**
	 * Builds the downloader lazily from the current mUrl. Success, failure, the pre-downloaded
	 * case, disconect and a switch to another message all reset loader to null, so the next call
	 * builds a fresh one.
	 */
	private SmartFileDLoader getDownloader() {
		if (loader == null) {
			String url = mUrl;
			File dir = getDownloadedDir();
			loader = new SmartFileDLoader(mContext.getServiceContext(), url, dir,noticeid+"");
		}
		return loader;
	}
	private void downedSuccess(String downedFilePath) {
		MLLog.d(TAG, "downedFilePath->"+downedFilePath);
		loader = null;
		File mFile = new File(downedFilePath);
		mContext.getNoticeContext().createInsNotice(appMessage.getMsgId().intValue(), 
				appMessage.getTitle()+" 下载完成.", 
				"点击安装"+appMessage.getDes(), mFile,
				appMessage.getBAutoVoice(),appMessage.getBAutoClear());
		DBUtils.getAppDAOImpl().updateAppMessageLocalFile(appMessage.getMsgId(), mFile.getName());
		// State 4 marks a finished download; fireState then removes the running-task marker and
		// clears the continue task for this msgId.
		fireState(4);
	}
	private void onPreDownedSuccess(String downedFilePath) {
		File mFile = new File(downedFilePath);
		mContext.getNoticeContext().createInsNotice(noticeid, 
				appMessage.getTitle(), 
				"点击安装 "+appMessage.getDes(), mFile,
				appMessage.getBAutoVoice(),appMessage.getBAutoClear(),android.R.drawable.ic_dialog_info);
		DBUtils.getAppDAOImpl().updateAppMessageLocalFile(appMessage.getMsgId(), mFile.getName());
		// State 5 is used when the file was already complete, whether found on create or reported
		// by the loader.
		fireState(5);
		MLLog.d(TAG, "Predowned success apk, show install");
	}
	private void downedFailture(String downedFilePath) {
		// A failure removes the progress notice and reports state 2, which also removes the
		// running-task marker.
		mNoticeMgr.cancel(noticeid);
		loader = null;
		fireState(2);
	}
	private File getDownloadedDir() {
		String dir = OpenFileUtils.getAppDownloadDir();
		return new File(dir);
	}
	/**
	 * Sets all four fields from one message, so the notice id, URL and msgId always describe the
	 * same message.
	 */
	public void setAppMessageData(AppMessage appMessage){
		if(appMessage==null)
			throw new RuntimeException("cant'be null");
		this.noticeid = appMessage.getMsgId().intValue();
		this.mUrl = appMessage.getMsgUrl();
		this.appMessage = appMessage;
		this.msgId = appMessage.getMsgId();
	}
	// Handles progress (1), finish (2), pre-downloaded (3) and failure (-1) messages from the download thread
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
				String downedFilePath = msg.getData().getString("downedFilePath");
				// Every message is dropped while mNotice is null, for example after disconect
				// cleared it.
				if(mNotice!=null){
				switch (msg.what) {
				case 1:
					int downedSize = msg.getData().getInt("downedSize");
					int totalSize = msg.getData().getInt("totalSize");
					String totalString = msg.getData().getString("totalString");
					// The percentage is computed with long math to avoid int overflow. divide
					// keeps the dividend's scale of 0, so the value is rounded to a whole number
					// before setScale(2): 1000 of 3000 bytes gives 100000/3000 = 33.33, which
					// becomes 33 and then "33.00%". A totalSize of 0 makes divide throw
					// ArithmeticException.
					BigDecimal bigDownSize = new BigDecimal(downedSize*100L);
					BigDecimal bigTotalSize = new BigDecimal(totalSize);
					 BigDecimal p = bigDownSize.divide(bigTotalSize, BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP);
					String pro = p.toString()+"%";
					mNotice.setLatestEventInfo(mContext.getServiceContext(), 
							appMessage.getTitle()+"正在下载...", "总"+totalString+",下载进度.."+pro,mPendingIntent);
					mNoticeMgr.notify(noticeid, mNotice);
					break;
				case 2:
					downedSize = msg.getData().getInt("downedSize");
					totalSize = msg.getData().getInt("totalSize");
					MLLog.d(TAG, "downedSize->"+downedSize+",totalSize->"+totalSize);
					// The listener's finish message puts the same value in both keys.
					if (downedSize == totalSize)
						downedSuccess(downedFilePath);
					break;
				case 3:
					// onPreDownedSuccess does not reset the loader itself, so this case does it.
					loader = null;
					onPreDownedSuccess(downedFilePath);
					break;
				case -1:
					downedFailture(downedFilePath);
					break;
				default:
					break;
				}
				}
			
		}
	};
	/**
	 * Records the message as shown, then checks for a finished file under the same URL, directory
	 * and key the downloader would use. The start notice's request code is the hash of the message
	 * key with FLAG_UPDATE_CURRENT, so one key reuses and refreshes its PendingIntent while
	 * different keys usually get separate ones.
	 */
	private void onCreateDLNotice() {
		MLLog.d(TAG, "onCreateDownloadNotice");
		DBUtils.getAppDAOImpl().createAppMessage(appMessage.getMsgId(),"show",
				appMessage.getAppPackage(),appMessage.getMsgKey());
		File dir = getDownloadedDir();
		File apkFile = SmartFileDLoader.getDownloadFinishedFile(mUrl, dir,noticeid+"");
		if(apkFile!=null){
			onPreDownedSuccess(apkFile.getAbsolutePath());
		}else{
			Intent intent = mContext.newLocalIntent("ACTION_NOTICE_START_DOWN", MLNoticeDLEventObserver.ACTION_START_DOWN);
			intent.putExtra("open.msg",appMessage);
			int requestId = appMessage.getMsgKey().hashCode();
			PendingIntent pi = PendingIntent.getBroadcast(mContext.getServiceContext(), 
					requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			mNotice = new Notification(android.R.drawable.ic_dialog_info, 
					appMessage.getTitle(), System.currentTimeMillis());
			if (appMessage.getBAutoVoice()) {
				mNotice.defaults |= Notification.DEFAULT_SOUND;
			}
			if (appMessage.getBAutoClear()){
				mNotice.flags |= Notification.FLAG_AUTO_CANCEL;
			}
			else {
				mNotice.flags |= Notification.FLAG_NO_CLEAR;
			}
			mNotice.setLatestEventInfo(mContext.getServiceContext(), appMessage.getTitle(), 
					appMessage.getDes(), pi);
			mNoticeMgr.notify(noticeid, mNotice);
			// The daily show count is only updated when the consumer type is 1.
			if(MLConfig.msgConsumerType==1){
				AppDaoImpl dao = DBUtils.getAppDAOImpl();
				dao.addEveryDayShow(mContext.getServiceContext());
			}
		}
	}
	/**
	 * Cancels the tap-to-start notice and posts a "preparing" one. Its empty-intent PendingIntent
	 * is kept in mPendingIntent, which the progress updates in the handler reuse.
	 */
	private void onPreDownload(){
		MLLog.d(TAG, "onPreDownload");
		mNoticeMgr.cancel(noticeid);
		mNotice = new Notification(android.R.drawable.ic_popup_sync, 
				appMessage.getTitle()+"正在准备下载..", 
						System.currentTimeMillis());
				if (appMessage.getBAutoClear()) {
					mNotice.flags |= Notification.FLAG_AUTO_CANCEL;
				} else {
					mNotice.flags |= Notification.FLAG_NO_CLEAR;
				}

				Intent intent = new Intent();
				mPendingIntent = PendingIntent
						.getActivity(mContext.getServiceContext(), noticeid, intent, 0);
				mNotice.setLatestEventInfo(mContext.getServiceContext(),
						appMessage.getTitle(), "正在准备下载...",
						mPendingIntent);
				mNoticeMgr.notify(noticeid, mNotice);
	}
	private void fireState(int state){
		if(mStateChangedIntent!=null){
			// State 0 re-sends the intent with whatever extras it already carries.
			if (state != 0) {
				mStateChangedIntent.putExtra("open.downloadtaskstate", state);
				mStateChangedIntent.putExtra("open.message", appMessage);
			}
			mContext.getOpenRequest().fire("ACTION_DOWN_STATUS", mContext, mStateChangedIntent, false);
		}
		// Only state 1 (started) keeps the "open.appValue" marker.
		if(state!=1)
			clearDownAppTask();
		if(state==4||
				state==5)
			DBUtils.getAppDAOImpl().clearContinueTask(mContext.getServiceContext(), msgId);
		MLLog.d(TAG, "fireState2->"+state);
	}
	/**
	 * Marks this msgId as the running task and stores a continue task that fireState clears on
	 * state 4 or 5.
	 */
	private void setDownAppTask(){
		mContext.getAppNoticeContainer().push("open.appValue", msgId);
		AppDaoImpl dao = DBUtils.getAppDAOImpl();
		MLLog.d(TAG, "dao==null"+(dao==null));
		MLLog.d(TAG, "appMessage==null"+(appMessage==null));
		if(appMessage!=null)
		dao.addContinueTask(mContext.getServiceContext(), appMessage.getMsgId(),
				appMessage.getAppPackage(),appMessage.getAppName());
	}
	private void clearDownAppTask(){
		mContext.getAppNoticeContainer().remove("open.appValue");
	}
	/**
	 * Any exception from getFileSize or download becomes a -1 message. It carries the partial
	 * file's path when one exists and is handled on the handler's thread.
	 */
	private void dl() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
						SmartFileDLoader loader = getDownloader();
						if (loader != null) {
							try {
								int totalSize = loader.getFileSize();
								loader.download(new DownloadProgressListener(totalSize));
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = -1;
								msg.getData().putString("error", "下载失败");
								File file = loader.getDowningFile();
								if (file != null) {
									String path = loader.getDowningFile().getAbsolutePath();
									msg.getData().putString("downedFilePath",path);
								}
								handler.sendMessage(msg);
							}
						}
				
			}
		}).start();

	}
	/**
	 * Stops the loader. If the download has not finished, it cancels the notice and nulls mNotice
	 * so any queued handler messages are ignored; pending progress messages are removed either
	 * way.
	 */
	public void disconect() {
		if (loader != null) {
			loader.disconect();
			if (!loader.downloadFinish()) {
				mNotice.flags = Notification.FLAG_AUTO_CANCEL;
				mNoticeMgr.cancel(noticeid);
				mNotice = null;
			}
			handler.removeMessages(1);
			MLLog.d(TAG, "disconect->"+loader.downloadFinish());
			loader = null;
		}
	}

	@Override
	public void onReceive(String from, Object source, Object data) {
		MLLog.d(TAG, "source->"+source);
			if(StringUtils.equals(source, ACTION_CREATE_DOWN)){
				onReceiveCreateDown(data);
			}else if(StringUtils.equals(source, ACTION_START_DOWN)){
				// Without a network, a start request is only logged and no download begins.
				if(!AndroidUtils.isNetworkAvailable()){
					MLLog.d(TAG, "network error ");
				}
				else
					onReceiveStartDown(data);
			}else if(StringUtils.equals(source, "ACTION_NO_NETWORK_STATUS")){
				disconect();
			}
	}
	public void onReceiveCreateDown(Object data){
		setAppMessageData((AppMessage)data);
		onCreateDLNotice();
	}
	private void onReceiveStartDown(Object data){
		// A tap carries its own message. If that message's id differs from the current one, the
		// observer switches to it and drops the loader so the download uses the new URL.
		final AppMessage tapped = data instanceof Intent ? (AppMessage) ((Intent) data).getSerializableExtra("open.msg") : null;
		if (tapped != null && !tapped.getMsgId().equals(msgId)) { setAppMessageData(tapped); loader = null; }
		// While "open.taskValue" is set, the tap cancels this notice and fires a delayed
		// "getNotice" request, with a delay argument of 20, instead of downloading.
		Object value = mContext.getAppNoticeContainer().get("open.taskValue");
		if(value!=null){
			if(mNotice!=null){
				mNotice.flags = Notification.FLAG_AUTO_CANCEL;
				mNoticeMgr.cancel(noticeid);
			}
			mContext.getOpenRequest().fireRequestObserverDelay(
					"getNotice",false,20L);
		}else{
			MLLog.d(TAG, "onReceiveStartDown1");
			MLLog.d(TAG, "onReceiveStartDown2");
			try {
				MLLog.d(TAG, "fireState1");
				// Order matters: onPreDownload sets mNotice before dl starts the thread, because
				// the handler discards messages while mNotice is null.
				fireState(1);
				MLLog.d(TAG, "fireState2");
				MLLog.d(TAG, "setDownAppTask1");
				setDownAppTask();
				MLLog.d(TAG, "setDownAppTask2");
				MLLog.d(TAG, "onPreDownOk1");
				onPreDownload();
				MLLog.d(TAG, "onPreDownOk2");
				MLLog.d(TAG, "onReceiveStartDown3");
				dl();
				MLLog.d(TAG, "onReceiveStartDown3");
			} catch (Exception e) {
				MLLog.d(TAG, "ERROR,"+MLExcepiton.getExceptionDetail(e));
			}
		}
	}
	/**
	 * Converts downloader callbacks into handler messages: 1 for progress, 2 for finished, 3 for
	 * pre-downloaded. Each callback reads the observer's loader field at the time it runs.
	 */
	public class DownloadProgressListener implements SmartDLProgressListener {
		private int totalSize;
		private String totalString;
		public DownloadProgressListener(int totalSize){
			this.totalSize = totalSize;
			this.totalString = AndroidUtils.size(this.totalSize);
		}
		@Override
		public void onDownloadingSize(int size) {
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putInt("downedSize", size);
			msg.getData().putInt("totalSize", totalSize);
			msg.getData().putString("totalString", totalString);
			msg.getData().putString("downedFilePath",
					loader.getDowningFile().getAbsolutePath());
			handler.sendMessage(msg);
	}

		@Override
		public void onDownloadedFinish(int totalSize) {
			Message msg = new Message();
			msg.what = 2;
			msg.getData().putInt("downedSize", totalSize);
			msg.getData().putInt("totalSize", totalSize);
			msg.getData().putString("downedFilePath",
					loader.getApkFile().getAbsolutePath());
			handler.sendMessage(msg);
	
	}

		@Override
		public void onPreDownloadedFinish(int totalSize) {

			Message msg = new Message();
			msg.what = 3;
			msg.getData().putInt("downedSize", totalSize);
			msg.getData().putInt("totalSize", totalSize);
			msg.getData().putString("downedFilePath",
					loader.getApkFile().getAbsolutePath());
			handler.sendMessage(msg);
		}
	}
}
