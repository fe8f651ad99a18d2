/*
 * Reads the quiz that CurrentGame saved in the default preferences and plays it through
 * showQuestion once the agree button is pressed. question holds the index on screen. The answer
 * buttons and the timed_out runnable both move it on by one, and only a matching answer adds to
 * right_answers. showQuestion is the single place that cancels and re-arms the per-question timer,
 * and an index past the last question switches the screen to the score.
 */
package quiz.app.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the rules of the questions CurrentGame stored; once the player agrees, plays them one by
 * one. A question left for "current_q_timeout" seconds counts as wrong. After the last one the
 * score is shown with a button back to CurrentGame.
 */
public class QuizAgreement extends Activity {

    SharedPreferences prefs;
    TextView quiz_text;
    Button agree_button;
    Button[] option_buttons;
    /**
     * question stays -1 until the quiz starts; the agree button reads it to choose between
     * starting and leaving.
     */
    int question_count, current_q_timeout, question = -1, right_answers = 0;
    Handler handler = new Handler();
    /**
     * Moves on without touching right_answers.
     */
    Runnable timed_out = new Runnable() {
        @Override
        public void run() {
            showQuestion(question + 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_agreement);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Without stored values there are no questions, and each question would get 10 seconds.
        question_count = prefs.getInt("question_count", 0);
        current_q_timeout = prefs.getInt("current_q_timeout", 10);

        quiz_text = (TextView) findViewById(R.id.quiz_text);
        agree_button = (Button) findViewById(R.id.agree_button);
        option_buttons = new Button[]{(Button) findViewById(R.id.option_one), (Button) findViewById(R.id.option_two),
                (Button) findViewById(R.id.option_three), (Button) findViewById(R.id.option_four)};

        quiz_text.setText(question_count + " questions, " + current_q_timeout
                + " seconds for each.\nA question left unanswered counts as wrong.");
        agree_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the quiz this button starts it; on the score screen the same button
                // leaves.
                if (question < 0) {
                    showQuestion(0);
                } else {
                    onBackPressed();
                }
            }
        });

        View.OnClickListener answer = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's label is compared with the value stored under "ans" plus the
                // current index, so the stored answer must equal an option text exactly. A missing
                // answer reads as "" and matches only an empty label.
                if (((Button) view).getText().toString().contentEquals(prefs.getString("ans" + question, ""))) {
                    right_answers++;
                }
                showQuestion(question + 1);
            }
        };
        for (Button option : option_buttons) {
            option.setOnClickListener(answer);
        }
    }

    void showQuestion(int i) {
        // Cancels the pending timer first, so a question answered by click cannot later be skipped
        // by its own timeout.
        handler.removeCallbacks(timed_out);
        question = i;
        // With question_count 2, indexes 0 and 1 show questions and index 2 shows the score, such
        // as "1 right of 2". With 0 questions, agreeing goes straight to "0 right of 0".
        boolean playing = i < question_count;
        agree_button.setVisibility(playing ? View.GONE : View.VISIBLE);
        for (Button option : option_buttons) {
            option.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
        if (!playing) {
            quiz_text.setText(right_answers + " right of " + question_count);
            agree_button.setText("Back to the game");
            return;
        }
        quiz_text.setText(prefs.getString("qT" + i, ""));
        // The question index is appended to each prefix, so "threeOP1" is the third option of the
        // second question.
        String[] option_keys = {"oneOP", "twoOP", "threeOP", "fourOP"};
        for (int k = 0; k < option_buttons.length; k++) {
            option_buttons[k].setText(prefs.getString(option_keys[k] + i, ""));
        }
        // 5 seconds become 5000 ms; the long factor keeps the multiplication from overflowing an
        // int.
        handler.postDelayed(timed_out, current_q_timeout * 1000L);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, CurrentGame.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so that it cannot run showQuestion after the activity is gone.
        handler.removeCallbacks(timed_out);
    }
}
