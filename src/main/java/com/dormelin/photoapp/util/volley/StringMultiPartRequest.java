package com.dormelin.photoapp.util.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A multipart POST (sent by {@link MultiPartHttpStack}) whose answer is delivered as a string.
 */
public class StringMultiPartRequest extends Request<String> implements MultiPartRequest {

    private final Response.Listener<String> mListener;
    private final Map<String, String> mStringUploads = new LinkedHashMap<String, String>();
    private final Map<String, File> mFileUploads = new LinkedHashMap<String, File>();

    public StringMultiPartRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        setShouldCache(false);
    }

    @Override
    public void addStringUpload(String key, String value) {
        mStringUploads.put(key, value);
    }

    @Override
    public void addFileUpload(String key, File file) {
        mFileUploads.put(key, file);
    }

    @Override
    public Map<String, String> getStringUploads() {
        return mStringUploads;
    }

    @Override
    public Map<String, File> getFileUploads() {
        return mFileUploads;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
