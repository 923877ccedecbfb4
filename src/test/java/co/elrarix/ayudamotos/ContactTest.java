/*
 * Tests the contact form opened from the home drawer: a complete send, the refusals for incomplete
 * or malformed input or a missing connection, and a server failure. Each test fills all five
 * fields in a fixed order, taps the send button and reads the resulting toast. The form is cleared
 * only when the send succeeds; on every refusal the typed text stays.
 */
package co.elrarix.ayudamotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import co.elrarix.ayudamotos.activity.main.ContactActivity;
import co.elrarix.ayudamotos.activity.main.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ContactTest extends AppTestCase {

    /**
     * The order of these ids matches the order of the values given to send: name, email, phone,
     * subject, message.
     */
    private static final int[] FIELDS = {R.id.EditText_contact_name, R.id.EditText_contact_email,
            R.id.EditText_contact_phone, R.id.EditText_contact_subject, R.id.EditText_contact_message};

    /** Opens Contacto from the home screen's drawer. */
    static ContactActivity open() throws Exception {
        HomeActivity home = HomeTest.launch();
        // Drawer entry 15 opens the contact screen. The home activity only records the intent, so
        // the screen is built from that intent.
        home.selectDrawerItem(15);
        return Robolectric.buildActivity(ContactActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Fills the five fields and taps "Enviar". */
    static void send(ContactActivity activity, String... values) {
        // values needs at least five entries, or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void sendingMailsTheTeamAndClearsTheForm() throws Exception {
        // The time stamp makes this run's subject unique, so the search below finds this mail even
        // in a log that already holds mails from earlier runs.
        String subject = "Consulta " + System.currentTimeMillis();
        ContactActivity activity = open();
        send(activity, "Ana Pérez", "ana@ayudamotos.test", "3001234567", subject, "¿Tienen taller en Bello?");
        LoginTest.toast("Mensaje enviado");
        for (int field : FIELDS) {
            assertEquals("", ((EditText) activity.findViewById(field)).getText().toString());
        }
        // The MAIL_LOG environment variable names the file the sent mail is written to. The
        // expected block checks the headers, the body layout and the dashes that end the entry.
        String mail = new String(Files.readAllBytes(Paths.get(System.getenv("MAIL_LOG"))), StandardCharsets.UTF_8);
        assertTrue(mail.contains("From: ana@ayudamotos.test\nTo: contacto@ayudamotos.test\nSubject: " + subject
                + "\n\nNombre: Ana Pérez\nCorreo: ana@ayudamotos.test\nTeléfono: 3001234567\n\n¿Tienen taller en Bello?\n----"));
    }

    @Test
    public void refusesIncompleteFormsAndWorksOnlyOnline() throws Exception {
        ContactActivity activity = open();
        send(activity, "Ana", "ana@ayudamotos.test", "", "Asunto", "Hola");
        LoginTest.toast("Los campos con * son obligatorios");
        // An address with no domain suffix is refused even though every required field is filled.
        send(activity, "Ana", "ana@ayudamotos", "300", "Asunto", "Hola");
        LoginTest.toast("Ingrese un correo valido");

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the send is refused before any
        // request.
        shadowOf(manager).setActiveNetworkInfo(null);
        send(activity, "Ana", "ana@ayudamotos.test", "300", "Asunto", "Hola");
        LoginTest.toast("No hay conexión a Internet");
        assertEquals("Ana", ((EditText) activity.findViewById(R.id.EditText_contact_name)).getText().toString());
    }

    @Test
    public void serverFailureSaysTheMessageWasNotSent() throws Exception {
        ContactActivity activity = open();
        // Points the contact endpoint at a path the local server does not serve, so the request
        // fails and the error toast appears.
        AyudaMotosApplication.api_url_contact = "http://127.0.0.1:1337/no-such-form";
        send(activity, "Ana", "ana@ayudamotos.test", "300", "Asunto", "Hola");
        LoginTest.toast("Hubo un error, intentelo nuevamente");
        assertEquals("Ana", ((EditText) activity.findViewById(R.id.EditText_contact_name)).getText().toString());
    }
}
