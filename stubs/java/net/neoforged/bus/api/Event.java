// Stand-in for NeoForge's Event: the base of the events on the event bus.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
