/*
 * Takes the balance and user id from the starting intent, asks for a UPI id, and sends a withdraw
 * request for the whole balance through WithdrawRequest on a background thread. When the server
 * answers, its message goes back to CurrentGame, and the "upi_activity" flag is set in the
 * "Upi_Activity" preferences to mark the return. Without an answer the screen stays open.
 */
package quiz.app.com.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Withdrawal of the whole balance to a UPI id. The server's answer goes back to CurrentGame as
 * the extra "value", which it shows once because "upi_activity" is set.
 */
public class Upi_Activity extends Activity {

    EditText upi_id;
    int current_balance;
    String user_id;
    /**
     * Held as a field so that onDestroy can close a dialog that is still showing.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upi_activity);

        // Missing extras give a balance of 0 and a null user id.
        current_balance = getIntent().getIntExtra("current_balance", 0);
        user_id = getIntent().getStringExtra("user_id");
        ((TextView) findViewById(R.id.balance_text)).setText("Rs." + current_balance);
        upi_id = (EditText) findViewById(R.id.upi_id);

        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so an id made only of spaces is rejected like an empty one.
                String upi = upi_id.getText().toString().trim();
                if (upi.isEmpty()) {
                    upi_id.setError("Enter your UPI ID");
                    return;
                }
                // Each click starts a new task, since an AsyncTask instance can run only once.
                new WithdrawRequest().execute(upi);
            }
        });
    }

    private class WithdrawRequest extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Upi_Activity.this);
            pDialog.setMessage("Sending request ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String url = "";
            try {
                url = "https://" + getResources().getString(R.string.server_ip) + "quiz/picker/call.php?call_type=withdraw_request&user_id="
                        + URLEncoder.encode(user_id, "UTF-8") + "&upi_id=" + URLEncoder.encode(args[0], "UTF-8") + "&amount=" + current_balance;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Runs off the main thread, where a network call is allowed.
            return new JSONObjectParser().getJSONFromUrl(url);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            pDialog.dismiss();
            // With no answer only the log records the failure, and the user can submit again.
            if (json == null) {
                Log.e("withdraw", "no answer from the server");
                return;
            }
            // commit writes synchronously, so the flag is in place before CurrentGame starts.
            getSharedPreferences("Upi_Activity", Context.MODE_PRIVATE).edit()
                    .putBoolean("upi_activity", true).commit();
            Intent intent = new Intent(Upi_Activity.this, CurrentGame.class);
            // optString gives "" when the answer has no "message".
            intent.putExtra("value", json.optString("message"));
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, CurrentGame.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
}
