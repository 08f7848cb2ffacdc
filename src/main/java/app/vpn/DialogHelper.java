/*
 * Builds the app's two modal dialogs on the shared activity, which must be set before either
 * method runs. The update dialog fills a custom layout with a title and message, and its only
 * button opens the given address. The success dialog shows a fixed heading, the message and a
 * close button.
 */
package app.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import meow.vpn.plus.R;

public final class DialogHelper {
	public static Activity activity;
	public static boolean dialogOpen = false;

	public static void showUpdateDialog(String url, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.update_dialog, null);
		builder.setView(view);
		// The dialog is not cancelable, so it closes only through its update button.
		builder.setCancelable(false);
		builder.setPositiveButton("อัพเดท", new UrlOpenListener(url));
		TextView subTitle = view.findViewById(R.id.title);
		TextView subMessage = view.findViewById(R.id.message);
		subTitle.setText(title);
		subMessage.setText(message);
		AlertDialog dialog = builder.create();
        if(dialog.getWindow() != null){
            // The PauseDialog style supplies the window animations used when the dialog shows and
            // hides.
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;
        }
		dialog.show();
	}
	
	public static void showSuccessDialog(String message) {
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.success_dialog);
		// Back presses and outside taps do not close this dialog; only the close button wired
		// below does.
		dialog.setCancelable(false);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;
		Button close;
        close = dialog.findViewById(R.id.no);
		TextView title = dialog.findViewById(R.id.title);
		TextView messageText = dialog.findViewById(R.id.message);
		title.setText("การแจ้งเตือน!");
		messageText.setText(message);
		close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		dialog.show();
	}

}
