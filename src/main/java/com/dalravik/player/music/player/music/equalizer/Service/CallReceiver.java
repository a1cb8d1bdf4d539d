package com.dalravik.player.music.player.music.equalizer.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Each broadcast registers a new call-state listener on the shared player. It pauses the player
 * while a call rings or is off-hook, and starts it again when the line goes idle.
 */
public class CallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("Call");

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        CustomPhoneStateListener phoneListener = new CustomPhoneStateListener();
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private class CustomPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    //Incoming call
                    try {
                        System.out.println("Call pause");
                        MyNotificationService.mediaPlayer.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //A call is dialing, active or on hold
                    try {
                        System.out.println("Call pause offhook");
                        MyNotificationService.mediaPlayer.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Starts playback on idle whether or not it was playing before the call. The catch
                // covers a player that cannot start in its current state.
                case TelephonyManager.CALL_STATE_IDLE:
                    //When Call in End / Cut / Not Answer
                    try {
                        System.out.println("Call start");
                        MyNotificationService.mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }
}
