/*
 * An abstract fragment-hosting activity that reports resume and pause to Proxy and offers final
 * shortcuts for opening and returning to QFragment screens. Each launcher passes this activity as
 * host to LauncherFragmentUtils, which does the actual work. Most overloads without a Bundle
 * forward null through the fuller overload; the two flip variants instead call the utility's own
 * shorter overloads. Launches come in plain, transparent and dialog styles, each with a for-result
 * form carrying a request code, plus flip variants and back-to-fragment or back-to-activity
 * navigation.
 */
package com.lantalio.core.basectx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lantalio.core.basectx.application.Proxy;
import com.lantalio.core.basectx.fragment.QFragment;
import com.lantalio.core.basectx.launcherfragment.LauncherFragmentUtils;

public abstract class QFragmentActivity extends FragmentActivity {
	/**
	 * Proxy is notified only after the framework's own resume handling has finished.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Proxy.onResume(this);
	}

	/**
	 * Likewise, Proxy hears of the pause only after the framework's pause work.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Proxy.onPause(this);
	}


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * A hook that subclasses may override; the default answer is true.
	 */
	protected boolean needOnCreateSendBroadcast(){
		return true;
	}

    /**
     * Final, like every launcher here, so subclasses cannot reroute navigation. The request code
     * is handed to the utility unchanged.
     */
    public final void startFragmentForResult(final Class<? extends QFragment> clazz,final Bundle arguments,
                                             final int requestCode){
		LauncherFragmentUtils.startFragmentForResult(this, clazz, arguments, requestCode);
    }

    public final void startFragmentForResult(final Class<? extends QFragment> clazz,
                                             final int requestCode){
		startFragmentForResult(clazz, null, requestCode);
    }

    public final void startFragment(final Class<? extends QFragment> clazz,final Bundle arguments){
		LauncherFragmentUtils.startFragment(this, clazz, arguments);
	}
	public final void startTransparentFragmentForResult(final Class<? extends QFragment> clazz,
                                                                       final int requestCode) {
		startTransparentFragmentForResult(clazz, null, requestCode);
	}

	public final void startTransparentFragmentForResult(final Class<? extends QFragment> clazz,final Bundle arguments,
                                               final int requestCode){
        LauncherFragmentUtils.startTransparentFragmentForResult(this, clazz, arguments, requestCode);
    }

	public final void startTransparentFragment(final Class<? extends QFragment> clazz,final Bundle arguments){
		LauncherFragmentUtils.startTransparentFragment(this, clazz, arguments);
	}



    /**
     * Dialog-style launches mirror the plain and transparent ones, and each for-result form takes
     * a request code.
     */
    public final void startDialogFragmentForResult(final Class<? extends QFragment> clazz,
                                                   final int requestCode){
		startDialogFragmentForResult(clazz, null, requestCode);
	}

    public final void startDialogFragmentForResult(final Class<? extends QFragment> clazz,final Bundle arguments,
                                                   final int requestCode){
		LauncherFragmentUtils.startDialogFragmentForResult(this, clazz, arguments, requestCode);
    }

    public final void startDialogFragment(final Class<? extends QFragment> clazz,final Bundle arguments){
		LauncherFragmentUtils.startDialogFragment(this, clazz, arguments);
    }

	/**
	 * How the return happens is entirely up to LauncherFragmentUtils. This method only supplies
	 * the activity, the target class and the optional arguments.
	 */
	public final void backToFragment(final Class<? extends QFragment> clazz,final Bundle arguments){
		LauncherFragmentUtils.backToFragment(this, clazz, arguments);
	}

	public final void backToActivity(final Class<? extends Activity> clazz,final Bundle arguments){
		LauncherFragmentUtils.backToActivity(this, clazz, arguments);
	}
	public final void backToActivity(final Class<? extends Activity> clazz){
		backToActivity(clazz, null);
	}
	public final void startFragment(final Class<? extends QFragment> clazz){
		startFragment(clazz,null);
	}
	public final void backToFragment(final Class<? extends QFragment> clazz){
		backToFragment(clazz,null);
	}
	public final void startDialogFragment(final Class<? extends QFragment> clazz){
		startDialogFragment(clazz,null);
	}
	public final void startTransparentFragment(final Class<? extends QFragment> clazz){
		startTransparentFragment(clazz, null);
	}
	/**
	 * Unlike most Bundle-less overloads, this does not route through the Bundle form. It calls the
	 * utility's own overload, so that overload decides what arguments the fragment gets.
	 */
	public final void startFragment(final Class<? extends QFragment> clazz,final boolean isFlip){
		LauncherFragmentUtils.startFragment(this, clazz, isFlip);
	}

	public final void startFragment(final Class<? extends QFragment> clazz, final Bundle arguments,final boolean isFlip){
		LauncherFragmentUtils.startFragment(this, clazz, arguments, isFlip);
	}

	public final void startFragmentForResult(final Class<? extends QFragment> clazz,final Bundle arguments,
                                             final int requestCode,final boolean isFlip){
		LauncherFragmentUtils.startFragmentForResult(this, clazz, arguments, requestCode, isFlip);
	}
	/**
	 * As above, it goes straight to the utility rather than passing null arguments.
	 */
	public final void startFragmentForResult(final Class<? extends QFragment> clazz,
                                             final int requestCode,final boolean isFlip){
		LauncherFragmentUtils.startFragmentForResult(this, clazz, requestCode, isFlip);
	}


}
