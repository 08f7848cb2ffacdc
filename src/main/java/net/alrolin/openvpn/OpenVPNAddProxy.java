/*
 * Shows a form for one proxy entry and writes it into the proxy list of the bound service.
 * onCreate builds the fields in code and keeps Save disabled. onServiceBound fills the fields from
 * the entry named by the extra and enables Save, because save() needs profileManager(), which is
 * reached through the service. Save checks the input, puts the entry under its new name, carries
 * the selection over, writes the list and asks the service to refresh open forms. Cancel, or a
 * save that succeeds, closes the screen.
 */
package net.alrolin.openvpn;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Edits the proxy named by the PROXY_NAME extra (or adds one when there is none): name, host,
 * port, username and password, saved to proxies.json through the bound service's proxy list.
 */
public class OpenVPNAddProxy extends BaseActivity implements View.OnClickListener {

    /**
     * Null when the screen adds a new proxy; findProxy then returns null, the fields start empty
     * and save removes nothing.
     */
    public String proxyName;
    public EditText nameField;
    public EditText hostField;
    public EditText portField;
    public EditText usernameField;
    public EditText passwordField;
    public Button saveButton;
    public Button cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proxyName = getIntent().getStringExtra("net.alrolin.openvpn.PROXY_NAME");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameField = addField(layout, "Name", InputType.TYPE_CLASS_TEXT);
        hostField = addField(layout, "Host", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        portField = addField(layout, "Port", InputType.TYPE_CLASS_NUMBER);
        usernameField = addField(layout, "Username", InputType.TYPE_CLASS_TEXT);
        passwordField = addField(layout, "Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        saveButton = new Button(this);
        saveButton.setText(android.R.string.ok);
        saveButton.setOnClickListener(this);
        // Stays off until onServiceBound, so a tap can't reach save() before the proxy list is
        // available.
        saveButton.setEnabled(false);
        layout.addView(saveButton);
        cancelButton = new Button(this);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(this);
        layout.addView(cancelButton);
        setContentView(layout);
        setupViews();
    }

    /**
     * Each field is appended below the previous one, so the call order in onCreate is the order on
     * screen.
     */
    public EditText addField(LinearLayout layout, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        layout.addView(field);
        return field;
    }

    @Override
    public void onServiceBound() {
        ProfileManager.ProxyEntry entry = profileManager().findProxy(proxyName);
        // A missing entry leaves the fields empty, including a PROXY_NAME that names no proxy;
        // save() then adds the proxy as new.
        if (entry != null) {
            nameField.setText(entry.name);
            hostField.setText(entry.host);
            portField.setText(entry.port);
            usernameField.setText(entry.username);
            passwordField.setText(entry.password);
        }
        saveButton.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // A failed save keeps the form open with its toast shown; Cancel, or a save that returned
        // true, closes it.
        if (view == saveButton && !save()) {
            return;
        }
        finish();
    }

    /**
     * Stores the fields under the (maybe new) name; refuses an empty name or host, a port that is
     * not 1-65535, a name of the none item or a name another proxy already has.
     */
    public boolean save() {
        ProfileManager manager = profileManager();
        if (manager == null) {
            return false;
        }
        String name = nameField.getText().toString().trim();
        String host = hostField.getText().toString().trim();
        String port = portField.getText().toString().trim();
        int portNumber;
        try {
            // Text that isn't a whole number, including an empty field, becomes 0 and fails the
            // range check; e.g. "abc" becomes 0 and "70000" is over the limit, and both get the
            // port message.
            portNumber = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            portNumber = 0;
        }
        String error = null;
        if (name.isEmpty() || host.isEmpty()) {
            error = "Name and host are required";
        } else if (portNumber < 1 || portNumber > 65535) {
            error = "Port must be 1-65535";
        } else if (name.equals(manager.noneLabel) || (!name.equals(proxyName) && manager.findProxy(name) != null)) {
            error = "Name already used";
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return false;
        }
        ProfileManager.ProxyEntry entry = new ProfileManager.ProxyEntry();
        entry.name = name;
        entry.host = host;
        // The trimmed text is stored, not portNumber, so "0080" passes the check as 80 but is
        // saved as "0080".
        entry.port = port;
        entry.username = usernameField.getText().toString();
        entry.password = passwordField.getText().toString();
        // Read before the old key is removed, so a renamed entry that was selected is selected
        // again under its new name.
        boolean wasSelected = proxyName != null && proxyName.equals(manager.selected);
        if (proxyName != null) {
            manager.profiles.remove(proxyName);
        }
        // Because the old key is removed and the entry put again, the insertion-ordered map moves
        // an edited or renamed entry to the end of the list.
        manager.profiles.put(name, entry);
        if (wasSelected) {
            manager.select(name);
        }
        // Set even when select() changed nothing, because the entry itself changed; save() writes
        // nothing without it.
        manager.modified = true;
        manager.save();
        // The open forms show the changed list.
        service.showStatus(0, "UI_RESET", null);
        return true;
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }
}
