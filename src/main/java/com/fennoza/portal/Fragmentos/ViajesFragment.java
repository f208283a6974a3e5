/*
 * Lists the user's trips in a RecyclerView. It loads them with an authenticated Volley GET and
 * turns each element of the response's data array into a Viaje. onCreateView wires the views,
 * builds the ViajeAdapter around the shared items list and starts the first load; a swipe gesture
 * repeats the load through an AsyncTask. The adapter's callbacks either post a new driver state
 * for a trip through enviarEstadoChofer or open FirmaActivity for that trip. Both network calls
 * read the bearer token from ViajesPreferences when they run, so a token saved later is used by
 * the next request.
 */
package com.fennoza.portal.Fragmentos;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fennoza.portal.Adaptadores.ViajeAdapter;
import com.fennoza.portal.Clases.Viaje;
import com.fennoza.portal.FirmaActivity;
import com.fennoza.portal.MainActivity;
import com.fennoza.portal.Preferencias.ViajesPreferences;
import com.fennoza.portal.R;
import com.fennoza.portal.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViajesFragment extends Fragment
{
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Returns a fragment whose argument bundle is empty; neither parameter is put into it.
     */
    public static ViajesFragment newInstance(String param1, String param2) {
        ViajesFragment fragment = new ViajesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView recycler;
    private RecyclerView.LayoutManager lManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Raw list handed to the adapter. getViajes clears and refills this same object and then
     * notifies the adapter, instead of building a new list.
     */
    List items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.viajes_recyclerview, container, false);

        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        // Configurar los colores del indicador
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorAccent);

        recycler = v.findViewById(R.id.recycler_view);

        // Each swipe calls cargarDatos, which runs getViajes inside a fresh AsyncTask.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cargarDatos();
            }
        });
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // changes to the items don't force a relayout of the list container.
        recycler.setHasFixedSize(true);
        // Usar un administrador para LinearLayout
        lManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(lManager);
        // Crear un nuevo adaptador
        adapter = new ViajeAdapter(items, new ViajeAdapter.ViajesAdapterListener() {
            @Override
            public void onClickAtOKButton(int estado, int id) {
                // The adapter supplies both values, and they are posted to the server unchanged.
                enviarEstadoChofer(estado, id);
            }

            @Override
            public void onClickAtOptionsFirmar(Viaje viaje) {
                // Both extras are passed as strings. An id of 15 and a trip type of 2 reach
                // FirmaActivity as "15" and "2".
                Intent intent = new Intent(getContext(), FirmaActivity.class);
                intent.putExtra("viaje_id", String.valueOf(viaje.getId()));
                intent.putExtra("tipo_viaje", String.valueOf(viaje.getTipo_viaje()));
                startActivity(intent);
            }
        });
        recycler.setAdapter(adapter);

        // Starts the first load each time the view is created, before any swipe.
        getViajes();

        return v;
    }

    /**
     * Fetches trips using the bearer token stored under "token". It replaces the contents of items
     * and refreshes the adapter. Each call creates its own RequestQueue, stopped once the answer
     * arrives.
     */
    public void getViajes(){
        ViajesPreferences vj = new ViajesPreferences(getContext());

        final String access_token = vj.getStr("token");
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        String url = Utils.BASE_URL + Utils.VIAJES;
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // This queue was created for this single request, so stopping it here ends
                        // its dispatching once the answer has arrived.
                        requestQueue.stop();
                        Log.e("RESPONSE", response);
                        // The list is cleared before parsing, so if parsing throws it keeps only
                        // the trips added before the failure. For example, a bad third element
                        // leaves the first two on screen.
                        items.clear();

                        try {
                            JSONObject obj = new JSONObject(response);
                            // A response without a "data" key throws JSONException, and the list
                            // stays empty.
                            JSONArray array = obj.getJSONArray("data");
                            for (int i= 0; i < array.length(); i++){
                                JSONObject viaje = array.getJSONObject(i);
                                System.out.print(viaje);
                                // get throws when a key is absent, so every trip must carry
                                // codigo_pool and each optional key read below, even if its value
                                // is null. Otherwise the loop stops at that trip.
                                String codigo_pool = viaje.get("codigo_pool").toString();
                                String numero_fennoza = " ";
                                String mCodigoPool = " ";
                                if (codigo_pool == "null")
                                {
                                    mCodigoPool = " ";
                                } else {
                                    // codigo_pool and numero_fennoza are read with getInt, then
                                    // turned back into text. A value that is not a number aborts
                                    // parsing.
                                    mCodigoPool = "" + viaje.getInt("codigo_pool");
                                }

                                // Each block below follows the codigo_pool pattern: read the key's
                                // text form, then fill the matching local, which is later passed
                                // to the Viaje constructor by position.
                                String provincia_origen = viaje.get("provincia_origen").toString();
                                String mProvinciaOrigen;
                                if (provincia_origen == "null")
                                {
                                    mProvinciaOrigen = " ";
                                } else {
                                    mProvinciaOrigen = viaje.getString("provincia_origen");
                                }

                                String provincia_destino = viaje.get("provincia_destino").toString();
                                String mProvinciaDestino;
                                if (provincia_destino == "null")
                                {
                                    mProvinciaDestino =  " ";
                                } else {
                                    mProvinciaDestino = viaje.getString("provincia_destino");
                                }

                                String destino_origen = viaje.get("destino_origen").toString();
                                String mDestinoOrigen;
                                if (destino_origen == "null")
                                {
                                    mDestinoOrigen = " ";
                                } else {
                                    mDestinoOrigen = viaje.getString("destino_origen");
                                }

                                String motivo = viaje.get("motivo").toString();
                                String mMotivo;
                                if (motivo == "null")
                                {
                                    mMotivo = " ";
                                } else {
                                    mMotivo = viaje.getString("motivo");
                                }

                                String acompanante = viaje.get("acompanante").toString();
                                String mAcompanante;
                                if (acompanante == "null")
                                {
                                    mAcompanante = " ";
                                } else {
                                    mAcompanante = viaje.getString("acompanante");
                                }

                                String espera = viaje.get("espera").toString();
                                String mEspera;
                                if (espera == "null")
                                {
                                    mEspera = " ";
                                } else {
                                    mEspera = viaje.getString("espera");
                                }

                                String retorno = viaje.get("retorno").toString();
                                String mRetorno;
                                if (retorno == "null")
                                {
                                    mRetorno = " ";
                                } else {
                                    mRetorno = viaje.getString("retorno");
                                }

                                String observaciones = viaje.get("observaciones").toString();
                                String mObservaciones;
                                if (observaciones == "null")
                                {
                                    mObservaciones = " ";
                                } else {
                                    mObservaciones = viaje.getString("observaciones");
                                }

                                // A value such as 340 becomes "340". In the constructor call that
                                // follows, the required keys are read directly, so a missing one
                                // throws and ends the loop. mCodigoPool is passed in the
                                // codigo_exlusivo position.
                                String fennoza = viaje.get("numero_fennoza").toString();
                                if (fennoza != "null") {
                                    numero_fennoza = "" + viaje.getInt("numero_fennoza");
                                }

                                //Rellena el array con los objetos obtenidos del JSON
                                items.add(new Viaje(viaje.getInt("id"), viaje.getInt("tipo_viaje"),viaje.getString("fecha"), viaje.getString("hora"), viaje.getString("pasajero"),
                                        viaje.getString("direccion_origen"), viaje.getString("localidad_origen"),
                                        viaje.getString("direccion_destino"),viaje.getString("localidad_destino"),
                                        viaje.getString("telefono"),viaje.getInt("exclusivo"),viaje.getInt("chofer_id"),
                                        viaje.getInt("empresa_id"),
                                        viaje.getInt("estado_viaje_id"),viaje.getInt("estado_chofer_id"),
                                        viaje.getInt("estado_paciente_id"),
                                        viaje.getString("lat"), viaje.getString("lng"),
                                        viaje.getString("created_at"),viaje.getString("updated_at"),
                                        viaje.getString("nombre_chofer"),mProvinciaOrigen,mProvinciaDestino,mCodigoPool,mDestinoOrigen,mMotivo,mAcompanante,mEspera,
                                        mRetorno,mObservaciones,numero_fennoza
                                        ));

                            }
                        } catch (JSONException e) {
                            // Se ignoran las respuestas con formato inesperado
                        }
                        // Runs even after a JSONException, so the list shows whatever was parsed
                        // before the failure, possibly nothing.
                        adapter.notifyDataSetChanged();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the list keeps its previous contents; the error is only
                        // logged.
                        requestQueue.stop();
                        Log.d("Error.Response", String.valueOf(error));
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<>();
                // The Content-Type is sent as a header; this GET carries no body.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer "+access_token);
                return params;
            }
        };
        requestQueue.add(getRequest);
    }
    /**
     * Sends both values as form fields through getParams. String.valueOf turns a null argument
     * into the text "null". The outcome is shown only as a toast, also after the user has left
     * the screen.
     */
    public void enviarEstadoChofer(final Integer estado_chofer, final Integer viaje_id){
        ViajesPreferences vj = new ViajesPreferences(getContext());
        final String access_token = vj.getStr("token");
        // Captured before queuing, so the callbacks never call getActivity, which returns null
        // once the fragment is detached. getActivity must still be non-null when this method
        // starts.
        final Context context = getActivity().getApplicationContext();
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        String url = Utils.BASE_URL + Utils.CAMBIAR_ESTADO;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        // Shown for any response that Volley delivers as a success, whatever its
                        // body says; the trip list is not reloaded afterwards.
                        Toast.makeText(context, "Estado cambiado correctamente", Toast.LENGTH_LONG).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        // Any failure, whether network or HTTP status, gives the same message; the
                        // error details are not shown.
                        Toast.makeText(context, "Ocurrio un error al cambiar el estado", Toast.LENGTH_LONG).show();

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer "+access_token);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("estado_chofer", String.valueOf(estado_chofer));
                params.put("viaje_id", String.valueOf(viaje_id));

                return params;
            }
        };
        requestQueue.add(postRequest);
    }

    private ViajeAdapter adapter;

    /**
     * Calls getViajes off the main thread. getViajes only queues the request, so doInBackground
     * returns as soon as the request is queued.
     */
    private class fetchInBackground extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.e("in background", "true");
            getViajes();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread and hides the swipe indicator once doInBackground has
            // returned.
            swipeRefreshLayout.setRefreshing(false);

        }
    }

    /**
     * An AsyncTask instance can be executed only once, so each refresh creates a new one.
     */
    private void cargarDatos() {
        new fetchInBackground().execute();
    }
}
