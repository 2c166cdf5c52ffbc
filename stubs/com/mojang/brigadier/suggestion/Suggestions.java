// Stand-in for Brigadier's Suggestions: each completion as the whole input line it gives.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> lines) {}
