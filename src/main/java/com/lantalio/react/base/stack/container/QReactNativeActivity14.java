package com.lantalio.react.base.stack.container;

import com.lantalio.react.base.stack.QReactFrameBaseActivity;

/** Pooled container 14, started by name from QActivityStackManager. */
public class QReactNativeActivity14 extends QReactFrameBaseActivity {
}
