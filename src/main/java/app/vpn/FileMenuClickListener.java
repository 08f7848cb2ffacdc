/*
 * Dispatches taps in the main menu by the tapped item's title. Each recognised title shows a
 * progress message and starts the matching MainScreen task against baseUrl. The download entry
 * first asks for storage permissions and creates a download folder. Logout clears the login flag
 * and returns to the login screen, and any other title is reported in a toast.
 */
package app.vpn;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import ui.ToastHelper;

public final class FileMenuClickListener implements AdapterView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// Titles are matched as exact strings, so a renamed menu entry falls through to the toast
		// branch.
		String choice = MainScreen.menuItems.get(pos).title;
		if (choice.equals("เติมเครดิต")) {
			MainScreen.showProgress("loading...");
			new MainScreen.PaymentListTask().execute(new String[] { MainScreen.baseUrl + "payment_list" });
		} else if (choice.equals("เช่าบัญชีวีพีเอ็น")) {
			MainScreen.showProgress("loading...");
			new MainScreen.ServerListTask().execute();
		} else if (choice.equals("จัดการบัญชีวีพีเอ็น")) {
			MainScreen.showProgress("loading Account...");
			new MainScreen.AccountListTask().execute(new String[] { MainScreen.baseUrl + "sshuser_list" });
		} else if (choice.equals("ดาวน์โหลดไฟล์")) {
			// This requests both permissions if reading is not granted, then writing alone if that
			// is missing. The requests are asynchronous, so the checks below still see the old
			// state.
			if (ContextCompat.checkSelfPermission(MainScreen.activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
               ActivityCompat.requestPermissions(MainScreen.activity, new String[]{
                                                         Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                         Manifest.permission.READ_EXTERNAL_STORAGE
                                                     }, 1);
           }
           if (ContextCompat.checkSelfPermission(MainScreen.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
               ActivityCompat.requestPermissions(MainScreen.activity, new String[]{
                                                         Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                     }, 1);
           }
			File storageDir = Environment.getExternalStorageDirectory();
			File downloadDirectory = new File(storageDir.getAbsolutePath() + "/Download/HomeNet");
			if (!downloadDirectory.exists()) {
				downloadDirectory.mkdirs();
			}
			
			// On a first tap without read permission nothing loads, and the user must tap again
			// after granting it.
			if (ContextCompat.checkSelfPermission(MainScreen.activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				MainScreen.showProgress("loading...");
				new MainScreen.DownloadDialogTask().execute(new String[] { MainScreen.baseUrl + "pro_list" });
			}
		} else if (choice.equals("ออกจากระบบ")) {
			MainScreen.loggedIn = false;
			MainScreen.dialog.dismiss();
			MainScreen.showLogin();
		} else {
			ToastHelper.show(MainScreen.activity, "ไม่พบเมนู " + choice, 3);
		}
	}
}
