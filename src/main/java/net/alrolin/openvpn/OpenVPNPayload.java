/*
 * Edits the settings of a connection payload and saves them to shared preferences. onCreate
 * restores each box's checked state, the text fields, each view's enabled state and the custom DNS
 * view's visibility from prefs, and restores both spinner positions from a separate "select"
 * preferences file. The DNS checkboxes and the spinners save their changes as soon as they happen.
 * The export button writes the full field set at once and closes the screen, and setFieldsEnabled
 * switches every field on or off together.
 */
package net.alrolin.openvpn;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import content.ColorHelper;
import app.ui.CancelClickListener;
import app.ui.PayloadToggleListener;
import app.ui.ResetConfirmListener;
import preference.PreferenceUtil;

public class OpenVPNPayload extends BaseActivity implements android.view.View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener, android.widget.AdapterView.OnItemSelectedListener
{

    public static final int KIND;
    public Spinner headerSpinner;
    public Spinner menuSpinner;
    public CheckBox urlHostCheckBox;
    public CheckBox onlineHostCheckBox;
    public CheckBox forwardHostCheckBox;
    public CheckBox forwardedForCheckBox;
    public CheckBox keepAliveCheckBox;
    public CheckBox pullOptionCheckBox;
    public CheckBox redirectGatewayCheckBox;
    public CheckBox dnsGoogleCheckBox;
    public CheckBox dnsGoogle2CheckBox;
    public CheckBox payloadActionCheckBox;
    public Button exportButton;
    /**
     * Holds the payload settings and is only set in onCreate, so the menu callback and every
     * listener rely on onCreate having run first.
     */
    public SharedPreferences prefs;
    /**
     * A single editor created in onCreate and reused for every write in this class; each method
     * that puts values ends with a synchronous commit.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Separate "select" preferences file that stores only the two spinner positions: get1 for the
     * header spinner and get2 for the menu spinner.
     */
    public SharedPreferences selectPrefs;
    /**
     * Container for the custom DNS entry fields; its visibility follows the dns_google2 box and is
     * persisted under the "GONE" key.
     */
    public View payloadDnsCustomView;
    public EditText payloadUrlEditText;
    public EditText dnsOneEditText;
    public EditText dnsTwoEditText;

    static
    {
        KIND = 0;
    }

    public OpenVPNPayload()
    {
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(meow.vpn.plus.R.menu.top_nav_menu, menu);
        // The payload toggle is a checkbox used as the action view of the action_payload menu
        // item, so it lives in the menu rather than in the layout.
        payloadActionCheckBox = (CheckBox)menu.findItem(meow.vpn.plus.R.id.action_payload).getActionView();
        payloadActionCheckBox.setButtonTintList(ColorHelper.colorStateList(this, meow.vpn.plus.R.color.colorBg));
        // The state is set from isPayload before the listener is attached, so restoring it does
        // not fire PayloadToggleListener; this reads prefs, which onCreate has already set because
        // the options menu is built after it.
        payloadActionCheckBox.setChecked(prefs.getBoolean("isPayload", false));
        payloadActionCheckBox.setOnCheckedChangeListener(new PayloadToggleListener(this));
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem)
    {
        // Only the reset item is handled here: it opens a confirmation dialog whose positive
        // button goes to ResetConfirmListener, and every other item goes to the base class.
        if(menuitem.getItemId() == meow.vpn.plus.R.id.payload_reset)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("\u0e23\u0e35\u0e40\u0e0b\u0e47\u0e17");
            builder.setMessage("\u0e04\u0e38\u0e13\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e04\u0e37\u0e19\u0e04\u0e48\u0e32\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14\u0e2b\u0e23\u0e37\u0e2d\u0e44\u0e21\u0e48?");
            builder.setPositiveButton(meow.vpn.plus.R.string.ok, new ResetConfirmListener(this));
            // A null listener on the negative button just dismisses the dialog and changes
            // nothing.
            builder.setNegativeButton(meow.vpn.plus.R.string.ar_cancel, null);
            builder.show();
            return true;
        } else
        {
            return super.onOptionsItemSelected(menuitem);
        }
    }

    // Stores the enabled state of every payload field and applies it to the views.
    public final void setFieldsEnabled(boolean flag)
    {
        // These are the keys onCreate reads back for enabled states: p1 URL field, p2 host-header
        // box, p3 to p8 the other option boxes, p9 and p10 the DNS boxes, p11 export, p16 and p17
        // the DNS fields, p18 and p19 the spinners.
        prefsEditor.putBoolean("p1", flag);
        prefsEditor.putBoolean("p2", flag);
        prefsEditor.putBoolean("p3", flag);
        prefsEditor.putBoolean("p4", flag);
        prefsEditor.putBoolean("p5", flag);
        prefsEditor.putBoolean("p6", flag);
        prefsEditor.putBoolean("p7", flag);
        prefsEditor.putBoolean("p8", flag);
        prefsEditor.putBoolean("p9", flag);
        prefsEditor.putBoolean("p10", flag);
        prefsEditor.putBoolean("p11", flag);
        prefsEditor.putBoolean("p16", flag);
        prefsEditor.putBoolean("p17", flag);
        prefsEditor.putBoolean("p18", flag);
        prefsEditor.putBoolean("p19", flag);
        // The views are changed right away as well, so the screen shows the new state without
        // being recreated.
        dnsOneEditText.setEnabled(flag);
        dnsTwoEditText.setEnabled(flag);
        payloadUrlEditText.setEnabled(flag);
        urlHostCheckBox.setEnabled(flag);
        onlineHostCheckBox.setEnabled(flag);
        forwardHostCheckBox.setEnabled(flag);
        forwardedForCheckBox.setEnabled(flag);
        keepAliveCheckBox.setEnabled(flag);
        pullOptionCheckBox.setEnabled(flag);
        redirectGatewayCheckBox.setEnabled(flag);
        dnsGoogleCheckBox.setEnabled(flag);
        dnsGoogle2CheckBox.setEnabled(flag);
        exportButton.setEnabled(flag);
        headerSpinner.setEnabled(flag);
        menuSpinner.setEnabled(flag);
        // isPayload is also what onCreateOptionsMenu uses for the toggle's checked state.
        prefsEditor.putBoolean("isPayload", flag);
        prefsEditor.putBoolean("USEKEY_START", flag);
        prefsEditor.commit();
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // The visibility of the custom DNS view: visible while dns_google2 is checked, gone otherwise.
        int visibility = View.VISIBLE;
        // The two DNS boxes are mutually exclusive, and both use this listener. Checking
        // dns_google while dns_google2 is checked unchecks it. That call re-enters here, stores
        // USE_DNS2=false and GONE=View.GONE, and hides the custom view.
        if(compoundbutton.getId() == meow.vpn.plus.R.id.dns_google)
        {
            // Unchecking dns_google does nothing here; its state is only saved, as USE_DNS, when
            // export is pressed.
            if(compoundbutton.isChecked())
                dnsGoogle2CheckBox.setChecked(false);
        } else
        if(compoundbutton.getId() == meow.vpn.plus.R.id.dns_google2)
        {
            if(compoundbutton.isChecked())
            {
                // The re-entry this causes lands in the dns_google branch with that box unchecked,
                // so it does nothing and the two boxes cannot keep flipping each other.
                dnsGoogleCheckBox.setChecked(false);
                prefsEditor.putBoolean("USE_DNS2", true);
            } else
            {
                prefsEditor.putBoolean("USE_DNS2", false);
                // hide the custom DNS fields
                visibility = View.GONE;
            }
            // The visibility is saved under "GONE" so onCreate can restore it. onCreate's default
            // of View.GONE keeps the view hidden until dns_google2 is first checked.
            prefsEditor.putInt("GONE", visibility).commit();
            payloadDnsCustomView.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Only the export button is handled here; the cancel button gets its own listener in
        // onCreate.
        if(view.getId() == meow.vpn.plus.R.id.export_button)
        {
            // A URL host that is empty or only whitespace blocks the save: nothing is written, a
            // toast is shown and the screen stays open.
            if(!payloadUrlEditText.getText().toString().trim().equals(""))
            {
                // The text is stored as typed; the trim above is only used for the emptiness
                // check.
                prefsEditor.putString("URL_HOST_KEY", payloadUrlEditText.getText().toString());
                prefsEditor.putString("DNS_ONE", dnsOneEditText.getText().toString());
                prefsEditor.putString("DNS_TWO", dnsTwoEditText.getText().toString());
                prefsEditor.putBoolean("PULL_KEY", pullOptionCheckBox.isChecked());
                prefsEditor.putBoolean("REDIRECT_KEY", redirectGatewayCheckBox.isChecked());
                prefsEditor.putBoolean("ONLINE_HOST_KEY", onlineHostCheckBox.isChecked());
                prefsEditor.putBoolean("FORWARD_HOST_KEY", forwardHostCheckBox.isChecked());
                prefsEditor.putBoolean("FORWARDED_FOR_KEY", forwardedForCheckBox.isChecked());
                prefsEditor.putBoolean("KEEP_ALIVE_KEY", keepAliveCheckBox.isChecked());
                prefsEditor.putBoolean("USE_DNS", dnsGoogleCheckBox.isChecked());
                // onCheckedChanged has already written USE_DNS2, and it is rewritten here from the
                // box so it matches the rest of the export.
                prefsEditor.putBoolean("USE_DNS2", dnsGoogle2CheckBox.isChecked());
                prefsEditor.putBoolean("USE_HOST", urlHostCheckBox.isChecked());
                // The header choice becomes one boolean per method. The compared strings match the
                // ten adapter entries one for one, so exactly one USE_* flag ends up true; for
                // example, selecting PUT sets USE_PUT and leaves the other nine false.
                prefsEditor.putBoolean("USE_CONNECT", headerSpinner.getSelectedItem().toString().trim().equals("CONNECT"));
                prefsEditor.putBoolean("USE_GET", headerSpinner.getSelectedItem().toString().trim().equals("GET"));
                prefsEditor.putBoolean("USE_PUT", headerSpinner.getSelectedItem().toString().trim().equals("PUT"));
                prefsEditor.putBoolean("USE_POST", headerSpinner.getSelectedItem().toString().trim().equals("POST"));
                prefsEditor.putBoolean("USE_HEAD", headerSpinner.getSelectedItem().toString().trim().equals("HEAD"));
                prefsEditor.putBoolean("USE_TRACE", headerSpinner.getSelectedItem().toString().trim().equals("TRACE"));
                prefsEditor.putBoolean("USE_OPTIONS", headerSpinner.getSelectedItem().toString().trim().equals("OPTIONS"));
                prefsEditor.putBoolean("USE_PATCH", headerSpinner.getSelectedItem().toString().trim().equals("PATCH"));
                prefsEditor.putBoolean("USE_PROPATCH", headerSpinner.getSelectedItem().toString().trim().equals("PROPATCH"));
                prefsEditor.putBoolean("USE_DELETE", headerSpinner.getSelectedItem().toString().trim().equals("DELETE"));
                // The menu spinner is stored the same way: Normal sets NONE, Font Injector sets
                // USE_FONT and Back Injector sets USE_BACK.
                prefsEditor.putBoolean("NONE", menuSpinner.getSelectedItem().toString().trim().equals("Normal"));
                prefsEditor.putBoolean("USE_FONT", menuSpinner.getSelectedItem().toString().trim().equals("Font Injector"));
                prefsEditor.putBoolean("USE_BACK", menuSpinner.getSelectedItem().toString().trim().equals("Back Injector"));
                // commit writes synchronously, so the values are stored before finish closes the
                // screen.
                prefsEditor.commit();
                finish();
            } else
            {
                Toast.makeText(this, "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e43\u0e2a\u0e48\u0e42\u0e2e\u0e2a", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(meow.vpn.plus.R.layout.layout_payload);
        payloadUrlEditText = findViewById(meow.vpn.plus.R.id.url_host);
        onlineHostCheckBox = findViewById(meow.vpn.plus.R.id.online_host);
        forwardHostCheckBox = findViewById(meow.vpn.plus.R.id.forward_host);
        forwardedForCheckBox = findViewById(meow.vpn.plus.R.id.forwarded_for);
        keepAliveCheckBox = findViewById(meow.vpn.plus.R.id.keep_alive);
        pullOptionCheckBox = findViewById(meow.vpn.plus.R.id.option_pull);
        redirectGatewayCheckBox = findViewById(meow.vpn.plus.R.id.option_redirect_gateway);
        exportButton = findViewById(meow.vpn.plus.R.id.export_button);
        // The cancel button stays a local because nothing touches it after its listener is set.
        Button button = findViewById(meow.vpn.plus.R.id.payload_cancel);
        dnsGoogleCheckBox = findViewById(meow.vpn.plus.R.id.dns_google);
        dnsGoogle2CheckBox = findViewById(meow.vpn.plus.R.id.dns_google2);
        urlHostCheckBox = findViewById(meow.vpn.plus.R.id.header_host);
        button.setOnClickListener(new CancelClickListener(this));
        exportButton.setOnClickListener(this);
        // prefs and prefsEditor must exist before any restore below, and before the options menu
        // is built, since both use them.
        prefs = PreferenceUtil.getPrefs(this);
        prefsEditor = prefs.edit();
        pullOptionCheckBox.setChecked(prefs.getBoolean("PULL_KEY", false));
        redirectGatewayCheckBox.setChecked(prefs.getBoolean("REDIRECT_KEY", false));
        onlineHostCheckBox.setChecked(prefs.getBoolean("ONLINE_HOST_KEY", false));
        forwardHostCheckBox.setChecked(prefs.getBoolean("FORWARD_HOST_KEY", false));
        forwardedForCheckBox.setChecked(prefs.getBoolean("FORWARDED_FOR_KEY", false));
        keepAliveCheckBox.setChecked(prefs.getBoolean("KEEP_ALIVE_KEY", false));
        dnsGoogleCheckBox.setChecked(prefs.getBoolean("USE_DNS", false));
        dnsGoogle2CheckBox.setChecked(prefs.getBoolean("USE_DNS2", false));
        // USE_HOST is the only box that defaults to checked. This matches spinner position 0
        // (CONNECT), which onItemSelected pairs with a checked host box.
        urlHostCheckBox.setChecked(prefs.getBoolean("USE_HOST", true));
        payloadUrlEditText.setText(prefs.getString("URL_HOST_KEY", ""));
        // Enabled states come from the p-keys written by setFieldsEnabled; they default to false,
        // so until those keys exist the fields are shown but disabled.
        payloadUrlEditText.setEnabled(prefs.getBoolean("p1", false));
        urlHostCheckBox.setEnabled(prefs.getBoolean("p2", false));
        onlineHostCheckBox.setEnabled(prefs.getBoolean("p3", false));
        forwardHostCheckBox.setEnabled(prefs.getBoolean("p4", false));
        forwardedForCheckBox.setEnabled(prefs.getBoolean("p5", false));
        keepAliveCheckBox.setEnabled(prefs.getBoolean("p6", false));
        pullOptionCheckBox.setEnabled(prefs.getBoolean("p7", false));
        redirectGatewayCheckBox.setEnabled(prefs.getBoolean("p8", false));
        dnsGoogleCheckBox.setEnabled(prefs.getBoolean("p9", false));
        dnsGoogle2CheckBox.setEnabled(prefs.getBoolean("p10", false));
        exportButton.setEnabled(prefs.getBoolean("p11", false));
        // Listeners are attached only after the saved checked states are restored. Otherwise
        // restoring would run onCheckedChanged, which rewrites prefs and uses payloadDnsCustomView
        // before that view is looked up below.
        dnsGoogleCheckBox.setOnCheckedChangeListener(this);
        dnsGoogle2CheckBox.setOnCheckedChangeListener(this);
        dnsOneEditText = findViewById(meow.vpn.plus.R.id.dns_one);
        dnsTwoEditText = findViewById(meow.vpn.plus.R.id.dns_two);
        payloadDnsCustomView = findViewById(meow.vpn.plus.R.id.payload_dns_custom);
        dnsOneEditText.setEnabled(prefs.getBoolean("p16", false));
        dnsTwoEditText.setEnabled(prefs.getBoolean("p17", false));
        dnsOneEditText.setText(prefs.getString("DNS_ONE", ""));
        dnsTwoEditText.setText(prefs.getString("DNS_TWO", ""));
        // The stored value is a raw View visibility constant and is passed straight to
        // setVisibility.
        payloadDnsCustomView.setVisibility(prefs.getInt("GONE", View.GONE));
        selectPrefs = getSharedPreferences("select", MODE_PRIVATE);
        headerSpinner = findViewById(meow.vpn.plus.R.id.header_select);
        menuSpinner = findViewById(meow.vpn.plus.R.id.menu_select);
        // Saved spinner positions; when nothing is stored, 0 selects CONNECT and Normal.
        int headerIndex = selectPrefs.getInt("get1", 0);
        int menuIndex = selectPrefs.getInt("get2", 0);
        ArrayAdapter headerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, new String[] {
                "CONNECT", "GET", "PUT", "POST", "HEAD", "TRACE", "OPTIONS", "PATCH", "PROPATCH", "DELETE"
        });
        headerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        headerSpinner.setAdapter(headerAdapter);
        // get1 is only ever written from positions of this ten-entry adapter, so the restored
        // index is within its range.
        headerSpinner.setSelection(headerIndex);
        headerSpinner.setOnItemSelectedListener(this);
        headerSpinner.setEnabled(prefs.getBoolean("p18", false));
        ArrayAdapter menuAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, new String[]{
                "Normal", "Font Injector", "Back Injector"
        });
        menuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        menuSpinner.setAdapter(menuAdapter);
        menuSpinner.setSelection(menuIndex);
        menuSpinner.setOnItemSelectedListener(this);
        menuSpinner.setEnabled(prefs.getBoolean("p19", false));
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long rowId)
    {
        // Both spinners share this listener and are told apart by view id.
        int id = parent.getId();
        if(id == meow.vpn.plus.R.id.header_select)
        {
            // The saved index comes back when the screen opens; it keeps the restored URL-host box.
            if(selectPrefs.getInt("get1", 0) == position)
                return;
            // apply writes asynchronously, unlike the commit used for the main prefs.
            selectPrefs.edit().putInt("get1", position).apply();
            // Position 0 is CONNECT, which checks the host-header box; positions 1 to 9 (GET
            // through DELETE) uncheck it, so picking POST at position 3 clears the box.
            if(position == 0)
                urlHostCheckBox.setChecked(true);
            else
            if(position == 1 || position == 2 || position == 3 || position == 4 || position == 5 || position == 6 || position == 7 || position == 8 || position == 9)
                urlHostCheckBox.setChecked(false);
        } else
        if(id == meow.vpn.plus.R.id.menu_select)
        {
            // The menu spinner has no early return, so the report of its initial selection after
            // layout just stores the same index again.
            selectPrefs.edit().putInt("get2", position).apply();
        }
    }

    /**
     * Nothing to do; the saved positions stay as they were.
     */
    @Override
    public final void onNothingSelected(AdapterView parent)
    {
    }


}
