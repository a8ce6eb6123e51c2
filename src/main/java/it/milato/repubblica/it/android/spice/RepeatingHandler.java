/*
 * Runs a handle's request on an Android Handler, either once or repeatedly at a fixed interval.
 * Each message runs the request through the listener's SpiceManager. A message's arg1 of 1
 * schedules the next message after mRepetitionTimeInMills. stop clears the queue and sets a flag,
 * so a message built afterwards carries 0 and the chain ends.
 */
package it.milato.repubblica.it.android.spice;

import android.os.Handler;
import android.os.Message;

import com.octo.android.robospice.SpiceManager;

import de.akquinet.android.androlog.Log;

public class RepeatingHandler<RESULT> extends Handler {
    private final EnqueingPendingRequestListener<RESULT> mListener;
    private final long mRepetitionTimeInMills;
    /**
     * Checked when each message is built, so a handler that is already running cannot schedule
     * another round after stop.
     */
    private boolean isStopping;

    public RepeatingHandler(EnqueingPendingRequestListener<RESULT> listener, long repetitionTimeInMills) {
        mListener = listener;
        mRepetitionTimeInMills = repetitionTimeInMills;
        isStopping = false;
    }

    @Override
    public void handleMessage(Message msg) {
        RequestHandle<RESULT> requestHandle = mListener.getRequestHandle();
        SpiceManager spiceManager = mListener.getSpiceManager();
        Log.i("Executing: " + requestHandle.urlString + " and repeating after " + mRepetitionTimeInMills + " milliseconds.");
        spiceManager.execute(requestHandle.request, requestHandle.cacheKey, -1L, mListener);
        // Only messages from start, or from the rescheduling below, carry 1. Messages from once
        // carry 0 and run a single time.
        boolean shouldRepeat = msg.arg1 == 1;
        if (shouldRepeat) {
            sendMessageDelayed(buildMessage(true), mRepetitionTimeInMills);
        }
    }

    private Message buildMessage(boolean repeatNext) {
        final Message message = new Message();
        // Example: after stop, buildMessage(true) still yields 0 until start resets the flag.
        message.arg1 = repeatNext && !isStopping ? 1 : 0;
        return message;
    }

    public void once() {
        Log.i("RepeatingHandler will execute once for: " + mListener.getRequestHandle().urlString);
        sendMessage(buildMessage(false));
    }

    public void start() {
        isStopping = false;
        // Each call begins its own chain of messages. stop ends every chain queued on this
        // handler.
        sendMessage(buildMessage(true));
        Log.i("RepeatingHandler started for: " + mListener.getRequestHandle().urlString);
    }

    public void stop() {
        isStopping = true;
        // A null token removes every pending message and callback on this handler.
        removeCallbacksAndMessages(null);
        Log.i("RepeatingHandler stopped for: " + mListener.getRequestHandle().urlString);
    }
}
