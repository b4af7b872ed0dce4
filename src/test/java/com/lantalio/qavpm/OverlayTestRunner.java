/*
 * Clears process-wide static state inside the Robolectric sandbox before each test, so a test does
 * not inherit the windows, managers or permission result left by the one before it. For each
 * "Class#field" entry, beforeTest loads the class through the sandbox's class loader and reads the
 * static field. A Map or Collection value is emptied in place, and any other value is set to null.
 * It then sets the permission-check flag back to true, and only after that lets Robolectric set up
 * the application.
 */
package com.lantalio.qavpm;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric makes a new application for each test but keeps the program's classes, and with them
 * the singletons that live as long as the process. They are cleared before the application starts,
 * so each test begins as a fresh process would.
 */
public class OverlayTestRunner extends RobolectricTestRunner {
    /**
     * Each entry is a fully qualified class name and a static field name joined by '#'. The split
     * in beforeTest expects exactly one '#'.
     */
    private static final String[] SINGLETONS = {
            "com.lantalio.qav.module.lifecycle.LifecycleCreator#instance",
            "com.lantalio.qavpm.VisualizationStarter#instance",
            "com.lantalio.qavpm.view.heatmap.HeatMapManager#instance",
            "com.lantalio.qavpm.window.WindowHelper#instance",
            "com.lantalio.qavpm.bridge.QPMOpenApi#instance",
            "com.lantalio.qavpm.permssion.RomFactory#mRom",
            "com.lantalio.qavpm.view.manager.WindowStack#sWindows",
            "com.lantalio.qavpm.view.manager.WindowStack#sMemory",
    };

    public OverlayTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Classes must be loaded through the sandbox loader, because the test's own loader would
        // reach other copies of the same statics.
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        for (String singleton : SINGLETONS) {
            String[] parts = singleton.split("#");
            Field field = loader.loadClass(parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else {
                field.set(null, null);
            }
        }
        Field needCheck = loader.loadClass("com.lantalio.qavpm.permssion.PermissionChecker").getDeclaredField("isNeedCheck");
        needCheck.setAccessible(true);
        needCheck.set(null, true);
        // The clearing runs before super.beforeTest, so the application starts against empty
        // singletons.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
