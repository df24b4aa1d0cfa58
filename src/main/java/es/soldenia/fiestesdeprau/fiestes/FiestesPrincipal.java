/*
 * Hosts a ViewPager of festival pages supplied by FiestesFragmentAdapter, with a
 * TitlePageIndicator that shows page titles and follows the pager.
 */
package es.soldenia.fiestesdeprau.fiestes;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import es.soldenia.fiestesdeprau.R;

public class FiestesPrincipal extends FragmentActivity {

	ViewPager mPager;
	FiestesFragmentAdapter mAdapter;
	PageIndicator mIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fiestes_principal);

		mAdapter = new FiestesFragmentAdapter(getSupportFragmentManager());

		mPager = (ViewPager)findViewById(R.id.fiestes_pager);
		mPager.setAdapter(mAdapter);
		// Index 1 opens on the second page rather than the first; the adapter must be set
		// beforehand, or there are no pages to select.
		mPager.setCurrentItem(1);

		mIndicator = (TitlePageIndicator)findViewById(R.id.fiestes_pager_indicator);
		// The indicator is bound only after the pager has its adapter, since it reads the page
		// titles from that adapter.
		mIndicator.setViewPager(mPager);
	}
	
	
}
