/*
 * Hosts the three pages in a ViewPager and the location-reporting toggle. The toggle keeps its
 * state only in the stored "estado_gps" string, which isGpsActivo reads on every call. Each tap
 * writes the opposite value and then repaints the button from what was stored. PaginasAdapter maps
 * pager positions to new fragments and titles.
 */
package com.fennoza.portal;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fennoza.portal.Adaptadores.SmartFragmentStatePagerAdapter;
import com.fennoza.portal.Fragmentos.PerfilFragment;
import com.fennoza.portal.Fragmentos.ViajesFragment;
import com.fennoza.portal.Fragmentos.ViajesLibresFragment;
import com.fennoza.portal.Preferencias.ViajesPreferences;

/**
 * Pantalla principal: las tres páginas (mis viajes, viajes libres, perfil) y el botón circular
 * que enciende y apaga el reporte de ubicación ("estado_gps").
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Public, so the tests can switch pages and reach the live fragments through the adapter.
     */
    public ViewPager viewPager;
    public PaginasAdapter adapterViewPager;
    Button gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be constructed before mostrarEstadoGps reads the stored state a few lines below.
        new ViajesPreferences(this);

        viewPager = findViewById(R.id.pager);
        adapterViewPager = new PaginasAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapterViewPager);

        gps = findViewById(R.id.gps);
        // The button is painted once before the listener is set, so it shows the stored state on
        // start. Any value other than "activo", an empty one included, shows as off.
        mostrarEstadoGps();
        gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning off stores "inactivo" rather than clearing the value.
                ViajesPreferences.setStr("estado_gps", isGpsActivo() ? "inactivo" : "activo");
                mostrarEstadoGps();
            }
        });
    }

    private boolean isGpsActivo() {
        return "activo".equals(ViajesPreferences.getStr("estado_gps"));
    }

    private void mostrarEstadoGps() {
        boolean activo = isGpsActivo();
        // A new oval drawable is built on each call, green when active and grey otherwise, and it
        // replaces the previous background.
        GradientDrawable circulo = new GradientDrawable();
        circulo.setShape(GradientDrawable.OVAL);
        circulo.setColor(activo ? Color.rgb(46, 160, 67) : Color.rgb(117, 117, 117));
        gps.setBackground(circulo);
        gps.setText(activo ? "GPS activo" : "GPS apagado");
    }

    public static class PaginasAdapter extends SmartFragmentStatePagerAdapter {
        private static final String[] TITULOS = {"Mis viajes", "Viajes libres", "Perfil"};

        public PaginasAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // TITULOS has three entries, so the pager asks only for positions 0 to 2, and
            // getPageTitle never indexes past the array.
            return TITULOS.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 are fixed; any other position, 2 included, gets the profile page.
            switch (position) {
                case 0:
                    // Each call builds a new fragment with empty arguments.
                    return ViajesFragment.newInstance("", "");
                case 1:
                    return ViajesLibresFragment.newInstance("", "");
                default:
                    return PerfilFragment.newInstance("", "");
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITULOS[position];
        }
    }
}
