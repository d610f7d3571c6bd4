/*
 * Holds what a request task passes to its callback: the reply body, read through getBody, or an
 * error message. SyncTask counts a result as success when the error is empty and the body is not
 * null.
 */
package com.synomex.download;

import com.synomex.tasks.ContactActionResult;

/** The outcome of a RequestTask: the reply body, or an error message. */
public class ApiResult {

    private int requestId;
    private ContactActionResult actionType;
    private String response;
    private String errorMessage;

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setActionType(ContactActionResult actionType) {
        this.actionType = actionType;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * Returns the value stored by setResponse; the reply text has only this one field.
     */
    public String getBody() {
        return response;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
