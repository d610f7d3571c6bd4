package com.synomex.listeners;

import com.synomex.core.UserDetails;

/**
 * Told when a participant is checked or unchecked; a null participant only asks for a refresh.
 */
public interface ParticipantSelectionListener {
    void onParticipantSelected(UserDetails participant, boolean selected, int position);
}
