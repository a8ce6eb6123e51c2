/*
 * Shows the settings screen in place of an article list. After the container loads, it puts in a
 * SettingsFragment and records which local edition is marked as default. That default is published
 * on the shared Otto bus through a producer method. The activity is registered on the bus only
 * between onResume and onPause.
 */
package it.milato.repubblica.it.android.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.squareup.otto.Produce;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.events.EdizioneLocaleSetDefaultEvent;
import it.milato.repubblica.it.android.fragments.SettingsFragment;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.config.Service;
import it.zenvolio.library.providers.SynBusProvider;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SettingsActivity extends RepubblicaBaseDrawerActivity {



    @NotNull private SettingsFragment mSettingFragment;
    /**
     * Null until the container arrives, or if no local edition is flagged as default.
     */
    @Nullable private Service edizioneLocaleDefaultService;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomActionBarBackButton();
        setTitle(getString(R.string.settings));

    }

    /**
     * The default edition is chosen before the fragment is shown, so any producer call made once
     * the fragment subscribes already carries it. Marking articles ready ends the base class's
     * loading flow, since there are no articles here.
     */
    @Override
    protected void onContainerRequestComplete() {
        mSettingFragment = SettingsFragment.newInstance();
        setDefaultEdizioneLocale(getContainer());
        replaceContentWithHistory(mSettingFragment);

        setArticlesAreReady();
    }


    @Override
    protected void onMenuItemReady() {

    }

    /**
     * Takes the first service with isDefault set. If none is flagged, the field keeps its previous
     * value.
     */
    private void setDefaultEdizioneLocale(@NotNull Container container) {
        List<Service> edizioniLocaliList = new ArrayList<>(Functions.getListOfEdizioniLocali(container.getEdizioniLocali(), this));
        for (Service service : edizioniLocaliList) {
            if (service.isDefault) {
                edizioneLocaleDefaultService = service;
                break;
            }
        }
    }



    /**
     * Otto calls this producer whenever a subscriber for this event registers while the activity
     * is registered. The event may wrap a null service.
     */
    @Produce
    public EdizioneLocaleSetDefaultEvent provideEdizioneLocaleDefault() {
        return new EdizioneLocaleSetDefaultEvent(edizioneLocaleDefaultService);
    }


    /**
     *
     * menu stuff
     *
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        SynBusProvider.getBus().unregister(this);
        super.onPause();
    }

    /**
     * The base loading flow runs as usual, then the screen is marked ready right away.
     */
    @Override
    protected void loadArticles(boolean replaceFragment) {
        super.loadArticles(replaceFragment);
        setArticlesAreReady();
    }
}
