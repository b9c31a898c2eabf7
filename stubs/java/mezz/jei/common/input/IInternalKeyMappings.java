// Stand-in for JEI's IInternalKeyMappings: JEI's keys, the overlay toggle among them; Keys binds them to key codes.
package mezz.jei.common.input;

import mezz.jei.api.runtime.IJeiKeyMapping;
import mezz.jei.api.runtime.IJeiKeyMappings;

public interface IInternalKeyMappings extends IJeiKeyMappings {
    IJeiKeyMapping getToggleOverlay();

    /** JEI's default keys: show recipe R (82), show uses U (85), toggle overlay O (79). */
    record Keys(IJeiKeyMapping getShowRecipe, IJeiKeyMapping getShowUses, IJeiKeyMapping getToggleOverlay)
            implements IInternalKeyMappings {
        public static Keys defaults() {
            return new Keys(key(82), key(85), key(79));
        }

        private static IJeiKeyMapping key(int code) {
            // Only the key code counts here, with the code fixed; JEI's own key mappings can be
            // rebound.
            return key -> key.getValue() == code;
        }
    }
}
