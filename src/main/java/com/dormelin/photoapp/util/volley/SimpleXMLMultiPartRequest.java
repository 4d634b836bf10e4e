package com.dormelin.photoapp.util.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A multipart POST (sent by {@link MultiPartHttpStack}) whose XML answer is read into an object of
 * the given Simple XML class.
 */
public class SimpleXMLMultiPartRequest<T> extends Request<T> implements MultiPartRequest {

    private final Class<T> mResponseClass;
    private final Response.Listener<T> mListener;
    private final Map<String, String> mStringUploads = new LinkedHashMap<String, String>();
    private final Map<String, File> mFileUploads = new LinkedHashMap<String, File>();

    public SimpleXMLMultiPartRequest(int method, String url, Class<T> responseClass,
                                     Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mResponseClass = responseClass;
        mListener = listener;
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
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new Persister().read(mResponseClass, xml),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
