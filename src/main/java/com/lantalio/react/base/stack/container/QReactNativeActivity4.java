package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 4, started by name from QActivityStackManager. */
public class QReactNativeActivity4 extends QReactFrameBaseActivity {
}
