package com.telderio.util;

import android.content.Context;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONServiceURL;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image downloader for Universal Image Loader that signs requests to the app's own server with
 * the user's token (header x-prana-token), so protected images such as profile photos and
 * attachments load. Other hosts get no token. A path relative to the server, like
 * "/file/attachment/12", is fetched from JSONServiceURL.BASE_URL.
 */
public class HttpImageDownloader extends BaseImageDownloader {

	public HttpImageDownloader(Context context) {
		super(context);
	}

	/**
	 * Requests to the app's own server carry the token; other hosts go through the library as is.
	 */
	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		if (!isOwnServerUrl(imageUri)) {
			return super.getStreamFromNetwork(imageUri, extra);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUri).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		String token = VSTPrefMgr.getToken();
		if (token != null && token.length() > 0) {
			conn.setRequestProperty("x-prana-token", token);
		}
		return new BufferedInputStream(conn.getInputStream());
	}

	/**
	 * Handles URIs without a scheme: one starting with "/" is a path on the app's server.
	 */
	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		if (imageUri != null && imageUri.startsWith("/") && hasBaseUrl()) {
			return getStreamFromNetwork(JSONServiceURL.BASE_URL + imageUri, extra);
		}
		return super.getStreamFromOtherSource(imageUri, extra);
	}

	private static boolean hasBaseUrl() {
		return JSONServiceURL.BASE_URL != null && JSONServiceURL.BASE_URL.length() > 0;
	}

	/**
	 * True when url is BASE_URL itself or lies under it; "http://host:80" does not match
	 * "http://host:8090/...".
	 */
	private static boolean isOwnServerUrl(String url) {
		if (url == null || !hasBaseUrl() || !url.startsWith(JSONServiceURL.BASE_URL)) {
			return false;
		}
		int end = JSONServiceURL.BASE_URL.length();
		if (url.length() == end || JSONServiceURL.BASE_URL.endsWith("/")) {
			return true;
		}
		char next = url.charAt(end);
		return next == '/' || next == '?' || next == '#';
	}
}
