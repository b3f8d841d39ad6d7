// Stand-in for xUtils 2's RequestParams.
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Query-string parameters, headers and file parts of one request. */
public class RequestParams {

    private List<NameValuePair> queryStringParams;
    private final List<NameValuePair> headers = new ArrayList<NameValuePair>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void addQueryStringParameter(String name, String value) {
        if (queryStringParams == null) queryStringParams = new ArrayList<NameValuePair>();
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    /**
     * Keeps the File object itself, in insertion order; xUtils 2 instead wraps each file in a
     * FileBody content part.
     */
    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    /** null when none were added. */
    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }
}
