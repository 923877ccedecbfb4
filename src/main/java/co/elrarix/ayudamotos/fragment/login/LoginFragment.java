/*
 * Runs the sign-in screen, which can log a user in, register a new account, or ask a server to
 * send a password-reset email. The login and register buttons read the two inputs into shared
 * fields. Each checks that both are non-empty and that the email passes the application's
 * validator, then calls login or register. The recovery link opens a dialog whose address goes
 * through the same checks before resetPassword. Each of the three methods first checks
 * connectivity and reports its outcome through toasts on LoginActivity.context. A successful login
 * or sign-up finishes the host activity and opens HomeActivity.
 */
package co.elrarix.ayudamotos.fragment.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.LoginActivity;
import co.elrarix.ayudamotos.activity.main.HomeActivity;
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
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on onCreate having run before any click, because the Parse callbacks and the recovery
 * dialog use the activity field.
 */
public class LoginFragment extends GlobalOtherFragment {

    private View mRootView;
    /**
     * Host activity, set in onCreate. It is the dialog context, and it is finished after a
     * successful login or sign-up.
     */
    private LoginActivity activity;

    /**
     * Last values read from the inputs. Both button handlers overwrite them on every click, so
     * they hold whichever press came last.
     */
    private String email, password;
    private EditText inputEmail, inputPassword;
    private Button btnLogin, btnRegister;
    private TextView btnRecovery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than LoginActivity.
        activity = (LoginActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_login, container, false);

        inputEmail = (EditText) mRootView.findViewById(R.id.EditText_loging_email);
        inputPassword = (EditText) mRootView.findViewById(R.id.EditText_login_passwd);
        btnLogin = (Button) mRootView.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = inputEmail.getText().toString();
                password = inputPassword.getText().toString();

                // The empty check runs first, so an empty email shows the required-fields toast
                // rather than the invalid-email one. Input of only spaces is not empty and goes on
                // to the validator.
                if (email.equals("") || password.equals("")) {
                    Toast.makeText(LoginActivity.context, "Los campos son obligatorios", Toast.LENGTH_SHORT).show();
                } else {
                    if(!AyudaMotosApplication.validateEmail(email)) {
                        Toast.makeText(LoginActivity.context, "Ingrese un correo valido", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Only reached when both fields are filled and the email is accepted; the
                        // work continues asynchronously inside login.
                        login(email, password);
                    }
                }

            }
        });

        btnRegister = (Button) mRootView.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = inputEmail.getText().toString();
                password = inputPassword.getText().toString();

                // Same two-step validation as the login button, with register as the final call.
                if (email.equals("") || password.equals("")) {
                    Toast.makeText(LoginActivity.context, "Los campos son obligatorios", Toast.LENGTH_SHORT).show();
                } else {
                    if(!AyudaMotosApplication.validateEmail(email)) {
                        Toast.makeText(LoginActivity.context, "Ingrese un correo valido", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        register(email, password);
                    }
                }
            }
        });

        btnRecovery = (TextView) mRootView.findViewById(R.id.btn_recovery);
        btnRecovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater = LayoutInflater.from(LoginActivity.context);
                // A new dialog and view are built on each click, so nothing typed in an earlier
                // dialog carries over.
                final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                // Inflated with a null parent because the view is attached to the dialog by
                // setView below, not to a layout.
                final View container = inflater.inflate(R.layout.dialog_forgot_password, null);

                final EditText input_email = (EditText) container.findViewById(R.id.input_email);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Restablecer",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                final String forgot_email = input_email.getText().toString();
                                // The dialog closes before validation, so an empty or invalid
                                // address only produces a toast, and the user must reopen the
                                // dialog to retry.
                                dialogInterface.dismiss();
                                if (forgot_email.equals("")) {
                                    Toast.makeText(LoginActivity.context, "Los campos son obligatorios", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (!AyudaMotosApplication.validateEmail(forgot_email)) {
                                        Toast.makeText(LoginActivity.context, "Ingrese un correo valido", Toast.LENGTH_SHORT).show();
                                    } else {
                                        resetPassword(forgot_email);
                                    }
                                }
                            }
                        });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                dialog.setView(container);
                dialog.show();
            }
        });

        return mRootView;
    }

    /**
     * Returns at once; the result arrives only through toasts or the switch to HomeActivity. The
     * path is: Parse login, then a plan check, then either navigation or logout. When parseUser is
     * null, the error code picks the message.
     */
    public void login(String email, String passwd) {
        if(AyudaMotosApplication.connection(LoginActivity.context)) {
            ParseUser.logInInBackground(email, passwd, new LogInCallback() {
                @Override
                public void done(ParseUser parseUser, ParseException e) {
                    if(parseUser != null) {
                        // A user with no "plan" pointer is logged out as not authorized.
                        if (parseUser.getParseObject("plan") != null) {
                            // The plan is fetched in the background; a failed fetch logs out and
                            // shows the error toast.
                            parseUser.getParseObject("plan").fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject role, ParseException e1) {
                                    if (e1 == null) {
                                        // Only a plan whose object id equals this fixed value
                                        // admits the user. Any other plan logs the session out
                                        // again, so no signed-in user is left behind.
                                        if (role.getObjectId().equals("uSUoBsM6bL")) {
                                            // The login activity is finished before HomeActivity
                                            // starts, so pressing back from the home screen does
                                            // not return to this form.
                                            activity.finish();
                                            startActivity(new Intent(activity.getApplicationContext(), HomeActivity.class));
                                            Toast.makeText(LoginActivity.context, "Inicio de sesión satisfactorio", Toast.LENGTH_LONG).show();
                                        } else {
                                            ParseUser.logOut();
                                            Toast.makeText(LoginActivity.context, "Usuario no autorizado", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        e1.printStackTrace();
                                        ParseUser.logOut();
                                        Toast.makeText(LoginActivity.context, "Hubo un error, intentelo nuevamente", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } else {
                            ParseUser.logOut();
                            Toast.makeText(LoginActivity.context, "Usuario no autorizado", Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        // A wrong email or password maps to its own toast. Every other code gets
                        // the generic error.
                        switch (e.getCode()) {
                            case ParseException.OBJECT_NOT_FOUND:
                                Toast.makeText(LoginActivity.context, "Datos incorrectos", Toast.LENGTH_LONG).show();
                                break;
                            default:
                                Toast.makeText(LoginActivity.context, "Hubo un error, intentelo nuevamente", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                }
            });
        }
        else {
            Toast.makeText(LoginActivity.context, "Sin conexión a Internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Username and email are both set to the address, so a USERNAME_TAKEN error below means the
     * email is already registered. The default plan and categoria are looked up with
     * ParseQuery.get, a blocking call. If either lookup throws, sign-up never starts and the catch
     * block shows the generic error.
     */
    public void register(String email, String passwd) {
        if(AyudaMotosApplication.connection(LoginActivity.context)) {

            final ParseQuery<ParseObject> categoria = ParseQuery.getQuery("categoria");
            final ParseQuery<ParseObject> plan = ParseQuery.getQuery("plan");

            ParseUser user = new ParseUser();
            user.setUsername(email);
            user.setEmail(email);
            user.setPassword(passwd);
            try {
                // The new user gets the same plan id that login accepts, so a freshly registered
                // account passes the login plan check.
                user.put("plan", plan.get("uSUoBsM6bL"));
                user.put("categoria", categoria.get("l4xPTE3PB8"));
                // On success the flow matches a successful login: the login activity is finished
                // and HomeActivity is started.
                user.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            activity.finish();
                            startActivity(new Intent(activity.getApplicationContext(), HomeActivity.class));
                            Toast.makeText(LoginActivity.context, "Registro de usuario satisfactorio", Toast.LENGTH_LONG).show();
                        } else {
                            switch (e.getCode()) {
                                // Because the username is the email, a taken username is reported
                                // to the user as an email already in use.
                                case ParseException.USERNAME_TAKEN:
                                    Toast.makeText(LoginActivity.context, "El correo electronico está en uso", Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(LoginActivity.context, "Hubo un error, intentelo nuevamente", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    }
                });
            } catch (ParseException e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.context, "Hubo un error, intentelo nuevamente", Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(LoginActivity.context, "Sin conexión a Internet", Toast.LENGTH_LONG).show();
        }
    }

    public void resetPassword(final String email_recovery) {
        if(AyudaMotosApplication.connection(LoginActivity.context)) {

            // The progress dialog stays up until either the response listener or the error
            // listener dismisses it.
            final ProgressDialog pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Solicitando correo de restablecimiento...");
            pDialog.show();

            // A new request queue is created on every call rather than shared, and stopped once
            // the request ends.
            final RequestQueue queue = Volley.newRequestQueue(LoginActivity.context);

            // POSTs a form-encoded body built by getParams to the recovery URL held by the
            // application class.
            StringRequest postRequest = new StringRequest(Request.Method.POST, AyudaMotosApplication.api_url_recovery,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Stopping the queue here ends its dispatcher threads, since this
                            // queue serves only this one request.
                            queue.stop();
                            pDialog.hide();
                            pDialog.dismiss();
                            try {
                                // The body is parsed as JSON, and its "message" value is shown to
                                // the user verbatim. If the body is not JSON or lacks that key,
                                // the exception is only printed: the dialog closes and no toast
                                // appears.
                                final JSONObject data = new JSONObject(response);
                                Toast.makeText(LoginActivity.context, data.getString("message"), Toast.LENGTH_LONG).show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors are logged, and the user sees the dialog close with
                            // the error toast.
                            queue.stop();
                            VolleyLog.d("Volley Error", "Error: " + error.getMessage());
                            pDialog.hide();
                            pDialog.dismiss();
                            Toast.makeText(LoginActivity.context, "Hubo un error, intentelo nuevamente", Toast.LENGTH_LONG).show();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    // Form fields sent with the POST: the is_device flag as the string "true" and
                    // the address to reset.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("is_device", "true");
                    params.put("email", email_recovery);
                    return params;
                }
            };
            // Sets a 30000 ms timeout, 0 retries and a backoff multiplier of 1. The request is
            // sent once, and after 30 seconds without an answer the error listener runs.
            RetryPolicy policy = new DefaultRetryPolicy(30000, 0, 1f);
            postRequest.setRetryPolicy(policy);
            queue.add(postRequest);
        }
        else {
            Toast.makeText(LoginActivity.context, "Sin conexión a Internet.", Toast.LENGTH_LONG).show();
        }
    }

}
