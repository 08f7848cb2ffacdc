/*
 * Adapter for a list of strings that shows each entry's text beside an icon picked from the
 * carrier name it contains. It uses a recycled spinitem row with a cached view holder.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import meow.vpn.plus.R;

public final class SimIconAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public ArrayList<String> items;

    public SimIconAdapter(final Context context, final ArrayList<String> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public final String getItem(final int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        View view = convertView;

        // A fresh row gets a new holder; a recycled row reuses the holder that the setTag call
        // below stored in its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.spinitem, parent, false);
            holder.nameView = view.findViewById(R.id.name);
            holder.logoView = view.findViewById(R.id.logo);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        int icon = R.drawable.ic_app;

        // Matching is a substring test on three spellings only, checked in the order AIS, TRUE,
        // DTAC, so the first hit wins: "AIS True" gets the AIS icon, and "aIs" falls back to
        // ic_app.
        if (getItem(position).contains("AIS") || getItem(position).contains("Ais") || getItem(position).contains("ais")) {
            icon = R.drawable.ais;
        } else if (getItem(position).contains("TRUE") || getItem(position).contains("True") || getItem(position).contains("true")) {
            icon = R.drawable.truemove;
        } else if (getItem(position).contains("DTAC") || getItem(position).contains("Dtac") || getItem(position).contains("dtac")) {
            icon = R.drawable.dtac;
        }


        holder.nameView.setText(this.items.get(position));
        holder.logoView.setImageResource(icon);

        // Every returned row is tagged, new or recycled, which is what lets the else branch above
        // find the holder next time.
        view.setTag(holder);

        return view;
    }

    public final class ViewHolder {
        public TextView nameView;
        public ImageView logoView;
    }
}
