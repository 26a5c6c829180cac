/*
 * Downloads the file at a message's URL on a worker thread and reports progress through the
 * handler below as messages coded 1, 2, 3 or -1. The constructor registers the observer for
 * "ACTION_AUTO_DOWN". A later onReceive with a null source records the task and starts download(),
 * and a "ACTION_NO_NETWORK_STATUS" source disconnects and drops the loader. A finished or
 * pre-downloaded file gets an install notice, and its name is stored. fireState then broadcasts a
 * numeric state with the message and clears the task bookkeeping.
 */
package com.tortemex.app.wls;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

public class MLAutoSmartDLEventObserver implements EventObserver {
	
	private static final String TAG = "AppAutoSmartDownloadEventObserver";

	private Long msgId;
	
	private String packname;
	
	private String mUrl;
	
	private MLContext mContext;
			
	private Context context;
	
	private SmartFileDLoader loader;
	
	private Intent mStateChangedIntent;
	
	private AppMessage appMessage;
	
	/**
	 * Created with the no-argument Handler constructor, so it binds to the looper of the thread
	 * that builds this observer, and handleMessage runs there rather than on the download thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {	
			// This stays null for a -1 message when the failing loader had no file in progress.
			String downedFilePath = msg.getData().getString("downedFilePath");			
			switch(msg.what){
			case 1:				
				int downedSize=msg.getData().getInt("downedSize");
				int totalSize= msg.getData().getInt("totalSize");
				MLLog.i(TAG, "downedSize->"+downedSize+",totalSize->"+totalSize);
				break;
			case 2:	
				downedSize=msg.getData().getInt("downedSize");
				totalSize= msg.getData().getInt("totalSize");
				MLLog.d(TAG, "downedSize->"+downedSize+",totalSize->"+totalSize);
				// onDownloadedFinish puts the same totalSize under both keys, so code 2 messages
				// built there always pass this check.
				if(downedSize == totalSize){
					downedSuccess(downedFilePath);
				}
				break;
			case -1:
				downedFailture(downedFilePath);
				break;
			case 3:
				preDownedSuccess(downedFilePath);
				break;
			}
		}
	};
	
	public MLAutoSmartDLEventObserver(){
		super();		
	}

	/**
	 * Copies the message fields and builds one state intent that every fireState call reuses.
	 * Nothing downloads until the registered event arrives with a null source.
	 */
	public MLAutoSmartDLEventObserver(MLContext ctx,AppMessage appMessage) throws IOException{		
		this.msgId = appMessage.getMsgId();
		this.packname = appMessage.getAppPackage();
		this.mUrl= appMessage.getMsgUrl();
		this.mContext = ctx;
		this.context=ctx.getServiceContext();
		this.appMessage = appMessage;
		
		this.mStateChangedIntent = this.mContext.newLocalIntent("ACTION_DOWN_STATUS", 3);
		ctx.getOpenRequest().registerEventObserver("ACTION_AUTO_DOWN", this);
	}
	
	/**
	 * Does the same work as downedSuccess, but records the signed time before building the notice
	 * and reports state 5 instead of 4.
	 */
	private void preDownedSuccess(String downedFilePath){
		DBUtils.getAppDAOImpl().setLastSignedTime(mContext.getServiceContext());
		
		MLLog.d(TAG, "preDownedSuccess->"+downedFilePath);
		File mFile = new File(downedFilePath);
		
		// Appending "" turns a null description into the text "null", so the notice never gets a
		// null description.
		mContext.getNoticeContext().createInsNotice(appMessage.getMsgId().intValue(), appMessage.getTitle(), appMessage.getDes()+"", mFile, appMessage.getBAutoVoice(), appMessage.getBAutoClear());
		MLLog.d(TAG, "PreDownloaded APK Success , show install ");
		DBUtils.getAppDAOImpl().updateAppMessageLocalFile(appMessage.getMsgId(),mFile.getName());
	
		fireState(5);
	}

	private void downedSuccess(String downedFilePath){
		MLLog.d(TAG, "downedFilePath->"+downedFilePath);
		File mFile = new File(downedFilePath);		
		mContext.getNoticeContext().createInsNotice(appMessage.getMsgId().intValue(), appMessage.getTitle(), appMessage.getDes()+"", mFile, appMessage.getBAutoVoice(), appMessage.getBAutoClear());
		
		DBUtils.getAppDAOImpl().updateAppMessageLocalFile(appMessage.getMsgId(),mFile.getName());
		DBUtils.getAppDAOImpl().setLastSignedTime(mContext.getServiceContext());
		
		fireState(4);
	}
	
	/**
	 * States used are 1 (first progress), 2 (failure), 4 (finished) and 5 (pre-downloaded). Every
	 * state except 1 removes the "open.appValue" entry that setDownAppTask pushed. Only 4 and 5
	 * clear the continue task, so after a failure the task stays in the DAO.
	 */
	private void fireState(int state){
		if(mStateChangedIntent!=null){
			mStateChangedIntent.putExtra("open.downloadtaskstate",state);
			mStateChangedIntent.putExtra("open.message", appMessage);
			mContext.getOpenRequest().fire("ACTION_DOWN_STATUS", mContext, mStateChangedIntent,false);
		}
		if(state != 1){
			removeDownAppTask();
		}
		if(state == 4 || state == 5){
			DBUtils.getAppDAOImpl().clearContinueTask(mContext.getServiceContext(), msgId);
		}
	}
	
	private void downedFailture(String downedFilePath){		
		// Clearing the loader makes the next download() build a fresh SmartFileDLoader through
		// getDownloader.
		loader =null;
		fireState(2);		
	}
	
	private File getDownloadedDir(){
		String dir= OpenFileUtils.getAppDownloadDir();
		File dirFile = new File(dir);
		OpenFileUtils.createFileDir(dirFile);		
		return dirFile;
	}
	
	@Override
	public void onReceive(String name, Object source,Object data) {		
		// Any other non-null source is ignored.
		if(source==null){
			setDownAppTask();
			download();			
		}else if(StringUtils.equals("ACTION_NO_NETWORK_STATUS", source)){
			MLLog.d(TAG, "disconect");
			if(loader!=null){
				loader.disconect();
			}
			// The next start then builds a new loader instead of reusing the disconnected one.
			loader = null;
		}
	}

	/**
	 * Builds the loader lazily and keys its file by the message id. A retry for the same message
	 * therefore uses the same name and directory.
	 */
	private SmartFileDLoader getDownloader(){
		if(loader == null){
			String url = this.mUrl;
			File dir = getDownloadedDir();
			long id = appMessage.getMsgId();
			loader = new SmartFileDLoader(this.mContext.getServiceContext(), url, dir, ""+id);			
		}
		return loader;
	}
	
	/**
	 * Pushes the message id under "open.appValue", records a "click" entry and adds a continue
	 * task. removeDownAppTask undoes only the first of these.
	 */
	private void setDownAppTask(){
		this.mContext.getAppNoticeContainer().push("open.appValue", msgId);
		DBUtils.getAppDAOImpl().createAppMessage(appMessage.getMsgId(), "click", appMessage.getAppPackage(), appMessage.getMsgKey());
		AppDaoImpl dao = DBUtils.getAppDAOImpl();
		dao.addContinueTask(this.mContext.getServiceContext(),appMessage.getMsgId(), appMessage.getAppPackage(),appMessage.getAppName());
	}
	
	private void removeDownAppTask(){
		this.mContext.getAppNoticeContainer().remove("open.appValue");
	}
	
	private void download(){		
		new Thread(new Runnable() {			
			@Override
			public void run() {				
				try{			
					SmartFileDLoader loader = getDownloader();
					if(loader!=null){
						// Read once before downloading, so every progress message carries this
						// size even if the loader learns another one later.
						final int totalSize = loader.getFileSize();						
						loader.download(new SmartDLProgressListener() {
							// Makes state 1 fire once per download() call. That call runs directly
							// on the download thread, not through the handler.
							boolean downingSend=false;
							@Override
							public void onDownloadingSize(int size) {							
								Message msg = new Message();
								msg.what = 1;
								msg.getData().putInt("downedSize",size);
								msg.getData().putInt("totalSize",totalSize);
								
								if(downingSend==false){
									fireState(1);
									downingSend=true;
								}
								
								// This refers to the try-block local captured by the listener, not
								// the field that a network loss may set to null.
								msg.getData().putString("downedFilePath", loader.getDowningFile().getAbsolutePath());
								handler.sendMessage(msg);
							}
							@Override
							public void onDownloadedFinish(int totalSize) {
								Message msg = new Message();
								msg.what = 2;
								msg.getData().putInt("downedSize",totalSize);
								msg.getData().putInt("totalSize",totalSize);
								msg.getData().putString("downedFilePath", loader.getApkFile().getAbsolutePath());
								handler.sendMessage(msg);
							}
							@Override
							public void onPreDownloadedFinish(int totalSize) {
								Message msg = new Message();
								msg.what = 3;
								msg.getData().putInt("downedSize",totalSize);
								msg.getData().putInt("totalSize",totalSize);
								msg.getData().putString("downedFilePath", loader.getApkFile().getAbsolutePath());
								handler.sendMessage(msg);
							}
						});					
					}
				}catch(Exception e){		
					// Any exception from getFileSize or download ends here and becomes a -1
					// message, which fires state 2.
					Message msg = new Message();
					msg.what = -1;
					msg.getData().putString("error", "");
					// the loader may already have been dropped, e.g. after a network loss
					SmartFileDLoader current = loader;
					File file = current != null ? current.getDowningFile() : null;
					if(file!=null){
						String path = file.getAbsolutePath();
						msg.getData().putString("downedFilePath", path);	
					}
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
}
