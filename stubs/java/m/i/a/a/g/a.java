// Stand-in for the Weibo SDK's UI error, under the obfuscated name the app calls: written from this app's callers.
package m.i.a.a.g;

/**
 * A failed Weibo authorization; the app reads none of its details.
 */
public class a {
}
