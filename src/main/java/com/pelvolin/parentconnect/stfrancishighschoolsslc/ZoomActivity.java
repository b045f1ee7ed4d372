package com.pelvolin.parentconnect.stfrancishighschoolsslc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Joins the meeting that the portal hands to startMeeting (extras meetingNo, password, userName).
 * No meeting SDK is served, so the meeting goes to the Zoom app, or the browser, through Zoom's
 * join link.
 */
public class ZoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String joinLink = "https://zoom.us/j/" + Uri.encode(intent.getStringExtra("meetingNo"))
                + "?pwd=" + Uri.encode(intent.getStringExtra("password"))
                + "&uname=" + Uri.encode(intent.getStringExtra("userName"));
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(joinLink)));
        // Finishing leaves no empty screen behind the opened app.
        finish();
    }
}
