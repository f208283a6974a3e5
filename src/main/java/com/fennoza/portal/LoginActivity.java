/*
 * Signs the driver in. onCreate first checks the stored token: when it is non-empty, the form is
 * never shown and MainActivity opens at once. Otherwise the ingresar button posts the trimmed
 * email and the password as form fields. A JSON answer holding access_token is stored together
 * with the email, then MainActivity opens and this screen finishes. Any error response shows the
 * wrong-credentials toast, and an answer without access_token shows a general error.
 */
package com.fennoza.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fennoza.portal.Preferencias.ViajesPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Pantalla de inicio: envía email y contraseña a Utils.LOGIN y guarda el token y el email en
 * ViajesPreferences. Con una sesión ya guardada abre MainActivity directamente.
 */
public class LoginActivity extends AppCompatActivity {
    EditText mEmail;
    EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constructed before the static getStr call below, as each screen here does.
        new ViajesPreferences(this);
        // An empty token means no session. The return skips setContentView, so mEmail and
        // mPassword stay null on that path.
        if (!ViajesPreferences.getStr("token").isEmpty()) {
            abrirMain();
            return;
        }
        setContentView(R.layout.activity_login);
        mEmail = findViewById(R.id.email);
        mPassword = findViewById(R.id.password);
        Button ingresar = findViewById(R.id.ingresar);
        ingresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the email is trimmed; the password is sent exactly as typed, spaces
                // included.
                login(mEmail.getText().toString().trim(), mPassword.getText().toString());
            }
        });
    }

    public void login(final String email, final String password) {
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        String url = Utils.BASE_URL + Utils.LOGIN;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stopping the queue here and in the error callback ends the queue that
                        // was made for this single request.
                        requestQueue.stop();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // getString throws JSONException when access_token is missing, so
                            // neither the token nor the email is stored in that case.
                            ViajesPreferences.setStr("token", obj.getString("access_token"));
                            ViajesPreferences.setStr("email", email);
                            abrirMain();
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "Ocurrio un error al iniciar sesión", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        // Every Volley error, network failures included, gets this same message.
                        Toast.makeText(getApplicationContext(), "Email o contraseña incorrectos", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        requestQueue.add(postRequest);
    }

    /**
     * finish removes the login screen, so going back from MainActivity does not return here.
     */
    private void abrirMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
