/*
 * Base of every screen test: it runs under Robolectric, starts a fresh backend before each test
 * and stops it after, and offers helpers that read preferences, type text, read views, catch
 * Snackbars and popups, count adapter rows and open the screen the previous one launched.
 * Responses arrive on Volley's own threads, so the helpers that wait call waitFor or settle, which
 * idle the main looper over and over until the callbacks posted there have run. Screens are
 * chained by popping the next started intent from the application shadow and building the activity
 * from it, so every open consumes one intent.
 */
package com.lordeza.nouabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lordeza.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Starts the backend stand-in for each test and drives the app's screens as the program joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Assigned in startBackend and stopped in stopBackend, so no two tests share a server.
     */
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The key is the resource string's text; an absent key reads as "", which tests use to prove a
     * value was never written or was cleared.
     */
    protected static String pref(int key) {
        return prefs().getString(RuntimeEnvironment.getApplication().getString(key), "");
    }

    /** Runs the main looper until the condition holds: Volley answers from its own threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        // Ten-second wall-clock deadline; because the condition is checked right after the first
        // idle, one that already holds returns without any sleep.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call())
                    return;
                if (System.currentTimeMillis() > end)
                    fail("condition not met in time");
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // fail throws an Error, which passes this catch untouched; only exceptions from the
            // condition or from the sleep are wrapped here.
            throw new AssertionError(e);
        }
    }

    /** Lets the requests in flight come back. */
    protected static void settle() {
        // Thirty rounds of idle plus a 10 ms sleep, about 300 ms, for checks that have no
        // condition to wait on; the last idle runs callbacks posted during the final sleep.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted() {
        // Returns null when no screen was started; each call removes the intent it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next screen started and opens it from its intent. */
    protected static <T extends Activity> T open(Class<T> screen) {
        // A one-element array lets the lambda keep the intent it polled.
        final Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = nextStarted()) != null);
        assertEquals(screen.getName(), intent[0].getComponent().getClassName());
        // setup drives the activity through create, start and resume, so the requests it sends on
        // opening are already in flight.
        return Robolectric.buildActivity(screen, intent[0]).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the Snackbar shown in the screen, waiting for it; it is then dismissed. */
    protected static String snackbar(Activity activity) {
        final TextView[] found = new TextView[1];
        waitFor(() -> (found[0] = find(activity.getWindow().getDecorView(), R.id.snackbar_text)) != null);
        String message = found[0].getText().toString();
        ((ViewGroup) found[0].getParent().getParent().getParent()).removeView((View) found[0].getParent().getParent());
        return message;
    }

    /** A view of the newest window that holds one with that id, such as a popup's. */
    protected static View inPopup(int id) {
        java.util.List<View> windows = android.view.inspector.WindowInspector.getGlobalWindowViews();
        // Windows are scanned from the end of the list, and the first one holding the id wins;
        // null when none does.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null)
                return view;
        }
        return null;
    }

    protected static TextView find(View view, int id) {
        // Depth-first search: a view with the id that is not a TextView is passed over and its
        // children are searched.
        if (view.getId() == id && view instanceof TextView)
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Clicks a view and opens the screen it starts. */
    protected static <T extends Activity> T click(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        return open(screen);
    }

    /** The view of the screen's fragment of that class, once created. */
    protected static View fragmentView(android.support.v4.app.FragmentActivity activity, Class<?> type) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.getView() != null)
                return fragment.getView();
        return null;
    }

    protected static int count(View root, int listId) {
        android.widget.Adapter adapter = ((android.widget.AdapterView<?>) root.findViewById(listId)).getAdapter();
        // A list whose adapter is not set yet counts as 0 instead of throwing, so waitFor can poll
        // before data arrives.
        return adapter == null ? 0 : adapter.getCount();
    }

    protected static int count(Activity activity, int listId) {
        return count(activity.getWindow().getDecorView(), listId);
    }

    /** What the backend stand-in serves under that path of URL_WEB. */
    protected static byte[] get(String path) throws java.io.IOException {
        // The base URL is the app's own URL_WEB string, so the bytes come from the same server the
        // app uploads to.
        String url = RuntimeEnvironment.getApplication().getString(R.string.URL_WEB) + path;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Logs in on the login screen with one of its buttons and returns the home screen it opens. */
    protected static AccueilActivity login(int button, String username, String password) {
        // The login screen is built from a fresh intent rather than reached through the entry
        // screen.
        ConnexionActivity connexion = open(ConnexionActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConnexionActivity.class));
        type(connexion, R.id.edit_username, username);
        type(connexion, R.id.edit_password, password);
        connexion.findViewById(button).performClick();
        // open fails the test if the screen started by the click is not the home screen.
        AccueilActivity accueil = open(AccueilActivity.class);
        assertNotNull(accueil);
        return accueil;
    }

    protected static AccueilActivity loginCitoyen() {
        return login(R.id.btn_citoyen, "yassine", "citoyen1pass");
    }

    protected static AccueilActivity loginElu() {
        return login(R.id.btn_elu, "amira@example.org", "elu1pass");
    }
}
