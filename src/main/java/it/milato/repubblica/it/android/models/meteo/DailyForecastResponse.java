/*
 * Reads the name and the forecast entries from the first localita element of a meteo_italia
 * document and ignores any later localita.
 */
package it.milato.repubblica.it.android.models.meteo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "meteo_italia", strict = false)
public class DailyForecastResponse implements Serializable {

    private static final long serialVersionUID = 1;
    @Element(data = true, name = "nome", required = false) @Path("localita[1]") public String nome;
    /**
     * Forecast elements are read inline under that first localita; when none appear, the getter
     * yields an empty immutable list instead of null.
     */
    @ElementList(inline = true, required = false) @Path("localita[1]") @Nullable private ArrayList<Forecast> forecasts;

    @NotNull
    public List<Forecast> getForecastList() {
        return forecasts != null ? forecasts : Collections.<Forecast>emptyList();
    }
}
