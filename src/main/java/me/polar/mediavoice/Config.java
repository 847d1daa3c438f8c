package me.polar.mediavoice;

/**
 * Configuration.
 */
final class Config {
    /**
     * This SDK's version string.
     */
    static final String SDK_VERSION = "1.4.0";
}
