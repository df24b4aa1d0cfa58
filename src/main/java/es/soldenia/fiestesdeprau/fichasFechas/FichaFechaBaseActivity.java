package es.soldenia.fiestesdeprau.fichasFechas;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the date card screens: the string id given by the subclass is the activity's title.
 */
public class FichaFechaBaseActivity extends FragmentActivity {

	private int mTitleRes;

	/**
	 * Activities are built by the system with a no-argument constructor, so each subclass needs
	 * one that passes its title here.
	 */
	public FichaFechaBaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate so it replaces the title the system gave.
		setTitle(mTitleRes);
	}
}
