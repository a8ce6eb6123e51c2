package it.milato.repubblica.it.android.fragments.listeners;

import it.milato.repubblica.it.android.models.detail.SavedDetail;

/**
 * Callback that receives the SavedDetail involved in a saved-detail interaction.
 */
public interface SavedDetailInteractionListener {
    void onSavedDetailInteraction(SavedDetail savedDetail);
}
