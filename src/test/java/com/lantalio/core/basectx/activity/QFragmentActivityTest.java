/*
 * Checks that QApplication's stack name follows the activity in front. An activity implementing
 * IStackName reports its own name, and one that doesn't falls back to its class name. It also
 * checks that startFragment shows a fragment in the content view with its arguments.
 */
package com.lantalio.core.basectx.activity;

import android.os.Bundle;

import com.lantalio.core.basectx.IStackName;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.core.basectx.fragment.QFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = QApplication.class)
public class QFragmentActivityTest {

    /**
     * While this page is in front, QApplication must report exactly this getInStackName value.
     */
    public static class NamedPage extends QFragmentActivity implements IStackName {
        @Override
        public String getInStackName() {
            return "flight_list";
        }
    }

    public static class PlainPage extends QFragmentActivity {
    }

    public static class DetailFragment extends QFragment {
    }

    @Test
    public void stackNamesFollowTheForegroundActivity() {
        ActivityController<NamedPage> named = Robolectric.buildActivity(NamedPage.class).setup();
        assertEquals("flight_list", QApplication.getInStackName());
        Bundle arguments = new Bundle();
        arguments.putString("no", "MU5101");
        named.get().startFragment(DetailFragment.class, arguments);
        // Applies the fragment transaction now, so findFragmentById below can find the fragment.
        named.get().getSupportFragmentManager().executePendingTransactions();
        QFragment shown = (QFragment) named.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("MU5101", shown.getArguments().getString("no"));

        // The named page leaves the foreground first, so the stack name then comes from the plain
        // page.
        named.pause().stop();
        Robolectric.buildActivity(PlainPage.class).setup();
        assertEquals(PlainPage.class.getName(), QApplication.getInStackName());
    }
}
