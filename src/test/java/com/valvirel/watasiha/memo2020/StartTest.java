/*
 * Launches MainActivity under Robolectric and checks the start screen in one pass: the Home
 * destination, a four-item bottom bar, an address bar at the root with one node, and visible menu
 * bars. It then moves to settings, runs the main looper so the navigation takes effect, and
 * recreates the activity. Afterwards it checks that the destination was restored and the bars are
 * hidden.
 */
package com.valvirel.watasiha.memo2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valvirel.watasiha.memo2020.ui.AddressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * MainActivity opens on Home with the bottom navigation, the address bar and the menu, and
 * opens again where it was when it is made again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnHomeWithNavigationAddressBarAndMenu() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertEquals(R.id.navigation_home,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        Menu nav = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Four items in all; three of them are looked up by id below.
        assertEquals(4, nav.size());
        assertNotNull(nav.findItem(R.id.navigation_trash));
        assertNotNull(nav.findItem(R.id.navigation_search));
        assertNotNull(nav.findItem(R.id.navigation_settings));

        AddressBar address = activity.findViewById(R.id.address);
        // At start the address bar is at the root or the trash, so it draws a single node.
        assertTrue(address.isRootOrTrash());
        LinearLayout nodes = address.findViewById(R.id.nodes);
        assertEquals(1, nodes.getChildCount());
        TextView root = nodes.getChildAt(0).findViewById(R.id.node);
        // The label is compared with the name stored for the current id rather than a fixed
        // string.
        assertEquals(activity.getDatabase().selectComponent(address.getCurrentId()).getName(), root.getText().toString());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_menu).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.address_bar_and_menu).getVisibility());
        assertNotNull(activity.findViewById(R.id.shortcuts_rv));

        // Made again (a rotation, say) on the settings screen, it opens there with the bars hidden.
        activity.findViewById(R.id.navigation_settings).performClick();
        // The click's navigation is posted to the main looper; idling runs it before recreate, so
        // the saved state holds the settings destination.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() replaces the activity with one built from saved state, so the old reference
        // is dropped and the new one is checked.
        activity = controller.recreate().get();
        assertEquals(R.id.navigation_settings,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertEquals(View.GONE, activity.findViewById(R.id.address_bar_and_menu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shortcuts_rv).getVisibility());
    }
}
