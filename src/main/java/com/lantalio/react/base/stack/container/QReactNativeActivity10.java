package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 10, started by name from QActivityStackManager. */
public class QReactNativeActivity10 extends QReactFrameBaseActivity {
}
