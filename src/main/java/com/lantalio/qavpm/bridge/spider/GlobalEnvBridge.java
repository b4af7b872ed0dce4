/*
 * Reads three environment identifiers from an optional runtime class through reflection, and falls
 * back to a mock with fixed values when that class cannot be used. The constructor calls the
 * class's static getInstance once, records success or failure on the bridge, and keeps the
 * returned object. Each getter then either asks the mock or reflectively invokes the method of the
 * same name on that stored object.
 */
package com.lantalio.qavpm.bridge.spider;

import com.lantalio.qavpm.bridge.Bridge;
import com.lantalio.qavpm.bridge.BridgeRequire;
import com.lantalio.qavpm.utils.refection.Caller;
import com.lantalio.qavpm.utils.refection.MethodCaller;

/**
 * 插件运行时环境
 */
@BridgeRequire(compile = "com.vallalia.spider:atomenv:1.1.5:$c_atomenv@jar")
public class GlobalEnvBridge extends Bridge {

	public static GlobalEnvBridge instance = null;
	private static final String STR_CLASS_NAME = "com.lantalio.atomenv.GlobalEnv";
	private MockGlobalEnv mockEnv;
	private Object mGlobalEnv;
	
	/**
	 * 单例
	 */
	public static GlobalEnvBridge getInstance() {
		if (instance == null) {
			synchronized(GlobalEnvBridge.class) {
				if (instance == null) {
					instance = new GlobalEnvBridge();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 通过反射检查GlobalEnv是否可用，不可用时使用Mock
	 */
	private GlobalEnvBridge() {

		// 检查是否能成功实例化
		Caller.CallerObject callRet = new MethodCaller.MethodBuilder()
				.setClassName(STR_CLASS_NAME)
				.setMethodName("getInstance")
				.build()
				.call(null);

		// The mock is created only on this failure path, so the getters read it only when the
		// bridge is not successful.
		if (callRet.success) {
			this.setBridgeSuccess();
		} else {
			this.setBridgeFailure();
			mockEnv = new MockGlobalEnv();
		}
		// Kept as the target for later calls; getInstance is static, so the constructor passed
		// null as its target.
		mGlobalEnv = callRet.returns;
	}

	public String getVid() {
		if (!bridgeSuccess) {
			return mockEnv.getVid();
		}

		Caller.CallerObject callRet = new MethodCaller.MethodBuilder()
				.setClassName(STR_CLASS_NAME)
				.setMethodName("getVid")
				.setReturnType(String.class)
				.build()
				.call(mGlobalEnv);

		return (String) callRet.returns;
	}

	public String getCid() {
		if (!bridgeSuccess) {
			return mockEnv.getCid();
		}

		Caller.CallerObject callRet = new MethodCaller.MethodBuilder()
				.setClassName(STR_CLASS_NAME)
				.setMethodName("getCid")
				.setReturnType(String.class)
				.build()
				.call(mGlobalEnv);

		return (String) callRet.returns;
	}

	public String getPid() {
		if (!bridgeSuccess) {
			return mockEnv.getPid();
		}

		Caller.CallerObject callRet = new MethodCaller.MethodBuilder()
				.setClassName(STR_CLASS_NAME)
				.setMethodName("getPid")
				.setReturnType(String.class)
				.build()
				.call(mGlobalEnv);

		return (String) callRet.returns;
	}

	/**
	 * Returns constant strings so that callers still get non-null identifiers without the runtime
	 * class.
	 */
	public static class MockGlobalEnv {
		public String getVid() {
			return "60001115";
		}

		public String getCid() {
			return "C9999";
		}

		public String getPid() {
			return "10010";
		}
	}
}
