package me.polar.mediavoice;

/**
 * Has no members besides its private constructor.
 */
public final class UnusedStub {


    // prevents being instantiated
    private UnusedStub() {}
}
