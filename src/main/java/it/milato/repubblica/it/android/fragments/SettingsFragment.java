/*
 * Shows the settings screen, where tapping a row opens a dialog for the weather city, the local
 * edition or the zodiac sign, and a switch turns notifications on or off. The chosen values do not
 * come back from the dialogs directly; they arrive as bus events, and each handler saves the value
 * and updates the matching label. The local edition is stored through OrmHelper, while the weather
 * city and the sign are stored in the "METEO_PREF" and "OROSCOPO_PREF" preference files. onAttach
 * opens those two files so that onActivityCreated can fill the labels with the saved values or
 * their defaults. The fragment listens to the bus only between onResume and onPause.
 */
package it.milato.repubblica.it.android.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.RepubblicaBaseContainerActivity;
import it.milato.repubblica.it.android.components.DialogEdizioniLocali;
import it.milato.repubblica.it.android.components.DialogMeteoCity;
import it.milato.repubblica.it.android.components.DialogOroscopo;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.db.OrmHelper;
import it.milato.repubblica.it.android.events.EdizioneLocaleSetDefaultEvent;
import it.milato.repubblica.it.android.events.MeteoSetDefaultEvent;
import it.milato.repubblica.it.android.events.OroscopoSetDefaultEvent;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.utilities.NotificationManagerUtils;
import it.zenvolio.library.fragments.SynBaseFragment;
import it.zenvolio.library.providers.SynBusProvider;

import java.util.ArrayList;

/**
 * Fragment per schermata Impostazioni
 */
public class SettingsFragment extends SynBaseFragment
{
    /**
     * Assigned in onAttach and read in onActivityCreated to set the first label text, so it is
     * null only before the fragment is attached.
     */
    @Nullable
    private SharedPreferences mMeteoPreferences;
    @Nullable
    private SharedPreferences mOroscopoPreferences;

    /**
     * These labels are written twice: once at startup from saved values, and again by the bus
     * handlers whenever a new choice arrives.
     */
    private TextView mEdizioneLocaleTv;
    private TextView mMeteoTv;
    private TextView mSegnoTv;

    private Switch mNotificationSw;


    // FACTORY --------------------------------------------------------------------------------------------------------------

    public static SettingsFragment newInstance()
    {
        // Takes no arguments; all displayed state comes from preferences, the database or bus
        // events.
        return new SettingsFragment();
    }

    // fragment life cycle ----------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflated with a null parent, so the layout parameters declared on the root element in
        // XML are not resolved against the container.
        View view = inflater.inflate(R.layout.fragment_setting, null);

        // settings localita mMeteoTv
        mMeteoTv = (TextView) view.findViewById(R.id.meteo_city_tv);

        view.findViewById(R.id.localita_meteo_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new dialog is built on each tap. Its result reaches this fragment only through
                // meteoSetDefault, not as a return value.
                DialogMeteoCity dialogMeteoCity = new DialogMeteoCity(mContext);
                dialogMeteoCity.show();
            }
        });


        // settings edizione locale
        mEdizioneLocaleTv = (TextView) view.findViewById(R.id.edizione_locale_tv);

        view.findViewById(R.id.edizione_locale_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Assumes the host activity is a RepubblicaBaseContainerActivity; any other host
                // makes this cast throw ClassCastException at click time.
                Container container = ((RepubblicaBaseContainerActivity) getActivity()).getContainer();
                ArrayList<Service> services = new ArrayList<>(Functions.getListOfEdizioniLocali(container.getEdizioniLocali(),mContext));

                DialogEdizioniLocali dialog = new DialogEdizioniLocali(mContext, services);
                dialog.show();
            }
        });


        // settings segno zodicale
        mSegnoTv = (TextView) view.findViewById(R.id.segno_zodiacale_tv);

        view.findViewById(R.id.segno_zodiacale_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogOroscopo dialog = new DialogOroscopo(mContext);
                dialog.show();
            }
        });

        // notifiche switch
        mNotificationSw = (Switch) view.findViewById(R.id.notifiche_swith);
        // The switch shows the inverse of the "disabled" flag. It is set before the listener is
        // attached, so the initial state does not persist anything or show a toast.
        mNotificationSw.setChecked(!NotificationManagerUtils.checkIfNotificationIsDisabled(getActivity()));

        mNotificationSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Each toggle is persisted at once and confirmed to the user with a short toast.
                if (isChecked)
                {
                    NotificationManagerUtils.setNotificationEnabled(getActivity());
                    Toast.makeText(getActivity(), R.string.notif_enabled, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    NotificationManagerUtils.setNotificationDisabled(getActivity());
                    Toast.makeText(getActivity(), R.string.notif_disabled, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }


    // EVENTS -------------------------------------------------------------------------------------------------------------------

    @Subscribe
    public void edizioneLocaleSetDefault(EdizioneLocaleSetDefaultEvent event)
    {
        OrmHelper ormHelper = OrmHelper.getInstance(mContext);
        // The value is saved even when it is null.
        ormHelper.setEdizioneLocaleDefault(event.edizioneLocale);

        // A null edition is still saved, but the label falls back to the text "Roma".
        if (event.edizioneLocale != null)
        {
            mEdizioneLocaleTv.setText(event.edizioneLocale.section);
        }
        else
        {
            mEdizioneLocaleTv.setText("Roma");
        }
    }

    @Subscribe
    public void meteoSetDefault(MeteoSetDefaultEvent event)
    {
        // Mode 0 is MODE_PRIVATE. This is the same file that onAttach opens into
        // mMeteoPreferences.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("METEO_PREF", 0); // 0 - for private mode

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("meteo_default", event.city);
        // commit writes synchronously before the label changes, so a later read in
        // onActivityCreated sees the new city.
        editor.commit();

        mMeteoTv.setText(event.city);

    }

    @Subscribe
    public void oroscopoSetDefault(OroscopoSetDefaultEvent event)
    {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("OROSCOPO_PREF", 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("segno_zodiacale", event.segno);
        editor.commit();

        // putString with a null value removes the key. A null sign therefore makes the next
        // startup read return the "Ariete" default, which matches the label set here.
        if(event.segno != null)
        {
            mSegnoTv.setText(event.segno);
        }
        else
        {
            mSegnoTv.setText("Ariete");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered only while resumed; events posted while the fragment is paused are not
        // received here.
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onPause()
    {
        SynBusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // inizializzo mMeteoTv
        if(mMeteoPreferences != null)
        {
            // If the city was never saved, the key is absent and the label shows "Roma".
            mMeteoTv.setText(mMeteoPreferences.getString("meteo_default", "Roma"));
        }

        // inizializzo oroscopo
        if(mOroscopoPreferences != null)
        {
            mSegnoTv.setText(mOroscopoPreferences.getString("segno_zodiacale", "Ariete"));
        }


    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Mode 0 (private) opens the same files that the event handlers write.
        mMeteoPreferences = activity.getSharedPreferences("METEO_PREF",0);
        mOroscopoPreferences = activity.getSharedPreferences("OROSCOPO_PREF",0);
    }
}
