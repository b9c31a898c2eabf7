// Stand-in for JEI's IJeiKeyMappings: JEI's keys.
package mezz.jei.api.runtime;

public interface IJeiKeyMappings {
    IJeiKeyMapping getShowRecipe();

    IJeiKeyMapping getShowUses();
}
