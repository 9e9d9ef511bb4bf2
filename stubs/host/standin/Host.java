/*
 * Stand-in for what Android itself does when it starts the app, which Robolectric (the host) leaves
 * out: it starts the content providers that the manifest declares for Firebase and Picasso,
 * announces the network connection as a sticky broadcast, and brings up the backend stand-in on
 * the port of the app's api_base_url setting, back at its seed data. It also starts the activity
 * that the app asked for last, as Android would.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.welsaza.android.fernfahrer.autohof.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    private static final String PACKAGE = "com.welsaza.android.fernfahrer.autohof";

    private Host() {
    }

    public static void start() {
        Application application = RuntimeEnvironment.getApplication();
        BackendServer.start(URI.create(application.getString(R.string.api_base_url)).getPort());
        BackendServer.reset();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, PACKAGE + ".firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, PACKAGE + ".com.squareup.picasso");
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivity.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        application.sendStickyBroadcast(connectivity);
    }

    /** Waits for the app to start an activity and starts it, as Android would. */
    public static <T extends Activity> T next(Class<T> type) {
        Application application = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(application).peekNextStartedActivity() != null);
        Intent intent = shadowOf(application).getNextStartedActivity();
        if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("Started " + intent + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper, while the app's background work goes on, until the condition holds; the
     * app's clock moves on with the time waited, so delayed work (such as Picasso's batched
     * deliveries) comes due.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
