package net.milelor.jeioptimizations.jei;

import mezz.jei.gui.search.IElementSearch;

/**
 * The search the element filter uses, exposed so that a finished index can replace it later.
 */
public interface SearchTarget {

    /** The search the filter currently uses. */
    IElementSearch jeioptimizations$search();

    /** Installs the given search in place of the current one. */
    void jeioptimizations$swap(IElementSearch real);
}
