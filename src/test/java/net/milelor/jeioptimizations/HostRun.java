package net.milelor.jeioptimizations;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the host as a user does: a fresh JVM on one game dir, a script of commands; keeps what it
 * printed, and reads what the mod wrote.
 */
final class HostRun {
    final Path gameDir;
    private final List<String> options = new ArrayList<>();

    HostRun(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** Adds a line to config/jeioptimizations.properties. */
    HostRun setting(String line) throws IOException {
        // Lines are appended, never replaced, so two calls leave two lines in the file.
        return write("config/jeioptimizations.properties", line + "\n");
    }

    /** Appends text to a file of the game dir. */
    HostRun write(String file, String text) throws IOException {
        Path path = gameDir.resolve(file);
        Files.createDirectories(path.getParent());
        // CREATE and APPEND together make a missing file and an existing one both work, and
        // repeated writes add up.
        Files.writeString(path, text, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return this;
    }

    /** A -D option of the JVM, e.g. "pack.layout=pool". */
    HostRun option(String property) {
        options.add("-D" + property);
        return this;
    }

    /** Starts the host on the loader with these arguments (extra mods), runs the commands, returns its output. */
    String run(String loader, List<String> args, String... commands) throws IOException, InterruptedException {
        // Scripts and output go beside the game dir, inside the test's temp dir, so they are
        // deleted with it; gameDir must have a parent.
        Path script = Files.createTempFile(gameDir.getParent(), "commands", ".txt");
        Files.write(script, List.of(commands));
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true"));
        // The -D options must come before the main class, or the JVM would pass them to the host
        // as arguments.
        command.addAll(options);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "host.boot.Main", loader, gameDir.toString()));
        command.addAll(args);
        command.addAll(List.of("--commands", script.toString()));
        Path out = Files.createTempFile(gameDir.getParent(), "out", ".txt");
        // stderr is merged into the same file, keeping errors in order with the host's own lines.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out.toFile()).start();
        // A run over 120 s is killed and waited for; whatever it printed is still returned, so the
        // caller's assertions report the hang.
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
        return Files.readString(out, StandardCharsets.UTF_8);
    }

    String run(String loader, String... commands) throws IOException, InterruptedException {
        return run(loader, List.of(), commands);
    }

    /** What the host printed for the first run of this command: its lines up to the next command. */
    static String answer(String out, String command) {
        // The trailing newline stops a command from matching a longer one that starts with the
        // same text; only the first run is found, and a missing command gives "".
        int at = out.indexOf("> " + command + "\n");
        if (at < 0) return "";
        StringBuilder b = new StringBuilder();
        for (String line : out.substring(at).lines().skip(1).toList()) {
            if (line.startsWith("> ")) break;
            // Answer lines are indented by two spaces, which are stripped; unindented lines are
            // skipped.
            if (line.startsWith("  ")) b.append(line.substring(2)).append('\n');
        }
        return b.toString();
    }

    /** The decision log of the last launch. */
    String log() throws IOException {
        return read("logs/jeioptimizations/decisions.log");
    }

    String read(String file) throws IOException {
        Path path = gameDir.resolve(file);
        // A file that is not there reads as "", so contains checks fail with a message instead of
        // throwing.
        return Files.exists(path) ? Files.readString(path) : "";
    }
}
