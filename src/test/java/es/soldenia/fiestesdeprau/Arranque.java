package es.soldenia.fiestesdeprau;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app's start on its host here, Robolectric: Splash runs as on a device (its server is the
 * system property fiestes.servidor), then the screen it opens is printed as text and drawn to
 * target/calendario.png. Left out of the plain test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	/**
	 * Polls up to 600 times at 50 ms, about 30 s. It returns quietly when time runs out, so the
	 * next step fails instead.
	 */
	private static void esperarA(BooleanSupplier listo) throws InterruptedException {
		for (int i = 0; i < 600 && !listo.getAsBoolean(); i++) {
			// Real sleep lets Splash's background thread reach the server while the looper clock
			// also moves on 50 ms.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	@Test
	public void arrancar() throws Exception {
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent[] abierta = new Intent[1];
		// The array lets the lambda keep the intent it found.
		esperarA(() -> (abierta[0] = shadowOf(splash).getNextStartedActivity()) != null);

		// Opens whatever screen Splash started, with Splash's intent, so the test follows the
		// app's own choice.
		Activity pantalla = Robolectric.buildActivity(Class.forName(abierta[0].getComponent().getClassName())
				.asSubclass(Activity.class), abierta[0]).setup().get();
		View lista = pantalla.findViewById(R.id.listView_lista_fiestes);
		esperarA(() -> ((ListView) lista).getAdapter() != null);
		// Extra time for background loads of the list, then run what they posted.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		View raiz = pantalla.getWindow().getDecorView();
		// A fixed 480×800 px frame, so the text dump and the picture match.
		raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		raiz.layout(0, 0, 480, 800);
		System.out.println("== " + pantalla.getClass().getSimpleName());
		System.out.print(Base.textos(raiz));

		Bitmap imagen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(imagen));
		// Fails when the target folder does not exist.
		try (FileOutputStream png = new FileOutputStream("target/calendario.png")) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("== target/calendario.png");
	}
}
