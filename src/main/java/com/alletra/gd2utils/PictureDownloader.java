/*
 * Downloads one picture over HTTP on a background thread, writes it under the app's external files
 * directory, and then, on the main thread, reports the saved path to the native side through
 * AndroidNDKHelper. doInBackground stores the local name, reply message and tag in fields, because
 * onPostExecute only receives the File and needs them to build the reply. An AsyncTask executes
 * only once, so each download needs a new instance.
 */
package com.alletra.gd2utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a picture into getExternalFilesDir("") and tells the native side. Parameters: local
 * name, URL, reply message name, and optionally a tag. The reply carries "icon_path" and either
 * "tag" (when given) or "uid" (the local name), as the callers' cached-file replies do. A failed
 * download sends nothing.
 */
public class PictureDownloader extends AsyncTask<String, Void, File> {

    private final Activity activity;
    private String replyMessage;
    private String localName;
    private String tag;

    public PictureDownloader(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected File doInBackground(String... params) {
        // params must hold at least three entries; a shorter array throws here, outside the try,
        // before any download starts.
        localName = params[0];
        replyMessage = params[2];
        tag = params.length > 3 ? params[3] : null;
        // The local name is appended to the path as given; a name that cannot be opened for
        // writing fails at the FileOutputStream inside the try.
        File picture = new File(activity.getExternalFilesDir("").getAbsolutePath() + "/" + localName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[1]).openConnection();
            connection.setInstanceFollowRedirects(true);
            // Any status other than 200 ends the task with no file written, so no reply is sent.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("PictureDownloader", "Bad response " + connection.getResponseCode() + " for " + params[1]);
                return null;
            }
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(picture);
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at the end of the stream, which stops the copy loop.
            while ((len = input.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }
            output.close();
            input.close();
            return picture;
        } catch (Exception e) {
            Log.e("PictureDownloader", "Could not download " + params[1], e);
            // Removes any partly written file; returning null then makes onPostExecute send
            // nothing.
            picture.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File picture) {
        if (picture == null) {
            return;
        }
        JSONObject reply = new JSONObject();
        try {
            reply.put("icon_path", picture.getAbsolutePath());
            if (tag != null) {
                reply.put("tag", tag);
            } else {
                reply.put("uid", localName);
            }
        } catch (JSONException e) {
            // A failed put is only logged, and the reply is still sent, possibly missing keys.
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters(replyMessage, reply);
    }
}
