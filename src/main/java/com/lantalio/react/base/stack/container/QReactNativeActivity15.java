package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 15, started by name from QActivityStackManager. */
public class QReactNativeActivity15 extends QReactFrameBaseActivity {
}
