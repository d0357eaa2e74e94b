/*
 * Downloads an APK from the "downloadPath" extra into app/download on external storage, names the
 * file after the string resource given by "titleId", and reports progress through one notification
 * with id 0. onStartCommand sets up the file, the notification builder and the manager, then
 * starts UpdateRunnable on a new thread. That thread writes the file through downloadUpdateFile
 * and posts the outcome to updateHandler. The handler turns the notification into an install
 * prompt on success or a failure notice otherwise. All three share the fields set in
 * onStartCommand, so those fields must be set before the thread starts.
 */
package com.calrano.doctorli.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.calrano.doctorli.MainActivity;
import com.calrano.doctorli.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("NewApi")
public class UpdateService extends Service {
	/* 文件名资源id */
	private int titleId = 0;
	/* 下载地址 */
	private String downloadPath;
	private File updateDir = null;
	private File updateFile = null;
	/* 通知栏 */
	private NotificationManager updateNotificationManager = null;
	private Notification.Builder builder = null;
	private Notification updateNotification = null;
	/* 通知栏跳转Intent */
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	/* 下载状态 */
	public static final int DOWNLOAD_COMPLETE = 0;
	public static final int DOWNLOAD_FAIL = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/* 系统重启服务时不带intent，下载地址已不在 */
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		/* 接收传值 */
		titleId = intent.getIntExtra("titleId", 0);
		downloadPath = intent.getStringExtra("downloadPath");

		// If storage is not mounted, updateDir keeps its earlier value, which is null on first
		// start, so the thread's updateDir.exists() throws and the result is reported as
		// DOWNLOAD_FAIL.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(),"app/download/");
			updateFile = new File(updateDir.getPath(), getResources()
					.getString(titleId) + ".apk");
		}
		this.updateNotificationManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		builder = new Notification.Builder(this);
		this.updateIntent = new Intent(this, MainActivity.class);
		// Until a download completes, tapping the notification opens MainActivity, and the failure
		// notice keeps this same intent.
		this.updatePendingIntent = PendingIntent.getActivity(this, 0,updateIntent, 0);
		/* 创建Notification */
		updateNotification = builder.setSmallIcon(R.drawable.ic_launcher24)
				.setTicker("AU速医新版本开始下载")
				.setContentTitle("AU速医更新下载")
				.setContentText("正在创建连接...")
				.setContentIntent(updatePendingIntent).build();
		/* 发出通知 */
		updateNotificationManager.notify(0, updateNotification);

		/* 开启一个新的线程下载 */
		new Thread(new UpdateRunnable()).start();// 这个是下载的重点，是下载的过程
		
		// The default return asks the system to restart the service after it is killed, and that
		// restart delivers the null intent handled above.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Created when the service is constructed, so its messages run on that thread's looper and not
	 * on the download thread.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				/* 点击安装PendingIntent */
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

				updatePendingIntent = PendingIntent.getActivity(UpdateService.this,
						0, installIntent, 0);
				updateNotification = builder.setAutoCancel(true)
						.setSmallIcon(R.drawable.ic_launcher).setDefaults(Notification.DEFAULT_SOUND)
						.setContentTitle("AU速医")
						.setContentText("下载完成,点击安装。")
						.setContentIntent(updatePendingIntent).build();

				updateNotificationManager.notify(0, updateNotification);

				/* 停止服务 */
				UpdateService.this.stopSelf();
				break;
			// On failure the service keeps running; only completion and an unknown code stop it.
			case DOWNLOAD_FAIL:
				/* 下载失败 */
				updateNotification = builder.setAutoCancel(true)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle("AU速医")
						.setContentText("下载失败。")
						.setContentIntent(updatePendingIntent).build();
				
				updateNotificationManager.notify(0, updateNotification);
				break;
			default:
				UpdateService.this.stopSelf();
			}
		}
	};

	// 下载更新文件
	@SuppressLint("NewApi")
	public long downloadUpdateFile(String downloadUrl, File saveFile)throws Exception {
		// Returns the number of bytes written; a 404 throws, while other response codes go on to
		// read the body, and a content length of -1 (none sent) turns off the percent updates.
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(downloadUrl);

			httpConnection = (HttpURLConnection) url.openConnection();

			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize+ "-");
			}
			
			httpConnection.setConnectTimeout(10000);
			
			httpConnection.setReadTimeout(20000);
			
			updateTotalSize = httpConnection.getContentLength();

			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("下载失败");
			}

			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile, false);

			byte buffer[] = new byte[4096];

			int readsize = 0;

			while ((readsize = is.read(buffer)) > 0) {
				
				fos.write(buffer, 0, readsize);
				
				totalSize += readsize;/* 为了防止频繁的通知导致应用吃紧，百分比增加5才通知一次 */
				
				/* 服务器没给出长度时不显示百分比 */
				if(updateTotalSize > 0 && ((downloadCount == 0) || (int) (totalSize*100/updateTotalSize)-5 > downloadCount)) {
					// The first chunk always notifies; after that the percent must exceed
					// downloadCount by more than 5, so with downloadCount 5 a value of 10% gives 5
					// and is skipped, while 11% gives 6, notifies, and raises downloadCount to 10.
					downloadCount += 5;
					
					/* 更新通知栏 */
					updateNotification = builder.setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle("正在下载")
							.setContentText("当前下载进度: " + (int) (totalSize*100/updateTotalSize) + "%")
							.setContentIntent(updatePendingIntent).build();
					updateNotificationManager.notify(0, updateNotification);
				}
			}
		} finally {
			// Runs whether the copy succeeded or threw, disconnecting and closing whichever
			// streams were opened before any exception reaches UpdateRunnable.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}

		return totalSize;
	}

	class UpdateRunnable implements Runnable {
		/**
		 * Obtained once per runnable; its what field starts as DOWNLOAD_COMPLETE, becomes
		 * DOWNLOAD_FAIL in the catch, and the message is sent at most once.
		 */
		Message message = updateHandler.obtainMessage();
		@Override
		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				
				long downloadSize = downloadUpdateFile(downloadPath, updateFile);
				
				// A zero-byte download sends no message, so the notification keeps its last text
				// and the service is not stopped.
				if (downloadSize > 0) {
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				
				message.what = DOWNLOAD_FAIL;
				
				/* 发送消息 */
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Builds from the shared builder, so the ticker, the content intent and other settings made
	 * earlier carry over; the builder must already exist from onStartCommand.
	 */
	@SuppressLint("NewApi")
	protected Notification setNoticicationInfo(String[] args, Intent intent) {
		this.updateNotification = builder.setContentTitle(args[0])
				.setContentText(args[1])
				.setSmallIcon(R.drawable.ic_launcher).build();
		
		return this.updateNotification;
	}
	
}
