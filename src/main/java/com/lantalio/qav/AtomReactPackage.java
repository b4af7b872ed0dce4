/*
 * Registers this library's native pieces with React Native through a lazy package: a native module
 * built around the application context, one JavaScript module interface, and one loading-view
 * manager. Each native piece is wrapped in a provider, so it is only constructed when React asks
 * for it. Module metadata is obtained by reflection over this package.
 */
package com.lantalio.qav;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.Arrays;
import java.util.List;

import javax.inject.Provider;

public class AtomReactPackage extends LazyReactPackage {
	@SuppressWarnings("rawtypes")
	@Override
	public List<ModuleSpec> getNativeModules(final ReactApplicationContext reactApplicationContext) {
		return Arrays.asList(
			new ModuleSpec(QAVModule.class, new Provider<QAVModule>() {
				@Override
				public QAVModule get() {
					// The captured context is passed in on every call, so each get() builds a new
					// QAVModule rather than returning a shared one.
					return new QAVModule(reactApplicationContext);
				}
			})
		);
	}

    @SuppressWarnings("rawtypes")
    @Override
	public List<Class<? extends JavaScriptModule>> createJSModules() {
    	return Arrays.<Class<? extends JavaScriptModule>>asList(TouchableRegistry.class);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<ModuleSpec> getViewManagers(final ReactApplicationContext reactContext) {
		return Arrays.asList(
				new ModuleSpec(QLoadingViewManager.class, new Provider<NativeModule>() {
					@Override
					public NativeModule get() {
						return new QLoadingViewManager();
					}
				})
        );
	}

	@Override
	public ReactModuleInfoProvider getReactModuleInfoProvider() {
		return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
	}
}
