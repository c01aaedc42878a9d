/*
 * Lazily creates one shared MediaPlayer and returns that same player to every later caller.
 */
package com.belroria.app.activity.chatclass.util;

import android.media.MediaPlayer;

public class MediaPlayUtil {
    private static MediaPlayer mediaPlayer;
    public static MediaPlayer getinstance(){
        if(mediaPlayer==null){
            mediaPlayer=new MediaPlayer();
        }
        return  mediaPlayer;
    }
}
