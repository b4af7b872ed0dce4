package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 17, started by name from QActivityStackManager. */
public class QReactNativeActivity17 extends QReactFrameBaseActivity {
}
