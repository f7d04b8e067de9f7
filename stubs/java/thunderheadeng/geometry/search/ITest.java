/*
 * Stand-in for thunderheadeng.geometry.search.ITest (the maker's library, not to be had).
 */
package thunderheadeng.geometry.search;

import thunderheadeng.geometry.AABox;

/** Picks the boxes of a spatial search. */
public interface ITest {

    boolean test(AABox box);
}
