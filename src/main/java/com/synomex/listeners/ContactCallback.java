package com.synomex.listeners;

import com.synomex.models.ActionItem;
import com.synomex.tasks.ContactActionResult;

/** Gets a server request's outcome: an error item, or the parsed JSON reply. */
public interface ContactCallback {
    void onResult(ActionItem error, Object response, ContactActionResult action);
}
