/*
 * Serializable holder of a pre-roll ad: the content URL to play and an optional target URL.
 */
package it.milato.repubblica.it.android.models.adv;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AdvPreRoll implements Serializable {
    private static final long serialVersionUID = 1;
    @NotNull
    public String contentURL;
    @Nullable
    public String targetURL;
}
