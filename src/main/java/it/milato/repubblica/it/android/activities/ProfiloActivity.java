/*
 * Shows the profile screen by placing a ProfiloFragment under a left-aligned title. loadArticles
 * marks articles ready straight after the base call, because nothing is fetched here.
 */
package it.milato.repubblica.it.android.activities;

import android.os.Bundle;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.fragments.ProfiloFragment;

public class ProfiloActivity extends RepubblicaBaseDrawerActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so the value is already in place while the base onCreate runs.
		upIndicatorVisible = true;

        super.onCreate(savedInstanceState);

        //Inizializzo il titolo allineato a sinistra.
        setLeftAlignedTitle(getString(R.string.activity_profilo_title ));

        //Setto l'icona.
        setCustomActionBarIcon(R.drawable.ic_launcher);

        replaceContentWithHistory(ProfiloFragment.newInstance());

    }

    @Override
    protected void loadArticles(boolean showLoading) {

        super.loadArticles(showLoading);
        setArticlesAreReady();
    }

}
