package com.dalravik.player.music.player.music.equalizer.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * The first broadcast registers one call-state listener on the shared player for the process. It
 * pauses the player while a call rings or is off-hook, and starts it again when the line goes idle
 * if the call paused it.
 */
public class CallReceiver extends BroadcastReceiver {
    private static CustomPhoneStateListener phoneListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("Call");

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneListener == null) {
            phoneListener = new CustomPhoneStateListener();
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private class CustomPhoneStateListener extends PhoneStateListener {
        private boolean pausedByCall;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    //Incoming call
                    try {
                        System.out.println("Call pause");
                        pausedByCall |= MyNotificationService.mediaPlayer.isPlaying();
                        MyNotificationService.mediaPlayer.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //A call is dialing, active or on hold
                    try {
                        System.out.println("Call pause offhook");
                        pausedByCall |= MyNotificationService.mediaPlayer.isPlaying();
                        MyNotificationService.mediaPlayer.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Starts playback on idle only when the call paused it. The catch covers a player
                // that cannot start in its current state.
                case TelephonyManager.CALL_STATE_IDLE:
                    //When Call in End / Cut / Not Answer
                    try {
                        System.out.println("Call start");
                        if (pausedByCall) {
                            MyNotificationService.mediaPlayer.start();
                        }
                        pausedByCall = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }
}
