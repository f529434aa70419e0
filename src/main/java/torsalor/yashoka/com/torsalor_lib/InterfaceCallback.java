/*
 * Declares one callback method that takes no arguments and returns nothing.
 */
package torsalor.yashoka.com.torsalor_lib;

public interface InterfaceCallback {
    void callback();
}
