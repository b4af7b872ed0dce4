/*
 * Boots a React instance with AtomReactPackage in a Robolectric activity and builds native view
 * trees by calling UIManagerModule directly. It then checks two sides: what the page's QAV calls
 * write to QavTestHost's records, and what the overlay's ReactNativeService answers about those
 * views. The helpers make bridge maps and tag arrays, and turn a Comparable into a callback that
 * keeps answers. Most UI operations and answers need a main-looper idle before they show up.
 * Further tests cover a destroyed bridge, a page still loading, the SDK's QavModule with missing
 * keys, and the loading view's timed steps.
 */
package com.lantalio.qav;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.UIManagerModule;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.framework.view.LoadingView;
import com.lantalio.framework.view.MarqueeView;
import com.lantalio.qav.bridge.BridgeManager;
import com.lantalio.qav.bridge.ReactNativeService;
import com.lantalio.qav.pagescript.QavPageScript;
import com.lantalio.react.init.QavManager;
import com.lantalio.react.init.QavModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = QApplication.class)
public class QavReactNativeTest {

    private ReactContext mContext;
    private ReactRootView mRoot;

    /**
     * The host's part: AtomReactPackage added to its instance, the page opened in a root view.
     */
    private UIManagerModule openPage(String page) throws Exception {
        // QavTestHost.start supplies the application the instance is built on; records are later
        // read from the same host.
        Application app = QavTestHost.start();
        QavPageScript.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactInstanceManager manager = ReactInstanceManager.builder().setApplication(app)
                .addPackage(new MainReactPackage()).addPackage(new AtomReactPackage())
                .setInitialLifecycleState(LifecycleState.RESUMED).build();
        // Creates the context in the background from a remote-debugger loader; the idle below lets
        // posted work run before getCurrentReactContext is read.
        manager.createReactContextInBackground(null,
                JSBundleLoader.createRemoteDebuggerBundleLoader("http://localhost:8081/index.bundle", "index.bundle"));
        mRoot = new ReactRootView(activity);
        activity.setContentView(mRoot);
        mRoot.startReactApplication(manager, page, null);
        shadowOf(Looper.getMainLooper()).idle();
        mContext = manager.getCurrentReactContext();
        // Returned so tests can create views and resolve tags; the context also stays in mContext
        // for native module lookups.
        return mContext.getNativeModule(UIManagerModule.class);
    }

    /**
     * keyValues alternates key and value. Integer values go in with putInt and any other value is
     * cast to String, so map("text", "Pay", "tag", 3) gives one string entry and one int entry. An
     * odd count throws on the missing value.
     */
    private static WritableMap map(Object... keyValues) {
        WritableMap map = Arguments.createMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value instanceof Integer) {
                map.putInt((String) keyValues[i], (Integer) value);
            } else {
                map.putString((String) keyValues[i], (String) value);
            }
        }
        return map;
    }

    private static WritableArray tags(int... tags) {
        WritableArray array = Arguments.createArray();
        for (int tag : tags) {
            array.pushInt(tag);
        }
        return array;
    }

    /** A callback that keeps each answer it is given. */
    private static Comparable<String> collector(final List<String> answers) {
        return new Comparable<String>() {
            @Override
            public int compareTo(String json) {
                // Each answer reaches the callback as a JSON string passed to compareTo.
                answers.add(json);
                return 0;
            }
        };
    }

    @Test
    public void qavModuleRecordsThePagesCallsAndAnswersTheOverlaysQueries() throws Exception {
        UIManagerModule ui = openPage("HomePage");
        int root = mRoot.getRootViewTag();
        // The tree is root, then view 2, then texts 3 and 4 under it; the idle applies these
        // operations so resolveView and the overlay queries see real views.
        ui.createView(2, "RCTView", root, null);
        ui.createView(3, "RCTText", root, map("text", "Buy now"));
        ui.createView(4, "RCTText", root, map("text", "Price: 9"));
        ui.setChildren(2, tags(3, 4));
        ui.setChildren(root, tags(2));
        shadowOf(Looper.getMainLooper()).idle();

        QAVModule qav = mContext.getNativeModule(QAVModule.class);
        // A click carrying tag 3 is recorded with that view's text: position 0, then id:xpath,
        // then Buy now, as the first record check shows.
        qav.send(map("type", "click", "id", "HomePage", "xpath", "View[0]/Text[0]", "tag", 3, "position", "0"));
        qav.log("HomePage", "opened");
        // A page change records rn_to with from and to, then the texts under fromTag joined by a
        // plain colon; the colon inside Price: 9 appears there in a full-width form.
        qav.pageToPage(map("from", "HomePage", "to", "Detail", "fromTag", root, "toTag", root));
        String records = QavTestHost.records();
        assertTrue(records, records.contains("*rn_click*0*HomePage:View[0]/Text[0]*Buy now\n"));
        assertTrue(records, records.contains("*HomePage:set*opened\n"));
        assertTrue(records, records.contains("*rn_to*HomePage*Detail\n"));
        assertTrue(records, records.contains("*text*" + root + "*Buy now:Price： 9\n"));
        // Without a from key, the rn_to record has an empty from field, and the text record is
        // again written after it, so the records end with it.
        qav.pageToPage(map("to", "Detail", "fromTag", root, "toTag", root));
        records = QavTestHost.records();
        assertTrue(records, records.contains("*rn_to**Detail\n"));
        assertTrue(records, records.endsWith("*text*" + root + "*Buy now:Price： 9\n"));

        final List<String> answers = new ArrayList<String>();
        Comparable<String> callback = collector(answers);
        ReactNativeService service = BridgeManager.getInstance().getReactNativeService();
        // The service recognises this view as a React root.
        assertTrue(service.isReactRootView(mRoot));
        Rect buy = new Rect();
        ui.resolveView(3).getGlobalVisibleRect(buy);
        // Asks at the centre of the Buy now view; this answer and the TDC answer arrive only after
        // the idles, in request order.
        service.requestViewInfoByAxisXY(mRoot, buy.centerX(), buy.centerY(), callback);
        shadowOf(Looper.getMainLooper()).idle();
        service.requestTDCData(mRoot, callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(answers.toString(), 2, answers.size());
        JSONObject xpath = new JSONObject(answers.get(0));
        assertTrue(xpath.getBoolean("ret"));
        assertEquals("HomePage", xpath.getJSONObject("data").getString("id"));
        // The overlay's xpath names native view classes, FrameLayout and TextView, not the
        // View/Text path the page sent, and pos width matches the view's visible width.
        assertEquals("FrameLayout[0]/TextView[0]", xpath.getJSONObject("data").getString("xpath"));
        assertEquals(buy.width(), xpath.getJSONObject("data").getJSONObject("pos").getInt("width"));
        JSONObject touchables = new JSONObject(answers.get(1)).getJSONObject("data");
        // Both text views are listed as touchables; the second entry's xpath ends in TextView[1].
        assertEquals(2, touchables.getJSONArray("list").length());
        assertEquals("FrameLayout[0]/TextView[1]", touchables.getJSONArray("list").getJSONObject(1).getString("xpath"));

        // The text query returns its answer directly; its id is Detail, the to of the last page
        // change, and texts keeps both strings in tree order.
        JSONObject texts = new JSONObject(service.requestAllTextByReactRootView(mRoot)).getJSONObject("data");
        assertEquals("Detail", texts.getString("id"));
        assertEquals("[\"Buy now\",\"Price： 9\"]", texts.getJSONArray("texts").toString());
    }

    @Test
    public void theOverlaysQueriesAreRefusedOnceThePagesBridgeIsGone() throws Exception {
        openPage("GonePage");
        // Destroying the instance manager tears down the bridge, so the queries below must be
        // refused.
        mRoot.getReactInstanceManager().destroy();
        final List<String> answers = new ArrayList<String>();
        BridgeManager.getInstance().getReactNativeService().requestViewInfoByAxisXY(mRoot, 1, 1, collector(answers));
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject answer = new JSONObject(answers.get(0));
        assertFalse(answer.getBoolean("ret"));
        // The refusal is still delivered through the callback, as an answer with ret false and
        // this errMsg.
        assertEquals("OpenApiForQAV has been released!", answer.getString("errMsg"));
        assertFalse(new JSONObject(BridgeManager.getInstance().getReactNativeService()
                .requestAllTextByReactRootView(mRoot)).getBoolean("ret"));
    }

    @Test
    public void queriesOnAPageStillLoadingAreRefused() throws Exception {
        openPage("ReadyPage");
        ReactInstanceManager manager = ReactInstanceManager.builder().setApplication(RuntimeEnvironment.getApplication())
                .addPackage(new MainReactPackage()).addPackage(new AtomReactPackage())
                .setInitialLifecycleState(LifecycleState.RESUMED).build();
        // This second instance is not idled before the queries, so LoadingPage is still loading
        // when it is asked.
        manager.createReactContextInBackground(null,
                JSBundleLoader.createRemoteDebuggerBundleLoader("http://localhost:8081/index.bundle", "index.bundle"));
        ReactRootView loading = new ReactRootView(mRoot.getContext());
        loading.startReactApplication(manager, "LoadingPage", null);
        final List<String> answers = new ArrayList<String>();
        BridgeManager.getInstance().getReactNativeService().requestViewInfoByAxisXY(loading, 1, 1, collector(answers));
        final String[] failure = new String[1];
        QavManager.getInstance().getQavInfo(1, 1, loading, new QavManager.XPathListener() {
            @Override
            public void onSuccess(Object extData, QavManager.QavInfo qavInfo) {
            }

            @Override
            public void onFail(Object extData, String errMsg) {
                failure[0] = errMsg;
            }
        }, null);
        // Both refusals are checked before any idle, so they are delivered synchronously.
        assertFalse(new JSONObject(answers.get(0)).getBoolean("ret"));
        assertNotNull(failure[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK's own "QAV" module takes what the page sends without keys it can do without. */
    @Test
    public void sdkQavModuleGoesOnWithoutOptionalKeys() throws Exception {
        UIManagerModule ui = openPage("KeysPage");
        int root = mRoot.getRootViewTag();
        ui.createView(2, "RCTView", root, null);
        ui.createView(3, "RCTText", root, map("text", "Pay"));
        ui.setChildren(2, tags(3));
        ui.setChildren(root, tags(2));
        shadowOf(Looper.getMainLooper()).idle();
        // Built directly on the running context rather than looked up from the instance.
        QavModule qav = new QavModule((ReactApplicationContext) mContext);

        // fromTag 2 is view 2, so only the Pay text under it is recorded; no from key is given.
        qav.pageToPage(map("to", "Paid", "fromTag", 2, "toTag", root));
        String records = QavTestHost.records();
        assertTrue(records, records.contains("*text*2*Pay\n"));

        final List<String> answers = new ArrayList<String>();
        // The TDC request is made before the page sends its list; the answer is read after
        // sendTouchableList and an idle.
        BridgeManager.getInstance().getReactNativeService().requestTDCData(mRoot, collector(answers));
        WritableArray list = Arguments.createArray();
        list.pushMap(map("id", "KeysPage", "xpath", "View[0]", "position", "0"));
        list.pushMap(map("tag", 3, "id", "KeysPage", "xpath", "View[0]/Text[0]", "position", "0"));
        qav.sendTouchableList(list);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject answer = new JSONObject(answers.get(0)).getJSONObject("data");
        // The entry without a tag is dropped, and the tagged one is kept with the page's own
        // xpath.
        assertEquals(1, answer.getJSONArray("list").length());
        assertEquals("View[0]/Text[0]", answer.getJSONArray("list").getJSONObject(0).getString("xpath"));
    }

    @Test
    public void loadingViewRunsFasterAndTellsThePageItsSteps() throws Exception {
        UIManagerModule ui = openPage("LoadingPage");
        final List<String> states = new ArrayList<String>();
        CatalystInstanceImpl.JSCallListener page = new CatalystInstanceImpl.JSCallListener() {
            @Override
            public void onCall(ReactApplicationContext context, String module, String method, Object[] args) {
                // Keeps the state of each onLoadingStateChange event the page receives; args[1] is
                // the event name and args[2] its payload.
                if ("receiveEvent".equals(method) && "onLoadingStateChange".equals(args[1])) {
                    states.add(((WritableMap) args[2]).getString("state"));
                }
            }
        };
        CatalystInstanceImpl.addJSCallListener(page);
        try {
            // Creating a QLoadingView and attaching it to the root starts its timed steps.
            ui.createView(2, "QLoadingView", mRoot.getRootViewTag(), Arguments.createMap());
            ui.setChildren(mRoot.getRootViewTag(), tags(2));
            shadowOf(Looper.getMainLooper()).idle();
            View loading = ui.resolveView(2);
            MarqueeView marquee = (MarqueeView) loading.findViewById(com.vallalia.flight.csugc.R.id.marquee_view);
            // Right after creation, the page has received step1 and the marquee runs at normal
            // speed.
            assertEquals(Arrays.asList("step1"), states);
            assertEquals(LoadingView.SPEED_NORMAL, marquee.getSpeed(), 0);

            // Each further 3000 ms of main looper time adds one step and raises the marquee speed:
            // fast after the first, very fast after the second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertEquals(Arrays.asList("step1", "step2"), states);
            assertEquals(LoadingView.SPEED_FAST, marquee.getSpeed(), 0);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertEquals(Arrays.asList("step1", "step2", "step3"), states);
            assertEquals(LoadingView.SPEED_VERY_FAST, marquee.getSpeed(), 0);
        } finally {
            // The listener is registered statically, so it is removed even when an assertion
            // fails, keeping it out of later tests.
            CatalystInstanceImpl.removeJSCallListener(page);
        }
    }
}
