/*
 * Stand-in for the company's trips server, which can't be had here. It answers the contract of
 * shared/API.md on a loopback port: drivers and trips come from a JSON data file (trips with
 * "libre": true are the open board), every change is kept in memory, and each signature is written
 * as <viaje_id>.png into a folder. Start: ServidorViajes <port> <data file> <signatures folder>.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ServidorViajes {
    private static final byte[] CABECERA_PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private final HttpServer server;
    private final JSONArray choferes;
    private final JSONArray viajes;
    private final File firmas;
    private final Map<String, JSONObject> sesiones = new HashMap<>();

    /** An answer other than 200: its status code and a message. */
    private static class Fallo extends Exception {
        final int codigo;

        Fallo(int codigo, String mensaje) {
            super(mensaje);
            this.codigo = codigo;
        }
    }

    public ServidorViajes(int puerto, File datos, File firmas) throws IOException, JSONException {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(datos.toPath()), StandardCharsets.UTF_8));
        choferes = json.getJSONArray("choferes");
        viajes = json.getJSONArray("viajes");
        this.firmas = firmas;
        firmas.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                atender(exchange);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws Exception {
        ServidorViajes servidor = new ServidorViajes(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("Trips stand-in listening on http://127.0.0.1:" + servidor.getPuerto() + "/api/");
    }

    public int getPuerto() {
        return server.getAddress().getPort();
    }

    public void detener() {
        server.stop(0);
    }

    private void atender(HttpExchange exchange) throws IOException {
        int codigo = 200;
        String cuerpo;
        try {
            String ruta = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> campos = leerCampos(exchange);
            if (ruta.equals("POST login")) {
                cuerpo = login(campos);
            } else {
                cuerpo = responder(ruta, chofer(exchange), campos);
            }
        } catch (Fallo fallo) {
            codigo = fallo.codigo;
            cuerpo = "{\"message\": " + JSONObject.quote(fallo.getMessage()) + "}";
        } catch (JSONException | RuntimeException e) {
            codigo = 400;
            cuerpo = "{\"message\": " + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream salida = exchange.getResponseBody()) {
            salida.write(bytes);
        }
    }

    private String responder(String ruta, JSONObject chofer, Map<String, String> campos) throws Fallo, JSONException, IOException {
        int choferId = chofer.getInt("id");
        JSONArray lista = new JSONArray();
        switch (ruta) {
            case "GET viajes":
                for (int i = 0; i < viajes.length(); i++) {
                    if (viajes.getJSONObject(i).optInt("chofer_id", -1) == choferId) lista.put(viajes.getJSONObject(i));
                }
                return new JSONObject().put("data", lista).toString();
            case "GET viajes/libres":
                for (int i = 0; i < viajes.length(); i++) {
                    if (viajes.getJSONObject(i).getBoolean("libre")) lista.put(viajes.getJSONObject(i));
                }
                return new JSONObject().put("data", lista).toString();
            case "POST viajes/tomar": {
                JSONObject viaje = viaje(campos, -1);
                if (!viaje.isNull("chofer_id")) throw new Fallo(409, "El viaje ya tiene chofer");
                viaje.put("chofer_id", choferId).put("nombre_chofer", chofer.getString("nombre"));
                return "{\"message\": \"Viaje tomado\"}";
            }
            case "POST viajes/estado":
                viaje(campos, choferId).put("estado_chofer_id", Integer.parseInt(campos.get("estado_chofer")));
                return "{\"message\": \"Estado cambiado\"}";
            case "POST viajes/firma": {
                byte[] png = Base64.getMimeDecoder().decode(String.valueOf(campos.get("firma")));
                if (png.length < 8 || !Arrays.equals(Arrays.copyOf(png, 8), CABECERA_PNG)) {
                    throw new Fallo(400, "La firma no es un PNG");
                }
                JSONObject viaje = viaje(campos, choferId);
                Files.write(new File(firmas, viaje.getInt("id") + ".png").toPath(), png);
                return "{\"message\": \"Firma guardada\"}";
            }
            default:
                throw new Fallo(404, "No existe " + ruta);
        }
    }

    private String login(Map<String, String> campos) throws Fallo, JSONException {
        for (int i = 0; i < choferes.length(); i++) {
            JSONObject chofer = choferes.getJSONObject(i);
            if (chofer.getString("email").equals(campos.get("email")) && chofer.getString("password").equals(campos.get("password"))) {
                String token = UUID.randomUUID().toString();
                sesiones.put(token, chofer);
                return new JSONObject().put("access_token", token).toString();
            }
        }
        throw new Fallo(401, "Email o contraseña incorrectos");
    }

    /** The driver whose token the request carries. */
    private JSONObject chofer(HttpExchange exchange) throws Fallo {
        String autorizacion = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        JSONObject chofer = sesiones.get(autorizacion.replaceFirst("^Bearer ", ""));
        if (chofer == null) throw new Fallo(401, "Token desconocido");
        return chofer;
    }

    /**
     * The trip named by the field viaje_id: a board trip when choferId is -1, else one of that
     * driver's trips.
     */
    private JSONObject viaje(Map<String, String> campos, int choferId) throws Fallo, JSONException {
        int id = Integer.parseInt(campos.get("viaje_id"));
        for (int i = 0; i < viajes.length(); i++) {
            JSONObject viaje = viajes.getJSONObject(i);
            boolean suyo = choferId == -1 ? viaje.getBoolean("libre") : viaje.optInt("chofer_id", -1) == choferId;
            if (viaje.getInt("id") == id && suyo) return viaje;
        }
        throw new Fallo(404, "No existe el viaje " + id);
    }

    private static Map<String, String> leerCampos(HttpExchange exchange) throws IOException {
        Map<String, String> campos = new HashMap<>();
        String cuerpo = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String par : cuerpo.split("&")) {
            String[] partes = par.split("=", 2);
            if (partes.length == 2) {
                campos.put(URLDecoder.decode(partes[0], "UTF-8"), URLDecoder.decode(partes[1], "UTF-8"));
            }
        }
        return campos;
    }
}
