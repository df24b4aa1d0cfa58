/*
 * Supplies the pages of a pager: getItem builds the fragment for a position, and getPageTitle
 * labels it from the same TITULOS array, whose length is the page count. The order in TITULOS must
 * match the cases of the switch.
 */
package es.soldenia.fiestesdeprau.fiestes;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The three pages of FiestesPrincipal: past fiestas, upcoming ones and fiestas by concejo.
 */
class FiestesFragmentAdapter extends FragmentPagerAdapter {

	private static final String[] TITULOS = { "PASAES", "PRÓXIMES", "CONCEJOS" };

	public FiestesFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return FragmentFiestesPasaes.newInstance(TITULOS[0]);
		case 1:
			return FragmentFiestesListado.newInstance(TITULOS[1]);
		// Every position other than 0 and 1 lands here; with a count of 3, only position 2 does in
		// practice.
		default:
			return FragmentFiestesConcejo.newInstance(TITULOS[2]);
		}
	}

	@Override
	public int getCount() {
		return TITULOS.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITULOS[position];
	}
}
