/*
 * Callback that receives the chosen category's id and display name.
 */
package com.priteno.Interfaces;

/**
 * Opens a category's image grid. HomePage implements it; adapters and fragments call it on their
 * host.
 */
public interface Item_Click_Category {
    void Category_Click(int catId, String catName);
}
