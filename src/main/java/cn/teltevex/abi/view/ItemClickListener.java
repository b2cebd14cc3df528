/*
 * A single callback that receives the clicked item as an untyped Object.
 */
package cn.teltevex.abi.view;

/**
 * 点击Item
 */
public interface ItemClickListener {
    void onClick(Object obj);
}
