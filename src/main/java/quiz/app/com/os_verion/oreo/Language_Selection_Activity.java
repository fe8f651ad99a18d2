/*
 * Shows the same language layout as SelectLanguage, but both buttons just open Server_Activity,
 * and back returns to Home_Screen_Activity.
 */
package quiz.app.com.os_verion.oreo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import quiz.app.com.myapplication.Home_Screen_Activity;
import quiz.app.com.myapplication.R;

/**
 * First step of the update flow: any language leads on to the server list.
 */
public class Language_Selection_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_language);

        // Nothing is stored here, unlike SelectLanguage, so the choice has no effect beyond moving
        // on.
        View.OnClickListener choose = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Language_Selection_Activity.this, Server_Activity.class));
                finish();
            }
        };
        findViewById(R.id.english_button).setOnClickListener(choose);
        findViewById(R.id.hindi_button).setOnClickListener(choose);
    }

    @Override
    public void onBackPressed() {
        // Finishing keeps this screen from staying under the home screen on the back stack.
        startActivity(new Intent(this, Home_Screen_Activity.class));
        finish();
    }
}
