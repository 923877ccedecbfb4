/*
 * Robolectric tests for LoginActivity's sign-in, sign-up and password recovery against the Parse
 * server, checked through toasts, activity finishing, started intents and the current ParseUser.
 * submit fills both fields and taps a button, toast waits for a message and then clears the toast
 * record, and recover drives the recovery dialog. The last test checks that HomeActivity's ad
 * results menu changes with the session, reusing HomeTest's helpers.
 */
package co.elrarix.ayudamotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;

import co.elrarix.ayudamotos.activity.LoginActivity;
import co.elrarix.ayudamotos.activity.main.AccountActivity;
import co.elrarix.ayudamotos.activity.main.HomeActivity;
import co.elrarix.ayudamotos.fragment.home.find.FindAdFragment;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LoginTest extends AppTestCase {

    /**
     * The account the tests expect on the server, with password secret123.
     */
    static final String RIDER = "rider@ayudamotos.test";

    static LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Fills the two fields and taps the button with the given id. */
    static void submit(LoginActivity activity, int button, String email, String password) {
        ((EditText) activity.findViewById(R.id.EditText_loging_email)).setText(email);
        ((EditText) activity.findViewById(R.id.EditText_login_passwd)).setText(password);
        // The button id alone chooses between signing in (btn_login) and registering
        // (btn_register).
        activity.findViewById(button).performClick();
    }

    /** Waits until the latest toast shows the text, then forgets the toasts. */
    static void toast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts makes the next wait need a new toast, even one with the same text.
        ShadowToast.reset();
    }

    static void assertStarted(Class<?> expected, android.app.Activity from) {
        // getNextStartedActivity consumes the Intent, so repeated calls check started activities
        // in order.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    @Test
    public void signInOpensHome() throws Exception {
        LoginActivity activity = launch();
        submit(activity, R.id.btn_login, RIDER, "secret123");
        toast("Inicio de sesión satisfactorio");
        assertTrue(activity.isFinishing());
        assertStarted(HomeActivity.class, activity);
        assertEquals(RIDER, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void signInRefusals() throws Exception {
        LoginActivity activity = launch();
        // The same activity takes four refusals in turn: empty password, malformed email, wrong
        // password, and a user whose plan the app rejects.
        submit(activity, R.id.btn_login, RIDER, "");
        toast("Los campos son obligatorios");
        submit(activity, R.id.btn_login, "rider@", "secret123");
        toast("Ingrese un correo valido");
        submit(activity, R.id.btn_login, RIDER, "wrong-password");
        toast("Datos incorrectos");
        // A user on another plan is let in by the server but not by the app.
        submit(activity, R.id.btn_login, "other@ayudamotos.test", "secret123");
        toast("Usuario no autorizado");
        // After every refusal no user stays signed in and the login screen stays open.
        assertNull(ParseUser.getCurrentUser());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signUpCreatesTheUserOnce() throws Exception {
        // The timestamp makes the email unique for each run, so registration starts from a fresh
        // user.
        String email = "new" + System.currentTimeMillis() + "@ayudamotos.test";
        LoginActivity activity = launch();
        submit(activity, R.id.btn_register, email, "secret123");
        toast("Registro de usuario satisfactorio");
        assertStarted(HomeActivity.class, activity);

        ParseUser user = ParseUser.getQuery().whereEqualTo("username", email).getFirst();
        // A new user is linked to a fixed plan and category, checked by object id.
        assertEquals("uSUoBsM6bL", user.getParseObject("plan").getObjectId());
        assertEquals("l4xPTE3PB8", user.getParseObject("categoria").getObjectId());

        LoginActivity again = launch();
        submit(again, R.id.btn_register, email, "other-password");
        // Registering the same email again is refused, and only one user with it exists.
        toast("El correo electronico está en uso");
        assertEquals(1, ParseUser.getQuery().whereEqualTo("username", email).count());
    }

    /** Opens the recovery dialog, types the email and taps "Restablecer". */
    static void recover(LoginActivity activity, String email) {
        // The dialog is fetched as the latest shown AlertDialog. Idling runs its posted work,
        // after which it must be closed for every input, including an empty one.
        activity.findViewById(R.id.btn_recovery).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_email)).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recoveryMailsTheResetLink() throws Exception {
        File log = new File(System.getenv("MAIL_LOG"));
        // The log's length before the request marks where new mail starts, so earlier mails cannot
        // satisfy the match.
        long before = log.length();
        LoginActivity activity = launch();
        recover(activity, RIDER);
        toast("Le enviamos un correo con las instrucciones para restablecer su contraseña.");
        // The reset mail with its link lands in the mail log after the earlier mails.
        waitUntil(() -> {
            byte[] bytes = Files.readAllBytes(log.toPath());
            // Only the bytes from the old length onward are decoded.
            String mail = new String(bytes, (int) before, bytes.length - (int) before, StandardCharsets.UTF_8);
            // (?s) lets . cross lines. The pattern needs a To line for the rider, a Subject line,
            // a blank line, then a body with no '-' before request_password_reset.
            return mail.matches("(?s).*To: " + RIDER + "\nSubject: [^\n]*\n\n[^-]*request_password_reset.*");
        });

        recover(activity, "nobody" + System.currentTimeMillis() + "@ayudamotos.test");
        // An unknown email gets the server's own error text, and an empty one the app's
        // required-fields message.
        toast("A user with that email does not exist.");
        recover(activity, "");
        toast("Los campos son obligatorios");
    }

    @Test
    public void resultsMenuFollowsTheSession() throws Exception {
        HomeActivity home = HomeTest.launch();
        HomeTest.grid(home).performItemClick(null, 0, 0);
        home.findViewById(R.id.imgButton_clasificados).performClick();
        assertEquals(FindAdFragment.class, HomeTest.content(home).getClass());
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // Signed out, the results menu offers login only, and tapping it opens LoginActivity.
        assertTrue(menu.findItem(R.id.menu_login).isVisible());
        assertFalse(menu.findItem(R.id.menu_logout).isVisible());
        shadowOf(home).clickMenuItem(R.id.menu_login);
        assertStarted(LoginActivity.class, home);

        // Signing in bypasses the login screen. Invalidating the menu and idling through content()
        // make the menu rebuild for the new session.
        ParseUser.logIn(RIDER, "secret123");
        home.supportInvalidateOptionsMenu();
        HomeTest.content(home);
        assertFalse(menu.findItem(R.id.menu_login).isVisible());
        assertTrue(menu.findItem(R.id.menu_logout).isVisible());
        assertTrue(menu.findItem(R.id.menu_account).isVisible());
        shadowOf(home).clickMenuItem(R.id.menu_account);
        assertStarted(AccountActivity.class, home);

        // Logging out clears the current user, opens LoginActivity and finishes the home screen.
        shadowOf(home).clickMenuItem(R.id.menu_logout);
        assertNull(ParseUser.getCurrentUser());
        assertStarted(LoginActivity.class, home);
        assertTrue(home.isFinishing());
    }
}
