/*
 * Shows the signed-in user's email, read from ViajesPreferences under the key "email", and offers
 * a logout button. Pressing the button starts CerrarSesionActivity and finishes the hosting
 * activity, so the sign-out screen takes over from the current one.
 */
package com.fennoza.portal.Fragmentos;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.fennoza.portal.CerrarSesionActivity;
import com.fennoza.portal.Preferencias.ViajesPreferences;
import com.fennoza.portal.R;

public class PerfilFragment extends Fragment {
    AppCompatButton logout;

    ViajesPreferences vj;

    /**
     * Returns a fragment whose argument bundle is empty; neither parameter is put into it.
     */
    public static PerfilFragment newInstance(String param1, String param2) {
        PerfilFragment fragment = new PerfilFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.perfil_fragment, container,false);

        //Obtiene los datos del shared
        vj = new ViajesPreferences(getContext());
        // Read each time the view is created, so an email saved later shows up the next time this
        // screen is built.
        String email = vj.getStr("email");
        TextView mEmail = v.findViewById(R.id.email);
        logout = v.findViewById(R.id.logout);

        mEmail.setText(email);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Inicia la CerrarSesionActivity para cerrar sesión y finaliza la actividad actual
                Intent intent = new Intent(getActivity().getApplicationContext(), CerrarSesionActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        return v;
    }
}
