/*
 * Plays 16-bit mono PCM at 8000 Hz through a streaming AudioTrack: construct it, call start, pass
 * sample buffers to feedPackets, then call stop. An exception while creating, starting or writing
 * sets mTrack to null. After that every method skips its work, so playing again needs a new
 * instance.
 */
package com.branotro.MobileCMSLib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AudioStreamer
{
    private AudioTrack mTrack = null;
    private boolean mIsRunning = false;

    public AudioStreamer()
    {
        try {
            // The 8000-byte buffer holds 4000 16-bit samples, which is half a second at 8000 Hz.
            mTrack = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        8000, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, 8000, AudioTrack.MODE_STREAM);
        }
        catch(Exception e)
        {
            Log.e("DORDATIX", "AUDIO TRACK CREATE ERROR");
            mTrack = null;
        }
    }

    public void start()
    {
        if(mTrack != null)
        {
            try {
                // Flushing before play drops samples still queued from an earlier run.
                mTrack.flush();
                mTrack.play();
                mIsRunning = true;
            }
            catch(Exception e)
            {
                Log.e("DORDATIX", "AUDIO TRACK PLAYBACK ERROR");
                mTrack = null;
                mIsRunning = false;
            }
        }
    }

    public void stop()
    {
        if(mTrack != null)
        {
            mTrack.flush();
            mTrack.stop();
            mIsRunning = false;
        }
    }

    public boolean isRunning()
    {
        return mIsRunning;
    }

    public void feedPackets(short[] buffer)
    {
        if(mTrack != null)
        {
            try {
                // A null buffer makes buffer.length throw inside the try, which also drops the
                // track.
                mTrack.write(buffer, 0, buffer.length);
            }
            catch(Exception e)
            {
                Log.e("DORDATIX", "AUDIO TRACK write ERROR");
                mTrack = null;
                mIsRunning = false;
            }
        }
    }
}
