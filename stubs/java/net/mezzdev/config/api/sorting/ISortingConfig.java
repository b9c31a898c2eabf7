// Stand-in for JEI's config library's ISortingConfig: which values of a list show and their order; Plain keeps all
// visible, sorts in first-seen order and counts the distinct list instances it was handed.
package net.mezzdev.config.api.sorting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public interface ISortingConfig<T> {
    boolean isVisible(Collection<T> allValues, T value);

    Comparator<T> getComparator(Collection<T> allValues);

    final class Plain<T> implements ISortingConfig<T> {
        private final List<T> order = new ArrayList<>();
        private final Set<Collection<T>> lists = Collections.newSetFromMap(new IdentityHashMap<>());

        @Override
        public synchronized boolean isVisible(Collection<T> allValues, T value) {
            see(allValues);
            return true;
        }

        @Override
        public synchronized Comparator<T> getComparator(Collection<T> allValues) {
            see(allValues);
            List<T> seen = List.copyOf(order);
            return Comparator.comparingInt(value -> seen.indexOf(value) < 0 ? seen.size() : seen.indexOf(value));
        }

        /** How many distinct list instances (by identity) were handed in. */
        public synchronized int listsSeen() {
            return lists.size();
        }

        private void see(Collection<T> values) {
            lists.add(values);
            for (T value : values) {
                if (!order.contains(value)) order.add(value);
            }
        }
    }
}
