// Stand-in for Minecraft's Commands: the server's one command dispatcher, with the vanilla
// commands op and give.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(m_82127_("op").requires(source -> source.m_6761_(3))
                .then(m_82129_("player", StringArgumentType.word()).executes(context -> {
                    String name = StringArgumentType.getString(context, "player");
                    // This succeeds again for an existing operator, where Minecraft fails with
                    // "Nothing changed".
                    context.getSource().m_81377_().op(name);
                    context.getSource().m_288197_(() -> Component.m_237113_("Made " + name + " a server operator"), true);
                    return 1;
                })));
        dispatcher.register(m_82127_("give").requires(source -> source.m_6761_(2))
                .then(m_82129_("player", StringArgumentType.word())
                        .then(m_82129_("item", StringArgumentType.word())
                                .executes(context -> give(context, 1))
                                .then(m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(context -> give(context, IntegerArgumentType.getInteger(context, "count")))))));
    }

    /** Adds the item to the player's inventory and drops what does not fit. */
    private static int give(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
        String name = StringArgumentType.getString(context, "player");
        ServerPlayer player = context.getSource().m_81377_().m_6846_().getPlayerByName(name);
        if (player == null) throw new CommandSyntaxException("No player was found");
        ResourceLocation id = ResourceLocation.m_135820_(StringArgumentType.getString(context, "item"));
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) throw new CommandSyntaxException("Unknown item");
        Item item = ForgeRegistries.ITEMS.getValue(id);
        ItemStack stack = new ItemStack(item);
        // The whole count goes into one stack. Minecraft splits it into stacks of the item's
        // maximum size and refuses more than a hundred such stacks.
        stack.m_41764_(count);
        String given = stack.m_41786_().getString();
        player.m_150109_().m_36054_(stack);
        if (!stack.m_41619_()) player.m_36176_(stack, false);
        context.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " [" + given + "] to " + name), true);
        return 1;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> dispatcher() {
        return dispatcher;
    }

    /** Runs a command, a leading '/' dropped; reports errors to the source and returns the result or 0. */
    public int m_230957_(CommandSourceStack source, String command) {
        String text = command.startsWith("/") ? command.substring(1) : command;
        source.m_81377_().print("[command] " + text);
        try {
            return dispatcher.execute(text, source);
        } catch (CommandSyntaxException exception) {
            source.m_81352_(Component.m_237113_(exception.getMessage()));
        } catch (RuntimeException exception) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + exception));
        }
        return 0;
    }
}
