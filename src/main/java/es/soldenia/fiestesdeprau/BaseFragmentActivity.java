/*
 * FragmentActivity subclass whose onCreate only delegates to the superclass, adding nothing else.
 */
package es.soldenia.fiestesdeprau;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
