package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 19, started by name from QActivityStackManager. */
public class QReactNativeActivity19 extends QReactFrameBaseActivity {
}
