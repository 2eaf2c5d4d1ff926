package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small replacement for the okhttputils library: builds a form POST from a URL, text fields and
 * files (each file a part under its field name, with its file name).
 */
public class PostFormBuilder {
	private String url;
	private final Map<String, String> params = new LinkedHashMap<>();
	private final List<String[]> fileNames = new ArrayList<>();
	private final List<File> files = new ArrayList<>();

	public PostFormBuilder url(String url) {
		this.url = url;
		return this;
	}

	public PostFormBuilder addParams(String key, String value) {
		params.put(key, value);
		return this;
	}

	/** The files of a map (file name to file) as parts named key. */
	public PostFormBuilder files(String key, Map<String, File> files) {
		for (Map.Entry<String, File> file : files.entrySet()) {
			fileNames.add(new String[]{key, file.getKey()});
			this.files.add(file.getValue());
		}
		return this;
	}

	public PostFormBuilder addFile(String name, String filename, File file) {
		fileNames.add(new String[]{name, filename});
		files.add(file);
		return this;
	}

	public RequestCall build() {
		return new RequestCall(url, params, fileNames, files);
	}
}
