// Stand-in for EMI's JemiPlugin, EMI's bridge to JEI: its presence says EMI reads JEI's recipes (see
// EmiReloadManager, which does the reading here).
package dev.emi.emi.jemi;

public final class JemiPlugin {
}
