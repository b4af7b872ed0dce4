package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 7, started by name from QActivityStackManager. */
public class QReactNativeActivity7 extends QReactFrameBaseActivity {
}
