package com.torlenor.activity;

import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.torlenor.core.AsyncWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Streams apkUrl into torlenor/<apkName> on the worker thread and posts progress to
 * handleMessage.
 */
class DownloadTask extends AsyncWorker{
	final DownloadActivity activity;
	
	DownloadTask(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object doInBackground(Map<String, String> map) {
			try {
				final File directory = activity.storage.getDirectory("torlenor");
				activity.apkFile = activity.storage.createFile(new StringBuilder()
						.append(directory.getPath()).append("/").append(activity.apkName).toString());
				URL url = new URL(activity.apkUrl);
				activity.connection = (HttpURLConnection) url.openConnection();
				activity.connection.setConnectTimeout(15000);
				// A server that omits the length gives -1, shown as 0% until the end; a length of 0
				// throws on the division and takes the failure path.
				activity.contentLength = activity.connection.getContentLength();
				activity.input = activity.connection.getInputStream();
				activity.output = new FileOutputStream(activity.apkFile);
				byte[] bytes = new byte[1024];
				int readSize = 0;
				while ((readSize = activity.input.read(bytes)) > 0) {
					activity.output.write(bytes, 0, readSize);
					activity.downloadedBytes += readSize;
					// The long multiply avoids overflow before dividing; e.g. 512,000 of 2,048,000
					// bytes gives 25. While reading it stays below 100, which only the end sends.
					activity.lastPercent = activity.contentLength < 0 ? 0
							: (int) Math.min(99, activity.downloadedBytes * 100L / activity.contentLength);
					activity.progressMessage = new Message();
					activity.progressMessage.what = 1;
					sendMessage(activity.progressMessage);
					// Clearing running stops the loop after the current chunk; the partial
					// file is not deleted here.
					if (!activity.running) {
						break;
					}
				}
				// Closed here and again in finally, so closeStreams must tolerate a second call.
				activity.closeStreams();
				// The whole file is written and closed: 100% offers the install once.
				if (activity.running) {
					activity.lastPercent = 100;
					activity.progressMessage = new Message();
					activity.progressMessage.what = 1;
					sendMessage(activity.progressMessage);
				}
			} catch (Exception exx) {
				exx.printStackTrace();
				// Any failure, including a connect timeout, is reported as what = -1.
				activity.progressMessage = new Message();
				activity.progressMessage.what = -1;
				sendMessage(activity.progressMessage);
			} finally {
				activity.closeStreams();
		}
		return null;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.progressBar.setProgress(activity.lastPercent);
			// Only the message sent after the last byte carries 100.
			if (activity.lastPercent == 100 && activity.running) {
				activity.statusText.setText(R.string.setup_ready);
				activity.progressBar.setVisibility(View.GONE);
				if (activity.apkFile != null) {
					activity.showDialog(1);	
				} else {
					Toast.makeText(activity.context, R.string.download_retry, Toast.LENGTH_SHORT).show();
					activity.setResult(1, activity.appStartIntent);
					activity.finish();
				}
			} else {
				activity.statusText.setText("下载中,请稍候,已下载 "+ activity.lastPercent + "%");
			}
		} else if (msg.what == -1) {
			// On failure: stop the loop, delete the partial file, return result code 1 and close.
			activity.running = false;
			if (activity.apkFile != null) {
				activity.storage.deleteFile(activity.apkFile.getPath());
			}
			Toast.makeText(activity.context, R.string.download_retry, Toast.LENGTH_SHORT).show();
			activity.setResult(1, activity.appStartIntent);
			activity.finish();
		}
  }
}
