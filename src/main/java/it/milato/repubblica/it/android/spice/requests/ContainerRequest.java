/*
 * Loads the configuration Container from the JSON interface and sorts its getEdizioniLocali list
 * before handing the Container back.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.Collections;

import org.jetbrains.annotations.Nullable;

public class ContainerRequest extends SpiceRequest<Container> {

    final RetrofitUrl mConfigUrl;

    public ContainerRequest(RetrofitUrl configurazioneUrl) {
        super(Container.class);
        mConfigUrl = configurazioneUrl;
        setRetryPolicy(Constants.RETRY_TWICE);
        // RoboSpice treats 0 as its highest priority, so this request is scheduled ahead of
        // requests left at the default priority.
        setPriority(0);
    }

    @Nullable
    @Override
    public Container loadDataFromNetwork() throws Exception {

        Container container = RepubblicaApplication.repubblicaRetrofitFactory.getRepubblicaJsonInterface(mConfigUrl.baseUrl)
                .getContainer(RepubblicaApplication.userAgent, mConfigUrl.filePath);

        if (container!=null) {
            // The list is sorted in place by its elements' natural order, so the list inside the
            // returned Container is the one reordered; a null container is returned as is.
            Collections.sort(container.getEdizioniLocali());
        }
        
        return container;
    }
}
