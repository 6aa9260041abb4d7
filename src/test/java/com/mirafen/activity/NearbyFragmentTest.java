/*
 * Tests the map page of MainActivity. Couriers are registered at known longitude offsets from the
 * user's stored position. The map is then checked to centre on the user and to place one marker
 * per nearby courier, then fit them and end at zoom 15. A marker's info window must show the
 * courier's phone and skill and load the avatar asynchronously, and the order button must switch
 * to the home tab. With no couriers, the map makes only its first move.
 */
package com.mirafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.mirafen.TestBackend;
import com.mirafen.util.PreferencesUtil;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NearbyFragmentTest {
    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void mapShowsNearCouriersWithTheirInfoAndOrderButtonGoesHome() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        String near = backend.register("13900000001", "secret1");
        // The couriers share the user's latitude and sit 0.002 and 0.01 degrees east; both are
        // expected near enough to get markers, with the nearer one's marker first.
        Errands.applyAt(context, near, "13900000001", "跑腿", Errands.LNG + 0.002, Errands.LAT);
        String farther = backend.register("13900000002", "secret1");
        Errands.applyAt(context, farther, "13900000002", "保洁", Errands.LNG + 0.01, Errands.LAT);
        backend.login(context, "13800138000");
        // The position is stored before the activity is built, so the first map status update
        // targets it.
        PreferencesUtil.setLongitude(context, Errands.LNG);
        PreferencesUtil.setLatitude(context, Errands.LAT);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.view.View page = Forms.page(activity, 0);
        final BaiduMap map = ((MapView) page.findViewById(R.id.bmapView)).getMap();
        // The first status update is the move to the user's position, compared within 1e-4
        // degrees.
        LatLng centre = map.getMapStatusUpdates().get(0).getTarget();
        assertEquals(Errands.LAT, centre.latitude, 1e-4);
        assertEquals(Errands.LNG, centre.longitude, 1e-4);

        TestBackend.waitFor(() -> map.getMarkers().size() == 2);
        List<MapStatusUpdate> updates = map.getMapStatusUpdates();
        assertEquals(15f, updates.get(updates.size() - 1).getZoomTo(), 0f); // fitted, then at level 15
        Marker first = map.getMarkers().get(0);
        assertEquals(Errands.LNG + 0.002, first.getPosition().longitude, 1e-6);
        map.clickMarker(first);
        android.view.View window = map.getInfoWindow().getView();
        assertEquals("13900000001", ((TextView) window.findViewById(R.id.courier_name)).getText().toString());
        assertEquals("跑腿", ((TextView) window.findViewById(R.id.courier_skill)).getText().toString());
        final ImageView avatar = (ImageView) window.findViewById(R.id.avatar);
        final Drawable placeholder = avatar.getDrawable();
        // The avatar first shows a placeholder; a different non-null drawable shows the image load
        // has finished.
        TestBackend.waitFor(() -> avatar.getDrawable() != placeholder && avatar.getDrawable() != null);
        map.clickMarker(map.getMarkers().get(1));
        // Clicking the second marker refills the info window with the farther courier's skill.
        assertEquals("保洁", ((TextView) map.getInfoWindow().getView().findViewById(R.id.courier_skill)).getText().toString());

        page.findViewById(R.id.btn_order).performClick();
        assertTrue(activity.tabHome.isChecked());
        // The home tab is pager page 2.
        assertEquals(2, activity.viewPager.getCurrentItem());
    }

    @Test
    public void withNoCourierNearTheMapStaysOnTheUser() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        backend.login(context, "13800138000");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets pending backend work finish, so an empty marker list is the final answer and not
        // one that has not arrived yet.
        TestBackend.settle();
        BaiduMap map = ((MapView) Forms.page(activity, 0).findViewById(R.id.bmapView)).getMap();
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(1, map.getMapStatusUpdates().size()); // only the move to the user's place
    }
}
