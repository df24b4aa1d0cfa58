package es.soldenia.fiestesdeprau;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the app's own SQLite database, which ships ready made in the assets and is copied to the
 * app's database folder on first use.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "fiestesdeprau.db";
	private final Context myContext;

	public DataBaseHelper(Context context) {
		// Version 1 with empty onCreate and onUpgrade: the tables come only from the asset copy,
		// never from this helper.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}

	/**
	 * Copies the database from the assets unless it is already there.
	 */
	public void createDataBase() throws IOException {
		// Checks only that the file exists. If the helper opens the database before this runs, it
		// leaves an empty file, and the asset is then never copied.
		if (!myContext.getDatabasePath(DB_NAME).exists()) {
			copyDataBase();
		}
	}

	/**
	 * Copies the database from the assets over the one in use, if any.
	 */
	public void copyDataBase() throws IOException {
		File destino = myContext.getDatabasePath(DB_NAME);
		// The databases folder need not exist before the first open, and FileOutputStream will not
		// create it.
		destino.getParentFile().mkdirs();
		InputStream in = myContext.getAssets().open(DB_NAME);
		// Opening the stream truncates any existing file, so local rows are lost.
		OutputStream out = new FileOutputStream(destino);
		try {
			byte[] buffer = new byte[8192];
			int leidos;
			while ((leidos = in.read(buffer)) > 0) {
				out.write(buffer, 0, leidos);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	/**
	 * Nothing to create: the schema and rows come from the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
