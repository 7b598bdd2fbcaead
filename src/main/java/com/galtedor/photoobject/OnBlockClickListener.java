/*
 * Callback with separate click and long-click methods, each given a BlockInfo.
 */
package com.galtedor.photoobject;

public interface OnBlockClickListener {
    void onBlockClick(BlockInfo blockInfo);

    void onBlockLongClick(BlockInfo blockInfo);
}
