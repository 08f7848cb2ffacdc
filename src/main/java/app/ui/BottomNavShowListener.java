/*
 * Gives the bottom navigation a show listener whose callback does nothing, so showing an item has
 * no side effect.
 */
package app.ui;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;

/**
 * Showing an item needs nothing more.
 */
public final class BottomNavShowListener implements MeowBottomNavigation.ShowListener {

    @Override
    public final void onShowItem(final MeowBottomNavigation.Model item) { }
}
