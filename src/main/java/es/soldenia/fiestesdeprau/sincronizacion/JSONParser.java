package es.soldenia.fiestesdeprau.sincronizacion;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;

/**
 * POSTs the parameters to a script as a form and parses its answer as a JSON array.
 */
public class JSONParser {

	/**
	 * @return the answer as a JSONArray, or null when the server cannot be reached or its answer
	 *         is not a JSON array.
	 */
	public JSONArray getJSONFromUrl(String url, List<NameValuePair> params) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s per read. A timeout throws, and the method returns null.
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			// The body is UTF-8, matching the charset in the header.
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			// Encodes as a=1&b=2 with percent escapes.
			out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
			out.close();

			// An HTTP error status makes this throw, so that also ends in null.
			InputStream in = con.getInputStream();
			ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int leidos;
			while ((leidos = in.read(buffer)) > 0) {
				respuesta.write(buffer, 0, leidos);
			}
			in.close();
			con.disconnect();
			// The top level must be an array; a JSON object or any other text throws, giving null.
			return new JSONArray(respuesta.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
