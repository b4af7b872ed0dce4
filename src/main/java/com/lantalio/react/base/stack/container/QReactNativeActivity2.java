package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 2, started by name from QActivityStackManager. */
public class QReactNativeActivity2 extends QReactFrameBaseActivity {
}
