package com.dormelin.photoapp.util.volley;

import java.io.File;
import java.util.Map;

/**
 * Requests that send string fields and files as multipart POST parts, keyed by field name. The
 * boundary must never appear inside any part's content.
 */
public interface MultiPartRequest {

    /** The boundary used to separate the different parts of the POST. */
    String PROTOCOL_BOUNDARY = "xxxxxxxxteste";

    /** The charset used. */
    String PROTOCOL_CHARSET = "utf-8";

    /**
     * Add string value.
     *
     * @param key the key name.
     * @param value the value.
     */
    void addStringUpload(String key, String value);

    /**
     * Add photo to the request.
     *
     * @param key the key name.
     * @param file the file.
     */
    void addFileUpload(String key, File file);

    /**
     * Return a Map of all string names and values.
     */
    Map<String, String> getStringUploads();

    /**
     * Return a Map of all file names and files.
     */
    Map<String, File> getFileUploads();
}
