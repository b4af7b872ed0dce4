package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 3, started by name from QActivityStackManager. */
public class QReactNativeActivity3 extends QReactFrameBaseActivity {
}
