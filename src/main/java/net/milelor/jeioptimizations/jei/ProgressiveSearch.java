package net.milelor.jeioptimizations.jei;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.common.search.PrefixInfo;
import mezz.jei.gui.ingredients.DisplayNameUtil;
import mezz.jei.gui.ingredients.IListElement;
import mezz.jei.gui.ingredients.IListElementInfo;
import mezz.jei.gui.search.ElementPrefixParser;
import mezz.jei.gui.search.IElementSearch;

/** Stands in for JEI's element search while JEI's own index is being built. It answers searches by walking the
*  ingredients it holds, keeps a map from names to ingredients for lookups, and hands <tt>update</tt> and
*  <tt>rebuildSearchIndexes</tt> on to the build to be replayed later. */
final class ProgressiveSearch implements InvocationHandler {

    /** The proxy handed to JEI in place of its search. */
    final IElementSearch search;
    /** The search build this stands in for. */
    private final SearchBuild build;
    /** The name prefix. */
    private final PrefixInfo<IListElementInfo<?>, IListElement<?>> names;
    /** The ingredients, in the order JEI adds them. */
    private final List<IListElementInfo<?>> infos;
    /** The same ingredients, by name. Built on the first lookup, then kept up to date by <tt>add</tt>; dropped when
    *  the ingredients are replaced. */
    private Map<String, List<IListElementInfo<?>>> byName;

    ProgressiveSearch(final SearchBuild build, final PrefixInfo<IListElementInfo<?>, IListElement<?>> names,
            final Collection<IListElementInfo<?>> infos) {
        this.build = build;
        this.names = names;
        this.infos = new ArrayList<>(infos);
        // A dynamic proxy is used, so calls are matched by method name. Methods that differ
        // between JEI versions land on the same handler without compiling against either
        // signature.
        this.search = (IElementSearch) Proxy.newProxyInstance(IElementSearch.class.getClassLoader(),
                new Class[] { IElementSearch.class }, this);
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Object invoke(final Object proxy, final Method method, final Object[] args) {
        // Overloads are not told apart; each name expects the argument positions used below.
        switch (method.getName()) {
            case "getSearchResults":
                return this.searchResults((ElementPrefixParser.TokenInfo) args[0]);
            case "getAllIngredients":
                return this.allIngredients();
            case "findElement":
                final IListElement<?> found = this.findElement((ITypedIngredient) args[0], (IIngredientHelper) args[1]);
                // Depending on the JEI version the method returns an Optional or a nullable element.
                return method.getReturnType() == Optional.class ? Optional.ofNullable(found) : found;
            case "add":
                this.add((IListElementInfo<?>) args[0]);
                return null;
            case "update":
                // The third argument is the new ingredient list, taken before the call is queued.
                this.replaceAll((Collection<IListElementInfo<?>>) args[2]);
                // Replayed later by the build, with copies of the arguments.
                this.build.replayLater(method, new Object[] {
                        new ArrayList<>((Collection<IListElement<?>>) args[0]), copy((Set<?>) args[1]), this.infos });
                return null;
            case "rebuildSearchIndexes":
                this.replaceAll((Collection<IListElementInfo<?>>) args[1]);
                this.build.replayLater(method, new Object[] { copy((Set<?>) args[0]), this.infos });
                return null;
            case "logStatistics":
                return null;
            case "equals":
                // The proxy is equal only to itself, and hashes by identity, consistent with
                // equals.
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "JEI/EMI Optimizations' search while JEI's index is built";
            default:
                // An unknown method fails loudly instead of returning null to JEI.
                throw new UnsupportedOperationException("JEI's search interface has a method this mod does not know: " + method);
        }
    }

    private void add(final IListElementInfo<?> info) {
        this.infos.add(info);
        // The name map follows it, once it has been built.
        if (this.byName != null) {
            this.index(info);
        }
    }

    private List<IListElement<?>> allIngredients() {
        final List<IListElement<?>> all = new ArrayList<>(this.infos.size());
        for (int i = 0; i < this.infos.size(); i++) {
            all.add(this.infos.get(i).getElement());
        }
        return all;
    }

    /** Replaces the ingredients with a copy of the given ones and drops the name map. */
    private void replaceAll(final Collection<IListElementInfo<?>> all) {
        // The replayed calls pass this very list back. Clearing it and then adding from it would
        // leave it empty, so the same list is a no-op.
        if (all == this.infos) {
            return;
        }
        // The copy is taken before the clear, so a collection that reads through to this list
        // still yields its contents.
        final List<IListElementInfo<?>> copy = new ArrayList<>(all);
        this.infos.clear();
        this.infos.addAll(copy);
        this.byName = null;
    }

    private static Set<Object> copy(final Set<?> set) {
        return new LinkedHashSet<>(set);
    }

    /**
     * If the name lookup throws, a linear scan with the same type and uid test answers instead.
     */
    private <T> IListElement<T> findElement(final ITypedIngredient<T> typedIngredient, final IIngredientHelper<T> helper) {
        try {
            return this.indexed(typedIngredient, helper);
        } catch (RuntimeException | LinkageError e) {
            return this.scanned(typedIngredient, helper);
        }
    }

    /**
     * Looks the ingredient up by its display name, then picks the candidate with the same ingredient type and uid.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private <T> IListElement<T> indexed(final ITypedIngredient<T> typedIngredient, final IIngredientHelper<T> helper) {
        // The map is built on first use, from every ingredient held at that moment.
        if (this.byName == null) {
            this.byName = new HashMap<>();
            for (int i = 0; i < this.infos.size(); i++) {
                this.index(this.infos.get(i));
            }
        }
        final T ingredient = typedIngredient.getIngredient();
        // Only ingredients listed under this lowercase display name are candidates. An ingredient
        // whose name strings lack it falls through to null.
        final List<IListElementInfo<?>> candidates = this.byName.get(
                DisplayNameUtil.getLowercaseDisplayNameForSearch(ingredient, helper));
        if (candidates == null) {
            return null;
        }
        final IIngredientType<T> type = typedIngredient.getType();
        final Object uid = helper.getUid(typedIngredient, UidContext.Ingredient);
        for (int i = 0; i < candidates.size(); i++) {
            final ITypedIngredient<?> other = candidates.get(i).getTypedIngredient();
            // The type is compared first, so the helper is only ever handed another ingredient of
            // its own type.
            if (type.equals(other.getType()) && uid.equals(helper.getUid((ITypedIngredient<T>) other, UidContext.Ingredient))) {
                return (IListElement<T>) candidates.get(i).getElement();
            }
        }
        return null;
    }

    /** The fallback for <tt>indexed</tt>: walks every ingredient and compares ingredient type and uid. */
    @SuppressWarnings("unchecked")
    private <T> IListElement<T> scanned(final ITypedIngredient<T> typedIngredient, final IIngredientHelper<T> helper) {
        final Object uid = helper.getUid(typedIngredient, UidContext.Ingredient);
        for (int i = 0; i < this.infos.size(); i++) {
            final ITypedIngredient<?> other = this.infos.get(i).getTypedIngredient();
            if (other.getType().equals(typedIngredient.getType())
                    && uid.equals(helper.getUid((ITypedIngredient<T>) other, UidContext.Ingredient))) {
                return (IListElement<T>) this.infos.get(i).getElement();
            }
        }
        return null;
    }

    private void index(final IListElementInfo<?> info) {
        for (final String name : this.names.getStrings(info)) {
            // An ingredient is listed once per string the name prefix gives for it.
            this.byName.computeIfAbsent(name, k -> new ArrayList<>(1)).add(info);
        }
    }

    private Set<IListElement<?>> searchResults(final ElementPrefixParser.TokenInfo tokenInfo) {
        try {
            return this.progressive(tokenInfo);
        } catch (RuntimeException | LinkageError e) {
            return this.byOneKind(tokenInfo);
        }
    }

    /** The visible ingredients whose strings contain the token, for the token's own prefix or, without one, for the
    *  names and every enabled prefix. */
    private Set<IListElement<?>> progressive(final ElementPrefixParser.TokenInfo tokenInfo) {
        final String token = tokenInfo.token();
        // An empty token matches nothing rather than everything.
        if (token.isEmpty()) {
            return Collections.emptySet();
        }
        // A token with a prefix that is not disabled searches only that prefix; otherwise the names and every
        // enabled prefix are searched.
        final PrefixInfo<IListElementInfo<?>, IListElement<?>> prefix = tokenInfo.prefixInfo();
        final List<PrefixInfo<IListElementInfo<?>, IListElement<?>>> searched = new ArrayList<>();
        // The name prefix itself, like a disabled prefix, falls to the else branch and searches
        // the names plus every enabled prefix.
        if (prefix != this.names && !SearchBuild.mode(prefix).equals("DISABLED")) {
            searched.add(prefix);
        } else {
            searched.add(this.names);
            for (final PrefixInfo<IListElementInfo<?>, IListElement<?>> p : this.build.prefixes()) {
                if (p != this.names && SearchBuild.mode(p).equals("ENABLED")) {
                    searched.add(p);
                }
            }
        }
        // Results are kept by identity, so distinct elements that compare equal are all returned.
        final Set<IListElement<?>> results = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; i < this.infos.size(); i++) {
            final IListElementInfo<?> info = this.infos.get(i);
            final IListElement<?> element = info.getElement();
            // Hidden ingredients are never returned.
            if (!element.isVisible()) {
                continue;
            }
            for (int j = 0; j < searched.size(); j++) {
                final PrefixInfo<IListElementInfo<?>, IListElement<?>> p = searched.get(j);
                // Names are read straight from the prefix; other prefixes come through the build,
                // and a null there counts as no match.
                if (contains(p == this.names ? p.getStrings(info) : this.build.gathered(p, info), token)) {
                    results.add(element);
                    // One match is enough; the remaining prefixes are skipped.
                    break;
                }
            }
        }
        return results;
    }

    /** The fallback for <tt>progressive</tt>: searches only the token's own prefix. */
    private Set<IListElement<?>> byOneKind(final ElementPrefixParser.TokenInfo tokenInfo) {
        final String token = tokenInfo.token();
        if (token.isEmpty()) {
            return Collections.emptySet();
        }
        final Set<IListElement<?>> results = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; i < this.infos.size(); i++) {
            final IListElementInfo<?> info = this.infos.get(i);
            // A token with no usable prefix here still searches only its own prefix's strings.
            if (info.getElement().isVisible() && contains(tokenInfo.prefixInfo().getStrings(info), token)) {
                results.add(info.getElement());
            }
        }
        return results;
    }

    private static boolean contains(final Collection<String> strings, final String token) {
        // No strings means no match.
        if (strings == null) {
            return false;
        }
        for (final String s : strings) {
            if (s.contains(token)) {
                return true;
            }
        }
        return false;
    }
}
