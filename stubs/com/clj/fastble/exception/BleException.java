package com.clj.fastble.exception;

/**
 * Stand-in for FastBle's BleException (com.clj.fastble), which no registry serves: why a Bluetooth
 * LE operation failed.
 */
public class BleException {
    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
