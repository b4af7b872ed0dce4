package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 20, started by name from QActivityStackManager. */
public class QReactNativeActivity20 extends QReactFrameBaseActivity {
}
