package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 16, started by name from QActivityStackManager. */
public class QReactNativeActivity16 extends QReactFrameBaseActivity {
}
