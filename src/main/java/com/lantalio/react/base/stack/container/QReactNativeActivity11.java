package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 11, started by name from QActivityStackManager. */
public class QReactNativeActivity11 extends QReactFrameBaseActivity {
}
