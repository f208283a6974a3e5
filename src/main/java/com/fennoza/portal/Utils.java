package com.fennoza.portal;

/**
 * Where the trips server is. BASE_URL is the stand-in server on this machine unless the system
 * property "portal.base_url" or a caller points it elsewhere; each path is appended to it.
 */
public class Utils {
    public static String BASE_URL = System.getProperty("portal.base_url", "http://127.0.0.1:8000/api/");

    public static final String LOGIN = "login";
    public static final String VIAJES = "viajes";
    public static final String VIAJES_LIBRES = "viajes/libres";
    public static final String TOMAR_VIAJE_LIBRE = "viajes/tomar";
    public static final String CAMBIAR_ESTADO = "viajes/estado";
    public static final String FIRMAR = "viajes/firma";
}
