package cn.teltevex.abi.plugins;

/**
 * Told when the soft keyboard opens or closes (CommonUtil.controlKeyboardLayout).
 */
public interface InputWindowListener {
    void showInputWindow();

    void hideInputWindow();
}
