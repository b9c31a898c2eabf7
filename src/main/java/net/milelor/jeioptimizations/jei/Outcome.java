package net.milelor.jeioptimizations.jei;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.milelor.jeioptimizations.core.Fingerprint;
import net.milelor.jeioptimizations.core.LayoutFailures;

/** Everything one plugin's worker run produced. */
final class Outcome {

	/** null: the plugin ran to success and its results are usable. */
	String failure;
	boolean bypassed;
	boolean countsDiffer;

	RecipeBuffer buffer;
	Map<String, Long> handed;
	Map<Object, Map<Object, Object>> suppliers;
	Map<Object, Object> uids;
	final LayoutFailures layout = new LayoutFailures();
	/** The ingredient changes this plugin's run made. */
	List<IngredientView.Change> changes = Collections.emptyList();
	Fingerprint fingerprint;
	long runNanos;
	final AtomicLong prepareNanos = new AtomicLong();

}
