/*
 * Checks that FlavorExecutor keeps going past a flavor whose apply throws, so the flavor after it
 * still runs. It also checks that collectPickViewAdapter merges the pick-view adapters of all
 * flavors, with a null adapter contributing nothing.
 */
package com.lantalio.qavpm.flavor;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlavorExecutorTest {

    @Test
    public void flavorsRunAndMergeTheirPickListsEvenWhenOneThrows() {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous class set a flag that the test can read
        // afterwards.
        final boolean[] laterRan = {false};
        List<IFlavor> flavors = new ArrayList<IFlavor>();
        flavors.add(new IFlavor() {
            @Override
            public void apply(Context context) throws Throwable {
                throw new IllegalStateException("broken flavor");
            }

            @Override
            public PickViewAdapter getPickViewAdapter() {
                return null;
            }
        });
        flavors.add(new QunarSpiderFlavor());
        flavors.add(new IFlavor() {
            @Override
            public void apply(Context context) {
                laterRan[0] = true;
            }

            @Override
            public PickViewAdapter getPickViewAdapter() {
                PickViewAdapter adapter = new PickViewAdapter();
                adapter.setHighPriorityKeys(Arrays.asList("app:id/extra"));
                return adapter;
            }
        });

        // execute runs first, so the merge sees the flavors after their apply calls.
        FlavorExecutor.execute(context, flavors);
        PickViewAdapter merged = FlavorExecutor.collectPickViewAdapter(flavors);

        assertTrue(laterRan[0]);
        // The second flavor's apply must store isShow as false. The default of true makes the
        // assertion fail if nothing was written.
        assertFalse(context.getSharedPreferences("qunar_qbug", Context.MODE_PRIVATE).getBoolean("isShow", true));
        // The merged list holds four keys, one of which is the last flavor's single key. The
        // throwing flavor's null adapter adds none.
        assertEquals(4, merged.getHighPriorityKeys().size());
        assertTrue(merged.containsThisKey("com.lantalio.atom.flight:id/atom_flight_tv_dep_city"));
        assertTrue(merged.containsThisKey("app:id/extra"));
        assertTrue(merged.ignoreThisKey("com.lantalio.atom.flight:id/atom_flight_v_arr_blank"));
        // No flavor here sets care view types, so the merged list stays empty rather than null.
        assertTrue(merged.getCareViewTypes().isEmpty());
    }
}
