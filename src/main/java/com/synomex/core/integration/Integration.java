/*
 * Holds one row of the Integration table as a plain bean whose fields match the table's columns,
 * and adds lookups through the content provider. buildWebUrl reads the configUrl column straight
 * from the row with a given _id, while buildAppUrl loads the row by integrationId through
 * IntegrationDao. getCommands asks CommandStore afresh on every call, so no commands are kept on
 * the object.
 */
package com.synomex.core.integration;

import android.content.Context;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.core.Command;
import com.synomex.dao.BaseDao;
import com.synomex.dao.CommandStore;
import com.synomex.dao.IntegrationDao;
import com.synomex.database.DatabaseContract.IntegrationContract;

import java.util.List;

/**
 * An integration (app) of a user, a row of the Integration table.
 */
public class Integration {


    private int id;
    private String authUserId;
    /**
     * Integration key. The table keeps it unique only together with authUserId, and getCommands
     * and buildAppUrl look rows up by it.
     */
    private String integrationId;
    private String integrationName;
    private long creationDate;
    private int displayOrder;
    private String configUrl;
    /**
     * Index page, the value buildAppUrl returns for a direct-link integration.
     */
    private String indexOfIntegration;
    /**
     * Kept as a boolean here, while the table column isOAuth holds the text 'true' or 'false',
     * with 'false' as the default.
     */
    private boolean oAuth;
    /**
     * Optional display name; when it is null or empty, getTitle falls back to integrationName.
     */
    private String label;
    private String mobileIcon;
    private int sort;
    private boolean customApp;
    private boolean appVerChanged;
    private int appVersion;
    private String secretKey;
    private String tokenKey;
    private long expiredTime;
    private int lFC;
    private int hideMobileHeader;

    /** The page of the integration stored under the row id. */
    public static String buildWebUrl(Context context, int id) {
        // BaseDao.readString asks for the single configUrl column with the id as the selection
        // argument; for example, id 7 becomes "7" in "_id =?". It yields null when the cursor is
        // null or no row matches, and it closes the cursor itself.
        return BaseDao.readString(context, IntegrationContract.contentUri, "configUrl", "_id =?", String.valueOf(id));
    }

    /** The page a direct-link integration opens: its index page. */
    public static String buildAppUrl(Context context, String integrationId) {
        // A missing row gives null, and so does a row whose index page is unset, so callers cannot
        // tell the two apart.
        Integration integration = new IntegrationDao(context).getByIntegrationId(integrationId);
        return integration == null ? null : integration.getIndexOfIntegration();
    }

    /** The name shown: the label, else the integration's name. */
    public String getTitle() {
        // TextUtils.isEmpty treats null and "" alike, so label "" with integrationName "Tasks"
        // gives "Tasks". When both are empty, integrationName's own value, possibly null, is
        // returned.
        return TextUtils.isEmpty(label) ? integrationName : label;
    }

    /** The stored commands of this integration, or null. */
    public List<Command> getCommands() {
        // Passes true for ordered, so commands come by sortOrder and then by title. The
        // application context lets any instance call this without a Context of its own, and each
        // call runs a new query.
        return CommandStore.getCommands(App.getInstance().getApplicationContext(), integrationId, true);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAuthUserId() {
        return authUserId;
    }

    public void setAuthUserId(String authUserId) {
        this.authUserId = authUserId;
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public void setIntegrationId(String integrationId) {
        this.integrationId = integrationId;
    }

    public String getIntegrationName() {
        return integrationName;
    }

    public void setIntegrationName(String integrationName) {
        this.integrationName = integrationName;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public String getIndexOfIntegration() {
        return indexOfIntegration;
    }

    public void setIndexOfIntegration(String indexOfIntegration) {
        this.indexOfIntegration = indexOfIntegration;
    }

    public boolean isOAuth() {
        return oAuth;
    }

    public void setOAuth(boolean oAuth) {
        this.oAuth = oAuth;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMobileIcon() {
        return mobileIcon;
    }

    public void setMobileIcon(String mobileIcon) {
        this.mobileIcon = mobileIcon;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isCustomApp() {
        return customApp;
    }

    public void setCustomApp(boolean customApp) {
        this.customApp = customApp;
    }

    public boolean isAppVerChanged() {
        return appVerChanged;
    }

    public void setAppVerChanged(boolean appVerChanged) {
        this.appVerChanged = appVerChanged;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getTokenKey() {
        return tokenKey;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public int getLFC() {
        return lFC;
    }

    public void setLFC(int lFC) {
        this.lFC = lFC;
    }

    public int getHideMobileHeader() {
        return hideMobileHeader;
    }

    public void setHideMobileHeader(int hideMobileHeader) {
        this.hideMobileHeader = hideMobileHeader;
    }
}
