/*
 * Prepares one index range of a category's recipe list into identity-keyed suppliers and a
 * fingerprint. lay times the work and wraps fill in a view reading session and held-error capture,
 * then adds the range size to the prepared count and the elapsed nanos to the outcome.
 */
package net.milelor.jeioptimizations.jei;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IIngredientManager;

import net.milelor.jeioptimizations.core.Fingerprint;
import net.milelor.jeioptimizations.core.HeldErrors;

/** One piece of a plugin's preparation: one chunk of one category's recipes. Results are owned,
 *  never shared. */
final class Part {
	final Object category;
	/**
	 * Keyed by identity, so recipes that are equal but distinct objects each keep their own
	 * supplier.
	 */
	final Map<Object, Object> suppliers = new IdentityHashMap<>();
	final Map<Object, Object> uids = new IdentityHashMap<>();
	final Fingerprint fingerprint = new Fingerprint();

	private Part(Object category) {
		this.category = category;
	}

	static Part lay(Deferred d, Outcome o, IRecipeCategory category, String typeUid, List<?> list,
		int start, int end, IIngredientManager ingredients) {
		long t0 = System.nanoTime();
		Part part = new Part(category);
		d.view.reading().begin();
		HeldErrors.start();
		try {
			part.fill(o, category, typeUid, list, start, end, ingredients);
		} finally {
			HeldErrors.stop();
			IngredientView.end();
		}
		// Counts the whole range, even when fill stopped early.
		d.prepared.addAndGet(end - start);
		o.prepareNanos.addAndGet(System.nanoTime() - t0);
		return part;
	}

	private void fill(Outcome o, IRecipeCategory category, String typeUid, List<?> list, int start, int end,
		IIngredientManager ingredients) {
		// The layout can stop this type between recipes.
		for (int i = start; i < end && !o.layout.stopped(typeUid); i++) {
			Object recipe = list.get(i);
			Object supplier = null;
			try {
				if (category.isHandled(recipe)) supplier = Precompute.compute(recipe, category, ingredients);
			} catch (RuntimeException | LinkageError e) {
				// the recipe gets no supplier
			}
			// An error held during compute skips the recipe; failed returning true ends the whole
			// chunk.
			Throwable error = HeldErrors.take();
			if (error != null) {
				if (o.layout.failed(typeUid, category, recipe, error)) return;
				continue;
			}
			if (supplier != null) {
				suppliers.put(recipe, supplier);
				try {
					Fingerprints.add(fingerprint, typeUid, supplier, ingredients, uids);
				} catch (RuntimeException | LinkageError e) {
					// the supplier is kept even when its fingerprint fails
				}
			}
		}
	}
}
