/*
 * Builds typefaces from the font files bundled in the app's assets, using the context given at
 * construction; each call loads the file again and returns a new Typeface.
 */
package es.soldenia.fiestesdeprau.configuracion;

import android.content.Context;
import android.graphics.Typeface;

public class Fuentes
{
	private Context mContext;
	
	public Fuentes(Context context) 
	{
		super();
		this.mContext = context;
	}

	public Typeface getFuenteHelveticaNeu77bc() 
	{
		return Typeface.createFromAsset(mContext.getAssets(), "fuentes/HelveticaNeueLTCom-BdCn.ttf");
	}
	
	public Typeface getFuenteHelveticaNeuLTCom47() 
	{
		return Typeface.createFromAsset(mContext.getAssets(), "fuentes/HelveticaNeueLTCom-LtCn.ttf");
	}
}
