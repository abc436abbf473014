// Stand-in of Paper's Material: only the names that xCoinFlip and its .yml files use.
package org.bukkit;

/**
 * Any other name fails valueOf here, though Paper defines it.
 */
public enum Material { PLAYER_HEAD, PAPER, ARROW, SUNFLOWER, BARRIER, RED_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE }
