// Stand-in for SectionTitleProvider of the recyclerviewfastscroll library
// (com.futuremind.recyclerviewfastscroll), which cannot be had: written from its callers alone.
package com.futuremind.recyclerviewfastscroll;

/**
 * Implemented by a RecyclerView adapter to give FastScroller the bubble text for a position.
 */
public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
