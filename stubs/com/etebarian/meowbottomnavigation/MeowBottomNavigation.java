// Stand-in for the bottom navigation bar library (MeowBottomNavigation), usable in a layout XML: a row of
// icons (one ImageView per Model, in the order added). A click on an icon shows it (the show listener hears
// it) and calls the click listener; a click on the icon already shown calls the reselect listener instead.
// show(id, anim) from code shows an icon and calls only the show listener.
package com.etebarian.meowbottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MeowBottomNavigation extends LinearLayout {

    // An item: a = its id, b = its icon.
    public static class e_2 {
        public final int a;
        public final int b;

        public e_2(int id, int icon) {
            this.a = id;
            this.b = icon;
        }
    }

    public static class Model extends e_2 {
        public Model(int id, int icon) {
            super(id, icon);
        }
    }

    // Click listener (setOnClickMenuListener)
    public interface b_2 {
        void a(e_2 item);
    }

    // Reselect listener (setOnReselectListener)
    public interface f_2 {
        void a(e_2 item);
    }

    // Show listener (setOnShowListener)
    public interface g_2 {
        void a(e_2 item);
    }

    private final List<e_2> models = new ArrayList<>();
    private final List<ImageView> cells = new ArrayList<>();
    private int shownId = -1;
    private b_2 clickListener;
    private f_2 reselectListener;
    private g_2 showListener;

    public MeowBottomNavigation(Context context) {
        this(context, null);
    }

    public MeowBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void add(Model model) {
        final ImageView cell = new ImageView(getContext());
        cell.setImageResource(model.b);
        cell.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cell.setTag(model.a);
        cell.setClickable(true);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(pad, pad, pad, pad);
        cell.setAlpha(0.5f);
        final e_2 item = model;
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked(item);
            }
        });
        models.add(model);
        cells.add(cell);
        addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void show(int id, boolean animate) {
        int index = indexOf(id);
        if (index < 0) {
            return;
        }
        shownId = id;
        for (int i = 0; i < cells.size(); i++) {
            // The shown icon is opaque and selected; the animation flag is not needed for that.
            cells.get(i).setAlpha(i == index ? 1f : 0.5f);
            cells.get(i).setSelected(i == index);
        }
        if (showListener != null) {
            showListener.a(models.get(index));
        }
    }

    public void setOnClickMenuListener(b_2 listener) {
        this.clickListener = listener;
    }

    public void setOnShowListener(g_2 listener) {
        this.showListener = listener;
    }

    public void setOnReselectListener(f_2 listener) {
        this.reselectListener = listener;
    }

    private void clicked(e_2 item) {
        if (item.a == shownId) {
            if (reselectListener != null) {
                reselectListener.a(item);
            }
            return;
        }
        show(item.a, true);
        if (clickListener != null) {
            clickListener.a(item);
        }
    }

    private int indexOf(int id) {
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).a == id) {
                return i;
            }
        }
        return -1;
    }
}
