/*
 * Robolectric tests that drive the app's map screens against a local TrackerServer and its Store:
 * each test starts the server, signs in or launches a screen, then polls with Host.waitFor until
 * the expected markers, lines, texts or toasts appear. Expected positions are always computed from
 * the Store's raw GPS points through the same MyLatLng conversion the app uses, so the checks
 * compare map coordinates with map coordinates. Map content is read through reflection on the
 * Baidu map view's overlay list, and markers are found by the values in their extra-info bundle.
 * The offline-map tests read download state through a separately created MKOfflineMap, and the
 * last two tests check the coordinate and interpolation helpers without any screen.
 */
package com.fennovel.app.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fennovel.app.GlobalData;
import com.fennovel.app.Host;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.MoveSpeed;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.device.BaiduNavigationActivity;
import com.fennovel.app.modules.device.DeviceCheckActivity;
import com.fennovel.app.modules.device.DeviceHistoricalTrackActvitiy;
import com.fennovel.app.modules.device.DeviceSingleActivity;
import com.fennovel.app.modules.device.DeviceTrackActivity;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.device.NavigationActivity;
import com.fennovel.app.modules.device.OfflineMapActivity;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import server.Store;
import server.TrackerServer;

import static com.fennovel.app.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** Jobs 11, 12, 13, 16 and 26 (vehicle on the map, live tracking, trips, find the car, offline maps) and the map layer's rules. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    /**
     * The two IMEIs the served data knows: the assertions show BLUE as the vehicle named 小蓝 and
     * RED as 小红, with BLUE listed first.
     */
    private static final String BLUE = "860000000000001", RED = "860000000000002";

    /** Job 11: home tab's location button → the vehicle on the map, its state, address, timer refresh, next vehicle. */
    @Test
    public void vehicleOnTheMap() {
        TrackerServer server = Host.start();
        DeviceSingleActivity single = (DeviceSingleActivity) fromHome(server);
        Store.Point last = server.store().lastPoint(BLUE);
        // Waiting for the marker alone is not enough: the stationary status text (静止) only shows
        // once the vehicle's state has been loaded too.
        Host.waitFor(() -> marker(single.mMapView, BLUE) != null && Host.texts(single).contains("静止"));
        assertAt(map(last.lat, last.lng), marker(single.mMapView, BLUE).getPosition());
        assertEquals("小蓝", text(single, R.id.main_home_foot_title));
        single.findViewById(R.id.main_home_foot_see_addr).performClick();
        // The address is only fetched after the see-address tap, and the served address starts
        // with the latitude in five decimals and °N, so only that prefix is compared.
        Host.waitFor(() -> text(single, R.id.main_home_foot_addr).startsWith(
                String.format(Locale.US, "%.5f°N", map(last.lat, last.lng).latitude)));
        // the tracker reports a new fix: the screen's timer (a 16 s period) fetches and draws it
        Store.Point moved = server.store().addPoint(BLUE, 22.56, 113.96, 20, 90);
        long start = System.currentTimeMillis();
        // Waits for more than 9 s of real time, not of the Robolectric clock, before looking for
        // the marker at the new fix.
        Host.waitFor(() -> System.currentTimeMillis() - start > 9_000);
        // Both checks sit in one condition because the marker can be removed and redrawn between
        // polls, so it may be briefly null.
        Host.waitFor(() -> marker(single.mMapView, BLUE) != null
                && near(map(moved.lat, moved.lng), marker(single.mMapView, BLUE).getPosition()));
        // A zero height would mean the map was drawn into a view that was never laid out.
        assertTrue(single.mMapView.getHeight() > 0);
        // the next vehicle
        single.findViewById(R.id.main_home_foot_before_next).performClick();
        // The previous/next button moves to RED, which the sign-in returns after BLUE.
        Host.waitFor(() -> marker(single.mMapView, RED) != null);
        Store.Point red = server.store().lastPoint(RED);
        assertAt(map(red.lat, red.lng), marker(single.mMapView, RED).getPosition());
        Host.waitFor(() -> "小红".equals(text(single, R.id.main_home_foot_title)));
    }

    /** Job 12: live tracking from the vehicle's map: new fixes drawn as a line, the car follows; a share link for 6 hours. */
    @Test
    public void liveTracking() {
        TrackerServer server = Host.start();
        DeviceSingleActivity single = (DeviceSingleActivity) fromHome(server);
        Host.waitFor(() -> marker(single.mMapView, BLUE) != null);
        single.findViewById(R.id.view_main_home_foot_track).performClick();
        DeviceTrackActivity track = (DeviceTrackActivity) Host.next();
        View mapView = (View) getField(track, "mMapView");
        Store.Point last = server.store().lastPoint(BLUE);
        // On the tracking screen markers carry an int tag instead of an IMEI: tag 2 is the moving
        // car, tag 0 sits at the starting fix.
        Host.waitFor(() -> markerTagged(mapView, 2) != null);
        assertAt(map(last.lat, last.lng), markerTagged(mapView, 2).getPosition());
        assertAt(map(last.lat, last.lng), markerTagged(mapView, 0).getPosition());
        // the tracker moves on; the screen polls every 10 s and animates the car over the new fixes
        Store.Point p1 = server.store().addPoint(BLUE, last.lat + 0.0005, last.lng + 0.0005, 18, 45);
        Store.Point p2 = server.store().addPoint(BLUE, last.lat + 0.0010, last.lng + 0.0012, 22, 60);
        // Each poll first advances the looper by 1 s so the car's animation over the interpolated
        // points can progress before the position is checked.
        Host.waitFor(() -> {
            Host.idleFor(1000);
            return near(map(p2.lat, p2.lng), markerTagged(mapView, 2).getPosition());
        });
        // One more second lets the line catch up with the car before it is read.
        Host.idleFor(1000);
        List<LatLng> line = longestLine(mapView);
        // The line holds the starting fix plus the two new fixes, in the order they were added.
        assertEquals(3, line.size());
        assertAt(map(last.lat, last.lng), line.get(0));
        assertAt(map(p1.lat, p1.lng), line.get(1));
        assertAt(map(p2.lat, p2.lng), line.get(2));
        // The speed shown is that of the newest fix (22), with one decimal and km/h.
        assertEquals("22.0km/h", text(track, R.id.device_track_share_foot_device_speed));
        // share the position for 6 hours (third choice of the picker), agreeing to the terms
        track.findViewById(R.id.device_track_share_layout).performClick();
        // The share dialog is a PopupWindow owned by the screen's share helper, so its content
        // view is reached through the two private fields.
        View popup = ((android.widget.PopupWindow) getField(getField(track, "mShareHelper"), "mPopupWindow")).getContentView();
        popup.findViewById(R.id.sp_time).performClick();
        // The time picker is a separate activity; its intent is taken from the application's
        // started-activity queue and launched by hand.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity picker = Host.launch(pick);
        ((ListView) picker.findViewById(R.id.dialog_bottom_list)).performItemClick(null, 2, 2);
        // Robolectric does not return an activity result by itself, so the picker's result code
        // and intent are handed back to the tracking screen.
        shadowOf(track).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("6小时", text(popup, R.id.sp_time));
        ((CheckBox) popup.findViewById(R.id.checkbox)).setChecked(true);
        popup.findViewById(R.id.share_confirm).performClick();
        Host.waitFor(() -> !server.store().shareLinks.isEmpty());
        String cipher = server.store().shareLinks.keySet().iterator().next();
        Store.ShareLink link = server.store().shareLinks.get(cipher);
        assertEquals(BLUE, link.imei);
        // The expiry is compared with now plus six hours, with a minute of tolerance for the time
        // the test itself takes.
        assertEquals(6 * 3600_000L, link.expires - System.currentTimeMillis(), 60_000);
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share goes through a chooser intent; the real send intent with the text sits in its
        // EXTRA_INTENT.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text ends with the share URL whose ciphertext parameter is the key the server stored
        // the link under.
        assertTrue(shared, shared.endsWith("track/share?ciphertext=" + cipher));
    }

    /** Job 13: the trip list (by the intent HomeFragment builds) → a trip played back at the middle speed → in-app navigation. */
    @Test
    public void tripsAndPlayback() {
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        // Launched with the same extras that HomeFragment puts into its intent: the IMEI and the
        // vehicle name.
        DeviceHistoricalTrackActvitiy trips = Host.launch(new Intent(RuntimeEnvironment.getApplication(),
                DeviceHistoricalTrackActvitiy.class).putExtra("imei", BLUE).putExtra("devicename", "小蓝"));
        // The pull-to-refresh wrapper keeps its ListView in mRefreshableView.
        ListView list = (ListView) getField(getField(trips, "mSegmentListView"), "mRefreshableView");
        // The count is the Store's two trips plus two more entries that the list's adapter
        // reports.
        Host.waitFor(() -> list.getAdapter().getCount() == 2 + 2);
        // Trip 1 of the Store is the one shown in row 1 and replayed below.
        Store.Trip newest = server.store().trips.get(1);
        List<Store.Point> points = new ArrayList<>();
        // Collects the trip's points by their time falling within the trip's start and end, both
        // ends included.
        for (Store.Point p : server.store().pointsOf(BLUE)) {
            if (p.time >= newest.start && p.time <= newest.end) {
                points.add(p);
            }
        }
        Store.Point first = points.get(0), end = points.get(points.size() - 1);
        double meters = 0;
        // The expected distance sums the Baidu distance between each pair of consecutive raw
        // points.
        for (int i = 1; i < points.size(); i++) {
            meters += DistanceUtil.getDistance(new LatLng(points.get(i - 1).lat, points.get(i - 1).lng),
                    new LatLng(points.get(i).lat, points.get(i).lng));
        }
        View row = list.getChildAt(1);
        assertEquals(time(newest.start), text(row, R.id.tv_track_time));
        assertEquals("00:30:00", text(row, R.id.tv_use_time));
        // The meters are rounded to whole metres, then to tens of metres and shown as km with two
        // decimals: 12345.6 m → 12346 → 1234.6 → 1235 → 12.35km.
        assertEquals(Math.round(Math.round(meters) / 10d) / 100d + "km", text(row, R.id.tv_driver_distance));
        Host.waitFor(() -> text(row, R.id.tv_start_location).startsWith(
                String.format(Locale.US, "%.5f°N", map(first.lat, first.lng).latitude)));
        // Clicking row 1 opens the playback screen for that trip.
        list.performItemClick(row, 1, 1);
        DeviceCheckActivity check = (DeviceCheckActivity) Host.next();
        View mapView = (View) getField(check, "mMapView");
        SeekBar bar = check.findViewById(R.id.playback_sb);
        // Play is only enabled once the trip's points are loaded and drawn.
        Host.waitFor(() -> check.findViewById(R.id.play).isEnabled());
        // The start and end markers carry the fix time in the same format as time() in their
        // gpsTime extra.
        assertAt(map(first.lat, first.lng), markerWith(mapView, "gpsTime", time(first.time)).getPosition());
        assertAt(map(end.lat, end.lng), markerWith(mapView, "gpsTime", time(end.time)).getPosition());
        // The playback line holds one map point per raw point of the trip.
        assertEquals(points.size(), longestLine(mapView).size());
        // play at the middle speed: 4 points every 80 ms tick, until the car reaches the trip's end
        check.findViewById(R.id.progress_tv).performClick();
        assertEquals("中", text(check, R.id.progress_tv));
        ((CheckBox) check.findViewById(R.id.play)).setChecked(true);
        Host.idle();
        // Progress after the first idle is the baseline for the per-tick checks.
        int progress = bar.getProgress();
        for (int i = 0; i < 10; i++) {
            Host.idleFor(80);
            // At the middle speed each 80 ms tick moves the bar by 4, so the difference from the
            // baseline stays a multiple of 4 after each tick.
            assertEquals(0, (bar.getProgress() - progress) % 4);
        }
        // Over ten ticks at least eight must have advanced: 8 × 4 = 32 above the baseline.
        assertTrue(bar.getProgress() >= progress + 4 * 8);
        // Ten seconds is enough for the rest of the trip; at the end play unchecks itself and the
        // car stands on the last point.
        Host.idleFor(10_000);
        assertEquals(bar.getMax(), bar.getProgress());
        assertFalse(((CheckBox) check.findViewById(R.id.play)).isChecked());
        assertAt(map(end.lat, end.lng), ((MyMarker) getField(check, "mMarkerCar")).mMarker.getPosition());
        // the start marker's window names the vehicle; its navigation button opens the in-app navigation
        GlobalData.setLatLng(new MyLatLng(22.548, 114.066));
        // The start marker is found by its fix time and tapped on the screen, so its info window
        // opens.
        tap(mapView, markerWith(mapView, "gpsTime", time(first.time)));
        // The info window is added to the map view as its first child.
        View window = ((MapView) mapView).getChildAt(0);
        assertEquals("小蓝", text(window, R.id.common_gt_tv));
        window.findViewById(R.id.trace_nav_icon).performClick();
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        BaiduNavigationActivity navi = (BaiduNavigationActivity) Host.next();
        View naviMap = (View) getField(getField(navi, "mMap"), "mMapView");
        // The route is drawn after a route search, so the wait holds until a line of at least two
        // points exists.
        Host.waitFor(() -> longestLine(naviMap).size() > 1);
        List<LatLng> route = longestLine(naviMap);
        assertAt(GlobalData.getLatLng(), route.get(0));
        // The route must end within a metre of the trip's first point in map coordinates.
        assertTrue(DistanceUtil.getDistance(map(first.lat, first.lng).mLatLng, route.get(route.size() - 1)) < 1);
    }

    /** Job 16: find the car from the vehicle's menu: route and straight-line distance, address, hand-off to map apps. */
    @Test
    public void findTheCar() {
        TrackerServer server = Host.start();
        // Both map apps are installed in the package manager's shadow, so both are offered at the
        // hand-off.
        for (String app : new String[]{"com.baidu.BaiduMap", "com.tencent.map"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        DeviceSingleActivity single = (DeviceSingleActivity) fromHome(server);
        // The phone's own position must be known too, since the find-car screen measures from it.
        Host.waitFor(() -> marker(single.mMapView, BLUE) != null && GlobalData.getLatLng() != null);
        // The arrow opens the vehicle's menu pager; its first page is a GridView whose first item
        // is the navigation entry.
        single.findViewById(R.id.main_home_foot_arrow_down).performClick();
        ViewPager pager = single.findViewById(R.id.homeViewpPager);
        Host.waitFor(() -> pager.getChildCount() > 0);
        GridView menu = (GridView) pager.getChildAt(0);
        assertEquals("导航", ((java.util.Map<?, ?>) menu.getAdapter().getItem(0)).get("text"));
        menu.performItemClick(null, 0, 0);
        NavigationActivity nav = (NavigationActivity) Host.next();
        Host.waitFor(() -> !text(nav, R.id.navigation_distance).isEmpty() && !text(nav, R.id.navigation_end_addr).isEmpty());
        MyLatLng phone = GlobalData.getLatLng();
        Store.Point last = server.store().lastPoint(BLUE);
        MyLatLng car = map(last.lat, last.lng);
        // The route served to the screen is modelled as an L shape: from the phone along its
        // latitude to the car's longitude, then to the car.
        LatLng corner = new LatLng(phone.latitude, car.longitude);
        double route = DistanceUtil.getDistance(phone.mLatLng, corner) + DistanceUtil.getDistance(corner, car.mLatLng);
        double line = DistanceUtil.getDistance(phone.mLatLng, car.mLatLng) / 1000;
        // Route metres are rounded and shown in km with %.1f, while the straight distance is
        // rounded half up to one decimal by BigDecimal: 3,249 m of straight line → 3.249 → 3.2.
        assertEquals(String.format("路线距离%.1f公里/直线距离%s公里", Math.round(route) / 1000f,
                new BigDecimal(line).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()), text(nav, R.id.navigation_distance));
        // The end address is the car's reverse-geocoded address, which begins with its latitude in
        // five decimals.
        assertTrue(text(nav, R.id.navigation_end_addr).startsWith(String.format(Locale.US, "%.5f°N", car.latitude)));
        // The line drawn on the find-car map runs from the phone to the car.
        List<LatLng> drawn = longestLine((View) getField(nav, "mMapView"));
        assertAt(phone, drawn.get(0));
        assertAt(car, drawn.get(drawn.size() - 1));
        // the installed apps are offered; Tencent gets both ends in GCJ-02, Baidu both in BD-09
        shadowOf((LocationManager) nav.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        nav.findViewById(R.id.navigation_layout_right).performClick();
        ListView apps = (ListView) getField(nav, "mListView");
        // Exactly the two installed apps are listed, Baidu at position 0 and Tencent at position
        // 1.
        assertEquals(2, apps.getAdapter().getCount());
        apps.performItemClick(null, 1, 1);
        Intent tencent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // phone and car are in Baidu coordinates; convertBaiduToHX gives the GCJ-02 values the
        // Tencent URI must carry.
        MyLatLng from = phone.convertBaiduToHX(phone), to = car.convertBaiduToHX(car);
        assertTrue(tencent.getDataString(), tencent.getDataString().contains("fromcoord=" + from.latitude + "," + from.longitude
                + "&to=那里&tocoord=" + to.latitude + "," + to.longitude));
        // The list is opened again for the second app, since picking the first one started an
        // activity.
        nav.findViewById(R.id.navigation_layout_right).performClick();
        apps.performItemClick(null, 0, 0);
        Intent baidu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The Baidu intent is addressed to its package and carries both ends unchanged in Baidu
        // coordinates.
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertTrue(baidu.getDataString(), baidu.getDataString().contains("origin=latlng:" + phone.latitude + "," + phone.longitude
                + "|name:我的位置&destination=latlng:" + car.latitude + "," + car.longitude));
    }

    /** Job 26: offline maps from the me tab: city list, a download that advances, pause, resume, delete. */
    @Test
    public void offlineMaps() {
        TrackerServer server = Host.start();
        // A separate MKOfflineMap instance is used to read the download state that the screen's
        // own instance changes.
        MKOfflineMap sdk = new MKOfflineMap();
        Host.signIn(server, "1001");
        MainActivity main = Host.launch(MainActivity.class);
        main.findViewById(R.id.main_rb_me).performClick();
        Host.idle();
        main.findViewById(R.id.mine_offline_map).performClick();
        // The me tab starts the offline-map screen by intent; that intent is then run under a
        // controller so the test can pause and resume it.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OfflineMapActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<OfflineMapActivity> screen = Host.screen(open);
        OfflineMapActivity offline = screen.get();
        // The current city is shown first with its label, which proves the city list is loaded.
        Host.waitFor(() -> Host.texts(offline).contains("深圳市（当前城市）"));
        // the city list: Beijing is a city of its own, a tap on it queues its download
        ((ViewPager) offline.findViewById(R.id.vp_content)).setCurrentItem(1);
        ExpandableListView cities = offline.findViewById(R.id.elv_city);
        assertEquals("北京市", ((MKOLSearchRecord) cities.getExpandableListAdapter().getGroup(1)).cityName);
        // Clicking group 1 (a city, not a province) queues its download at once.
        cities.performItemClick(null, 1, 1);
        // The download must have advanced to at least 20 % before the manager page is checked.
        Host.waitFor(() -> sdk.getUpdateInfo(131).ratio >= 20);
        // the download manager lists it and its button shows the advancing ratio
        ((ViewPager) offline.findViewById(R.id.vp_content)).setCurrentItem(0);
        RecyclerView rows = offline.findViewById(R.id.rvCity);
        // The row's button shows the current ratio followed by %, as long as the download runs.
        Host.waitFor(() -> rows.getChildCount() == 1 && text(rows.getChildAt(0), R.id.download_btn).endsWith("%"));
        assertEquals("北京市", text(rows.getChildAt(0), R.id.tvCityName));
        int before = sdk.getUpdateInfo(131).ratio;
        assertTrue(before < 100);
        // leaving the screen pauses it; coming back resumes it
        screen.pause();
        // Pausing the screen suspends the running download, and two idle seconds later the ratio
        // has not moved.
        assertEquals(MKOLUpdateElement.SUSPENDED, sdk.getUpdateInfo(131).status);
        Host.idleFor(2000);
        assertEquals(before, sdk.getUpdateInfo(131).ratio);
        screen.resume();
        // After resume, five seconds are enough for the download to finish.
        Host.idleFor(5000);
        assertEquals(MKOLUpdateElement.FINISHED, sdk.getUpdateInfo(131).status);
        Host.waitFor(() -> rows.getChildAt(0).findViewById(R.id.tvFinish).getVisibility() == View.VISIBLE);
        // a tap on the row offers to delete it
        rows.getChildAt(0).performClick();
        // The row's menu is a popup whose list has delete (删除) as its first item.
        ListView menu = Host.popup().findViewById(R.id.mListView);
        assertEquals("删除", menu.getAdapter().getItem(0));
        menu.performItemClick(null, 0, 0);
        // Deleting removes the download record entirely, and the manager's list empties.
        assertNull(sdk.getUpdateInfo(131));
        Host.waitFor(() -> rows.getAdapter().getItemCount() == 0);
    }

    /** City list rules: a province expands instead of downloading, its "whole province" row queues every city, no city twice. */
    @Test
    public void offlineCityListRules() {
        Host.start();
        MKOfflineMap sdk = new MKOfflineMap();
        OfflineMapActivity screen = Host.launch(OfflineMapActivity.class);
        ((ViewPager) screen.findViewById(R.id.vp_content)).setCurrentItem(1);
        ExpandableListView cities = screen.findViewById(R.id.elv_city);
        // The list is filled asynchronously; six groups mean the whole list is there.
        Host.waitFor(() -> cities.getExpandableListAdapter() != null && cities.getExpandableListAdapter().getGroupCount() == 6);
        MKOLSearchRecord guangdong = (MKOLSearchRecord) cities.getExpandableListAdapter().getGroup(3);
        assertEquals("广东省", guangdong.cityName);
        // Group 3 is a province: clicking it expands it and queues nothing, so the SDK still
        // reports no update info at all.
        cities.performItemClick(null, 3, 3);
        assertNull(sdk.getAllUpdateInfo());
        assertTrue(cities.isGroupExpanded(3));
        // the first child is the province itself
        cities.performItemClick(null, 4, 4);
        // The whole-province row queues one download per child city.
        assertEquals(guangdong.childCities.size(), sdk.getAllUpdateInfo().size());
        assertEquals("已添加到下载任务", ShadowToast.getTextOfLatestToast());
        // The city at position 5 was already queued by the province row, so a second tap only
        // shows the already-in-the-list toast and adds nothing.
        cities.performItemClick(null, 5, 5);
        assertEquals("已存在下载列表中", ShadowToast.getTextOfLatestToast());
        assertEquals(guangdong.childCities.size(), sdk.getAllUpdateInfo().size());
    }

    /** A vehicle without any fix: the map, tracking and find-car screens say so and show no panel. */
    @Test
    public void vehicleWithoutFixes() {
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        // Removing every point of RED leaves that vehicle with no fix at all.
        server.store().points.removeIf(p -> p.imei.equals(RED));
        Device red = new Device();
        red.imei = RED;
        red.vehicleName = "小红";
        List<Device> all = new ArrayList<>();
        all.add(red);
        // The vehicle screen is launched directly with the device and a one-vehicle list, the
        // extras it reads.
        DeviceSingleActivity single = Host.launch(new Intent(RuntimeEnvironment.getApplication(), DeviceSingleActivity.class)
                .putExtra("device", red).putExtra("arraylist", new ArrayList<>(all)));
        // The screen answers a vehicle without fixes with the no-data toast (暂无数据), draws no
        // marker and keeps the panel title hidden.
        Host.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(marker(single.mMapView, RED));
        assertFalse(((com.fennovel.app.views.SlideBottomPanel) single.findViewById(R.id.main_home_slideView)).isPanelTitleShowing());
        // The toast is reset before each screen so that each wait sees that screen's own toast.
        ShadowToast.reset();
        DeviceTrackActivity track = Host.launch(new Intent(RuntimeEnvironment.getApplication(), DeviceTrackActivity.class)
                .putExtra("imei", RED).putExtra("devicename", "小红").putExtra("ActivationFlag", "1")
                .putExtra("ExpireFlag", "1").putExtra("userid", "1001").putExtra("arraylist", new ArrayList<>(all)));
        // (the map screen behind it may say so again on its timer: the track screen's own answer is awaited)
        Host.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast())
                && track.findViewById(R.id.device_track_share_slideView).getVisibility() == View.GONE);
        // No car marker (tag 2) may be drawn when the vehicle has no fix.
        assertNull(markerTagged((View) getField(track, "mMapView"), 2));
        ShadowToast.reset();
        NavigationActivity nav = Host.launch(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)
                .putExtra("imei", RED));
        // The find-car screen hides its bottom layout for a vehicle without fixes.
        Host.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast())
                && nav.findViewById(R.id.navigation_layout_bottom).getVisibility() == View.GONE);
    }

    /** The vehicle map circles a cell-tower (LBS) fix of a vehicle that is not offline, and no GPS fix. */
    @Test
    public void accuracyCircleForCellTowerFixes() {
        TrackerServer server = Host.start();
        // RED's position type becomes LBS, the cell-tower kind; BLUE keeps its GPS fix.
        server.store().vehicles.get(RED).posType = "LBS";
        DeviceSingleActivity single = (DeviceSingleActivity) fromHome(server);
        // While BLUE is shown its locate type reads satellite positioning and no circle is drawn.
        Host.waitFor(() -> marker(single.mMapView, BLUE) != null && "卫星定位:".equals(text(single, R.id.main_home_foot_locate_type)));
        assertNull(circle(single.mMapView));
        single.findViewById(R.id.main_home_foot_before_next).performClick();
        Host.waitFor(() -> circle(single.mMapView) != null);
        Store.Point red = server.store().lastPoint(RED);
        // The circle is centred on RED's last fix in map coordinates, read from the circle's
        // private centre field.
        assertAt(map(red.lat, red.lng), (LatLng) getField(circle(single.mMapView), "mCenter"));
        assertEquals("基站定位", text(single, R.id.main_home_foot_locate_type));
    }

    /** The vehicle map asks for the location permission on the first entry only, and says when a location request fails. */
    @Test
    public void vehicleMapPermissionOnceAndLocationFailure() {
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        SharedPre sp = SharedPre.getInstance(RuntimeEnvironment.getApplication());
        // Both first-time flags are set; after the first entry only the vehicle-map flag is
        // cleared, the first-run flag stays set.
        sp.saveIsFirstEnterDeviceSingleActivity(true);
        sp.saveIsFirstRun(true);
        Device blue = new Device();
        blue.imei = BLUE;
        blue.vehicleName = "小蓝";
        List<Device> all = new ArrayList<>();
        all.add(blue);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceSingleActivity.class)
                .putExtra("device", blue).putExtra("arraylist", new ArrayList<>(all));
        DeviceSingleActivity first = Host.launch(open);
        // askedForPermission drains the started-activity queue, so the second check only sees
        // requests made by the second launch.
        assertTrue(askedForPermission());
        assertFalse(sp.getIsFirstEnterDeviceSingleActivity());
        assertTrue(sp.getIsFirstRUN());
        first.finish();
        DeviceSingleActivity second = Host.launch(open);
        assertFalse(askedForPermission());
        // a location request that does not reach the server
        Host.waitFor(() -> marker(second.mMapView, BLUE) != null);
        ShadowToast.reset();
        // The event carries the failure flag of GetLocation and names the screen's method as its
        // caller, which the screen matches before showing the send-failed toast (发送失败).
        EventBusModel failed = new EventBusModel(C.message.getFailureFlag("GetLocation"));
        failed.caller = "DeviceSingleActivity.getDeviceListInfo";
        failed.json = "timeout";
        EventBus.getDefault().post(failed);
        Host.idle();
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
    }

    /** The conversions between GPS (WGS-84), GCJ-02 and Baidu (BD-09) coordinates, against the published formulas' values. */
    @Test
    public void coordinateConversions() {
        MyLatLng p = new MyLatLng(39.915, 116.404);
        // WGS-84 → GCJ-02 (39.91640428150164, 116.41024449916938) → BD-09
        MyLatLng bd = p.gpsConversion(p);
        MyLatLng gcj = p.convertBaiduToHX(bd);
        // The round trip through BD-09 is only near-exact, hence 2e-6 degrees of tolerance here
        // and for the inverse check below.
        assertEquals(39.91640428150164, gcj.latitude, 2e-6);
        assertEquals(116.41024449916938, gcj.longitude, 2e-6);
        // GCJ-02 (39.915, 116.404) → BD-09 is (39.92133699351021, 116.41036949371029); BD-09 → GCJ-02 of the same point
        MyLatLng bdOfGcj = p.convertBaiduToHX(new MyLatLng(39.92133699351021, 116.41036949371029));
        assertEquals(39.915, bdOfGcj.latitude, 2e-6);
        assertEquals(116.404, bdOfGcj.longitude, 2e-6);
        // Here p itself is taken as a BD-09 point; a single conversion is deterministic, so a 1e-9
        // tolerance holds.
        MyLatLng gcjOfBd = p.convertBaiduToHX(p);
        assertEquals(39.90865673957631, gcjOfBd.latitude, 1e-9);
        assertEquals(116.39762729119315, gcjOfBd.longitude, 1e-9);
        // back to GPS within a metre; a new object each time, the input untouched
        MyLatLng back = p.convertBaiduToGPS(bd);
        assertTrue(DistanceUtil.getDistance(back.mLatLng, p.mLatLng) < 1);
        assertEquals(39.915, p.latitude, 0);
        // outside China GCJ-02 is GPS itself: only the Baidu offset applies
        MyLatLng paris = new MyLatLng(48.8566, 2.3522);
        // Paris lies outside China, so the round trip through BD-09 and back to GCJ-02 must return
        // the GPS input within 1e-5 degrees.
        MyLatLng parisGcj = paris.convertBaiduToHX(paris.gpsConversion(paris));
        assertEquals(48.8566, parisGcj.latitude, 1e-5);
        assertEquals(2.3522, parisGcj.longitude, 1e-5);
    }

    /** MoveSpeed: the animation points strictly between two fixes, one a step apart, carrying the fix's index. */
    @Test
    public void moveSpeedInterpolation() {
        // From (0, 0) to (0, 0.0035) in steps of 0.001 gives 0.001, 0.002 and 0.003; 0.004 would
        // pass the end, and the end itself is not included.
        List<MyLatLng> pts = MoveSpeed.calcContinuityPoint(new MyLatLng(0, 0), new MyLatLng(0, 0.0035), 0.001, 7);
        assertEquals(3, pts.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(0.001 * (i + 1), pts.get(i).longitude, 1e-12);
            assertEquals(0, pts.get(i).latitude, 1e-12);
            assertEquals(7, pts.get(i).getTrackIndex());
        }
        // along a diagonal the step is the straight-line distance: 0.0045 apart → 4 points, 0.001 apart each
        pts = MoveSpeed.calcContinuityPoint(new MyLatLng(10, 20), new MyLatLng(10.0027, 20.0036), 0.001, 0);
        assertEquals(4, pts.size());
        // The fourth point lies 0.004 along a 0.0045 distance, 8/9 of the way: 10 + 0.0027 × 8/9 =
        // 10.0024 and 20 + 0.0036 × 8/9 = 20.0032.
        assertEquals(10.0024, pts.get(3).latitude, 1e-9);
        assertEquals(20.0032, pts.get(3).longitude, 1e-9);
        // fixes closer than a step (or the same fix) give no points between them
        assertTrue(MoveSpeed.calcContinuityPoint(new MyLatLng(10, 20), new MyLatLng(10, 20.0005), 0.001, 0).isEmpty());
        assertTrue(MoveSpeed.calcContinuityPoint(new MyLatLng(10, 20), new MyLatLng(10, 20), 0.001, 0).isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in 1001, opens the main screen and taps the home tab's location button once its vehicles are in. */
    private static Activity fromHome(TrackerServer server) {
        // Location permissions are granted before the main screen starts, so the vehicle map can
        // get the phone's position without a prompt.
        Host.signIn(server, "1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Host.launch(MainActivity.class);
        // The location button is only tapped once HomeFragment holds at least one device.
        Host.waitFor(() -> homeDevices(main) > 0);
        main.findViewById(R.id.ivCarLocation).performClick();
        Activity next = Host.next();
        // The message shows what was opened instead, if the button led elsewhere.
        assertTrue(String.valueOf(next), next instanceof DeviceSingleActivity);
        return next;
    }

    /**
     * Counts the devices HomeFragment holds in its private mDevices list; a null list or no
     * HomeFragment among the fragments counts as 0.
     */
    private static int homeDevices(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                List<?> l = (List<?>) getField(f, "mDevices");
                return l == null ? 0 : l.size();
            }
        }
        return 0;
    }

    /** Whether the app asked the system for a runtime permission since the last call. */
    private static boolean askedForPermission() {
        // Every pending started intent is consumed, not only permission requests, so a later check
        // starts from an empty queue.
        boolean asked = false;
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // A runtime permission request shows up in Robolectric as a started activity with this
            // action.
            asked |= "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction());
        }
        return asked;
    }

    /** What the map holds: markers, lines and circles of the stand-in map view. */
    private static List<Object> overlays(View mapView) {
        // The overlay list is copied so the loops below do not walk a list the map changes while
        // the test reads it.
        return new ArrayList<>((List<?>) getField(((MapView) mapView).getMap(), "mOverlays"));
    }

    /**
     * Returns the first marker whose extra-info bundle holds value under key, compared with
     * equals, or null if none does.
     */
    private static Marker markerWith(View mapView, String key, Object value) {
        for (Object o : overlays(mapView)) {
            if (o instanceof Marker && ((Marker) o).getExtraInfo() != null
                    && value.equals(((Marker) o).getExtraInfo().get(key))) {
                return (Marker) o;
            }
        }
        return null;
    }

    private static Marker marker(View mapView, String imei) {
        // On the vehicle map the marker key holds the IMEI as a String.
        return markerWith(mapView, "marker", imei);
    }

    private static Marker markerTagged(View mapView, int tag) {
        // On the tracking screen the same key holds an int, so a boxed Integer is compared here
        // and a String IMEI would never match it.
        return markerWith(mapView, "marker", tag);
    }

    /**
     * Returns the first circle overlay of the map, or null if it has none.
     */
    private static Object circle(View mapView) {
        for (Object o : overlays(mapView)) {
            if (o instanceof com.baidu.mapapi.map.Circle) {
                return o;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<LatLng> longestLine(View mapView) {
        List<LatLng> best = new ArrayList<>();
        for (Object o : overlays(mapView)) {
            if (o instanceof Polyline && ((List<LatLng>) getField(o, "mPoints")).size() > best.size()) {
                best = (List<LatLng>) getField(o, "mPoints");
            }
        }
        return best;
    }

    /** A finger tap on a marker of the map view. */
    private static void tap(View mapView, Marker marker) {
        // The marker's map position is projected to screen pixels; the touch lands 4 px above that
        // point.
        Point p = ((MapView) mapView).getMap().getProjection().toScreenLocation(marker.getPosition());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap rather than a drag or long
        // press.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
        Host.idle();
    }

    /** A device's GPS fix in map coordinates. */
    private static MyLatLng map(double lat, double lng) {
        // Converts a raw GPS fix from the Store the same way the app does, giving the BD-09
        // position its markers and lines use.
        MyLatLng gps = new MyLatLng(lat, lng);
        return gps.gpsConversion(gps);
    }

    private static boolean near(MyLatLng expected, LatLng actual) {
        // Each axis must match within 1e-7 degrees, and a null position never counts as near.
        return actual != null && Math.abs(expected.latitude - actual.latitude) < 1e-7
                && Math.abs(expected.longitude - actual.longitude) < 1e-7;
    }

    /**
     * On failure the message shows both the expected and the actual position.
     */
    private static void assertAt(MyLatLng expected, LatLng actual) {
        assertTrue(expected.latitude + "," + expected.longitude + " != " + actual, near(expected, actual));
    }

    private static String time(long millis) {
        // The default locale and time zone are used, as in the app's trip rows and marker extras
        // this string is compared with.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
