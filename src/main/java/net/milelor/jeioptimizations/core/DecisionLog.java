package net.milelor.jeioptimizations.core;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The decision log: what the mod chose and why, one timestamped line each, in a new file per launch.
 *
 * <p>Any thread may write. A line, even one of several text lines (a stall's stack), is written in one
 * piece under one lock and flushed at once, so the file is whole when the game is stopped. Plain Java,
 * no Minecraft types.
 */
public final class DecisionLog {
    private static final Logger LOG = LoggerFactory.getLogger("JEI/EMI Optimizations");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    /** null: lines are dropped. */
    private Writer out;

    private DecisionLog(Writer out) {
        this.out = out;
    }

    /**
     * A log that takes lines and writes nothing.
     */
    public static DecisionLog off() {
        return new DecisionLog(null);
    }

    /**
     * Starts {@code file} afresh, creating its folders; a log that writes nothing when it cannot be opened.
     */
    public static DecisionLog open(Path file) {
        try {
            Path dir = file.getParent();
            if (dir != null) {
                Files.createDirectories(dir);
            }
            return new DecisionLog(Files.newBufferedWriter(file, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            LOG.warn("Could not open the decision log {}; decisions are not logged this launch", file, e);
            return off();
        }
    }

    /**
     * Writes one line, stamped with the time of day.
     */
    public void line(String text) {
        String stamped = LocalTime.now().format(TIME) + " " + text + "\n";
        synchronized (this) {
            if (this.out == null) {
                return;
            }
            try {
                this.out.write(stamped);
                this.out.flush();
            } catch (IOException e) {
                // One warning, then the log writes nothing more.
                LOG.warn("Could not write the decision log; decisions are no longer logged this launch", e);
                this.out = null;
            }
        }
    }
}
