/*
 * Tests the network helpers against the test server: FileTransferImpl builds upload requests and
 * runs downloads with progress callbacks, and OkHttpRequest builds and enqueues POSTs. Progress
 * logging is checked through Robolectric's captured log, which logged scans for INFO lines under
 * the tag "TAG".
 */
package com.galvanor.wrongnote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Log;
import com.alibaba.fastjson.JSON;
import com.galvanor.wrongnote.bean.SubjectBean;
import com.galvanor.wrongnote.bean.UpFileBean;
import com.galvanor.wrongnote.dao.OkHttpRequest;
import com.galvanor.wrongnote.dao.daoImpl.FileTransferImpl;
import com.galvanor.wrongnote.mode.listener.impl.UIProgressListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class FileTransferTest extends AppTestBase {

    /**
     * The match must be exact, so upload's "100 % done " needs its spaces and trailing blank.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
            if (item.type == Log.INFO && item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void uploadsAFileWithProgressAndTheImageUploadToo() throws Exception {
        byte[] bytes = new byte[50_000];
        // A seeded Random fills the same 50,000 bytes on every run.
        new Random(7).nextBytes(bytes);
        File file = File.createTempFile("answer", ".amr");
        Files.write(file.toPath(), bytes);
        FileTransferImpl transfer = new FileTransferImpl();
        // Arguments in order: context, file path, upload URL, the "voice" type and the token sent
        // as the Token header.
        Request request = transfer.buildUploadRequest(RuntimeEnvironment.getApplication(), file.getPath(),
                server.url() + "/api/common/file/upload", "voice", "token-1");
        assertEquals("token-1", request.header("Token"));
        // execute runs synchronously on the shared client. Progress log lines can arrive later,
        // hence the waitFor below.
        Response response = FileTransferImpl.CLIENT.newCall(request).execute();
        UpFileBean uploaded = JSON.parseObject(response.body().string(), UpFileBean.class);
        assertEquals(1, uploaded.getCode());
        // The server answers with a URL of the form base + "/files/" + id.
        assertEquals(server.url() + "/files/" + uploaded.getId(), uploaded.getUrl());
        assertArrayEquals(bytes, server.file(uploaded.getId()));
        waitFor("upload progress done", () -> logged("done:true") && logged("100 % done "));

        // The image upload takes neither a type nor a token.
        request = transfer.buildImageUploadRequest(file.getPath(), server.url() + "/api/common/file/upload");
        UpFileBean image = JSON.parseObject(FileTransferImpl.CLIENT.newCall(request).execute().body().string(), UpFileBean.class);
        assertEquals(1, image.getCode());
        assertArrayEquals(bytes, server.file(image.getId()));
    }

    @Test
    public void downloadsWithProgress() throws Exception {
        byte[] expected = Files.readAllBytes(new File("stubs/img/figure.png").toPath());
        String url = server.url() + "/img/figure.png";
        AtomicReference<byte[]> body = new AtomicReference<>();
        long[] last = new long[3];   // bytes, length, times c was called
        // onUIProgress keeps the latest bytes and length, and onUIStart counts its calls.
        new FileTransferImpl().downloadWithListener(url, new UIProgressListener() {
            @Override
            public void onUIProgress(long bytes, long contentLength, boolean done) {
                last[0] = bytes;
                last[1] = contentLength;
            }

            @Override
            public void onUIStart(long bytes, long contentLength, boolean done) {
                last[2]++;
            }
        }, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                body.set(response.body().bytes());
            }
        });
        // The test waits for both the body and a final progress equal to the file's full length.
        waitFor("download", () -> body.get() != null && last[0] == expected.length);
        assertArrayEquals(expected, body.get());
        assertEquals(expected.length, last[1]);
        // onUIStart fires once per download.
        assertEquals(1, last[2]);

        // The plain download only logs: "100% done" without a space, then "done:true".
        new FileTransferImpl().downloadFile(url);
        waitFor("logged download", () -> logged("100% done") && logged("done:true"));
    }

    @Test
    public void okHttpRequestSendsThePostsItBuilds() throws Exception {
        FormBody form = new FormBody.Builder().add("studentId", "139").build();
        String url = server.url() + "/api/common/book/getSubjectList";
        // Both builders produce POSTs.
        assertEquals("POST", OkHttpRequest.buildRequestWithBody(url, form).method());
        Request request = OkHttpRequest.buildPostRequest(url, form);
        assertEquals("POST", request.method());
        AtomicReference<String> answer = new AtomicReference<>();
        // enqueue runs off the test thread. A failure stores the exception text, so the wait still
        // ends and the parse below fails visibly.
        OkHttpRequest.getInstance().enqueueRequest(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.set(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                answer.set(response.body().string());
            }
        });
        waitFor("answer", () -> answer.get() != null);
        // Student 139 has six subjects on the server.
        assertEquals(6, JSON.parseObject(answer.get(), SubjectBean.class).getList().size());
    }
}
