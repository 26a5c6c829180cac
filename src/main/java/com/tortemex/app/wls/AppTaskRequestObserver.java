package com.tortemex.app.wls;

/** "AppTaskRequestObserver": resumes an unfinished download ({ msgId, appPackage, appName }) of a stored message. */
public class AppTaskRequestObserver implements RequestObserver {
	private static final String TAG = "AppTaskRequestObserver";

	@Override
	public void onRequest(MLContext context, Object data) {
		final Long msgId = (Long) ((Object[]) data)[0];
		final AppMessage msg = DBUtils.getAppDAOImpl().getAppMessage(msgId);
		if (msg == null) {
			MLLog.d(TAG, "no message for task " + msgId);
			DBUtils.getAppDAOImpl().clearContinueTask(context.getServiceContext(), msgId);
			return;
		}
		try {
			new MLAutoSmartDLEventObserver(context, msg);
		} catch (Exception e) {
			MLLog.d(TAG, MLExcepiton.getExceptionDetail(e));
			return;
		}
		context.getAppNoticeContainer().push("open.taskValue", msgId);
		context.getOpenRequest().fire("ACTION_AUTO_DOWN", null, null, false);
	}
}
