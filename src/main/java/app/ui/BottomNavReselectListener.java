package app.ui;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;

/**
 * Reselecting an item already shown does nothing.
 */
public final class BottomNavReselectListener implements MeowBottomNavigation.g_2 {

    @Override
    public final void a(final MeowBottomNavigation.e_2 item) { }
}
