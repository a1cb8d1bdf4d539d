/*
 * Shows a policy page in a WebView when the device reports a connected network, and otherwise only
 * a short toast; getConnectedNetworkType supplies that check.
 */
package com.dalravik.player.music.player.music.equalizer.Activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalravik.player.music.player.music.equalizer.R;

public class PrivacyPolicyActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        findViewById(R.id.backArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.webview);

        // "not" is the sentinel from getConnectedNetworkType for no connected network.
        if (!getConnectedNetworkType().equals("not")) {
            // With no connection the WebView is left empty and the screen stays open until the
            // back arrow is pressed.
            webView.loadUrl("https://policy.example/privacy/view/placeholder");

        } else {
            Toast.makeText(this, "No network available", Toast.LENGTH_SHORT).show();
        }
    }

    //Method to get the Network State
    public String getConnectedNetworkType() {
        try {
            // Returns the type name of the first entry in getAllNetworkInfo whose state is
            // CONNECTED, such as "WIFI" or "MOBILE"; "not" comes back when there is none, when the
            // service is missing, or when any call throws.
            ConnectivityManager connMgr = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo[] infoAvailableNetworks = connMgr.getAllNetworkInfo();
                if (infoAvailableNetworks != null) {
                    for (NetworkInfo network : infoAvailableNetworks) {
                        if (network.getState() == NetworkInfo.State.CONNECTED) {
                            Log.d("Network", "NETWORKnAME: " + network.getTypeName());
                            return network.getTypeName();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onCreate compares against this exact string, so the two must stay in step.
        return "not";
    }
}
