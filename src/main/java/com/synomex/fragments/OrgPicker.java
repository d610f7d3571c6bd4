/*
 * Lets the user choose how the people list is grouped. show reads the organisation's field
 * definitions before the dialog opens. The dialog lists "Name" first and then each field, and
 * passes the choice to the listener.
 */
package com.synomex.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.synomex.core.FieldDefinition;
import com.synomex.core.UserSession;
import com.synomex.database.DatabaseContract;
import com.pakguardresident.R;

import java.util.ArrayList;

/**
 * Picks what the people list is grouped by: "Name" (null) or one of the organisation's field
 * definitions.
 */
public class OrgPicker extends DialogFragment {

    public interface OrgSelectedListener {
        void onOrgSelected(FieldDefinition orgFieldTag);
    }

    private ArrayList<FieldDefinition> orgs = new ArrayList<>();
    private OrgSelectedListener listener;

    public static void show(Activity activity, FragmentManager manager, OrgSelectedListener listener) {
        OrgPicker picker = new OrgPicker();
        picker.listener = listener;
        // Only the fields of the signed-in user's organisation are read, sorted by name, so the
        // labels come in alphabetical order.
        Cursor cursor = activity.getContentResolver().query(DatabaseContract.uri(DatabaseContract.ORG_FIELD_TAG_PATH),
                null, "organizationId = ?", new String[]{UserSession.getInstance().getOrgId()}, "name");
        while (cursor.moveToNext()) {
            picker.orgs.add(FieldDefinition.fromCursor(cursor));
        }
        cursor.close();
        picker.show(manager, "OrgPicker");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // There is one label more than there are fields, for "Name" at index 0. For example, 2
        // fields give the labels ["Name", field1, field2].
        String[] labels = new String[orgs.size() + 1];
        labels[0] = getString(R.string.name_text);
        for (int i = 0; i < orgs.size(); i++) {
            labels[i + 1] = orgs.get(i).getName();
        }
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.action_group_by)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped index is shifted back by one. Tapping 0 passes null (group by
                        // name); tapping 2 passes orgs.get(1).
                        listener.onOrgSelected(which == 0 ? null : orgs.get(which - 1));
                    }
                }).create();
    }
}
