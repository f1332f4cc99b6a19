// Stand-in for the Weibo SDK's auth listener, under the obfuscated names the app calls: written from this app's callers.
package m.i.a.a.d;

/**
 * a(token) on success, b(error) on failure, onCancel() when the user backs out.
 */
public interface c {
    void a(b token);

    void b(m.i.a.a.g.a error);

    void onCancel();
}
