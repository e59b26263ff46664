/*
 * Enables the Scribe resource check with a uniform two slots and runs the Scribe simulator. It
 * then reads the private static node list of the Pastry DataCollector through reflection. For
 * every non-root peer and each of the three groups, remaining slots must not go negative and
 * children may exceed used slots by at most one.
 */
package org.ixvanex.p2psim.overlay.scribe;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.ixvanex.p2psim.overlay.pastry.data.DataCollector;
import org.junit.Test;

public class ScribeCapacityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aPeerInTheTreeUsesASlotForEveryJoinItAccepts() throws Exception {
        ScribeConfig.SCRIBE_RESOURCE_CHECK = true;
        ScribeConfig.SCRIBE_RESOURCE_UNIFORM = true;
        ScribeConfig.SCRIBE_RESOURCE = 2;
        ScribeSimulator.main(new String[0]);
        // The field is static, so get is called with null.
        Field field = DataCollector.class.getDeclaredField("nodes");
        field.setAccessible(true);
        List<ScribeNode> nodes = (List<ScribeNode>) field.get(null);
        // The first three peers are the roots.
        for (ScribeNode node : nodes.subList(3, nodes.size())) {
            for (int group = 0; group < 3; group++) {
                // used = 2 − remaining; for example, 0 remaining means 2 used, so up to 3 children
                // pass.
                int used = ScribeConfig.SCRIBE_RESOURCE - node.getResources()[group];
                int children = node.getTrees()[group].getChildren().size();
                // A peer grafted onto a joiner's path gets that one child without using a slot.
                assertTrue(node + ": " + children + " children, " + used + " slots used",
                        node.getResources()[group] >= 0 && children <= used + 1);
            }
        }
    }
}
