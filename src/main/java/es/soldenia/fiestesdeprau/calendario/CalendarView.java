/*
 * Shows one month as a grid, headed by the weekday letters and built only from the shared
 * Aplicacion.month. onCreate sets that month to day 1 of the selected date's month, or of today's
 * month when no date is selected. The previous and next buttons shift the month and call
 * mostrarMes, which sets the header, reloads from the database the days that have enabled dates,
 * and redraws the grid. Tapping a day cell stores it as Aplicacion.fechaSeleccionada and closes
 * the screen.
 */
package es.soldenia.fiestesdeprau.calendario;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import es.soldenia.fiestesdeprau.Aplicacion;
import es.soldenia.fiestesdeprau.DataBaseHelper;
import es.soldenia.fiestesdeprau.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;

/**
 * Month grid opened from Calendario: days with enabled fiestas are marked, and tapping a day makes
 * it the selected date and goes back.
 */
public class CalendarView extends FragmentActivity {

	/**
	 * Weekday initials starting on Monday; how many there are is also the number of header cells
	 * before the first blank or day cell.
	 */
	private static final String[] DIAS_SEMANA = { "L", "M", "X", "J", "V", "S", "D" };

	private TextView textView_mes;
	/**
	 * Days of the shown month with at least one enabled date of an enabled fiesta; cleared and
	 * filled again on every month change.
	 */
	private final HashSet<Integer> diasConFiestas = new HashSet<Integer>();
	private final AdaptadorDias adaptador = new AdaptadorDias();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_view);

		Calendar inicio = Aplicacion.fechaSeleccionada != null ? Aplicacion.fechaSeleccionada : Calendar.getInstance();
		// Day 1 is required: huecos reads this calendar's weekday as the weekday the month starts
		// on.
		Aplicacion.month = new GregorianCalendar(inicio.get(Calendar.YEAR), inicio.get(Calendar.MONTH), 1);

		textView_mes = (TextView) findViewById(R.id.textView_mes);
		findViewById(R.id.bt_mes_anterior).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding to MONTH rolls the year over, e.g. January goes back to December of the
				// previous year.
				Aplicacion.month.add(Calendar.MONTH, -1);
				mostrarMes();
			}
		});
		findViewById(R.id.bt_mes_siguiente).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Aplicacion.month.add(Calendar.MONTH, 1);
				mostrarMes();
			}
		});

		GridView gridView_dias = (GridView) findViewById(R.id.gridView_dias);
		gridView_dias.setAdapter(adaptador);
		gridView_dias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int dia = adaptador.dia(position);
				// Header and blank cells give 0 and are ignored, so only real days change the
				// date.
				if (dia > 0) {
					Aplicacion.fechaSeleccionada = new GregorianCalendar(Aplicacion.month.get(Calendar.YEAR),
							Aplicacion.month.get(Calendar.MONTH), dia);
					finish();
				}
			}
		});

		mostrarMes();
	}

	private void mostrarMes() {
		// Spanish month name and year, e.g. "agosto 2026".
		textView_mes.setText(new SimpleDateFormat("MMMM yyyy", new Locale("es", "ES")).format(Aplicacion.month.getTime()));
		cargarDiasConFiestas();
		adaptador.notifyDataSetChanged();
	}

	private void cargarDiasConFiestas() {
		diasConFiestas.clear();
		// The US locale keeps the digits ASCII, so the pattern "2026-08-%" matches stored dates
		// such as "2026-08-14 20:00:00".
		String mes = new SimpleDateFormat("yyyy-MM", Locale.US).format(Aplicacion.month.getTime());
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {
			SQLiteDatabase db = myDbHelper.getReadableDatabase();
			// SUBSTR(fecha, 9, 2) takes characters 9 and 10 of "yyyy-MM-dd ...", the day, e.g.
			// "14"; DISTINCT returns a day once even when several fiestas share it.
			Cursor c = db.rawQuery(" SELECT DISTINCT SUBSTR(ff.fecha, 9, 2) AS dia "
					+ " FROM fiesta_fecha ff "
					+ " INNER JOIN fiesta f ON f._id = ff.idFiesta "
					+ " WHERE f.habilitada = 'S' AND ff.habilitada = 'S' AND ff.fecha LIKE ?; ",
					new String[] { mes + "-%" });
			while (c.moveToNext()) {
				diasConFiestas.add(Integer.parseInt(c.getString(0)));
			}
			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A row of weekday names, then the month's days from Monday on; cells before the first day are
	 * empty.
	 */
	private class AdaptadorDias extends BaseAdapter {

		private int huecos() {
			// Blank cells before day 1 with Monday first. Calendar gives 1 for Sunday up to 7 for
			// Saturday, so Monday (2) gives (2 + 5) % 7 = 0 and Sunday (1) gives 6.
			return (Aplicacion.month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		}

		/**
		 * The day of the month at position, or 0 for a weekday name or an empty cell.
		 */
		int dia(int position) {
			// Example: a month starting on Wednesday has 2 blanks; position 9 gives 9 − 7 − 2 + 1
			// = 1, the first day.
			int dia = position - DIAS_SEMANA.length - huecos() + 1;
			return dia > 0 ? dia : 0;
		}

		@Override
		public int getCount() {
			// Header, blanks and days, e.g. 7 + 2 + 31 = 40 cells.
			return DIAS_SEMANA.length + huecos() + Aplicacion.month.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is built every time, so no colour or typeface from a recycled cell can
			// carry over to another day.
			TextView celda = new TextView(CalendarView.this);
			celda.setGravity(Gravity.CENTER);
			celda.setPadding(0, 16, 0, 16);
			int dia = dia(position);
			if (position < DIAS_SEMANA.length) {
				celda.setText(DIAS_SEMANA[position]);
				celda.setTypeface(Typeface.DEFAULT_BOLD);
			} else if (dia > 0) {
				celda.setText(String.valueOf(dia));
				if (diasConFiestas.contains(dia)) {
					celda.setBackgroundColor(getResources().getColor(R.color.azul_oscuro));
					celda.setTextColor(0xFFFFFFFF);
					celda.setTypeface(Typeface.DEFAULT_BOLD);
				}
			}
			return celda;
		}
	}
}
