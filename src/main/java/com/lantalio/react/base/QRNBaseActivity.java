/*
 * An empty Activity subclass adding nothing to the platform Activity.
 */
package com.lantalio.react.base;

import android.app.Activity;

public class QRNBaseActivity extends Activity {
}
