package com.lordeza.object;

import android.app.Application;
import android.net.Uri;

public class VideoPath extends Application {

    static  String path;
    /**
     * Until setVideoPath runs, the getters return "" and null. The fields are static, so they last
     * for the process, not for one activity.
     */
    static boolean recorder;
    static  Uri UriVideo;

    /**
     * Sets video path.
     *
     * @param videoPath      the video path
     * @param capturedUriUri the video uri
     */
    public static void setVideoPath(String videoPath, Uri capturedUriUri) {

        recorder=true;
        VideoPath.path = videoPath;
        VideoPath.UriVideo=capturedUriUri;
    }

    /**
     * Gets video path.
     *
     * @return the video path
     */
    public static String getVideoPath() {
        if(recorder)
        return path;
        else return "";
    }

    /**
     * Gets video Uri.
     *
     * @return the video Uri
     */
    public static Uri getVideoUri() {
        if(recorder)
            return UriVideo;
        else return null;
    }
}
