package es.soldenia.fiestesdeprau.sincronizacion;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Builds the form parameters for each request to the remote scripts, and returns the JSON array
 * that JSONParser produces from the response.
 */
public class UserFunctions {

	private JSONParser jsonParser;
	// URL de la web donde están los script PHP (the system property fiestes.servidor, when set, is
	// the base address of another server that answers them):
	private static String urlQry = System.getProperty("fiestes.servidor", "http://events-portal.example/") + "qry.php";
	// URL del script PHP para realizar la puntuación de las fiestas:
	private static String urlPuntua = System.getProperty("fiestes.servidor", "http://events-portal.example/") + "puntua.php";

	/**
	 * The "tag" value selects which query qry.php runs; each get_* method sends its own tag.
	 */
	private static String tag_get_fiestas = "get_fiestas";
	private static String tag_get_fechas = "get_fechas";
	private static String tag_get_texto_info = "get_texto_info";
	private static String tag_get_version_actual = "get_version_actual";
	private static String tag_get_puntuacion_fiesta = "get_puntuacion_fiesta";
	private static String tag_get_puntuaciones_fiestas = "get_puntuaciones_fiestas";

	// constructor
	public UserFunctions() {
		jsonParser = new JSONParser();
	}

	/**
	 * function get_fiestas
	 * */
	public JSONArray get_fiestas(String fecha, String mail) {
		// Crear variable con los parámetros que se enviarán:
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", tag_get_fiestas));
		// The "fecha" value is passed as received; it presumably limits the result to changes
		// after that date, but that depends on the server.
		params.add(new BasicNameValuePair("fecha", fecha));
		params.add(new BasicNameValuePair("mail", mail));

		// getting JSON array from URL
		JSONArray json = jsonParser.getJSONFromUrl(urlQry, params);
		return json;
	}

	/**
	 * function get_fechas
	 * */
	public JSONArray get_fechas(String fecha) {
		// Crear variable con los parámetros que se enviarán:
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", tag_get_fechas));
		params.add(new BasicNameValuePair("fecha", fecha));

		// getting JSON array from URL
		JSONArray json = jsonParser.getJSONFromUrl(urlQry, params);
		return json;
	}

	/**
	 * function get_texto_info
	 * */
	public JSONArray get_texto_info(String fechaActualizacionTextoInfo) {
		// Crear variable con los parámetros que se enviarán:
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", tag_get_texto_info));
		params.add(new BasicNameValuePair("fecha", fechaActualizacionTextoInfo));

		// getting JSON array from URL
		JSONArray json = jsonParser.getJSONFromUrl(urlQry, params);
		return json;
	}

	/**
	 * function get_version_actual
	 * */
	public JSONArray get_version_actual() {
		// Crear variable con los parámetros que se enviarán:
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// This request only sends the tag, with no other parameters.
		params.add(new BasicNameValuePair("tag", tag_get_version_actual));

		// getting JSON array from URL
		JSONArray json = jsonParser.getJSONFromUrl(urlQry, params);
		return json;
	}

	/**
	 * function puntuar
	 * */
	public JSONArray puntuar(long idFiesta, float puntos, String usuario,
			String dispositivo) {
		// Crear variable con los parámetros que se enviarán:
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// This request goes to urlPuntua instead of urlQry, and it sends no "tag" parameter.
		params.add(new BasicNameValuePair("fiesta", String.valueOf(idFiesta)));
		// The score is sent as the text of the float, for example 3.5f becomes "3.5".
		params.add(new BasicNameValuePair("puntuacion", String.valueOf(puntos)));
		params.add(new BasicNameValuePair("usuario", usuario));
		params.add(new BasicNameValuePair("dispositivo", dispositivo));

		// Realizar petición y obtener respuesta en formato JSON:
		JSONArray json = jsonParser.getJSONFromUrl(urlPuntua, params);

		return json;
	}

	/**
	 * function get_puntuacion_fiesta
	 * */
	public JSONArray get_puntuacion_fiesta(long idFiesta) {

		// Crear variable con los parámetros que se enviarán:
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", tag_get_puntuacion_fiesta));
		// The id is sent as decimal text, for example 12L becomes "12".
		params.add(new BasicNameValuePair("fiesta", String.valueOf(idFiesta)));

		// Realizar petición y obtener respuesta en formato JSON:
		JSONArray json = jsonParser.getJSONFromUrl(urlQry, params);

		return json;
	}

	/**
	 * function get_puntuaciones_fiestas
	 * */
	public JSONArray get_puntuaciones_fiestas() {

		// Crear variable con los parámetros que se enviarán:
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", tag_get_puntuaciones_fiestas));

		// Realizar petición y obtener respuesta en formato JSON:
		JSONArray json = jsonParser.getJSONFromUrl(urlQry, params);

		return json;
	}

}
