// Stand-in for Minecraft's NBT Tag: saved-data values, here stored by Java serialization.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {}
