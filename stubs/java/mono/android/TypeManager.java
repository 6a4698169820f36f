// Stand-in for Xamarin.Android's runtime (Mono.Android): creates the managed object behind a Java peer.
package mono.android;

public final class TypeManager {

    private TypeManager() {
    }

    /**
     * Without the Mono runtime there is no managed object to create: the peer's calls end in libmonodroid.
     */
    public static void Activate(final String typeName, final String signature, final Object instance, final Object[] parameters) {
    }
}
