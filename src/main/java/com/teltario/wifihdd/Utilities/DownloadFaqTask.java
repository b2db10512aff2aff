/*
 * Downloads the resource at the given URL into FileUtility.ASUS_CACHE under the given file name,
 * copying it 1 KB at a time. On success it opens faq.pdf from that folder on the UI thread through
 * FileUtility.openAppFunction. Any exception is only logged, and then nothing is opened.
 */
package com.teltario.wifihdd.Utilities;

import android.util.Log;
import android.view.View;

import com.teltario.wifihdd.MainPageActivity;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class DownloadFaqTask implements Runnable{
	
	private final String urlFile;
	private final String filename;
	private final MainPageActivity main;
	private final View v;
	
	
	public DownloadFaqTask(String myUrl, String fileName,
			MainPageActivity main,  View v) {
		this.urlFile = myUrl;
		this.filename = fileName;
		this.main = main;
		this.v = v;
	}
	
	public void run() {
		int count;
		try {
			URL url = new URL(urlFile);
			URLConnection conection = url.openConnection();
			conection.addRequestProperty("Content-Type", "application/pdf");
			conection.setRequestProperty("Content-Type", "application/pdf");

			conection.connect();

			// input stream to read file - with 8k buffer
			InputStream input = new BufferedInputStream(url.openStream(), 8192);

			int length = conection.getContentLength();
			String type = conection.getContentType();

			Log.i("FileUtility Download FAQ", "Length : " + length
					+ " type : " + type);

			// Output stream to write file
			OutputStream output = new FileOutputStream(
					FileUtility.ASUS_CACHE + "/" + filename);

			byte data[] = new byte[1024];

			// read returns -1 at end of stream; count may be less than 1024 on any pass, so only
			// that many bytes are written.
			while ((count = input.read(data)) != -1) {
				// writing data to file
				output.write(data, 0, count);
				Log.i("FileUtility Download FAQ", "Count : " + count);
			}

			// flushing output
			output.flush();

			// closing streams
			output.close();
			input.close();

			// open the file

			main.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String fileFaqPath = FileUtility.ASUS_CACHE;
					// The opened path is always faq.pdf, whatever filename was passed in.
					String fileFaqName = "faq.pdf";
					FileUtility.openAppFunction(main,
							v, fileFaqPath + "/" + fileFaqName);
				}
			});

		} catch (Exception e) {
			Log.i("FileUtility", "Download error :" + e.toString());
		}
	}

}
