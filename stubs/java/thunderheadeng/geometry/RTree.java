/*
 * Stand-in for thunderheadeng.geometry.RTree (the maker's library, not to be had): a spatial
 * index of boxes, searched here by a plain scan.
 */
package thunderheadeng.geometry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import thunderheadeng.geometry.search.ITest;

/** Objects by their bounding boxes. */
public class RTree {

    private final List<AABox> d_boxes = new ArrayList<>();

    private final List<Object> d_objects = new ArrayList<>();

    public synchronized void insert(AABox box, Object obj) {
        d_boxes.add(box);
        d_objects.add(obj);
    }

    /** Hands each object whose box the test picks, with its box, to the consumer. */
    public synchronized void find(ITest test, BiConsumer<Object, AABox> found) {
        for (int i = 0; i < d_boxes.size(); i++) {
            if (test.test(d_boxes.get(i))) found.accept(d_objects.get(i), d_boxes.get(i));
        }
    }
}
