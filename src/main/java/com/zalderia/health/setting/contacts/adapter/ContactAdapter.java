/*
 * Shows a list of MyContacts in a RecyclerView and lets each row toggle its contact's isChecked
 * flag in place. The adapter keeps its own list, which addAll replaces as a whole, while the
 * contact objects are shared with the caller, so a caller reading its objects' isChecked after
 * taps sees the picks.
 */
package com.zalderia.health.setting.contacts.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.setting.contacts.bean.MyContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts, a row each with name, number and a tick; a tap on the row picks the
 * contact for the watch or drops it.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactHolder> {
    private final LayoutInflater mInflater;
    private final List<MyContacts> mDatas;

    public ContactAdapter(Context context, ArrayList<MyContacts> datas) {
        mInflater = LayoutInflater.from(context);
        // The list is copied, so later changes to the caller's list show only through addAll; the
        // MyContacts inside are the same objects.
        mDatas = new ArrayList<>(datas);
    }

    /**
     * Shows the contacts given, in their order, in place of those shown.
     */
    public void addAll(ArrayList<MyContacts> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(mInflater.inflate(R.layout.item_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(final ContactHolder holder, int position) {
        final MyContacts contacts = mDatas.get(position);
        holder.name.setText(contacts.name);
        holder.phone.setText(contacts.phone);
        holder.check.setChecked(contacts.isChecked);
        // The listener is set on every bind, so a recycled row always toggles the contact now
        // bound to it, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model flag changes first and the box follows it, so a row scrolled away and
                // bound again shows the same tick.
                contacts.isChecked = !contacts.isChecked;
                holder.check.setChecked(contacts.isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView phone;
        CheckBox check;

        ContactHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_contact_name);
            phone = itemView.findViewById(R.id.tv_contact_phone);
            check = itemView.findViewById(R.id.cb_contact);
        }
    }
}
