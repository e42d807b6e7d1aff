/*
 * Posts a file and extra fields to a URL as one multipart request on OkHttp's background threads
 * and reports back on the main thread. uploadFile builds the body, posts initUpload to the main
 * looper, then enqueues the call. The callback turns a failed connection or unreadable body into
 * onUploadCancer, and any response into onUploadDone with code 1 and the url, or code 0 and a
 * message. One lazily created instance holds the client and the main-thread handler.
 */
package com.normelor.base.util.upload;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a file as multipart/form-data: every param as a field, the field "filetype" and the file
 * as part "file" (named params.get("filename") when given). The server answers
 * {"result":1,"data":{"url":...}} or {"result":0,"error":{"code":...,"msg":...}}.
 * The listener is called on the main thread.
 */
public class UploadTools {

    private static UploadTools uploadTools;

    private OkHttpClient client = new OkHttpClient();

    /**
     * Bound to the main looper, so every listener call runs on the main thread whichever thread
     * OkHttp calls back on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private UploadTools() {
    }

    public static UploadTools getInstance() {
        if (uploadTools == null) {
            uploadTools = new UploadTools();
        }
        return uploadTools;
    }

    public void uploadFile(String filePath, String url, Map<String, String> params, String fileType, OnUploadListener l) {
        uploadFile(new File(filePath), url, params, fileType, l);
    }

    public void uploadFile(final File file, String url, Map<String, String> params, final String fileType,
                           final OnUploadListener l) {
        // length() is 0 when the file does not exist; sizes above Integer.MAX_VALUE do not fit
        // this int cast.
        final int fileSize = (int) file.length();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // params must be non-null; an empty map adds no fields, and a "filename" entry is also
        // sent as an ordinary field.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        builder.addFormDataPart("filetype", fileType);
        // Example: params {"filename":"a.jpg"} with file /x/123.tmp names the part a.jpg; without
        // that key the part is 123.tmp.
        String fileName = params.containsKey("filename") ? params.get("filename") : file.getName();
        builder.addFormDataPart("file", fileName,
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = new Request.Builder().url(url).post(builder.build()).build();

        // Posted before enqueue, so initUpload is queued on the main looper ahead of anything the
        // callback posts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.initUpload(fileSize);
            }
        });
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onUploadCancer(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // string() reads the whole body and closes it; a read error is handled like a
                    // network failure, so the listener gets onUploadCancer instead of
                    // onUploadDone.
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                int code = 0;
                String message;
                // A non-2xx status keeps code 0 and reports e.g. "HTTP 500" without parsing the
                // body.
                if (!response.isSuccessful()) {
                    message = "HTTP " + response.code();
                } else {
                    try {
                        JsonObject obj = JsonParser.parseString(body).getAsJsonObject();
                        // A missing result, data, url, error or msg field, a non-object body or
                        // malformed JSON all raise RuntimeException subclasses and fall to the
                        // catch below with code 0.
                        if (obj.get("result").getAsInt() == 1) {
                            code = 1;
                            message = obj.getAsJsonObject("data").get("url").getAsString();
                        } else {
                            message = obj.getAsJsonObject("error").get("msg").getAsString();
                        }
                    } catch (RuntimeException e) {
                        // 返回的不是约定的格式
                        message = "上传失败";
                    }
                }
                // Copied into finals so the anonymous Runnable can capture them.
                final int responseCode = code;
                final String msg = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 有了应答，文件已全部发出
                        l.onUploadProcess(fileSize);
                        // onUploadProcess has just been given the full size, so the listener sees
                        // the upload complete and then the result; this class reports no partial
                        // progress.
                        l.onUploadDone(responseCode, msg, fileType);
                    }
                });
            }
        });
    }
}
