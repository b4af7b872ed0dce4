/*
 * Registers the library's native modules and view managers with React Native as one lazy package.
 * getNativeModules returns seventeen module specs whose providers build each module from the
 * shared ReactApplicationContext only when React asks for it. createViewManagers builds ten view
 * managers eagerly on each call, and no JavaScript modules are declared. Module metadata comes
 * from getReactModuleInfoProvider rather than from these lists.
 */
package com.lantalio.react.base;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;
import com.lantalio.react.modules.TextInputPatchModule;
import com.lantalio.react.modules.actioninput.ActionSheetIOSModule;
import com.lantalio.react.modules.alert.AlertIOSModule;
import com.lantalio.react.modules.broadcast.BroadCastModule;
import com.lantalio.react.modules.cameraroll.CameraRollModule;
import com.lantalio.react.modules.cookie.CookieModule;
import com.lantalio.react.modules.deviceinfo.DeviceInfoModule;
import com.lantalio.react.modules.displayinfo.DisplayInfoModule;
import com.lantalio.react.modules.font.RCTIconFontManager;
import com.lantalio.react.modules.keyboard.KeyboardModule;
import com.lantalio.react.modules.nativevent.NativeEventModule;
import com.lantalio.react.modules.qimageuploader.QImageUploaderModule;
import com.lantalio.react.modules.qpversion.QPModule;
import com.lantalio.react.modules.scheme.SchemeModule;
import com.lantalio.react.modules.share.QShareForNeedModule;
import com.lantalio.react.modules.statusbar.QStatusBarModule;
import com.lantalio.react.modules.vc.VCManager;
import com.lantalio.react.views.cameraview.ReactCameraViewManager;
import com.lantalio.react.views.picker.optionspicker.QReactPickerManager;
import com.lantalio.react.views.picker.qpicker.QPickerManager;
import com.lantalio.react.views.picker.timepicker.QReactTimePickerManager;
import com.lantalio.react.views.recyclerview.RefreshableViewManager;
import com.lantalio.react.views.recyclerview.loadcontrol.LoadControlManager;
import com.lantalio.react.views.recyclerview.refreshcontrol.RefreshControlManager;
import com.lantalio.react.views.scroll.QReactScrollableViewManager;
import com.lantalio.react.views.switchview.QReactSwitchManager;
import com.lantalio.react.views.textinput.QReactTextInputManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

/**
 * Extending LazyReactPackage is what lets modules be supplied as specs with providers instead of
 * ready instances.
 */
public class QMainReactPackage extends LazyReactPackage {
    @Override
    public List<ModuleSpec> getNativeModules(final ReactApplicationContext context) {
        // Arrays.asList gives a fixed-size list, so callers cannot append to it. A new list with
        // new providers is built on every call.
        return Arrays.asList(
                new ModuleSpec(QStatusBarModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        // Each get call constructs a new module, so how many instances exist
                        // depends on how often React calls get. Every provider captures the same
                        // context passed to getNativeModules.
                        return new QStatusBarModule(context);
                    }
                }),
                new ModuleSpec(CameraRollModule.class, new Provider<CameraRollModule>() {
                    @Override
                    public CameraRollModule get() {
                        return new CameraRollModule(context);
                    }
                }),
                new ModuleSpec(AlertIOSModule.class, new Provider<AlertIOSModule>() {
                    @Override
                    public AlertIOSModule get() {
                        return new AlertIOSModule(context);
                    }
                }),
                new ModuleSpec(ActionSheetIOSModule.class, new Provider<ActionSheetIOSModule>() {
                    @Override
                    public ActionSheetIOSModule get() {
                        return new ActionSheetIOSModule(context);
                    }
                }),
                new ModuleSpec(QImageUploaderModule.class, new Provider<QImageUploaderModule>() {
                    @Override
                    public QImageUploaderModule get() {
                        return new QImageUploaderModule(context);
                    }
                }),
                new ModuleSpec(RCTIconFontManager.class, new Provider<RCTIconFontManager>() {
                    @Override
                    public RCTIconFontManager get() {
                        return new RCTIconFontManager(context);
                    }
                }),
                new ModuleSpec(BroadCastModule.class, new Provider<BroadCastModule>() {
                    @Override
                    public BroadCastModule get() {
                        return new BroadCastModule(context);
                    }
                }),
                new ModuleSpec(NativeEventModule.class, new Provider<NativeEventModule>() {
                    @Override
                    public NativeEventModule get() {
                        return new NativeEventModule(context);
                    }
                }),
                new ModuleSpec(VCManager.class, new Provider<VCManager>() {
                    @Override
                    public VCManager get() {
                        return new VCManager(context);
                    }
                }),
                new ModuleSpec(DeviceInfoModule.class, new Provider<DeviceInfoModule>() {
                    @Override
                    public DeviceInfoModule get() {
                        return new DeviceInfoModule(context);
                    }
                }),
                new ModuleSpec(CookieModule.class, new Provider<CookieModule>() {
                    @Override
                    public CookieModule get() {
                        return new CookieModule(context);
                    }
                }),
                new ModuleSpec(SchemeModule.class, new Provider<SchemeModule>() {
                    @Override
                    public SchemeModule get() {
                        return new SchemeModule(context);
                    }
                }),
                new ModuleSpec(DisplayInfoModule.class, new Provider<DisplayInfoModule>() {
                    @Override
                    public DisplayInfoModule get() {
                        return new DisplayInfoModule(context);
                    }
                }),
                new ModuleSpec(QPModule.class, new Provider<QPModule>() {
                    @Override
                    public QPModule get() {
                        return new QPModule(context);
                    }
                }),
                new ModuleSpec(TextInputPatchModule.class, new Provider<TextInputPatchModule>() {
                    @Override
                    public TextInputPatchModule get() {
                        return new TextInputPatchModule(context);
                    }
                }),
                new ModuleSpec(KeyboardModule.class, new Provider<KeyboardModule>() {
                    @Override
                    public KeyboardModule get() {
                        return new KeyboardModule(context);
                    }
                }),
                new ModuleSpec(QShareForNeedModule.class, new Provider<QShareForNeedModule>() {
                    @Override
                    public QShareForNeedModule get() {
                        return new QShareForNeedModule(context);
                    }
                })
        );
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The explicit ViewManager type argument makes Arrays.asList return List<ViewManager>
        // rather than a list of the managers' common subtype.
        return Arrays.<ViewManager>asList(
                new QReactTextInputManager(),
                new ReactCameraViewManager(),
                new QReactScrollableViewManager(),
                new QReactSwitchManager(),
                new QReactPickerManager(),
                new QPickerManager(),
                new QReactTimePickerManager(),
                new RefreshableViewManager(),
                new RefreshControlManager(),
                new LoadControlManager()
        );
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Delegates to the LazyReactPackage helper, which finds this package's module info by
        // reflection based on its class.
        return getReactModuleInfoProviderViaReflection(this);
    }
}
