/*
 * Plays short game sound effects through a SoundPool and looping background music through a single
 * MediaPlayer. playSound builds the pool lazily and loads five effects, keyed 1 to 5 in soundIds,
 * and each play* method maps one game event to one key. playBgMusic picks a track from bgMusicIds
 * and changes it when the caller's key differs from the key stored in DataHolder;
 * createMediaPlayer replaces any previous player. stop() releases both the pool and the player,
 * and a later playSound builds the pool again.
 */
package com.pelrimex.core;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.xy.lib.util.DataHolder;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.RandomUtils;
import com.xy.lib.util.StringUtils;
import com.pelrimex.hizhua.R;
import com.pelrimex.listener.MediaListener;

import java.util.HashMap;

public class SoundManager {

    private SoundPool soundPool;
    /**
     * Maps the keys 1 to 5 to the sample ids that SoundPool.load returned.
     */
    private HashMap<Integer, Integer> soundIds;
    private Context context;
    /**
     * Stream of the most recent effect; stop() stops it only when it is non-zero.
     */
    private int streamId;
    private final String TAG;
    private MediaListener listener = null;
    private MediaPlayer mediaPlayer;
    /**
     * Static, so the current track is shared by every instance; 0 means no track has been picked
     * yet.
     */
    private static int currentBgMusicId;
    private static int[] bgMusicIds = {
            R.raw.va,
            R.raw.bk_2,
            R.raw.bk_3
    };

    private final MediaListener emptyListener = new MediaListener() {
        @Override
        public void onMediaCompletion() {

        }

        @Override
        public void onMediaError() {

        }
    };

    public SoundManager(Context context) {
        TAG = this.getClass().getSimpleName();
        soundIds = new HashMap<Integer, Integer>();
        this.context = context;

    }

    public void initMusic() {
        // Allows at most 10 streams at once on the music stream type; below Lollipop the legacy
        // constructor is used instead, with a load listener that only logs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder spb = new SoundPool.Builder();
            spb.setMaxStreams(10);
            AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
            attributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            spb.setAudioAttributes(attributesBuilder.build());
            soundPool = spb.build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                    LogUtils.error(TAG, "sampleId:" + sampleId);
                }
            });
        }

        // If any load throws, the pool is set to null, so playSound logs the error instead of
        // playing.
        soundIds.clear();
        try {
            soundIds.put(1, soundPool.load(context, R.raw.sound_go, 1));
            soundIds.put(2, soundPool.load(context, R.raw.sound_grab, 1));
            soundIds.put(3, soundPool.load(context, R.raw.sound_grab_success, 1));
            soundIds.put(4, soundPool.load(context, R.raw.sound_grab_fail, 1));
            soundIds.put(5, soundPool.load(context, R.raw.lucky, 1));
        } catch (Exception ex) {
            soundPool = null;
            ex.printStackTrace();
        }
    }

    /**
     * Releases the previous player first so only one exists at a time; the new player loops, and
     * its two callbacks read the listener field, not the argument.
     */
    public MediaPlayer createMediaPlayer(MediaListener mediaListener, int musicId) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(context, musicId);
        mediaPlayer.setLooping(true);
        listener = mediaListener;
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null)
                    listener.onMediaError();
                // Returning false marks the error as not handled, so MediaPlayer also calls the
                // completion listener.
                return false;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null)
                    listener.onMediaCompletion();
            }
        });
        return mediaPlayer;
    }


    private void pickNextBgMusic() {
        int i = RandomUtils.randomInt(0, bgMusicIds.length);
        // Avoids repeating the current track: when the random index hits it, the last index takes
        // the previous entry and any other index takes the next one, e.g. a current bgMusicIds[2]
        // with i of 2 gives bgMusicIds[1].
        if (currentBgMusicId != bgMusicIds[i]) {
            currentBgMusicId = bgMusicIds[i];
        } else {
            if (i == bgMusicIds.length - 1) {
                currentBgMusicId = bgMusicIds[i - 1];
            } else if (i == 0) {
                currentBgMusicId = bgMusicIds[i + 1];
            } else
                currentBgMusicId = bgMusicIds[i + 1];
        }
    }

    public void stop() {
        if (soundPool != null) {
            try {
                if (streamId != 0)
                    soundPool.stop(streamId);
                // Released pools can't be reused; the field is nulled so the next playSound builds
                // a fresh one.
                soundPool.release();
                soundPool = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void playSound(int sound) {
        // Builds the pool on first use or after stop(); the second null check catches a failed
        // load.
        if (soundPool == null)
            initMusic();
        if (soundPool == null) {
            LogUtils.error(TAG, "init sound error");
            return;
        }
        // Plays at full volume on both channels, at priority 0, without looping and at normal
        // rate.
        streamId = soundPool.play(soundIds.get(sound), 1, 1, 0, 0, 1);
    }


    public void playReadyGo() {
        playSound(1);
    }

    public void playGrab() {
        playSound(2);
    }

    public void playGrabSuccess() {
        playSound(3);
    }

    public void playGrabFail() {
        playSound(4);
    }

    public void playLuckyBag() {
        playSound(5);
    }


    public void playBgMusic(String key) {
        // A track that is already playing is left alone, even when the key has changed.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            return;

        // pick another track when the caller's key changed since the last start
        if (currentBgMusicId == 0) {
            pickNextBgMusic();
        } else {
            // key1 is the key saved by the previous call under this class's TAG.
            String key1 = (String) DataHolder.getInstance().get(TAG);
            if (!StringUtils.equals(key, key1)) {
                pickNextBgMusic();
            }
        }

        DataHolder.getInstance().put(TAG, key);
        // Passing null leaves the listener field null, so completion and errors of background
        // music are not reported.
        MediaPlayer mp = createMediaPlayer(null, currentBgMusicId);
        mp.start();
    }
}
