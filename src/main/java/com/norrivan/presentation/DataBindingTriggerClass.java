/*
 * An empty class with no fields or methods; it runs nothing.
 */
package com.norrivan.presentation;

public class DataBindingTriggerClass {
}
