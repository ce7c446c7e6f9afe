/*
 * Plays one audio source, either a file path or a content Uri, through a single MediaPlayer that
 * is created lazily and thrown away on stop. The first play() sets the source, prepares
 * synchronously and starts; after pause() a later play() just resumes the same prepared player.
 * stop() releases the player and clears both flags, so the next play() builds a new player and
 * loads the source again. When a track ends, the player stops itself before the caller's listener
 * is told.
 */
package com.zenretix.likeStudy.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

public class AudioPlayer 
{
    private MediaPlayer mMediaPlayer;

    private Uri mUri;
    
    private String mPath;

    private Context context;
    
    /**
     * True once the current player has been prepared and started; play() uses it to choose between
     * resuming and loading, and stop() uses it to decide whether MediaPlayer.stop() is allowed.
     */
    private boolean isPlayed = false;
    
    /**
     * Tracks whether the caller last started or paused playback; pause() and stop() clear it,
     * play() sets it.
     */
    private boolean isPlaying =false;
    
    public AudioPlayer(Context context, Uri uri)
    {
        this.context = context;
        this.mUri = uri;
        mMediaPlayer = new MediaPlayer();
    }
    
    public AudioPlayer(String path)
    {
    	this.mPath = path;
    	mMediaPlayer = new MediaPlayer();
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) 
    {
        this.onCompletionListener = onCompletionListener;
    }

    public void play()
    {
        // Resume branch: a paused, already prepared player is restarted without setting the source
        // again.
        if (isPlayed && mMediaPlayer != null) {
            mMediaPlayer.start();
            isPlaying =true;
        } else {

            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            try {
                // A path wins over a Uri when both are set; with neither, play() returns and the
                // new player stays unprepared.
                if(mPath !=null){
                	  mMediaPlayer.setDataSource(mPath);
                }else if (mUri != null){
                	  mMediaPlayer.setDataSource(context, mUri);
                }else{
                	return;
                }
                
                	  
                // prepare() blocks the calling thread until the source is ready.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                isPlayed = true;
                isPlaying =true;
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        // Stopping first means the listener sees a released player with isPlaying
                        // false, so a play() made from the listener starts fresh.
                        stop();
                        
                        if (onCompletionListener != null)
                        {
                            onCompletionListener.onCompletion(AudioPlayer.this);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // Releases the half-set player, so the next play() starts from a fresh one.
                stop();
            }
        }
    }

    public void stop()
    {
        if (mMediaPlayer != null) {
            // Only a player that was prepared and started may be stopped; any other is just released.
            if (isPlayed) mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            isPlayed = false;
            isPlaying =false;
        }
    }

    public void pause()
    {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPlaying =false;
        }
    }
    
    private OnCompletionListener onCompletionListener;

    public interface  OnCompletionListener 
    {
        void onCompletion(AudioPlayer player);
    }

    public boolean isPlaying() 
    {
    	 Log.w("peach", "isPlaying:" + isPlaying);
        return isPlaying;
    }
    
    /**
     * Only stores the source; it is read when play() next loads, so during a pause play() still
     * resumes the old one.
     */
    public void setDataSource(String path) {
		this.mPath = path;
	}

	public void setDataSource(Uri uri) {
		this.mUri = uri;
	}
	
}
