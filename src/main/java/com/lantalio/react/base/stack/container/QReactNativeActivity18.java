package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 18, started by name from QActivityStackManager. */
public class QReactNativeActivity18 extends QReactFrameBaseActivity {
}
