/*
 * Click callback for adapter items; interceptClick runs first and by default accepts every click.
 */
package com.welnolix.background.remover.adapter.base;

public interface ItemClickListener<T> {
    default boolean interceptClick(int position, T material) {
        return DefaultClickFilter.accept(this, position, material);
    }
    void onItemClick(T material, int position);
}
