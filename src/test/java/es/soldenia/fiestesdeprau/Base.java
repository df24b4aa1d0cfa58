package es.soldenia.fiestesdeprau;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Shared by the tests: a fresh copy of the shipped database, rows made in it, activities run with
 * their AsyncTasks finished, and the texts a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {

	/** The server stand-in's address (UserFunctions reads it once); nothing answers there unless a test starts it. */
	protected static final String SERVIDOR = servidorDePruebas();

	protected Context ctx;

	/**
	 * Binds port 0 to get a free port, then releases it. A property given from outside is kept, so
	 * another server can be used.
	 */
	private static String servidorDePruebas() {
		if (System.getProperty("fiestes.servidor") == null) {
			try (ServerSocket libre = new ServerSocket(0)) {
				System.setProperty("fiestes.servidor", "http://127.0.0.1:" + libre.getLocalPort() + "/");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return System.getProperty("fiestes.servidor");
	}

	/** Starts stubs/servidor on SERVIDOR's port and waits until it listens. */
	protected static Process arrancarServidor() throws IOException {
		// Runs the stub as a single-file source program on the same JVM binary as the tests, with
		// the port as its argument.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/servidor/Servidor.java",
				String.valueOf(URI.create(SERVIDOR).getPort())).redirectErrorStream(true).start();
		// The stub's first output line means it is listening. This blocks until that line arrives;
		// if the stub exits first it returns at end of stream.
		new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		return p;
	}

	@Before
	public void preparar() throws Exception {
		// Each AsyncTask's work runs on its own thread and is waited for, so a test sees its result.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			Thread t = new Thread(r);
			t.start();
			try {
				// Waiting here makes the executor synchronous, so onPostExecute is queued before
				// the test idles the looper.
				t.join();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		ctx = RuntimeEnvironment.getApplication();
		// Static fields in Aplicacion outlive activities, so each test resets them to the same
		// start.
		Aplicacion.fechaSeleccionada = null;
		Aplicacion.month = null;
		Aplicacion.boton_seleccionado = 1;
		// A fresh asset copy drops rows added by earlier tests.
		new DataBaseHelper(ctx).copyDataBase();
	}

	protected void sql(String sql, Object... args) {
		// Opens and closes a connection for each statement, so each write is on disk before the
		// next open.
		SQLiteDatabase db = new DataBaseHelper(ctx).getWritableDatabase();
		db.execSQL(sql, args);
		db.close();
	}

	/** The day desdeHoy days from today, as the server writes it. */
	protected static String dia(int desdeHoy) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, desdeHoy);
		// Always midnight. For example, dia(1) on 2026-08-14 gives "2026-08-15 00:00:00".
		return new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US).format(c.getTime());
	}

	protected void fiesta(long id, String nombre, String localizacion, long idConcejo, String habilitada, double x, double y) {
		// The arguments follow the column list, with x and y before habilitada, not the order of
		// the method's parameters.
		sql("INSERT INTO fiesta (_id, nombre, localizacion, coordX, coordY, habilitada, idConcejo) VALUES (?, ?, ?, ?, ?, ?, ?)",
				id, nombre, localizacion, x, y, habilitada, idConcejo);
	}

	protected void fecha(long id, long idFiesta, int desdeHoy, String programa, String habilitada) {
		sql("INSERT INTO fiesta_fecha (_id, idFiesta, fecha, programa, habilitada) VALUES (?, ?, ?, ?, ?)",
				id, idFiesta, dia(desdeHoy), programa, habilitada);
	}

	protected <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		T activity = Robolectric.buildActivity(clase, intent).setup().get();
		// Runs what onCreate posted, including finished AsyncTask results.
		esperar();
		return activity;
	}

	/** Runs Splash past its 3 s wait and its sync. */
	protected static Splash arrancarSplash() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Moves the clock 3 s so Splash's delayed step runs; esperar then finishes what it posted.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		esperar();
		return splash;
	}

	protected static void esperar() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent siguiente(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The rows a list shows, made by its adapter. */
	protected static List<View> filas(ListView lista) {
		ListAdapter adapter = lista.getAdapter();
		List<View> filas = new ArrayList<View>();
		// A null adapter gives no rows. Each row is built fresh, with no convertView.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			filas.add(adapter.getView(i, null, lista));
		}
		return filas;
	}

	/** The texts of the visible TextViews under a view, one a line. */
	protected static String textos(View v) {
		// Hidden or gone views, and everything under them, add nothing.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// TextView subclasses such as Button and EditText count as text and are not searched
		// inside.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(textos(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	protected static String textos(ListView lista) {
		StringBuilder sb = new StringBuilder();
		for (View fila : filas(lista)) {
			sb.append(textos(fila));
		}
		return sb.toString();
	}
}
