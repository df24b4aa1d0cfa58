/*
 * Pages through every enabled date of the fiesta that owns a starting date, one FichaFechaFragment
 * per date, ordered by date, with a circle indicator under the pager. The starting fiesta_fecha id
 * comes from the intent extra "idFecha" or, after recreation, from the saved state. The adapter's
 * constructor runs the query, builds all the fragments and records which position holds the
 * starting date, and onCreate then moves the pager to that position.
 */
package es.soldenia.fiestesdeprau.fichasFechas;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import es.soldenia.fiestesdeprau.DataBaseHelper;
import es.soldenia.fiestesdeprau.R;

import java.util.ArrayList;
import java.util.Vector;

public class FichaFechaViewPager extends FichaFechaBaseActivity 
{
	/**
	 * Id of the fiesta_fecha the user opened; it picks both the set of pages and the first page
	 * shown.
	 */
	private long idFechaInicio;
	/**
	 * Set inside the FechaPagerAdapter constructor and read at vp.setCurrentItem, so the adapter
	 * must be created before that call; it stays 0 when the start date is not found.
	 */
	private int indiceFechaInicio;
	
	
	public FichaFechaViewPager()
	{
		super(R.string.viewpager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ficha_fecha_view_pager);
		
		// Get Bundle information
		if(savedInstanceState == null)
        {
			Bundle extras = getIntent().getExtras(); 
			if(extras == null) 
			{
				// With no extras the id is 0, so the query finds pages only if a date with _id 0
				// exists and is enabled.
				idFechaInicio = 0;
			} 
			else 
			{
				idFechaInicio = extras.getLong("idFecha");
			}
        }
        else
        {
        	// Reads "idFechaInicio", written by onSaveInstanceState.
        	idFechaInicio = (Long) savedInstanceState.getSerializable("idFechaInicio");
        }
		
		
		ViewPager vp = (ViewPager) findViewById(R.id.ficha_fecha_pager);
		// Creating the adapter runs the database query here on the UI thread and sets
		// indiceFechaInicio before it is used below.
		vp.setAdapter(new FechaPagerAdapter(getSupportFragmentManager()));

		final CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.ficha_fecha_indicator);
		titleIndicator.setViewPager(vp);
		
		vp.setOnPageChangeListener(
		new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageSelected(int position) 
			{
				// Every position falls to default, so each selected page is passed on to the
				// indicator.
				switch (position)
				{
					default:
						titleIndicator.setCurrentItem(position);
						break;
				}
			}
		});
		vp.setCurrentItem(indiceFechaInicio);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("idFechaInicio", idFechaInicio);
	}
	
	public class FechaPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Date ids in ascending date order; position i in the pager shows fechas.get(i).
		 */
		private Vector<Long> fechas = new Vector<Long>();
		
		private ArrayList<Fragment> mFragments;
		
		public FechaPagerAdapter(FragmentManager fm) 
		{
			super(fm);
			mFragments = new ArrayList<Fragment>();
			
			// RECUPERAR TODAS LAS FECHAS HABILITADAS DE ESA FIESTA, ORDENADAS POR FECHA
		
			DataBaseHelper myDbHelper = new DataBaseHelper(FichaFechaViewPager.this);
	    	
	    	SQLiteDatabase db;
	    	
	    	try 
	    	{
	    		db = myDbHelper.getReadableDatabase();
	        
	    		if (db != null)
	    		{             	        
	    			// ff1 is the starting date and ff2 is each date of the same fiesta; both must
	    			// have habilitada = 'S', so a disabled starting date gives no rows and an
	    			// empty pager.
	    			String qry = " SELECT ff2._id " +
	    					 " FROM fiesta_fecha ff1, fiesta_fecha ff2" +
	    					 " WHERE ff1.habilitada = 'S' AND ff2.habilitada = 'S' AND ff1._id = '" + idFechaInicio + "' " +
	    					 " AND ff1.idFiesta = ff2.idFiesta" +
	    					 " ORDER BY ff2.fecha ASC; ";
	    			
					Cursor c = db.rawQuery(qry,null);
			        
					int contador = 0;
					
					if (c.moveToFirst()) 
					{
						do
						{
							long idFecha = c.getLong(c.getColumnIndex("_id"));
							fechas.add(idFecha);
							// For ids 12, 7 and 30 in date order and a starting id of 7, the
							// starting index becomes 1.
							if(idFecha == idFechaInicio)
								indiceFechaInicio = contador;
							contador++;
						}
						while( c.moveToNext() );
					}
					
					c.close();
				    db.close();	
	    		}
			}
	    	catch (Exception e) 
	    	{
	    		
	    		e.printStackTrace();
			}
	    	
			//ANHADIENDO LOS FRAGMENTS SEGUN LA POSICION
			for ( int i = 0; i < fechas.size(); i++)
			{
				// Every fragment is built up front from the id list and kept in mFragments, which
				// getItem and getCount read.
				mFragments.add(new FichaFechaFragment(fechas.get(i)));
			}		
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		
		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles count from 1, so position 0 is "Columna 1".
			return "Columna " + (position+1);
		}
	}
}
