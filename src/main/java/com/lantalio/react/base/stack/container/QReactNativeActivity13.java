package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 13, started by name from QActivityStackManager. */
public class QReactNativeActivity13 extends QReactFrameBaseActivity {
}
