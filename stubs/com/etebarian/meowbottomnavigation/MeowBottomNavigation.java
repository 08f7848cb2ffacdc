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

    // An item: its id and its icon.
    public static class Model {
        public final int id;
        public final int icon;

        public Model(int id, int icon) {
            this.id = id;
            this.icon = icon;
        }
    }

    public interface ClickListener {
        void onClickItem(Model item);
    }

    public interface ReselectListener {
        void onReselectItem(Model item);
    }

    public interface ShowListener {
        void onShowItem(Model item);
    }

    private final List<Model> models = new ArrayList<>();
    private final List<ImageView> cells = new ArrayList<>();
    private int shownId = -1;
    private ClickListener clickListener;
    private ReselectListener reselectListener;
    private ShowListener showListener;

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
        cell.setImageResource(model.icon);
        cell.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cell.setTag(model.id);
        cell.setClickable(true);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(pad, pad, pad, pad);
        cell.setAlpha(0.5f);
        final Model item = model;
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

    /**
     * animate is ignored here, while the library animates the move of its selected cell when it is
     * true.
     */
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
            showListener.onShowItem(models.get(index));
        }
    }

    public void setOnClickMenuListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnShowListener(ShowListener listener) {
        this.showListener = listener;
    }

    public void setOnReselectListener(ReselectListener listener) {
        this.reselectListener = listener;
    }

    private void clicked(Model item) {
        if (item.id == shownId) {
            if (reselectListener != null) {
                reselectListener.onReselectItem(item);
            }
            return;
        }
        show(item.id, true);
        if (clickListener != null) {
            clickListener.onClickItem(item);
        }
    }

    private int indexOf(int id) {
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }
}
