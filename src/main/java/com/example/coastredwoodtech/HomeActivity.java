package com.example.coastredwoodtech;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.example.coastredwoodtech.fragment.HomeFragment;
import com.example.coastredwoodtech.service.HeartbeatService;
import com.example.coastredwoodtech.util.EmptyClient;

/**
 * The launcher: shows the home screen for the signed-in user (the user_name preference) and keeps
 * the server connection alive through HeartbeatService.
 */
public class HomeActivity extends AppCompatActivity implements HomeFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EmptyClient.setContext(getApplicationContext());
        EmptyClient.set_user(PreferenceManager.getDefaultSharedPreferences(this).getString("user_name", ""));
        // closeWebSocket in onDestroy stops the heartbeat; a service that has not stopped yet
        // would not set the flag again in its onCreate
        HeartbeatService.setStartHeartbeatFlag(true);
        startService(new Intent(this, HeartbeatService.class));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, HomeFragment.newInstance("", ""))
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EmptyClient.closeWebSocket();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
