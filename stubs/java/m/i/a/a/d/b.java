// Stand-in for the Weibo SDK's access token, under the obfuscated name the app calls: written from this app's callers.
package m.i.a.a.d;

/**
 * The token a completed Weibo authorization hands over; the app reads none of it.
 */
public class b {
}
