/*
 * Builds one row view showing a contact field's label and value, or returns null when the field
 * has no definition or the definition has no name. The value text depends on the definition's type
 * code. setLinkified decides whether web addresses, emails and phone numbers in it become
 * clickable links.
 */
package com.synomex.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synomex.model.ContactField;
import com.synomex.core.FieldDefinition;
import com.synomex.utils.AppUtils;
import com.pakguardresident.R;

public class UserFieldTagViews {

    public static View createFieldView(Context context,ViewGroup parent,ContactField fieldObject ,View.OnClickListener onClickListener) {
        // Inflated before the checks below, so on a null return this view is discarded.
        View rootView = LayoutInflater.from(context).inflate(R.layout.add_user_field_tag_layout, parent, false);
        TextView value = (TextView) rootView.findViewById(R.id.valueTextView);
        TextView lblField = (TextView) rootView.findViewById(R.id.lblField);
        rootView.setTag(fieldObject);
        FieldDefinition definition = fieldObject.getDefinition();
        if(definition == null)return null;
        lblField.setText(AppUtils.formatLabel(definition.getName()));

        // A case-insensitive match renames the definition object itself to "Firm Name", so later
        // reads of its name see the new label.
        if (definition.getName() != null && definition.getName().equalsIgnoreCase("firmname")) {
            definition.setName("Firm Name");
            lblField.setText(definition.getName());
        }
        // The label is already set by this point, but the row is still dropped when the name is
        // empty.
        if (TextUtils.isEmpty(definition.getName())) {
            return null;
        }
        // Type 1 shows as text with links and type 2 as a date reformatted to the "MMM dd, yyyy"
        // pattern; both show the none label for an empty value. Any other type leaves the value
        // text as the layout defines it.
        switch (definition.getType()) {
            case 1:

                value.setText(TextUtils.isEmpty(fieldObject.getValue()) ? context.getString(R.string.label_none)
                        : fieldObject.getValue());
                setLinkified(value, true);
                break;
            case 2:
                value.setText(TextUtils.isEmpty(fieldObject.getValue()) ? context.getString(R.string.label_none)
                        : AppUtils.formatDate("MMM dd, yyyy", AppUtils.parseDate(fieldObject.getValue())));
                setLinkified(value, false);
                break;
            default:

                break;
        }
        if (onClickListener != null)
            rootView.setOnClickListener(onClickListener);

        return rootView;

    }
    public static void setLinkified(TextView txtValue,boolean addLinks)
    {

        // With addLinks false the mask is 0, so no kinds of link are requested.
        Linkify.addLinks(txtValue, addLinks?Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS:0);
        if (addLinks) {

            // Lets taps on the link spans be handled; without it links would show but not respond.
            txtValue.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else{

            txtValue.setMovementMethod(null);
        }
        CharSequence value = txtValue.getText();
        AppUtils.formatLinks(value);

    }
}
