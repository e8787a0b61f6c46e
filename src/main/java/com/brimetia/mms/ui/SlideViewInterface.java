/*
 * Declares what a slide view must support beyond ViewInterface: showing or hiding named image,
 * text and video content, and starting, stopping, pausing and seeking audio and video playback.
 */
package com.brimetia.mms.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Map;

public interface SlideViewInterface extends ViewInterface {

    void setImage(String name, Bitmap bitmap);

    void setImageRegionFit(String fit);
    
    void setImageVisibility(boolean visible);

    void setText(String name, String text);

    void setTextVisibility(boolean visible);

    void setVideo(String name, Uri uri);

    void setVideoVisibility(boolean visible);

    /**
     * Unlike video, audio also takes a map of extra values alongside its Uri and name.
     */
    void setAudio(Uri uri, String name, Map<String, ?> extras);
    
    void startAudio();

    void startVideo();

    void stopAudio();

    void stopVideo();

    void pauseAudio();

    void pauseVideo();

    void seekAudio(int seekTo);

    void seekVideo(int seekTo);
}
