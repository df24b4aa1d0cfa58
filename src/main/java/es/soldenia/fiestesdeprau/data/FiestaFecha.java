package es.soldenia.fiestesdeprau.data;

/**
 * Holder for one fiesta_fecha row: the date ("yyyy-MM-dd HH:mm:ss") of a fiesta and its programme.
 */
public class FiestaFecha
{
	/**
	 * Row key. idFiesta holds the owning fiesta's _id, which the calendar query joins on.
	 */
	private long _id;
	private long idFiesta;
	/**
	 * Kept as text so queries can match a month by prefix, for example "2026-08-%", and read the
	 * day from characters 9 and 10.
	 */
	private String fecha;
	private String programa;
	/**
	 * Kept as text, like Fiesta's: 'S' or 'N'.
	 */
	private String habilitada;

	public long get_id() 
	{
		return _id;
	}

	public void set_id(long _id) 
	{
		this._id = _id;
	}

	public long getIdFiesta() 
	{
		return idFiesta;
	}

	public void setIdFiesta(long idFiesta) 
	{
		this.idFiesta = idFiesta;
	}

	public String getFecha() 
	{
		return fecha;
	}

	public void setFecha(String fecha) 
	{
		this.fecha = fecha;
	}

	public String getPrograma() 
	{
		return programa;
	}

	public void setPrograma(String programa) 
	{
		this.programa = programa;
	}

	public String getHabilitada() {
		return habilitada;
	}

	public void setHabilitada(String habilitada) {
		this.habilitada = habilitada;
	}
}
