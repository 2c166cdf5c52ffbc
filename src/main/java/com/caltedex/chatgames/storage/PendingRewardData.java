/*
 * Keeps item rewards owed to players, keyed by UUID, as world saved data. get looks the instance
 * up by NAME through m_164861_, passing load and the constructor. add and deliver each change the
 * map, call m_77762_, then flush, which writes through m_77757_ to data/NAME.dat under the path
 * m_129843_ gives for LevelResource.f_78182_. load and m_7176_ mirror one layout: a Players list
 * of compounds, each holding UUID and Items.
 */
package com.caltedex.chatgames.storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

public final class PendingRewardData extends SavedData {
    private static final String NAME = "caltedex_chat_games_pending_rewards";
    /**
     * LinkedHashMap keeps players in first-add order, which is also the order m_7176_ writes them.
     */
    private final Map<UUID, List<ItemStack>> pending = new LinkedHashMap<>();

    public static PendingRewardData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
            .m_164861_(PendingRewardData::load, PendingRewardData::new, NAME);
    }

    public void add(MinecraftServer server, UUID playerId, List<ItemStack> stacks) {
        // Repeated adds for one player append to the same list, and stacks for which m_41619_ is
        // true are skipped. An all-empty input still leaves an empty entry, which deliver treats
        // as nothing owed.
        List<ItemStack> destination = pending.computeIfAbsent(playerId, ignored -> new ArrayList<>());
        for (ItemStack stack : stacks) {
            if (!stack.m_41619_()) destination.add(stack.m_41777_());
        }
        m_77762_();
        flush(server);
    }

    public boolean deliver(ServerPlayer player) {
        // The queue is removed before any item is handed out, so a second call returns false. Each
        // stack passed to m_36054_ is the m_41777_ result of the saved one, and anything still
        // non-empty afterwards goes to m_36176_.
        List<ItemStack> rewards = pending.remove(player.m_20148_());
        if (rewards == null || rewards.isEmpty()) return false;
        for (ItemStack saved : rewards) {
            ItemStack stack = saved.m_41777_();
            player.m_150109_().m_36054_(stack);
            if (!stack.m_41619_()) player.m_36176_(stack, false);
        }
        m_77762_();
        flush(player.m_20194_());
        return true;
    }

    private void flush(MinecraftServer server) {
        m_77757_(server.m_129843_(LevelResource.f_78182_).resolve("data")
            .resolve(NAME + ".dat").toFile());
    }

    public static PendingRewardData load(CompoundTag root) {
        PendingRewardData data = new PendingRewardData();
        // Type id 10 limits the list to compound entries.
        ListTag players = root.m_128437_("Players", 10);
        for (Tag raw : players) {
            CompoundTag playerTag = (CompoundTag) raw;
            // Entries without a UUID are skipped, and a player whose items all load empty gets no
            // entry, so empty queues written by m_7176_ vanish on reload.
            if (!playerTag.m_128403_("UUID")) continue;
            List<ItemStack> stacks = new ArrayList<>();
            ListTag items = playerTag.m_128437_("Items", 10);
            for (Tag item : items) {
                ItemStack stack = ItemStack.m_41712_((CompoundTag) item);
                if (!stack.m_41619_()) stacks.add(stack);
            }
            if (!stacks.isEmpty()) data.pending.put(playerTag.m_128342_("UUID"), stacks);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        ListTag players = new ListTag();
        for (Map.Entry<UUID, List<ItemStack>> entry : pending.entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.m_128362_("UUID", entry.getKey());
            ListTag items = new ListTag();
            for (ItemStack stack : entry.getValue()) items.add(stack.m_41739_(new CompoundTag()));
            playerTag.m_128365_("Items", items);
            players.add(playerTag);
        }
        root.m_128365_("Players", players);
        return root;
    }
}
