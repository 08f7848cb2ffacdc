/*
 * Fills and queries spinners that list server entries. setItems loads the default shared
 * preferences into a static field and installs a ServerSpinnerAdapter only when the item list has
 * changed. That adapter's rows then read the plan, SIM and online-server data from those
 * preferences, so setItems must run before any row is drawn. selectItem and getSelectedValue work
 * on whatever adapter the spinner holds.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import meow.vpn.plus.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helper class provides some functions for easier configuration of the spinner.
 */
public final class SpinnerHelper {
    /**
     * Shared by all ServerSpinnerAdapter rows; it is assigned on each setItems call and is null
     * until the first one.
     */
    public static SharedPreferences prefs;

    /**
     * selects the item in the given spinner
     *
     * @param spinner whose matching item gets selected
     * @param item to be selected
     */
    public static void selectItem(final Spinner spinner, final String item) {
        if (item != null) {
            String selected = (String) spinner.getSelectedItem();

            // Skips the scan when the item is already selected.
            if (selected == null || !item.equals(selected)) {
                // The spinner's adapter must be an ArrayAdapter, or this cast throws
                // ClassCastException.
                final ArrayAdapter<?> adapter = (ArrayAdapter<?>) spinner.getAdapter();
                final int count = adapter.getCount();

                // The loop does not stop at a match, so with duplicate entries the last matching
                // index ends up selected; an item that is not found changes nothing.
                for (int i = 0; i < count; i++) {
                    if (item.equals(adapter.getItem(i))) {
                        spinner.setSelection(i);
                    }
                }
            }
        }
    }

    /**
     * Loads the preferences, then sets the items and if necessary the spinner adapter for the given spinner
     *
     * @param spinner to be filled with data
     * @param items to be set
     */
    public static void setItems(final Context context, final Spinner spinner, final String[] items) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A null array leaves the spinner as it is, apart from refreshing prefs.
        if (items != null) {
            // The cast assumes any existing adapter is an ArrayAdapter of strings.
            final ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();

            String[] previous = null;
            if (adapter != null) {
                int count = adapter.getCount();
                previous = new String[count];

                for (int i = 0; i < count; i++) {
                    previous[i] = adapter.getItem(i);
                }
            }

            // Arrays.equals compares length and each element in order. The same names reordered
            // still rebuild the adapter, while an identical list keeps the current adapter and its
            // selection.
            if (previous == null || !Arrays.equals(items, previous)) {
                final ServerSpinnerAdapter serveradapter = new ServerSpinnerAdapter(context, items);
                spinner.setAdapter(serveradapter);
            }
        }
    }

    /**
     * @param spinner to retrieve the value from
     * @return the selected value
     */
    public static String getSelectedValue(final Spinner spinner) {
        // Returns null when nothing is selected or the spinner is empty.
        return (String) spinner.getSelectedItem();
    }

    /**
     * Array adapter whose normal and drop-down rows are both built by createView, which decorates
     * each server name with a flag, a plan icon, a SIM icon and an info line.
     */
    public static final class ServerSpinnerAdapter extends ArrayAdapter<String> {

        public ServerSpinnerAdapter(final Context context, final String[] items) {
            super(context, R.layout.spinner_item, items);
        }

        @Override
        public final View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            return createView(position, parent);
        }

        @Override
        public final String getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            // convertView is ignored, so every call inflates a new row.
            View don = createView(position, parent);
            return don;
        }

        /**
         * Reads SpinnerHelper.prefs, which is already set when this adapter is created in
         * setItems, because prefs is assigned there first.
         */
        public final View createView(final int position, final ViewGroup parent) {
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, parent, false);
            final TextView nameView = view.findViewById(R.id.spinner_item_txt);
            final TextView info = view.findViewById(R.id.tv_info);
            final ImageView onlineView = view.findViewById(R.id.spinner_item_image);
            final ImageView flagView = view.findViewById(R.id.spinner_item_image1);
            final ImageView planView = view.findViewById(R.id.vip);
            String selectionItem = getItem(position);

            // Setting the text and the default icons.
            nameView.setText(selectionItem);
            onlineView.setImageResource(android.R.drawable.ic_menu_view);
            flagView.setImageResource(android.R.drawable.ic_menu_view);

            // One animation instance is shared by both text views.
            final Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.slide_in);
            nameView.setAnimation(animation);
            nameView.startAnimation(animation);

            info.setAnimation(animation);
            info.startAnimation(animation);
            // Flags are chosen by substring and the first match wins, so the order of checks
            // matters: "SG Server 1" gets flag_sg, and a name with none of the listed codes gets
            // ic_app.
            if (selectionItem.contains("SG") || selectionItem.contains("Singapore")) {
                flagView.setImageResource(R.drawable.flag_sg);
            } else if (selectionItem.contains("IN") || selectionItem.contains("India")) {
                flagView.setImageResource(R.drawable.flag_in);
            } else if (selectionItem.contains("KR") || selectionItem.contains("Korea")) {
                flagView.setImageResource(R.drawable.flag_kr);
            } else if (selectionItem.contains("TH") || selectionItem.contains("Thailand")) {
                flagView.setImageResource(R.drawable.flag_th);
            } else if (selectionItem.contains("US") || selectionItem.contains("United States")) {
                flagView.setImageResource(R.drawable.flag_us);
            } else if (selectionItem.contains("AU") || selectionItem.contains("Australia")) {
                flagView.setImageResource(R.drawable.flag_au);
            } else if (selectionItem.contains("CA") || selectionItem.contains("Canada")) {
                flagView.setImageResource(R.drawable.flag_ca);
            } else if (selectionItem.contains("UK") || selectionItem.contains("United Kingdom")) {
                flagView.setImageResource(R.drawable.flag_uk);
            } else {
                flagView.setImageResource(R.drawable.ic_app);
            }

            // The plan comes from the "statusT" preference, defaulting to "Free"; VIP spellings
            // are checked before FREE ones.
            String plan = prefs.getString("statusT", "Free");
            if (plan.contains("VIP") || plan.contains("Vip") || plan.contains("vip")) {
                planView.setImageResource(R.drawable.vip);
            } else if (plan.contains("FREE") || plan.contains("Free") || plan.contains("free")) {
                planView.setImageResource(R.drawable.free);
            } else {
                planView.setImageResource(R.drawable.ic_app);
            }

            // The SIM comes from "simT", defaulting to "TRUE". A matching branch sets both the SIM
            // icon and a fixed info label, while an unmatched SIM leaves the info text as
            // inflated.
            String sim = prefs.getString("simT", "TRUE");
            if (sim.contains("dtac") || sim.contains("Dtac") || sim.contains("DTAC")) {
                onlineView.setImageResource(R.drawable.dtac);
                info.setText("ซิมดีแทค");
            } else if (sim.contains("true") || sim.contains("True") || sim.contains("TRUE")) {
                onlineView.setImageResource(R.drawable.truemove);
                info.setText("ซิมทรูมูฟ");

            } else if (sim.contains("AIS") || sim.contains("Ais") || sim.contains("ais")) {
                onlineView.setImageResource(R.drawable.ais);
                info.setText("ซิมเอไอเอส");
            } else {
                onlineView.setImageResource(R.drawable.ic_app);
            }
            // Only the exact string "VIP" skips the lookup; "Vip" or "vip" still get the VIP icon
            // above but go through the lookup.
            if(!plan.equals("VIP")) {
                try {
                    // Strips the plan and SIM prefixes to get the JSON key: plan "Free", SIM
                    // "TRUE" and item "Free TRUE SG1" give "SG1".
                    String serverKey = selectionItem.replace(plan + " ", "").replace(sim + " ","");
                    // The default "[]" is not a JSON object, so with no stored data, or no entry
                    // for the key, a JSONException is thrown and the row keeps the SIM label and
                    // icon.
                    JSONObject serverInfo = new JSONObject(prefs.getString("vpnonline", "[]")).getJSONObject(serverKey);
                    // On success the entry's HTML "text" replaces the info line, and the SIM icon
                    // is swapped for the online icon.
                    info.setText(Html.fromHtml(serverInfo.getString("text")));
                    onlineView.setImageResource(R.drawable.ic_online);
                } catch (JSONException e) {
                    Log.d("vpnOn", e.getMessage());
                }
            }
            return view;
        }
    }
}
