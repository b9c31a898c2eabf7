package net.milelor.jeioptimizations.jei;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.core.KeyDiff;
import net.milelor.jeioptimizations.core.PackKey;

/** Builds the pack key from the JEI version and the loaded mods. */
final class PackKeys {

	private PackKeys() {}

	/** The pack key of the running client, noting what went into it. */
	static String current() {
		PackKey key = new PackKey().jei(JeiOptimizations.jeiVersion);
		List<String> inputs = new ArrayList<>();
		inputs.add("jei " + JeiOptimizations.jeiVersion);
		// mods named in this comma-separated property are left out of the key
		List<String> ignored = Arrays.asList(
			System.getProperty("jeioptimizations.packKeyIgnore", "").split(","));
		for (Map.Entry<String, String> mod : JeiOptimizations.mods.entrySet()) {
			// This mod's own id is always left out, so updating it does not change the key.
			if (ignored.contains(mod.getKey()) || mod.getKey().equals("jeioptimizations")) continue;
			key.mod(mod.getKey(), mod.getValue());
			inputs.add("mod " + mod.getKey() + " " + mod.getValue());
		}
		note(inputs);
		return key.build();
	}

	/** Writes the key's inputs to packkey.txt, keeps the last ones as packkey-previous.txt and logs
	 *  what changed since the last launch. */
	private static void note(List<String> inputs) {
		Path dir = JeiOptimizations.localDir;
		// Without a local directory nothing is written and no change is logged.
		if (dir == null) return;
		Path now = dir.resolve("packkey.txt");
		try {
			// Read before the move, because the move replaces packkey-previous.txt.
			List<String> last = Files.isRegularFile(now) ? Files.readAllLines(now, StandardCharsets.UTF_8) : null;
			Files.createDirectories(dir);
			if (last != null) Files.move(now, dir.resolve("packkey-previous.txt"), StandardCopyOption.REPLACE_EXISTING);
			// Sorted so the file and the diff do not depend on the order of the mod map.
			Collections.sort(inputs);
			Files.write(now, inputs, StandardCharsets.UTF_8);
			// On the first launch there is nothing to compare against.
			if (last == null) return;
			String change = KeyDiff.describe(last, inputs);
			JeiOptimizations.log.line(change == null
				? "pack key: the same mods and recipes as last launch"
				: "pack key changed since last launch (records for it start over): " + change);
		} catch (IOException | RuntimeException e) {
			JeiOptimizations.log.line("pack key inputs not written: " + e);
		}
	}
}
