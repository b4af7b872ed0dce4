/*
 * Checks how the application starts the overlay. The first test reads the configuration,
 * environment, context and runtime state set up at start. The second clears the starter's
 * singleton through reflection and shows that each invalid configuration is refused with
 * IllegalArgumentException without leaving a started instance.
 */
package com.lantalio.qavpm;

import android.content.Context;

import com.lantalio.qavpm.core.Constants;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.flavor.IFlavor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(OverlayTestRunner.class)
public class OverlayStartTest {

    @Test
    public void theApplicationStartsTheOverlayWithTheHostValuesOrTheirMocks() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof QAVPMApplication);

        VisualizationStarter.Configuration conf = VisualizationStarter.getConfiguration();
        assertEquals("10010", conf.pid());
        assertEquals("C9999", conf.cid());
        assertEquals("60001115", conf.vid());
        assertEquals(VisualizationStarter.Environment.Spider, VisualizationStarter.getInstance().getEnvironment());
        assertEquals(app, ContextHolder.getContext());

        QAVRuntime runtime = QAVRuntime.getInstance();
        assertEquals(Constants.HOST_QAVRELEASE, runtime.getHostQAV());
        assertNotNull(runtime.getBindService());
        assertFalse(runtime.isLogin());
        assertNotNull(runtime.getPickViewAdapter());
        // The "isShow" flag in that preferences file must be false; since the default is true, a
        // missing flag fails too.
        assertFalse(app.getSharedPreferences("qunar_qbug", Context.MODE_PRIVATE).getBoolean("isShow", true));
    }

    @Test
    public void anEmptyPidCidOrVidOrNoContextIsRefused() throws Exception {
        // Clearing the private static "instance" field leaves the starter unstarted, so a refused
        // start cannot be mistaken for the instance made at application startup.
        Field instance = VisualizationStarter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        // Each row breaks one rule: empty pid, null cid, empty vid; the call after the loop passes
        // a null context with valid ids.
        String[][] values = {{"", "C1", "1"}, {"P1", null, "1"}, {"P1", "C1", ""}};
        for (String[] v : values) {
            assertRefused(configuration(app, v[0], v[1], v[2]));
        }
        assertRefused(configuration(null, "P1", "C1", "1"));
    }

    /**
     * A refusal must throw IllegalArgumentException, and getInstance must then still fail with
     * some other RuntimeException, showing no instance was stored.
     */
    private static void assertRefused(VisualizationStarter.Configuration conf) {
        try {
            VisualizationStarter.startWithConfiguration(conf);
            fail("accepted");
        } catch (IllegalArgumentException expected) {
            try {
                VisualizationStarter.getInstance();
                fail("started");
            } catch (RuntimeException notStarted) {
                assertFalse(notStarted instanceof IllegalArgumentException);
            }
        }
    }

    private static VisualizationStarter.Configuration configuration(final Context ctx, final String pid, final String cid, final String vid) {
        return new VisualizationStarter.EasyConfiguration(ctx) {
            @Override
            public String vid() {
                return vid;
            }

            @Override
            public String cid() {
                return cid;
            }

            @Override
            public String pid() {
                return pid;
            }

            @Override
            public List<IFlavor> getFlavors() {
                return null;
            }
        };
    }
}
