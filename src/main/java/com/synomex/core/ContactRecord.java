package com.synomex.core;

/**
 * A member of a group being created, known by phone number.
 */
public class ContactRecord {

    public String phoneNumber, groupId, displayName;

    public static ContactRecord create(String phoneNumber, String groupId) {
        ContactRecord record = new ContactRecord();
        record.phoneNumber = phoneNumber;
        record.groupId = groupId;
        return record;
    }
}
