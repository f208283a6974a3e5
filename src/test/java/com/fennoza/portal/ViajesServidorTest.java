/*
 * Runs the app end to end against a ServidorViajes started on a free port. The server is loaded
 * from stubs/datos.json and writes signatures into a temporary folder. Each test logs in through
 * LoginActivity, builds MainActivity from the intent that login started, and uses esperar to pump
 * the main looper until Volley's answers arrive. llamar makes direct HTTP calls to the same
 * server, both to read stored trip states and to act for another driver. The tests cover login,
 * the trip list and pull-to-refresh, state changes, the signature upload and the free-trip board.
 */
package com.fennoza.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;
import com.fennoza.portal.Preferencias.ViajesPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import servidor.ServidorViajes;

/** What talks to the trips server, run from LoginActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViajesServidorTest {
    /**
     * A fresh folder for each test receives the signature PNGs, which
     * firmaDelPasajeroLlegaAlServidor reads back.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();
    private ServidorViajes servidor;
    private File firmas;
    /**
     * Kept so that tests can pause, stop and destroy MainActivity while a request is still in
     * flight.
     */
    private ActivityController<MainActivity> pantalla;

    @Before
    public void iniciarServidor() throws Exception {
        firmas = carpeta.newFolder("firmas");
        // Port 0 is passed in, and the port actually in use is read back through getPuerto.
        servidor = new ServidorViajes(0, new File("stubs/datos.json"), firmas);
        // BASE_URL is a mutable static; setting it here makes every request the app builds reach
        // this test's server.
        Utils.BASE_URL = "http://127.0.0.1:" + servidor.getPuerto() + "/api/";
    }

    @After
    public void detenerServidor() {
        // Stops the server after each test, so the next test starts a new one with fresh data.
        servidor.detener();
    }

    /** Runs the main looper until the condition holds, while the answers arrive. */
    static void esperar(BooleanSupplier condicion) {
        // Polls for up to 20 seconds. Each round advances the main looper by 50 ms so queued
        // callbacks run, then sleeps 20 ms of real time so Volley's network threads can make
        // progress.
        long limite = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condicion.getAsBoolean()) {
            if (System.nanoTime() > limite) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Setting the fields and then clicking follows the real form path, including the trim of the
     * email.
     */
    private LoginActivity ingresar(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.ingresar).performClick();
        return login;
    }

    private MainActivity abrirMain() {
        LoginActivity login = ingresar("carlos@example.com", "clave1");
        // isFinishing turns true once login has stored the token and started MainActivity.
        esperar(login::isFinishing);
        // The started intent is turned into a running activity by hand, since Robolectric does not
        // launch it.
        pantalla = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return pantalla.get();
    }

    /** The list of a page, once it shows that many cards. */
    private RecyclerView lista(MainActivity main, int pagina, int tarjetas) {
        // The page is switched without animation. The wait ends when the adapter holds the
        // expected number of cards, not merely when some cards have loaded.
        main.viewPager.setCurrentItem(pagina, false);
        RecyclerView lista = main.adapterViewPager.getRegisteredFragment(pagina).getView().findViewById(R.id.recycler_view);
        esperar(() -> lista.getAdapter().getItemCount() == tarjetas);
        return lista;
    }

    /** The card at that position, scrolled into sight. */
    private static View tarjeta(RecyclerView lista, int posicion) {
        // Scrolling and idling let the RecyclerView lay out the card;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        lista.scrollToPosition(posicion);
        shadowOf(Looper.getMainLooper()).idle();
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }

    private static String texto(View tarjeta, int id) {
        return ((TextView) tarjeta.findViewById(id)).getText().toString();
    }

    private static int color(View vista) {
        return ((ColorDrawable) vista.getBackground()).getColor();
    }

    /** Ends a pull-down as the gesture does: with the refresh listener that the page registered. */
    private static void deslizarHaciaAbajo(RecyclerView lista) throws Exception {
        // mListener is a private field of SwipeRefreshLayout read by reflection. The list's parent
        // is taken to be that layout, and its listener is called directly.
        Field escucha = SwipeRefreshLayout.class.getDeclaredField("mListener");
        escucha.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) escucha.get(lista.getParent())).onRefresh();
    }

    /** A request to the stand-in made outside the app, as another driver's phone would. */
    private String llamar(String ruta, String cuerpo, String token) throws Exception {
        // Each call opens its own connection. Any response code other than 200 fails the test.
        HttpURLConnection conexion = (HttpURLConnection) new URL(Utils.BASE_URL + ruta).openConnection();
        conexion.setRequestProperty("Authorization", "Bearer " + token);
        // With no body the request stays a GET; with a body, setDoOutput and writing to the output
        // stream make it a POST.
        if (cuerpo != null) {
            conexion.setDoOutput(true);
            try (OutputStream salida = conexion.getOutputStream()) {
                salida.write(cuerpo.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, conexion.getResponseCode());
        return new String(conexion.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private int estadoEnServidor(int viajeId) throws Exception {
        // Reads the state from the server's own trip list using the app's stored token, and
        // returns estado_chofer_id for the trip with the given id.
        JSONArray viajes = new JSONObject(llamar(Utils.VIAJES, null, ViajesPreferences.getStr("token"))).getJSONArray("data");
        for (int i = 0; i < viajes.length(); i++) {
            if (viajes.getJSONObject(i).getInt("id") == viajeId) return viajes.getJSONObject(i).getInt("estado_chofer_id");
        }
        throw new AssertionError("no trip " + viajeId);
    }

    private static void encenderReporteYUbicacion(MainActivity main) {
        // The first tap turns the stored switch on, since each test starts with it off; device
        // location is then enabled as well.
        main.findViewById(R.id.gps).performClick();
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    @Test
    public void ingresoConClaveErroneaYLuegoCorrecta() {
        LoginActivity fallido = ingresar("carlos@example.com", "otra");
        // A failed login leaves the form open and stores no token.
        esperar(() -> "Email o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fallido.isFinishing());
        assertEquals("", ViajesPreferences.getStr("token"));

        LoginActivity login = ingresar("carlos@example.com", "clave1");
        esperar(login::isFinishing);
        assertFalse(ViajesPreferences.getStr("token").isEmpty());
        assertEquals("carlos@example.com", ViajesPreferences.getStr("email"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static Set<Thread> hilosDeVolley() {
        // Volley's network threads are NetworkDispatcher instances; collecting them lets the test
        // check that the stopped queues leave none behind.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).collect(Collectors.toSet());
    }

    @Test
    public void misViajesYRecargaAlDeslizar() throws Exception {
        // Threads already running before the test are left out of the final check.
        Set<Thread> previos = hilosDeVolley();
        MainActivity main = abrirMain();
        RecyclerView lista = lista(main, 0, 3);
        View primera = tarjeta(lista, 0);
        assertEquals(" 5001", texto(primera, R.id.numero_fennoza_value));
        assertEquals(" 16/12/2026 08:30", texto(primera, R.id.fecha_hora_value));
        assertEquals(" María López", texto(primera, R.id.pax_value));
        assertEquals(" Av. Rivadavia 1101", texto(primera, R.id.origen_value));
        assertEquals("Almagro", texto(primera, R.id.localidad_destino_value));
        assertEquals(" 11-4000-0101", texto(primera, R.id.telefono_value));
        assertEquals("Si - 77", texto(primera, R.id.pool_value));
        // Trip 101 starts in state 2, which lights button1.
        assertEquals(Color.rgb(87, 100, 255), color(primera.findViewById(R.id.button1)));
        // Null texts and numbers are shown as a blank.
        View sinDatos = tarjeta(lista, 1);
        assertEquals("No", texto(sinDatos, R.id.pool_value));
        assertEquals(" ", texto(sinDatos, R.id.observaciones_value));
        assertEquals(" ", texto(sinDatos, R.id.destino_origen_value));
        // A missing number shows as two spaces: the usual leading space plus the blank given for
        // null.
        assertEquals("  ", texto(sinDatos, R.id.numero_fennoza_value));

        // Trip 201 is taken for this driver outside the app, so a refresh must show a fourth card.
        llamar(Utils.TOMAR_VIAJE_LIBRE, "viaje_id=201", ViajesPreferences.getStr("token"));
        deslizarHaciaAbajo(lista);
        esperar(() -> lista.getAdapter().getItemCount() == 4);
        // Once the requests are answered, no queue keeps its threads.
        esperar(() -> previos.containsAll(hilosDeVolley()));
    }

    @Test
    public void cambioDeEstadoSoloConReporteYUbicacion() throws Exception {
        MainActivity main = abrirMain();
        View primera = tarjeta(lista(main, 0, 3), 0);

        // With the switch off, the tap only shows an alert: button1 stays lit, and the server
        // keeps state 2.
        primera.findViewById(R.id.button2).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Color.rgb(87, 100, 255), color(primera.findViewById(R.id.button1)));
        assertEquals(2, estadoEnServidor(101));

        encenderReporteYUbicacion(main);
        // With both conditions on, button2 sends state 3 and, once the answer arrives, becomes the
        // lit button.
        primera.findViewById(R.id.button2).performClick();
        esperar(() -> "Estado cambiado correctamente".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Color.rgb(87, 100, 255), color(primera.findViewById(R.id.button2)));
        assertEquals(Color.rgb(0, 0, 0), color(primera.findViewById(R.id.button1)));
        assertEquals(3, estadoEnServidor(101));

        // The driver leaves the screen before the answer arrives.
        ShadowToast.reset();
        primera.findViewById(R.id.button1).performClick();
        // The activity is destroyed before the answer arrives, yet the test expects both the toast
        // and the change on the server back to state 2.
        pantalla.pause().stop().destroy();
        esperar(() -> "Estado cambiado correctamente".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, estadoEnServidor(101));
    }

    @Test
    public void firmaDelPasajeroLlegaAlServidor() throws Exception {
        MainActivity main = abrirMain();
        View primera = tarjeta(lista(main, 0, 3), 0);
        encenderReporteYUbicacion(main);
        // button3 opens FirmaActivity and passes the trip id and type as strings.
        primera.findViewById(R.id.button3).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("101", intent.getStringExtra("viaje_id"));
        assertEquals("1", intent.getStringExtra("tipo_viaje"));
        FirmaActivity firma = Robolectric.buildActivity(FirmaActivity.class, intent).setup().get();
        View lienzo = firma.lienzo;
        long t = SystemClock.uptimeMillis();
        // Three events draw one horizontal stroke from (10,10) to (200,10); all of them share the
        // same down time t.
        lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 10, 0));
        lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 10, 0));
        firma.findViewById(R.id.enviar).performClick();
        // The activity finishes only once the server has accepted the signature.
        esperar(firma::isFinishing);

        // The server saves the signature under the trip id, as 101.png in the temporary folder.
        byte[] png = Files.readAllBytes(new File(firmas, "101.png").toPath());
        Bitmap guardada = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotNull(guardada);
        assertEquals(lienzo.getWidth(), guardada.getWidth());
        // Pixel (100,10) lies on the stroke and must be black; (100,60) lies off it and shows the
        // white background.
        assertEquals(Color.BLACK, guardada.getPixel(100, 10));
        assertEquals(Color.WHITE, guardada.getPixel(100, 60));
        // Signing moved trip 101 to state 4 on the server.
        assertEquals(4, estadoEnServidor(101));
    }

    @Test
    public void tableroDeViajesLibres() {
        // Page 1 is the free-trip board, and it starts with three cards.
        RecyclerView lista = lista(abrirMain(), 1, 3);
        View libre = tarjeta(lista, 0);
        assertEquals(View.VISIBLE, libre.findViewById(R.id.button1).getVisibility());
        assertEquals(" Av. Rivadavia 1201 - Caballito - Buenos Aires", texto(libre, R.id.origen_value));
        assertEquals("79", texto(libre, R.id.codigo_pool_value));
        View tomado = tarjeta(lista, 2);
        // The third card is a taken trip: it has a red stripe and no take button.
        assertEquals(Color.rgb(237, 100, 90), color(tomado.findViewById(R.id.estado_line)));
        assertEquals(View.GONE, tomado.findViewById(R.id.button1).getVisibility());

        // The taken trip's card reused for a free trip, as when the list scrolls.
        ((RecyclerView.Adapter) lista.getAdapter()).bindViewHolder(lista.getChildViewHolder(tomado), 0);
        // Rebinding the taken trip's holder to a free trip must restore the button and clear the
        // stripe.
        assertEquals(View.VISIBLE, tomado.findViewById(R.id.button1).getVisibility());
        assertNull(tomado.findViewById(R.id.estado_line).getBackground());
    }

    @Test
    public void tomarViajeLibre() throws Exception {
        MainActivity main = abrirMain();
        RecyclerView lista = lista(main, 1, 3);
        tarjeta(lista, 0).findViewById(R.id.button1).performClick();
        // Waits for both the success toast and the card redrawn without its button.
        esperar(() -> "Viaje tomado correctamente".equals(ShadowToast.getTextOfLatestToast())
                && tarjeta(lista, 0).findViewById(R.id.button1).getVisibility() == View.GONE);
        // Taking trip 201 leaves it in state 1 on the server.
        assertEquals(1, estadoEnServidor(201));

        // Another driver takes the second trip while this board still shows it free.
        String otro = new JSONObject(llamar(Utils.LOGIN, "email=laura%40example.com&password=clave2", "")).getString("access_token");
        llamar(Utils.TOMAR_VIAJE_LIBRE, "viaje_id=202", otro);
        // The driver taps it and leaves the screen before the answer arrives.
        tarjeta(lista, 1).findViewById(R.id.button1).performClick();
        // The app's request for trip 202 is expected to fail, since another driver took it, and
        // the error toast must still appear after the activity is gone.
        pantalla.pause().stop().destroy();
        esperar(() -> "Ocurrio un error al quewrer tomar el viaje".equals(ShadowToast.getTextOfLatestToast()));
    }
}
