/*
 * Plain data holder for one concejo row: its numeric id, its name and a count of fiestas, read and
 * written through getters and setters that do no checking.
 */
package es.soldenia.fiestesdeprau.data;

public class Concejo 
{
	private long idConcejo;
	private String nombre;
	private int cuantasFiestas;
	
	//GETTERS AND SETTERS
	public long getIdConcejo() 
	{
		return idConcejo;
	}
	
	public void setIdConcejo(long idConcejo) 
	{
		this.idConcejo = idConcejo;
	}
	
	public String getNombre() 
	{
		return nombre;
	}
	
	public void setNombre(String nombre) 
	{
		this.nombre = nombre;
	}

	public int getCuantasFiestas() {
		return cuantasFiestas;
	}

	public void setCuantasFiestas(int cuantasFiestas) {
		this.cuantasFiestas = cuantasFiestas;
	}
}
