/*
 * Shows each step of a Directions route as a two-line list row: the first line is the step's HTML
 * instruction rendered as styled text, the second is its distance and duration text. The adapter
 * reads the step objects straight from the JSON array on every bind and keeps no copy of their
 * fields.
 */
package com.synomex.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The turn-by-turn steps of a Directions route: the instruction, then its distance and duration.
 */
public class StepsAdapter extends RecyclerView.Adapter<StepsAdapter.StepHolder> {
    private final JSONArray steps;

    public StepsAdapter(JSONArray steps) {
        this.steps = steps;
    }

    @Override
    public int getItemCount() {
        return steps.length();
    }

    @Override
    public StepHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // simple_list_item_2 supplies the text1 and text2 views that StepHolder looks up;
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        return new StepHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(StepHolder holder, int position) {
        JSONObject step = steps.optJSONObject(position);
        // Html.fromHtml turns the markup in html_instructions into styled text, so the row shows
        // no raw tags.
        holder.instruction.setText(Html.fromHtml(step.optString("html_instructions")));
        // For a step whose distance text is "1.2 km" and duration text is "3 mins", this line
        // reads "1.2 km · 3 mins".
        holder.length.setText(step.optJSONObject("distance").optString("text") + " · "
                + step.optJSONObject("duration").optString("text"));
    }

    static class StepHolder extends RecyclerView.ViewHolder {
        final TextView instruction, length;

        StepHolder(View view) {
            super(view);
            instruction = (TextView) view.findViewById(android.R.id.text1);
            length = (TextView) view.findViewById(android.R.id.text2);
        }
    }
}
