package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 8, started by name from QActivityStackManager. */
public class QReactNativeActivity8 extends QReactFrameBaseActivity {
}
