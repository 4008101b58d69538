package com.telderio.util;

import com.telderio.logs.VSTLogger;
import com.telderio.ui.controllers.AppPINController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

/**
 * Sends a multipart/form-data POST with HttpURLConnection. Use it in this order:
 * connectForMultipart, then addFormPart and addFilePart for each part, then finishMultipart,
 * which sends the request, then getResponse.
 */
public class HttpClientUploadImage {
	private static final String TAG = "HttpClientUploadImage";
	private static final String CRLF = "\r\n";
	private static final String TWO_HYPHENS = "--";
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;
	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private final String url;
	private final String boundary;
	private HttpURLConnection con;
	/** The request body, kept until finishMultipart so its length can be sent. */
	private ByteArrayOutputStream body;

	/**
	 * @param url
	 *            the address the parts are posted to
	 */
	public HttpClientUploadImage(String url) {
		this.url = url;
		this.boundary = "----" + Long.toHexString(System.currentTimeMillis())
				+ Long.toHexString(System.nanoTime());
	}

	/**
	 * Opens the POST connection with the multipart content type and starts an empty body.
	 *
	 * @param token
	 *            sent as the x-prana-token header; none is sent when it is null or empty
	 */
	public void connectForMultipart(String token) throws IOException {
		con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setConnectTimeout(CONNECT_TIMEOUT);
		con.setReadTimeout(READ_TIMEOUT);
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		if (token != null && token.length() > 0) {
			con.setRequestProperty("x-prana-token", token);
		}
		body = new ByteArrayOutputStream();
	}

	/**
	 * Adds a text field.
	 */
	public void addFormPart(String paramName, String value) throws IOException {
		checkOpen();
		writeString(TWO_HYPHENS + boundary + CRLF);
		writeString("Content-Disposition: form-data; name=\"" + paramName + "\"" + CRLF);
		writeString("Content-Type: text/plain; charset=UTF-8" + CRLF);
		writeString(CRLF);
		writeString((value == null ? "" : value) + CRLF);
	}

	/**
	 * Adds a file field.
	 *
	 * @param contentType
	 *            the file's MIME type; when null it is guessed from fileName, and
	 *            application/octet-stream is used if that fails
	 */
	public void addFilePart(String paramName, String fileName, byte[] data, String contentType)
			throws IOException {
		checkOpen();
		if (contentType == null) {
			contentType = URLConnection.guessContentTypeFromName(fileName);
			if (contentType == null) {
				contentType = "application/octet-stream";
			}
		}
		writeString(TWO_HYPHENS + boundary + CRLF);
		writeString("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\""
				+ fileName + "\"" + CRLF);
		writeString("Content-Type: " + contentType + CRLF);
		writeString("Content-Transfer-Encoding: binary" + CRLF);
		writeString(CRLF);
		if (data != null) {
			body.write(data);
		}
		writeString(CRLF);
	}

	/**
	 * Closes the body with the final boundary and sends the request.
	 */
	public void finishMultipart() throws IOException {
		checkOpen();
		writeString(TWO_HYPHENS + boundary + TWO_HYPHENS + CRLF);
		byte[] bytes = body.toByteArray();
		con.setFixedLengthStreamingMode(bytes.length);
		OutputStream os = con.getOutputStream();
		try {
			os.write(bytes);
			os.flush();
		} finally {
			os.close();
		}
		VSTLogger.i(TAG, "::finishMultipart() sent " + bytes.length + " bytes");
	}

	/**
	 * Reads the server's answer to the request sent by finishMultipart, and closes the
	 * connection.
	 *
	 * @param charsetName
	 *            the charset the body is decoded with; UTF-8 when null
	 * @param bufferSize
	 *            size of the read chunks; 8192 when not positive
	 * @return the response body
	 * @throws IOException
	 *             when the request failed or the status is not 2xx (the message holds the status
	 *             and the error body)
	 */
	public String getResponse(String charsetName, int bufferSize) throws IOException {
		if (con == null) {
			throw new IOException("connectForMultipart was not called");
		}
		Charset charset = Charset.forName(charsetName == null ? "UTF-8" : charsetName);
		try {
			int status = con.getResponseCode();
			AppPINController.get().setResponseStatus(status, "HttpClientUploadImage::getResponse()");
			boolean ok = status >= 200 && status < 300;
			InputStream is = ok ? con.getInputStream() : con.getErrorStream();
			String text = is == null ? "" : readAll(is, charset, bufferSize);
			if (!ok) {
				throw new IOException("HTTP " + status + " " + text);
			}
			return text;
		} finally {
			con.disconnect();
			con = null;
			body = null;
		}
	}

	private static String readAll(InputStream is, Charset charset, int bufferSize)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[bufferSize > 0 ? bufferSize : DEFAULT_BUFFER_SIZE];
		try {
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			is.close();
		}
		return new String(out.toByteArray(), charset);
	}

	private void writeString(String s) throws IOException {
		body.write(s.getBytes("UTF-8"));
	}

	private void checkOpen() throws IOException {
		if (con == null || body == null) {
			throw new IOException("connectForMultipart was not called");
		}
	}
}
