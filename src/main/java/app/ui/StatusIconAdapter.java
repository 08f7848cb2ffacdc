/*
 * Adapter for a list of strings that shows each entry beside a plan icon, reusing spinitem rows
 * through a view holder kept in each row's tag.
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

public final class StatusIconAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public ArrayList<String> items;

    public StatusIconAdapter(final Context context, final ArrayList<String> items) {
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

        // New rows create and fill a holder; recycled rows read back the one stored by setTag
        // below.
        if (view == null) {
            holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.spinitem, parent, false);
            holder.nameView = view.findViewById(R.id.name);
            holder.iconView = view.findViewById(R.id.logo);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        int icon = R.drawable.ic_app;

        // Substring test on three spellings, with FREE checked before VIP: "VIP Free" gets the
        // free icon, and an entry matching neither keeps ic_app.
        if (getItem(position).contains("FREE") || getItem(position).contains("Free") || getItem(position).contains("free")) {
            icon = R.drawable.free;
        } else if (getItem(position).contains("VIP") || getItem(position).contains("Vip") || getItem(position).contains("vip")) {
            icon = R.drawable.vip;
        }


        holder.nameView.setText(this.items.get(position));
        holder.iconView.setImageResource(icon);

        // Set on every row so that a recycled convertView always carries its holder.
        view.setTag(holder);

        return view;
    }

    /**
     * Inner, non-static holder that caches the name and icon views found once per inflated row.
     */
    public final class ViewHolder {
        public TextView nameView;
        public ImageView iconView;
    }
}
