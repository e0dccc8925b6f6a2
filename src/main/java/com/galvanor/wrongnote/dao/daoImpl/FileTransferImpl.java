/*
 * Builds OkHttp upload requests and starts downloads on one static client with 10-second read,
 * write and whole-call timeouts. For downloads, the client is passed through ProgressHelper
 * together with a ProgressListener or UIProgressListener that is told how many bytes have been
 * read. downloadFile only logs progress and the body, while downloadWithListener hands the
 * listener and the callback in from the caller. Upload requests are returned unsent:
 * buildUploadRequest wraps its multipart body so written bytes are reported, and
 * buildImageUploadRequest sends a single part with no progress reporting.
 */
package com.galvanor.wrongnote.dao.daoImpl;

import android.content.Context;
import android.widget.Button;
import android.widget.ProgressBar;

import com.galvanor.wrongnote.dao.FileTransfer;
import com.galvanor.wrongnote.mode.helper.ProgressHelper;
import com.galvanor.wrongnote.mode.listener.ProgressListener;
import com.galvanor.wrongnote.mode.listener.impl.UIProgressListener;
import com.galvanor.wrongnote.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileTransferImpl implements FileTransfer {
    private Button firstButton;
    private Button secondButton;
    private ProgressBar uploadProgressBar;
    private ProgressBar downloadProgressBar;

    private static final int READ_TIMEOUT = 10;
    private static final int WRITE_TIMEOUT = 10;
    private static final int CALL_TIMEOUT = 10;

    /**
     * Shared by every call in this class. callTimeout bounds the whole call, reading of the
     * response body included, so a transfer that lasts longer than 10 seconds fails.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .callTimeout(CALL_TIMEOUT, TimeUnit.SECONDS)
            .build();

    @Override
    public void downloadFile(String fileUrl) {
        /**
         * 显示网络下载数据的进度
         */
        final ProgressListener progressResponseListener = new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                LogUtils.logError("TAG", "bytesRead:" + bytesRead);
                LogUtils.logError("TAG", "contentLength:" + contentLength);
                LogUtils.logError("TAG", "done:" + done);
                // Multiplying by 100 before dividing keeps the integer percentage: 2048 of 8192
                // bytes gives 204800 / 8192 = 25, whereas 2048 / 8192 * 100 would give 0.
                if (contentLength != -1) {
                    //长度未知的情况下回返回-1
                    LogUtils.logError("TAG", (100 * bytesRead) / contentLength + "% done");
                }
                LogUtils.logError("TAG", "================================");
            }
        };

        /**
         * 显示网络下载数据的进度，运行结果与上面的进度监听是一样的，
         * 只是更新UI的方式是在回调方法中进行
         */
        UIProgressListener uiProgressResponseListener = new UIProgressListener() {
            @Override
            public void onUIProgress(long bytesRead, long contentLength, boolean done) {

                LogUtils.logError("TAG", "bytesRead:" + bytesRead);
                LogUtils.logError("TAG", "contentLength:" + contentLength);
                LogUtils.logError("TAG", "done:" + done);
                if (contentLength != -1) {
                    LogUtils.logError("TAG", (100 * bytesRead) / contentLength + "% done");
                }
                LogUtils.logError("TAG", "================================");
                downloadProgressBar.setProgress((int) ((100 * bytesRead) / contentLength));
            }
        };

        /**
         * 构造需要下载的文件的请求
         */
        final Request request = new Request.Builder()
                .url(fileUrl)
                .build();
        
        // The call goes out on the client returned by ProgressHelper, which is given
        // progressResponseListener so that it receives byte counts as the response arrives.
        ProgressHelper.addProgressResponseListener(CLIENT, progressResponseListener)
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.logError("TAG", e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body into memory and closes it; the content is
                        // only logged and is not saved to a file.
                        LogUtils.logError("TAG", response.body().string());

                    }
                });
    }

    /**
     * 显示下载进度的文件下载
     */
    public void downloadWithListener(String fileUrl,UIProgressListener uiProgressResponseListener,Callback callback) {
        // The caller supplies both pieces: its listener receives progress, and its callback must
        // handle the response, including reading or closing the body.
        final Request request = new Request.Builder()
                .url(fileUrl)
                .build();
        ProgressHelper.addProgressResponseListener(CLIENT, uiProgressResponseListener)
                .newCall(request)
                .enqueue(callback);
    }

    /**
     * 构建一个文件上传的请求
     */
    @Override
    public Request buildUploadRequest(Context context, String fileUrl, String actionUrl, String fileName, String arrayBuffer) {
        // fileUrl is treated as a local file path, not a URL. The file is read only when the
        // request body is written, which happens after the caller enqueues or executes the
        // returned request.
        File file = new File(fileUrl);
        MediaType MEDIA_TYPE_MARKDOWN
                = MediaType.parse("text/x-markdown; charset=utf-8");
        /**
         * 对文件上传操作的进度监听，用于在控制台输出上传进度,与下面的功能相同只是在网络线程中运行
         */
        ProgressListener progressResponseListener = new ProgressListener() {
            @Override
            public void onProgress(long bytesWrite, long contentLength, boolean done) {
                LogUtils.logError("TAG","bytesWrite:" + bytesWrite);
                LogUtils.logError("TAG","contentLength" + contentLength);
                LogUtils.logError("TAG",(100 * bytesWrite) / contentLength + " % done ");
                LogUtils.logError("TAG","done:" + done);
                LogUtils.logError("TAG","================================");


            }
        };

        /**
         * 显示进度
         */
        UIProgressListener uiProgressResponseListener = new UIProgressListener() {
            @Override
            public void onUIProgress(long bytesWrite, long contentLength, boolean done) {
                LogUtils.logError("TAG","bytesWrite:" + bytesWrite);
                LogUtils.logError("TAG","contentLength" + contentLength);
                LogUtils.logError("TAG",(100 * bytesWrite) / contentLength + " % done ");
                LogUtils.logError("TAG","done:" + done);
                LogUtils.logError("TAG","================================");

            }

            @Override
            public void onUIStart(long bytesRead, long contentLength, boolean done) {
                super.onUIStart(bytesRead, contentLength, done);
            }

            @Override
            public void onUIFinish(long bytesRead, long contentLength, boolean done) {
                super.onUIFinish(bytesRead, contentLength, done);
            }
        };
        // Two parts carry the same file. One is sent under the form name passed as fileName, with
        // the file's own name and no media type. The other is named another, with the fixed file
        // name another.dex, as application/octet-stream.
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType( MultipartBody.FORM)
                .addFormDataPart(fileName, file.getName(), RequestBody.create(null, file))
                .addPart(Headers.of("Content-Disposition",
                                "form-data; name=\"another\";filename=\"another.dex\""),
                        RequestBody.create(MediaType.parse("application/octet-stream"),
                                file))
                .build();
        // arrayBuffer is sent verbatim as the Token header. The multipart body is wrapped so that
        // uiProgressResponseListener is told of bytes written while the request is sent.
        return new Request.Builder()
                .url(actionUrl)
                .header("Token",arrayBuffer)
                .post(ProgressHelper.addProgressRequestListener(multipartBody, uiProgressResponseListener))
                .build();
    }
    /**
     * Builds a one-part form upload under the field name imgData, using the file's own name and
     * the text/x-markdown type, with no progress listener; the request is returned unsent.
     */
    public Request buildImageUploadRequest(String fileUrl, String actionUrl) {
        File file = new File(fileUrl);
        String filename = file.getName();
        MediaType MEDIA_TYPE_MARKDOWN
                = MediaType.parse("text/x-markdown; charset=utf-8");
        //创建RequestBody对象
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType( MultipartBody.FORM)
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"imgData\"; filename=\""+filename + "\""),
                        RequestBody.create(MEDIA_TYPE_MARKDOWN, file))
                .build();
        return new Request.Builder()
                .url(actionUrl)
                .post(multipartBody)
                .build();
    }


}
