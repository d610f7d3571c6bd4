/*
 * Holds one integration command's ids, title and position. commandId and title have no setters, so
 * they stay fixed after construction, while the integration id and the order can be changed.
 */
package com.synomex.core;

import android.content.Context;

/**
 * A command of an integration (a row of IntegrationCommand).
 */
public class Command {

    private String integrationId, commandId, title;
    /**
     * The command's position among its integration's commands, as given to the constructor or
     * setOrder.
     */
    private int order;
    private Context context;

    public Command(String integrationId, String commandId, String title, int order) {
        this.integrationId = integrationId;
        this.commandId = commandId;
        this.title = title;
        this.order = order;
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public void setIntegrationId(String integrationId) {
        this.integrationId = integrationId;
    }

    public String getCommandId() {
        return commandId;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
