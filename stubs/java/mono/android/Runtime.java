// Stand-in for Xamarin.Android's runtime (Mono.Android): registers a managed type's Java peer and its n_* methods.
package mono.android;

public final class Runtime {

    private Runtime() {
    }

    /**
     * Makes the n_* natives of the peer class callable: here they come from the stand-in libmonodroid.
     */
    public static void register(final String managedType, final Class<?> javaClass, final String methods) {
        // This stub ignores all three arguments and only loads the library, whereas Mono.Android
        // registers the listed methods.
        System.loadLibrary("monodroid");
    }
}
