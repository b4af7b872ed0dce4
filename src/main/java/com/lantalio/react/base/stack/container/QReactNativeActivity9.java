package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 9, started by name from QActivityStackManager. */
public class QReactNativeActivity9 extends QReactFrameBaseActivity {
}
