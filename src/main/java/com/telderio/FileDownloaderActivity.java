/*
 * Downloads the PDF attachment named by the FILE_PATH extra, saves it under an attachments folder
 * and opens it in another app. The request sends the VSTPrefMgr token in a header and accepts only
 * application/pdf responses. On success the file is written and shown through an ACTION_VIEW
 * intent, then the activity finishes.
 */
package com.telderio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONServiceURL;
import com.telderio.ui.components.VSTActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDownloaderActivity extends VSTActivity {

	protected static final String TAG = "FileDownloaderActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_downloader);
		Intent intent = getIntent();
		final String filepath = intent.getStringExtra("FILE_PATH");
		String url = JSONServiceURL.getSecureTextAttachment(filepath);
		AsyncHttpClient aClient = new AsyncHttpClient();
		// 120000 ms, which is two minutes.
		aClient.setTimeout(120000);
		aClient.addHeader("x-prana-token", VSTPrefMgr.getToken());
		// BinaryHttpResponseHandler only accepts responses whose content type appears in this
		// array.
		String contentType[] = new String[] { "application/pdf" };
		aClient.get(url, new BinaryHttpResponseHandler(contentType) {
			@Override
			public void onSuccess(byte[] fileData) {
				Log.i(TAG, "File downloaded..");

				String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + getFilesDir() + "/attachements/pdf/";
				File dir = new File(filePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(filePath + File.separator + filepath);
				try {
					String basePath = dir.getCanonicalPath() + File.separator;
					// Canonical paths resolve any ".." parts, so a name such as "../x.pdf" lands
					// outside dir and is rejected before anything is written.
					if (!file.getCanonicalPath().startsWith(basePath)) {
						throw new IOException("Invalid file name: " + filepath);
					}
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(fileData);
					} finally {
						// The stream is closed even when the write throws.
						fos.close();
					}
					Intent target = new Intent(Intent.ACTION_VIEW);
					// A file: URI may not leave the app from Android 7 on; the viewer gets a
					// content: URI of the manifest's FileProvider with read permission.
					target.setDataAndType(FileProvider.getUriForFile(FileDownloaderActivity.this,
							"com.telderio.fileprovider", file), "application/pdf");
					// NO_HISTORY keeps the viewer off the back stack, and the read grant lets it
					// open the content URI.
					target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					try {
						startActivity(target);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(FileDownloaderActivity.this, "no application found to open PDF", Toast.LENGTH_SHORT).show();
					}
					// Reached only after a successful write; an IOException is logged and the
					// activity stays open.
					finish();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		});
	}
}
