package com.synomex.service;

import android.content.Context;

/** The shared service for contact requests; the profile photo screen holds it while open. */
public class ContactService {

    private static ContactService instance;

    public static synchronized ContactService getInstance(Context context) {
        if (instance == null) {
            instance = new ContactService();
        }
        return instance;
    }
}
