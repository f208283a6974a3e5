/*
 * Shows a pull-to-refresh list of open trips loaded from the server and lets the user take one.
 * onCreateView wires the list to an adapter over the shared items list and calls getViajes, which
 * refills items from the response and notifies the adapter. The adapter's OK button passes a trip
 * id to tomarViaje, which posts it and reloads the list on success. A swipe runs
 * fetchInBackground, which calls getViajes and then stops the spinner. Both requests read the
 * bearer token saved under "token" in ViajesPreferences.
 */
package com.fennoza.portal.Fragmentos;

import android.content.Context;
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
import com.fennoza.portal.Adaptadores.ViajeLibreAdapter;
import com.fennoza.portal.Clases.Viaje;
import com.fennoza.portal.Clases.ViajeLibre;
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

public class ViajesLibresFragment extends Fragment {
    private RecyclerView recycler;
    private ViajeLibreAdapter adapter;
    private RecyclerView.LayoutManager lManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Raw list shared by reference with the adapter; getViajes clears and refills this same
     * instance, so the adapter sees new rows after notifyDataSetChanged without being rebuilt.
     */
    List items = new ArrayList();
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Returns a fragment with an empty arguments bundle; neither parameter is stored in it.
     */
    public static ViajesLibresFragment newInstance(String param1, String param2) {
        ViajesLibresFragment fragment = new ViajesLibresFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viajes_libres_recyclerview, container, false);
        // Initialize the pull-to-refresh layout and the RecyclerView
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorAccent);
        recycler = view.findViewById(R.id.recycler_view);
        // A swipe reloads through fetchInBackground rather than calling getViajes directly, so the
        // spinner is turned off in its onPostExecute.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new fetchInBackground().execute();
            }
        });
        // Lets RecyclerView skip re-measuring itself when rows change, since row changes do not
        // alter the view's own size.
        recycler.setHasFixedSize(true);

        // Initialize a new instance of LinearLayoutManager
        lManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(lManager);

        // Initialize the adapter and set it ot the RecyclerView
        adapter = new ViajeLibreAdapter(items, new ViajeLibreAdapter.ViajesLibresAdapterListener() {
            @Override
            public void onClickAtOKButton(int id) {
                // The adapter reports the id of the chosen trip; tomarViaje posts it and then
                // refreshes the list.
                tomarViaje(id);
            }

            public void onClickAtOptionsVouchers(Viaje viaje) {

            }

        });
        recycler.setAdapter(adapter);
        // First load happens each time the view is created, after the adapter is attached so the
        // response has a list to update.
        getViajes();

        return view;
    }
    /**
     * Sends an authenticated GET for the open trips. On success it rebuilds items from the "data"
     * array and redraws the list. A new request queue is created on every call and stopped once its
     * answer arrives.
     */
    public void getViajes(){
        ViajesPreferences viajesPreferences = new ViajesPreferences(getContext());
        // getStr is a static read of the "viajes" preferences and returns an empty string when no
        // token has been saved.
        final String access_token = viajesPreferences.getStr("token");
        // requestQueue is read inside both listeners, so it must stay effectively final; each
        // listener stops it after its single request finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        String URL = Utils.BASE_URL + Utils.VIAJES_LIBRES;
        StringRequest getViajes = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                requestQueue.stop();
                Log.e("RESPONSE",res);
                items.clear();
                try{
                    JSONObject object = new JSONObject(res);
                    JSONArray jsonArray = object.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        System.out.print(jsonObject);
                        // These defaults reach the ViajeLibre whenever the branch below is
                        // skipped.
                        Integer chofer_id = -1;
                        String nombre_chofer = "Sin definir";
                        if (jsonObject.get("chofer_id").toString() != "null")
                        {
                            // Going through String.valueOf and parseInt accepts both 7 and "7" as
                            // 7; a non-numeric value throws NumberFormatException, which is not a
                            // JSONException and so is not handled by the catch below.
                            chofer_id = Integer.parseInt(String.valueOf(jsonObject.get("chofer_id")));
                            nombre_chofer = jsonObject.getString("nombre_chofer");
                        }
                        Log.e("CHOFER IDDDDD",""+chofer_id);
                        String codigo_pool = "";
                        String provincia_origen = "";
                        String provincia_destino = "";
                        String destino_origen = "";
                        String motivo = "";
                        String acompanante = "";
                        String espera = "";
                        String retorno = "";
                        String observaciones = "";
                        String numero_fennoza = "";
                        // Optional fields fall back to a single space. codigo_pool and
                        // numero_fennoza are read as ints and then turned into text, so a
                        // non-numeric value throws and ends the loop.
                        codigo_pool = (jsonObject.get("codigo_pool").toString() == "null") ? " " : ""+jsonObject.getInt("codigo_pool");
                        provincia_origen = (jsonObject.get("provincia_origen").toString() == "null") ? " " : jsonObject.getString("provincia_origen");
                        provincia_destino = (jsonObject.get("provincia_destino").toString() == "null") ? " " : jsonObject.getString("provincia_destino");
                        destino_origen = (jsonObject.get("destino_origen").toString() == "null") ? " " : jsonObject.getString("destino_origen");
                        motivo = (jsonObject.get("motivo").toString() == "null") ? " " : jsonObject.getString("motivo");
                        acompanante = (jsonObject.get("acompanante").toString() == "null") ? " " : jsonObject.getString("acompanante");
                        espera = (jsonObject.get("espera").toString() == "null") ? " " : jsonObject.getString("espera");
                        retorno = (jsonObject.get("retorno").toString() == "null") ? " " : jsonObject.getString("retorno");
                        observaciones = (jsonObject.get("observaciones").toString() == "null") ? " " : jsonObject.getString("observaciones");
                        numero_fennoza = (jsonObject.get("numero_fennoza").toString() == "null") ? " " : ""+jsonObject.getInt("numero_fennoza");
                        // Arguments are positional and must follow the ViajeLibre constructor's
                        // order; the fields read here with getString or getInt throw JSONException
                        // when absent, ending the loop for that element and all after it.
                        items.add(new ViajeLibre(
                                jsonObject.getInt("id"),
                                jsonObject.getString("fecha"),
                                jsonObject.getString("hora"),
                                jsonObject.getString("pasajero"),
                                jsonObject.getString("direccion_origen"),
                                jsonObject.getString("localidad_origen"),
                                jsonObject.getString("direccion_destino"),
                                jsonObject.getString("localidad_destino"),
                                jsonObject.getString("telefono"),
                                jsonObject.getInt("exclusivo"),
                                chofer_id,
                                jsonObject.getString("created_at"),
                                jsonObject.getString("updated_at"),
                                nombre_chofer,
                                provincia_origen,
                                provincia_destino,
                                codigo_pool,
                                destino_origen,
                                motivo,
                                acompanante,
                                espera,
                                retorno,
                                observaciones,
                                numero_fennoza
                        ));

                    }

                }
                catch (JSONException e)
                {
                }

                // Runs after a full parse and after a caught JSONException alike, so the list
                // always reflects whatever items holds at this point.
                adapter.notifyDataSetChanged();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure items is left untouched, so the previous rows stay on screen.
                requestQueue.stop();
                Log.d("Error.Response", String.valueOf(error));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization","Bearer "+ access_token);
                return params;
            }
        };
        requestQueue.add(getViajes);

    }

    /**
     * Sends a POST that takes a trip, with viaje_id in the form body. On success it shows a toast
     * and reloads the open trips if the user is still on the screen.
     */
    public void tomarViaje(final Integer viaje_id){
        ViajesPreferences viajesPreferences = new ViajesPreferences(getContext());
        final String access_token = viajesPreferences.getStr("token");
        // Uses the application context so the toasts in the listeners do not hold the activity;
        // getActivity needs the fragment to be attached when tomarViaje is called.
        final Context context = getActivity().getApplicationContext();
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        String URL = Utils.BASE_URL + Utils.TOMAR_VIAJE_LIBRE;
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                Toast.makeText(context,"Viaje tomado correctamente",Toast.LENGTH_LONG).show();
                // getViajes calls getContext, which is null once the fragment is detached, and
                // building ViajesPreferences from it would then throw, so the reload only runs
                // while attached.
                if (isAdded()) getViajes();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // On failure the list is not reloaded and items keeps its current rows.
                Toast.makeText(context,"Ocurrio un error al quewrer tomar el viaje",Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization","Bearer "+ access_token);
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("viaje_id", String.valueOf(viaje_id));
                return params;
            }
        };
        requestQueue.add(postRequest);
    }
    /**
     * Runs getViajes off the main thread; getViajes only queues the request, and Volley delivers
     * the answer to its listeners separately.
     */
    private class fetchInBackground extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params) {
            Log.e("in background","true");
            getViajes();
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            // onPostExecute runs on the main thread once doInBackground returns, which is right
            // after the request is queued, so the spinner stops before the answer is parsed.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
