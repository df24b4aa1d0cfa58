// Stand-in for the app's server (qry.php and puntua.php), which can't be had here. It answers the
// app's form posts (UserFunctions) from the records in datos.txt beside it, with dates counted from
// the day it starts, and keeps the scores it is sent in memory. JDK only:
//   java stubs/servidor/Servidor.java PORT
// then start the app with the system property fiestes.servidor=http://127.0.0.1:PORT/
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class Servidor {

	/** Every record changed when the server started: later than any date a client stored before. */
	private final String modificado;
	private String version = "";
	private String info = "";
	private final List<Map<String, Object>> fiestas = new ArrayList<>();
	private final List<Map<String, Object>> fechas = new ArrayList<>();
	/** Per fiesta, each user's (usuario + dispositivo) latest score. */
	private final Map<String, Map<String, Double>> puntuaciones = new HashMap<>();

	Servidor(Path datos) throws IOException {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		modificado = utc.format(new Date());
		for (String linea : Files.readAllLines(datos, StandardCharsets.UTF_8)) {
			String[] c = linea.split("\\|", -1);
			switch (c[0]) {
			case "version": version = c[1]; break;
			case "info": info = c[1]; break;
			case "fiesta":
				fiestas.add(registro("_id", Long.parseLong(c[1]), "nombre", c[2], "localizacion", c[3],
						"idConcejo", Long.parseLong(c[4]), "coordX", Double.parseDouble(c[5]),
						"coordY", Double.parseDouble(c[6]), "habilitada", c[7]));
				break;
			case "fecha":
				Calendar dia = Calendar.getInstance();
				dia.add(Calendar.DATE, Integer.parseInt(c[3]));
				String fecha = new SimpleDateFormat("yyyy-MM-dd").format(dia.getTime()) + " " + c[4];
				fechas.add(registro("_id", Long.parseLong(c[1]), "idFiesta", Long.parseLong(c[2]), "fecha", fecha,
						"programa", c[5], "habilitada", c[6]));
				break;
			default: // comments and blank lines
			}
		}
	}

	private static Map<String, Object> registro(Object... campos) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < campos.length; i += 2) {
			r.put((String) campos[i], campos[i + 1]);
		}
		return r;
	}

	/** Whether the records changed after the date a client sent (all when it sent none). */
	private boolean cambiadoDespues(String fecha) {
		return fecha == null || fecha.isEmpty() || modificado.compareTo(fecha) > 0;
	}

	synchronized List<Map<String, Object>> responder(String script, Map<String, String> p) {
		List<Map<String, Object>> respuesta = new ArrayList<>();
		if (script.equals("/puntua.php")) {
			puntuaciones.computeIfAbsent(p.get("fiesta"), k -> new HashMap<>())
					.put(p.get("usuario") + "/" + p.get("dispositivo"), Double.parseDouble(p.get("puntuacion")));
			respuesta.add(puntuacion(p.get("fiesta")));
			return respuesta;
		}
		switch (String.valueOf(p.get("tag"))) {
		case "get_fiestas":
			if (cambiadoDespues(p.get("fecha"))) respuesta.addAll(fiestas);
			break;
		case "get_fechas":
			if (cambiadoDespues(p.get("fecha"))) respuesta.addAll(fechas);
			break;
		case "get_texto_info":
			if (cambiadoDespues(p.get("fecha"))) respuesta.add(registro("valor", info));
			break;
		case "get_version_actual":
			respuesta.add(registro("version", version));
			break;
		case "get_puntuacion_fiesta":
			respuesta.add(puntuacion(p.get("fiesta")));
			break;
		case "get_puntuaciones_fiestas":
			for (Map<String, Object> f : fiestas) {
				respuesta.add(puntuacion(String.valueOf(f.get("_id"))));
			}
			break;
		default:
			throw new IllegalArgumentException("tag desconocido: " + p.get("tag"));
		}
		return respuesta;
	}

	private Map<String, Object> puntuacion(String fiesta) {
		Map<String, Double> notas = puntuaciones.getOrDefault(fiesta, new HashMap<>());
		double media = notas.values().stream().mapToDouble(Double::doubleValue).average().orElse(0);
		return registro("idFiesta", Long.parseLong(fiesta), "puntuacionMedia", media, "numeroPuntuaciones", notas.size());
	}

	static String json(List<Map<String, Object>> registros) {
		StringBuilder sb = new StringBuilder("[");
		for (Map<String, Object> r : registros) {
			sb.append(sb.length() > 1 ? ",{" : "{");
			boolean primero = true;
			for (Map.Entry<String, Object> e : r.entrySet()) {
				sb.append(primero ? "" : ",").append(texto(e.getKey())).append(':');
				sb.append(e.getValue() instanceof String ? texto((String) e.getValue()) : String.valueOf(e.getValue()));
				primero = false;
			}
			sb.append('}');
		}
		return sb.append(']').toString();
	}

	private static String texto(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
			else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
			else sb.append(ch);
		}
		return sb.append('"').toString();
	}

	private void atender(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String par : cuerpo.split("&")) {
			int igual = par.indexOf('=');
			if (igual > 0) {
				params.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
			}
		}
		int estado = 200;
		String respuesta;
		try {
			respuesta = json(responder(ex.getRequestURI().getPath(), params));
		} catch (RuntimeException e) {
			estado = 400;
			respuesta = String.valueOf(e.getMessage());
		}
		byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(estado, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int puerto = Integer.parseInt(args[0]);
		Servidor servidor = new Servidor(Path.of(System.getProperty("datos", "stubs/servidor/datos.txt")));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		http.createContext("/qry.php", servidor::atender);
		http.createContext("/puntua.php", servidor::atender);
		http.start();
		System.out.println("Servidor en http://127.0.0.1:" + puerto + "/");
	}
}
