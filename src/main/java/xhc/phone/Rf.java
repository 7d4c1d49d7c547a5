/*
 * Exposes two native routines that turn an int array into a string.
 */
package xhc.phone;

public class Rf {

    static {
        // Runs at class initialization, so both methods need this library on the path.
        System.loadLibrary("rfmatching-jni");
    }

    public static native String oldMatching(int[] payload);

    public static native String newMatching(int[] payload);

}
