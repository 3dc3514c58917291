/*
 * A plain enum with no fields, declared in the order Small, Medium, Large.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover;

/**
 * Display size of a title card in a rover impression.
 */
public enum CardSize {
    Small,
    Medium,
    Large
}
