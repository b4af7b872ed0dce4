package com.lantalio.core.basectx.fragment;

import android.support.v4.app.DialogFragment;

/**
 * Base fragment of the framework. Added into a container it shows as a page; added without one it
 * shows as a dialog.
 */
public class QFragment extends DialogFragment {
}
