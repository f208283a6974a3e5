/*
 * Checks the parts that need no server, starting each test from a stored session. The @Before step
 * stores a token and an email and launches LoginActivity. It then requires LoginActivity to finish
 * and start MainActivity, and builds MainActivity from that intent. The tests then read page
 * fragments and tab titles, toggle the location button, and follow the profile's logout through
 * CerrarSesionActivity.
 */
package com.fennoza.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTabStrip;

import com.fennoza.portal.Fragmentos.PerfilFragment;
import com.fennoza.portal.Fragmentos.ViajesFragment;
import com.fennoza.portal.Fragmentos.ViajesLibresFragment;
import com.fennoza.portal.Preferencias.ViajesPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What works without the server: a stored session, the pages, the location switch, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SesionTest {
    private MainActivity main;

    @Before
    public void sesionGuardada() {
        // Preferences are set up on the test application before values are stored, so
        // LoginActivity finds a non-empty token and skips its form.
        new ViajesPreferences(RuntimeEnvironment.getApplication());
        ViajesPreferences.setStr("token", "token-guardado");
        ViajesPreferences.setStr("email", "carlos@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // isFinishing confirms the early-return path: the login screen finished without showing
        // its form.
        assertTrue(login.isFinishing());
        Intent siguiente = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
    }

    private List<String> titulos() {
        // Child 0 of the pager is taken to be the tab strip, whose TextView children hold the
        // titles. The strip shows only the titles next to the current page, which is why "Perfil"
        // is checked only after moving to page 2.
        PagerTabStrip tira = (PagerTabStrip) main.viewPager.getChildAt(0);
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < tira.getChildCount(); i++) {
            if (tira.getChildAt(i) instanceof TextView) titulos.add(((TextView) tira.getChildAt(i)).getText().toString());
        }
        return titulos;
    }

    @Test
    public void paginasConSusTitulos() {
        // Pages 0 and 1 exist right after setup, because the pager creates the current page and
        // its neighbour; page 2 exists only after moving there.
        assertTrue(main.adapterViewPager.getRegisteredFragment(0) instanceof ViajesFragment);
        assertTrue(main.adapterViewPager.getRegisteredFragment(1) instanceof ViajesLibresFragment);
        assertTrue(titulos().contains("Mis viajes"));

        main.viewPager.setCurrentItem(2, false);
        // Idling the main looper lets the pager finish creating page 2 before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.adapterViewPager.getRegisteredFragment(2) instanceof PerfilFragment);
        assertTrue(titulos().contains("Perfil"));
    }

    @Test
    public void botonGpsEnciendeYApagaElReporte() {
        Button gps = main.findViewById(R.id.gps);
        // Nothing stored "activo" before this test, so the button starts off.
        assertEquals("GPS apagado", gps.getText().toString());
        gps.performClick();
        assertEquals("activo", ViajesPreferences.getStr("estado_gps"));
        assertEquals("GPS activo", gps.getText().toString());
        gps.performClick();
        assertEquals("GPS apagado", gps.getText().toString());
        // Turning off stores "inactivo", so the check is only that the value is no longer
        // "activo".
        assertFalse("activo".equals(ViajesPreferences.getStr("estado_gps")));
    }

    @Test
    public void perfilMuestraEmailYCierraSesion() {
        main.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View perfil = main.adapterViewPager.getRegisteredFragment(2).getView();
        assertEquals("carlos@example.com", ((TextView) perfil.findViewById(R.id.email)).getText().toString());

        perfil.findViewById(R.id.logout).performClick();
        // The logout button must have started CerrarSesionActivity. Its intent is replayed by hand
        // to build that activity, since Robolectric does not launch started activities by itself.
        Intent cerrar = shadowOf(main).getNextStartedActivity();
        CerrarSesionActivity cerrarSesion = Robolectric.buildActivity(CerrarSesionActivity.class, cerrar).setup().get();
        // Cleared preferences read back as empty strings.
        assertEquals("", ViajesPreferences.getStr("token"));
        assertEquals("", ViajesPreferences.getStr("email"));
        assertEquals(LoginActivity.class.getName(), shadowOf(cerrarSesion).getNextStartedActivity().getComponent().getClassName());
    }
}
