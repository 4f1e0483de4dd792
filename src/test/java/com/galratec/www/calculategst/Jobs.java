package com.galratec.www.calculategst;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Starts the app as its host does, with the web API stand-in answering, and waits on its replies. */
final class Jobs {
    private Jobs() {
    }

    /** Starts stubs/ApiServer.java in this JVM unless port 80 answers already. */
    static void startApi() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 80)) {
            return;
        } catch (IOException notRunning) {
            Class.forName("ApiServer").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        }
    }

    /** MainActivity started with nobody signed in. */
    static MainActivity start() throws Exception {
        startApi();
        Auth.GoogleSignInApi.signOut(null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Answers the sign-in screen that the activity asked for with an account. */
    static void signIn(MainActivity activity, String name, String email) {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent().putExtra(GoogleSignInApi.EXTRA_EMAIL, email)
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, name);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
    }

    /** Picks an item of the navigation drawer. */
    static void select(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the reply from the API has done what is awaited. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("no reply in time", done.getAsBoolean());
    }
}
