package com.fennoza.portal;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fennoza.portal.Preferencias.ViajesPreferences;

/**
 * Borra la sesión guardada y vuelve a la pantalla de inicio de sesión.
 */
public class CerrarSesionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ViajesPreferences(this);
        ViajesPreferences.deleteAllPreferences(this);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
