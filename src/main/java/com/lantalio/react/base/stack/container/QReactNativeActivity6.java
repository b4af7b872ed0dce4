package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 6, started by name from QActivityStackManager. */
public class QReactNativeActivity6 extends QReactFrameBaseActivity {
}
