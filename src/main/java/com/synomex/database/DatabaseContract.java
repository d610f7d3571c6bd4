/*
 * Builds every content URI by appending a path constant to one base URI, so all of them share its
 * authority. The nested classes hold ready-made URIs and, for the member picker, a selection
 * clause that the DAOs and screens pass straight to the content resolver.
 */
package com.synomex.database;

import android.net.Uri;

/**
 * Paths of the provider's URIs and the content URIs the DAOs and screens query.
 */
public final class DatabaseContract {

    /**
     * Authority of the app's content provider; every URI built by uri() and each nested contract
     * sits under it.
     */
    public static final Uri BASE_URI = Uri.parse("content://com.pakguardresident.database");

    public static final String USER_PATH = "user";
    public static final String USER_FILTERED_PATH = "user_filtered";
    public static final String USER_GROUPED_PATH = "user_grouped";
    public static final String CONTACT_PATH = "contact";
    public static final String CHAT_MESSAGE_PATH = "chat_message";
    public static final String CHAT_MESSAGE_JOINED_PATH = "chat_message_joined";
    public static final String CHAT_MESSAGE_FILE_QUERY_PATH = "chat_message_file_query";
    public static final String CHAT_MESSAGE_JOIN_PATH = "chat_message_join";
    public static final String CHAT_MESSAGE_VIEW_PATH = "chat_message_view";
    public static final String RECENT_CHAT_MESSAGE_PATH = "recent_chat_message";
    public static final String RECENT_CHAT_MESSAGE_TABLE_PATH = "recent_chat_message_table";
    public static final String RECENT_CHAT_MESSAGE_PLAIN_PATH = "recent_chat_message_plain";
    public static final String RECENT_CHAT_MESSAGE_USER_PATH = "recent_chat_message_user";
    public static final String RECENT_CHAT_MESSAGE_FULL_PATH = "recent_chat_message_full";
    public static final String GROUPS_PATH = "groups";
    public static final String GROUP_MEMBER_PATH = "group_member";
    public static final String GROUP_MEMBER_DETAILS_PATH = "group_member_details";
    public static final String CONTACTS_PATH = "contacts";
    public static final String CHAT_MESSAGE_TABLE_PATH = "chat_message_table";
    public static final String CHAT_MESSAGE_RAW_PATH = "chat_message_raw";
    public static final String AUTHENTICATE_USER_PATH = "authenticate_user";
    public static final String INTEGRATION_PATH = "integration";
    /**
     * Path of the IntegrationCommand rows that CommandStore reads and writes.
     */
    public static final String INTEGRATION_COMMAND_PATH = "integration_command";
    public static final String INTEGRATION_COMMAND_PARAMETER_PATH = "integration_command_parameter";
    public static final String CHAT_MESSAGE_TEXT_PATH = "chat_message_text";
    public static final String CHAT_MESSAGE_FILE_PATH = "chat_message_file";
    public static final String USER_NOT_NULL_PATH = "user_not_null";
    public static final String GROUP_ACTIVITY_PATH = "group_activity";
    public static final String ORGANIZATION_PATH = "organization";
    public static final String CHAT_BG_PATH = "chat_bg";
    public static final String REACTION_PATH = "reaction";
    public static final String REACTION_DETAILS_PATH = "reaction_details";
    public static final String REACTION_DETAILS_JOIN_PATH = "reaction_details_user";
    public static final String EMOJI_PATH = "emoji";
    public static final String POST_COMMENT_PATH = "post_comment";
    public static final String ORG_FIELD_TAG_PATH = "org_field_tag";
    public static final String ORG_FIELD_TAG_JOIN_PATH = "org_field_tag_values";
    public static final String USER_FIELD_TAG_PATH = "user_field_tag";
    public static final String SEARCH_HISTORY_PATH = "search_history";
    public static final String TOOLBAR_MENU_PATH = "toolbar_menu";
    public static final String NOTIFICATION_SETTINGS_PATH = "notification_settings";
    public static final String APP_CONFIGS_PATH = "app_configs";
    public static final String USER_CONFIG_PATH = "user_config";
    public static final String INTEGRATION_FILTER_PATH = "integration_filter";
    public static final String APP_OFFLINE_DATA_PATH = "app_offline_data";
    public static final String APP_MEDIA_DETAILS_PATH = "app_media_details";
    public static final String V_PREDICTION_DETAILS_PATH = "v_prediction_details";
    /**
     * UserFieldDao queries this path with a selection and sort order that name columns of both
     * UserFieldTag and OrgFieldTag.
     */
    public static final String USER_FIELD_TAG_JOIN_PATH = "user_field_tag_org";
    public static final String USER_RECENT_CHAT_PATH = "user_recent_chat";
    public static final String INSTALL_BASE_LIST_PATH = "install_base_list";

    /**
     * Holds only constants and a static helper, so it is never instantiated.
     */
    private DatabaseContract() {
    }

    /**
     * withAppendedPath adds one path segment, so uri(INTEGRATION_PATH) gives the base URI followed
     * by "/integration".
     */
    public static Uri uri(String path) {
        return Uri.withAppendedPath(BASE_URI, path);
    }

    /** Observers of the base URI (every loader) are told after a sync. */
    public static final class ProfileContract {
        /**
         * Being the base URI itself, it sits above every path built with uri().
         */
        public static final Uri CONTENT_URI = BASE_URI;
    }

    public static final class IntegrationContract {
        /**
         * Integration.buildWebUrl reads configUrl through this URI by row _id.
         */
        public static final Uri contentUri = uri(INTEGRATION_PATH);
    }

    public static final class SettingsContract {
        public static final Uri contentUri = uri(NOTIFICATION_SETTINGS_PATH);
    }

    public static final class GroupsTable {
        public static final Uri CONTENT_URI = uri(GROUPS_PATH);
    }

    public static final class Users {
        public static final Uri CONTENT_URI = uri(USER_PATH);
    }

    /** The users offered when picking group members: blocked users are left out. */
    public static final class ContactsProvider {
        public static final Uri CONTENT_URI = uri(CONTACTS_PATH);
        /**
         * The IS NULL test keeps users whose isBlocked was stored as NULL. In SQL, NULL != 'true'
         * is NULL, which a WHERE clause treats as false, so without the test those users would
         * drop out. 'false' and any other text pass; only exactly 'true' is excluded.
         */
        public static final String SELECTION_CLAUSE = "(isBlocked IS NULL OR isBlocked != 'true')";
    }
}
