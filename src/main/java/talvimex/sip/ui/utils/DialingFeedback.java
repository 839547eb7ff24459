/*
 * Plays a short key tone and/or vibration for each dial-pad press, following the user's tone and
 * vibrate preferences and the phone's ringer mode. resume re-reads both preferences and the ringer
 * mode. When tones are on it creates the ToneGenerator and stop timer, and when they are off it
 * releases them through pause. giveFeedback calls resume on every press, so a changed preference
 * takes effect at the next key. Each started tone is stopped by a StopTimerTask on the timer
 * thread, so every access to the generator and timer holds toneGeneratorLock.
 */
package talvimex.sip.ui.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

import talvimex.sip.utils.CallBackPreferencesWrapper;

public class DialingFeedback {
    /**
     * Generator used to play the dial press tones.
     */
    private ToneGenerator toneGenerator = null;
    /**
     * Lock for the tone generator.
     */
    private Object toneGeneratorLock = new Object();
    private Context context;
    private boolean inCall;
    private int toneStream;
    private CallBackPreferencesWrapper prefsWrapper;

    /**
     * Timer for stopping the tone playback after a short delay.
     */
    private Timer mDTMFStopTimer = null;

    // Vibration (haptic feedback) for dialer key presses.
    private Vibrator mVibrator;
    /**
     * Ringer mode as read by the last resume; giveFeedback and hapticFeedback branch on it.
     */
    private int ringerMode;

    // Vibration length in mSec
    private static final int VIBRATE_LENGTH = 50;

    // Length of each DTMF tone
    private static final int DTMF_TONE_LENGTH_MS = 150;
    /**
     * ToneGenerator volume as a percentage of the stream's maximum, here 80 of 100.
     */
    private static final int DTMF_RELATIVE_VOLUME = 80;
    private boolean dialPressTone = false;
    private boolean dialPressVibrate = false;

    public DialingFeedback(Context context, boolean isInCall) {
	super();
	this.context = context;
	inCall = isInCall;
	// Fixed at construction: the voice-call stream during a call, otherwise the music stream.
	toneStream = inCall ? AudioManager.STREAM_VOICE_CALL :
			      AudioManager.STREAM_MUSIC;
        prefsWrapper = CallBackPreferencesWrapper.getInstance();
    }

    /**
     * lazy evaluate variables
     */
    public void resume() {
        dialPressTone = prefsWrapper.dialPressTone();
        dialPressVibrate = prefsWrapper.dialPressVibrate();

        if (dialPressTone) {
            synchronized (toneGeneratorLock) {
                if (mDTMFStopTimer == null) {
                    mDTMFStopTimer = new Timer("Dialtone-timer");
                }
                if (toneGenerator == null) {
                    // ToneGenerator can throw RuntimeException when the audio system can't create
                    // it; the field then stays null, giveFeedback skips the tone, and vibration
                    // still works.
                    try {
                        toneGenerator = new ToneGenerator(toneStream, DTMF_RELATIVE_VOLUME);
                    } catch (RuntimeException e) {
                        toneGenerator = null;
                    }
                }
            }
        } else {
            // Tones are off, so any generator and timer left from an earlier resume are released.
            pause();
        }

        if (dialPressVibrate) {
            if (mVibrator == null) {
                mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
        } else {
            // Vibration is off; the dialPressVibrate checks keep this null field from being used.
            mVibrator = null;
        }
        ringerMode = ((AudioManager)
                   context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    public void pause() {
        synchronized (toneGeneratorLock) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
            if (mDTMFStopTimer != null) {
                mDTMFStopTimer.cancel();
                mDTMFStopTimer.purge();
                mDTMFStopTimer = null;
            }
        }
    }
    public void giveFeedback(int tone) {
        resume();
        // Vibrate mode gives vibration only, normal mode gives vibration and tone, and silent mode
        // matches neither case, so it gives nothing.
        switch (ringerMode) {
        case AudioManager.RINGER_MODE_VIBRATE:
            if (dialPressVibrate) {
                mVibrator.vibrate(VIBRATE_LENGTH);
            }
            break;
        case AudioManager.RINGER_MODE_NORMAL:
            if (dialPressVibrate) {
                mVibrator.vibrate(VIBRATE_LENGTH);
            }
            if (dialPressTone) {
                synchronized (toneGeneratorLock) {
                    if (toneGenerator == null) {
                        // Generator creation failed in resume, so there is no tone to play.
                        return;
                    }
                    // Start the new tone (will stop any playing tone)
                    toneGenerator.startTone(tone);
                    // Schedule a task to run after DTMF_TONE_LENGTH_MS ms to stop the tone.
                    mDTMFStopTimer.schedule(new StopTimerTask(), DTMF_TONE_LENGTH_MS);
                }
            }
        }
    }

    /**
     * Uses the flags, vibrator and ringer mode from the last resume without reading them again.
     */
    public void hapticFeedback() {
                if (dialPressVibrate && (ringerMode != AudioManager.RINGER_MODE_SILENT)) {
                    mVibrator.vibrate(VIBRATE_LENGTH);
                }
        }

    class StopTimerTask extends TimerTask {
        @Override
        public void run() {
            // Stop Dialtone playback
            synchronized (toneGeneratorLock) {
                // pause may have released the generator just before this runs on the timer thread;
                // holding the lock and checking for null keeps it from touching a released
                // generator.
                if (toneGenerator == null) {
                    return;
                }
                toneGenerator.stopTone();
            }
        }
    }
}
