package com.synomex.service;

import com.synomex.download.SyncTask;

/** Keeps groups in the database in step with the server. */
public class GroupService {

    private static final GroupService instance = new GroupService();

    public static GroupService getInstance() {
        return instance;
    }

    /** Re-syncs one group (its row, members and their users) from the server. */
    public void refreshGroup(String groupId) {
        SyncTask.start(groupId, null);
    }
}
