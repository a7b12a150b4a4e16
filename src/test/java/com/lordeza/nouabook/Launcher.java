package com.lordeza.nouabook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in its host (README: "Start the app"): opens MainActivity under Robolectric with
 * the backend stand-in running, lets the splash end and prints the screen it reached and its texts.
 * Left out of the test run.
 */
public class Launcher extends AppTest {

    @Test
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        final Activity[] screen = new Activity[1];
        waitFor(() -> nextStartedOpened(screen));
        settle();
        System.out.println("Screen: " + screen[0].getClass().getSimpleName());
        print(screen[0].getWindow().getDecorView());
    }

    private static boolean nextStartedOpened(Activity[] screen) throws Exception {
        android.content.Intent intent = nextStarted();
        if (intent == null)
            return false;
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screen[0] = Robolectric.buildActivity(type, intent).setup().get();
        return true;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
