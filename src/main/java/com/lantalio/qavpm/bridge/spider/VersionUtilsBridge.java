/*
 * Reads a package's version code through a static reflective call, and returns -1 when the call
 * does not succeed.
 */
package com.lantalio.qavpm.bridge.spider;

import com.lantalio.qavpm.bridge.Bridge;
import com.lantalio.qavpm.bridge.BridgeRequire;
import com.lantalio.qavpm.utils.refection.Caller;
import com.lantalio.qavpm.utils.refection.MethodCaller;

@BridgeRequire(compile = "com.vallalia.spider:atomenv:1.1.5:$c_atomenv@jar")
public class VersionUtilsBridge extends Bridge {

	public static int getAtomVersionCode(String packageName) {
		// The target is null because the method is static; the package name is passed as its
		// single String argument.
		Caller.CallerObject ret = new MethodCaller.MethodBuilder()
				.setClassName("com.lantalio.atomenv.version.VersionUtils")
				.setMethodName("getAtomVersionCode")
				.setParameters(String.class)
				.setReturnType(int.class)
				.build()
				.call(null, packageName);
		if (ret.success) {
			return (int) ret.returns;
		}

		return -1;
	}
}
