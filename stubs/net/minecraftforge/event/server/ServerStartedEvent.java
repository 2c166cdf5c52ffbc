// Stand-in for Forge's ServerStartedEvent: the server has started.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/**
 * Carries no server here; Forge's version offers getServer().
 */
public class ServerStartedEvent extends Event {}
