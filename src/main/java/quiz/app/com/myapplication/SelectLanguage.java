/*
 * Stores the player's language as the boolean "Hindi_Selected" in the default preferences and
 * moves on to CurrentGame, which reads it. Back leads to Home_Screen_Activity instead.
 */
package quiz.app.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Language choice for a player who is not logged in: the choice is stored as "Hindi_Selected",
 * which CurrentGame reads, and CurrentGame opens.
 */
public class SelectLanguage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_language);

        // One listener serves both buttons and tells them apart by view id.
        View.OnClickListener choose = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is true only for the Hindi button, so choosing English overwrites an
                // earlier Hindi choice with false. commit writes synchronously, before CurrentGame
                // starts.
                PreferenceManager.getDefaultSharedPreferences(SelectLanguage.this).edit()
                        .putBoolean("Hindi_Selected", view.getId() == R.id.hindi_button).commit();
                startActivity(new Intent(SelectLanguage.this, CurrentGame.class));
                finish();
            }
        };
        findViewById(R.id.english_button).setOnClickListener(choose);
        findViewById(R.id.hindi_button).setOnClickListener(choose);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Home_Screen_Activity.class));
        finish();
    }
}
