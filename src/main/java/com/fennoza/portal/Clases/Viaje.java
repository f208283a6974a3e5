/*
 * Holds one trip record as parsed from the server's trips list, with every value in a public field
 * and also reachable through getters. ViajesFragment builds each instance through the 31-argument
 * constructor and reads getId and getTipo_viaje when opening the signature screen. Only the id and
 * the driver state have setters, so any other change goes straight through the public fields.
 * Dates, times and coordinates are kept as the strings received.
 */
package com.fennoza.portal.Clases;

public class Viaje {
    /**
     * Server id of the trip; FirmaActivity receives it as text under the extra viaje_id.
     */
    public Integer id;
    /**
     * Passed to FirmaActivity as text under the extra tipo_viaje, next to the id.
     */
    public Integer tipo_viaje;
    public String fecha;
    public String hora;
    public String pasajero;
    public String direccion_origen;
    public String localidad_origen;
    public String direccion_destino;
    public String localidad_destino;

    public String telefono;
    /**
     * ViajesFragment fills exclusivo and the id and state fields below with getInt, so they are
     * non-null for the instances it builds. A missing key aborts that parse instead.
     */
    public Integer exclusivo;
    public Integer chofer_id;
    public Integer empresa_id;
    public Integer estado_viaje_id;
    /**
     * The only state field with a setter, setEstado_chofer_id, so a caller can change the driver
     * state of this object in place.
     */
    public Integer estado_chofer_id;
    public Integer estado_paciente_id;
    /**
     * lat and lng arrive through getString and stay text; nothing here turns them into numbers.
     */
    public String lat;
    public String lng;
    public String created_at;
    public String updated_at;
    public String nombre_chofer;
    public String provincia_origen;
    public String provincia_destino;
    /**
     * ViajesFragment puts the text of the server's codigo_pool value into this slot, not a key
     * named codigo_exlusivo.
     */
    public String codigo_exlusivo;
    /**
     * destino_origen and the fields after it hold " " rather than null when the server sent null.
     * numero_fennoza also defaults to " ".
     */
    public String destino_origen;
    public String motivo;
    public String acompanante;
    public String espera;
    public String retorno;
    public String observaciones;
    public String numero_fennoza;

    /**
     * Assigns each argument to the field of the same name. Most neighbouring parameters share the
     * type String, so swapping two at a call site still compiles and stores values in the wrong
     * fields. For example, after provincia_destino the arguments must come as codigo_exlusivo,
     * destino_origen, motivo, in that order.
     */
    public Viaje(Integer id, Integer tipo_viaje, String fecha, String hora, String pasajero, String direccion_origen,
                 String localidad_origen, String direccion_destino, String localidad_destino,
                 String telefono, Integer exclusivo, Integer chofer_id, Integer empresa_id, Integer estado_viaje_id,
                 Integer estado_chofer_id, Integer estado_paciente_id, String lat, String lng, String created_at,
                 String updated_at, String nombre_chofer, String provincia_origen, String provincia_destino,
                 String codigo_exlusivo, String destino_origen, String motivo, String acompanante, String espera,
                 String retorno, String observaciones, String numero_fennoza) {
        this.id = id;
        this.tipo_viaje = tipo_viaje;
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
        this.empresa_id = empresa_id;
        this.estado_viaje_id = estado_viaje_id;
        this.estado_chofer_id = estado_chofer_id;
        this.estado_paciente_id = estado_paciente_id;
        this.lat = lat;
        this.lng = lng;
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
    public Integer getEmpresa_id() {return empresa_id;}
    public Integer getEstado_viaje_id() {
        return estado_viaje_id;
    }
    public Integer getEstado_chofer_id() {
        return estado_chofer_id;
    }
    public Integer getEstado_paciente_id() {return estado_paciente_id;}
    public String getLat() {return lat;}
    public String getLng() {return lng;}
    public String getCreated_at() {
        return created_at;
    }
    public String getUpdated_at() {
        return updated_at;
    }
    public String getNombre_chofer() {
        return nombre_chofer;
    }
    public Integer getTipo_viaje() { return tipo_viaje; }
    /**
     * Replaces the id in this object only.
     */
    public void setId(Integer id) { this.id = id; }

    /**
     * Changes the driver state held in this object only; sending a state to the server is done
     * separately by ViajesFragment.enviarEstadoChofer.
     */
    public void setEstado_chofer_id(Integer estado_chofer_id) { this.estado_chofer_id = estado_chofer_id; }
}
