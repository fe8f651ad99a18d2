/*
 * Fetches the winner list with JSONParse as soon as the screen is created and fills the ListView
 * with one text row per winner. The answer must be an object whose "winners" array holds objects
 * with "name" and "current_balance". The progress dialog lives in a field so that both the task
 * and onDestroy can close it.
 */
package quiz.app.com.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The leader board: one "name  Rs.N" row for each winner the server lists.
 */
public class WinnerList extends Activity {

    ListView winner_list;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winner_list);
        winner_list = (ListView) findViewById(R.id.winner_list);
        // The argument is never read; the url is fixed.
        new JSONParse().execute("");
    }

    private class JSONParse extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(WinnerList.this);
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return new JSONObjectParser().getJSONFromUrl("https://" + getResources().getString(R.string.server_ip)
                    + "quiz/picker/call.php?call_type=winner_list");
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            pDialog.dismiss();
            // No answer leaves the list empty, with only a log entry.
            if (json == null) {
                Log.e("winner_list", "no answer from the server");
                return;
            }
            try {
                JSONArray winners = json.getJSONArray("winners");
                List<String> rows = new ArrayList<>();
                for (int i = 0; i < winners.length(); i++) {
                    JSONObject winner = winners.getJSONObject(i);
                    // A winner {"name":"X","current_balance":350} becomes "X  Rs.350". getString
                    // turns a number into text, and two spaces separate the parts.
                    rows.add(winner.getString("name") + "  Rs." + winner.getString("current_balance"));
                }
                // The adapter is set only after every row is built, so one entry missing a key
                // makes getString throw and leaves the list without any rows.
                winner_list.setAdapter(new ArrayAdapter<>(WinnerList.this, android.R.layout.simple_list_item_1, rows));
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
        // Closes a dialog still open when the activity goes, since a showing dialog would leak its
        // window.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
}
