/*
 * Binds a list of assigned trips to cards and turns four status buttons on each card into driver
 * status updates. onBindViewHolder fills the text fields, colors a side strip by whether the trip
 * date is yesterday, today or tomorrow, and highlights the button matching the item's current
 * estado_chofer_id. A button press first requires both the app's stored GPS flag and the device
 * location setting. If both hold, it repaints the four buttons, writes the new status into the
 * Viaje held in the list and reports it through ViajesAdapterListener; otherwise it only shows an
 * error dialog. Status ids 2, 3, 4 and 5 belong to treinta_minutos, con_paciente, finalizado and
 * retorno_button.
 */
package com.fennoza.portal.Adaptadores;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fennoza.portal.Clases.Viaje;
import com.fennoza.portal.Preferencias.ViajesPreferences;
import com.fennoza.portal.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ViajeAdapter extends RecyclerView.Adapter<ViajeAdapter.ViajeViewHolder> {

    int alertColor = 60;
    /**
     * Parses the stored trip date as year-month-day; outputFormat renders the same Date day-first
     * for the card.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Background of status buttons that are not the current status; estado_valor marks the one
     * that is.
     */
    int estado_chofer_vacio = Color.BLACK;
    int estado_valor = Color.rgb(87, 100, 255);
    /**
     * Shown by all four status buttons when either location check fails.
     */
    String texto_gps_desactivado = "Para realizar esta accion debe (ambas):\n\n1) Encender el sensor GPS del celular.\n\n2) Encender el Reporte de Ubicación en la aplicación (Representado con el boton circular verde en el margen inferior derecho).";
    /**
     * Held by reference: status presses write into these Viaje objects, so a later rebind of the
     * same position shows the new state.
     */
    private List<Viaje> items;
    private ViajesAdapterListener mListener;
    /**
     * Replaced each time a ViajeViewHolder is built, so all holders share whichever instance was
     * created last.
     */
    static ViajesPreferences vp;

    /**
     * onClickAtOKButton receives the new status id (2 to 5) and the trip id.
     * onClickAtOptionsFirmar receives the whole Viaje, only after the finalizado (4) and retorno
     * (5) presses, and always after the status call.
     */
    public interface ViajesAdapterListener {
        void onClickAtOKButton(int estado, int id);
        void onClickAtOptionsFirmar(Viaje viaje);
    }

    public ViajeAdapter(List<Viaje> items, ViajesAdapterListener listener) {
        this.items = items;
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViajeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed so
        // the layout params of item_viaje are resolved against it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_viaje, parent, false);

        return new ViajeViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ViajeViewHolder viewHolder, final int position) {

        // getFecha returns null when the stored date does not match yyyy-MM-dd; that date is shown
        // as it came.
        Date fechaDate = getFecha(items.get(position).fecha);
        final String fechaFormat = fechaDate == null ? items.get(position).fecha : outputFormat.format(fechaDate);

        viewHolder.numero_fennoza.setText(" "+items.get(position).numero_fennoza);
        viewHolder.fecha_hora.setText(" "+fechaFormat+" "+items.get(position).hora);
        viewHolder.pax.setText(" "+items.get(position).getPasajero());
        viewHolder.origen.setText(" "+items.get(position).getDireccion_origen());
        viewHolder.destino.setText(" "+items.get(position).getDireccion_destino());
        viewHolder.telefono.setText(" "+ items.get(position).telefono);

        // An exclusivo value of exactly 1 shows "Si - " followed by the code; any other value
        // shows "No".
        final String pool = items.get(position).getExclusivo() == 1 ? ("Si - " + items.get(position).codigo_exlusivo) : "No";
        viewHolder.pool.setText(pool);

        viewHolder.destino_origen.setText(items.get(position).destino_origen);
        viewHolder.observaciones.setText(items.get(position).observaciones);

        viewHolder.localidad_origen.setText(items.get(position).localidad_origen);
        viewHolder.localidad_destino.setText(items.get(position).localidad_destino);


        // Only tipo_viaje 0 hides the return button; any other value shows it. Both branches are
        // set because a recycled holder may carry the other state.
        if (items.get(position).getTipo_viaje() == 0){
            viewHolder.retorno_button.setVisibility(View.GONE);
        } else {
            viewHolder.retorno_button.setVisibility(View.VISIBLE);
        }

        // Listeners are reattached on every bind and capture this bind's position, so a press acts
        // on whatever item sits at that index of items when it happens.
        viewHolder.treinta_minutos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both must hold: the flag the app stores itself and the device-wide location
                // setting.
                if(isGpsActive() && isLocationEnabled(v.getContext())) {

                    Log.e("ENTRO", "VIAJE COMENZADO");

                    // Repainting here makes the press show at once without a rebind;
                    // onBindViewHolder draws the same result from the stored status later.
                    viewHolder.finalizado.setBackgroundColor(estado_chofer_vacio);
                    viewHolder.con_paciente.setBackgroundColor(estado_chofer_vacio);
                    viewHolder.treinta_minutos.setBackgroundColor(estado_valor);
                    viewHolder.retorno_button.setBackgroundColor(estado_chofer_vacio);

                    // The status is stored in the item before the listener call, so the getter
                    // passes the new value; 2 is the treinta_minutos state.
                    items.get(position).setEstado_chofer_id(2);
                    mListener.onClickAtOKButton(items.get(position).getEstado_chofer_id(), items.get(position).id);

                } else {

                    // The positive button's handler is empty and AlertDialog dismisses itself on a
                    // button press, so closing it changes no status.
                    new AlertDialog.Builder(v.getContext())
                            .setTitle("Error")
                            .setMessage(texto_gps_desactivado)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {}
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }

            }

        });

        viewHolder.finalizado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ENTRO", "VIAJE EN DOMICIOLIO");
                if(isGpsActive() && isLocationEnabled(v.getContext())) {

                    viewHolder.treinta_minutos.setBackgroundColor(estado_chofer_vacio);
                    viewHolder.con_paciente.setBackgroundColor(estado_chofer_vacio);
                    viewHolder.finalizado.setBackgroundColor(estado_valor);
                    viewHolder.retorno_button.setBackgroundColor(estado_chofer_vacio);

                    // Status 4; after reporting it, this press also hands the updated Viaje to
                    // onClickAtOptionsFirmar.
                    items.get(position).setEstado_chofer_id(4);
                    mListener.onClickAtOKButton(items.get(position).getEstado_chofer_id(), items.get(position).id);
                    mListener.onClickAtOptionsFirmar(items.get(position));

                } else {

                    new AlertDialog.Builder(v.getContext())
                            .setTitle("Error")
                            .setMessage(texto_gps_desactivado)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {}
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }

            }
        });

        viewHolder.con_paciente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isGpsActive() && isLocationEnabled(v.getContext())) {

                    viewHolder.treinta_minutos.setBackgroundColor(estado_chofer_vacio);
                    viewHolder.finalizado.setBackgroundColor(estado_chofer_vacio);
                    viewHolder.con_paciente.setBackgroundColor(estado_valor);
                    viewHolder.retorno_button.setBackgroundColor(estado_chofer_vacio);


                    // Status 3 for con_paciente, reported without the onClickAtOptionsFirmar call.
                    items.get(position).setEstado_chofer_id(3);
                    mListener.onClickAtOKButton(items.get(position).getEstado_chofer_id(), items.get(position).id);

                } else {

                    new AlertDialog.Builder(v.getContext())
                            .setTitle("Error")
                            .setMessage(texto_gps_desactivado)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {}
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }

            }
        });

        viewHolder.retorno_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isGpsActive() && isLocationEnabled(v.getContext())) {

                    viewHolder.treinta_minutos.setBackgroundColor(estado_chofer_vacio);
                    viewHolder.finalizado.setBackgroundColor(estado_chofer_vacio);
                    viewHolder.con_paciente.setBackgroundColor(estado_chofer_vacio);
                    viewHolder.retorno_button.setBackgroundColor(estado_valor);

                    // Status 5; like finalizado, it also calls onClickAtOptionsFirmar after the
                    // status report.
                    items.get(position).setEstado_chofer_id(5);
                    mListener.onClickAtOKButton(items.get(position).getEstado_chofer_id(), items.get(position).id);
                    mListener.onClickAtOptionsFirmar(items.get(position));

                } else {

                    new AlertDialog.Builder(v.getContext())
                            .setTitle("Error")
                            .setMessage(texto_gps_desactivado)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {}
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }

            }
        });


        // Only yesterday, today and tomorrow get a color. Any other date, or one that does not
        // parse, clears the color a recycled holder may still show.
        if (fechaDate == null) {
            viewHolder.estado_line.setBackground(null);
        } else if(isYesterday(fechaDate)) {
            viewHolder.estado_line.setBackgroundColor(Color.rgb(237, 100, 90));
        } else if (isTomorrow(fechaDate)) {
            viewHolder.estado_line.setBackgroundColor(Color.rgb(112, 190, 70));
        } else if (isToday(fechaDate)) {
            viewHolder.estado_line.setBackgroundColor(Color.rgb(224, 192, 76));
        } else {
            viewHolder.estado_line.setBackground(null);
        }

        // All four buttons are reset first so a recycled holder drops the previous item's
        // highlight; then at most one is lit. A status outside 2 to 5, such as 0 or 1, leaves all
        // four black.
        viewHolder.treinta_minutos.setBackgroundColor(estado_chofer_vacio);
        viewHolder.finalizado.setBackgroundColor(estado_chofer_vacio);
        viewHolder.con_paciente.setBackgroundColor(estado_chofer_vacio);
        viewHolder.retorno_button.setBackgroundColor(estado_chofer_vacio);

        if ( items.get(position).getEstado_chofer_id() == 2){ viewHolder.treinta_minutos.setBackgroundColor(estado_valor); }
        else if ( items.get(position).getEstado_chofer_id() == 4) { viewHolder.finalizado.setBackgroundColor(estado_valor); }
        else if ( items.get(position).getEstado_chofer_id() == 3) { viewHolder.con_paciente.setBackgroundColor(estado_valor); }
        else if ( items.get(position).getEstado_chofer_id() == 5) { viewHolder.retorno_button.setBackgroundColor(estado_valor); }

    }
    /**
     * Shifting the date forward one day and asking DateUtils.isToday tests whether it fell on the
     * previous calendar day. For example, yesterday's local midnight plus 24 h lands on today.
     */
    public static boolean isYesterday(Date date) {
        return android.text.format.DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Subtracting a day tests tomorrow: tomorrow's local midnight minus 24 h is today's midnight,
     * which DateUtils.isToday accepts.
     */
    public static boolean isTomorrow(Date date) {
        return android.text.format.DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS);
    }
    /**
     * format.parse gives local midnight of the parsed day, which isToday compares with the current
     * local day.
     */
    public static boolean isToday(Date date) {
        return android.text.format.DateUtils.isToday(date.getTime());
    }

    /**
     * Returns null only on ParseException. DateFormat.parse(String) reads from the start of the
     * string, so text after a valid year-month-day is ignored, and a default-lenient
     * SimpleDateFormat rolls out-of-range fields over instead of failing.
     */
    public Date getFecha(String fecha) {
        try {
            return format.parse(fecha);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * True only when the stored "estado_gps" string is exactly "activo". With the literal first, a
     * null stored value gives false instead of throwing.
     */
    public boolean isGpsActive() {
        return "activo".equals(ViajesPreferences.getStr("estado_gps"));
    }

    public static boolean isLocationEnabled(Context context) {
        // LOCATION_MODE exists from API 19 (KITKAT); older releases expose a comma-separated list
        // of allowed providers instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode = 0;
            try {
                mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // A missing setting is treated as location off.
                return false;
            }
            // Any mode other than off passes, including battery-saving or device-only modes.
            return mode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // TextUtils.isEmpty covers both null and an empty provider list, and both mean no
            // provider is allowed.
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public static class ViajeViewHolder extends RecyclerView.ViewHolder {

        public CardView card;
        public TextView numero_fennoza;
        public TextView fecha_hora;
        public TextView pax;
        public TextView origen;
        public TextView destino;
        public TextView telefono;
        /**
         * Side strip that onBindViewHolder colors by trip date, or clears.
         */
        View estado_line;
        public TextView pool;
        public TextView destino_origen;
        public TextView observaciones;
        public TextView localidad_destino;
        public TextView localidad_origen;

        public TextView codigo_pool;
        public TextView motivo;
        public TextView acompanante;
        public TextView espera;
        public TextView retorno;


        Button treinta_minutos;
        Button con_paciente;
        Button finalizado;
        Button retorno_button;

        public ViajeViewHolder(View v) {
            super(v);

            // Runs for every holder created, replacing the shared static vp with one built on this
            // item view's context.
            vp = new ViajesPreferences(v.getContext());

            card = v.findViewById(R.id.myCard);
            numero_fennoza = v.findViewById(R.id.numero_fennoza_value);
            fecha_hora = v.findViewById(R.id.fecha_hora_value);
            pax = v.findViewById(R.id.pax_value);
            origen = v.findViewById(R.id.origen_value);
            destino = v.findViewById(R.id.destino_value);
            telefono = v.findViewById(R.id.telefono_value);
            estado_line = v.findViewById(R.id.estado_line);
            pool = v.findViewById(R.id.pool_value);
            destino_origen = v.findViewById(R.id.destino_origen_value);
            observaciones = v.findViewById(R.id.observaciones_value);
            localidad_destino = v.findViewById(R.id.localidad_destino_value);
            localidad_origen = v.findViewById(R.id.localidad_origen_value);

            // The layout's button1 to button4 take status ids 2, 3, 4 and 5 in onBindViewHolder,
            // in that order.
            treinta_minutos = v.findViewById(R.id.button1);
            con_paciente = v.findViewById(R.id.button2);
            finalizado = v.findViewById(R.id.button3);
            retorno_button = v.findViewById(R.id.button4);

        }

    }

}
