/*
 * Callback receiving a detached view along with a Bundle of data.
 */
package com.lantalio.qavpm.listener;

import android.os.Bundle;
import android.view.View;

public interface OnViewDetachListener {

    void onDetach(View view, Bundle data);
}
