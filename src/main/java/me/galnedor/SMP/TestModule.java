/*
 * Declares an empty public class with no fields or methods.
 */
package me.galnedor.SMP;

public class TestModule {

}
