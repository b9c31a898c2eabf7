package net.milelor.jeioptimizations.core;

/**
 * Tracks creative tab builds, whether they read the operator level, and which tabs a rebuild pass
 * keeps.
 *
 * <p>Plain Java, no Minecraft types.
 */
public final class TabBuilds {
    private int depth;
    private boolean permissionsRead;

    private int rebuilding;
    private int kept;
    private int built;
    private int notBuiltBefore;
    private int otherWorld;
    private int readFlag;

    public void permissionsRead() {
        if (this.depth > 0) {
            this.permissionsRead = true;
        }
    }

    public boolean building() {
        return this.depth > 0;
    }

    public boolean readInThisBuild() {
        return this.permissionsRead;
    }

    /**
     * Builds nest; the flag read is cleared only when the outermost one starts, so nesting does
     * not lose it.
     */
    public void buildStarted() {
        if (this.depth++ == 0) {
            this.permissionsRead = false;
        }
    }

    /**
     * @return whether this build read the operator level
     */
    public boolean buildEnded() {
        if (this.depth > 0) {
            this.depth--;
        }
        return this.permissionsRead;
    }

    public void rebuildStarted() {
        if (this.rebuilding++ > 0) {
            // Nested passes share one count; only the outermost resets the tallies
            return;
        }
        this.kept = 0;
        this.built = 0;
        this.notBuiltBefore = 0;
        this.otherWorld = 0;
        this.readFlag = 0;
    }

    /**
     * @return whether this closed the outermost pass
     */
    public boolean rebuildEnded() {
        if (this.rebuilding == 0) {
            return false;
        }
        return --this.rebuilding == 0;
    }

    public boolean rebuilding() {
        return this.rebuilding > 0;
    }

    /**
     * Whether a tab keeps its contents during a rebuild pass, counting why it does not.
     */
    public boolean keep(boolean category, boolean builtBefore, boolean sameWorld, boolean lastReadPermissions,
                        boolean samePermissions) {
        if (this.rebuilding == 0 || !category) {
            return false;
        }
        boolean keep = builtBefore && sameWorld && (!lastReadPermissions || samePermissions);
        if (keep) {
            this.kept++;
        } else {
            this.built++;
        }
        if (!builtBefore) {
            this.notBuiltBefore++;
        } else if (!sameWorld) {
            this.otherWorld++;
        } else if (!keep) {
            this.readFlag++;
        }
        return keep;
    }

    public int kept() {
        return this.kept;
    }

    public int built() {
        return this.built;
    }

    public String reasons() {
        return this.notBuiltBefore + " not built before, "
                + this.otherWorld + " built for other features or registries, "
                + this.readFlag + " read the operator flag";
    }
}
