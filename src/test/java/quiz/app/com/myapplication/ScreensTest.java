/*
 * Drives four screens under Robolectric against a local HTTPS quiz server that is started before
 * each test and stopped after it. The quiz test seeds default shared preferences with three
 * questions, then plays them through to the score. The withdrawal and winner-list tests register
 * server answers by URL key, then wait for the background download to reach the main looper. The
 * parser test checks that both JSON parsers give null for a non-JSON body, a 404 and an absent
 * server.
 */
package quiz.app.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quiz.app.com.myapplication.AppFlowTest.nextStarted;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens CurrentGame opens, and the JSON download they share. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * A new server is made for each test, so answers and recorded requests never carry over
     * between tests; the fixed port means the previous one must be stopped first.
     */
    TestSupport.QuizServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestSupport.QuizServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void quizScoresRightWrongAndTimedOutAnswers() {
        // Keys end in the question index; the third question gets no options and is never clicked,
        // so only its 5 second timeout can end it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("question_count", 3).putInt("current_q_timeout", 5)
                .putString("qT0", "Q1").putString("oneOP0", "a").putString("twoOP0", "b").putString("ans0", "b")
                .putString("qT1", "Q2").putString("threeOP1", "c").putString("fourOP1", "d").putString("ans1", "d")
                .putString("qT2", "Q3").putString("ans2", "").commit();
        QuizAgreement quiz = Robolectric.setupActivity(QuizAgreement.class);
        TextView text = (TextView) quiz.findViewById(R.id.quiz_text);
        assertTrue(text.getText().toString().startsWith("3 questions, 5 seconds for each."));
        quiz.findViewById(R.id.agree_button).performClick();
        assertEquals("Q1", text.getText().toString());
        quiz.findViewById(R.id.option_two).performClick();
        assertEquals("Q2", text.getText().toString());
        assertEquals("c", ((TextView) quiz.findViewById(R.id.option_three)).getText().toString());
        quiz.findViewById(R.id.option_three).performClick();
        // Traced: Q1 picks b, which is right; Q2 picks c where d is the answer, which is wrong;
        // Q3's 5 s timer has not fired at 4900 ms but has at 5000 ms, giving 1 right of 3.
        TestSupport.idleFor(4900);
        assertEquals("Q3", text.getText().toString());
        TestSupport.idleFor(100);
        assertEquals("1 right of 3", text.getText().toString());
        // Once the score shows, the same agree button leads back to CurrentGame.
        quiz.findViewById(R.id.agree_button).performClick();
        assertEquals(CurrentGame.class.getName(), nextStarted(quiz));
    }

    @Test
    public void withdrawalNeedsAnIdAndReturnsTheServersMessage() throws Exception {
        // The server matches keys as substrings of the request URI, so this body answers any
        // withdrawal request.
        server.answers.put("call_type=withdraw_request", "{\"message\":\"Rs.350 will be sent\"}");
        final Upi_Activity upi = Robolectric.buildActivity(Upi_Activity.class,
                new Intent().putExtra("current_balance", 350).putExtra("user_id", "42")).setup().get();
        assertEquals("Rs.350", ((TextView) upi.findViewById(R.id.balance_text)).getText().toString());
        EditText id = (EditText) upi.findViewById(R.id.upi_id);
        // An empty ID only sets the field error; the size check of 1 below proves this click sent
        // no request.
        upi.findViewById(R.id.submit_button).performClick();
        assertEquals("Enter your UPI ID", id.getError().toString());
        id.setText("meera@upi");
        upi.findViewById(R.id.submit_button).performClick();
        // The request runs off the main thread, so the looper is idled until the activity
        // finishes.
        TestSupport.waitFor(upi::isFinishing);
        assertEquals(1, server.requests.size());
        // The @ in the ID arrives percent-encoded as %40, and the amount is the current_balance
        // extra, 350.
        assertTrue(server.requests.get(0).endsWith("call_type=withdraw_request&user_id=42&upi_id=meera%40upi&amount=350"));
        Intent back = shadowOf(upi).getNextStartedActivity();
        assertEquals(CurrentGame.class.getName(), back.getComponent().getClassName());
        assertEquals("Rs.350 will be sent", back.getStringExtra("value"));
        assertTrue(upi.getSharedPreferences("Upi_Activity", Context.MODE_PRIVATE).getBoolean("upi_activity", false));
    }

    @Test
    public void winnerListShowsTheServersRows() throws Exception {
        server.answers.put("call_type=winner_list", "{\"winners\":[{\"name\":\"Meera\",\"current_balance\":900},{\"name\":\"Ravi\",\"current_balance\":120}]}");
        WinnerList winners = Robolectric.setupActivity(WinnerList.class);
        final ListView list = (ListView) winners.findViewById(R.id.winner_list);
        // The adapter is only set once the download has returned, so its presence marks the rows
        // as loaded.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Each row is the name, two spaces, then Rs. and the balance.
        assertEquals("Meera  Rs.900", list.getAdapter().getItem(0));
        assertEquals("Ravi  Rs.120", list.getAdapter().getItem(1));
    }

    @Test
    public void parsersGiveNullForNoJsonOrNoServer() throws Exception {
        // This is the same server_ip string the QuizServer takes its port from.
        String url = "https://" + RuntimeEnvironment.getApplication().getString(R.string.server_ip) + "quiz/picker/call.php?call_type=";
        server.answers.put("call_type=text", "<html>down for maintenance</html>");
        // An HTML body is not JSON, so both parsers return null rather than throwing.
        assertNull(new JSONObjectParser().getJSONFromUrl(url + "text"));
        assertNull(new JSONParser().getJSONFromUrl(url + "text"));
        // No key matches "missing", so the server answers 404 with no body.
        assertNull(new JSONObjectParser().getJSONFromUrl(url + "missing"));
        server.answers.put("call_type=list", "[1]");
        // JSONParser reads a top-level array, so "[1]" has length 1.
        assertEquals(1, new JSONParser().getJSONFromUrl(url + "list").length());
        server.stop();
        // With the server stopped the connection fails, and both parsers again give null.
        assertNull(new JSONObjectParser().getJSONFromUrl(url + "list"));
        assertNull(new JSONParser().getJSONFromUrl(url + "list"));
        // A new server is started so that tearDown has a running one to stop.
        server = new TestSupport.QuizServer();
    }
}
