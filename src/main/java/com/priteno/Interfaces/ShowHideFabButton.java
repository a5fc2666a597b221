/*
 * Single callback: true shows the menu and false hides it.
 */
package com.priteno.Interfaces;

/**
 * Shows or hides the host's floating action menu. Ad pages hide it.
 */
public interface ShowHideFabButton {
    void showFab(boolean show);
}
