/*
 * Contract for building an OkHttp file upload request and for starting a file download.
 */
package com.galvanor.wrongnote.dao;

import android.content.Context;

import okhttp3.Request;

public interface FileTransfer {
    Request buildUploadRequest(Context context, String fileUrl, String actionUrl, String params, String arrayBuffer);

    void downloadFile(String fileUrl);
}
