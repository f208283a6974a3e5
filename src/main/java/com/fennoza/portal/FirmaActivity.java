/*
 * Captures a passenger's finger-drawn signature and posts it to the server. onCreate reads the
 * viaje_id and tipo_viaje extras and puts a new Lienzo into the R.id.lienzo frame. It wires the
 * borrar button to clear the drawing and enviar to enviarFirma. enviarFirma renders the view to a
 * PNG, encodes it in Base64 and posts it with the trip fields and the stored token as a bearer
 * header. The activity finishes only after a successful answer; on an error it stays open with the
 * drawing kept.
 */
package com.fennoza.portal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fennoza.portal.Preferencias.ViajesPreferences;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * El pasajero firma con el dedo; la firma se envía a Utils.FIRMAR como PNG en Base64 junto con los
 * extras viaje_id y tipo_viaje que manda ViajesFragment.
 */
public class FirmaActivity extends AppCompatActivity {
    /**
     * Package-visible, so ViajesServidorTest can send touch events straight to the drawing view.
     */
    Lienzo lienzo;
    /**
     * Read once from the starting intent and sent unchanged as form fields.
     */
    String viaje_id;
    String tipo_viaje;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firma);
        // Constructed before the static getStr call in enviarFirma runs; the instance itself is
        // not kept.
        new ViajesPreferences(this);
        viaje_id = getIntent().getStringExtra("viaje_id");
        tipo_viaje = getIntent().getStringExtra("tipo_viaje");

        // The view is created in code, not inflated; the frame gives it its size, and enviarFirma
        // later uses that size for the bitmap.
        lienzo = new Lienzo(this);
        ((FrameLayout) findViewById(R.id.lienzo)).addView(lienzo);

        findViewById(R.id.borrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lienzo.borrar();
            }
        });
        findViewById(R.id.enviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarFirma();
            }
        });
    }

    public void enviarFirma() {
        // The bitmap takes the view's current size, so the view must already be laid out; a width
        // or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(lienzo.getWidth(), lienzo.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the whole view, not just the path, includes the white background. The PNG
        // therefore shows black strokes on white, and the test checks that pixel (100,10) is black
        // after a stroke from (10,10) to (200,10).
        lienzo.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 text on one line, so the form field carries no line breaks.
        final String firma = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        final String access_token = ViajesPreferences.getStr("token");
        // A new queue is made for each send, and each callback stops it once the answer is
        // handled.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        String url = Utils.BASE_URL + Utils.FIRMAR;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On success the activity closes; the caller learns of the result only
                        // through the toast.
                        requestQueue.stop();
                        Toast.makeText(getApplicationContext(), "Firma enviada correctamente", Toast.LENGTH_LONG).show();
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The activity stays open with the drawing intact, so enviar can be tapped
                        // again.
                        requestQueue.stop();
                        Toast.makeText(getApplicationContext(), "Ocurrio un error al enviar la firma", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The token is read when enviarFirma starts; if none is stored, the header is
                // "Bearer " with nothing after it.
                params.put("Authorization", "Bearer " + access_token);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("viaje_id", viaje_id);
                params.put("tipo_viaje", tipo_viaje);
                params.put("firma", firma);
                return params;
            }
        };
        requestQueue.add(postRequest);
    }

    /**
     * Superficie blanca en la que cada trazo del dedo queda dibujado en negro.
     */
    static class Lienzo extends View {
        /**
         * One Path holds every stroke. Each ACTION_DOWN starts a new subpath with moveTo, so
         * separate strokes are not joined.
         */
        private final Path trazo = new Path();
        private final Paint lapiz = new Paint(Paint.ANTI_ALIAS_FLAG);

        Lienzo(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            lapiz.setColor(Color.BLACK);
            lapiz.setStyle(Paint.Style.STROKE);
            lapiz.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(trazo, lapiz);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only DOWN and MOVE change the path; UP and any other action just trigger a redraw.
            // Returning true claims the whole gesture, so the MOVE events keep arriving here.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                trazo.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                trazo.lineTo(event.getX(), event.getY());
            }
            invalidate();
            return true;
        }

        /**
         * reset empties the path, and invalidate makes onDraw repaint only the white background.
         */
        void borrar() {
            trazo.reset();
            invalidate();
        }
    }
}
