/*
 * IntentService that downloads a URL to a file path and reports to an optional ResultReceiver.
 * startDownload packs the URL, path and receiver into an Intent. onHandleIntent unpacks them on
 * the service's worker thread and calls downloadFile, which streams the body into path.tmp, then
 * moves it to path and sends success. When a receiver is given, the body source is wrapped so that
 * rounded percent progress is sent as bytes arrive. Non-2xx responses and exceptions send
 * STATUS_ERROR with no bundle, and exceptions also delete the temp file.
 */
package com.bravovel.freshstore.lib.base;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Buffer;
import okio.Okio;
import okio.ForwardingSource;
import androidx.annotation.Nullable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadIntentService extends IntentService {

	/**
	 * Result codes for ResultReceiver.send: progress carries an int "progress" extra, success
	 * carries a "filePath" string, and error carries no bundle.
	 */
	public static final int STATUS_PROGRESS = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_ERROR = 2;

	public static final String EXTRA_URL = "com.mhrj.member.components.extra.PARAM1";
	public static final String EXTRA_FILE_PATH = "com.mhrj.member.components.extra.PARAM2";
	public static final String EXTRA_RECEIVER = "com.mhrj.member.components.extra.PARAM3";

	public static void startDownload(Context context, String url, String filePath, @Nullable ResultReceiver resultReceiver) {
		Intent intent = new Intent(context, DownloadIntentService.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_FILE_PATH, filePath);
		intent.putExtra(EXTRA_RECEIVER, resultReceiver);
		context.startService(intent);
	}

	public DownloadIntentService() {
		super("DownloadIntentService");
	}

	/**
	 * Runs synchronously because execute() blocks, so it must stay off the main thread;
	 * onHandleIntent calls it on the worker thread.
	 */
	public final void downloadFile(String url, String filePath, @Nullable ResultReceiver resultReceiver) {
		try {
			OkHttpClient client = new OkHttpClient();   //创建OkHttpClient对象
			Request request = new Request.Builder().url(url).build();   //创建Request 对象
			Response response = client.newCall(request).execute();  //得到Response 对象

			//判断返回的数据是否正确
			if (!response.isSuccessful()) {
				if (resultReceiver != null) {
					resultReceiver.send(STATUS_ERROR, null);
				}
				return;
			}

			BufferedSource source = response.body().source();
			ForwardingSource progressSource;
			if (resultReceiver != null) {
				long contentLength = response.body().contentLength();
				//包装数据源，读取时回调下载进度
				progressSource = new ForwardingSource(source) {

					public long totalBytes = 0;
					public int lastProgress = -1;

					@Override
					public long read(Buffer sink, long byteCount) throws IOException {
						long bytesRead = super.read(sink, byteCount);

						totalBytes += bytesRead == -1 ? 0 : bytesRead;
						// Percent is rounded half up by adding 0.5 before truncating. For example,
						// 512 of 1024 bytes gives 50.0 + 0.5, truncated to 50, and 1023 of 1024
						// gives 99.9 + 0.5, truncated to 100.
						int progress = (int) (totalBytes * 100.f / contentLength + 0.5f);
						// Sends only when the rounded percent changes, so reads that move less
						// than one percent, and the final -1 read, send nothing.
						if (lastProgress != progress && resultReceiver != null) {
							Bundle bundle = new Bundle();
							bundle.putInt("progress", progress);
							resultReceiver.send(STATUS_PROGRESS, bundle);
						}
						lastProgress = progress;

						return bytesRead;
					}
				};
			} else {
				progressSource = null;
			}

			// Writing to a .tmp sibling keeps a partial download from appearing at filePath. Any
			// existing file at filePath is deleted just before the rename.
			File file = new File(filePath + ".tmp");
			BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
			bufferedSink.writeAll(progressSource != null ? progressSource : source);
			response.body().close();
			bufferedSink.close();

			File newFile = new File(filePath);
			if (newFile.exists()) {
				newFile.delete();
			}
			file.renameTo(newFile);

			if (resultReceiver != null) {
				Bundle bundle = new Bundle();
				bundle.putString("filePath", filePath);
				resultReceiver.send(STATUS_SUCCESS, bundle);
			}
		} catch (Exception e) {
			e.printStackTrace();

			File file = new File(filePath + ".tmp");
			if (file.exists()) {
				file.delete();
			}

			if (resultReceiver != null) {
				resultReceiver.send(STATUS_ERROR, null);
			}
		}
	}

	@Override
	public void onHandleIntent(Intent intent) {
		if (intent != null) {
			String url = intent.getStringExtra(EXTRA_URL);
			String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
			ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RECEIVER);
			// Intents that lack either extra are ignored, and no result is sent.
			if (url != null && filePath != null) {
				downloadFile(url, filePath, resultReceiver);
			}
		}
	}
}
