/*
 * Shows the download layout; back returns to Server_Activity.
 */
package quiz.app.com.os_verion.oreo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import quiz.app.com.myapplication.R;

/**
 * Last step of the update flow: the download screen.
 */
public class Download_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_activity);
    }

    @Override
    public void onBackPressed() {
        // Back steps to the server list rather than out of the update flow.
        startActivity(new Intent(this, Server_Activity.class));
        finish();
    }
}
