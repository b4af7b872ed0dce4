/*
 * Checks, under Robolectric with a bare Application, that drawing a defs node records its named
 * definition children in a registry keyed by the root node. It also checks that no node in the
 * subtree reports pending updates afterwards. The single test builds the tree, draws once and then
 * reads the registry, while a helper builds definition nodes named through a props map.
 */
package com.vallalia.flight.csugc.reactnative.modules.svg5;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.LayoutShadowNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefsShadowNodeTest {

    @Test
    public void defsRegistersItsChildrenAndMarksTheSubtreeSeen() {
        LayoutShadowNode svg = new LayoutShadowNode();
        DefsShadowNode defs = new DefsShadowNode();
        svg.addChildAt(defs, 0);
        DefinitionShadowNode gradient = named("gradient");
        DefinitionShadowNode clip = named("clip");
        DefinitionShadowNode stop = named("stop");
        defs.addChildAt(gradient, 0);
        defs.addChildAt(clip, 1);
        // The stop sits one level below defs, so the expected count of two means only direct
        // children of defs get registered.
        gradient.addChildAt(stop, 0);

        defs.draw(new Canvas(), new Paint(), 1f);

        // The registry is looked up by the svg root, not by defs.
        Map<String, VirtualNode> definitions = VirtualNode.sDefinitions.get(svg);
        assertEquals(2, definitions.size());
        assertSame(gradient, definitions.get("gradient"));
        assertSame(clip, definitions.get("clip"));
        // The nested stop is checked too, so being marked seen must reach below the direct
        // children.
        assertFalse(gradient.hasUpdates() || clip.hasUpdates() || stop.hasUpdates());
    }

    /**
     * The name is set through updateProperties under the "name" key, which the registry lookups
     * above depend on.
     */
    private static DefinitionShadowNode named(String name) {
        WritableNativeMap props = new WritableNativeMap();
        props.putString("name", name);
        DefinitionShadowNode node = new DefinitionShadowNode();
        node.updateProperties(props);
        return node;
    }
}
