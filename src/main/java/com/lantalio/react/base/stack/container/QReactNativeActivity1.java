package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 1, started by name from QActivityStackManager. */
public class QReactNativeActivity1 extends QReactFrameBaseActivity {
}
