package com.peldevia.gekogear.qz;

/**
 * The camera family, told apart by the Wi-Fi gateway address.
 */
public enum Chip {
    None, Qz, MStare, Ly
}
