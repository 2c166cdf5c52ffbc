// Stand-in for Forge's ServerStoppingEvent: the server is stopping.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/**
 * Carries no server here; Forge's version offers getServer().
 */
public class ServerStoppingEvent extends Event {}
