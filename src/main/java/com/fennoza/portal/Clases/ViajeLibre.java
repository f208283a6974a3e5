/*
 * Holds a trip record with the same text and id fields as Viaje, but without trip type, company,
 * the three state ids and the coordinates: 24 public fields against Viaje's 31. Values are set
 * once through the positional constructor and then read through the public fields or the getters.
 * Only the id has a setter.
 */
package com.fennoza.portal.Clases;

public class ViajeLibre {
    public Integer id;
    public String fecha;
    public String hora;
    public String pasajero;
    public String direccion_origen;
    public String localidad_origen;
    public String direccion_destino;
    public String localidad_destino;
    public String telefono;
    /**
     * Besides id, exclusivo and chofer_id are the only Integer fields. Because they are boxed,
     * they hold null if a caller passes null.
     */
    public Integer exclusivo;
    public Integer chofer_id;
    public String created_at;
    public String updated_at;
    public String nombre_chofer;
    public String provincia_origen;
    public String provincia_destino;
    public String codigo_exlusivo;
    /**
     * Holds the value passed in; unlike Viaje, nothing in this class replaces a missing value with
     * " ".
     */
    public String destino_origen;
    public String motivo;
    public String acompanante;
    public String espera;
    public String retorno;
    public String observaciones;
    public String numero_fennoza;

    /**
     * Assigns each argument to the field of the same name, in declaration order. Twenty of the 24
     * parameters are Strings, so arguments passed in the wrong order still compile and land in the
     * wrong fields. For example, swapping motivo and acompanante goes unnoticed.
     */
    public ViajeLibre(Integer id,
                 String fecha,
                 String hora,
                 String pasajero,
                 String direccion_origen,
                 String localidad_origen,
                 String direccion_destino,
                 String localidad_destino,
                 String telefono,
                 Integer exclusivo,
                 Integer chofer_id,
                 String created_at,
                 String updated_at,
                 String nombre_chofer,
                 String provincia_origen,
                 String provincia_destino,
                 String codigo_exlusivo,
                 String destino_origen,
                 String motivo,
                 String acompanante,
                 String espera,
                 String retorno,
                 String observaciones,
                 String numero_fennoza) {
        this.id = id;
        this.fecha = fecha;
        this.hora = hora;
        this.pasajero = pasajero;
        this.direccion_origen = direccion_origen;
        this.localidad_origen = localidad_origen;
        this.direccion_destino = direccion_destino;
        this.localidad_destino = localidad_destino;
        this.telefono = telefono;
        this.exclusivo = exclusivo;
        this.chofer_id = chofer_id;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.nombre_chofer = nombre_chofer;
        this.provincia_origen = provincia_origen;
        this.provincia_destino = provincia_destino;
        this.codigo_exlusivo = codigo_exlusivo;
        this.destino_origen = destino_origen;
        this.motivo = motivo;
        this.acompanante = acompanante;
        this.espera = espera;
        this.retorno = retorno;
        this.observaciones = observaciones;
        this.numero_fennoza = numero_fennoza;
    }
    /**
     * The getters stop at nombre_chofer, so provincia_origen and the text fields after it can only
     * be read through the public fields.
     */
    public Integer getId() {return id; }
    public String getFecha() {
        return fecha;
    }
    public String getHora() {
        return hora;
    }
    public String getDireccion_destino() {
        return direccion_destino;
    }
    public String getPasajero() {
        return pasajero;
    }
    public String getDireccion_origen() {
        return direccion_origen;
    }
    public String getLocalidad_origen() {
        return localidad_origen;
    }
    public String getLocalidad_destino() {
        return localidad_destino;
    }
    public String getTelefono() {
        return telefono;
    }
    public Integer getExclusivo() {
        return exclusivo;
    }
    public Integer getChofer_id() {
        return chofer_id;
    }
    public String getCreated_at() {
        return created_at;
    }
    public String getUpdated_at() {
        return updated_at;
    }
    public String getNombre_chofer() {
        return nombre_chofer;
    }
    /**
     * The only mutator. It changes the id of this object and leaves every other field as
     * constructed.
     */
    public void setId(Integer id) { this.id = id; }
}
