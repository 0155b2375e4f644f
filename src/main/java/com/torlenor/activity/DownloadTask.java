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
 * Streams downloadUrl into torlenor/<fileName> on the worker thread and posts progress to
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
				final File directory = activity.fileManager.getDirectory("torlenor");
				activity.outputFile = activity.fileManager.createFile(new StringBuilder()
						.append(directory.getPath()).append("/").append(activity.fileName).toString());
				URL url = new URL(activity.downloadUrl);
				activity.connection = (HttpURLConnection) url.openConnection();
				activity.connection.setConnectTimeout(15000);
				// A server that omits the length gives -1 and negative progress; a length of 0
				// throws on the division and takes the failure path.
				activity.contentLength = activity.connection.getContentLength();
				activity.inputStream = activity.connection.getInputStream();
				activity.outputStream = new FileOutputStream(activity.outputFile);
				byte[] bytes = new byte[1024];
				int readSize = 0;
				while ((readSize = activity.inputStream.read(bytes)) > 0) {
					activity.outputStream.write(bytes, 0, readSize);
					activity.downloadedBytes += readSize;
					// The long multiply avoids overflow before dividing; e.g. 512,000 of 2,048,000
					// bytes gives 25.
					activity.progress = (int) (activity.downloadedBytes * 100L / activity.contentLength);
					activity.message = new Message();
					activity.message.what = 1;
					sendMessage(activity.message);
					// Clearing downloading stops the loop after the current chunk; the partial
					// file is not deleted here.
					if (!activity.downloading) {
						break;
					}
				}
				// Closed here and again in finally, so closeStreams must tolerate a second call.
				activity.closeStreams();
			} catch (Exception exx) {
				exx.printStackTrace();
				// Any failure, including a connect timeout, is reported as what = -1.
				activity.message = new Message();
				activity.message.what = -1;
				sendMessage(activity.message);
			} finally {
				activity.closeStreams();
		}
		return null;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.progressBar.setProgress(activity.progress);
			// 99% counts as complete, so the install dialog can appear with up to 1% of the bytes
			// still pending.
			if (activity.progress >= 99 && activity.downloading) {
				activity.statusText.setText(R.string.setup_ready);
				activity.progressBar.setVisibility(View.GONE);
				if (activity.outputFile != null) {
					activity.showDialog(1);	
				} else {
					Toast.makeText(activity.context, R.string.download_retry, Toast.LENGTH_SHORT).show();
					activity.setResult(1, activity.resultIntent);
					activity.finish();
				}
			} else {
				activity.statusText.setText("下载中,请稍候,已下载 "+ activity.progress + "%");
			}
		} else if (msg.what == -1) {
			// On failure: stop the loop, delete the partial file, return result code 1 and close.
			activity.downloading = false;
			if (activity.outputFile != null) {
				activity.fileManager.deleteFile(activity.outputFile.getPath());
			}
			Toast.makeText(activity.context, R.string.download_retry, Toast.LENGTH_SHORT).show();
			activity.setResult(1, activity.resultIntent);
			activity.finish();
		}
  }
}
