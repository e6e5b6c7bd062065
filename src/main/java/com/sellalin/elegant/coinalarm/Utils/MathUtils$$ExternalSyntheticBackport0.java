package com.sellalin.elegant.coinalarm.Utils;

/**
 * Empty final class: it declares no fields, constructors or methods.
 */
public final class MathUtils$$ExternalSyntheticBackport0 {
}
