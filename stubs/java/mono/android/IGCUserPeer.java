// Stand-in for Xamarin.Android's runtime (Mono.Android): the interface that every Java peer of a managed object implements.
package mono.android;

public interface IGCUserPeer {

    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
