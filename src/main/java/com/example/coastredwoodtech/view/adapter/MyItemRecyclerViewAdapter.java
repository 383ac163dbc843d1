/*
 * Binds each MyMessage to a row showing its title, text and time; each holder inflates one layout
 * and looks up its views once. The click listener set on each bind does nothing, and toString adds
 * the message text to the base description.
 */
package com.example.coastredwoodtech.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.coastredwoodtech.R;
import com.example.coastredwoodtech.objectBean.MyMessage;

import java.util.List;

public class MyItemRecyclerViewAdapter extends RecyclerView.Adapter<MyItemRecyclerViewAdapter.ViewHolder> {

    private final List<MyMessage> mValues;

    public MyItemRecyclerViewAdapter(List<MyMessage> items) {
        mValues = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_notify_normal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.textTV.setText(holder.mItem.getText());
        holder.titleTV.setText(holder.mItem.getTitle());
        holder.timeTV.setText(holder.mItem.getTime());
        // An empty listener makes the view clickable but runs nothing on a tap.
        holder.mView.setOnClickListener(view -> {});
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        AppCompatTextView timeTV;
        AppCompatTextView textTV;
        AppCompatTextView titleTV;
        MyMessage mItem;

        public ViewHolder(View view) {
            super(view);
            // mView is the item_view child found in the layout, not the root view passed to super,
            // so the listener sits on that child.
            mView = view.findViewById(R.id.item_view);
            timeTV = view.findViewById(R.id.normal_time);
            textTV = view.findViewById(R.id.normal_text);
            titleTV = view.findViewById(R.id.normal_title);
        }

        @NonNull
        @Override
        public String toString() {
            // Appends the message text in quotes to the base description.
            return super.toString() + " '" + textTV.getText() + "'";
        }
    }
}
