package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 5, started by name from QActivityStackManager. */
public class QReactNativeActivity5 extends QReactFrameBaseActivity {
}
