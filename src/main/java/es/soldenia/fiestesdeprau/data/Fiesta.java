/*
 * Holds one fiesta: its name, place, coordinates, concejo id, enabled flag and rating figures,
 * plus a list of its dates as FiestaFecha objects. Callers fill it field by field, as
 * FichaFechaFragment does from a database row, then read it back through the getters.
 */
package es.soldenia.fiestesdeprau.data;

import java.util.Vector;

public class Fiesta
{
	private long _id;
	private String nombre;
	private String localizacion;
	private float coordX;
	private float coordY;
	/**
	 * getFechas hands out this same Vector, so callers add dates straight into it; setFechas
	 * replaces it outright, and passing null there makes later getFechas().add calls fail.
	 */
	private Vector<FiestaFecha> fechas;
	private long idConcejo;
	private String habilitada;
	private String descripcionFalta;
	private float puntuacionUsuario;
	private float puntuacionMedia;
	private int numeroPuntuaciones;
	
	/**
	 * Starting with an empty Vector lets callers add dates without ever calling setFechas, and
	 * lets isEmpty() report that no date was loaded.
	 */
	public Fiesta()
	{
		fechas = new Vector<FiestaFecha>();
	}

	public long get_id() 
	{
		return _id;
	}

	public void set_id(long _id) 
	{
		this._id = _id;
	}

	public String getNombre() 
	{
		return nombre;
	}

	public void setNombre(String nombre) 
	{
		this.nombre = nombre;
	}

	public String getLocalizacion() 
	{
		return localizacion;
	}

	public void setLocalizacion(String localizacion) 
	{
		this.localizacion = localizacion;
	}

	public float getCoordX() 
	{
		return coordX;
	}

	public void setCoordX(float coordX) 
	{
		this.coordX = coordX;
	}

	public float getCoordY() 
	{
		return coordY;
	}

	public void setCoordY(float coordY) 
	{
		this.coordY = coordY;
	}

	public Vector<FiestaFecha> getFechas() 
	{
		return fechas;
	}

	public void setFechas(Vector<FiestaFecha> fechas) 
	{
		this.fechas = fechas;
	}

	public long getIdConcejo() {
		return idConcejo;
	}

	public void setIdConcejo(long idConcejo) {
		this.idConcejo = idConcejo;
	}

	public String getHabilitada() {
		return habilitada;
	}

	public void setHabilitada(String habilitada) {
		this.habilitada = habilitada;
	}

	public String getDescripcionFalta() {
		return descripcionFalta;
	}

	public void setDescripcionFalta(String descripcionFalta) {
		this.descripcionFalta = descripcionFalta;
	}
	
    /**
     * Orders fiestas by the text "nombre - localizacion", so two fiestas with the same name are
     * ordered by place, as in "A - North" before "A - South"; a null field compares as the text
     * "null", and an argument that is not a Fiesta throws ClassCastException.
     */
    public int compareTo(Object o) 
    {
    	Fiesta f = (Fiesta) o;
    	return (this.nombre + " - " + this.localizacion).compareTo(f.getNombre() + " - " + f.getLocalizacion());
    }

	public float getPuntuacionUsuario() {
		return puntuacionUsuario;
	}


	public float getPuntuacionMedia() {
		return puntuacionMedia;
	}


	public int getNumeroPuntuaciones() {
		return numeroPuntuaciones;
	}


	public void setPuntuacionUsuario(float puntuacionUsuario) {
		this.puntuacionUsuario = puntuacionUsuario;
	}


	public void setPuntuacionMedia(float puntuacionMedia) {
		this.puntuacionMedia = puntuacionMedia;
	}


	public void setNumeroPuntuaciones(int numeroPuntuaciones) {
		this.numeroPuntuaciones = numeroPuntuaciones;
	}
    
}
