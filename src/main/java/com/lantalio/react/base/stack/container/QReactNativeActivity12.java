package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 12, started by name from QActivityStackManager. */
public class QReactNativeActivity12 extends QReactFrameBaseActivity {
}
