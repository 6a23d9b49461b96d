/*
 * Reports profile pictures to native code through onPictureReady. A user id whose file already
 * exists in the external files directory is reported at once with its path. Any other id is
 * queued, and a timer downloads queued pictures one at a time. The queue, the one-time scheduling
 * and the saved activity are static state shared by addPicture, clear and the timer task.
 */
package com.alletra.goblindefenders2;

import android.app.Activity;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;
import com.alletra.gd2utils.PictureDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureManager {

    /**
     * Each tick starts at most one download and removes the head of the queue, so three queued ids
     * all start within about three seconds.
     */
    static final TimerTask loader = new TimerTask()
    {
        @Override
        public void run()
        {
            // The game thread adds to and clears the queue, so the tick holds the same lock.
            synchronized (PictureManager.class) {
                if(objectsList.size() <= 0){
                    return;
                }
                String userID =  (objectsList.get(0));
                String url = "http://graph.facebook.com/" + userID + "/picture?width=50&height=50";
                PictureDownloader pictDL = new PictureDownloader(context);
                pictDL.execute(new String[] { userID, url, "onPictureReady"});
                if(objectsList != null && objectsList.size() > 0)
                    objectsList.remove(0);
            }

        }
    };


    static Timer timer = new Timer();
    static boolean scheduled;
    static List<String> objectsList = new ArrayList<String>();
    static Activity context;

    /**
     * An id that is already waiting is ignored. The first miss schedules the timer: a 100 ms
     * delay, then a tick every 1000 ms.
     */
    public static final synchronized void addPicture(final String userID, final Activity context2) {
        context = context2;
        File icon = new File(context.getExternalFilesDir("") .getAbsolutePath()+ "/"
                + userID);
        if (icon.exists()) {
            final JSONObject data = new JSONObject();
            try {
                data.put("icon_path", icon.getAbsolutePath());
                data.put("uid", userID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNDKHelper.SendMessageWithParameters("onPictureReady", data);

        }
        else
        {

            if(objectsList.contains(userID))
            {
                return;
            }
            objectsList.add(userID);
            if(!scheduled){
                timer.scheduleAtFixedRate(loader,100,1000);
                scheduled = true;
                Log.d("pm", "scheduled");
            }
        }
    }

    /**
     * Removes pending ids only. The timer keeps running and returns on an empty queue.
     */
    public static synchronized void clear(){
        objectsList.clear();
    }


}
