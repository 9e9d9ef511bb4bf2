/*
 * Drives the sign-in screens through the running app. Each test starts at the map with
 * AppRun.startToMap and opens the login-or-register screen, either from the drawer header or from
 * the add button's prompt. It then follows the screens that Host.next hands over. Small helpers
 * type into fields, read and confirm the latest dialog, and replay a pause-to-resume cycle, so
 * each flow is also checked after the user has left a screen and come back. Outcomes are read from
 * what SharedPreferencesUtil has stored, such as the access token and user data, and from the
 * intents recorded by Robolectric's application shadow.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;
import com.welsaza.android.fernfahrer.autohof.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, registration and password reset, from the map drawer's header or its add prompt. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {

    /**
     * The Robolectric application is the Context for the SharedPreferencesUtil reads, and its
     * shadow records every activity intent started during a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks the first header view of the drawer, which is index 0, and takes the
     * login-or-register screen that this click leads to.
     */
    private static LoginOrRegisterActivity fromHeader(MapsActivity maps) {
        ((NavigationView) maps.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        return Host.next(LoginOrRegisterActivity.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for a showing dialog and returns its message. */
    private static String dialogMessage() {
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        // android.R.id.message is the framework dialog's message view, so this only works for
        // dialogs that use it; a dialog without that view would throw a NullPointerException here.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The user leaves the screen (another app or screen comes to the front) and comes back to it. */
    private static void leaveAndReturn(Activity a) {
        // Calls the callbacks in the order Android uses when another screen covers this one and
        // then goes away, so a request started before this call has to survive the cycle for the
        // later steps to pass.
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(a);
        android.callActivityOnStop(a);
        android.callActivityOnRestart(a);
        android.callActivityOnStart(a);
        android.callActivityOnResume(a);
    }

    private static void dialogOk() {
        // button1 is the framework dialog's positive button. There is no waiting here, so the
        // dialog must already be on screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void loginOrRegisterOpensTheSponsorAndGoesBackToTheMap() {
        // The sponsor tap must start a VIEW intent, and the back button must reopen the map and
        // finish the login-or-register screen.
        LoginOrRegisterActivity screen = fromHeader(AppRun.startToMap());
        screen.findViewById(R.id.sponsor).performClick();
        // getNextStartedActivity removes the intent it returns, so this is the first activity
        // started after the sponsor tap.
        Intent sponsor = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sponsor.getAction());
        assertEquals("https://jobs.example", sponsor.getDataString());

        screen.findViewById(R.id.goBackButton).performClick();
        Host.next(MapsActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginShowsWrongCredentialsThenSavesTokenAndGoesOnToTheAskedScreen() {
        // Signed out, the add button shows a prompt; confirming it leads to the login-or-register
        // screen, and after a good login the app goes on to AddPoiActivity, the screen the user
        // asked for.
        AppRun.startToMap().findViewById(R.id.fab_add).performClick();
        dialogOk();
        Host.next(LoginOrRegisterActivity.class).findViewById(R.id.login_btn).performClick();
        LoginActivity login = Host.next(LoginActivity.class);
        type(login, R.id.et_username, "driver");
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The dialog shows the backend's text with a trailing newline, and a rejected login must
        // leave no token stored.
        assertEquals("These credentials do not match our records.\n", dialogMessage());
        dialogOk();
        assertNull(SharedPreferencesUtil.getAccessToken(app));

        type(login, R.id.et_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        Host.next(AddPoiActivity.class);
        assertTrue(SharedPreferencesUtil.isSignedInSuccessfully(app));
        assertNotNull(SharedPreferencesUtil.getAccessToken(app));
        // The pending target screen must be cleared once AddPoiActivity has opened.
        assertNull(((AutohofeApplication) app).mNextActivityAfterLogin);
    }

    @Test
    public void loginAgainstABackendThatIsDownLetsTheUserTryAgain() {
        fromHeader(AppRun.startToMap()).findViewById(R.id.login_btn).performClick();
        LoginActivity login = Host.next(LoginActivity.class);
        type(login, R.id.et_username, "driver");
        type(login, R.id.et_password, "secret123");
        // With the backend unreachable the login fails; the test waits until the login button is
        // visible again, so the user can retry, and checks that no token was saved.
        BackendServer.down();
        login.findViewById(R.id.btn_login).performClick();
        Host.waitFor(() -> login.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
        assertNull(SharedPreferencesUtil.getAccessToken(app));
    }

    @Test
    public void registrationInFourStepsSavesTheUser() {
        fromHeader(AppRun.startToMap()).findViewById(R.id.registration_btn).performClick();
        RegistrationNameActivity name = Host.next(RegistrationNameActivity.class);
        type(name, R.id.et_first_name, "Erika");
        type(name, R.id.et_last_name, "Muster");
        // The typed names must still be there after the pause-to-resume cycle, because fab_next
        // sends them on.
        leaveAndReturn(name);
        name.findViewById(R.id.fab_next).performClick();
        RegistrationEmailActivity email = Host.next(RegistrationEmailActivity.class);
        type(email, R.id.et_email_address, "erika@example.org");
        email.findViewById(R.id.fab_next).performClick();
        RegistrationUsernameActivity username = Host.next(RegistrationUsernameActivity.class);
        type(username, R.id.et_username, "erika");
        // Going back from the username step must reopen the email step with the address still
        // filled in.
        username.onBackPressed();
        email = Host.next(RegistrationEmailActivity.class);
        assertEquals("erika@example.org", ((EditText) email.findViewById(R.id.et_email_address)).getText().toString());
        // Each check and the registration are still on their way while the user is away.
        email.findViewById(R.id.fab_next).performClick();
        leaveAndReturn(email);
        // The email check answered while the screen was away, and its next screen still opens with
        // the username typed earlier.
        username = Host.next(RegistrationUsernameActivity.class);
        assertEquals("erika", ((EditText) username.findViewById(R.id.et_username)).getText().toString());
        username.findViewById(R.id.fab_next).performClick();
        leaveAndReturn(username);

        RegistrationPasswordActivity password = Host.next(RegistrationPasswordActivity.class);
        type(password, R.id.et_password, "geheim99");
        type(password, R.id.et_password2, "geheim99");
        // Ticks cb_pp_and_tac before btn_registration sends the registration.
        password.findViewById(R.id.cb_pp_and_tac).performClick();
        password.findViewById(R.id.btn_registration).performClick();
        leaveAndReturn(password);
        Host.next(RegistrationThankYouActivity.class).findViewById(R.id.btn_lets_go).performClick();
        Host.next(MapsActivity.class);
        // After the thank-you screen the token exists, and the stored user data holds the first
        // name, username and email typed in the four steps.
        assertNotNull(SharedPreferencesUtil.getAccessToken(app));
        assertEquals("Erika", SharedPreferencesUtil.getUserData(app).firstName);
        assertEquals("erika", SharedPreferencesUtil.getUserData(app).username);
        assertEquals("erika@example.org", SharedPreferencesUtil.getUserData(app).email);
    }

    @Test
    public void signInScreensStillAnswerWhenTheUserLeftThemMeanwhile() throws InterruptedException {
        LoginOrRegisterActivity screen = fromHeader(AppRun.startToMap());
        leaveAndReturn(screen);
        screen.findViewById(R.id.login_btn).performClick();
        LoginActivity login = Host.next(LoginActivity.class);
        login.findViewById(R.id.tv_password).performClick();
        Host.next(ForgottenPasswordActivity.class);
        leaveAndReturn(login); // the forgotten-password screen was in front
        // The sleep uses real time rather than the Robolectric clock, so the test takes about 1.1
        // seconds here; that is just past the one-second window, so the second tap counts.
        Thread.sleep(1100); // the link takes one tap a second
        login.findViewById(R.id.tv_password).performClick();
        Host.next(ForgottenPasswordActivity.class);
        leaveAndReturn(login);

        type(login, R.id.et_username, "driver");
        type(login, R.id.et_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        leaveAndReturn(login); // before the answer
        // The login answer came in during the cycle, yet it still opens the map and sets the
        // sign-in flag.
        Host.next(MapsActivity.class);
        assertTrue(SharedPreferencesUtil.isSignedInSuccessfully(app));
    }

    @Test
    public void registrationShowsTheBackendsValidationError() {
        fromHeader(AppRun.startToMap()).findViewById(R.id.registration_btn).performClick();
        // The name step is passed with both fields left empty, so only the email step stops the
        // flow.
        Host.next(RegistrationNameActivity.class).findViewById(R.id.fab_next).performClick();
        RegistrationEmailActivity email = Host.next(RegistrationEmailActivity.class);
        type(email, R.id.et_email_address, "no-address");
        email.findViewById(R.id.fab_next).performClick();
        assertEquals("The email must be a valid email address.\n", dialogMessage());
        // peekNextStartedActivity does not consume the intent; null means the validation error
        // started no further screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void forgottenPasswordConfirmsTheEmailThenLogsIn() {
        // Submitting a username on the forgotten-password screen shows the sent message, and
        // confirming it leads back to LoginActivity.
        fromHeader(AppRun.startToMap()).findViewById(R.id.login_btn).performClick();
        Host.next(LoginActivity.class).findViewById(R.id.tv_password).performClick();
        ForgottenPasswordActivity forgotten = Host.next(ForgottenPasswordActivity.class);
        type(forgotten, R.id.et_username, "driver");
        forgotten.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.forgotten_password_email_sent), dialogMessage());
        dialogOk();
        Host.next(LoginActivity.class);
    }
}
