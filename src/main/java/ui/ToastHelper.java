/*
 * Builds a toast that shows a custom rounded, coloured label in place of the default look. The
 * level picks the colour, and level 3 also gets the longer duration.
 */
package ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a toast whose colour tells its level: 1 success (green), 2 warning (orange), 3 error
 * (red, shown longer); any other level is grey.
 */
public final class ToastHelper {

    public static void show(Context context, CharSequence text, int level) {
        Toast toast = Toast.makeText(context, text, level == 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // 12 dp converted to pixels; e.g. density 2.0 gives 24 px vertical padding, 48 px
        // horizontal padding and a 48 px corner radius.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(padding * 2);
        background.setColor(levelColor(level));
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setBackground(background);
        // The label view replaces the toast's own view, which is why the text is also set on the
        // label.
        toast.setView(view);
        toast.show();
    }

    private static int levelColor(int level) {
        switch (level) {
            case 1:
                return 0xFF2E7D32;
            case 2:
                return 0xFFEF6C00;
            case 3:
                return 0xFFC62828;
            default:
                return 0xFF424242;
        }
    }
}
