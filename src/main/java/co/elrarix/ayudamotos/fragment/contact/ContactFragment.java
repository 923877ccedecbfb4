/*
 * Contact form screen with five text inputs and a send button. A click copies the inputs into
 * fields, requires all five to be non-empty and the email to be valid, and then sendEmail posts
 * those fields as form parameters to the contact endpoint with Volley. The "error" flag in the
 * JSON reply decides which toast is shown, and only a false flag clears the form through
 * clearInputs. The copied fields are shared state: getParams reads them when the request body is
 * built, so the click must set them before the request is queued.
 */
package co.elrarix.ayudamotos.fragment.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.main.ContactActivity;
import co.elrarix.ayudamotos.fragment.GlobalOtherFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends GlobalOtherFragment {

    //id activity
    private ContactActivity activity;

    //Views
    private View mRootView;
    private EditText inputName;
    private EditText inputEmail;
    private EditText inputPhone;
    private EditText inputSubject;
    private EditText inputMessage;
    private Button btnSend;

    //Data
    private String name, email, phone, subject, message;

    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a ContactActivity; any other host throws
        // ClassCastException here.
        activity = (ContactActivity) getActivity();
        setHasOptionsMenu(true);
        // Keeps this instance, with its copied form values, across configuration changes; the
        // views are still recreated in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mRootView = inflater.inflate(R.layout.fragment_contact,container,false);

        inputName = (EditText) mRootView.findViewById(R.id.EditText_contact_name);

        inputEmail = (EditText) mRootView.findViewById(R.id.EditText_contact_email);

        inputPhone = (EditText) mRootView.findViewById(R.id.EditText_contact_phone);

        inputSubject = (EditText) mRootView.findViewById(R.id.EditText_contact_subject);

        inputMessage = (EditText) mRootView.findViewById(R.id.EditText_contact_message);

        btnSend = (Button) mRootView.findViewById(R.id.btn_login);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                name = inputName.getText().toString();
                email = inputEmail.getText().toString();
                phone = inputPhone.getText().toString();
                subject = inputSubject.getText().toString();
                message = inputMessage.getText().toString();

                // Comparing with "" lets whitespace-only input pass; if any field is empty, the
                // required-fields toast is shown and nothing is sent.
                if (!name.equals("") && !email.equals("") && !phone.equals("") && !subject.equals("") && !message.equals("") ) {

                // Validation reads the email input again, which holds the same text that was just
                // copied into email.
                if (!AyudaMotosApplication.validateEmail(inputEmail.getText().toString())) {
                    Toast.makeText(ContactActivity.context, "Ingrese un correo valido" , Toast.LENGTH_SHORT).show();
                } else {
                    sendEmail();
                }

                }else{
                    Toast.makeText(ContactActivity.context, "Los campos con * son obligatorios", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return mRootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // The application's tracker may be null, and then the screen-view hit is skipped. The hit
        // is sent on every resume, so each return to this screen is counted.
        tracker = ((AyudaMotosApplication) getActivity().getApplication()).getTracker();
        if (tracker != null) {
            tracker.setScreenName("Contact - Fragment");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    private void sendEmail(){
        // Without a connection only a toast is shown and nothing is queued.
        if(AyudaMotosApplication.connection(ContactActivity.context)){
            // A new request queue is created for every send and stopped once the send ends.
            final RequestQueue queue = Volley.newRequestQueue(ContactActivity.context);

            StringRequest postRequest = new StringRequest(Request.Method.POST, AyudaMotosApplication.api_url_contact,
                new Response.Listener<String>()
                {
                    // The reply is parsed as a JSON object. A reply without an "error" key shows
                    // nothing, and text that cannot be parsed shows the error toast.
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        System.out.println(response);
                        try {
                            JSONObject data = new JSONObject(response);
                            if(data.has("error")){
                                if(!data.getBoolean("error")){
                                    clearInputs();
                                    Toast.makeText(ContactActivity.context, "Mensaje enviado", Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(ContactActivity.context, "Hubo un error, intentelo nuevamente", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ContactActivity.context, "Hubo un error, intentelo nuevamente", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    // Network and server failures are logged through VolleyLog and shown as the
                    // error toast.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        VolleyLog.d("Volley Error", "Error: " + error.getMessage());
                        Toast.makeText(ContactActivity.context, "Hubo un error, intentelo nuevamente", Toast.LENGTH_SHORT).show();
                    }
                }) {

                // Volley calls this when it builds the POST body, so the request carries the
                // values copied by the latest click.
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> paramsRequest = new HashMap<>();
                    paramsRequest.put("name", name);
                    paramsRequest.put("phone", phone);
                    paramsRequest.put("message", message);
                    paramsRequest.put("subject", subject);
                    paramsRequest.put("email", email);
                    return paramsRequest;
                }
            };

            // A 30000 ms timeout, zero retries and a backoff multiplier of 1.0 give one attempt
            // that fails after 30 seconds without a reply.
            RetryPolicy policy = new DefaultRetryPolicy(30000, 0, 1.0f);
            postRequest.setRetryPolicy(policy);

            queue.add(postRequest);
        }else{
            Toast.makeText(ContactActivity.context, "No hay conexión a Internet", Toast.LENGTH_SHORT).show();
        }
    }

    /*
    Cuando el envio de los datos fue satisfactorio limpiamos todos los campos
     */

    public void clearInputs(){
        // Runs only after a reply with error false; the copied fields keep their values until the
        // next click overwrites them.
        inputName.setText("");
        inputEmail.setText("");
        inputPhone.setText("");
        inputSubject.setText("");
        inputMessage.setText("");
    }
}
