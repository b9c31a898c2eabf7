package net.milelor.jeioptimizations.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out one shared list per content, and the same element for every equal element.
 *
 * <p>The last list is kept and handed out again while the content is unchanged, and within it one
 * copy per equal element is kept. Plain Java, no Minecraft types.
 */
public final class SameList {
    private volatile Kept kept;

    private static final class Kept {
        final List<Object> list;
        final Map<Object, Object> members;

        Kept(List<Object> list, Map<Object, Object> members) {
            this.list = list;
            this.members = members;
        }
    }

    /**
     * The shared list for this content, the previous one when it is unchanged.
     */
    public Collection<?> of(Collection<?> values) {
        Kept k = this.kept;
        if (k != null && k.list.size() == values.size()
                && k.list.equals(values instanceof List<?> ? values : new ArrayList<>(values))) {
            return k.list;
        }
        List<Object> copy = Collections.unmodifiableList(new ArrayList<Object>(values));
        Map<Object, Object> members = new HashMap<>();
        for (Object v : copy) {
            members.putIfAbsent(v, v);
        }
        this.kept = new Kept(copy, members);
        return copy;
    }

    /**
     * The shared copy of this element, itself when it is not of the list.
     */
    public Object member(Object value) {
        Kept k = this.kept;
        if (k == null) {
            return value;
        }
        Object same = k.members.get(value);
        return same == null ? value : same;
    }
}
