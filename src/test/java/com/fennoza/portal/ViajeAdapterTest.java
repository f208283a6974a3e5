/*
 * Drives ViajeAdapter directly, without a RecyclerView on screen. It binds cards from a shared
 * viajes list and records what the listener receives. viaje builds a trip dated relative to the
 * emulated clock, mostrar creates and binds a card for a position, and color reads a view's solid
 * background. The tests pin the date-stripe colours, the state buttons after a tap and a rebind,
 * the return button's visibility by trip type, and how an unreadable date is shown.
 */
package com.fennoza.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennoza.portal.Adaptadores.ViajeAdapter;
import com.fennoza.portal.Clases.Viaje;
import com.fennoza.portal.Preferencias.ViajesPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The rules a trip card is drawn by: the date line, the lit state button, the return button. */
@RunWith(RobolectricTestRunner.class)
public class ViajeAdapterTest {
    /**
     * The colours the adapter gives lit and unlit state buttons.
     */
    private static final int ENCENDIDO = Color.rgb(87, 100, 255);
    private static final int APAGADO = Color.rgb(0, 0, 0);

    private final Context contexto = RuntimeEnvironment.getApplication();
    /**
     * Trips are added to this list after the adapter is built, and cards are then bound by their
     * index in it.
     */
    private final List<Viaje> viajes = new ArrayList<>();
    /**
     * Records each state passed to onClickAtOKButton, so a test can check that exactly one change
     * was requested.
     */
    private final List<Integer> enviados = new ArrayList<>();
    private final ViajeAdapter adapter = new ViajeAdapter(viajes, new ViajeAdapter.ViajesAdapterListener() {
        @Override
        public void onClickAtOKButton(int estado, int id) {
            enviados.add(estado);
        }

        @Override
        public void onClickAtOptionsFirmar(Viaje viaje) {
        }
    });

    /**
     * Only the trip type, the date offset and the driver state vary; every other constructor
     * argument is fixed filler.
     */
    private static Viaje viaje(int tipoViaje, int diasDesdeHoy, int estadoChofer) {
        // Days are counted from the emulated phone's clock, which the app's DateUtils reads.
        Calendar dia = Calendar.getInstance();
        dia.setTimeInMillis(ShadowSystem.currentTimeMillis());
        dia.add(Calendar.DAY_OF_MONTH, diasDesdeHoy);
        // The date is written as yyyy-MM-dd. With diasDesdeHoy at -1, for example, it is
        // yesterday's date on the emulated clock.
        String fecha = new SimpleDateFormat("yyyy-MM-dd").format(dia.getTime());
        return new Viaje(1, tipoViaje, fecha, "10:00", "Ana Ruiz", "Calle 1", "Centro", "Calle 2", "Norte", "555",
                0, 1, 1, 1, estadoChofer, 1, "0", "0", "", "", "Carlos", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ");
    }

    private RecyclerView.ViewHolder mostrar(int posicion) {
        // A plain FrameLayout serves as the parent, and view type 0 is requested.
        RecyclerView.ViewHolder tarjeta = adapter.createViewHolder(new FrameLayout(contexto), 0);
        adapter.bindViewHolder((ViajeAdapter.ViajeViewHolder) tarjeta, posicion);
        return tarjeta;
    }

    private static int color(RecyclerView.ViewHolder tarjeta, int id) {
        // The cast fails unless the background is a solid ColorDrawable, so this is used only
        // where a colour is expected.
        return ((ColorDrawable) tarjeta.itemView.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void lineaDeFechaRojaAyerAmarillaHoyVerdeManianaYNingunaOtroDia() {
        // The offsets are -1, 0, 1, 2 and -2 days. Only yesterday, today and tomorrow get a stripe
        // (red, yellow, green); two days either way get no background at all.
        viajes.addAll(Arrays.asList(viaje(1, -1, 2), viaje(1, 0, 2), viaje(1, 1, 2), viaje(1, 2, 2), viaje(1, -2, 2)));
        assertEquals(Color.rgb(237, 100, 90), color(mostrar(0), R.id.estado_line));
        assertEquals(Color.rgb(224, 192, 76), color(mostrar(1), R.id.estado_line));
        assertEquals(Color.rgb(112, 190, 70), color(mostrar(2), R.id.estado_line));
        assertNull(mostrar(3).itemView.findViewById(R.id.estado_line).getBackground());
        assertNull(mostrar(4).itemView.findViewById(R.id.estado_line).getBackground());
    }

    @Test
    public void botonDelEstadoSigueEncendidoAlVolverAMostrarLaTarjeta() {
        new ViajesPreferences(contexto);
        ViajesPreferences.setStr("estado_gps", "activo");
        // Both the stored reporting switch and the emulated device location are turned on before
        // the card is bound.
        shadowOf((LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        viajes.add(viaje(1, 5, 2));
        RecyclerView.ViewHolder tarjeta = mostrar(0);
        // A trip in driver state 2 shows button1 lit.
        assertEquals(ENCENDIDO, color(tarjeta, R.id.button1));

        // Tapping button2 requests a change. Binding the same holder again, as the list does on
        // scroll, must keep button2 lit and leave the others unlit.
        tarjeta.itemView.findViewById(R.id.button2).performClick();
        adapter.bindViewHolder((ViajeAdapter.ViajeViewHolder) tarjeta, 0);
        // Exactly one change, to state 3, reached the listener.
        assertEquals(Arrays.asList(3), enviados);
        assertEquals(APAGADO, color(tarjeta, R.id.button1));
        assertEquals(ENCENDIDO, color(tarjeta, R.id.button2));
        assertEquals(APAGADO, color(tarjeta, R.id.button3));
        assertEquals(APAGADO, color(tarjeta, R.id.button4));
    }

    @Test
    public void sinBotonDeRetornoParaTipoDeViajeCero() {
        // A type 0 trip and a type 1 trip, both five days ahead, so neither gets a date stripe.
        viajes.addAll(Arrays.asList(viaje(0, 5, 2), viaje(1, 5, 2)));
        RecyclerView.ViewHolder tarjeta = mostrar(0);
        assertEquals(View.GONE, tarjeta.itemView.findViewById(R.id.button4).getVisibility());
        // The same card reused for a trip with a return, as when the list scrolls.
        adapter.bindViewHolder((ViajeAdapter.ViajeViewHolder) tarjeta, 1);
        // Binding must set button4 back to visible, not only hide it.
        assertEquals(View.VISIBLE, tarjeta.itemView.findViewById(R.id.button4).getVisibility());
    }

    @Test
    public void fechaQueNoSeLeeSeMuestraComoLlega() {
        Viaje sinFecha = viaje(1, 0, 2);
        // fecha is a public field, so it can be replaced after construction with text that does
        // not parse as a yyyy-MM-dd date.
        sinFecha.fecha = "a confirmar";
        viajes.add(sinFecha);
        RecyclerView.ViewHolder tarjeta = mostrar(0);
        // The shown text keeps its leading space and joins the raw date and the time, and no
        // stripe is drawn for such a date.
        assertEquals(" a confirmar 10:00", ((TextView) tarjeta.itemView.findViewById(R.id.fecha_hora_value)).getText().toString());
        assertNull(tarjeta.itemView.findViewById(R.id.estado_line).getBackground());
    }
}
