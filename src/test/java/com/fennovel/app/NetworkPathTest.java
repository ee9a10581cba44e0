/*
 * Checks the round trip of an API call: ServiceProcessProxy.Method sends it, and the answer comes
 * back as an EventBusModel on the default EventBus. onEventMainThread collects each event into
 * events. Each test starts Host, registers itself, calls ask, then waits until one event has
 * arrived before checking its flag, code and data.
 */
package com.fennovel.app;

import com.fennovel.app.common.C;
import com.fennovel.app.entitys.AppVersionInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.service.ServiceProcessProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

/** The network path: Method → AIDL binder → ConnectServiceImpl → server → EventBusModel. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPathTest {

    private final List<EventBusModel> events = new ArrayList<>();

    public void onEventMainThread(EventBusModel event) {
        events.add(event);
    }

    /**
     * All calls go through this helper, and the first test expects the event's caller to name it.
     */
    private void ask(String api, String... args) throws Exception {
        ServiceProcessProxy.getInstance().Method(api, args);
    }

    @Test
    public void replyComesBackToTheCallerWithItsFlagAndData() throws Exception {
        Host.start();
        EventBus.getDefault().register(this);
        ask("GetAppVersionInfo", "1.0.0");
        Host.waitFor(() -> !events.isEmpty());
        EventBusModel event = events.get(0);
        // The raw reply json is the assertion message, so a wrong flag shows what the server sent.
        assertEquals(event.json, C.message.getSuccessFlag("GetAppVersionInfo"), event.flag);
        // The recorded caller is the method that invoked Method directly, which is ask and not the
        // test. Renaming or inlining ask changes this value.
        assertEquals("NetworkPathTest.ask", event.caller);
        assertEquals(0, event.getCode());
        PackageModel<AppVersionInfo> model = event.getData();
        assertEquals("1.1.0", model.getData().getAppVersion());
    }

    @Test
    public void unknownApiComesBackAsFailure() throws Exception {
        Host.signIn(Host.start(), "1001");
        EventBus.getDefault().register(this);
        ask("NoSuchApi");
        Host.waitFor(() -> !events.isEmpty());
        assertEquals(C.message.getFailureFlag("NoSuchApi"), events.get(0).flag);
        // A failure carries code -1, where the success above carries 0.
        assertEquals(-1, events.get(0).getCode());
    }
}
