// Stand-in for xUtils' RequestParams: query parameters and file parts of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final StringBuilder query = new StringBuilder();
	public final List<String> fileNames = new ArrayList<String>();
	public final List<File> files = new ArrayList<File>();

	public void addQueryStringParameter(String name, String value) {
		try {
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"));
			if (value != null) {
				query.append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only records the file in the public lists; xUtils builds file parameters into a multipart
	 * body.
	 */
	public void addBodyParameter(String name, File file) {
		fileNames.add(name);
		files.add(file);
	}

	/** url 加上查询参数 */
	public String url(String url) {
		return query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
	}
}
