// A stand-in for the UpYun cloud image upload, which can't be had here: it posts the file
// (Base64 in a form) to the backend replacement's /fd/upload, which stores it and answers its URL;
// onUpLoadOverOk receives that URL.
package com.galrarix.lib.base.image.upyun;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.galrarix.lib.base.manage.RCSDKManage;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public final class UploadImage {

    public interface UploadListener {
        void onUpLoadOverOk(String resposeCode, int code, int allCount);

        void onUpLoadOverError();

        void onProgressListener(int progress);
    }

    private UploadImage() {
    }

    public static void upload(final String path, final UploadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    File file = new File(path);
                    byte[] bytes = new byte[(int) file.length()];
                    FileInputStream in = new FileInputStream(file);
                    for (int at = 0, n; at < bytes.length && (n = in.read(bytes, at, bytes.length - at)) > 0; at += n) {
                    }
                    in.close();
                    Map<String, String> form = new HashMap<>();
                    form.put("name", file.getName());
                    form.put("data", Base64.encodeToString(bytes, Base64.NO_WRAP));
                    JSONObject reply = new JSONObject(RCSDKManage.getInstance().post("/fd/upload", form));
                    url = reply.getJSONObject("result").getString("url");
                } catch (Exception e) {
                    url = null;
                }
                final String result = url;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onUpLoadOverError();
                        } else {
                            listener.onProgressListener(100);
                            listener.onUpLoadOverOk(result, 0, 1);
                        }
                    }
                });
            }
        }).start();
    }
}
