/*
 * Downloads an APK in the background, shows its progress in a notification and starts the
 * installer when done. The constructor fixes the target file under an "Aquarius" folder on
 * external storage and gives each task name a notification id. onPreExecute checks that storage is
 * mounted. doInBackground streams the body to the file and publishes progress. onPostExecute
 * reports the result and installs. The static continueDownload flag is shared by all tasks:
 * clearing it stops the copy loop and suppresses the final notification and the install. Every new
 * task sets it back to true.
 */
package com.drasafen.wzkn.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.drasafen.wzkn.MyApplication;
import com.drasafen.wzkn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpdateManager extends AsyncTask<String,Integer,Object> {

	private File mFile;
	/**
	 * Grows by one for each new task name and never resets, so ids start at 1 and stay distinct
	 * while the process lives.
	 */
	private static int taskCounter = 0;
	private String fileName;
	/**
	 * Maps task name to notification id. An entry exists from construction until onPostExecute, or
	 * until onPreExecute finds no storage; isDownLoading reports exactly that.
	 */
	private static HashMap<String, Integer> taskMap = new HashMap<String, Integer>();
	private NotificationManager notifyManager = null;
	private String key;
	private int notifyId;
	/**
	 * Volatile, so a change made on another thread is seen by the download loop at its next chunk.
	 */
	public static volatile boolean continueDownload =true;

	/**
	 * 创建下载任务
	 * @param name 任务名，同时作为文件名（不含扩展名）
	 */
	public UpdateManager(String name){

		this.key = name;
		fileName = name + ".apk";
		mFile = createFile(fileName);
		// A name already in taskMap keeps its notification id, so a second task with that name
		// updates the same notification.
		if (!taskMap.containsKey(key)) {
			taskMap.put(key, ++taskCounter);
		}
		notifyId = taskMap.get(key);
		continueDownload = true;
	}

	protected static boolean isDownLoading(String key) {
		return taskMap.containsKey(key);
	}

	/**
	 * 创建文件
	 * @param fileName 文件名
	 * @return 存储目录下的文件
	 */
	private File createFile(String fileName){

		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The folder is created if needed; the file itself is created only when doInBackground
		// opens it for writing.
		String downpath = path + File.separator+ "Aquarius"+File.separator ; // 存储路径


		File dir = new File(downpath);
		if(!dir.exists()){
			dir.mkdirs();
		}

		return new File(dir, fileName);
	}

	@Override
	protected Object doInBackground(String... params) {
		// results[0]: 结果，-1 为失败；results[1]: 通知 id
		int[] results = {0, notifyId};
		InputStream is = null;
		FileOutputStream fos = null;
		String url = params[0];
		try {


			HttpParams httpParameters = new BasicHttpParams();
			// Only a 5-second connect timeout is set; reads have no explicit timeout.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);
			//拿到执行httpGet方法的返回值
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Any status other than 200 fails the task before the file is touched, so an earlier
			// copy stays in place.
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				results[0] = -1;
				return results;
			}
			//拿到响应消息的实体
			HttpEntity entity = httpResponse.getEntity();
			// getContentLength returns -1 when the server sends no length. In that case length > 0
			// fails below and no progress is published.
			long length = entity.getContentLength();
			is = entity.getContent();
			if (is != null) {
				if(mFile.exists()){
					mFile.delete();
				}

				fos = new FileOutputStream(mFile);
				byte[] buf = new byte[1024];
				int ch = -1;
				int count = 0;
				int flag = 0;
				// The flag is checked before each 1024-byte read, so clearing it stops the copy
				// after the current chunk. The partial file stays on disk, and results[0] stays 0.
				while (continueDownload && (ch = is.read(buf)) != -1) {
					fos.write(buf, 0, ch);
					count += ch;
					//length是总字节；用count来记录已经加载的字节数，
					//如果count*100/total-进度>5;改变进度

					if (length > 0 && (flag == 0 || ((int)(count*100L/length) - 5) > flag)) {
						flag++;
						float c =(float) count / length;
						// Passes (percent, notification id) to onProgressUpdate on the UI thread.
						publishProgress((int) (c * 100), results[1]);
					}
				}
				if(!continueDownload){
					notifyManager.cancel(results[1]);
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
			// Any exception marks the task failed; the finally block still closes both streams.
			results[0] = -1;
		}finally {
			try {
				if(is!=null){
					is.close();
				}
				if(fos!=null){
					fos.close();

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return results;
	}

	@Override
	protected void onPostExecute(Object result) {

		// When downloading was stopped, neither a result notification nor the installer appears,
		// but the name is still freed from taskMap.
		if(continueDownload){
			int[] results = (int[]) result;
			if(results[0]!=-1){
				//启动安装
				Intent mIntent = new Intent(Intent.ACTION_VIEW);
				// The notification's tap intent opens the same file as installApk, so the user can
				// start installation again from the notification.
				mIntent.setDataAndType(Uri.parse("file://" + mFile.getAbsolutePath()),
						"application/vnd.android.package-archive");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ShowOverNotification(MyApplication.getInstance().getResources().getString(R.string.download_success),mIntent,results[1]);
				// 安装最新的软件
				installApk();
			}else{
				Intent mIntent = new Intent();
				ShowOverNotification(MyApplication.getInstance().getResources().getString(R.string.download_fail),mIntent,results[1]);
			}
		}
		taskMap.remove(key);
	}

	@Override
	protected void onPreExecute() {
		// If the flag is cleared, nothing happens here. Otherwise unmounted storage cancels the
		// task before doInBackground runs; onPostExecute then never runs, so the name is removed
		// from taskMap here instead.
		if(continueDownload){
			boolean isSDCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
			if (isSDCardExist){
				AppUtil.toastMessage(R.string.download_start);
			} else {
				cancel(true);
				taskMap.remove(key);
				AppUtil.toastMessage(R.string.download_error);
			}
		}
		super.onPreExecute();
	}


	@Override
	protected void onProgressUpdate(Integer... progress) {
		if(continueDownload){
			Intent intent = new Intent();
			// Each update reposts the notification under id progress[1], replacing the previous
			// percentage.
			ShowNotification("已下载： " + progress[0] + "%",intent,progress[1]);
			super.onProgressUpdate(progress);
		}
	}

	/**
	 * The ongoing flag keeps this progress notification from being swiped away.
	 * ShowOverNotification later posts under the same id without it, replacing it with a
	 * dismissible result.
	 */
	protected void ShowNotification(String contentText,Intent intent,int progressId) {
		PendingIntent mContentIntent =  PendingIntent.getActivity(MyApplication.getInstance(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifyManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder mBuilder = new Notification.Builder(MyApplication.getInstance());
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(fileName)
				.setContentText(contentText)
				.setTicker(fileName)
				.setAutoCancel(true)
				.setOngoing(true)
				.setContentIntent(mContentIntent);
		notifyManager.notify(progressId, mBuilder.build());
	}

	protected void ShowOverNotification(String contentText,Intent intent,int progressId) {
		PendingIntent mContentIntent =  PendingIntent.getActivity(MyApplication.getInstance(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifyManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder mBuilder = new Notification.Builder(MyApplication.getInstance());
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(fileName)
				.setContentText(contentText)
				.setTicker(fileName)
				.setAutoCancel(true)
				.setContentIntent(mContentIntent);
		notifyManager.notify(progressId, mBuilder.build());

	}

	/**
	 * Starts the package installer from the application context, which is why
	 * FLAG_ACTIVITY_NEW_TASK is set.
	 */
	protected void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + mFile.getAbsolutePath()),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.getInstance().startActivity(intent);
	}

	/**
	 * Returns the versionCode of the named package, or 0 when that package isn't installed.
	 */
	public static int getAppVersionCode(){
		int versionCode = 0;
		try {
			PackageInfo info = MyApplication.getInstance()
					.getPackageManager()
					.getPackageInfo("com.drasafen.aquarius", 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

}
