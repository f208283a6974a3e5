/*
 * Binds a list of trips to cards so a driver can take one that has no driver yet. onBindViewHolder
 * fills the detail fields, reformats the date to day-first when it parses, and uses chofer_id to
 * choose between a red strip with no accept button and a clear strip with a visible one. Pressing
 * accept passes only the trip's id to ViajesLibresAdapterListener. The adapter changes no item
 * itself, so any change to a trip's state comes through the listener and a later rebind.
 */
package com.fennoza.portal.Adaptadores;

import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fennoza.portal.Clases.ViajeLibre;
import com.fennoza.portal.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ViajeLibreAdapter extends RecyclerView.Adapter<ViajeLibreAdapter.ViajeLibreViewHolder> {

    int alertColor = 60;
    /**
     * Parses the stored year-month-day date; outputFormat renders it day-first on the card.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Held by reference; getItemCount and every bind read this list directly.
     */
    private List<ViajeLibre> items;
    private ViajesLibresAdapterListener mListener;

    public interface ViajesLibresAdapterListener {
        /**
         * Receives the id of the trip whose accept button was pressed.
         */
        void onClickAtOKButton(int id);
    }

    public ViajeLibreAdapter(List<ViajeLibre> items, ViajesLibresAdapterListener listener) {
        this.items = items;
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViajeLibreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_viaje_libre, parent, false);

        return new ViajeLibreViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ViajeLibreViewHolder viewHolder, final int position) {

        Date fechaDate = getFecha(items.get(position).fecha);
        // A date that does not parse is shown as stored.
        final String fechaFormat = fechaDate == null ? items.get(position).fecha : outputFormat.format(fechaDate);



        viewHolder.numero_fennoza.setText(" "+items.get(position).numero_fennoza);
        viewHolder.fecha_hora.setText(" "+fechaFormat+" "+items.get(position).hora);
        viewHolder.pax.setText(" "+items.get(position).getPasajero());
        // Origin and destination each join street address, locality and province with " - ", so a
        // missing part appears as an empty segment or as "null".
        viewHolder.origen.setText(" "+items.get(position).getDireccion_origen() + " - " + items.get(position).localidad_origen + " - " + items.get(position).provincia_origen);
        viewHolder.destino.setText(" "+items.get(position).getDireccion_destino() + " - " + items.get(position).localidad_destino + " - " + items.get(position).provincia_destino);
        viewHolder.telefono.setText(" "+ items.get(position).telefono);

        // An exclusivo value of exactly 1 shows "Si", anything else "No"; the exclusive code goes
        // to its own field.
        final String pool = items.get(position).getExclusivo() == 1 ? "Si" : "No";
        viewHolder.pool.setText(pool);
        viewHolder.codigo_pool.setText(items.get(position).codigo_exlusivo);
        viewHolder.destino_origen.setText(items.get(position).destino_origen);
        viewHolder.motivo.setText(items.get(position).motivo);
        viewHolder.acompanante.setText(items.get(position).acompanante);
        viewHolder.espera.setText(items.get(position).espera);
        viewHolder.retorno.setText(items.get(position).retorno);
        viewHolder.observaciones.setText(items.get(position).observaciones);

        // A chofer_id of -1 means no driver yet. Any other value marks the card red and hides the
        // accept button; a free trip clears both, as holders are recycled.
        if (items.get(position).chofer_id != -1) {
            viewHolder.estado_line.setBackgroundColor(Color.rgb(237, 100, 90));
            viewHolder.aceptar_viaje.setVisibility(View.GONE);
        } else {
            viewHolder.estado_line.setBackground(null);
            viewHolder.aceptar_viaje.setVisibility(View.VISIBLE);

            // The listener is set only for trips without a driver. A recycled holder later bound
            // to an assigned trip keeps its old listener, but the button is then GONE.
            viewHolder.aceptar_viaje.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time to look up the trip when the button
                    // is pressed.
                    mListener.onClickAtOKButton(items.get(position).getId());
                }
            });

        }

    }

    public static boolean isYesterday(Date date) {
        // Adding a day tests yesterday: yesterday's local midnight plus 24 h lands on today.
        return android.text.format.DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }

    public static boolean isTomorrow(Date date) {
        // Subtracting a day tests tomorrow: tomorrow's midnight minus 24 h is today's midnight.
        return android.text.format.DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS);
    }
    public static boolean isToday(Date date) {
        return android.text.format.DateUtils.isToday(date.getTime());
    }

    /**
     * Returns null only on ParseException; DateFormat.parse(String) ignores text after a valid
     * year-month-day.
     */
    public Date getFecha(String fecha) {
        try {
            return format.parse(fecha);
        } catch (ParseException e) {
            return null;
        }
    }

    public static class ViajeLibreViewHolder extends RecyclerView.ViewHolder {

        public CardView card;
        View estado_line;

        public TextView numero_fennoza;
        public TextView fecha_hora;
        public TextView pax;
        public TextView origen;
        public TextView destino;
        public TextView telefono;
        public TextView pool;
        public TextView codigo_pool;
        public TextView destino_origen;
        public TextView motivo;
        public TextView acompanante;
        public TextView espera;
        public TextView retorno;
        public TextView observaciones;

        Button aceptar_viaje;

        public ViajeLibreViewHolder(View v) {
            super(v);
            card = v.findViewById(R.id.myCard);

            estado_line = v.findViewById(R.id.estado_line);
            numero_fennoza = v.findViewById(R.id.numero_fennoza_value);
            fecha_hora = v.findViewById(R.id.fecha_hora_value);
            pax = v.findViewById(R.id.pax_value);
            origen = v.findViewById(R.id.origen_value);
            destino = v.findViewById(R.id.destino_value);
            telefono = v.findViewById(R.id.telefono_value);
            pool = v.findViewById(R.id.pool_value);
            codigo_pool = v.findViewById(R.id.codigo_pool_value);
            destino_origen = v.findViewById(R.id.destino_origen_value);
            motivo = v.findViewById(R.id.motivo_value);
            acompanante = v.findViewById(R.id.acompanante_value);
            espera = v.findViewById(R.id.espera_value);
            retorno = v.findViewById(R.id.retorno_value);
            observaciones = v.findViewById(R.id.observaciones_value);

            // The accept button is the layout's button1.
            aceptar_viaje = v.findViewById(R.id.button1);
        }

    }

}
