// Stand-in for Forge's Event: what the event bus carries.
package net.minecraftforge.eventbus.api;

/**
 * No cancel or result state here, unlike Forge's Event.
 */
public class Event {}
